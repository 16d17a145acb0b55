/*
 * Sends a like or an unlike for one status item through doStatusesLike, then updates the item and
 * its UI. Statuse is the contract the item must meet. LikeButtonRefresher is called only when the
 * activity passed to a view constructor implements it. In normal mode, the current isLike decides
 * the request, and on success the flag, count and toast are updated. In feed mode (isFeedCome), a
 * constructor snapshot decides the request and the item is only touched on failure. onPreExecute
 * marks the item busy and disables the view, and onPostExecute restores both.
 */
package com.taldenix.android.nativeapp.action.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.LikeType;
import com.taldenix.android.nativeapp.constant.Response;

public class StatuseLikeTask extends AsyncTask<Void, Void, String> {

	public interface Statuse {
		public int getLikeNum();

		public void setLikeNum(int likeNum);

		public boolean isLikeing();

		public void setLikeing(boolean likeing);

		public String getId();

		public boolean isLike();

		public void setLike_type(LikeType like_type);

		public void setLike(boolean isLike);
	}

	public interface LikeButtonRefresher {
		void setupLike();
	}

	private final Logger logger = Logger.getInstance(this.getClass());
	private Activity activity;
	private Statuse statuse;
	private View view;
	private BaseAdapter adapter;
	private ResponseMessage response;
	private LikeButtonRefresher refresher;
	/**
	 * This default applies to the constructors that take no like type.
	 */
	private LikeType mLikeType = LikeType.ZAN;
	private boolean isFeedCome = false;
	/**
	 * A snapshot of isLike, set only by the feed constructor. It drives the feed-mode request.
	 */
	public boolean statuseIsLike = false;

	public StatuseLikeTask(Activity activity, View view, Statuse statuse) {
		this.activity = activity;
		if (activity instanceof LikeButtonRefresher) {
			refresher = (LikeButtonRefresher) activity;
		}
		this.statuse = statuse;
		this.view = view;
	}

	public StatuseLikeTask(Activity activity, View view, Statuse statuse, LikeType zan) {
		this.activity = activity;
		if (activity instanceof LikeButtonRefresher) {
			refresher = (LikeButtonRefresher) activity;
		}
		this.statuse = statuse;
		this.view = view;
		mLikeType = zan;
	}

	/**
	 * The adapter constructors never look for a LikeButtonRefresher, so setupLike is not called
	 * for them.
	 */
	public StatuseLikeTask(Activity activity, BaseAdapter adapter, Statuse statuse) {
		this.activity = activity;
		this.adapter = adapter;
		this.statuse = statuse;
	}

	public StatuseLikeTask(Activity activity, BaseAdapter adapter, Statuse statuse, LikeType likeType, boolean isFeedCome) {
		this.activity = activity;
		this.adapter = adapter;
		this.statuse = statuse;
		mLikeType = likeType;
		this.isFeedCome = isFeedCome;
		if (statuse.isLike()) {
			statuseIsLike = true;
		} else {
			statuseIsLike = false;
		}
	}

	@Override
	protected void onPreExecute() {
		// Feed mode leaves the busy flag and clickability alone, and onPostExecute likewise skips
		// restoring them.
		if (!isFeedCome) {
			statuse.setLikeing(true);
			if (view != null) {
				view.setClickable(false);
			}
		}

	}

	@Override
	protected String doInBackground(Void... params) {

		String result = null;
		try {
			APIAgent agent = ActivityUtil.getAgent(activity);
			if (!isFeedCome) {
				// Already liked sends type 0 to remove the like; otherwise the code of mLikeType
				// is sent. A type outside these four sends nothing, and result stays null while
				// response is still success.
				if (statuse.isLike()) {
					result = agent.doStatusesLike(PrefUtil.getAuthorization(activity), statuse.getId(), 0);
				} else {
					if (mLikeType.equals(LikeType.ZAN)) {
						result = agent.doStatusesLike(PrefUtil.getAuthorization(activity), statuse.getId(), LikeType.ZAN.getLikeType());
					} else if (mLikeType.equals(LikeType.XIAO)) {
						result = agent.doStatusesLike(PrefUtil.getAuthorization(activity), statuse.getId(), LikeType.XIAO.getLikeType());
					} else if (mLikeType.equals(LikeType.XIN)) {
						result = agent.doStatusesLike(PrefUtil.getAuthorization(activity), statuse.getId(), LikeType.XIN.getLikeType());
					} else if (mLikeType.equals(LikeType.JIONG)) {
						result = agent.doStatusesLike(PrefUtil.getAuthorization(activity), statuse.getId(), LikeType.JIONG.getLikeType());
					}
				}
			} else {
				logger.e("statuseIsLike " + statuseIsLike + " statuse.getId() " + statuse.getId() + "  mLikeType " + mLikeType);
				// Feed mode is inverted: a false snapshot sends 0, and a true one sends
				// mLikeType's code.
				if (!statuseIsLike) {
					result = agent.doStatusesLike(PrefUtil.getAuthorization(activity), statuse.getId(), 0);
				} else {
					if (mLikeType.equals(LikeType.ZAN)) {
						result = agent.doStatusesLike(PrefUtil.getAuthorization(activity), statuse.getId(), LikeType.ZAN.getLikeType());
					} else if (mLikeType.equals(LikeType.XIAO)) {
						result = agent.doStatusesLike(PrefUtil.getAuthorization(activity), statuse.getId(), LikeType.XIAO.getLikeType());
					} else if (mLikeType.equals(LikeType.XIN)) {
						result = agent.doStatusesLike(PrefUtil.getAuthorization(activity), statuse.getId(), LikeType.XIN.getLikeType());
					} else if (mLikeType.equals(LikeType.JIONG)) {
						result = agent.doStatusesLike(PrefUtil.getAuthorization(activity), statuse.getId(), LikeType.JIONG.getLikeType());
					}
				}
			}
			logger.d(result);
			response = ResponseMessage.getSuccessResponseMessage();
		} catch (Exception e) {
			response = ResponseMessage.getErrorResponseMessage(e);
			logger.e(e.getMessage(), e);
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {

		// HTTP_FORBIDDEN is handled like success, so the local like state still flips.
		if (Response.SUCCESS.equals(response.getResponse()) || Response.HTTP_FORBIDDEN.equals(response.getResponse())) {
			if (!isFeedCome) {
				// The count follows the new flag. For example, 5 likes and not liked becomes liked
				// with 6 and shows the toast for the type.
				statuse.setLike(!statuse.isLike());
				if (statuse.isLike()) {
					statuse.setLikeNum(statuse.getLikeNum() + 1);
					statuse.setLike_type(mLikeType);
					if (mLikeType.equals(LikeType.ZAN)) {
						Toast.makeText(activity, activity.getString(R.string.text_i_like), Toast.LENGTH_SHORT).show();
					} else if (mLikeType.equals(LikeType.XIAO)) {
						Toast.makeText(activity, activity.getString(R.string.text_i_like_xiao), Toast.LENGTH_SHORT).show();
					} else if (mLikeType.equals(LikeType.XIN)) {
						Toast.makeText(activity, activity.getString(R.string.text_i_like_xin), Toast.LENGTH_SHORT).show();
					} else if (mLikeType.equals(LikeType.JIONG)) {
						Toast.makeText(activity, activity.getString(R.string.text_i_like_jiong), Toast.LENGTH_SHORT).show();
					}
				} else {
					statuse.setLikeNum(statuse.getLikeNum() - 1);
					Toast.makeText(activity, activity.getString(R.string.text_cancel_like), Toast.LENGTH_SHORT).show();
				}
			}

		} else {
			// In feed mode, on failure the local flag and count are flipped back, undoing the change
			// made before the request.
			if (isFeedCome) {
				// For example, a liked item with 6 likes becomes unliked with 5 and type CANCEL.
				if (statuse.isLike()) {
					statuse.setLikeNum(statuse.getLikeNum() - 1);
					statuse.setLike_type(LikeType.CANCEL);
				} else {
					statuse.setLikeNum(statuse.getLikeNum() + 1);
					statuse.setLike_type(LikeType.ZAN);
				}
				statuse.setLike(!statuse.isLike());
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			ActivityUtil.handleResponse(activity, response);
		}
		// In normal mode the busy flag, refresher and clickability are restored whatever the
		// outcome.
		if (!isFeedCome) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			statuse.setLikeing(false);
			if (refresher != null) {
				refresher.setupLike();
			}
			if (view != null) {
				view.setClickable(true);
			}
		}
	}
}
