/*
 * Shows one story post with its photo, likes, tagged faces and comment thread, and lets the user
 * like, reply, delete, tag and share it. onCreate either draws a post passed in the launching
 * intent right away or fetches it by id, and in both paths the comment load rebuilds the header
 * (post body, liker grid, tag entry, overflow menu) when it returns. Network work runs in
 * AsyncTask subclasses that read and write the shared event, photo and me fields, and each is
 * started through a do... helper that first hands the previous task of that kind to
 * ActivityUtil.checkTask. Image arrivals from the shared resource cache come back through the
 * Observer update callback, and on leaving, a trimmed copy of the event is returned to the caller
 * as the activity result.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.taldenix.android.nativeapp.commons.ApiAgentHelper;
import com.taldenix.android.nativeapp.commons.ApiResponse;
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
import com.taldenix.android.nativeapp.commons.WechatFunctions.WX_SCENE_TYPE;
import com.taldenix.android.nativeapp.commons.api.CommentsRequest;
import com.taldenix.android.nativeapp.commons.api.GetLikeUsersRequest;
import com.taldenix.android.nativeapp.commons.api.StatusShowRequest;
import com.taldenix.android.nativeapp.commons.api.UsersShowApiRequest;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.Comment;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.EventsList.Event;
import com.taldenix.android.nativeapp.model.FaceRect;
import com.taldenix.android.nativeapp.model.FaceRectSet;
import com.taldenix.android.nativeapp.model.Photo;
import com.taldenix.android.nativeapp.model.User;
import com.taldenix.android.nativeapp.model.UserFriends;
import com.taldenix.android.plugin.span.GotoAIConpolySpan;
import com.taldenix.android.usersummary.UserSummaryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer receives resource-cache notifications, EventTimeDeleter lets the delete dialog call
 * back into doDeleteTimeline, and TagUsersRefresher lets the tag-refresh receiver call
 * doRefreshTagUsers.
 */
public class CmmentNewActivity extends Activity implements Observer,
		EventTimeDeleter, TagUsersRefresher {

	private final Logger logger = Logger.getInstance(getClass());
	private WechatFunctions wechat;

	private View rightTopLayout;
	private View rl_pull_down_menu;
	private ListView lv_pull_down_menu;
	private View layout_title;
	private LayoutInflater layoutInflater;

	private BaseStringAdapter moreAdapter;
	/**
	 * Overflow menu actions in the same order as the labels shown in lv_pull_down_menu, so a row
	 * position indexes this list directly; setupMoreButton clears and rebuilds it after each
	 * comment load.
	 */
	private List<MORE> moreList = new ArrayList<CmmentNewActivity.MORE>();

	private ListView commentListView;
	private View loadingLayout;
	private View loadingView;
	private View loading_bg;
	private View noResultView;
	private TextView text_no_result;

	private EditText editSend;
	private Button btnSend;

	private RemoteResourceManager remoteResourceManager;

	private View headerLayout;

	private ImageView img_divider_line;
	private GridView gridview_people_tagged;
	private LinearLayout layout_people_tagged;
	private TextView do_tag_procedure_btn;

	private RelativeLayout tag_people_entry_section;

	private ImageView thumbnailImage;
	private ProgressBar thumbnailProgressBar;
	private View thumbnailImageView;

	private TextView imageDoLike;
	private LinearLayout likeParent;

	private ProgressBar progressBarForLike;

	private CommentAdapter commentListAdapter;

	/**
	 * One field per kind of background job; each do... helper passes the previous instance to
	 * ActivityUtil.checkTask before starting a new one.
	 */
	private AsyncTask<Void, Void, String> replyTask;
	private AsyncTask<Void, Void, List<FaceRect>> updateTagTask;
	private AsyncTask<String, Void, String> deleteStatuseTask;

	private UserDiscoverImageAdapter userImageAdapter;

	/**
	 * The signed-in user, loaded lazily by UpdateCommentTask or UpdateLikeTask while still null.
	 * The like toggles add or remove this user in the event's liker list, and like taps do nothing
	 * until it is set.
	 */
	private User me;
	/**
	 * Face tags of the photo from the last non-empty UpdateTagTask result, passed to the tagging
	 * and tag-viewing screens.
	 */
	private FaceRectSet taggingRectSet;
	private GridView gridview_who_like;

	/**
	 * Like type in force before an optimistic unlike, kept so rollBackDolike can restore it if the
	 * request fails; UpdateLikeTask clears it on success.
	 */
	private LikeType pre_like_type;
	private AsyncTask<Void, Void, String> updateLikeTask;
	private AsyncTask<Void, Void, String> deleteCommentTask;
	private AsyncTask<Void, Void, EventsList.Event> updateCommentTask;
	private AsyncTask<Void, Void, EventsList.Event> updateTimelineTask;
	private AsyncTask<Void, Void, Void> shareToWechatTask;
	
	
	private ExitReceiver signOutReceiver;
	private TagUsersRefresherReceiver tagUsersRefresherReceiver;

	private TagFaceImageAdapter tagFaceImageAdapter;
	
	/**
	 * The post being shown; it comes from the "common_event" extra or from UpdateTimelineTask, and
	 * the comment and like code change it in place.
	 */
	private EventsList.Event event;
	/**
	 * Id used for every fetch of this post; taken from the event when one was passed, else from
	 * the "post_id" extra.
	 */
	private String post_id;
	/**
	 * Read from the intent and handed back unchanged in the result intent when the screen closes.
	 */
	private String n_id;
	/**
	 * Comment the user last long-pressed; read by the OPTION dialog and by DeleteCommentTask.
	 */
	private Comment longclickComment;

	private TDFunctions tdFunctions;

	/**
	 * Start times for two one-shot load-time metrics: startTime for the first comment load and
	 * startTime2 for the big photo arriving. Each is set to 0 once reported, so each fires at most
	 * once per screen.
	 */
	private long startTime;
	private long startTime2;

	private TextView locationNameText;
	private TextView userNameText;
	private View locationCardLayout;
	private TextView locationIcon;
	private TextView locationCategory;
	private TextView noPicLocationName;
	private TextView postBodyText;
	private TextView createOnText;
	private TextView isPrivate;
	private TextView textNopicWiths;
	private GridView nopicWithsImgs;
	private WithFaceImageAdapter withsImgAdapter;
	private View noPicWithCardLayout;
	private View picWithCardLayout;
	private TextView textpicWiths;
	private GridView picWithsImgs;
	/**
	 * Photo of the current post, kept separately because the progress value used by
	 * updateCheckinImage is stored on it.
	 */
	private Photo photo;
	private TextView textWithName;
	private GridView checkinWithsImgs;
	private ImageView userImage;
	private ImageView aIcon;
	private String aIconId; 
	private RemoteIconManager remoteIconManager;

	private View postLayout;

	/**
	 * Liker page from the last comment load, forwarded whole to AllLikeUserActivity.
	 */
	private UserFriends mUserFriends;
	/**
	 * List position saved from scrolling or from the tapped comment, restored by scrollToPosition;
	 * reset to 0 when the reply box is tapped while empty.
	 */
	private int scollPosition = 0;
	/**
	 * True once the big photo is in the local cache; setupMoreButton offers the tag action only
	 * then.
	 */
	private boolean tag_entry = false;
	/**
	 * Trimmed reply prefix placed in the reply box; doReply refuses to send text equal to it, so a
	 * bare prefix is never posted.
	 */
	private String baseStr = "";
	/**
	 * From the "setup_reply" extra; when true the comment list jumps to its last row after
	 * loading.
	 */
	private boolean isFromReply = false ; 

	/**
	 * Reads the intent, wires views, then loads content. The order matters:
	 * initListParentLayoutView creates commentListAdapter and initListHeaderView creates
	 * userImageAdapter, and the tasks and refreshWhoLikeGridview use both, so loading starts only
	 * after them. With an event extra the header is drawn at once from local data and
	 * UpdateCommentTask fills comments and likes; with only a post id, UpdateTimelineTask fetches
	 * the post first and chains the comment load itself.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both timers start together; UpdateCommentTask and update measure their elapsed times
		// from here.
		this.startTime = System.currentTimeMillis();
		this.startTime2 = System.currentTimeMillis();
		logger.d(CmmentNewActivity.class.getSimpleName() + " onCreate()");
		event =(EventsList.Event) getIntent().getSerializableExtra("common_event");
		isFromReply = getIntent().getBooleanExtra("setup_reply", false) ; 
		tdFunctions = ActivityUtil.getTDFunctions(this);
		initManagers();
		setContentView(R.layout.single_story_photo_comment);
		// findViewByIds inflates the header and footer with this inflater, so it must be set
		// before that call.
		layoutInflater = LayoutInflater.from(this);
		findViewByIds(); // 初始化视图
		initListParentLayoutView(); // 初始化评论视图
		initListHeaderView(); // 初始化视图

		// A passed event lets the header show immediately instead of waiting for the network.
		if (event != null) {
			post_id = event.getId();
			initTagPhoto();
			setupPostLayout();
			doUpdateComment();
			
		} else {
			post_id = getIntent().getStringExtra("post_id");
			// If only post_id
			doUpdateTimelineTask();
		}
		logger.d("post_id is  " + post_id);

		// Read last because nothing during setup needs it; only the result intent uses it.
		n_id = getIntent().getStringExtra("id_notifications");
	}

	/**
	 * Looks up views. Most post widgets live in headerLayout, inflated here with no parent because
	 * initListParentLayoutView later adds it to the comment list as a header; the loading footer
	 * is inflated the same way. The tagged-people row and the tag entry start hidden until
	 * UpdateTagTask or initTagPhoto change them.
	 */
	private void findViewByIds() {
		rightTopLayout = findViewById(R.id.right_layout);
		rl_pull_down_menu = findViewById(R.id.rl_pull_down_menu); // 分享查看资料
		lv_pull_down_menu = (ListView) findViewById(R.id.lv_pull_down_menu);
		layout_title = findViewById(R.id.layout_title);
		commentListView = (ListView) findViewById(R.id.list_view_comment);
		// 初始化
		headerLayout = layoutInflater.inflate(R.layout.story_comment_header, null);
		img_divider_line = (ImageView) headerLayout.findViewById(R.id.img_divider_line);
		gridview_people_tagged = (GridView) headerLayout.findViewById(R.id.gridview_people_tagged);
		// ＋tag朋友
		layout_people_tagged = (LinearLayout) headerLayout.findViewById(R.id.layout_people_tagged);
		layout_people_tagged.setVisibility(View.GONE);
		tag_people_entry_section = (RelativeLayout) headerLayout.findViewById(R.id.tag_people_entry_section);
		
		tag_people_entry_section.setVisibility(View.GONE);
		do_tag_procedure_btn = (TextView) headerLayout.findViewById(R.id.do_tag_procedure_btn);

		do_tag_procedure_btn = (TextView) headerLayout.findViewById(R.id.do_tag_procedure_btn);
		
		// 底部显示图片
		gridview_who_like = (GridView) headerLayout.findViewById(R.id.image_gridview);
		imageDoLike = (TextView) headerLayout.findViewById(R.id.image_do_like);

		postLayout = headerLayout.findViewById(R.id.layout_post);
		likeParent = (LinearLayout) headerLayout.findViewById(R.id.like_parent);

		noResultView = headerLayout.findViewById(R.id.layout_no_result);
		text_no_result = (TextView) noResultView.findViewById(R.id.text_no_result);

		progressBarForLike = (ProgressBar) headerLayout.findViewById(R.id.progress);
		loadingLayout = layoutInflater.inflate(R.layout.loading, null);

		loadingView = loadingLayout.findViewById(R.id.view_loading);
		loading_bg = loadingLayout.findViewById(R.id.loading_bg);

		editSend = (EditText) findViewById(R.id.edit_reply);
		btnSend = (Button) findViewById(R.id.button_send);
		
		// The send button is made focusable so it can take focus from the reply box.
		btnSend.setFocusable(true) ;

		thumbnailImageView = headerLayout.findViewById(R.id.image_checkin_avatar_view);
		thumbnailImage = (ImageView) headerLayout.findViewById(R.id.image_checkin_avatar);
		thumbnailProgressBar = (ProgressBar) headerLayout.findViewById(R.id.image_checkin_progress);

		// 上半部分post布局
		userImage = (ImageView) postLayout.findViewById(R.id.image_default_avatar);
		userNameText = (TextView) postLayout.findViewById(R.id.text_user_name);
		aIcon = (ImageView) postLayout.findViewById(R.id.activity_icon);
		locationNameText = (TextView) postLayout.findViewById(R.id.text_location_name);
		locationCardLayout = postLayout.findViewById(R.id.no_pic_location);
		noPicWithCardLayout = postLayout.findViewById(R.id.no_pic_with);
		picWithCardLayout = postLayout.findViewById(R.id.pic_with);
		locationIcon = (TextView) postLayout.findViewById(R.id.location_category_icon);
		locationCategory = (TextView) postLayout.findViewById(R.id.location_category_name);
		noPicLocationName = (TextView) postLayout.findViewById(R.id.text_nopic_location_name);

		textNopicWiths = (TextView) postLayout.findViewById(R.id.text_nopic_withs);

		nopicWithsImgs = (GridView) postLayout.findViewById(R.id.grid_nopic_withs_img);

		checkinWithsImgs = (GridView) postLayout.findViewById(R.id.grid_checkin_pic_withs_img);

		textpicWiths = (TextView) postLayout.findViewById(R.id.text_pic_withs);
		picWithsImgs = (GridView) postLayout.findViewById(R.id.grid_pic_withs_img);
		textWithName = (TextView) postLayout.findViewById(R.id.text_with_name);
		postBodyText = (TextView) postLayout.findViewById(R.id.text_post_body);
		createOnText = (TextView) headerLayout.findViewById(R.id.text_create_on);
		isPrivate = (TextView) headerLayout.findViewById(R.id.text_private_data);
	}

	/**
	 * Offers the two share targets only when the Wechat client is installed; otherwise a short
	 * toast. Row 0 shares to a chat session; row 1 shares to the timeline only if the installed
	 * client supports it, else a long toast says it is unsupported.
	 */
	public void doCreateShareWeixinDialog() {
		// Prepare list items
		if (wechat.isInstalled()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
					ResourcesUtil.getString(CmmentNewActivity.this, "share"))
					.setItems(
							new String[] { getString(R.string.text_share_to_weixin_friend),
									getString(R.string.text_share_to_weixin_group) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										toWeixin(WX_SCENE_TYPE.SESSION);
										break;
									case 1:
										if (wechat.isSupportTimeline())
											toWeixin(WX_SCENE_TYPE.TIMELINE);
										else
											Toast.makeText(CmmentNewActivity.this.getBaseContext(), R.string.text_weixin_group_not_support, Toast.LENGTH_LONG)
													.show();
										break;
									default:
										break;
									}

								}

							});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else
			Toast.makeText(this, R.string.text_no_weixin, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the share payload from the current event and hands it to doShareToWeixin. The title
	 * is the author's nick, falling back to the name, followed by a phrase picked by event type;
	 * for any other type the title stays empty and the first analytics event gets no Source
	 * property. Two analytics events are tracked, named by the chosen scene type. Nothing is
	 * shared when event is null.
	 */
	private void toWeixin(WX_SCENE_TYPE type) {
		if (event != null) {
			String imageUrl = null;
			String location_guid = null;
			StringBuilder sb = new StringBuilder();
			String url = "http://social-app.example/storylanding?pid=" + event.getId();
			MixPanelEvent mEvent;
			MixPanelEvent duduEvent;
			if (type == WX_SCENE_TYPE.SESSION) {
				mEvent = new MixPanelEvent("Shared Story to Weixin");
				duduEvent = new MixPanelEvent("Shared-to-Weixin");
			} else {
				mEvent = new MixPanelEvent("Shared Story to Weixin Circle");
				duduEvent = new MixPanelEvent("Shared-to-WeixinCircle");
			}
			duduEvent.put("Source", "story");
			if (event.getType().equals(EventsType.CHECKIN.getValueString())) {
				sb.append(DataUtil.getAlternativeString(event.getUser().getNick(), event.getUser().getName()));
				sb.append(getString(R.string.text_at));
				sb.append(event.getLocation().getName());
				sb.append(getString(R.string.text_check_in_header));
				mEvent.put("Source", "Check-In");
			} else if (event.getType().equals(EventsType.PHOTO.getValueString())) {
				sb.append(DataUtil.getAlternativeString(event.getUser().getNick(), event.getUser().getName()));
				sb.append(getString(R.string.text_upload_image));
				mEvent.put("Source", "Photo with POI");
			} else if (event.getType().equals(EventsType.SHOUT.getValueString())) {
				sb.append(DataUtil.getAlternativeString(event.getUser().getNick(), event.getUser().getName()));
				sb.append(getString(R.string.text_said));
				mEvent.put("Source", "Boardcast");
			} else if (event.getType().equals(EventsType.TIP.getValueString())) {
				sb.append(DataUtil.getAlternativeString(event.getUser().getNick(), event.getUser().getName()));
				sb.append(getString(R.string.text_where_tip));
				mEvent.put("Source", "Tip");
			} else if (event.getType().equals(EventsType.WITH.getValueString())) {
				sb.append(DataUtil.getAlternativeString(event.getUser().getNick(), event.getUser().getName()));
				sb.append(getString(R.string.with_friends));
				mEvent.put("Source", "With");
			}
			String title = sb.toString();
			// The photo URL wins; the location guid is used only when there is no photo URL, so at
			// most one of the two is non-null.
			if (event.getPhoto() != null && !TextUtils.isEmpty(event.getPhoto().getUrl())) {
				imageUrl = event.getPhoto().getUrl();
			}else if(!TextUtils.isEmpty(event.getLocation().getGuid())){
				location_guid = event.getLocation().getGuid();
			}
			
			
			String description = event.getBody();

			doShareToWeixin(type, url, imageUrl,location_guid, title, description);
			mEvent.track(CmmentNewActivity.this.getBaseContext());
			duduEvent.track(CmmentNewActivity.this.getBaseContext());
		}
	}

	private void doShareToWeixin(WX_SCENE_TYPE type, String url, String imageUrl,String location_guid,
			String title, String description) {
		// ActivityUtil.checkTask is given the previous share task, so repeated taps do not start a
		// second share while it reports one running.
		if (!ActivityUtil.checkTask(shareToWechatTask))
			shareToWechatTask = new ShareToWechatTask(this, wechat, type, url, imageUrl,location_guid, title,
					description).execute();
	}

	/**
	 * Opens the confirm dialog for deleting the whole post; this activity is passed as the
	 * EventTimeDeleter, so confirming reaches doDeleteTimeline.
	 */
	private void toDelete() {
		DialogFactory.createDeleteDialog(this, event.getId(), this).show();

	}

	/**
	 * Opens the face-tagging screen for the post photo, but only when the big image is already in
	 * the local resource cache under the same size-and-style URL built everywhere else here;
	 * otherwise the action does nothing.
	 */
	private void toTagFriends() {

		// 先确定本地一定有这个图片
		Uri uri = Uri.parse(event.getPhoto().getUrl() + "?size=" + ViewUtil.getBigImageSize(this) + "&style=1");
		if (remoteResourceManager.exists(uri)) {
			logger.d("do_tag_procedure_btn clicked!");
			Intent intent = new Intent(CmmentNewActivity.this, ImageTagFacesActivity.class);
			// has_with tells the tagging screen whether the post lists companions; existing tags
			// are passed only once UpdateTagTask has loaded some.
			intent.putExtra("has_with", event.getWithUsers() != null && event.getWithUsers().size() > 0);

			intent.putExtra("is_from", "story");
			if (taggingRectSet != null) {
				intent.putExtra("tag_faces", taggingRectSet);
			}
			intent.putExtra("server_existing_photo_id", event.getPhoto().getId());
			intent.putExtra("server_existing_photo", uri);
			startActivity(intent);
		}

		
	}

	private void doUpdateComment() {
		if (!ActivityUtil.checkTask(updateCommentTask)) {
			updateCommentTask = new UpdateCommentTask().execute();
		}
	}

	private void doUpdateTimelineTask() {
		if (!ActivityUtil.checkTask(updateTimelineTask)) {
			updateTimelineTask = new UpdateTimelineTask().execute();
		}
	}

	/**
	 * Sizes and fills the liker avatar grid. The grid's current height is converted to dip with
	 * rounding, e.g. 150 px at density 1.5 gives 100 dip. More than six likes doubles a height of
	 * at most 100 dip to make two rows; six or fewer halves a height of at least 100 dip back to
	 * one row.
	 */
	private void refreshWhoLikeGridview(EventsList.Event ss) {
		// 设置底部显示图片的高度和个数
		ViewGroup.LayoutParams mLayoutParams = gridview_who_like.getLayoutParams();
		// 获取像素转化为dip
		float scale = this.getResources().getDisplayMetrics().density;
		int heightDip = (int) (mLayoutParams.height / scale + 0.5f);

		// The grid and its divider are shown only when the post has at least one like.
		if (event.getNumLikes() == 0) {
			gridview_who_like.setVisibility(View.GONE);
			img_divider_line.setVisibility(View.GONE);
		} else {
			gridview_who_like.setVisibility(View.VISIBLE);
			img_divider_line.setVisibility(View.VISIBLE);
		}

		if (ss.getNumLikes() > 6) {
			if (heightDip <= 100) {
				mLayoutParams.height *= 2;
				gridview_who_like.setLayoutParams(mLayoutParams);
			}

		} else {
			if (heightDip >= 100) {
				mLayoutParams.height /= 2;
				gridview_who_like.setLayoutParams(mLayoutParams);
			}
		}
		userImageAdapter.clear();

		// With more than twelve likes and at least twelve loaded users, eleven avatars plus a
		// "more" placeholder fill the twelve cells: 30 likes with 12 loaded shows 11 faces and the
		// placeholder. With 13 likes but only 10 loaded, all 10 are shown and no placeholder is
		// added.
		if (ss.getNumLikes() > 12 && ss.getLikeUsers().size() >= 12) {
			userImageAdapter.addAll(ss.getLikeUsers().subList(0, 11));
			userImageAdapter.add(getFalseUser());
		} else {
			userImageAdapter.addAll(ss.getLikeUsers());
		}

		userImageAdapter.notifyDataSetChanged();

	}

	/**
	 * Placeholder cell: the grid click handler recognizes it by the "more_friend" avatar value and
	 * opens the full liker list instead of a profile.
	 */
	private User getFalseUser() {
		User mUser = new User();
		mUser.setAvatar("more_friend");
		mUser.setName("more_friend");
		return mUser;
	}

	/**
	 * Fills the post header from event: author, activity icon, type-specific location, photo and
	 * companion layout, body, relative time, private marker and the like button. It is called
	 * again after every comment or timeline load, so each step resets its own views instead of
	 * assuming a fresh layout. Types other than the four handled get no type-specific layout.
	 */
	private void setupPostLayout() {

		setUpUserImage();
		setUpUserName(userNameText);
		setupAIcon(aIcon);
		text_no_result.setText(R.string.content_no_comment);
		if (EventsType.CHECKIN.getValueString().equals(event.getType())) {
			setUpCheckInPostLayout();
		} else if (EventsType.PHOTO.getValueString().equals(event.getType())) {
			setUpPhotoPostLayout();
		} else if (EventsType.SHOUT.getValueString().equals(event.getType())) {
			setUpShoutPostLayout();
		} else if (EventsType.WITH.getValueString().equals(event.getType())) {
			setUpWithPostLayout();
		}
		setupPostbody(postBodyText);
		createOnText.setText(ActivityUtil.toRelativeDateString(this, event.getCreatedOn()));

		if (event.isPrivate()) {
			isPrivate.setVisibility(View.VISIBLE);
		} else {
			isPrivate.setVisibility(View.GONE);
		}

		// Count and icon are set here and again at the end of the method, after the click listener
		// is attached.
		imageDoLike.setText(event.getNumLikes() + "");

		if (event.isLike()) {
			setupLikeImage(imageDoLike, event);
		} else {
			imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);
		}

		imageDoLike.setClickable(true);
		// A liked post is unliked directly; an unliked post first shows a popup with four like
		// kinds. Either way proDoLike updates the screen before doUpdateLikeTask sends the
		// request, and that order is required because UpdateLikeTask reads the already flipped
		// like flag to decide what to send.
		imageDoLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (event != null && event.isLike()) {
					if (me != null)
					// 先点亮
					{
						proDoLike(LikeType.CANCEL);
						doUpdateLikeTask(LikeType.CANCEL);
					}

				} else {

					if (me != null) {
						View likeView = LayoutInflater.from(CmmentNewActivity.this).inflate(R.layout.pop_like, null);
						// Popup is 93 by 86 dip and focusable, so it takes input until dismissed.
						final PopupWindow pw = new PopupWindow(likeView, ViewUtil.dipToPx(CmmentNewActivity.this, 93), ViewUtil.dipToPx(
								CmmentNewActivity.this, 86), true);
						// 调整水平位置
						int[] location = new int[2];
						v.getLocationOnScreen(location);

						// Places the popup left of the button and centred on it vertically: with
						// the button at (500, 800), 40 px tall, and the popup 186 by 172 px at
						// density 2, x is 500 - 186 = 314 and y is 800 - (86 - 20) = 734.
						location[0] = location[0] - pw.getWidth();
						location[1] = location[1] - (pw.getHeight() / 2 - v.getHeight() / 2);
						pw.setTouchable(true);
						pw.setOutsideTouchable(true);
						// With a background drawable set, touches outside the popup dismiss it.
						pw.setBackgroundDrawable(new BitmapDrawable());
						pw.update();
						pw.showAtLocation(likeParent, Gravity.NO_GRAVITY, location[0], location[1]);

						// Each of the four buttons dismisses the popup, tracks its own analytics
						// event and applies its like type through the same proDoLike then
						// doUpdateLikeTask pair.
						ImageButton zan = (ImageButton) likeView.findViewById(R.id.zan_imagebutton);
						zan.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MixPanelEvent event = new MixPanelEvent("Story zan");
								pw.dismiss();
								event.track(CmmentNewActivity.this.getBaseContext());

								if (me != null) {
									// 先点亮
									proDoLike(LikeType.ZAN);
									doUpdateLikeTask(LikeType.ZAN);
								}

							}
						});
						ImageButton xiao = (ImageButton) likeView.findViewById(R.id.xiao_imagebutton);
						xiao.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								pw.dismiss();
								MixPanelEvent event = new MixPanelEvent("Story xiao");
								event.track(CmmentNewActivity.this.getBaseContext());
								if (me != null) {
									// 先点亮
									proDoLike(LikeType.XIAO);
									doUpdateLikeTask(LikeType.XIAO);
								}
							}
						});
						ImageButton jiong = (ImageButton) likeView.findViewById(R.id.jiong_imagebutton);
						jiong.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								pw.dismiss();
								MixPanelEvent event = new MixPanelEvent("Story jiong");
								event.track(CmmentNewActivity.this.getBaseContext());
								if (me != null) {
									// 先点亮
									proDoLike(LikeType.JIONG);
									doUpdateLikeTask(LikeType.JIONG);
								}

							}
						});
						ImageButton xin = (ImageButton) likeView.findViewById(R.id.xin_imagebutton);
						xin.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								pw.dismiss();
								MixPanelEvent event = new MixPanelEvent("Story xin");
								event.track(CmmentNewActivity.this.getBaseContext());
								if (me != null) {
									// 先点亮
									proDoLike(LikeType.XIN);
									doUpdateLikeTask(LikeType.XIN);
								}

							}
						});

					}

				}
			}

		});

		// Final pass on the count and icon: setupLikeImage writes the count for a liked post, and
		// the else branch writes it next to the default icon.
		if (event.getNumLikes() != 0) {
			imageDoLike.setText(event.getNumLikes() + "");
		} else {
			imageDoLike.setText("");
		}

		if (event.isLike()) {
			setupLikeImage(imageDoLike, event);
		} else {
			imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);
			imageDoLike.setText(event.getNumLikes() + "");
		}

	}

	/**
	 * Hides the body view when the post has no body text, so no empty gap is left.
	 */
	private void setupPostbody(TextView postBodyText) {
		if (TextUtils.isEmpty(event.getBody())) {
			postBodyText.setVisibility(View.GONE);
		} else {
			postBodyText.setVisibility(View.VISIBLE);
			postBodyText.setText(event.getBody());
		}

	}

	/**
	 * Optimistic like toggle applied before the server answers. Unliking lowers the count, saves
	 * the current type in pre_like_type for rollback, marks the type CANCEL and removes me from
	 * the likers; liking raises the count, sets the chosen type and puts me at index 0 so the new
	 * avatar shows first in the grid.
	 */
	protected void proDoLike(LikeType like_type) {

		if (event.isLike()) {
			event.setNumLikes(event.getNumLikes() - 1);
			pre_like_type = event.getLike_type();
			event.setLike_type(LikeType.CANCEL);
			removeMe(event.getLikeUsers(), me);

		} else {
			event.setNumLikes(event.getNumLikes() + 1);
			event.setLike_type(like_type);
			// 我把自己搞进去吧
			event.getLikeUsers().add(0, me);

		}
		// The flag is flipped only after the count, type and list changes, because the branch
		// above depends on its old value.
		event.setLike(!event.isLike());

		refreshWhoLikeGridview(event);
		setupLikeImage(imageDoLike, event);
		// 头像显示与隐藏针对likeUsers
		if (event.getNumLikes() > 0) {
			gridview_who_like.setVisibility(View.VISIBLE);
			img_divider_line.setVisibility(View.VISIBLE);
		} else {
			gridview_who_like.setVisibility(View.GONE);
			img_divider_line.setVisibility(View.GONE);
		}

	}

	/**
	 * Removes only the first liker whose id equals the given user's id; the list is unchanged when
	 * none matches.
	 */
	private void removeMe(List<User> ul, User me) {
		for (int i = 0; i < ul.size(); i++) {

			if (ul.get(i).getId().equals(me.getId())) {

				ul.remove(i);
				break;
			}

		}
	}

	/**
	 * Sends the change proDoLike has just shown; the type matters only when the flag now says
	 * liked.
	 */
	private void doUpdateLikeTask(LikeType mLikeType) {
		if (!ActivityUtil.checkTask(updateLikeTask)) {
			updateLikeTask = new UpdateLikeTask(mLikeType).execute();
		}
	}

	/**
	 * Undoes proDoLike after a failed request by applying the opposite change. If the failed call
	 * was a like, the post is now marked liked, so the count drops, the type becomes CANCEL and me
	 * is removed; if it was an unlike, the count rises, pre_like_type is restored and me goes back
	 * to the front. Flipping the flag returns the event to its state before the tap, and the grid
	 * and icon are redrawn.
	 */
	public void rollBackDolike() {
		if (event.isLike()) {
			event.setNumLikes(event.getNumLikes() - 1);
			event.setLike_type(LikeType.CANCEL);
			removeMe(event.getLikeUsers(), me);
		} else {
			event.setNumLikes(event.getNumLikes() + 1);
			event.setLike_type(pre_like_type);
			event.getLikeUsers().add(0, me);
		}
		event.setLike(!event.isLike());
		refreshWhoLikeGridview(event);
		setupLikeImage(imageDoLike, event);
	}

	/**
	 * Sends the like change. statuseIsLike is read from the event in the constructor, which runs
	 * after proDoLike flipped the flag, so true means the user has just liked and the chosen type
	 * is sent, and false means an unlike and CANCEL is sent.
	 */
	public class UpdateLikeTask extends AsyncTask<Void, Void, String> {

		private ResponseMessage response;
		private LikeType mLikeType = LikeType.ZAN;
		public boolean statuseIsLike = false;

		public UpdateLikeTask(LikeType mLikeType) {
			super();
			this.mLikeType = mLikeType;
			if (event.isLike()) {

				statuseIsLike = true;

			} else {
				statuseIsLike = false;
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {

				APIAgent agent = ActivityUtil.getAgent(CmmentNewActivity.this);
				String json = null;

				// Loads the signed-in user first when not yet known, so me is set for the liker
				// list and its like type.
				if (me == null) {
					json = agent.doUsersShow(PrefUtil.getAuthorization(CmmentNewActivity.this), PrefUtil.getUserId(CmmentNewActivity.this), 3,
							0);
					me = JsonUtil.toUser(json);
				}
				// Each of the four like kinds maps to doStatusesLike with that kind's own code.
				if (statuseIsLike) {
					if (me != null) {
						me.setLikeType(mLikeType.getLikeType());
					}

					if (mLikeType.equals(LikeType.ZAN)) {
						json = agent.doStatusesLike(PrefUtil.getAuthorization(CmmentNewActivity.this), event.getId(), LikeType.ZAN.getLikeType());

					} else if (mLikeType.equals(LikeType.XIAO)) {
						json = agent.doStatusesLike(PrefUtil.getAuthorization(CmmentNewActivity.this), event.getId(), LikeType.XIAO.getLikeType());
					} else if (mLikeType.equals(LikeType.XIN)) {
						json = agent.doStatusesLike(PrefUtil.getAuthorization(CmmentNewActivity.this), event.getId(), LikeType.XIN.getLikeType());
					} else if (mLikeType.equals(LikeType.JIONG)) {
						json = agent.doStatusesLike(PrefUtil.getAuthorization(CmmentNewActivity.this), event.getId(), LikeType.JIONG.getLikeType());
					}
				} else {

					json = agent.doStatusesLike(PrefUtil.getAuthorization(CmmentNewActivity.this), event.getId(), LikeType.CANCEL.getLikeType());

				}
				logger.d(json);
				result = json;

				// Any exception in the calls, including while parsing the user, becomes an error
				// response for onPostExecute.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the error is shown and rollBackDolike reverts the optimistic change; on
			// success the saved type is no longer needed. The like progress bar is hidden in both
			// cases.
			if (response.isSuccess()) {
				pre_like_type = null;
			} else {
				ActivityUtil.handleResponse(CmmentNewActivity.this, response);

				rollBackDolike();
			}
			progressBarForLike.setVisibility(View.GONE);
		}

	}

	/**
	 * Picks the like icon for the event's like type, falling back to the default icon for CANCEL
	 * or any other value, then writes the like count, including "0", as the button text.
	 */
	protected void setupLikeImage(TextView imageDoLike, Event someEvent) {
		if (someEvent.getLike_type() == LikeType.ZAN) {
			imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_zanv1_seleter), null, null, null);
		} else if (someEvent.getLike_type() == LikeType.XIAO) {
			imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_xiaov1_seleter), null, null, null);
		} else if (someEvent.getLike_type() == LikeType.XIN) {
			imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_xinv1_seleter), null, null, null);
		} else if (someEvent.getLike_type() == LikeType.JIONG) {
			imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_jiongv1_seleter), null, null, null);
		} else {
			imageDoLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.feed_defualt_like), null, null, null);
		}

		imageDoLike.setText(someEvent.getNumLikes() + "");
	}

	/**
	 * Used when the activity was opened with only a post id. It clears the comment list and shows
	 * the loading footer, fetches the post with StatusShowRequest through the batching
	 * ApiAgentHelper, and on success stores it as event and starts the comment load before drawing
	 * the header.
	 */
	public class UpdateTimelineTask extends AsyncTask<Void, Void, EventsList.Event> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {

			commentListAdapter.clear();
			commentListAdapter.notifyDataSetChanged();
			commentListView.setSelection(commentListAdapter.getCount() - 1);

			loadingView.setVisibility(View.VISIBLE);

			noResultView.setVisibility(View.GONE);
		}

		@Override
		protected EventsList.Event doInBackground(Void... params) {

			EventsList.Event result = null;

			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(CmmentNewActivity.this);

				ApiResponse<Event> eventResponse = helper.requestApi(new StatusShowRequest(post_id, String.valueOf(20131008)));

				// The helper sends its queued requests in one call, and only when at least one was
				// queued.
				if (helper.getSize() > 0) {
					helper.call();
				}

				if (eventResponse != null) {
					result = eventResponse.getResponse();
				}

				response = ResponseMessage.getSuccessResponseMessage();

			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(EventsList.Event result) {
			// 先执行评论加载
			super.onPostExecute(result);
			if (response.isSuccess()) {
				// event must be set before doUpdateComment, since UpdateCommentTask writes
				// comments and likers into this object.
				event = result;
				doUpdateComment();
				photo = event.getPhoto();
				setupPostLayout();
				// The tag load starts only when the fetched post has a photo URL.
				if (event.getPhoto() != null && event.getPhoto().getUrl() != null) {
					doUpdateTagTask();
				}

			} else {
				ActivityUtil.handleResponse(CmmentNewActivity.this, response);
			}
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads comments, likers and, if still unknown, the signed-in user in one batched helper call,
	 * and writes them into the shared event. It returns the event even on failure, so
	 * onPostExecute checks the stored response instead of the result.
	 */
	public class UpdateCommentTask extends AsyncTask<Void, Void, EventsList.Event> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			commentListAdapter.clear();
			commentListAdapter.notifyDataSetChanged();
			
			// The jump to the last row happens only when the screen was opened to reply.
			if(isFromReply)
			{
				commentListView.setSelection(commentListAdapter.getCount() - 1);
			}
			loadingView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
		}

		@Override
		protected EventsList.Event doInBackground(Void... params) {

			try {
				ApiAgentHelper helper = ActivityUtil.getAgentHelper(CmmentNewActivity.this);

				ApiResponse<List<Comment>> commentResponse = helper.requestApi(new CommentsRequest(post_id, ""));

				ApiResponse<com.taldenix.android.nativeapp.model.UserFriends> likeUsersResponse = helper.requestApi(new GetLikeUsersRequest(post_id, "1", "12",
						"2"));
				
				ApiResponse<User> getMeResponse = null;

				if (me == null) {
					getMeResponse  = helper.requestApi(new UsersShowApiRequest(PrefUtil.getUserId(CmmentNewActivity.this), 0, String.valueOf(20131108)));
				}
				if (helper.getSize() > 0) {
					helper.call();
				}

				if (commentResponse != null) {
					event.setComments(commentResponse.getResponse());
				}

				// The liker page is kept whole in mUserFriends for AllLikeUserActivity, while its
				// user list replaces the event's likers.
				if (likeUsersResponse != null) {
					mUserFriends = likeUsersResponse.getResponse();
					event.setLikeUsers(mUserFriends.getUsers());
				}
				if (getMeResponse != null) {
					me = getMeResponse.getResponse();
				}
				response = ResponseMessage.getSuccessResponseMessage();

			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return event;
		}

		@Override
		protected void onPostExecute(EventsList.Event result) {
			super.onPostExecute(result);
			if (response.isSuccess()) {
				// Rebuilds the header in the order initTagPhoto, setupPostLayout, setupMoreButton,
				// because setupMoreButton reads the tag_entry flag that initTagPhoto sets.
				photo = event.getPhoto();
				initTagPhoto();
				setupPostLayout();
				setupMoreButton();

				// A missing or empty comment list shows the no-result view instead of rows.
				if (result.getComments() == null || result.getComments().size() == 0) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					noResultView.setVisibility(View.GONE);
					commentListAdapter.addAll(result.getComments());
					commentListAdapter.notifyDataSetChanged();
					
					if(isFromReply)
					{
						commentListView.setSelection(commentListAdapter.getCount() - 1);
					}
				}

				// With zero likes refreshWhoLikeGridview is not called and the grid keeps its
				// earlier state.
				if (event.getNumLikes() > 0) {
					refreshWhoLikeGridview(result);
				}

				if (event.getPhoto() != null && result.getPhoto().getUrl() != null) {
					doUpdateTagTask();
				}
				// Reports the time from onCreate to the first successful comment load once;
				// zeroing startTime stops later reloads from reporting, and a failed load zeroes
				// it too.
				if (startTime > 0) {
					final MixPanelEvent event = new MixPanelEvent(getString(R.string.mix_panel_load_time));
					event.put(getString(R.string.mix_panel_load_time_action), getString(R.string.mix_panel_load_time_story));
					event.put(getString(R.string.mix_panel_load_time_key), System.currentTimeMillis() - startTime);
					event.track(getBaseContext());
					startTime = 0;
				}
			} else {
				startTime = 0;
				ActivityUtil.handleResponse(CmmentNewActivity.this, response);
			}
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Deletes longclickComment through doStatusesDeleteComment, keyed by its getPostId value,
	 * behind the loading dialog, then reloads the whole comment list on success instead of
	 * removing the row locally.
	 */
	private class DeleteCommentTask extends AsyncTask<Void, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... objects) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(CmmentNewActivity.this);
				String json = agent.doStatusesDeleteComment(PrefUtil.getAuthorization(CmmentNewActivity.this), longclickComment.getPostId());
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
				Toast.makeText(CmmentNewActivity.this, getString(R.string.text_delete_successfully), Toast.LENGTH_SHORT).show();

				doUpdateComment();

			} else {
				ActivityUtil.handleResponse(CmmentNewActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Fetches the face tags on the current photo for the signed-in user. It hides the
	 * tagged-people row first and shows it again only for a non-empty result, storing the tags in
	 * taggingRectSet for the tagging screens.
	 */
	public class UpdateTagTask extends AsyncTask<Void, Void, List<FaceRect>> {
		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			layout_people_tagged.setVisibility(View.GONE);

		}

		@Override
		protected List<FaceRect> doInBackground(Void... arg0) {
			List<FaceRect> result = null;
			try {

				APIAgent agent = ActivityUtil.getAgent(CmmentNewActivity.this);
				String json = agent.getTaggedUserByPhotoId(PrefUtil.getAuthorization(CmmentNewActivity.this), photo.getId(),
						PrefUtil.getUserId(CmmentNewActivity.this));
				logger.d(json);
				result = JsonUtil.toFaceRectList(json);

				response = ResponseMessage.getSuccessResponseMessage();

			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}
			return result;

		}

		@Override
		protected void onPostExecute(List<FaceRect> result) {
			if (response.isSuccess()) {
				if (result != null && result.size() > 0) {

					taggingRectSet = new FaceRectSet();
					taggingRectSet.setFaceRects(result);
					layout_people_tagged.setVisibility(View.VISIBLE);
					
					
					// All touches on the face grid are consumed because the listener returns true,
					// so the grid's own item clicks never fire. The action code 1 is
					// MotionEvent.ACTION_UP, so the viewer opens once per finished tap, and like
					// the row click below only when the big photo is already cached.
					gridview_people_tagged.setOnTouchListener(new  View.OnTouchListener() {
						
						public boolean onTouch(View v, MotionEvent event) {
							
							if(1 == event.getAction()) {
								
								if(taggingRectSet != null && taggingRectSet.getFaceRects().size() > 0) {
									
									Uri uri = Uri.parse(CmmentNewActivity.this.event.getPhoto().getUrl() + "?size=" + ViewUtil.getBigImageSize(CmmentNewActivity.this) + "&style=1");
									
									if(remoteResourceManager.exists(uri)) {
										Intent intent = new Intent().setClass(CmmentNewActivity.this, ImageTagFacesShowActivity.class);
										intent.putExtra("tag_faces", taggingRectSet);
										intent.putExtra("server_existing_photo", uri);
										intent.putExtra("server_existing_photo_id", CmmentNewActivity.this.photo.getId());
										startActivity(intent);
									}
									
								}
								
							}
							return true;
						}
						
					});
					
					
					layout_people_tagged.setOnClickListener(new  View.OnClickListener() {
						
						public void onClick(View v) {
									
									if(taggingRectSet != null && taggingRectSet.getFaceRects().size() > 0) {
										
										Uri uri = Uri.parse(CmmentNewActivity.this.event.getPhoto().getUrl() + "?size=" + ViewUtil.getBigImageSize(CmmentNewActivity.this) + "&style=1");
										
										if(remoteResourceManager.exists(uri)) {
											Intent intent = new Intent().setClass(CmmentNewActivity.this, ImageTagFacesShowActivity.class);
											intent.putExtra("tag_faces", taggingRectSet);
											intent.putExtra("server_existing_photo", uri);
											intent.putExtra("server_existing_photo_id", CmmentNewActivity.this.photo.getId());
											startActivity(intent);
										}
										
									}
							
						}
						
					});


					// At most four faces are shown: seven tags display the first four via
					// subList(0, 4).
					tagFaceImageAdapter.clear();
					if (result.size() > 4) {

						tagFaceImageAdapter.addAll(result.subList(0, 4));
					} else {
						tagFaceImageAdapter.addAll(result);

					}
					tagFaceImageAdapter.notifyDataSetChanged();

				} else {
					// An empty or missing tag list keeps the row hidden and leaves taggingRectSet
					// as it was.
					layout_people_tagged.setVisibility(View.GONE);

				}

			} else {
				ActivityUtil.handleResponse(CmmentNewActivity.this, response);

			}
		}
	}

	/**
	 * Posts the reply text. The send button is disabled and the loading dialog shown for the
	 * duration, and both are restored in onPostExecute whatever the result.
	 */
	private class ReplyTask extends AsyncTask<Void, Void, String> {

		private ResponseMessage response;

		@Override
		protected void onPreExecute() {
			btnSend.setEnabled(false);
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(Void... objects) {
			String result = null;
			try {
				// The trimmed box text is sent; doReply has already checked it is non-empty and
				// differs from the prefix.
				String replyString = editSend.getText().toString().trim();
				APIAgent agent = ActivityUtil.getAgent(CmmentNewActivity.this);
				String json = agent.doStatusesComment(PrefUtil.getAuthorization(CmmentNewActivity.this), event.getId(), replyString);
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
				Toast.makeText(CmmentNewActivity.this, getString(R.string.message_reply_finish), Toast.LENGTH_LONG).show();
				// The box and baseStr are cleared together so the next reply starts with no prefix
				// to compare against.
				editSend.setText("");
				// clear base
				baseStr = "" ; 
				doUpdateComment();
				// The success event sent through tdFunctions is labelled by whether the post has a
				// photo URL.
				if (CmmentNewActivity.this.event.getPhoto() != null && !TextUtils.isEmpty(CmmentNewActivity.this.event.getPhoto().getUrl())) {
					tdFunctions.onEvent(CmmentNewActivity.this, R.string.td_post_reply_success, R.string.td_post_reply_photo);
				} else {
					tdFunctions.onEvent(CmmentNewActivity.this, R.string.td_post_reply_success, R.string.td_post_reply_nophoto);
				}
			} else {
				ActivityUtil.handleResponse(CmmentNewActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
			btnSend.setEnabled(true);
		}
	}

	/**
	 * Deletes the whole post whose id is passed as the first parameter. del_id is set only after
	 * the call returns without throwing, so it holds the id only on success.
	 */
	private class DeleteStatuseTask extends AsyncTask<String, Void, String> {

		private ResponseMessage response;
		private String del_id;

		@Override
		protected void onPreExecute() {
			showDialog(DialogId.LOADING);
		}

		@Override
		protected String doInBackground(String... ids) {
			String result = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(CmmentNewActivity.this);
				String json = agent.doStatusesDelete(PrefUtil.getAuthorization(CmmentNewActivity.this), ids[0]);
				logger.d(json);
				del_id = ids[0];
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
				Toast.makeText(CmmentNewActivity.this, getString(R.string.text_delete_successfully), Toast.LENGTH_SHORT).show();

				// On success the user and venue data are refreshed through ActivityUtil, the
				// REFRESH_TAB action is broadcast carrying the deleted id, and the screen closes.
				ActivityUtil.doRefreshUser(CmmentNewActivity.this);
				ActivityUtil.doRefreshVenueRecent(CmmentNewActivity.this);
				ActivityUtil.doRefreshVenue(CmmentNewActivity.this);
				ActivityUtil.doRefreshVenueTip(CmmentNewActivity.this);
				sendBroadcast(new Intent().setAction("com.taldenix.android.intent.action.REFRESH_TAB").putExtra("delete_id", del_id));
				finish();

			} else {
				ActivityUtil.handleResponse(CmmentNewActivity.this, response);
			}
			removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Only runs for posts with a photo URL, and also stores that photo in the photo field. For
	 * check-in and photo posts, tag_entry records whether the big image is already cached; the
	 * entry section itself stays hidden in both cases.
	 */
	private void initTagPhoto() {
		if (event.getPhoto() != null && event.getPhoto().getUrl() != null) {
			photo = event.getPhoto();
			Uri uri = Uri.parse(event.getPhoto().getUrl() + "?size=" + ViewUtil.getBigImageSize(this) + "&style=1");
			if (event.getType().equals(EventsType.CHECKIN.getValueString()) || event.getType().equals(EventsType.PHOTO.getValueString())) {
				if (!remoteResourceManager.exists(uri)) {
					tag_people_entry_section.setVisibility(View.GONE);
					tag_entry = false;

				} else {
					tag_people_entry_section.setVisibility(View.GONE);
					tag_entry = true;

				}
			}
		}
	}

	/**
	 * Wires the header controls: the tag button, the liker grid and the tagged-face grid adapters.
	 */
	private void initListHeaderView() {
		loading_bg.setBackgroundResource(R.drawable.story_list_item_selector_more);

		do_tag_procedure_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toTagFriends();
			}
		});

		userImageAdapter = new UserDiscoverImageAdapter(CmmentNewActivity.this);
		gridview_who_like.setAdapter(userImageAdapter);

		gridview_who_like.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				User tempUser = (User) userImageAdapter.getItem(position);

				// The "more_friend" placeholder opens the full liker list with the liker page
				// (only when the event has likers), the loaded count, the author id and the post
				// id; any other cell opens that user's profile.
				if (tempUser.getAvatar() != null && tempUser.getAvatar().equals("more_friend")) {

					Intent intent = new Intent(CmmentNewActivity.this, AllLikeUserActivity.class);
					if (event.getLikeUsers() != null && event.getLikeUsers().size() > 0)
						intent.putExtra("user_friends", mUserFriends);

					intent.putExtra("user_num", event.getLikeUsers().size());
					intent.putExtra("some_user_id", event.getUser().getId());
					intent.putExtra("some_user_post_id", event.getId());
					CmmentNewActivity.this.startActivity(intent);

				} else {
					UserSummaryUtil.jumpToUserSummaryPage(CmmentNewActivity.this, ((User) userImageAdapter.getItem(position)).getId(),
							((User) userImageAdapter.getItem(position)), null, false, 0,null);
				}

			}
		});

		tagFaceImageAdapter = new TagFaceImageAdapter(CmmentNewActivity.this, null);
		gridview_people_tagged.setAdapter(tagFaceImageAdapter);

	}

	/**
	 * Overflow menu entries; each constant holds its label string resource and runs its own action
	 * on the activity, so the menu click handler needs no switch.
	 */
	private enum MORE {
		WECHAT(R.string.text_share_to_weixin) {
			@Override
			void onClick(CmmentNewActivity activity) {
				activity.doCreateShareWeixinDialog();
			}
		},TAG(R.string.text_tag_friend) {
			@Override
			void onClick(CmmentNewActivity activity) {
				activity.toTagFriends();
			}
		}, DELETE(R.string.text_delete) {
			@Override
			void onClick(CmmentNewActivity activity) {
				activity.toDelete();
			}
		};

		int id;

		private MORE(int id) {
			this.id = id;
		}

		abstract void onClick(CmmentNewActivity activity);
	}

	/**
	 * Sets up the overflow menu and the comment list with its reply box. The header is added
	 * before setAdapter so the list wraps the adapter with the header in place; header and footer
	 * are added as not selectable.
	 */
	private void initListParentLayoutView() {
		
		wechat = WechatFunctions.newInstance(this);

		moreAdapter = new BaseStringAdapter(CmmentNewActivity.this);

		// 重新绑定数据源
		lv_pull_down_menu.setAdapter(moreAdapter);

		lv_pull_down_menu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The row position indexes moreList, which setupMoreButton builds in the same
				// order as the adapter's labels; the menu is hidden after the action runs.
				MORE more = moreList.get(position);
				more.onClick(CmmentNewActivity.this);
				rl_pull_down_menu.setVisibility(View.GONE);
			}
		});

		// Tapping the dimmed area around the drop-down closes it.
		rl_pull_down_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_pull_down_menu.setVisibility(View.GONE);
			}
		});
		
		commentListAdapter = new CommentAdapter(this);

		commentListView.addHeaderView(headerLayout, null, false);
		commentListView.setAdapter(commentListAdapter);
		commentListView.addFooterView(loadingLayout, null, false);
		commentListView.setSmoothScrollbarEnabled(true);

		commentListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Each comment row carries its Comment as the view tag. Tapping a comment that
				// does not pass ActivityUtil.checkAccountUserId fills the box with a reply prefix
				// and records it in baseStr: if the filled text were "Reply to Ann: ", baseStr
				// becomes "Reply to Ann:", and sending without typing more is refused by doReply.
				Comment _comment = (Comment) view.getTag();
				if (_comment != null && !ActivityUtil.checkAccountUserId(CmmentNewActivity.this, _comment.getUserId())) {
					baseStr = "";
					editSend.setText(getString(R.string.content_reply_to_someone, DataUtil.getAlternativeString(_comment.getUserNick(), _comment.getUserName())) + ": ");
					baseStr = editSend.getText().toString().trim();
					editSend.setSelection(editSend.getText().length());

					// Toggles the soft keyboard so the user can type after the prefix.
					InputMethodManager m = (InputMethodManager) editSend.getContext().getSystemService(INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					scollPosition = position;
				}

			}
		});

		commentListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Long press stores the row's comment and opens the OPTION dialog, which is
				// rebuilt for that comment each time because its handlers call removeDialog.
				longclickComment = (Comment) view.getTag();
				showDialog(DialogId.OPTION);
				return true;
			}

		});

		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Keeps the first visible position for scrollToPosition.
				scollPosition = firstVisibleItem;
			}
		});

		editSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on an empty box resets the saved position to the top.
				if (TextUtils.isEmpty(editSend.getEditableText().toString().trim())) {
					scollPosition = 0 ; 
				}
			}
		});

		editSend.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}

		});

		// Enter or D-pad centre sends. The reply goes out on key-up only, and true is returned for
		// both down and up so the key never inserts a newline; blank text is ignored here without
		// the empty toast.
		editSend.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果是回车键换行
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					if (!(event.getAction() != KeyEvent.ACTION_UP)) {

						if (!TextUtils.isEmpty(editSend.getEditableText().toString().trim())) {

							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editSend.getWindowToken(), 0);
							doReply();
						}
					}
					return true;
				}
				return false;
			}
		});

		// The send button hides the keyboard and always goes through doReply, which shows the
		// toast for empty input.
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editSend.getWindowToken(), 0);
				doReply();
			}
		});

	}

	/**
	 * Starts a ReplyTask only when checkTask does not report one running and the trimmed text is
	 * non-empty and not just the reply prefix kept in baseStr; otherwise a long toast asks for
	 * text.
	 */
	private void doReply() {
		if (!ActivityUtil.checkTask(replyTask)) {
			String replyStr = editSend.getText().toString().trim();
			if (!TextUtils.isEmpty(replyStr) && !baseStr.equals(replyStr)) {
				replyTask = new ReplyTask().execute();
			} else {
				Toast.makeText(getBaseContext(), R.string.text_check_in_edit_empty, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Gets the shared icon and resource caches from the application object and registers the exit
	 * and tag-refresh receivers once each. onDestroy unregisters both receivers and removes this
	 * observer, so those calls must stay paired.
	 */
	private void initManagers() {

		remoteIconManager = ((TaldeNixApplication) getApplication()).getRemoteIconManager();

		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}

		if(tagUsersRefresherReceiver == null) {
			tagUsersRefresherReceiver = new TagUsersRefresherReceiver(this);
			registerReceiver(tagUsersRefresherReceiver, ActivityUtil.getRefreshTagUsersIntentFilter());
		}
		
		remoteResourceManager = ((TaldeNixApplication) getApplication()).getRemoteResourceManager();
		remoteResourceManager.addObserver(this);
	}

	/**
	 * Tag-refresh handler: reloads face tags only when the refreshed photo id equals this post's
	 * photo id.
	 */
	@Override
	public void doRefreshTagUsers(String photoId) {
		
		if(event.getPhoto() != null && event.getPhoto().getId() != null) {
			if(event.getPhoto().getId().equals(photoId)) {
				doUpdateTagTask();
			}
		}
		
	}
	
	
	/**
	 * Face tags exist only for check-in and photo posts, so other types never start UpdateTagTask.
	 */
	private void doUpdateTagTask() {
		if (event.getType().equals(EventsType.CHECKIN.getValueString()) || event.getType().equals(EventsType.PHOTO.getValueString()))
			if (!ActivityUtil.checkTask(updateTagTask)) {
				updateTagTask = new UpdateTagTask().execute();
			}
	}

	/**
	 * Called from the delete dialog with the id of the post to delete.
	 */
	@Override
	public void doDeleteTimeline(String id) {

		if (!ActivityUtil.checkTask(deleteStatuseTask)) {
			deleteStatuseTask = new CmmentNewActivity.DeleteStatuseTask().execute(id);
		}

	}

	/**
	 * Cache observer callback; the work is posted to the main thread because it touches views. A
	 * String payload is a URL the cache reports: the author avatar URL redraws the avatar, the big
	 * photo URL redraws the photo. A DataPhotoProgress payload updates the photo's progress when
	 * its URL matches.
	 */
	@Override
	public void update(Observable observable, final Object data) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (data instanceof String) { 

					if (event != null && data.equals(event.getUser().getAvatarThumb())) {
						updateUserImage();

                        
					} else if (event != null && event.getPhoto() != null && data.equals((event.getPhoto().getUrl() + "?size=" + ViewUtil.getBigImageSize(CmmentNewActivity.this) + "&style=1"))) {
						updateCheckinImage();
						 // Reports the time until the big photo first arrives once, then sets
						 // tag_entry since the image is now cached.
						 if(startTime2 > 0){
								final MixPanelEvent event = new MixPanelEvent(getString(R.string.mix_panel_load_time));
								event.put(getString(R.string.mix_panel_load_time_action),
										getString(R.string.mix_panel_load_time_story_wp));
								event.put(getString(R.string.mix_panel_load_time_key),
										System.currentTimeMillis() - startTime2);
								event.track(getBaseContext());
								startTime2 = 0;
							}
						tag_people_entry_section.setVisibility(View.GONE);
						tag_entry = true;

					} else if (event != null && event.getVenuelist() != null && event.getVenuelist().getPhoto() != null
							&& data.equals((event.getVenuelist().getPhoto().getUrl()))) {
						
					}

				} else if (data instanceof DataPhotoProgress) {
					final DataPhotoProgress dpp = (DataPhotoProgress) data;
					if (photo != null && dpp.getImageUrl().equals((photo.getUrl() + "?size=" + ViewUtil.getBigImageSize(CmmentNewActivity.this) + "&style=1"))) {
						photo.setProgress(dpp.getProgress());
					}

					// Redraws the photo for every progress payload, matched or not.
					updateCheckinImage();

				}
			}
		});

	}

	/**
	 * Draws the big photo from the cache at screen width minus 20 dip, e.g. 1080 px wide at
	 * density 3 gives 1020 px. Does nothing while photo is null.
	 */
	private void updateCheckinImage() {
		if (photo != null) {
			ViewUtil.setBigViewCacheImage(remoteResourceManager, thumbnailImage,
					(event.getPhoto().getUrl() + "?size=" + ViewUtil.getBigImageSize(CmmentNewActivity.this) + "&style=1"), R.drawable.loading,
					R.drawable.bg_broken_img_big, true, thumbnailProgressBar, photo.getProgress(),CmmentNewActivity.this,ViewUtil.getDisplayMetrics(this).widthPixels - ViewUtil.dipToPx(this, 20));

			// Progress -1 marks a failed load; a tap then resets progress to 0 and requests the
			// image again.
			if (photo.getProgress() == -1) {

				// 加载失败时点击重新加载
				thumbnailImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (photo.getProgress() == -1) {
							photo.setProgress(0);
							ViewUtil.setBigViewCacheImage(remoteResourceManager, thumbnailImage,
									(event.getPhoto().getUrl() + "?size=" + ViewUtil.getBigImageSize(CmmentNewActivity.this) + "&style=1"), R.drawable.loading,
									R.drawable.bg_broken_img_big, true, thumbnailProgressBar, photo.getProgress(),CmmentNewActivity.this,ViewUtil.getDisplayMetrics(CmmentNewActivity.this).widthPixels - ViewUtil.dipToPx(CmmentNewActivity.this, 20));
						}
					}
				});
			}

			else {
				// Otherwise, when external storage is mounted and the image is cached, tap and
				// long press both open the save dialog.
				if (ActivityUtil.isSDCARDMounted()) {
					try {
						Uri uri = Uri.parse(event.getPhoto().getUrl() + "?size=" + ViewUtil.getBigImageSize(CmmentNewActivity.this) + "&style=1");
						if (remoteResourceManager.exists(uri)) {
							thumbnailImage.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									showDialog(DialogId.SAVE_IMAGE);
								}
							});

							thumbnailImage.setOnLongClickListener(new View.OnLongClickListener() {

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
	 * Location card for check-ins without a photo. The icon view uses the jpicon.ttf font with a
	 * default glyph, replaced by the first category's icon glyph when it has one.
	 */
	private void setCheckInLocationAction(View nopicLocationLayout, TextView locationIcon, TextView locationCategory, TextView nopicLocationName) {
		Typeface tf = Typeface.createFromAsset(CmmentNewActivity.this.getAssets(), "jpicon.ttf");
		locationIcon.setTypeface(tf);
		locationIcon.setText("H");
		locationCategory.setText("");
		nopicLocationName.setText("");
		nopicLocationLayout.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(event.getLocation().getName())) {
			nopicLocationName.setText(event.getLocation().getName());
		}

		if (event.getLocation().getCategories().size() > 0 && !TextUtils.isEmpty(event.getLocation().getCategories().get(0).getIcon())) {
			locationIcon.setText(TypefaceUtil.JPICON.findInTypeface(event.getLocation().getCategories().get(0).getIcon()));
		}

		// The category name shows only when the first category has a non-empty name.
		if (event.getLocation().getCategories().size() > 0 && !TextUtils.isEmpty(event.getLocation().getCategories().get(0).getName())) {
			locationCategory.setText(event.getLocation().getCategories().get(0).getName());
			locationCategory.setVisibility(View.VISIBLE);

		} else {
			locationCategory.setVisibility(View.GONE);
		}

		// Tapping the name opens the venue page with the location's guid and name.
		nopicLocationName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CmmentNewActivity.this, VenueSummaryActivity.class);
				intent.putExtra("source_name", Source.STORY);
				intent.putExtra("guid", event.getLocation().getGuid());
				intent.putExtra("venue_name", event.getLocation().getName());
				CmmentNewActivity.this.startActivity(intent);

			}
		});
	}

	/**
	 * Shows the location name as a link to the venue page when there is one; with no name the text
	 * is cleared but visibility is left to the caller, which is why the shout layout hides the
	 * view first.
	 */
	private void setLocationAction(TextView locationNameText) {
		locationNameText.setText("");
		if (!TextUtils.isEmpty(event.getLocation().getName())) {
			locationNameText.setVisibility(View.VISIBLE);
			locationNameText.setText(event.getLocation().getName());
			locationNameText.setFocusable(true);
			locationNameText.setClickable(true);
			locationNameText.setBackgroundResource(R.drawable.bg_link);
			locationNameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CmmentNewActivity.this, VenueSummaryActivity.class);
					intent.putExtra("source_name", Source.STORY);
					intent.putExtra("guid", event.getLocation().getGuid());
					intent.putExtra("venue_name", event.getLocation().getName());
					CmmentNewActivity.this.startActivity(intent);
				}
			});
		}
	}



	/**
	 * Sets the author name (nick, falling back to name) as a link to the author's profile; skipped
	 * when the event has no user.
	 */
	private void setUpUserName(TextView userNameText) {
		final User evetueUser = event.getUser();
		if(evetueUser!=null){
			userNameText.setText(DataUtil.getAlternativeString(evetueUser.getNick(), evetueUser.getName()));
			userNameText.setFocusable(true);
			userNameText.setClickable(true);
			userNameText.setBackgroundResource(R.drawable.bg_link);
			userNameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserSummaryUtil.jumpToUserSummaryPage(CmmentNewActivity.this, event.getUser().getId(), event.getUser(), null, false, 0,null);
				}
			});
		}
	}

	/**
	 * Draws the avatar and links it to the author's profile; skipped when the event has no user.
	 */
	private void setUpUserImage() {
		final User evetueUser = event.getUser();
		if(evetueUser!=null){
			updateUserImage();
			userImage.setClickable(true);
			userImage.setFocusable(true);
			userImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserSummaryUtil.jumpToUserSummaryPage(CmmentNewActivity.this, event.getUser().getId(), event.getUser(), null, false, 0,null);
				}
			});
		}
	}

	/**
	 * Loads the author's avatar thumbnail through the cache; update calls this again when the
	 * cache reports that avatar URL.
	 */
	private void updateUserImage() {
		final User evetueUser = event.getUser();
		if (!TextUtils.isEmpty(evetueUser.getAvatarThumb())) {
			ViewUtil.setCacheImage(remoteResourceManager, userImage, event.getUser().getAvatarThumb(), R.drawable.img_default_avatar, true);
		}
	}
	
	/**
	 * Shows the activity icon when the post carries an item id. The bitmap, tinted background and
	 * click-through to AIconPolyActivity are set only when the id is found in the ActivityIconUtil
	 * map; an unknown id only makes the view visible.
	 */
	private void setupAIcon(ImageView aIcon) {
		if(event.getaItem() == null || TextUtils.isEmpty(event.getaItem().getId() ) ){
			return ; 
		}
		String aid = event.getaItem().getId() ;
		aIconId = aid ; 
		aIcon.setVisibility(View.VISIBLE);
		ActivityIcon atmp = (ActivityIcon) ActivityIconUtil.getInstance(CmmentNewActivity.this).getAIconMap().get(aIconId);
		if(atmp != null){
			aIcon.setImageBitmap(remoteIconManager.getIcon(atmp.getSmall(), true));
			aIcon.setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, atmp.getColor_sel(), 100));
			aIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MixPanelEvent m_event = new MixPanelEvent("ActivityIcon_Click");
					m_event.put("ICON ID", aIconId);
					m_event.put("Source", "story");
					m_event.track(CmmentNewActivity.this);
					Intent intent = new Intent(CmmentNewActivity.this, AIconPolyActivity.class);
					intent.putExtra("activity_id", aIconId);
					intent.putExtra("source", "story");
					intent.putExtra("show_type", AIconPolyActivity.TYPE.FRIENDS.toString());
					startActivity(intent);
				}
				
			});
			
		}
	
	}

	/**
	 * Builds the overflow menu for the current post: share for check-in, photo, shout and with
	 * posts; tag when the big photo is cached and the post has a location name; delete when the
	 * signed-in user is the author. For example, one's own shout post gets share and delete.
	 */
	private void setupMoreButton() {

		moreList.clear();
		if (EventsType.CHECKIN.getValueString().equals(event.getType()) || EventsType.PHOTO.getValueString().equals(event.getType())
				|| EventsType.SHOUT.getValueString().equals(event.getType()) || EventsType.WITH.getValueString().equals(event.getType()) ) {
			moreList.add(MORE.WECHAT);
			
		} 
		
		if (tag_entry && !TextUtils.isEmpty(event.getLocation().getName())) {

			moreList.add(MORE.TAG);

		}
		if (event.getUser().getId().equals(PrefUtil.getUserId(CmmentNewActivity.this))) {
			moreList.add(MORE.DELETE);
		}

		// Labels go into moreAdapter in the same order as moreList, which the row click handler
		// relies on.
		moreAdapter.clear();

		List<String> strs = new ArrayList<String>();
		for (MORE more : moreList) {
			strs.add(getString(more.id));
		}

		moreAdapter.addAll(strs);
		moreAdapter.notifyDataSetChanged();


		// The top-right button is hidden when no action applies.
		if (moreList.size() < 1) {
			rightTopLayout.setVisibility(View.GONE);
		} else {
			rightTopLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggles the drop-down menu and redraws the title bar.
	 */
	private void onMoreButtonClicked() {

		if (rl_pull_down_menu.getVisibility() != View.VISIBLE) {
			rl_pull_down_menu.setVisibility(View.VISIBLE);
		} else {
			rl_pull_down_menu.setVisibility(View.GONE);

		}

		layout_title.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Releases what initManagers and the adapters registered: the cache observer, adapter
	 * observers and both receivers. withsImgAdapter is created only when a post lists companions,
	 * hence its null check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		remoteResourceManager.deleteObserver(this);

		if (commentListAdapter != null) {
			commentListAdapter.removeObserver();
		}

		userImageAdapter.removeObserver();
		tagFaceImageAdapter.removeObserver();
		if (withsImgAdapter != null) {
			withsImgAdapter.removeObserver();
		}
		unregisterReceiver(signOutReceiver);
		unregisterReceiver(tagUsersRefresherReceiver);
		System.gc();
	}

	/**
	 * Builds managed dialogs. OPTION depends on longclickComment, so each of its handlers calls
	 * removeDialog to force a rebuild next time instead of reusing a dialog made for another
	 * comment. Every delete path goes through a confirm dialog before doDeleteComment.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.LOADING:
			dialog = DialogFactory.createLoadingDialog(this);
			break;
		case DialogId.OPTION:
			// The long-pressed comment's author is the signed-in user: only delete is offered.
			if (longclickComment.getUserId().equals(PrefUtil.getUserId(CmmentNewActivity.this))) {
				dialog = new AlertDialog.Builder(this).setTitle(R.string.text_option)
						.setItems(new String[] { getString(R.string.text_delete) }, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {

									AlertDialog.Builder builder = new AlertDialog.Builder(CmmentNewActivity.this);
									builder.setMessage(R.string.text_confirm_delete);
									builder.setTitle(R.string.text_delete);
									builder.setPositiveButton(R.string.text_delete, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											doDeleteComment();
										}
									});
									builder.setNegativeButton(R.string.message_quit_cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.create().show();
								}
								removeDialog(DialogId.OPTION);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								removeDialog(DialogId.OPTION);
							}
						}).create();
			} else {
				String[] itemStrings;
				// Someone else's comment: reply and view profile, plus delete when the signed-in
				// user wrote the post, which puts delete at index 2.
				if (!event.getUser().getId().equals(PrefUtil.getUserId(CmmentNewActivity.this))) {
					itemStrings = new String[] { getString(R.string.content_reply_to_someone, DataUtil.getAlternativeString(longclickComment.getUserNick(), longclickComment.getUserName())),
							getString(R.string.content_view_someone_profile, DataUtil.getAlternativeString(longclickComment.getUserNick(), longclickComment.getUserName())) };
				} else {
					itemStrings = new String[] { getString(R.string.content_reply_to_someone, DataUtil.getAlternativeString(longclickComment.getUserNick(), longclickComment.getUserName())),
							getString(R.string.content_view_someone_profile, DataUtil.getAlternativeString(longclickComment.getUserNick(), longclickComment.getUserName())), getString(R.string.text_delete) };
				}
				dialog = new AlertDialog.Builder(this).setTitle(R.string.text_option).setItems(itemStrings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Reply fills the box with the prefix and stores it in baseStr, the same
						// way a row tap does.
						if (which == 0) { 
							baseStr = "";
							editSend.setText(getString(R.string.content_reply_to_someone, DataUtil.getAlternativeString(longclickComment.getUserNick(), longclickComment.getUserName())) + ": ");
							baseStr = editSend.getText().toString().trim() ; 
							editSend.setSelection(editSend.getText().length());
							// show keyboard
							InputMethodManager m = (InputMethodManager) editSend.getContext().getSystemService(INPUT_METHOD_SERVICE);
							m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

						} else if (which == 1) { 
							String _userId = longclickComment.getUserId();
							UserSummaryUtil.jumpToUserSummaryPage(CmmentNewActivity.this, _userId, longclickComment.getUser(), null, false, 0,null);
						} else if (which == 2) { 
							AlertDialog.Builder builder = new AlertDialog.Builder(CmmentNewActivity.this);
							builder.setMessage(R.string.text_confirm_delete);
							builder.setTitle(R.string.text_delete);
							builder.setPositiveButton(R.string.text_delete, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									doDeleteComment();
								}
							});
							builder.setNegativeButton(R.string.message_quit_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
						removeDialog(DialogId.OPTION);

					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeDialog(DialogId.OPTION);
					}
				}).create();
			}
			break;
		// Saves the cached big photo through ActivityUtil.savePhotoFile and toasts success or
		// failure; every exit path calls removeDialog.
		case DialogId.SAVE_IMAGE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.message_sure_to_save_image);
			builder.setTitle(R.string.content_save_image);
			builder.setPositiveButton(R.string.text_save, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Uri uri = Uri.parse(event.getPhoto().getUrl() + "?size=" + ViewUtil.getBigImageSize(CmmentNewActivity.this) + "&style=1");
						ActivityUtil.savePhotoFile(CmmentNewActivity.this, remoteResourceManager.getInputStream(uri));
						Toast.makeText(CmmentNewActivity.this, getString(R.string.message_svae_image_completed), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(CmmentNewActivity.this, getString(R.string.message_svae_image_fail), Toast.LENGTH_SHORT).show();
						logger.e(e.getMessage(), e);
					}
					removeDialog(DialogId.SAVE_IMAGE);
				}
			});
			builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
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
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Starts the deletion unless checkTask reports the previous one still running.
	 */
	private void doDeleteComment() {
		if (!ActivityUtil.checkTask(deleteCommentTask)) {
			deleteCommentTask = new DeleteCommentTask().execute();
		}
	}

	/**
	 * Posted to the list so the selection is applied after any pending layout.
	 */
	public void scrollToPosition() {
		commentListView.post(new Runnable() {

			@Override
			public void run() {
				commentListView.setSelection(scollPosition);
			}
		});
	}

	/**
	 * The left button returns to the caller with the post; the right button toggles the menu.
	 */
	public void onTopBarClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			// 只保留第一条和最后一条评论
			if (event != null) {
				if (event.getComments() != null) {
					if (event.getComments().size() > 2) {
						int size = event.getComments().size();
						event.getComments().set(1,  event.getComments().get(size - 1)) ; 
						for(int i = size - 2 ; i > 0 ; i --)
						{
							event.getComments().remove(event.getComments().size() - 1) ;
						}
					}
				}
			}
			// The result carries the trimmed event plus the notification id and post id, with
			// RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("comment_event", event);
			intent.putExtra("id_notifications", n_id);
			intent.putExtra("pid", post_id);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.main_top_btn_right:
			onMoreButtonClicked();
			break;
		default:
			break;
		}
	}

	/**
	 * The photo width depends on the screen width, so it is redrawn after a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateCheckinImage();
	}

	/**
	 * Back does what the left top-bar button does and returns true so the default back handling
	 * does not also run; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 只保留第一条和最后一条评论
			if (event != null) {
				if (event.getComments() != null) {
					if (event.getComments().size() > 2) {
						int size = event.getComments().size();
						event.getComments().set(1,  event.getComments().get(size - 1)) ; 
						for(int i = size - 2 ; i > 0 ; i --)
						{
							event.getComments().remove(event.getComments().size() - 1) ;
						}
					}
				}
			}
			Intent intent = new Intent();
			intent.putExtra("comment_event", event);
			intent.putExtra("id_notifications", n_id);
			intent.putExtra("pid", post_id);
			setResult(RESULT_OK, intent);
			CmmentNewActivity.this.finish();
			result = true;

			break;
		case KeyEvent.KEYCODE_MENU:
		default:
			result = super.onKeyDown(keyCode, e);
		}
		return result;
	}

	/**
	 * With posts: location link first, then the photo and picture companion card when there is a
	 * photo, else the no-photo companion card.
	 */
	private void setUpWithPostLayout() {
		setLocationAction(locationNameText);
		if (event.getPhoto() != null && !TextUtils.isEmpty(event.getPhoto().getUrl())) {
			thumbnailImageView.setVisibility(View.VISIBLE);
			thumbnailImage.setVisibility(View.VISIBLE);
			updateCheckinImage();
			setUpWith(picWithCardLayout, textpicWiths, picWithsImgs);
		} else {
			setUpWith(noPicWithCardLayout, textNopicWiths, nopicWithsImgs);
		}
	}

	/**
	 * Shout posts hide the location first so it stays hidden when setLocationAction finds no name;
	 * the photo is shown only when present.
	 */
	private void setUpShoutPostLayout() {
		locationNameText.setVisibility(View.GONE);
		setUpWith(noPicWithCardLayout, textNopicWiths, nopicWithsImgs);
		setLocationAction(locationNameText);
		if (event.getPhoto() != null && !TextUtils.isEmpty(event.getPhoto().getUrl())) {
			thumbnailImageView.setVisibility(View.VISIBLE);
			thumbnailImage.setVisibility(View.VISIBLE);
			updateCheckinImage();
		}
	}

	/**
	 * Photo posts draw the companion card only when a photo URL exists.
	 */
	private void setUpPhotoPostLayout() {
		setLocationAction(locationNameText);
		if (event.getPhoto() != null && !TextUtils.isEmpty(event.getPhoto().getUrl())) {
			thumbnailImageView.setVisibility(View.VISIBLE);
			thumbnailImage.setVisibility(View.VISIBLE);
			updateCheckinImage();
			setUpWith(picWithCardLayout, textpicWiths, picWithsImgs);
		}
	}

	/**
	 * Check-ins show the location as a link when there is a photo and as a card otherwise;
	 * companions go to the picture card, or with no photo to the inline text and grid passed with
	 * a null card.
	 */
	private void setUpCheckInPostLayout() {
		if (event.getPhoto() != null && !TextUtils.isEmpty(event.getPhoto().getUrl())) {
			setLocationAction(locationNameText);
		} else {
			setCheckInLocationAction(locationCardLayout, locationIcon, locationCategory, noPicLocationName);
		}

		if (event.getPhoto() != null && !TextUtils.isEmpty(event.getPhoto().getUrl())) {
			thumbnailImageView.setVisibility(View.VISIBLE);
			thumbnailImage.setVisibility(View.VISIBLE);
			updateCheckinImage();
			setUpWith(picWithCardLayout, textpicWiths, picWithsImgs);
		} else {
			setUpWith(null, textWithName, checkinWithsImgs);
		}
	}

	/**
	 * Shows companions only when the post lists with users; the card, or with no card the text and
	 * grid directly, becomes visible. The text is the nicks joined by commas inside the
	 * with_to_do_sth string, e.g. Ann and Bo give "Ann,Bo".
	 */
	private void setUpWith(View withCardLayout, TextView textNopicWiths, GridView nopicWithsImgs) {
		if (event.getWithUsers() != null && event.getWithUsers().size() > 0) {
			if (withCardLayout != null) {
				withCardLayout.setVisibility(View.VISIBLE);
			} else { // checkin 没地点，没图片
				textNopicWiths.setVisibility(View.VISIBLE);
				nopicWithsImgs.setVisibility(View.VISIBLE);
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < event.getWithUsers().size(); i++) {
				sb.append(event.getWithUsers().get(i).getNick()).append(",");
			}
			// Drops the trailing comma left by the loop; the list is non-empty here, so there is
			// always one to drop.
			sb.delete(sb.length() - 1, sb.length());

			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(getString(R.string.with_to_do_sth, sb.toString()));
			// When the activity icon has text, that text is appended in bold and made a clickable
			// span leading to the icon's page.
			if (event.getaItem() != null && !TextUtils.isEmpty(event.getaItem().getId())) {
				if (ActivityIconUtil.getInstance(this).getAIconMap().get(event.getaItem().getId()) != null) {
					if (!TextUtils.isEmpty(((ActivityIcon) (ActivityIconUtil.getInstance(this).getAIconMap().get(event.getaItem().getId()))).getText_CN())) {

						int t_len = ssb.length();
						String locale_text = ((ActivityIcon) (ActivityIconUtil.getInstance(this).getAIconMap().get(event.getaItem().getId()))).getText_CN();

						ssb.append(Html.fromHtml("<b>" + locale_text + "</b>"));
						ssb.setSpan(new GotoAIConpolySpan(event.getaItem().getId(), this, "story"), t_len, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

			textNopicWiths.setText(ssb);
			// LinkMovementMethod is what lets the span receive clicks.
			textNopicWiths.setMovementMethod(LinkMovementMethod.getInstance());

			// A new adapter is built on every call, replacing the one from a previous header
			// rebuild.
			withsImgAdapter = new WithFaceImageAdapter(CmmentNewActivity.this, null);
			boolean isHasFace = false;
			for (int i = 0; i < event.getWithUsers().size(); i++) {
				if (!TextUtils.isEmpty(event.getWithUsers().get(i).getSourceName())) { 
					// Only users whose source is "taldenix" get a face cell. If none qualify, the
					// grid is hidden.
					if (event.getWithUsers().get(i).getSourceName().equals("taldenix")) {
						isHasFace = true;
						withsImgAdapter.add(event.getWithUsers().get(i));
					}
				}
			}
			// Without any qualifying user the face grid is hidden.
			if (isHasFace) {
				nopicWithsImgs.setAdapter(withsImgAdapter);

				// Cells per row: the integer division happens before the multiply by 1.0, so 1080
				// px at density 3 gives (1080 - 201) / 120 = 7 cells; up to seven faces get a 45
				// dip grid, more get 90 dip.
				double each_with_width = (ViewUtil.getDisplayMetrics(this).widthPixels - ViewUtil.dipToPx(this, 67)) / ViewUtil.dipToPx(this, 40) * 1.0;
				if ((withsImgAdapter.getCount() * 1.0 / each_with_width) <= 1) {
					nopicWithsImgs.getLayoutParams().height = ViewUtil.dipToPx(this, 45);
				} else {
					nopicWithsImgs.getLayoutParams().height = ViewUtil.dipToPx(this, 90);
				}

				// Tapping a face opens that companion's profile.
				nopicWithsImgs.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

						User tempUser = (User) withsImgAdapter.getItem(position);
						UserSummaryUtil.jumpToUserSummaryPage(CmmentNewActivity.this, tempUser.getId(), tempUser, null, false, 0,null);

					}
				});

			} else {
				nopicWithsImgs.setVisibility(View.GONE);
			}
		}
	}

}
