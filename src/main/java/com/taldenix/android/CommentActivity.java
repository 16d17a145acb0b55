/*
 * Shows one story post with its comments, likers, tagged faces and a pull-down action menu, and
 * lets the user reply, like, delete, tag or share it. onCreate reads the CommonEvent from the
 * intent and builds the list header from it. It then starts UpdateCommentListTask, whose
 * StatusesShow result (kept in ss) drives the like button, the liker grid and the comment list.
 * Each network action runs in its own AsyncTask, started only after ActivityUtil.checkTask has
 * looked at the previous task of the same kind. Images arrive through the shared
 * RemoteResourceManager, which calls update() with the image URL as key. On leaving, a result
 * intent carries the changed counts back to the caller.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.BaseStringAdapter;
import com.taldenix.android.adapter.CommentAdapter;
import com.taldenix.android.adapter.TagFaceImageAdapter;
import com.taldenix.android.adapter.UserDiscoverImageAdapter;
import com.taldenix.android.adapter.WithFaceImageAdapter;
import com.taldenix.android.nativeapp.action.EventTimeDeleter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.TagUsersRefresher;
import com.taldenix.android.nativeapp.action.TagUsersRefresherReceiver;
import com.taldenix.android.nativeapp.action.task.ShareToWechatTask;
import com.taldenix.android.nativeapp.caching.RemoteIconManager;
import com.taldenix.android.nativeapp.caching.RemoteResourceManager;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityIconUtil;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.TypefaceUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.commons.WechatFunctions;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.MenuItemId;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.Comment;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FaceRect;
import com.taldenix.android.nativeapp.model.FaceRectSet;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.StatusesShow;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;
import com.taldenix.android.plugin.span.GotoAIConpolySpan;
import com.taldenix.android.plugin.span.GotoUserSummarySpan;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer receives image download and progress notifications from remoteResourceManager.
 * TagUsersRefresher is called by tagUsersRefresherReceiver, registered in onCreate, so the
 * tagged-face strip can reload when another screen changes tags.
 */
public class CommentActivity extends Activity implements Observer,
		EventTimeDeleter,TagUsersRefresher{
	
	private final Logger logger = Logger.getInstance(getClass());
	
	private WechatFunctions wechat;
	private TextView imageDoLike;
	/**
	 * First page of likers, at most 12, from doGetLikesFinal in UpdateCommentListTask. It is
	 * handed to AllLikeUserActivity when the placeholder "more" cell of the liker grid is tapped.
	 */
	private UserFriends mUserFriends;//是谁赞了本贴 ，头部的 并加上12个用户的封装	
	private ImageView img_divider_line;		

	/**
	 * The post being shown, read from the "common_event" extra. onCreate dereferences it at once,
	 * so the extra must be present. Like actions and each refresh write counts, like state,
	 * comments and photo back into this same object.
	 */
	private CommonEvent someEvent;
	/**
	 * Optional second event from the "story_event" extra. It is only compared with someEvent's
	 * photo while building otherPhotoList in onCreate.
	 */
	private EventsList.Event wholePhoto;
	/**
	 * Notification id from the intent. It is echoed back in the result intent so the caller can
	 * match the notification.
	 */
	private String n_id;
	/**
	 * Current user, fetched lazily by the first background task that finds it null. Like clicks do
	 * nothing while it is still null.
	 */
	private User me;
	private ListView commentListView;
	private CommentAdapter commentListAdapter;
	private EditText editSend;
	private Button btnSend;
	
	private GridView gridview_who_like;
	private GridView gridview_people_tagged;
	private TagFaceImageAdapter tagFaceImageAdapter;
	private WithFaceImageAdapter withsImgAdapter;
	private UserDiscoverImageAdapter userImageAdapter;
	private LinearLayout likeParent;
	private LinearLayout layout_people_tagged;
	private ImageButton bookmarkClickTextView;
	private ProgressBar progressBarForLike;
	private ImageView userImage;
	private ImageView thumbnailImage;
	private ProgressBar thumbnailProgressBar;
	private AsyncTask<Void, Void, List<FaceRect>> updateTagTask;
	/**
	 * Latest StatusesShow from a successful refresh, or null before the first one. proDoLike and
	 * afterDoLike edit it in place, and the liker grid is rebuilt from it.
	 */
	private StatusesShow ss;//状态消息对象
	
	private View noResultView;
	private View loadingView;
	private View loading_bg;
	private View postLayout;
	private View rightTopLayout;
	private View thumbnailImageView;
	
	private RemoteResourceManager remoteResourceManager;
	
	private RemoteIconManager remoteIconManager;
	
	private AsyncTask<Void, Void, StatusesShow> updateCommentTask;
	private AsyncTask<Void, Void, String> replyTask;
	private AsyncTask<Void, Void, String> updateLikeTask;
	private AsyncTask<String, Void, String> deleteStatuseTask;
	private AsyncTask<Void, Void, String> deleteCommentTask;
	private AsyncTask<Void, Void, Void> shareToWechatTask;
	
	private ExitReceiver signOutReceiver;
	private TagUsersRefresherReceiver tagUsersRefresherReceiver;
	
	/**
	 * Set after a reply, a like change or any RESULT_OK from a child activity. When true, leaving
	 * the screen returns the full summary intent instead of only the notification id.
	 */
	private boolean flagResultOk = false;
	/**
	 * True from UpdateCommentListTask.onPreExecute until its successful onPostExecute.
	 * UpdateLikeTask reads it to decide whether its outcome must be re-applied after the refresh
	 * lands.
	 */
	private boolean commentListInRefreshing = false;
	/**
	 * Set by a finished like request that completed while the comment list was refreshing. The
	 * refresh's onPostExecute then reconciles the like state by calling afterDoLike.
	 */
	private boolean doLikeInBox = false;
	/**
	 * The negation of someEvent.isLike() captured when a like request starts. The refresh compares
	 * the new like state with it to decide whether afterDoLike is needed.
	 */
	private boolean doLikeInBoxState = false;
	
	/**
	 * Row index restored by scrollToPosition. It follows the first visible row while scrolling,
	 * takes the tapped row when replying, and is reset to 0 when the reply box is tapped while
	 * empty.
	 */
	private int scollPosition=0;
	
	private Button nfcShowMore;
	private View nfcView;
	
	/**
	 * Photo object of someEvent, set in onCreate only when a photo URL exists. It carries the big
	 * image's download progress, where -1 marks a load that updateCheckinImage lets the user retry
	 * by tapping.
	 */
	private Photo photo;//someEvent.getPhoto()
	private TextView do_tag_procedure_btn;
	/**
	 * Creation time used for the one-off story load-time metric. It is zeroed after being reported
	 * or after a failed refresh, so the metric is sent at most once.
	 */
	private long startTime;
	/**
	 * Creation time for the separate big-photo load-time metric, sent from update() on the first
	 * photo notification and then zeroed.
	 */
	private long startTime2;
	/**
	 * True once the big image is in the local cache. setupMoreButton only offers the TAG entry
	 * when it is true.
	 */
	private boolean tag_entry=false;
	/**
	 * Time of the last successful refresh. onResume passes it to ActivityUtil.checkDataExpired to
	 * decide whether to reload.
	 */
	private long updateTimestamp;
	/**
	 * When true, ReplyTask posts through doStatusesCommentNew with replyUserId as the addressee.
	 * It is cleared after a successful send.
	 */
	private boolean isReplyToCertainUser;
	/**
	 * Comment under the last long press. The OPTION dialog and DeleteCommentTask both read it.
	 */
	private Comment longclickComment;
	private String replyUserId;
	/**
	 * Trimmed reply prefix inserted by the long-press reply option. doReply refuses to send text
	 * equal to it, so an untouched prefix is not posted as a comment.
	 */
	private String baseStr = "";

	/**
	 * Face rectangles from the last UpdateTagTask. They are passed to the tag editor and to the
	 * tag viewer so both start from the current tags.
	 */
	private FaceRectSet taggingRectSet;
	private View layout_title;
	private RelativeLayout tag_people_entry_section;
	/**
	 * Activity icon id of the post, sent with the click metric and the intent in
	 * toAIconPolyListener.
	 */
	private String aIconId;
	
	private TDFunctions tdFunctions;
	
	/**
	 * Entries of the pull-down menu. Each constant holds its label's string resource and the
	 * activity method it triggers.
	 */
	private enum MORE{ 
		WECHAT(R.string.text_share_to_weixin){
			@Override void onClick(CommentActivity activity) { activity.doCreateShareWeixinDialog(); }	
		}, TAG(R.string.text_tag_friend){
			@Override void onClick(CommentActivity activity) { activity.toTagFriends(); }
		}, DELETE(R.string.text_delete){
			@Override void onClick(CommentActivity activity) { activity.toDelete(); }
		}, ;
		
		int id;
		abstract void onClick(CommentActivity activity);
		MORE(int id){
			this.id = id;
		}
	}
	
	/**
	 * Menu entries in display order. setupMoreButton fills moreAdapter from this list in the same
	 * order, so a clicked row position indexes straight back into it.
	 */
	private List<MORE> moreList = new ArrayList<MORE>();
	
	private View rl_pull_down_menu;
	private ListView lv_pull_down_menu;
	private BaseStringAdapter moreAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both timers start here; the comment refresh and the big-image arrival each report their
		// own elapsed time later.
		startTime = System.currentTimeMillis();
		startTime2 = System.currentTimeMillis();
		logger.d(CommentActivity.class.getSimpleName() + " onCreate()");
		
		remoteIconManager = ((TaldeNixApplication) getApplication()).getRemoteIconManager();
		
		this.tdFunctions = ActivityUtil.getTDFunctions(this);
		
		// Receivers are registered once per instance and unregistered in onDestroy; the null
		// checks keep a second registration from happening.
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		
		if (tagUsersRefresherReceiver == null) {
			tagUsersRefresherReceiver = new TagUsersRefresherReceiver(this);
			registerReceiver(tagUsersRefresherReceiver, ActivityUtil.getRefreshTagUsersIntentFilter());
		}
		
		/*
		 * Get remote resource manager.
		 */
		remoteResourceManager = ((TaldeNixApplication) getApplication())
				.getRemoteResourceManager();

		// Observing starts before any image is requested below, so downloads kicked off by
		// setupPostLayout reach update().
		remoteResourceManager.addObserver(this);

		/*
		 * Setup layout.
		 */
		setContentView(R.layout.single_story_photo_comment);
		rightTopLayout = findViewById(R.id.right_layout);
				
		wechat = WechatFunctions.newInstance(this);
		
		this.rl_pull_down_menu = findViewById(R.id.rl_pull_down_menu);
		this.lv_pull_down_menu = (ListView) findViewById(R.id.lv_pull_down_menu);
		this.moreAdapter = new BaseStringAdapter(this);
		this.lv_pull_down_menu.setAdapter(moreAdapter);
		this.layout_title = findViewById(R.id.layout_title);
		
		// Runs the clicked entry's action and then closes the menu, whichever entry it was.
		lv_pull_down_menu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MORE more = moreList.get(position);
				more.onClick(CommentActivity.this);
				rl_pull_down_menu.setVisibility(View.GONE);
			}
		});
		
		// A tap on the area around the menu list closes the menu without running any entry.
		rl_pull_down_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_pull_down_menu.setVisibility(View.GONE);
			}
		});
		
		commentListView = (ListView) findViewById(R.id.list_view_comment);

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		View headerLayout = layoutInflater.inflate(
				R.layout.story_comment_header, null);

		// The NFC bar starts in whatever state the layout gives it; each successful refresh shows
		// it only for NFC check-ins and hides it otherwise.
		nfcView = headerLayout.findViewById(R.id.nfc_bar);
		nfcShowMore = (Button) headerLayout.findViewById(R.id.nfc_learn_more);
		nfcShowMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentActivity.this, TaldenixTodayBrowserActivity.class);
				intent.putExtra("taldenix_today_link_url", "http://checkin-app.example/mobileapps/whatsnfc.php?lang="
						+ ResourcesUtil.getString(CommentActivity.this, "locale"));
				startActivity(intent);
			}
		});
		((TextView) headerLayout.findViewById(R.id.nfc_title_text)).setText(R.string.text_this_is_nfc_checkin);
		
		img_divider_line = (ImageView) headerLayout
				.findViewById(R.id.img_divider_line);
		gridview_people_tagged=(GridView)headerLayout.findViewById(R.id.gridview_people_tagged);

		layout_people_tagged=(LinearLayout)headerLayout.findViewById(R.id.layout_people_tagged);
		// Hidden until UpdateTagTask finds at least one tagged face.
		layout_people_tagged.setVisibility(View.GONE);
		
		tag_people_entry_section=(RelativeLayout)headerLayout.findViewById(R.id.tag_people_entry_section);
		tag_people_entry_section.setVisibility(View.GONE);
		
		do_tag_procedure_btn=(TextView)headerLayout.findViewById(R.id.do_tag_procedure_btn);
		do_tag_procedure_btn=(TextView)headerLayout.findViewById(R.id.do_tag_procedure_btn);
		do_tag_procedure_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toTagFriends();
			}
		});
		
		// The liker grid and the like button live in the list header, so they scroll with the
		// comments.
		gridview_who_like=(GridView)headerLayout.findViewById(R.id.image_gridview);
		imageDoLike = (TextView) headerLayout.findViewById(R.id.image_do_like);
		bookmarkClickTextView = (ImageButton)headerLayout.findViewById(R.id.like_parent).findViewById(R.id.bookmark);
		postLayout = headerLayout.findViewById(R.id.layout_post);//帖子内容的布局体
		likeParent = (LinearLayout) headerLayout.findViewById(R.id.like_parent);//喜欢按钮所在的布局体
		noResultView = headerLayout.findViewById(R.id.layout_no_result);
		progressBarForLike = (ProgressBar)headerLayout.findViewById(R.id.progress);
		
		View loadingLayout = layoutInflater.inflate(R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		loading_bg= loadingLayout.findViewById(R.id.loading_bg);
		loading_bg.setBackgroundResource(R.drawable.story_list_item_selector_more);
		
		editSend = (EditText) findViewById(R.id.edit_reply);
		btnSend = (Button) findViewById(R.id.button_send);
		thumbnailImageView = headerLayout
				.findViewById(R.id.image_checkin_avatar_view);
		thumbnailImage = (ImageView) headerLayout
				.findViewById(R.id.image_checkin_avatar);
		thumbnailProgressBar = (ProgressBar) headerLayout
				.findViewById(R.id.image_checkin_progress);

		// Header and footer are added before setAdapter is called further down, as older ListView
		// versions require. Passing false makes them non-selectable, so item clicks come only from
		// comment rows.
		commentListView.addHeaderView(headerLayout, null, false);
		commentListView.addFooterView(loadingLayout, null, false);
		/*
		 * Setup some event.
		 */
		someEvent = (CommonEvent) getIntent().getSerializableExtra(
				"common_event");
		// The extra is used without a null check from here on, so the intent must carry a
		// CommonEvent.
		aIconId = someEvent.getaItemID();
		wholePhoto=(EventsList.Event)getIntent().getSerializableExtra("story_event");
		
				
		// The tag entry is only available for check-ins and photos whose big image is already
		// cached; otherwise update() enables it once the image arrives.
		if(someEvent.getPhoto()!=null && someEvent.getPhoto().getUrl()!=null){
			
			photo=someEvent.getPhoto();

			// Cache key for the big image, built the same way everywhere in this class. update(),
			// the save dialog and the tag screens only match if the size and style parameters stay
			// identical.
			Uri uri = Uri.parse(someEvent.getPhoto().getUrl()
					+ "?size=" + ViewUtil.getBigImageSize(this) + "&style=1");
			if(someEvent.getType().equals(EventsType.CHECKIN.getValueString())||someEvent.getType().equals(EventsType.PHOTO.getValueString())){
				if(!remoteResourceManager.exists(uri)){
					tag_people_entry_section.setVisibility(View.GONE);
					tag_entry=false;
				}else{
					tag_people_entry_section.setVisibility(View.GONE);
					tag_entry=true;
				}
			}
		}

		
		/*
		 * Setup notification id.
		 */
		n_id = getIntent().getStringExtra("id_notifications");

		/*
		 * Setup post layout.
		 */
		setupPostLayout();
		TextView t =(TextView)findViewById(R.id.text_no_result);
		t.setText(getString(R.string.content_no_comment));
		/*
		 * Setup grid view.
		 */
		tagFaceImageAdapter=new TagFaceImageAdapter(this,null);
		gridview_people_tagged.setAdapter(tagFaceImageAdapter);
		commentListAdapter = new CommentAdapter(this);
		commentListView.setAdapter(commentListAdapter);
		commentListView.setSmoothScrollbarEnabled(true);

		commentListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each comment row carries its Comment as the view tag; rows without one are
				// ignored.
				Comment _comment = (Comment) view.getTag();

				if (_comment != null) {

					// Tapping one of your own comments does nothing; tapping someone else's sets
					// up a reply addressed to that user.
					if (!ActivityUtil.checkAccountUserId(
							CommentActivity.this, _comment.getUserId())) {

						isReplyToCertainUser = true;
						replyUserId = _comment.getUserId();


						// Fills the box with the "reply to name: " prefix and puts the cursor at
						// its end, so the user types after it.
						editSend.setText(getString(R.string.content_reply_to_someone, DataUtil.getAlternativeString(_comment.getUserNick(), _comment.getUserName()))+": ");
						editSend.setSelection(editSend.getText().length());
						InputMethodManager m = (InputMethodManager) editSend
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						// Toggles the soft keyboard so the user can type straight away.
						m.toggleSoftInput(
								0, InputMethodManager.HIDE_NOT_ALWAYS);
						scollPosition = position;

					}
				}

			}
		});

		// Stores the pressed comment and opens the OPTION dialog. The dialog is removed after each
		// use, so onCreateDialog rebuilds it with this comment's options.
		commentListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				longclickComment = (Comment) view.getTag();

				showDialog(DialogId.OPTION);


				return true;
			}
		});
		
		// Only the first visible row is tracked, for scrollToPosition; scroll state changes are
		// not used.
		commentListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scollPosition = firstVisibleItem;
				
				
			}
		});
		
		editSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the box while it holds only whitespace resets the scroll target to the
				// top of the list.
				if(TextUtils.isEmpty(editSend.getEditableText().toString().trim())) scollPosition = 0;
				
			}
		});
		
		editSend.addTextChangedListener(new TextWatcher() {
			
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable s) {}
		});

		editSend.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;

				// Reacts to two specific key codes. The reply is sent only on ACTION_UP with
				// non-blank text, but both key actions are consumed, so the EditText never
				// receives these keys itself.
				if (keyCode == 66 || keyCode == 23) {
					if (event.getAction() == KeyEvent.ACTION_UP
							&& !TextUtils.isEmpty(editSend.getEditableText().toString().trim())) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editSend.getWindowToken(),
								0);
						doReply();
					}
					flag = true;
				}

				
				return flag;
			}

		});

		// Hides the keyboard first; doReply then decides whether the text is worth sending.
		btnSend.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editSend.getWindowToken(), 0);
				doReply();
			}
		});
	
		// Collects wholePhoto only when it has its own photo URL and that photo is not the one
		// shown in this post.
		ArrayList<EventsList.Event> otherPhotoList=new ArrayList<EventsList.Event>();
		
		if(wholePhoto!=null&&!comparePhoto(someEvent,wholePhoto)&&wholePhoto.getPhoto()!=null&&wholePhoto.getPhoto().getUrl()!=null){
			otherPhotoList.add(wholePhoto);
		}

		userImageAdapter = new UserDiscoverImageAdapter(this);
		gridview_who_like.setAdapter(userImageAdapter);

		gridview_who_like
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
	
					// The placeholder user added by getFalseUser marks the "more" cell; any other
					// cell opens that liker's profile.
					User tempUser = (User) userImageAdapter.getItem(position);
	
					if (tempUser.getAvatar() != null
							&& tempUser.getAvatar().equals("more_friend")) {
						      Intent intent = new Intent(CommentActivity.this,AllLikeUserActivity.class);
						      // The liker list is attached only once a refresh has produced ss,
						      // while the count is always read from mUserFriends.
						      if(ss!=null){
						    	  intent.putExtra("user_friends", mUserFriends);
						      }
							intent.putExtra("user_num", mUserFriends.getItemsNum());
							intent.putExtra("some_user_id", someEvent.getUserId());
							intent.putExtra("some_user_post_id", someEvent.getPostId());
							startActivity(intent);
					} else {
	
						UserSummaryUtil.jumpToUserSummaryPage(
								CommentActivity.this,
								((User) userImageAdapter.getItem(position))
										.getId(),
								((User) userImageAdapter.getItem(position)),
								null, false, 0, null);
					}
	
	
				}
		});

		
		noResultView.setVisibility(View.GONE);

		/*
		 * 给喜欢按钮添加事件的监听器，并更换为我喜欢的按钮图片
		 */
		imageDoLike.setClickable(true);
		imageDoLike.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// An existing like is cancelled directly. Otherwise a popup offers four reaction
				// types, each with its own icon.
				if (someEvent != null && someEvent.isLike()) {
					if (me != null) {
						proDoLike(LikeType.CANCEL);
						doUpdateLikeTask(LikeType.CANCEL);
					}
				} else {
					if (me != null) {
						final View likeView = LayoutInflater.from(CommentActivity.this).inflate(R.layout.pop_like, null);
						// Popup is 93 by 86 dp; the 'true' makes it focusable so it takes touches
						// while shown.
						final PopupWindow pw = new PopupWindow(likeView, ViewUtil.dipToPx(CommentActivity.this, 93), ViewUtil.dipToPx(CommentActivity.this, 86), true);
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						// Puts the popup just left of the button and centres it vertically on it.
						// Example at density 2: popup 186x172 px, button 60 px tall at (600, 300)
						// gives x = 414 and y = 300 - (86 - 30) = 244, so both centres sit at y =
						// 330.
						location[0] -= pw.getWidth();
						location[1] -= (pw.getHeight() / 2 - v.getHeight() / 2);
						pw.setTouchable(true);
						pw.setOutsideTouchable(true);
						// PopupWindow needs a background drawable before outside touches dismiss
						// it; an empty BitmapDrawable provides one without drawing anything.
						pw.setBackgroundDrawable(new BitmapDrawable());
						pw.update();
						pw.showAtLocation(likeParent, Gravity.NO_GRAVITY, location[0], location[1]);
						ImageButton zan = (ImageButton)likeView.findViewById(R.id.zan_imagebutton);
						zan.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The icon changes at once. proDoLike then updates the local state
								// before doUpdateLikeTask, whose constructor reads
								// someEvent.isLike() to pick between sending the type and
								// cancelling.
								imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);
								MixPanelEvent event = new MixPanelEvent("Story zan");
								
								pw.dismiss();
								event.track(getBaseContext());
								if (me != null) {
									proDoLike(LikeType.ZAN);
									doUpdateLikeTask(LikeType.ZAN);
								}
							}
						});
						ImageButton xiao = (ImageButton)likeView.findViewById(R.id.xiao_imagebutton);
						xiao.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_xiaov1_seleter), null, null, null);
								
								pw.dismiss();
								MixPanelEvent event = new MixPanelEvent("Story xiao");
								
								event.track(getBaseContext());
								if (me != null) {
									proDoLike(LikeType.XIAO);
									doUpdateLikeTask(LikeType.XIAO);
								}
							}
						});
						ImageButton jiong = (ImageButton)likeView.findViewById(R.id.jiong_imagebutton);
						jiong.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_jiongv1_seleter), null, null, null);
								
								pw.dismiss();
								MixPanelEvent event = new MixPanelEvent("Story jiong");
								
								event.track(getBaseContext());
								if (me != null) {
									proDoLike(LikeType.JIONG);
									doUpdateLikeTask(LikeType.JIONG);
								}
							}
						});
						ImageButton xin = (ImageButton)likeView.findViewById(R.id.xin_imagebutton);
						xin.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_xinv1_seleter), null, null, null);
								
								pw.dismiss();
								MixPanelEvent event = new MixPanelEvent("Story xin");
								
								event.track(getBaseContext());
								if (me != null) {
									proDoLike(LikeType.XIN);
									doUpdateLikeTask(LikeType.XIN);
								}
							}
						});
					}
				}
			}
		});

		/*
		 * 设置赞的数量
		 */
		if (someEvent.getLikeCount() != 0) {

			// Initial count comes from the passed-in event and is replaced by the server value
			// after the first refresh.
			imageDoLike.setText(""+someEvent.getLikeCount());

		} else {
			imageDoLike.setText("");
		}
		/*
		 * 设置初始的赞的按钮
		 */
		if (someEvent.isLike()) {

			// The first argument is not read by setupLikeImage; the icon depends only on
			// someEvent's like type.
			setupLikeImage(1, imageDoLike,someEvent);

		} else {

			// Not yet liked: default icon, with "+" instead of a zero count.
			imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);
			if (someEvent.getLikeCount()!=0) {
				imageDoLike.setText(""+someEvent.getLikeCount());
				
			}else{
				imageDoLike.setText("+");
			}
		}
		
		// Marking the data fresh before the first refresh keeps onResume, which runs right after
		// onCreate, from starting a second refresh.
		updateTimestamp = System.currentTimeMillis();
		doUpdateCommentList();
		// Tagged faces only exist for posts with a photo; doUpdateTagTask narrows further by event
		// type.
		if(someEvent.getPhoto()!=null && someEvent.getPhoto().getUrl()!=null){

			doUpdateTagTask();
		}
	
		// Built last because it depends on tag_entry and on the event type and owner set above.
		setupMoreButton();
		
	}
	
	private void setupMoreButton() {
		
		this.moreList.clear();
		// Share is offered for check-ins, photos, shouts, withs and tips. Tagging needs a cached
		// image and a location name. Delete is only for the post's owner.
		if(someEvent.getType().equals(EventsType.CHECKIN.getValueString())
		|| someEvent.getType().equals(EventsType.PHOTO.getValueString())
		|| someEvent.getType().equals(EventsType.SHOUT.getValueString())
		|| someEvent.getType().equals(EventsType.WITH.getValueString())
		|| someEvent.getType().equals(EventsType.TIP.getValueString()) ) {
			this.moreList.add(MORE.WECHAT);
		}
		if(this.tag_entry && !TextUtils.isEmpty(someEvent.getLocationName())) {
			this.moreList.add(MORE.TAG);
		}
		if(someEvent.getUserId().equals(PrefUtil.getUserId(this))) {
			this.moreList.add(MORE.DELETE);
		}
		
		this.moreAdapter.clear();
		List<String> strs = new ArrayList<String>();
		for(MORE more : moreList) {
			strs.add(getString(more.id));
		}
		this.moreAdapter.addAll(strs);
		this.moreAdapter.notifyDataSetChanged();
		
		// With no entries the top-right button is hidden, so the empty menu can never open.
		if(moreList.size() < 1) {
			rightTopLayout.setVisibility(View.GONE);
		}else {
			rightTopLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Toggles the pull-down menu; the back key in onKeyDown also closes it while it is open.
	 */
	private void onMoreButtonClicked() {
		
		if(rl_pull_down_menu.getVisibility() != View.VISIBLE) {
			rl_pull_down_menu.setVisibility(View.VISIBLE);
		} else rl_pull_down_menu.setVisibility(View.GONE);
		
		// Redraws the title bar after the menu overlay changes visibility.
		layout_title.invalidate();
	}
	
	
	
	/**
	 * Opens the tag editor only once the big image is cached, since the editor receives its URI.
	 * Existing tags are passed along so the editor starts with them.
	 */
	private void toTagFriends(){
		Uri uri = Uri.parse(someEvent.getPhoto().getUrl() + "?size=" + ViewUtil.getBigImageSize((Context)this) + "&style=1");
		if(remoteResourceManager.exists(uri)){
			logger.d("do_tag_procedure_btn clicked!");
			Intent intent = new Intent(this,ImageTagFacesActivity.class);
			intent.putExtra("has_with", someEvent.getWiths()!=null && someEvent.getWiths().size()>0); 
			intent.putExtra("is_from", "story");
			if(taggingRectSet!=null){
				intent.putExtra("tag_faces", taggingRectSet);
			}

			intent.putExtra("server_existing_photo_id", someEvent.getPhoto().getId());
			intent.putExtra("server_existing_photo", uri);
			startActivity(intent);
		}
	
	}
	
	/**
	 * Shows the shared delete-confirmation dialog for this post; the dialog also receives this
	 * activity.
	 */
	private void toDelete() {
		DialogFactory.createDeleteDialog(this, someEvent.getPostId(), this).show();
	}
	
	/**
	 * Compares photo URLs ignoring case; false when either event has no photo.
	 */
	private boolean comparePhoto(CommonEvent c1,EventsList.Event c2){
		
		if((c1.getPhoto()!=null)&&(c2.getPhoto()!=null))
			return c1.getPhoto().getUrl().equalsIgnoreCase(c2.getPhoto().getUrl());
		else
			return false;
	}
	
	public void scrollToPosition(){

		// Posting defers setSelection until after the list has handled pending layout, so the
		// index applies to the current rows.
		commentListView.post(new Runnable(){
			@Override
			public void run() {
				commentListView.setSelection(scollPosition);
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Reloads only when ActivityUtil.checkDataExpired judges the last successful refresh too
		// old.
		if (ActivityUtil.checkDataExpired(updateTimestamp)) {
			doUpdateCommentList();
		}

		// Re-applied on each resume because the bookmark click disables the view; setting the
		// listener again makes it clickable.
		setupBookmarkClick();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaching the observers stops image callbacks from reaching this destroyed activity and
		// its adapters.
		remoteResourceManager.deleteObserver(this);

		if (commentListAdapter != null)
			commentListAdapter.removeObserver();

		userImageAdapter.removeObserver();
		tagFaceImageAdapter.removeObserver();
		if(withsImgAdapter!=null)
			withsImgAdapter.removeObserver();

		unregisterReceiver(signOutReceiver);
		unregisterReceiver(tagUsersRefresherReceiver);
		System.gc();
	}

	/**
	 * Builds the dialogs requested by id through showDialog. OPTION and SAVE_IMAGE remove
	 * themselves after any choice or cancel, so they are rebuilt fresh the next time.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.OPTION:
			// Own comment: the only option is delete. Someone else's comment: reply and view
			// profile, plus delete when the current user owns the post.
			if (longclickComment.getUserId().equals(
					PrefUtil.getUserId(CommentActivity.this))) {
				String[] c = new String[] { getString(R.string.text_delete)};
				dialog = new AlertDialog.Builder(this).setTitle(
						R.string.text_option).setItems(c,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {//删除评论
									AlertDialog.Builder builder = new AlertDialog.Builder(
											CommentActivity.this);
									builder.setMessage(R.string.text_confirm_delete);
									builder.setTitle(R.string.text_delete);
									builder.setPositiveButton(
											R.string.text_delete,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													doDeleteComment();

												}
											});
									builder.setNegativeButton(
											R.string.message_quit_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								}
								// Removing the dialog makes the next long press rebuild it with
								// that comment's names.
								removeDialog(DialogId.OPTION);
							}
						}).setOnCancelListener(
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								removeDialog(DialogId.OPTION);
							}
						}).create();
			} else {
				String[] c;
				if(!someEvent.getUserId().equals(PrefUtil.getUserId(CommentActivity.this))){
					
					c = new String[] { 
							getString(R.string.content_reply_to_someone
									, DataUtil.getAlternativeString(longclickComment.getUserNick(), longclickComment.getUserName())),
							getString(R.string.content_view_someone_profile
									, DataUtil.getAlternativeString(longclickComment.getUserNick(), longclickComment.getUserName())),
									};
				}else{
					c = new String[] { 
							getString(R.string.content_reply_to_someone
									, DataUtil.getAlternativeString(longclickComment.getUserNick(), longclickComment.getUserName())),
							getString(R.string.content_view_someone_profile
									, DataUtil.getAlternativeString(longclickComment.getUserNick(), longclickComment.getUserName())),
									getString(R.string.text_delete)};
				}

				dialog = new AlertDialog.Builder(this).setTitle(
						R.string.text_option).setItems(c,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reply pre-fills the prefix and records its trimmed text in
								// baseStr, so doReply refuses to send the prefix alone.
								if (which == 0) {

									baseStr ="";
									isReplyToCertainUser = true;
									replyUserId = longclickComment.getUserId();
									editSend.setText(getString(R.string.content_reply_to_someone
											, DataUtil.getAlternativeString(longclickComment.getUserNick(), longclickComment.getUserName()))+": ");
									baseStr = editSend.getText().toString().trim();
									editSend.setSelection(editSend.getText().length());
									InputMethodManager m = (InputMethodManager) editSend
											.getContext().getSystemService(
													Context.INPUT_METHOD_SERVICE);

									m.toggleSoftInput(
											0, InputMethodManager.HIDE_NOT_ALWAYS);

								}else if(which==1){
									String _userId = longclickComment.getUserId();
									UserSummaryUtil.jumpToUserSummaryPage(CommentActivity.this, _userId, 
											longclickComment.getUser(), null, false, 0, null);
								}
								else if(which == 2){
									AlertDialog.Builder builder = new AlertDialog.Builder(
											CommentActivity.this);
									builder.setMessage(R.string.text_confirm_delete);
									builder.setTitle(R.string.text_delete);
									builder.setPositiveButton(
											R.string.text_delete,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													doDeleteComment();

												}
											});
									builder.setNegativeButton(
											R.string.message_quit_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								}
								removeDialog(DialogId.OPTION);
							}
						}).setOnCancelListener(
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								removeDialog(DialogId.OPTION);
							}
						}).create();
			}
			
			break;			
		// Saves the cached big image to storage. Any failure, including a missing cache entry,
		// ends in the failure toast.
		case DialogId.SAVE_IMAGE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					CommentActivity.this);
			builder.setMessage(R.string.message_sure_to_save_image);
			builder.setTitle(R.string.content_save_image);
			builder.setPositiveButton(R.string.text_save,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							try {

								Uri uri = Uri.parse(someEvent
										.getPhoto().getUrl()
										+ "?size="
										+ ViewUtil
												.getBigImageSize((Context) CommentActivity.this)
										+ "&style=1");

								ActivityUtil.savePhotoFile(
										CommentActivity.this,
										remoteResourceManager
												.getInputStream(uri));

								Toast.makeText(
										CommentActivity.this,
										getString(R.string.message_svae_image_completed),
										Toast.LENGTH_SHORT).show();

							} catch (Exception e) {

								Toast.makeText(
										CommentActivity.this,
										getString(R.string.message_svae_image_fail),
										Toast.LENGTH_SHORT).show();

								logger.e(e.getMessage(), e);

							}

							removeDialog(DialogId.SAVE_IMAGE);

						}

					});

			builder.setNegativeButton(R.string.text_cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							removeDialog(DialogId.SAVE_IMAGE);

						}

					});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {

					removeDialog(DialogId.SAVE_IMAGE);

				}

			});

			dialog = builder.create();
		}

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case MenuItemId.REFRESH:

			doUpdateCommentList();

			break;
		case MenuItemId.DELETE_PM:
			
			toDelete();
			break;
		default:
			return super.onMenuItemSelected(featureId, item);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Refresh is always offered; delete is added only when the post belongs to the current
		// user.
		menu.add(
				Menu.NONE,
				2001,
				Menu.NONE,
				R.string.text_refresh).setIcon(
				R.drawable.ic_menu_refresh);

		if (someEvent.getUserId().equals(PrefUtil.getUserId(this))) {
			menu.add(Menu.NONE, 7003, Menu.NONE,
					R.string.text_delete).setIcon(R.drawable.ic_menu_delpm);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Any successful child activity, such as the tag editor, triggers a reload and marks the
	 * result as changed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			doUpdateCommentList();
			flagResultOk = true;
		}

	}

	/**
	 * Back closes an open pull-down menu first. Otherwise it builds the same result as the
	 * top-left button and finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if(rl_pull_down_menu.getVisibility() == View.VISIBLE) {
				rl_pull_down_menu.setVisibility(View.GONE);
				flag = true;
			}else
				if(this.flagResultOk == true){
					Intent intent = new Intent();
					intent.putExtra("pid", someEvent.getPostId());
					intent.putExtra("commentcount", someEvent.getCommentCount());

					if(someEvent.getComments()!=null){

						if(someEvent.getComments().size() > 0){
							// With one comment only "first" is filled; with two or more the last
							// one is sent too.
							intent.putExtra("key_first_comment_name", someEvent.getComments().get(0).getUserNick());
							intent.putExtra("key_first_comment_body", someEvent.getComments().get(0).getPostBody());
						}

						if(someEvent.getComments().size() > 1){							
							intent.putExtra("key_last_comment_name", someEvent.getComments().get(someEvent.getComments().size()-1).getUserNick());
							intent.putExtra("key_last_comment_body", someEvent.getComments().get(someEvent.getComments().size()-1).getPostBody());
						}

					}

					intent.putExtra("isfavorite", someEvent.isFavorite());

					intent.putExtra("has_self_comment", true);
					intent.putExtra("like_count", someEvent.getLikeCount());
					intent.putExtra("islike", someEvent.isLike());
					if(someEvent.getLike_type()!=null)
						intent.putExtra("like_type", someEvent.getLike_type().getLikeType());
					intent.putExtra("id_notifications", n_id);

					setResult(Activity.RESULT_OK, intent);

				}else if(!TextUtils.isEmpty(n_id)){

					Intent intent = new Intent();
					intent.putExtra("id_notifications", n_id);

					if(someEvent!=null){
						intent.putExtra("pid", someEvent.getPostId());
						if(someEvent.getLike_type()!=null)
							intent.putExtra("like_type", someEvent.getLike_type().getLikeType());
					}

					setResult(Activity.RESULT_OK, intent);


				}
				finish();
				flag = true;
		
		}else flag = super.onKeyDown(keyCode, event);

		return flag;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// The loading dialog is dropped before saving state so it is not restored without a
		// running task behind it.
		removeDialog(DialogId.LOADING);
		super.onSaveInstanceState(outState);

	}

	@Override
	public void update(Observable observable, final Object data) {

		// Observer callbacks may come from download threads, so all view work is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {

				if (data instanceof String) {

					// The key tells which image finished: the author's avatar or the post's big
					// photo. Venue-list photo keys are matched but nothing is done for them.
					if (data.equals(someEvent.getUserAvatarThumb())) {

						updateUserImage();

					} else if (someEvent.getPhoto() != null
							&& data.equals(someEvent.getPhoto().getUrl()
											+ "?size="
											+ ViewUtil
													.getBigImageSize(CommentActivity.this)
											+ "&style=1")) {

						

						updateCheckinImage();
						// First arrival of the big photo reports its load time once; zeroing
						// startTime2 suppresses later reports.
						if (startTime2 > 0) {
							MixPanelEvent event = new MixPanelEvent(getString(R.string.mix_panel_load_time));
							event.put(getString(R.string.mix_panel_load_time_action), getString(R.string.mix_panel_load_time_story_wp));
							event.put(getString(R.string.mix_panel_load_time_key), System.currentTimeMillis() - startTime2);
							event.track(getBaseContext());
							startTime2 = 0;
						}
						
						
						// The image is now cached, so tagging becomes possible and the menu is
						// rebuilt to include TAG.
						tag_people_entry_section.setVisibility(View.GONE);
						tag_entry=true;
						setupMoreButton();

					} else if (someEvent.getVenuelist() != null
							&& someEvent.getVenuelist().getPhoto() != null
							&& data.equals(someEvent.getVenuelist().getPhoto().getUrl())) {


					}
				
					
					
				}else if (data instanceof DataPhotoProgress) {
					// Progress is stored only for this post's big image, but the image view is
					// redrawn for every progress notification.
					DataPhotoProgress dpp = (DataPhotoProgress) data;
					if (photo != null && dpp.getImageUrl().equals(photo.getUrl()
							+ "?size="
							+ ViewUtil
									.getBigImageSize(CommentActivity.this)
							+ "&style=1")) {
						photo.setProgress(dpp.getProgress());
					} 

					updateCheckinImage();
				}
			}
		});
	}

	/**
	 * Loads the author avatar from cache or triggers its download, with a default avatar as
	 * placeholder.
	 */
	private void updateUserImage() {

		if (!TextUtils.isEmpty(someEvent.getUserAvatarThumb())) {

			ViewUtil.setCacheImage(remoteResourceManager,
					userImage, someEvent
							.getUserAvatarThumb(),
					R.drawable.img_default_avatar,true);

		}

	}

	/**
	 * Draws the big photo at the screen width less 20 dp; for example a 720 px screen at density 2
	 * gives 680 px. The click behaviour depends on the load state.
	 */
	private void updateCheckinImage() {

		if (photo != null) {//如果checkin个人头像存在
			ViewUtil.setBigViewCacheImage(remoteResourceManager,
					thumbnailImage, someEvent.getPhoto()
							.getUrl()
							+ "?size="
							+ ViewUtil
									.getBigImageSize(CommentActivity.this)
							+ "&style=1",
					R.drawable.loading, R.drawable.bg_broken_img_big,
					true, thumbnailProgressBar, photo
							.getProgress(), CommentActivity.this,
					ViewUtil
							.getDisplayMetrics(CommentActivity.this).widthPixels
							- ViewUtil.dipToPx(CommentActivity.this, 20f));

			// A progress of -1 marks a failed load: tapping resets progress to 0 and requests the
			// image again.
			if (photo.getProgress() == -1) {

				thumbnailImage
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Checked again at click time because the image may have loaded
								// since the listener was attached.
								if (photo.getProgress() == -1) {
									photo.setProgress(0);
									ViewUtil
											.setBigViewCacheImage(
													remoteResourceManager,
													thumbnailImage,
													someEvent.getPhoto().getUrl()
													+ "?size="
													+ ViewUtil.getBigImageSize(CommentActivity.this)
													+ "&style=1",
													R.drawable.loading,
													R.drawable.bg_broken_img_big,
													true,
													thumbnailProgressBar,
													photo.getProgress(),
													CommentActivity.this,
													ViewUtil
															.getDisplayMetrics(CommentActivity.this).widthPixels
															- ViewUtil
															.dipToPx(
																	CommentActivity.this,
																	20f));
								}

							}
						});

			} else {

				// Once loaded, click and long press both offer to save the image, but only when
				// external storage is mounted and the image is in the cache.
				if (ActivityUtil.isSDCARDMounted()) {

					try {

						Uri uri = Uri
								.parse(someEvent.getPhoto()
												.getUrl()
										+ "?size="
										+ ViewUtil
												.getBigImageSize(CommentActivity.this)
										+ "&style=1");

						if (remoteResourceManager.exists(uri)) {

							thumbnailImage
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											showDialog(DialogId.SAVE_IMAGE);
										}
									});

							thumbnailImage
									.setOnLongClickListener(new OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											showDialog(DialogId.SAVE_IMAGE);
											return true;
										}
									});

							
						}

					} catch (Exception e) {
						logger.e(e.getMessage(), e);
					}

				}

			}

		}

	}

	/**
	 * Fills the post header from someEvent: author avatar and name, then a layout chosen by event
	 * type for location, photo and "with" friends, then body, date, privacy marker and activity
	 * icon.
	 */
	private void setupPostLayout() {
				
		userImage = (ImageView) postLayout.findViewById(R.id.image_default_avatar);
		TextView userNameText = (TextView) postLayout.findViewById(R.id.text_user_name);
		TextView locationNameText = (TextView) postLayout.findViewById(R.id.text_location_name);
		
		View locationCardLayout=postLayout.findViewById(R.id.no_pic_location);
		
		View noPicWithCardLayout=postLayout.findViewById(R.id.no_pic_with);
		View picWithCardLayout=postLayout.findViewById(R.id.pic_with);
		
		TextView locationIcon=(TextView)postLayout.findViewById(R.id.location_category_icon);
		TextView locationCategory=(TextView)postLayout.findViewById(R.id.location_category_name);
		TextView noPicLocationName=(TextView)postLayout.findViewById(R.id.text_nopic_location_name);
		
		ImageView aIcon = (ImageView)postLayout.findViewById(R.id.activity_icon);
		
		aIcon.setOnClickListener(new toAIconPolyListener());
		
		TextView textNopicWiths=(TextView)postLayout.findViewById(R.id.text_nopic_withs);
		GridView nopicWithsImgs=(GridView)postLayout.findViewById(R.id.grid_nopic_withs_img);
		
		TextView textpicWiths=(TextView)postLayout.findViewById(R.id.text_pic_withs);
		GridView picWithsImgs=(GridView)postLayout.findViewById(R.id.grid_pic_withs_img);
		
		
		
		TextView textWithName=(TextView)postLayout.findViewById(R.id.text_with_name);
		
		
		TextView postBodyText = (TextView) postLayout.findViewById(R.id.text_post_body);
		TextView createOnText = (TextView) findViewById(R.id.text_create_on);
		TextView isPrivate=(TextView)findViewById(R.id.text_private_data);
		

		// The avatar may already be cached; otherwise update() redraws it once the download
		// completes.
		updateUserImage();
		userImage.setClickable(true);
		userImage.setFocusable(true);
		userImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserSummaryUtil.jumpToUserSummaryPage(CommentActivity.this, someEvent.getUserId(),
						someEvent.getUser(), null, false, 0, null);
			}
		});

		userNameText.setText(DataUtil.getAlternativeString(someEvent.getUserNick(), someEvent.getUserName()));
		setNameAction(userNameText);

		String type=someEvent.getType();
		
		// A check-in without a photo gets the location card; one with a photo gets the plain
		// location link, the big image and the picture-style "with" card.
		if(type.equals(EventsType.CHECKIN.getValueString())){
			
			if(!(someEvent.getPhoto()!=null&&!TextUtils.isEmpty(someEvent.getPhoto().getUrl()))){
				setCheckInLocationAction(locationCardLayout, locationIcon, locationCategory, noPicLocationName);	
						
			}else{
				setLocationAction(locationNameText);
			}
			
			
			
			if(someEvent.getPhoto()!=null&&!TextUtils.isEmpty(someEvent.getPhoto().getUrl())){
				thumbnailImageView.setVisibility(View.VISIBLE);
				thumbnailImage.setVisibility(View.VISIBLE);
				
				updateCheckinImage();
								
				setUpWith(picWithCardLayout, textpicWiths, picWithsImgs);
				
								
			}else{
				
				if(someEvent.getWiths()!=null&&someEvent.getWiths().size()>0){
					// Builds "nick1,nick2,..." with each nick linked to its profile. Example:
					// nicks Ann and Bo give "Ann,Bo," with spans [0,3) and [4,6), since start
					// moves 0, 4, 7.
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					int start = 0;
					for(int i=0;i<someEvent.getWiths().size();++i){		
						ssb.append(someEvent.getWiths().get(i).getNick()).append(",");
						ssb.setSpan(new GotoUserSummarySpan(this,someEvent.getWiths().get(i).getId(),someEvent.getWiths().get(i),"story"), start,start+someEvent.getWiths().get(i).getNick().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						start = start +(someEvent.getWiths().get(i).getNick().length() + 1);							
					}
					
					// Drops the trailing comma; the span ranges are unaffected because they never
					// cover commas.
					ssb=ssb.delete(ssb.length()-1, ssb.length());
					textWithName.setText(ssb);
					textWithName.setMovementMethod(LinkMovementMethod.getInstance());
					textWithName.setFocusable(false);
				
				}				
			}
			
		}else if(type.equals(EventsType.TIP.getValueString())){
			// Tips get the bookmark button; setupBookmarkClick hides it again on the author's own
			// tip.
			bookmarkClickTextView.setVisibility(View.VISIBLE);
			setLocationAction(locationNameText);
			setupBookmarkClick();
		}else if(type.equals(EventsType.SHOUT.getValueString())){
			
			// Hidden first; setLocationAction below shows it again only when the event has a
			// location name.
			locationNameText.setVisibility(View.GONE);
			setUpWith(noPicWithCardLayout, textNopicWiths, nopicWithsImgs);
			
			setLocationAction(locationNameText);
			
			if (someEvent.getPhoto() != null
					&&!TextUtils.isEmpty(someEvent
							.getPhoto().getUrl())) {//如果存在头像
				thumbnailImageView.setVisibility(View.VISIBLE);
				thumbnailImage.setVisibility(View.VISIBLE);
			
				updateCheckinImage();
				
			}
			
			
		}else if(type.equals(EventsType.SCHEDULE.getValueString())){
			
		}else if(type.equals(EventsType.PHOTO.getValueString())){			
			setLocationAction(locationNameText);
			if (someEvent.getPhoto() != null
					&&!TextUtils.isEmpty(someEvent
							.getPhoto().getUrl())) {//如果checkin个人头像存在
				thumbnailImageView.setVisibility(View.VISIBLE);
				thumbnailImage.setVisibility(View.VISIBLE);

				updateCheckinImage();

				setUpWith(picWithCardLayout, textpicWiths, picWithsImgs);

			}
		}else if(type.equals(EventsType.PHOTO_TAG.getValueString())){
			
			setLocationAction(locationNameText);
			
		}else if(type.equals(EventsType.VENUELIST_FAV.getValueString())||type.equals(EventsType.VENUELIST_ITEM_FAV.getValueString())){
			
			
		}else if(type.equals(EventsType.WITH.getValueString())){
			
			setLocationAction(locationNameText);
			if(someEvent.getPhoto()!=null&&!TextUtils.isEmpty(someEvent.getPhoto().getUrl())){
				
				thumbnailImageView.setVisibility(View.VISIBLE);
				thumbnailImage.setVisibility(View.VISIBLE);			
				updateCheckinImage();
			
				setUpWith(picWithCardLayout, textpicWiths, picWithsImgs);
				
			}else{
				
				setUpWith(noPicWithCardLayout, textNopicWiths, nopicWithsImgs);
				
			}
			
		}else{
			// Types without a branch above show no location line.
			locationNameText.setVisibility(View.GONE);
		}
		
		setupPostbody(postBodyText);
		
		// Date is shown relative to now, as formatted by ActivityUtil.
		createOnText.setText(ActivityUtil.toRelativeDateString(this, someEvent.getCreatedOn()));	
		
		if(someEvent.isPrivate()){
			isPrivate.setVisibility(View.VISIBLE);
		}else{
			isPrivate.setVisibility(View.GONE);
		}
		
		// Runs last so the activity icon is set whatever the event type.
		setupAIcon(aIcon);
	}
	
	private void setupBookmarkClick(){
		
		// Other users' tips can be bookmarked into a venue list; on the author's own tip the
		// button is hidden.
		if(!ActivityUtil.checkAccountUserId(CommentActivity.this,someEvent.getUserId())){
			
			bookmarkClickTextView.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
	
					// Disabled on click to block a second launch; onResume re-enables it by
					// setting the listener again.
					v.setClickable(false);
					Intent intent = new Intent(CommentActivity.this,VenueListChooserActivity.class);
					intent.putExtra("tip_post_body", someEvent
							.getPostBody());
					intent.putExtra("guid", someEvent
							.getLocationGuid());
					intent.putExtra("tip_post_id", someEvent
							.getPostId());
					intent.putExtra("caller", "story");
					startActivity(intent);
				}
			});
		}else{
			bookmarkClickTextView.setVisibility(View.GONE);
		}
		
	}
	
	private void setUpWith(View withCardLayout,TextView textNopicWiths,GridView nopicWithsImgs){

		// Does nothing when the event has no "with" friends, leaving the card as the layout
		// defines it.
		if(someEvent.getWiths()!=null&&someEvent.getWiths().size()>0){
			
			
			StringBuilder sb = new StringBuilder();
			
			withCardLayout.setVisibility(View.VISIBLE);
			
			for(int i=0;i<someEvent.getWiths().size();++i){
				sb.append(someEvent.getWiths().get(i).getNick()).append(",");
			}
			// Removes the trailing comma so the names read "a,b,c" inside the with_to_do_sth
			// sentence.
			sb.delete(sb.length()-1, sb.length());
			
			SpannableStringBuilder ssb=new SpannableStringBuilder();
			ssb.append(getString(R.string.with_to_do_sth, sb.toString()));
										
			// When the activity icon has a localised label, it is appended in bold and linked to
			// the icon's activity page.
			if(!TextUtils.isEmpty(someEvent.getaItemID())&&ActivityIconUtil.getInstance(this).getAIconMap().get(someEvent.getaItemID())!=null){		
				if(!TextUtils.isEmpty(ActivityIconUtil.getInstance(this).getAIconMap().get(someEvent.getaItemID()).getText_CN())){				
					int t_len = ssb.length();
					String locale_text = ActivityIconUtil.getInstance(this).getAIconMap().get(someEvent.getaItemID()).getText_CN();
					ssb.append(Html.fromHtml("<b>" + locale_text + "</b>"));
					ssb.setSpan(new GotoAIConpolySpan(someEvent.getaItemID(),this,"story"), t_len, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			
			textNopicWiths.setText(ssb);

			textNopicWiths.setMovementMethod(LinkMovementMethod.getInstance());
									
			withsImgAdapter=new WithFaceImageAdapter(this,null);
			boolean isHasFace=false;
			
			for(int i=0;i<someEvent.getWiths().size();++i){
				
				// Only withs whose source name is "taldenix" get a face cell. If there are none,
				// the image grid is hidden.
				if(!TextUtils.isEmpty(someEvent.getWiths().get(i).getSourceName())&&someEvent.getWiths().get(i).getSourceName().equals("taldenix")){
					
					isHasFace=true;
					withsImgAdapter.add(someEvent.getWiths().get(i));
					
				}
			}
			
			if(isHasFace){
				nopicWithsImgs.setAdapter(withsImgAdapter);
				
				// Number of 40 dp face cells that fit in the screen width less 67 dp. Example at
				// density 2 on a 720 px screen: (720 - 134) / 80 gives about 7, so up to 7 faces
				// fit one 45 dp row and more get 90 dp.
				double each_with_width=(ViewUtil.getDisplayMetrics(this).widthPixels-ViewUtil.dipToPx(this, 67f))/ViewUtil.dipToPx(this, 40f);
				
				if(withsImgAdapter.getCount()*1.0 / each_with_width<=1){
					nopicWithsImgs.getLayoutParams().height=ViewUtil.dipToPx(this, 45f);
				}else{
					nopicWithsImgs.getLayoutParams().height=ViewUtil.dipToPx(this, 90f);
				}
				
				nopicWithsImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						User tempUser=(User)withsImgAdapter.getItem(position);
						UserSummaryUtil
								.jumpToUserSummaryPage(
										CommentActivity.this,
										tempUser.getId(),
										tempUser,
										null, false, 0, null);
					}
				});
				
			}else{
				
				nopicWithsImgs.setVisibility(View.GONE);
				
			}



		}
		
				
	}
	
	private void setupAIcon(ImageView aIcon){
		// The icon id must be in ActivityIconUtil's map, because its entry is dereferenced without
		// a check.
		if(!TextUtils.isEmpty(someEvent.getaItemID())){
			aIcon.setVisibility(View.VISIBLE);
			ActivityIcon atmp = ActivityIconUtil.getInstance(this).getAIconMap().get(someEvent.getaItemID());
			aIcon.setImageBitmap(remoteIconManager.getIcon(atmp.getSmall(), true));
			aIcon.setBackgroundDrawable(ViewUtil.getAIconBcakground(-1, atmp.getColor_sel(), 100));
		}
	}
	
	private void setupPostbody(TextView postBodyText){
		
		// An empty body hides the text view so no blank line takes space.
		if (TextUtils.isEmpty(someEvent.getPostBody())) {
			postBodyText.setVisibility(View.GONE);
		} else {
			postBodyText.setVisibility(View.VISIBLE);
			postBodyText.setText(someEvent.getPostBody());
		}
	}
	
	private void setNameAction(TextView userNameText){
		
		userNameText.setFocusable(true);
		userNameText.setClickable(true);
		userNameText
				.setBackgroundResource(R.drawable.bg_link);
		userNameText
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						UserSummaryUtil
								.jumpToUserSummaryPage(
										CommentActivity.this,
										someEvent
												.getUserId(),
										someEvent.getUser(),
										null, false, 0, null);
						// After opening the author's profile this screen finishes, unlike the
						// avatar click, which keeps it open.
						finish();
					}
				});

	}
	
	private void setLocationAction(TextView locationNameText){
		// Cleared first so a reused view never shows a stale name; the link is only set up when a
		// name exists.
		locationNameText.setText("");
		if (!TextUtils.isEmpty(someEvent.getLocationName())) {
			locationNameText.setVisibility(View.VISIBLE);
			locationNameText.setText(someEvent.getLocationName());
			locationNameText.setFocusable(true);
			locationNameText
					.setClickable(true);
			locationNameText
					.setBackgroundResource(R.drawable.bg_link);
			locationNameText
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									CommentActivity.this,
									VenueSummaryActivity.class);
							intent.putExtra(
									"source_name",
									Source.STORY);
							intent.putExtra(
									"guid",
									someEvent.getLocationGuid());
							intent.putExtra(
									"venue_name",
									someEvent.getLocationName());
							startActivity(intent);
						}
					});
		}
		
		
	}
	
	private void setCheckInLocationAction(View nopicLocationLayout, TextView locationIcon,TextView locationCategory,
			TextView nopicLocationName){
		
		// The category icon is a glyph in an asset font; the fixed glyph is a default until a
		// category icon replaces it.
		Typeface tf=Typeface.createFromAsset(getAssets(), "jpicon.ttf");
		locationIcon.setTypeface(tf);
		locationIcon.setText("H");
		locationCategory.setText("");
		nopicLocationName.setText("");
		nopicLocationLayout.setVisibility(View.VISIBLE);
		
		if(!TextUtils.isEmpty(someEvent.getLocationName())){
			nopicLocationName.setText(someEvent.getLocationName());
		}
		// The category glyph is looked up in TypefaceUtil.JPICON by the event's icon name.
		if(!TextUtils.isEmpty(someEvent.getCategoryIcon())){
			locationIcon.setText(TypefaceUtil.JPICON.findInTypeface(someEvent.getCategoryIcon()));
		}
		if(!TextUtils.isEmpty(someEvent.getCategoryName())){
			locationCategory.setText(someEvent.getCategoryName());
			locationCategory.setVisibility(View.VISIBLE);
		}else{
			locationCategory.setVisibility(View.GONE);
		}
		
		nopicLocationName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
							
				Intent intent = new Intent(
						CommentActivity.this,
						VenueSummaryActivity.class);
				intent.putExtra(
						"source_name",
						Source.STORY);
				intent.putExtra(
						"guid",
						someEvent.getLocationGuid());
				intent.putExtra(
						"venue_name",
						someEvent.getLocationName());
				startActivity(intent);
				
				
			}
		});
		
		
	}

	
	private void doUpdateCommentList() {
		// Starts a refresh unless ActivityUtil.checkTask reports the previous refresh task; every
		// caller goes through here.
		if (!ActivityUtil.checkTask(updateCommentTask)) {
			updateCommentTask = new UpdateCommentListTask().execute();
		}
	}
	
	private void doReply(){

		// Sends only non-blank text that differs from the untouched reply prefix in baseStr;
		// otherwise a toast asks for input.
		if (!ActivityUtil.checkTask(replyTask)) {

			String replyStr=editSend.getText().toString().trim();
			
			if(!TextUtils.isEmpty(replyStr)&&!baseStr.equals(replyStr)){

				replyTask = new ReplyTask().execute();
			}else{
				Toast.makeText(getBaseContext(),R.string.text_check_in_edit_empty,Toast.LENGTH_LONG).show();
			}

		}
	}
	
	private void refreshWhoLikeGridview(StatusesShow ss){
		
		// Resizes the liker grid between one and two rows and refills it from ss's like users.
		ViewGroup.LayoutParams mLayoutParams=gridview_who_like.getLayoutParams();  
		float scale=getResources().getDisplayMetrics().density;  
		// Height converted from px to dp and rounded. Example at density 2: height 100 px gives w
		// = 50; with 7 likes it doubles to 200 px. Later with 5 likes, w = 100, so it halves back.
		int w=(int) (mLayoutParams.height/scale+0.5f);//px到dp的转化  
		
		if(ss.getNumLikes()>6&&w<=100){			
			mLayoutParams.height*=2;
			gridview_who_like.setLayoutParams(mLayoutParams);			
		}else if(ss.getNumLikes()<=6&&w>=100){			
			mLayoutParams.height/=2;
			gridview_who_like.setLayoutParams(mLayoutParams);
		}
		
		userImageAdapter.clear();
		

		// With more than 12 likes and at least 12 loaded users, 11 real users plus the "more"
		// placeholder fill the 12 cells; otherwise every loaded liker is shown.
		if (ss.getNumLikes() > 12 && ss.getLikeUsers().size() >= 12) {//more按钮

			userImageAdapter.addAll(ss.getLikeUsers().subList(0, 11));
			userImageAdapter.add(getFalseUser());

		} else {

			userImageAdapter.addAll(ss.getLikeUsers());
		}

		userImageAdapter.notifyDataSetChanged();
		
	}
	
	private User getFalseUser(){
		// The "more_friend" avatar value is the marker the grid's click listener checks to open
		// the full liker list.
		User mUser=new User();
		mUser.setAvatar("more_friend");
		mUser.setName("more_friend");
		return mUser;
	}

	private void doUpdateLikeTask(LikeType mLikeType) {

		// The UI has already been changed by proDoLike; this only sends the change to the server.
		if (!ActivityUtil.checkTask(updateLikeTask)) {
			updateLikeTask = new UpdateLikeTask(mLikeType).execute();
		}
	}
	
	protected void setupLikeImage(int currentStatus,
			TextView imageDoLike,CommonEvent someEvent) {

			// Chooses the icon by like type; any other type, including null, gets the default
			// icon.
			if (someEvent.getLike_type() == LikeType.ZAN) {
				imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_zanv1_seleter), null, null, null);
			}else if (someEvent.getLike_type() == LikeType.XIAO) {
				imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_xiaov1_seleter), null, null, null);
			}else if (someEvent.getLike_type() == LikeType.XIN) {
				imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_xinv1_seleter), null, null, null);
			}else if (someEvent.getLike_type() == LikeType.JIONG) {
				imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_jiongv1_seleter), null, null, null);
			}else{
				imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);
			}

	}
	
	private void proDoLike(LikeType mLikeType){
		// Applies a like or cancel locally before the server answers. It does nothing until a
		// refresh has produced ss.
		if(this.ss!=null && someEvent != null) {
			
			// Flips the like flag and moves the count by one. Example: 3 likes, not liked, choose
			// XIAO: liked, 4 likes, current user added at the head of the likers, label "4".
			ss.setLike(!ss.isLike());
			ss.setLike_type(mLikeType);
			if(me!=null){
				me.setLikeType(mLikeType.getLikeType());			
			}
						
			if (ss.isLike()) {
				ss.setNumLikes(ss.getNumLikes() + 1);
			} else {
				ss.setNumLikes(ss.getNumLikes() - 1);
			}
			someEvent.setLike(ss.isLike());
			someEvent.setLike_type(mLikeType);
			
			
			if (ss.isLike()) {
				
				// The current user goes first in the liker list, so they appear as the first grid
				// cell.
				ss.getLikeUsers().add(0, me);
				someEvent.setLikeCount(ss.getNumLikes());
				
				refreshWhoLikeGridview(ss);
				setupLikeImage(1,imageDoLike,someEvent);	
				
				
				if(ss.getNumLikes()==1){
					gridview_who_like.setVisibility(View.VISIBLE);
					img_divider_line.setVisibility(View.VISIBLE);
				}	
				
			} else {
				
				// Cancelling removes the current user's entry, and at zero likes the grid and
				// divider are hidden and the label becomes "+".
				removeMe(ss.getLikeUsers(), me);
				someEvent.setLikeCount(ss.getNumLikes());
				refreshWhoLikeGridview(ss);
				
				
				imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);
				
				if(ss.getNumLikes()==0){
					imageDoLike.setText("+");
					gridview_who_like.setVisibility(View.GONE);
					img_divider_line.setVisibility(View.GONE);	
				}else{
					gridview_who_like.setVisibility(View.VISIBLE);
					img_divider_line.setVisibility(View.VISIBLE);	
				}
				
			}
			
			if (someEvent.getLikeCount()<=0) {
				imageDoLike.setText("+");
			} else {

				imageDoLike.setText(""+someEvent.getLikeCount());

			}
			// Any local like change marks the result as changed for the caller.
			flagResultOk = true;
		}
	}
	
	private void afterDoLike(){
		// Re-applies a like that finished during a refresh on top of the freshly loaded ss. It
		// flips ss's flag, adjusts the count and liker list, redraws the icon and shows a toast
		// for the reaction type or the cancel.
		ss.setLike(!ss.isLike());
		
		if (ss.isLike()) {				
			
			
			if (someEvent.getLike_type().equals(LikeType.ZAN)) {
				Toast.makeText(this,getString(R.string.text_i_like),
						Toast.LENGTH_SHORT).show();
			}else if(someEvent.getLike_type().equals(LikeType.XIAO)){
				Toast.makeText(this,getString(R.string.text_i_like_xiao),
						Toast.LENGTH_SHORT).show();
			}else if(someEvent.getLike_type().equals(LikeType.XIN)){
				Toast.makeText(this,getString(R.string.text_i_like_xin),
						Toast.LENGTH_SHORT).show();
			}else if(someEvent.getLike_type().equals(LikeType.JIONG)){
				Toast.makeText(this,getString(R.string.text_i_like_jiong),
						Toast.LENGTH_SHORT).show();
			}
			
			ss.setNumLikes(ss.getNumLikes() + 1);
		} else {
			Toast.makeText(this,
					getString(R.string.text_cancel_like),
					Toast.LENGTH_SHORT).show();
			ss.setNumLikes(ss.getNumLikes() - 1);
		}
		someEvent.setLike(ss.isLike());

		if (ss.isLike()) {
			
			ss.getLikeUsers().add(0, me);
			someEvent.setLikeCount(ss.getNumLikes());
			refreshWhoLikeGridview(ss);
			
			setupLikeImage(1,imageDoLike,someEvent);	
			
			
			if(ss.getNumLikes()==1){
				gridview_who_like.setVisibility(View.VISIBLE);
				img_divider_line.setVisibility(View.VISIBLE);
			}	
			
		} else {
			
			removeMe(ss.getLikeUsers(), me);
			someEvent.setLikeCount(ss.getNumLikes());
			refreshWhoLikeGridview(ss);
			
			imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);
			
			if(ss.getNumLikes()==0){
				gridview_who_like.setVisibility(View.GONE);	
				img_divider_line.setVisibility(View.GONE);	
			}else{
				gridview_who_like.setVisibility(View.VISIBLE);
				img_divider_line.setVisibility(View.VISIBLE);	
			}
			
		}
		// Here a zero count gives an empty label, where proDoLike shows "+".
		if (someEvent.getLikeCount()<=0) {
			imageDoLike.setText("");
		} else {

			imageDoLike.setText(""+someEvent.getLikeCount());

		}
		imageDoLike.setClickable(true);
		flagResultOk = true;
		// The pending like has been handled, so the next refresh will not apply it again.
		doLikeInBox = false;
	}
	
	private void doDeleteComment() {
		// Deletes longclickComment on the server, then reloads the list on success.
		if (!ActivityUtil.checkTask(deleteCommentTask)) {
			deleteCommentTask = new DeleteCommentTask().execute();
		}
	}
	//移除自身，用在点赞后界面的即时更新上
	private void removeMe(List<User> ul, User me){
		
		// Removes only the first user whose id matches; the list is edited in place.
		for(int i=0; i < ul.size(); ++i){
			if(ul.get(i).getId().equals(me.getId())){
				ul.remove(i);
				break;
			}
		}
		
	}

	public void doDeleteTimeline(String id) {
		// Deletes the whole post identified by id, then finishes the screen on success.
		if (!ActivityUtil.checkTask(deleteStatuseTask)) {
			deleteStatuseTask = new DeleteStatuseTask().execute(id);
		}
	}
	
	private void doUpdateTagTask() {
		// Tags are only loaded for check-ins, photos and withs, and only after
		// ActivityUtil.checkTask has looked at the previous tag task.
		if((someEvent.getType().equals(EventsType.CHECKIN.getValueString()) || someEvent.getType().equals(EventsType.PHOTO.getValueString())
		|| someEvent.getType().equals(EventsType.WITH.getValueString())) && !ActivityUtil.checkTask(updateTagTask)) {
			updateTagTask = new UpdateTagTask().execute();		
		}
	}
	
	/**
	 * 按钮事件响应
	 * 
	 * @param v
	 */
	public void onTopBarClick(View v) {
		// The left button returns the same result as the back key; the right button toggles the
		// pull-down menu.
		switch (v.getId()) {
		case R.id.left_layout:
			if (flagResultOk == true) {
				Intent intent = new Intent();
				intent.putExtra("pid", someEvent.getPostId());
				intent.putExtra("commentcount", someEvent.getCommentCount());

				if (someEvent.getComments() != null) {

					if (someEvent.getComments().size() > 0) {
						intent.putExtra("key_first_comment_name",
								someEvent.getComments().get(0).getUserNick());
						intent.putExtra("key_first_comment_body",
								someEvent.getComments().get(0).getPostBody());
					}

					if (someEvent.getComments().size() > 1) {
						intent.putExtra(
								"key_last_comment_name",
								someEvent.getComments()
										.get(someEvent.getComments().size() - 1)
										.getUserNick());
						intent.putExtra(
								"key_last_comment_body",
								someEvent.getComments()
										.get(someEvent.getComments().size() - 1)
										.getPostBody());
					}
				}

				intent.putExtra("isfavorite", someEvent.isFavorite());

				intent.putExtra("has_self_comment", true);
				intent.putExtra("like_count", someEvent.getLikeCount());
				intent.putExtra("islike", someEvent.isLike());
				if (someEvent.getLike_type() != null)
					intent.putExtra("like_type", someEvent.getLike_type()
							.getLikeType());
				intent.putExtra("id_notifications", n_id);

				setResult(Activity.RESULT_OK, intent);
			} else if (!TextUtils.isEmpty(n_id)) {

				Intent intent = new Intent();
				intent.putExtra("id_notifications", n_id);

				if (someEvent != null) {
					intent.putExtra("pid", someEvent.getPostId());
					if (someEvent.getLike_type() != null)
						intent.putExtra("like_type", someEvent.getLike_type()
								.getLikeType());
				}

				setResult(Activity.RESULT_OK, intent);

			}
			// Finishes whether or not a result was set.
			finish();
			break;
		case R.id.main_top_btn_right:
			this.onMoreButtonClicked();
			break;
		}
	}
	
	public void doCreateShareWeixinDialog(){
		// Sharing needs the chat app installed; otherwise only a toast is shown.
		if(wechat.isInstalled()){
            AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this)
            .setTitle(ResourcesUtil.getString(CommentActivity.this, "share"))
            .setItems(
                    new String[]{getString(R.string.text_share_to_weixin_friend),getString(R.string.text_share_to_weixin_group)}, 
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which){
                                case 0:
                                    toWeixin(WechatFunctions.WX_SCENE_TYPE.SESSION);
                                    break;
                                case 1:
                                    // Sharing to the group timeline needs support in the installed
                                    // app; otherwise a toast explains it is unavailable.
                                    if(wechat.isSupportTimeline()){
                                        toWeixin(WechatFunctions.WX_SCENE_TYPE.TIMELINE);
                                    }else{
                                        Toast.makeText(getBaseContext(), R.string.text_weixin_group_not_support, Toast.LENGTH_LONG).show();
                                    }
                                    break;
                            }
                        }
               });
            builder.create().show();
        }else{
            Toast.makeText(this, R.string.text_no_weixin, Toast.LENGTH_SHORT).show();
        }
	}
	
	private void doShareToWeixin(final WechatFunctions.WX_SCENE_TYPE type, String url, String imageUrl, String guid, String title, String description){
		// Starts a ShareToWechatTask unless ActivityUtil.checkTask reports the previous share
		// task.
		if (!ActivityUtil.checkTask(shareToWechatTask)) {
			shareToWechatTask = new ShareToWechatTask(this, wechat, type, url, imageUrl, guid, title, description).execute();
		}
	}
	
	private void toWeixin(WechatFunctions.WX_SCENE_TYPE type) {
		
		// The title is built from the author name and a phrase chosen by event type; other types
		// leave it empty.
		if(someEvent!=null){
			String photoLocalUrl = null;
			String guid = null;
			StringBuilder sb = new StringBuilder();
			String url = "http://checkin-app.example/m/statuses?ref="+someEvent.getPostId();
			
			MixPanelEvent event = null;
			MixPanelEvent duduEvent = null;
			// Two analytics events are sent per share, named by the target scene; the second
			// always records the source as "tip".
			if(type == WechatFunctions.WX_SCENE_TYPE.SESSION){
				event = new MixPanelEvent("Shared Story to Weixin");
				duduEvent =new MixPanelEvent("Shared-to-Weixin");
			}else{
				event = new MixPanelEvent("Shared Story to Weixin Circle");
				duduEvent =new MixPanelEvent("Shared-to-WeixinCircle");
			}
			duduEvent.put("Source", "tip");
			if(someEvent.getType().equals(EventsType.CHECKIN.getValueString())){
				
				sb.append(DataUtil.getAlternativeString(someEvent.getUserNick(), someEvent.getUserName()));
				sb.append(getString(R.string.text_at));
				sb.append(someEvent.getLocationName());
				sb.append(getString(R.string.text_check_in_header));
				
				event.put("Source", "Check-In");
				
			}else if(someEvent.getType().equals(EventsType.PHOTO.getValueString())){
				sb.append(DataUtil.getAlternativeString(someEvent.getUserNick(), someEvent.getUserName()));
				sb.append(getString(R.string.text_upload_image));
				
				event.put("Source", "Photo with POI");
			}
			else if(someEvent.getType().equals(EventsType.SHOUT.getValueString())){
				
				sb.append(DataUtil.getAlternativeString(someEvent.getUserNick(), someEvent.getUserName()));
				sb.append(getString(R.string.text_said));		
				
				event.put("Source", "Boardcast");
			}
			else if(someEvent.getType().equals(EventsType.TIP.getValueString())){
						
				sb.append(DataUtil.getAlternativeString(someEvent.getUserNick(), someEvent.getUserName()));
				sb.append(getString(R.string.text_where_tip));
				event.put("Source", "Tip");
			}else if(someEvent.getType().equals(EventsType.WITH.getValueString())){
				
				sb.append(DataUtil.getAlternativeString(someEvent.getUserNick(), someEvent.getUserName()));
				sb.append(getString(R.string.with_friends));
				
				event.put("Source", "With");
			}
			String title = sb.toString();
			
			// Shares the post photo's URL when there is one, otherwise the location guid; with
			// neither, both stay null.
			if(someEvent.getPhoto() != null && !TextUtils.isEmpty(someEvent.getPhoto().getUrl())){
				photoLocalUrl = someEvent.getPhoto().getUrl();
				
			}else if(!TextUtils.isEmpty(someEvent.getLocationGuid())){
				
				guid = someEvent.getLocationGuid();
				
			}
			
			String description = someEvent.getPostBody();
			doShareToWeixin(type, url, photoLocalUrl, guid, title, description);
			event.track(getBaseContext());
			duduEvent.track(getBaseContext());
		}
			
	}
	
	public class UpdateTagTask extends AsyncTask<Void,Void,List<FaceRect>>{
		
		/**
		 * Set in doInBackground and read in onPostExecute on the UI thread.
		 */
		private ResponseMessage response;
		
		@Override
		protected void onPreExecute() {
			// The tagged section stays hidden while loading and is shown only when faces come
			// back.
			layout_people_tagged.setVisibility(View.GONE);
			
		}

		@Override
		protected List<FaceRect> doInBackground(Void... params) {
			List<FaceRect> result = null;
			try {
				APIAgent agent = ActivityUtil
				.getAgent(CommentActivity.this);
				// Asks the server for the faces tagged on this photo, using the stored
				// authorization and the current user id.
				String json =agent.getTaggedUserByPhotoId(PrefUtil.getAuthorization(CommentActivity.this),
	            		photo.getId(),PrefUtil.getUserId(CommentActivity.this));
				logger.d(json);
				result = JsonUtil.toFaceRectList(json);
				response = ResponseMessage.getSuccessResponseMessage();
			}catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(List<FaceRect> result) {
			
			// On success with faces, stores them, shows the section and fills the small grid; with
			// none the section is hidden; on failure the error is passed to
			// ActivityUtil.handleResponse.
			if (response.isSuccess()) {
				
				if(result!=null&&result.size()>0){
					taggingRectSet=new FaceRectSet();
					taggingRectSet.setFaceRects(result);
					
					layout_people_tagged.setVisibility(View.VISIBLE);
					
					// Returning true consumes every touch on the grid, so a tap anywhere on it
					// opens the viewer on ACTION_UP instead of hitting a cell.
					gridview_people_tagged.setOnTouchListener(new OnTouchListener() {
	
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							
							int action = event.getAction();
							if(MotionEvent.ACTION_UP == action){
								
								
								if(taggingRectSet!=null&&taggingRectSet.getFaceRects().size()>0){
									
									// The viewer receives the cached image URI, so nothing opens
									// until the big image is cached.
									Uri uri = Uri.parse(someEvent.getPhoto().getUrl()
											+ "?size=" + ViewUtil.getBigImageSize((Context)CommentActivity.this) + "&style=1"); 
									
									if(remoteResourceManager.exists(uri)){
										
											Intent intent = new Intent().setClass(CommentActivity.this, ImageTagFacesShowActivity.class);
											intent.putExtra("tag_faces", taggingRectSet);
											intent.putExtra("server_existing_photo", uri);
											intent.putExtra("server_existing_photo_id", photo.getId());
		
											startActivity(intent);
									
									}
								}
							}
							
							return true;
						}
					});
					layout_people_tagged.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(taggingRectSet!=null&&taggingRectSet.getFaceRects().size()>0){
								
								Uri uri = Uri.parse(someEvent.getPhoto().getUrl()
										+ "?size=" + ViewUtil.getBigImageSize((Context)CommentActivity.this) + "&style=1"); 
								
								if(remoteResourceManager.exists(uri)){
									
										Intent intent = new Intent().setClass(CommentActivity.this, ImageTagFacesShowActivity.class);
										intent.putExtra("tag_faces", taggingRectSet);
										intent.putExtra("server_existing_photo", uri);
										intent.putExtra("server_existing_photo_id", photo.getId());
	
										startActivity(intent);
								
								}
							}
							
						}
					});
					
					
					tagFaceImageAdapter.clear();

					// The strip shows at most 4 faces; taggingRectSet still holds all of them for
					// the viewer.
					if (result.size() > 4) {

						tagFaceImageAdapter.addAll(result.subList(0, 4));

					} else {

						tagFaceImageAdapter.addAll(result);

					}
					
					tagFaceImageAdapter.notifyDataSetChanged();
					
				}else{
					
					layout_people_tagged.setVisibility(View.GONE);
					
				}				
				
			} else {

				ActivityUtil.handleResponse(
						CommentActivity.this, response);
			}		
			
		}

	}

	private class DeleteStatuseTask extends AsyncTask<String,Void,String>{
		
		private ResponseMessage response;
		
		@Override
		protected void onPreExecute() {
			
			// A loading dialog blocks the screen until the delete finishes either way.
			showDialog(DialogId.LOADING);
			
		}

		@Override
		protected String doInBackground(String... ids) {

			String result = null;
			
			try {
				APIAgent agent = ActivityUtil
				.getAgent(CommentActivity.this);
				String json =agent.doStatusesDelete(PrefUtil.getAuthorization(CommentActivity.this),ids[0]);
				logger.d(json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			}catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the user, venue and tip data elsewhere are told to refresh, since the
			// post may appear there, and this screen closes.
			if (response.isSuccess()) {

				Toast.makeText(
						CommentActivity.this,
						getString(R.string.text_delete_successfully),
						Toast.LENGTH_SHORT).show();
				
				ActivityUtil.doRefreshUser(CommentActivity.this);				
				ActivityUtil.doRefreshVenueRecent(CommentActivity.this);
				ActivityUtil.doRefreshVenue(CommentActivity.this);
				ActivityUtil.doRefreshVenueTip(CommentActivity.this);

				finish();

			} else {

				ActivityUtil.handleResponse(CommentActivity.this, response);
			}
			
			// Removed in both outcomes, so a failed delete does not leave the dialog up.
			removeDialog(DialogId.LOADING);
			
		}
		
	}
	
	private class DeleteCommentTask extends AsyncTask<Void,Void,String>{

		private ResponseMessage response;
		
		@Override
		protected void onPreExecute() {
			
			showDialog(DialogId.LOADING);
			
		}

		@Override
		protected String doInBackground(Void... objects) {

			String result = null;

			try {
				APIAgent agent = ActivityUtil.getAgent(CommentActivity.this);
				// The comment's own post id identifies it on the server.
				String json = agent.doStatusesDeleteComment(PrefUtil.getAuthorization(CommentActivity.this), longclickComment.getPostId());
				logger.d(json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			if (response.isSuccess()) {

				Toast.makeText(
						CommentActivity.this,
						getString(R.string.text_delete_successfully),
						Toast.LENGTH_SHORT).show();

				// The list is reloaded from the server rather than edited locally, so counts and
				// order match the server.
				doUpdateCommentList();

			} else {

				ActivityUtil.handleResponse(CommentActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
			
		}

	}
	
	/*
	 *
	 *更新赞的状态
	 * 
	 */
	public class UpdateLikeTask extends AsyncTask<Void, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute on the UI thread.
		 */
		private ResponseMessage response;
		private LikeType mLikeType=LikeType.ZAN;
		/**
		 * Like state at construction. Callers run proDoLike first, so it already holds the state
		 * the user asked for: true sends the chosen type, false sends CANCEL.
		 */
		public boolean statuseIsLike = false;
		
		/*
		 * CONSTRUCTOR
		 */
		public UpdateLikeTask(LikeType mLikeType){
			this.mLikeType=mLikeType;
			if(someEvent.isLike()){   //判断当前这个消息是否已经存在喜欢，是则为true，否则为false
				statuseIsLike = true;
			}else{
				statuseIsLike = false;
			}
		}

		@Override
		protected void onPreExecute() {
			
			// Records the expected state so a refresh finishing later can tell whether the like
			// has to be re-applied.
			doLikeInBox = false;
			doLikeInBoxState = !someEvent.isLike();
		}

		@Override
		protected String doInBackground(Void... params) {

			String result = null;
			
			try {

				APIAgent agent = ActivityUtil.getAgent(CommentActivity.this);
				String json = null;

				// The current user is fetched here if no earlier task loaded it, so proDoLike can
				// use it next time.
				if (me == null) {

					json = agent.doUsersShow(
							PrefUtil.getAuthorization(CommentActivity.this),
							PrefUtil.getUserId(CommentActivity.this),3, 0);
					me = JsonUtil.toUser(json);

				}

				/*
				 * 如果某个消息就是喜欢，就是执行下边的
				 */
				if (statuseIsLike) {
					if(me!=null){
						me.setLikeType(mLikeType.getLikeType());
					}
					// Each reaction type is sent to the same endpoint with its own type value.
					if(mLikeType.equals(LikeType.ZAN)){//更新后台的喜欢数据
						json = agent.doStatusesLike(PrefUtil
								.getAuthorization(CommentActivity.this),
								someEvent.getPostId(),LikeType.ZAN.getLikeType());						
					}else if(mLikeType.equals(LikeType.XIAO)){
						
						json = agent.doStatusesLike(PrefUtil
								.getAuthorization(CommentActivity.this),
								someEvent.getPostId(),LikeType.XIAO.getLikeType());
					}else if(mLikeType.equals(LikeType.XIN)){
						
						json = agent.doStatusesLike(PrefUtil
								.getAuthorization(CommentActivity.this),
								someEvent.getPostId(),LikeType.XIN.getLikeType());
					}else if(mLikeType.equals(LikeType.JIONG)){
						
						json = agent.doStatusesLike(PrefUtil
								.getAuthorization(CommentActivity.this),
								someEvent.getPostId(),LikeType.JIONG.getLikeType());
					}

				} else {

					// Not liked any more: the same endpoint with the CANCEL type removes the like.
					json = agent.doStatusesLike(PrefUtil
							.getAuthorization(CommentActivity.this),
									someEvent.getPostId(),LikeType.CANCEL.getLikeType());
					

				}

				logger.d(json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();

			} catch (Exception e) {

				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);

			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A forbidden response counts as done, like success, and is not shown as an error.
			if (Response.SUCCESS.equals(response.getResponse())
					|| Response.HTTP_FORBIDDEN.equals(response.getResponse())) {

				// If a refresh is running, its result will overwrite ss; doLikeInBox asks it to
				// re-apply this like afterwards.
				if (commentListInRefreshing) {

					doLikeInBox = true;

				} else {

					doLikeInBox = false;

				}

			} else {

				ActivityUtil.handleResponse(CommentActivity.this, response);
				// On failure the icon is redrawn from someEvent's current like state; counts and
				// liker list are left as proDoLike set them.
				if (someEvent.isLike()) {
					someEvent.setLike_type(mLikeType);
					setupLikeImage(1, imageDoLike,someEvent);

				} else {

					imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);

				}

			}
			// The like progress bar is hidden whatever the outcome.
			progressBarForLike.setVisibility(View.GONE);
		}

	}
	
	//评论界面刷新数据
	private class UpdateCommentListTask extends AsyncTask<Void,Void,StatusesShow>{

		/**
		 * Set in doInBackground and read in onPostExecute on the UI thread.
		 */
		private ResponseMessage response;
		
		@Override
		protected void onPreExecute() {

			// Marks a refresh in progress for UpdateLikeTask.
			commentListInRefreshing = true;
			if (doLikeInBox) { // 如果是点赞过来的并且处于刷新界面中

				doLikeInBox = false;

			}

			// 清空评论
			commentListAdapter.clear();
			// The list is emptied and the loading footer shown before the request, so old comments
			// never mix with new ones.
			commentListAdapter.notifyDataSetChanged();
			commentListView.setSelection(commentListAdapter.getCount()-1);

			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			
		}

		@Override
		protected StatusesShow doInBackground(Void... objects) {

			StatusesShow result = null;
			try {

				APIAgent agent = ActivityUtil.getAgent(CommentActivity.this);

				// Loads the current user first if needed; like actions depend on it.
				if (me == null) {

					final String json = agent
							.doUsersShow(PrefUtil
									.getAuthorization(CommentActivity.this),
									PrefUtil.getUserId(CommentActivity.this),3,0);
					me = JsonUtil.toUser(json);

				}

				// Loads the post with its comments, then the first page of likers, up to 12, which
				// replaces the like users in the result.
				String json = agent.doStatusesShow(PrefUtil.getAuthorization(CommentActivity.this), someEvent.getUserId(), someEvent.getPostId(), 1);
				logger.d(json);
				result = JsonUtil.toStatusesShow(json);
				
				final String likeJson = agent.doGetLikesFinal(PrefUtil
						.getAuthorization(CommentActivity.this),
						someEvent.getUserId(),someEvent.getPostId(), 1, 1, 12);	
				logger.d("doGetLikesFinal = " + likeJson);
				
				mUserFriends = JsonUtil.toStatusUserList(likeJson);
				
				final List<User> mUserList = mUserFriends.getUsers();
				

				// Comments go straight into someEvent so the result intent built on leaving holds
				// the newest first and last comment.
				someEvent.setComments(result.getComments());

				result.setLikeUsers(mUserList);

				response = ResponseMessage.getSuccessResponseMessage();
			}catch (Exception e) {
				
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
				
			}

			return result;
		}

		@Override
		protected void onPostExecute(StatusesShow result) {
			if (response.isSuccess()) {

				updateTimestamp = System.currentTimeMillis();

				// Only a successful result replaces ss; after a failure the previous data stays.
				ss = result;

				// Counts and like state are copied into someEvent, which the result intent is
				// built from.
				someEvent.setCommentCount(result.getComments().size());
				someEvent.setLikeCount(result.getNumLikes());
				someEvent.setLike(result.isLike());
				// A photo in the fresh result replaces someEvent's photo and is drawn. For
				// check-ins and photos, tag_entry and the menu are recomputed from the cache.
				if(!TextUtils.isEmpty(result.getPhoto().getUrl())){
					thumbnailImageView.setVisibility(View.VISIBLE);
					thumbnailImage.setVisibility(View.VISIBLE);	
					someEvent.setPhoto(ss.getPhoto());
					updateCheckinImage();
					if(someEvent.getType().equals(EventsType.CHECKIN.getValueString())||someEvent.getType().equals(EventsType.PHOTO.getValueString())){
						Uri uri = Uri.parse(someEvent.getPhoto().getUrl()
								+ "?size=" + ViewUtil.getBigImageSize((Context)CommentActivity.this) + "&style=1"); 
						if(!remoteResourceManager.exists(uri)){
							tag_people_entry_section.setVisibility(View.GONE);
							tag_entry=false;
						}else{
							tag_people_entry_section.setVisibility(View.GONE);
							tag_entry=true;
						}
						setupMoreButton();
					}
				}
				// The NFC bar is shown only for check-ins whose source is marked NFC.
				if (EventsType.CHECKIN.getValueString().equals(someEvent.getType()) && result.getSource().isNfc()) {
					nfcView.setVisibility(View.VISIBLE);
				} else {
					nfcView.setVisibility(View.GONE);
				}
				
				if (result.isLike()) {

					imageDoLike.setText(""+result.getNumLikes());
					setupLikeImage(1,imageDoLike,someEvent);

				} else {

					imageDoLike.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);

					if (result.getNumLikes() > 0) {

						imageDoLike.setText(""+result.getNumLikes());

					} else {

						// After a refresh a zero count on an unliked post shows "0", not "+".
						imageDoLike.setText("0");

					}
				}


				//设置头像
				
				if (result.getNumLikes() == 0) {
					
					// No likes: the liker grid and its divider are hidden; any like shows both.
					gridview_who_like.setVisibility(View.GONE);
					img_divider_line.setVisibility(View.GONE);
					
				} else {
					if(result.isLike()){
						
						gridview_who_like.setVisibility(View.VISIBLE);
						img_divider_line.setVisibility(View.VISIBLE);
						
					} else {
						gridview_who_like.setVisibility(View.VISIBLE);
						img_divider_line.setVisibility(View.VISIBLE);
						
					}
				}
				
				// Rebuilds the grid from the new likers, including the row-height adjustment.
				refreshWhoLikeGridview(result);
								
				// No comments shows the empty-state view; otherwise the comments fill the list and
				// it scrolls to the last one.
				if (result.getComments().size() == 0) {
					
					noResultView.setVisibility(View.VISIBLE);
					
				} else {
					
					noResultView.setVisibility(View.GONE);
					commentListAdapter.addAll(result.getComments());
					commentListAdapter.notifyDataSetChanged();
					commentListView.setSelection(commentListAdapter.getCount()
									-1);

				}

				// A like that finished during this refresh is re-applied only when the fresh like
				// state differs from the expected one.
				if (doLikeInBox) {

					if (someEvent.isLike()!=doLikeInBoxState) {
						
						afterDoLike();
					}
					
					doLikeInBox = false;
				}
				
				commentListInRefreshing = false;
				
				// The first successful refresh reports the story load time once and then zeroes
				// the timer.
				if (startTime > 0) {
					MixPanelEvent event = new MixPanelEvent(getString(R.string.mix_panel_load_time));
					event.put(getString(R.string.mix_panel_load_time_action), getString(R.string.mix_panel_load_time_story));
					event.put(getString(R.string.mix_panel_load_time_key), System.currentTimeMillis() - startTime);
					event.track(getBaseContext());
					startTime = 0;
				}

			} else {

				// After a failure the timer is zeroed so no load time is reported for this screen.
				startTime = 0;
				ActivityUtil.handleResponse(CommentActivity.this, response);
			
			}
			// The loading footer is hidden in both outcomes.
			loadingView.setVisibility(View.GONE);
			
		}

	}
	
	private class ReplyTask extends AsyncTask<Void,Void,String>{
		/**
		 * Set in doInBackground and read in onPostExecute on the UI thread.
		 */
		private ResponseMessage response;
		
		
		/*
		 * CONSTRUCTOR
		 */
		public ReplyTask(){
			
		}
		
		@Override
		protected void onPreExecute() {
			// Send is disabled and a loading dialog shown until the request ends, so the same text
			// cannot be sent twice.
			btnSend.setEnabled(false);
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... objects) {
			String result = null;
			try {

				// The text is read again here, in the background, rather than the value checked in
				// doReply.
				String replyString=editSend.getText().toString().trim();
				
				APIAgent agent = ActivityUtil
						.getAgent(CommentActivity.this);
				String json;
				
				// Replies to a chosen user go to a separate endpoint that also takes that user's
				// id.
				if(isReplyToCertainUser){
				
					json = agent.doStatusesCommentNew(PrefUtil
							.getAuthorization(CommentActivity.this),
							someEvent.getPostId(),replyString,
							replyUserId);
					
				}else{
					
					json = agent.doStatusesComment(PrefUtil
							.getAuthorization(CommentActivity.this),
							someEvent.getPostId(),
							replyString);
					
				}

				logger.d(json);
				result = json;
				response = ResponseMessage.getSuccessResponseMessage();

			} catch (Exception e) {

				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if (response.isSuccess()) {

				Toast.makeText(CommentActivity.this,
						getString(R.string.message_reply_finish),
						Toast.LENGTH_LONG).show();
				// Clearing the box on success also clears the reply target, so later sends are
				// plain comments.
				editSend.setText("");
				isReplyToCertainUser = false;
				flagResultOk = true;
				// Reloads the list to show the new comment and records a reply event, split by
				// whether the post has a photo.
				doUpdateCommentList();
				if(someEvent.getPhoto()!=null&&!TextUtils.isEmpty(someEvent.getPhoto().getUrl())){
					tdFunctions.onEvent(CommentActivity.this, R.string.td_post_reply_success, R.string.td_post_reply_photo);
				}else{
					tdFunctions.onEvent(CommentActivity.this, R.string.td_post_reply_success, R.string.td_post_reply_nophoto);
				}
				

			} else {
				
				ActivityUtil.handleResponse(CommentActivity.this, response);
				
			}
			
			// Dialog and send button are restored in both outcomes.
			removeDialog(DialogId.LOADING);
			
			btnSend.setEnabled(true);
		}
		
	}

	@Override
	public void doRefreshTagUsers(String photoId) {
		// Reloads tagged faces only when the broadcast refers to this post's photo id.
		if(someEvent.getPhoto() != null && someEvent.getPhoto().getId() != null  
		&& someEvent.getPhoto().getId().equals(photoId)){
			
			doUpdateTagTask();			
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The image width depends on the screen width, so it is recomputed after rotation.
		updateCheckinImage();

	}
	
	class toAIconPolyListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Records the click with the icon id and source, then opens the activity page for this
			// icon in its friends view.
			MixPanelEvent m_event = new MixPanelEvent("ActivityIcon_Click");
			m_event.put("ICON ID", aIconId);
			m_event.put("Source", "story");
			m_event.track(CommentActivity.this);
			Intent intent = new Intent(CommentActivity.this, AIconPolyActivity.class);
			intent.putExtra("show_type", AIconPolyActivity.TYPE.FRIENDS.toString());
			intent.putExtra("source", "story");
			intent.putExtra("activity_id", aIconId);
			CommentActivity.this.startActivity(intent);
			
		}
		
	}


}
