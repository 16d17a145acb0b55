/*
 * Adapts four status types to the StatuseLikeTask.Statuse interface, so one like task can read and
 * update any of them. Each constructor stores one object and sets flag, and every method
 * dispatches on flag to that object's matching accessor. Only the field chosen by the constructor
 * is non-null, so the dispatch in each method must stay in step with the constructors.
 */
package com.taldenix.android.nativeapp.model;

import com.taldenix.android.nativeapp.action.task.StatuseLikeTask;
import com.taldenix.android.nativeapp.constant.LikeType;

/**
 * 推荐
 * 
 *
 */
public class StatusesWrapper implements StatuseLikeTask.Statuse {

	private EventsList.Event timeline;
	private NewestTimeline newsTimeline;
	private UserStatuse userStatuse;
	private UserSet.Item item;
	
	// 0为 EventsList.Event        1为 NewestTimeline       2为 UserStatuse       3为 UserSet.Item
	private int flag;

    /*
    * 几个构建函数，仅仅使用其中之一
    */
	public StatusesWrapper(EventsList.Event timeline) {
		this.timeline = timeline;
		flag = 0;
	}

	public StatusesWrapper(NewestTimeline timeline) {
		this.newsTimeline = timeline;
		flag = 1;
	}

	public StatusesWrapper(UserStatuse timeline) {
		this.userStatuse = timeline;
		flag = 2;
	}
	/**
	 * likes
	 */
	public StatusesWrapper(UserSet.Item timeline) {
		this.item = timeline;
		flag = 3;
	}
	
	@Override
	public String getId() {
		// Tests 1, 2 and 3 in turn and falls through to the EventsList.Event for anything else, so
		// flag 0 reaches timeline as the last case; a new wrapped type needs its own flag and a
		// branch in every method here.
		return flag == 1 ? newsTimeline.getId() : flag == 2 ? userStatuse.getId() : flag==3?item.getId():timeline.getId();
	}
	
	@Override
	public boolean isLike() {
		return flag == 1 ? newsTimeline.isLike() : flag == 2 ? userStatuse.isLike() : flag==3?item.isLike():timeline.isLike();
	}
	
	@Override
	public void setLike(boolean isLike) {
		if (flag == 1) {
			newsTimeline.setLike(isLike);
		} else if (flag == 2) {
			userStatuse.setLike(isLike);
		}else if(flag==3){
		  item.setLike(isLike);
		} else {
			timeline.setLike(isLike);
		}
	}
	
	@Override
	public int getLikeNum() {
		// For flag 3 the count is read through getNumLike, the counterpart of the setNumLike call
		// in setLikeNum.
		return flag == 1 ? newsTimeline.getNumLikes() : flag == 2 ? userStatuse.getNumLikes() : flag==3?item.getNumLike():timeline.getNumLikes();
	}
	
	@Override
	public void setLikeNum(int likenum) {
		// For flag 3 the count is written through setNumLike, not setNumLikes.
		if (flag == 1) {
			newsTimeline.setNumLikes(likenum);
		} else if (flag == 2) {
			userStatuse.setNumLikes(likenum);
		}else if(flag==3){
		  item.setNumLike(likenum);
		} else {
			timeline.setNumLikes(likenum);
		}
	}

	@Override
	public boolean isLikeing() {
		// Reports the wrapped object's isLiking state under the interface's isLikeing name.
		return flag == 1 ? newsTimeline.isLiking() : flag == 2 ? userStatuse.isLiking() : flag==3?item.isLiking():timeline.isLiking();
	}

	@Override
	public void setLikeing(boolean isLiking) {
		if (flag == 1) {
			newsTimeline.setLiking(isLiking);
		} else if (flag == 2) {
			userStatuse.setLiking(isLiking);
		} else if (flag == 3) {
			item.setLiking(isLiking);
		} else {
			timeline.setLiking(isLiking);
		}
	}

	@Override
	public void setLike_type(LikeType mLikeType){
		if (flag == 1) {
			newsTimeline.setLike_type(mLikeType);
		} else if (flag == 2) {
			userStatuse.setLike_type(mLikeType);
		} else if (flag == 3) {
			item.setLike_type(mLikeType);
		} else {
			timeline.setLike_type(mLikeType);
		}
	}
    
}
