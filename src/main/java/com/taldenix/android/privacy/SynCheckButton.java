/*
 * A LinearLayout that shows one sync-target icon, swapping between checked and unchecked
 * drawables, and is built either from XML attributes or from a SyncSetting. Both constructors
 * inflate the same layout, find the icon view and register the button as its own click listener.
 * initUi picks the drawable from the nowType string and the isChecked flag. Each click flips
 * isChecked, redraws the icon and reports the new state to the registered listener, except for the
 * wechat_circle type. setEnabled only toggles clickability, and onClick checks that before doing
 * anything.
 */
package com.taldenix.android.privacy;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.model.SyncSetting;

/**
 * 同步设置用的可点选button
 * 
 */
public class SynCheckButton extends LinearLayout implements View.OnClickListener {
	
	
	private LayoutInflater inflater;

	
	/**
	 * button上显示的内容，用于变换ui
	 */
	private ImageView buttonIcon;
	private View view;
	/**
	 * 显示button的状态。true：点选状态，false：灰白未点选状态
	 */
	private boolean isChecked = true;

	private static final String WECHAT_CIRCLE = "wechat_circle";
	private static final String DOUBAN = "douban";
	private static final String FACEBOOK = "facebook";
	private static final String KAIXIN = "kaixin001";
	private static final String RENREN = "renren";
	private static final String FANFOU = "fanfou";
	private static final String SINA = "sina";
	private static final String TENCENT = "qq";
	private static final String TWITTER = "twitter";
	private static final String QZONE = "qzone";
	/**
	 * button的类型，用于初始化button使用。与xml一致
	 */
	private String nowType;
	private onSynCheckedChangeListener checkedChangeListener;
	private SyncSetting syncSetting;
	

	public SynCheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(android.view.Gravity.CENTER_VERTICAL);
		// Index 0 is read as the type string and index 1 as the checked flag, so the attribute
		// order in the synprivacy styleable matters.
		TypedArray tArray = context.obtainStyledAttributes(attrs,R.styleable.synprivacy);
		nowType = tArray.getString(0); 
		isChecked = tArray.getBoolean(1, false);
		tArray.recycle();
		setClickable(true);
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.syn_checkbutton_layout, null);
		buttonIcon = (ImageView)view.findViewById(R.id.syn_button_icon);
		initUi(isChecked);
		setOnClickListener(this);
		addView(view);
	}
	public SynCheckButton(Context context,SyncSetting  syncSetting) {
		super(context);
		this.syncSetting = syncSetting;
		if(null != syncSetting && null != syncSetting.getTarget()){
			nowType = syncSetting.getTarget();
		}
		// Runs before the layout is inflated, so initUi finds no view and returns early; only the
		// flag is stored here.
		setChecked(syncSetting.getIsSet());
		setGravity(android.view.Gravity.CENTER_VERTICAL);
		
		setClickable(true);
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.syn_checkbutton_layout, null);
		buttonIcon = (ImageView)view.findViewById(R.id.syn_button_icon);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		// Overwrites the flag taken from the setting with the WeChat share preference, and that
		// value decides the first icon drawn.
		isChecked = PrefUtil.isShareWechat(context);
		initUi(isChecked);
		setOnClickListener(this);
		addView(view);
	
		// Gives the whole button a fixed 30 by 30 pixel size, replacing any params set before.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30,30) ;
		setLayoutParams(params) ;
		
	}

	/**
	 * Looks the icon up again if it is missing and returns early if no view is inflated yet, so
	 * setChecked can call it at any time.
	 */
	private void initUi(boolean check){
		if(null != nowType){
			if(null == buttonIcon){
				if(null == view){
					return;
				}
				buttonIcon = (ImageView)view.findViewById(R.id.syn_button_icon);
			}
			// This test stands apart from the else-if chain below; because the type strings
			// differ, at most one branch still sets an image.
			if (WECHAT_CIRCLE.equals(nowType)) {
				if(check){
					buttonIcon.setImageResource(R.drawable.syn_wechat_checked);
				}else{
					buttonIcon.setImageResource(R.drawable.syn_wechat_unchecked);
				}
			} 
			if (DOUBAN.equals(nowType)) {
				if(check){
					buttonIcon.setImageResource(R.drawable.syn_douban_checked);
				}else{
					buttonIcon.setImageResource(R.drawable.syn_douban_unchecked);
				}
			} else if (FACEBOOK.equals(nowType)) {
				if(check){
					buttonIcon.setImageResource(R.drawable.syn_facebook_checked);
				}else{
					buttonIcon.setImageResource(R.drawable.syn_facebook_unchecked);
				}
			} else if (KAIXIN.equals(nowType)) {
				if(check){
					buttonIcon.setImageResource(R.drawable.syn_kaixin_checked);
				}else{
					buttonIcon.setImageResource(R.drawable.syn_kaixin_unchecked);
				}
			} else if (RENREN.equals(nowType)) {
				if(check){
					buttonIcon.setImageResource(R.drawable.syn_renren_checked);
				}else{
					buttonIcon.setImageResource(R.drawable.syn_renren_unchecked);
				}
			} else if (FANFOU.equals(nowType)) {
				if(check){
					buttonIcon.setImageResource(R.drawable.syn_fanfou_checked);
				}else{
					buttonIcon.setImageResource(R.drawable.syn_fanfou_unchecked);
				}
			} else if (SINA.equals(nowType)) {
				if(check){
					buttonIcon.setImageResource(R.drawable.syn_sina_checked);
				}else{
					buttonIcon.setImageResource(R.drawable.syn_sina_unchecked);
				}
			} else if (TENCENT.equals(nowType)) {
				if(check){
					buttonIcon.setImageResource(R.drawable.syn_tencent_checked);
				}else{
					buttonIcon.setImageResource(R.drawable.syn_tencent_unchecked);
				}
			} else if (TWITTER.equals(nowType)) {
				if(check){
					buttonIcon.setImageResource(R.drawable.syn_twitter_checked);
				}else{
					buttonIcon.setImageResource(R.drawable.syn_twitter_unchecked);
				}
			} else if (QZONE.equals(nowType)) {
				if(check){
					buttonIcon.setImageResource(R.drawable.syn_qzone_checked);
				}else{
					buttonIcon.setImageResource(R.drawable.syn_qzone_unchecked);
				}
			}

		}
		
	}
	/**
	 * Does not redraw; call setChecked afterwards so the icon matches the new type.
	 */
	public void setType(String type){
		nowType = type;
	}

	@Override
	public void onClick(View v) {
		// setEnabled(false) only clears clickability, so this check is what blocks toggling,
		// including through performClick.
		if(null == nowType || !isClickable()){
			return;
		}
		isChecked = !isChecked;
		initUi(isChecked);
		// The wechat_circle button flips its icon and flag but never notifies the listener.
		if(!WECHAT_CIRCLE.equals(nowType) && null != checkedChangeListener){
			checkedChangeListener.onSynCheckedChange(isChecked);
		}
	}
	
	/**
	 * 两种控制button状态的方法
	 */
	@Override
	public void setEnabled(boolean enable){
		// Overrides View.setEnabled without calling super, so the view itself stays enabled and
		// only clickability changes.
		setClickable(enable);
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	public void setChecked(boolean isChecked){
		this.isChecked = isChecked;
		initUi(isChecked);
	}
	public SyncSetting getSyncSetting() {
		return syncSetting;
	}
	public void setSyncSetting(SyncSetting syncSetting) {
		this.syncSetting = syncSetting;
	}
	
	
	public void setOnSynCheckedChanageListener(onSynCheckedChangeListener listener){
		checkedChangeListener = listener;
	}
	
	public String getNowType() {
		return nowType;
	}

	/**
	 * checkbutton的点选状态改变的监听器
	 *
	 */
	public interface onSynCheckedChangeListener{

		public abstract void onSynCheckedChange(boolean isChecked);
	}


}
