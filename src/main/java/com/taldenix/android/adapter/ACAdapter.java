/*
 * Renders list rows for activity entries. Each row gets a banner image sized to the screen, a name
 * and text, a friend count with up to five friend avatars, and a status label. Tapping the image
 * or text area opens the entry's link through a UrlJumpingTask and tracks a MixPanel event. One
 * task handle is shared by all rows, so a new jump starts only when ActivityUtil.checkTask clears
 * the previous one. Every call inflates a fresh row rather than reusing convertView.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.action.task.UrlJumpingTask;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.Activities;
import com.taldenix.android.nativeapp.model.RedirectedUrl;

public class ACAdapter extends BaseObservableListAdapter<Activities.Activity> {
	
	private Activity activity;
	private LayoutInflater layoutInflater;
	private AsyncTask<String, Void, RedirectedUrl> urlJumpingTask;

	public ACAdapter(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
        layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.list_item_ac, null);
		
		View acBottomLayout = view.findViewById(R.id.ac_bottom_layout);
		ImageView acImg = (ImageView) view.findViewById(R.id.ac_img);
		setACImageView(acImg, activity);
		TextView acNameText = (TextView) view.findViewById(R.id.ac_name_text);
		TextView acContentText = (TextView) view.findViewById(R.id.ac_brief_text);
		TextView acFriendsNumText = (TextView) view.findViewById(R.id.ac_friends_num_text);
		ImageView label = (ImageView) view.findViewById(R.id.ac_label_img);
		
	    View imgLayout = view.findViewById(R.id.ac_item_img_layout);
	    View textLayout = view.findViewById(R.id.ac_item_text_layout);
	    
		// A null element fails this check, and the bare inflated layout is returned unfilled.
		if (list.get(position) instanceof Activities.Activity) {
	      final Activities.Activity act = list.get(position);
	      setCacheImage(acImg, getUri(act) + "?style=1&size=orig", R.drawable.bg_ac_img_default, true);
	      acNameText.setText(act.getName());
	      
	      acContentText.setText(act.getText());
	      
	      int num = act.getUser_count();
	      if (num > 0) {
	    	  // A count of exactly 1 picks the singular string; the count is passed as the format
	    	  // argument either way.
	    	  acFriendsNumText.setText(activity.getString((num == 1) ? R.string.ac_friends_num_single : R.string.ac_friends_num, num));
	      
		      int srcId;
		      // Fills avatar views ac_avatar001 to ac_avatar005, so at most five are shown: for
		      // num = 8, i runs from 1 to 5. The user list must hold at least min(num, 5) entries,
		      // since entry i - 1 is read for each view.
		      for (int i = 1; i <= num && i != 6; i++) {
		    	  srcId = activity.getResources().getIdentifier("ac_avatar00" + i, "id", activity.getPackageName());
		    	  ImageView avatarImage = (ImageView) view.findViewById(srcId);
		    	  
		    	  setCacheImage(avatarImage, ((Activities.ActivityUser) act.getActivityUserList().get(i - 1)).getAvatar() + "?size=120", R.drawable.img_default_avatar, true);
		      }
	      } else {
	    	  acBottomLayout.setVisibility(View.GONE);
	      }
	      
	      imgLayout.setOnClickListener(new View.OnClickListener() {
	    	  public void onClick(View v) {
	    		  doUrlJumpingTask(act.getLink());
		    		
		          MixPanelEvent event = new MixPanelEvent("Noti-Event-click");
		          event.track(activity);
	    	  }
	      });
	      
	      textLayout.setOnClickListener(new View.OnClickListener() {
	    	  public void onClick(View v) {
	    		  doUrlJumpingTask(act.getLink());
		    		
		          MixPanelEvent event = new MixPanelEvent("Noti-Event-click");
		          event.track(activity);
	    	  }
	      });
	      
	      // Status 1 shows the new label and 3 the img_ac_label_exp image; 2 and any other value
	      // hide it. Rows are inflated fresh, so a hidden label never needs to be made visible
	      // again.
	      switch (act.getStatus()) {
	      	case 1:
	      		label.setImageResource(R.drawable.img_ac_label_new);
	      		break;
	      	case 2:
	      		label.setVisibility(View.GONE);
	      		break;
	      	case 3:
	      		label.setImageResource(R.drawable.img_ac_label_exp);
	      		break;
	      	default:
	      		label.setVisibility(View.GONE);
	      		break;
	      }
		}
		
		return view;
	}
	
	@Override
	public String getUri(Activities.Activity t) {
		return !TextUtils.isEmpty(t.getImg_url()) ? t.getImg_url() : null;
	}
	
	private void doUrlJumpingTask(String link) {
        if (!ActivityUtil.checkTask(urlJumpingTask)) {
        	urlJumpingTask = new UrlJumpingTask((Activity) activity).execute(link);
        }
	}
	
	/**
	 * Width is the screen width less two normal paddings, and height keeps a 450:195 ratio with
	 * integer division. For example, a 1080 px screen with 16 px padding gives width 1048 and
	 * height 1048 * 195 / 450 = 454.
	 */
	private void setACImageView(ImageView imageView, Context context) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = ViewUtil.getDisplayMetrics(context).widthPixels 
				- context.getResources().getDimensionPixelSize(R.dimen.normal_padding_length) * 2;
		params.height = params.width * 195 / 450;
		imageView.setLayoutParams(params);
	}

}
