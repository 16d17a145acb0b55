/*
 * Loads a feed item's photo and avatar through the adapter while the item's screen position lies
 * within a 500-pixel band around the visible area, and shows placeholder images otherwise. setup
 * must run before the first draw, because it binds the two image views, the adapter and the URIs
 * that onDraw and resolveSelf read. On its first draw the item resolves itself once and fades the
 * photo in. Later, the scroll view calls the two-argument resolveSelf while walking its list. An
 * item that has left the band then detaches through the scroll view's removeElf and drops itself
 * from that list through the iterator.
 */
package com.taldenix.android.nativeapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldenix.android.R;
import com.taldenix.android.adapter.NewsAroundAdapter;
import com.taldenix.android.nativeapp.commons.Logger;

import java.util.ListIterator;

public class WaterFallElf extends LinearLayout {
	private Logger logger = Logger.getInstance(getClass());

	private int screenHeight;
	private int[] position = new int[2];

	private boolean hasFirstRefreshSelf = false;

	private ImageView iv_photo;
	private ImageView iv_avatar;

	public static final int DEFAULT_BUFFER = 500;
	private NewsAroundAdapter adapter;

	private String photoUri;
	private String avatarUri;

	private WaterFallScrollView sv;

	private int flag;//1 means left,2 means right

	/**
	 * Becomes true after the first onDraw; until then resolveSelf(iterator, flag) never removes
	 * the item.
	 */
	private boolean hasInit = false;

	private AlphaAnimation photoAnimation = new AlphaAnimation(0, 1);

	public WaterFallElf(Context context) {
		super(context);
		photoAnimation.setDuration(500);
	}

	public WaterFallElf(Context context, AttributeSet attrs) {
		super(context, attrs);
		photoAnimation.setDuration(500);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The removal path resets hasFirstRefreshSelf, so a restored item resolves and fades in
		// again on its next draw.
		if (!hasFirstRefreshSelf) {
			resolveSelf();
			hasFirstRefreshSelf = true;
			iv_photo.startAnimation(photoAnimation);
		}
		if (!isHasInit()) {
			hasInit = true;
		}
	}

	/**
	 * Only the edge facing the scroll direction is tested. With FLAG_DOWN, location -700 and
	 * height 150, the bottom sits at -550, which is below -500, so the item is out. With
	 * screenHeight 800 and location 1300, 1300 - 800 = 500 <= 500, so the item stays.
	 */
	private boolean checkSelf(int flag) {
		int location = getLocation();
		if (flag == WaterFallScrollView.FLAG_DOWN) {
			if ((location + getHeight()) >= -DEFAULT_BUFFER) {
				return true;
			}
		} else {
			if ((location - screenHeight) <= DEFAULT_BUFFER) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both edges must be within the band.
	 */
	private boolean checkSelf() {
		int location = getLocation();
		if ((location + getHeight()) >= -DEFAULT_BUFFER
				&& (location - screenHeight) <= DEFAULT_BUFFER) {
			return true;
		}
		return false;
	}

	public void resolveSelf(ListIterator<WaterFallElf> iterator, int flag) {
		if (checkSelf(flag)) {
			adapter.setCacheImage(iv_photo, photoUri, R.drawable.loading, true);
			adapter.setCacheImage(iv_avatar, avatarUri,
					R.drawable.img_default_avatar, true);
			return;
		} else {
			if (isHasInit()) {
				// removeElf runs before the images are reset, so it still reads the item's current
				// height and flag.
				sv.removeElf(this);
				logger.d("deleting");
				iv_photo.setImageResource(R.drawable.loading);
				iv_avatar.setImageResource(R.drawable.img_default_avatar);
				// This removes the element last returned by the caller's next() or previous(),
				// which keeps checkAll2's iteration valid.
				iterator.remove();
				hasFirstRefreshSelf = false;
			} else {
				// Items that have not been drawn yet stay attached even when they are out of
				// range.
				logger.d("delete called before onDraw");
			}
		}
	}

	public void resolveSelf() {
		if (checkSelf()) {
			adapter.setCacheImage(iv_photo, photoUri, R.drawable.loading, true);
			adapter.setCacheImage(iv_avatar, avatarUri,
					R.drawable.img_default_avatar, true);
			return;
		} else {
			iv_photo.setImageResource(R.drawable.loading);
			iv_avatar.setImageResource(R.drawable.img_default_avatar);
		}
	}

	private int getLocation() {
		// Index 1 of the array receives the screen y coordinate of the view's top edge.
		this.getLocationOnScreen(position);
		return position[1];
	}

	public void setup(int screenHeight, View.OnClickListener listener,
			NewsAroundAdapter adapter, String photoUri, String avatarUri) {
		this.screenHeight = screenHeight;

		iv_photo = (ImageView) this.findViewById(R.id.iv_photo);
		iv_avatar = (ImageView) this.findViewById(R.id.iv_avatar);

		this.adapter = adapter;
		this.photoUri = photoUri;
		this.avatarUri = avatarUri;
		if (listener != null) {
			this.setOnClickListener(listener);
		}
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setSv(WaterFallScrollView sv) {
		this.sv = sv;
	}

	public boolean isHasInit() {
		return hasInit;
	}
}
