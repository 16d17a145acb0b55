/*
 * Static helpers for the user summary screens: a reduced touch slop, a one-shot visibility
 * animation, and opening the matching profile activity with its extras.
 */
package com.taldenix.android.usersummary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taldenix.android.UserSummaryNewbieActivity;
import com.taldenix.android.UserSummaryOthersActivity;
import com.taldenix.android.nativeapp.commons.ActivityUtil;

import java.io.Serializable;

public class UserSummaryUtil {

	/**
	 * 获取按比例缩小的系统TouchSlop
	 */
	public static int getScaledTouchSlop(Context context, int ext){
		// The divisor is clamped to at least 1 and integer division truncates: a slop of 24 with
		// ext 3 gives 8, and with ext 0 or less gives 24.
		if(ext <= 0){
			ext = 1;
		}
		return (ViewConfiguration.get(context).getScaledTouchSlop()/ext);
	}
	
	public static void showAnimation(Context context, final View view, int animationId, final int visibility) {
		// Skips the animation when the view already has the target visibility, so repeated calls
		// with the same state do nothing.
		if (view == null || visibility == view.getVisibility() || animationId <= 0) {
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(context, animationId);
		// Keeps the end frame on screen until the listener applies the final visibility.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(visibility);
			}
		});
		view.startAnimation(animation);
	}
	
	
	public static void jumpToUserSummaryPage(Activity activity, String userId, Serializable user, String source, boolean forResult, int requestCode, String idNofications) {
		Intent intent = new Intent();
		// A user id that passes the account check opens the newbie page; any other id opens the
		// others page.
		if (!ActivityUtil.checkAccountUserId(activity, userId)) {
			intent.setClass(activity, UserSummaryOthersActivity.class);
		}else {
			intent.setClass(activity, UserSummaryNewbieActivity.class);
		}
		intent.putExtra("id", userId);
		if(user != null)
		{
			intent.putExtra("user", user);
		}
		if(!TextUtils.isEmpty(source)){
			intent.putExtra("source_name", source);
		}
		
		if(!TextUtils.isEmpty(idNofications)){
			intent.putExtra("id_notifications", idNofications);
		}
		if (!forResult) {
			activity.startActivity(intent);
		}else {
			// requestCode is used only on this branch.
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
}
