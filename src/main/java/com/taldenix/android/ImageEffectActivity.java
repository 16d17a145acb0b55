/*
 * Hosts a photo-editing screen that takes an image path from the launching intent, shows it in a
 * square preview, and lets the user pick a colour filter, rotate by 90 degrees, place stickers and
 * save the result as a JPEG. Filters run in EffectProcessTask: most decode lookup and overlay
 * images from raw resources and pass them with originalBitmap to NativeEffect, while effects with
 * a non-empty effectParam go through camera360, which must first receive the current image from
 * init() or doRotate(). Finished filter bitmaps are kept in an LruCacher keyed by effect name, and
 * doRotate clears it after replacing originalBitmap. The bottom radio group switches between the
 * filter bar and a sticker bar that is inflated on first use; its pop-up pagers hand chosen
 * stickers to StickerController. UploadPhotoTask merges visible stickers into the shown bitmap,
 * writes a timestamped file, then starts PhotoActivity or broadcasts the result and finishes.
 */
package com.taldenix.android;

import Renbenix.Android.SDK.Image360JNI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.EffectImagesAdapter;
import com.taldenix.android.adapter.EmotionGridAdapter;
import com.taldenix.android.adapter.EmotionsAdapter;
import com.taldenix.android.adapter.EmotionsPagerAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.PickImageResultTask;
import com.taldenix.android.nativeapp.action.ReceiverExecuter;
import com.taldenix.android.nativeapp.action.Refreshable;
import com.taldenix.android.nativeapp.action.task.ImageResizeTask;
import com.taldenix.android.nativeapp.caching.LruCacher;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.ImageEffectUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.NativeEffect;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.model.EmotionFace;
import com.taldenix.android.nativeapp.model.SunshineWeather;
import com.taldenix.android.nativeapp.sticker.StickerController;
import com.taldenix.android.nativeapp.view.HorizontalListView;
import com.taldenix.android.nativeapp.view.PageIndicatorNew;
import com.taldenix.android.nativeapp.view.XmasEffectSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageEffectActivity extends Activity implements Refreshable {

	private final Logger logger = Logger.getInstance(getClass());
	/**
	 * Shared anti-aliased paint that doLonelyEffect uses to copy the native result onto a fresh
	 * mutable canvas.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private ExitReceiver signOutReceiver;
	/**
	 * Decoded source image that every filter reads; doRotate replaces it, and each replacement
	 * must be followed by feeding camera360 and clearing the cache, or cached and native results
	 * would show the old orientation.
	 */
	private Bitmap originalBitmap;
	/**
	 * Surface view used only for XMAS_ICE; it is shut down and set to null before another effect
	 * renders and before saving, so a non-null value means the ice effect is on screen.
	 */
	private XmasEffectSurfaceView drawSthView;
	private Effect currentEffect;
	private Image360JNI camera360;
	private NativeEffect nativeEffect;
	/**
	 * Kept so doEffectProcess can check the running task before starting another one.
	 */
	private AsyncTask<Void, Void, Void> effectProcessTask;
	private String fromActivityString;
	private String tempFilePath;
	private ImageView imagePreview;
	public RelativeLayout imgPreviewParentLayout;
	private View reSelectButton;
	/**
	 * Sum of all 90-degree turns since the image was loaded; it is not reduced modulo 360, so
	 * after three taps it holds 270 and onResume replays one 270-degree rotation on a freshly
	 * decoded image.
	 */
	private int angle = 0;
	/**
	 * Bitmap currently shown for the chosen effect; it can be originalBitmap itself, so code that
	 * recycles it compares identity first.
	 */
	private Bitmap tempShowBitmap;
	private AdapterView<ListAdapter> effectBar;
	private EffectImagesAdapter samplesAdapter;
	/**
	 * Local LRU cache of rendered effect bitmaps keyed by Effect.name(), plus the extra key
	 * lower_ice for the second XMAS_ICE layer.
	 */
	private LruCacher<Bitmap> cacher;
	private LinearLayout holder;
	/**
	 * Set only by onRestoreInstanceState so the next onResume re-applies the saved rotation or
	 * effect once, then cleared.
	 */
	private boolean restore;
	/**
	 * Table-filtered second layer for XMAS_ICE, handed with tempShowBitmap to the surface view.
	 */
	private Bitmap lower;
	private Matrix matrix;
	private boolean is_from_main = false;
	/**
	 * Set when a new picture is picked so onResume does not re-run the old effect while this
	 * screen hands off to the crop screen.
	 */
	private boolean goToCropImage = false;
	private TextView filtersProvideText;
	private RelativeLayout frameLoadingLayout;
	private boolean needResize = false;
	private boolean isStickerUsed;
	/**
	 * Clock fields are captured once in onCreate; effect listing, loading tips and sunshine texts
	 * read these values, so they do not advance while the screen stays open.
	 */
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	private Calendar ca;
	public RelativeLayout root;
	private RadioGroup bottom_radio_group;
	private AdapterView<ListAdapter> emotionBar;
	private EmotionsAdapter emotionsAdapter;
	private ImageView imageCW;
	/**
	 * Holds the placed stickers; combineFinalBitmap draws them into the saved image.
	 */
	private StickerController stickerCtl;
	private List<EmotionFace> emotionFaceList1;
	private List<EmotionFace> emotionFaceList2;
	private List<EmotionFace> emotionFaceList3;
	private List<List<EmotionFace>> emotions1;
	private List<List<EmotionFace>> emotions2;
	private List<List<EmotionFace>> emotions3;
	private View windowView1;
	private View windowView2;
	private View windowView3;
	/**
	 * Grid adapters of each sticker pop-up, one per page, built by getWindowView the first time
	 * that set is opened; StickerItemClickListener reads the tapped sticker back from them.
	 */
	private List<EmotionGridAdapter> gridAdapterList1;
	private List<EmotionGridAdapter> gridAdapterList2;
	private List<EmotionGridAdapter> gridAdapterList3;
	private ExecutorService singleExecutor = Executors
			.newSingleThreadExecutor();
	private SunshineWeather weather;
	/**
	 * Stickers per pager page; with the three-column grids built in getWindowView, a full page
	 * holds two rows.
	 */
	private static final int FACE_NUM_ONE_PAGE = 6;
	/**
	 * Index of the visible real page in each sticker pager, already shifted past the leading empty
	 * page, so page 1 of the pager is stored as 0.
	 */
	private int currentPagePosition1;
	private int currentPagePosition2;
	private int currentPagePosition3;
	/**
	 * Sticker counts per set; initEmotionList turns them into resource names numbered from 01, for
	 * example sticker_jxp_01 to sticker_jxp_17.
	 */
	private static final int STICKER_NUM_JXP = 17;
	private static final int STICKER_NUM_KXY = 24;
	private static final int STICKER_NUM_RYM = 14;
	/**
	 * False after the last sunshine rendering found no weather data; then the confirm button saves
	 * no weather and onPostExecute shows the plain original with a failure toast.
	 */
	private boolean doWeatherCache = true;
	private View confirmButton;
	private View rl_guide;
	private ImageView iv_guide;
	private PopupWindow popUpWindow;
	/**
	 * Sticker set last tapped, 0 to 2 in Emotion enum order; it selects which adapter list, page
	 * position and id mapping a sticker tap uses.
	 */
	private int currentStickerPos;
	/**
	 * 0 while the filter tab is active and 1 for stickers; the XMAS_ICE surface view is told to
	 * block its own touch handling whenever this is 1.
	 */
	private int currentRadioPos;

	public ResponseMessage response;
	ReceiverExecuter receiverExecuter;
	public ImageView loadingImgView;
	private double latitude;
	private double longitude;
	private TDFunctions tdFunctions;
	private String tdStickerLabel;
	private ImageView stickerNewBubble;
	private Bitmap effectLayerBitmap;
	private Bitmap sunShineBitmap;
	private Bitmap FrameLoadingBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// action 模块
		receiverExecuter = new ReceiverExecuter(this, this);
		// Bitmap cache stored locally under the name imageeffect; onDestroy and doRotate clear it.
		cacher = LruCacher.newInstance(this, Bitmap.class, 0, "imageeffect",
				LruCacher.CACHE_LEVEL.LOCAL);
		if (signOutReceiver == null) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver,
					ActivityUtil.getExitIntentFilter());
		}

		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.image_effect_new);

		tdFunctions = TDFunctions.newInstance(this);
		// 时间模块
		ca = Calendar.getInstance();
		year = ca.get(Calendar.YEAR);
		month = ca.get(Calendar.MONTH);
		day = ca.get(Calendar.DAY_OF_MONTH);
		hour = ca.get(Calendar.HOUR_OF_DAY);
		minute = ca.get(Calendar.MINUTE);

		// 清空缓存数据
		PrefUtil.clearScreenWeather(getBaseContext());

		// 初始化360特效的JNI
		camera360 = new Image360JNI();
		// The verification result is only logged; the screen continues either way.
		if (camera360.Verify("YOUR_IMAGE360_SDK_KEY")) {
			logger.d("Image360 SDK Verify OK");
		} else {
			logger.d("Image360 SDK Verify Fail");
		}
		// Test calls into both native libraries; their return values are only written to the log.
		int testValue = camera360.test(10);
		logger.d("Image360 value:" + testValue);

		// 初始化一般特效的JNI
		nativeEffect = new NativeEffect();
		testValue = nativeEffect.test(10);
		logger.d("NativeEffect value:" + testValue);

		// 实例化view
		effectBar = (HorizontalListView) findViewById(R.id.effect_bar_horizontal);
		root = (RelativeLayout) findViewById(R.id.effect_root);
		imgPreviewParentLayout = (RelativeLayout) findViewById(R.id.image_preview_parent);

		iv_guide = (ImageView) findViewById(R.id.iv_guide);
		rl_guide = findViewById(R.id.rl_guide);
		filtersProvideText = (TextView) findViewById(R.id.text_filters_provide);
		confirmButton = findViewById(R.id.imageprocess_confirm);
		// Weather is persisted only when the sunshine effect is chosen and its last rendering had
		// weather data; the upload task starts in every case.
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (weather != null && doWeatherCache) {
					if (Effect.NEUTROGENA == currentEffect) {
						PrefUtil.saveScreenWeather(getBaseContext(), weather);
					}
				}
				new UploadPhotoTask().execute();
			}
		});

		reSelectButton = findViewById(R.id.imageprocess_repick);
		// Re-picking needs external storage; without it only a toast is shown and the current
		// image stays.
		reSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (ActivityUtil.isSDCARDMounted()) {
					ActivityUtil.pickImageOrShowDialog(ImageEffectActivity.this);
				} else {
					Toast.makeText(ImageEffectActivity.this,
							getString(R.string.message_no_sdcard),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		imagePreview = (ImageView) findViewById(R.id.image_preview);
		holder = (LinearLayout) findViewById(R.id.ll_holder);
		// The preview is a square sized to the shorter screen side, e.g. a 720x1280 display gives
		// 720 px; the three sticker parents lose 4, 5 and 6 dp respectively and the preview itself
		// 6 dp.
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		int displayHeight = getResources().getDisplayMetrics().heightPixels;
		int imagePreviewSize = displayWidth < displayHeight ? displayWidth
				: displayHeight;
		ViewGroup.LayoutParams imagePreviewLayoutParams3 = findViewById(
				R.id.image_sticker_parent3).getLayoutParams();
		imagePreviewLayoutParams3.width = imagePreviewSize
				- ViewUtil.dipToPx(this, 4);
		imagePreviewLayoutParams3.height = imagePreviewSize
				- ViewUtil.dipToPx(this, 4);

		ViewGroup.LayoutParams imagePreviewLayoutParams2 = findViewById(
				R.id.image_sticker_parent2).getLayoutParams();
		imagePreviewLayoutParams2.width = imagePreviewSize
				- ViewUtil.dipToPx(this, 5);
		imagePreviewLayoutParams2.height = imagePreviewSize
				- ViewUtil.dipToPx(this, 5);

		ViewGroup.LayoutParams imagePreviewLayoutParams1 = findViewById(
				R.id.image_sticker_parent1).getLayoutParams();
		imagePreviewLayoutParams1.width = imagePreviewSize
				- ViewUtil.dipToPx(this, 6);
		imagePreviewLayoutParams1.height = imagePreviewSize
				- ViewUtil.dipToPx(this, 6);

		ViewGroup.LayoutParams imagePreviewLayoutParams = imagePreview
				.getLayoutParams();
		imagePreviewLayoutParams.width = imagePreviewSize
				- ViewUtil.dipToPx(this, 6);
		imagePreviewLayoutParams.height = imagePreviewSize
				- ViewUtil.dipToPx(this, 6);
		// Caps the preview at 600 px, the same fixed size that doRotate crops to and that the
		// XMAS_ICE surface view is scaled from.
		imagePreview.setMaxWidth(600);
		imagePreview.setMaxHeight(600);

		bottom_radio_group = (RadioGroup) findViewById(R.id.bottom_radio_group);

		stickerNewBubble = (ImageView) findViewById(R.id.img_sticker_new_bubble);
		// The new-sticker bubble shows until the sticker tab is opened once, which stores false in
		// preferences.
		if (PrefUtil.getShowStickerBubble(this)) {
			stickerNewBubble.setVisibility(View.VISIBLE);
		} else {
			stickerNewBubble.setVisibility(View.GONE);
		}

		// The filter tab is checked before the listener is attached, so this initial selection
		// sends no analytics event and changes no views.
		bottom_radio_group.check(R.id.rb_image_filter);
		bottom_radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Sticker bar inflated from the ViewStub on the first visit to the sticker
					// tab; it stays null until then, so the filter case tests emotionBar before
					// touching it.
					private View inflatedView;

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_image_filter:
							tdFunctions
									.onEvent(
											ImageEffectActivity.this,
											getString(R.string.td_event_id_photo_edit_click),
											"Filter");
							// Clears sticker focus so no sticker keeps its selection frame while
							// filters are being chosen.
							ImageEffectActivity.this.stickerCtl
									.setFocusSticker(null);
							currentRadioPos = 0;
							// Re-enables touch on the XMAS_ICE surface view, which the sticker tab
							// had blocked.
							if (ImageEffectActivity.this.drawSthView != null)
								ImageEffectActivity.this.drawSthView
										.setBlockTouch(false);
							effectBar.setVisibility(View.VISIBLE);
							if (emotionBar != null)
								inflatedView.setVisibility(View.INVISIBLE);
							break;
						case R.id.rb_image_sticker:
							tdFunctions
									.onEvent(
											ImageEffectActivity.this,
											getString(R.string.td_event_id_photo_edit_click),
											"Sticker");
							stickerNewBubble.setVisibility(View.GONE);
							PrefUtil.setShowStickerBubble(
									ImageEffectActivity.this, false);
							currentRadioPos = 1;
							if (ImageEffectActivity.this.drawSthView != null)
								ImageEffectActivity.this.drawSthView
										.setBlockTouch(true);
							effectBar.setVisibility(View.INVISIBLE);
							// A ViewStub can be inflated only once, so emotionBar being non-null
							// marks that inflation already happened and later visits just show the
							// view again.
							if (emotionBar == null) {
								ViewStub stickerStub = (ViewStub) findViewById(R.id.sticker_viewstub);
								inflatedView = stickerStub.inflate();
								emotionBar = (HorizontalListView) inflatedView
										.findViewById(R.id.emotion_bar_horizontal);
								// -1 is the same value the pop-up's dismiss listener sets, leaving
								// no sticker set marked as chosen.
								emotionsAdapter = new EmotionsAdapter(
										ImageEffectActivity.this, -1);
								List<Emotion> list = Emotion.toList();
								emotionsAdapter.addAll(list);
								emotionBar.setAdapter(emotionsAdapter);

								emotionBar
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												ImageEffectActivity.this.stickerCtl
														.setFocusSticker(null);
												tdFunctions
														.onEvent(
																ImageEffectActivity.this,
																getResources()
																		.getString(
																				R.string.td_event_id_sticker_click),
																getResources()
																		.getString(
																				R.string.td_event_label_sticker_click)
																		+ position);
												// Records which set was tapped so the grid listener
												// and page listener read the matching adapters and
												// positions, then highlights it and opens that set's
												// pop-up.
												currentStickerPos = position;
												emotionsAdapter
														.setCurrentChoose(position);
												emotionsAdapter
														.notifyDataSetChanged();
												showEmotionsWindow(
														getWindowView(position),
														view);
											}
										});
							}
							inflatedView.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
				});

		imageCW = (ImageView) findViewById(R.id.image_cw_90);
		imageCW.setClickable(true);
		imageCW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRotateAndChangeCurrentAngle(90);
			}
		});
		// Without an image path there is nothing to edit, so the activity finishes.
		tempFilePath = this.getIntent().getStringExtra("image_process");
		if (tempFilePath == null) {
			this.finish();
		}
		needResize = this.getIntent().getBooleanExtra("need_resize", false);
		fromActivityString = this.getIntent().getStringExtra("from_activity");
		currentEffect = Effect.NORMAL;
		// originalBitmap is still null at this point; init() or refresh() decodes it later.
		tempShowBitmap = originalBitmap;
		is_from_main = this.getIntent().getBooleanExtra("IS_FROM_MAIN", false);
		samplesAdapter = new EffectImagesAdapter(this, 0);
		// Index 3 of the fresh list is NEUTROGENA, the sunshine effect; it is dropped in the
		// months the two tests select, and the tests exclude each other (month 7 versus months up
		// to 3 or from 8), so at most one removal happens.
		List<Effect> list = Effect.toList();
		if (year >= 2013) {
			if (month <= 3 || month >= 8) {
				list.remove(3);
			}
			if (month == 7 && day > 24) {
				list.remove(3);
			}
		}
		samplesAdapter.addAll(list);
		effectBar.setAdapter(samplesAdapter);
		// A filter tap drops sticker focus, records the effect, highlights it and renders it,
		// using the cache when possible.
		effectBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageEffectActivity.this.stickerCtl.setFocusSticker(null);
				currentEffect = (Effect) samplesAdapter.getItem(position);
				samplesAdapter.setCurrentChoose(position);
				doEffectProcess(false);
			}
		});
		// With need_resize the image is prepared by ImageResizeTask and init() runs later through
		// refresh(); otherwise the file is decoded straight away.
		if (needResize) {
			new ImageResizeTask(this, this, getIntent()).execute();
		} else {
			init();
		}
		// Created after the layout exists; sticker data is built right away while pop-up views are
		// only built on first tap.
		stickerCtl = new StickerController(this);
		initEmotionList();
		// Passes height divided by width as a double, e.g. 800 by 480 gives about 1.67.
		hack4DamnDevices(new Double(displayHeight).doubleValue()
				/ new Double(displayWidth).doubleValue());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while a new pick is being handed to the crop screen, so the old image is not
		// reprocessed.
		if (!goToCropImage) {
			if (restore) {
				// After recreation a saved rotation is replayed first; doRotate itself re-renders
				// the current effect, so the effect branch is only needed when no rotation was
				// saved.
				if (angle != 0) {
					doRotate(angle);
				} else if ((currentEffect != null)
						&& (!Effect.NORMAL.equals(currentEffect))) {
					doEffectProcess(true);
				}
			} else if (Effect.XMAS_ICE == ImageEffectActivity.this.currentEffect) {
				doEffectProcess(true);
			}
			restore = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the holder's children detaches the XMAS_ICE surface view while the screen is
		// not visible.
		if (holder != null) {
			holder.removeAllViews();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cacher != null) {
			cacher.clear();
		}
		if (this.receiverExecuter != null) {
			receiverExecuter.release();
			receiverExecuter = null;
		}
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(this.signOutReceiver);
		if (this.stickerCtl != null) {
			stickerCtl.onDestory();
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back first closes an open sticker pop-up and only finishes the screen when none is
		// showing; the key is consumed in both cases.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (popUpWindow != null && popUpWindow.isShowing()) {
				popUpWindow.dismiss();
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Only applies when height divided by width is at most 1.5, e.g. 480 by 320 gives 1.5 and
	 * qualifies while 800 by 480 gives 1.67 and does not; landscape sizes always qualify. It
	 * shrinks the title bar and filter bar and re-anchors the rotate icon and the filters text.
	 */
	private void hack4DamnDevices(double rate) {
		if (rate <= 1.5) {
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.layout_title);
			ViewGroup.LayoutParams titleLayoutLayoutParams = titleLayout
					.getLayoutParams();
			ViewGroup.LayoutParams effectBarLayout = effectBar.getLayoutParams();
			RelativeLayout.LayoutParams imageCWParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams filtersProvideTextParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			titleLayoutLayoutParams.height = ViewUtil.dipToPx(this, 36);
			effectBarLayout.height = ViewUtil.dipToPx(this, 55);

			// These margins are raw pixels, not dp.
			imageCWParams.setMargins(0, 2, 2, 0);
			imageCWParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			filtersProvideTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			imageCW.setLayoutParams(imageCWParams);
			filtersProvideText.setLayoutParams(filtersProvideTextParams);
		}
	}

	/**
	 * Decodes the picked file, shows it, and hands a full-quality JPEG copy to camera360 after
	 * freeing any image it held, so camera360 effects work on the same picture as the native ones.
	 */
	private void init() {
		originalBitmap = BitmapFactory.decodeFile(tempFilePath);
		imagePreview.setImageBitmap(originalBitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] tempBytes = baos.toByteArray();
		camera360.FreeImage();
		boolean setImageResult = camera360.SetImageFromJpegData(tempBytes,
				tempBytes.length, 50);
		logger.d("setImageResult = " + setImageResult);
		System.gc();
	}

	/**
	 * Starts a new EffectProcessTask only when ActivityUtil.checkTask returns false for the
	 * current one; if starting throws, the user sees a failure toast and the screen closes.
	 */
	private void doEffectProcess(boolean fromResume) {
		if (!ActivityUtil.checkTask(effectProcessTask)) {
			try {
				effectProcessTask = new EffectProcessTask(fromResume)
						.execute();
			} catch (Exception e) {
				Toast.makeText(ImageEffectActivity.this,
						getString(R.string.message_operation_failed),
						Toast.LENGTH_SHORT).show();
				logger.e("exception in effectProcessTask", e);
				this.finish();
			}
		}
	}

	/**
	 * Builds the loading and pick-photo dialogs requested through showDialog with these ids.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DialogId.LOADING:
			return DialogFactory.createLoadingDialog(this);
		case DialogId.PICK_PHOTO:
			return DialogFactory.createPickPhotoDialog(this);
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Gallery or camera picks go through PickImageResultTask to the crop screen; a JP camera pick
	 * opens a new effect screen and closes this one. goToCropImage keeps onResume from
	 * reprocessing in between.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if ((requestCode == RequestCodeId.PICK_IMAGE_FROM_GALLERY) || (requestCode == RequestCodeId.PICK_IMAGE_FROM_CAMERA)) {
				goToCropImage = true;
				new PickImageResultTask(requestCode, data, this,
						CropImageActivity.class, true)
						.setFromMain(is_from_main).execute();
			} else if (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA) {
				goToCropImage = true;
				ActivityUtil.toImageEffectFromJPcamera(this, data,
						fromActivityString, is_from_main);
				finish();
			}
		} else if ((resultCode == RESULT_FIRST_USER) && (requestCode == RequestCodeId.PICK_IMAGE_FROM_JP_CAMERA)) {
			String other = data.getStringExtra("other");
			if ("gallary".equals(other)) {
				ActivityUtil.pickImageFromGallery(this);
			} else if (data.getBooleanExtra("closed", false)) {
				finish();
			}
		}
	}

	/**
	 * Single lookup-table filter for YELLOWING: the table image is decoded, applied to
	 * originalBitmap natively and recycled; any failure is rethrown unchecked and caught in
	 * doInBackground.
	 */
	private Bitmap doValenciaEffect() {
		try {
			InputStream is = getResources().openRawResource(
					R.raw.valencia_table);
			Bitmap table = BitmapFactory.decodeStream(is);
			is.close();
			Bitmap bitmap = nativeEffect.doTableInC(originalBitmap, table);
			table.recycle();
			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * XPROII combines three decoded layers (overlay, table and multiply) in one native call, then
	 * recycles all three; only the returned bitmap survives.
	 */
	private Bitmap doXproiiEffect() {
		try {
			InputStream is = getResources().openRawResource(
					R.raw.xproii_overlay);
			Bitmap overlay = BitmapFactory.decodeStream(is);
			is.close();

			is = getResources().openRawResource(R.raw.xproii_table);
			Bitmap table = BitmapFactory.decodeStream(is);
			is.close();

			is = getResources().openRawResource(R.raw.xproii_mutiply);
			Bitmap mutiply = BitmapFactory.decodeStream(is);
			is.close();

			Bitmap bitmap = nativeEffect.doOverlayTableMultiplyInC(
					originalBitmap, table, overlay, mutiply);

			overlay.recycle();
			table.recycle();
			mutiply.recycle();

			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * SIERRA applies a table plus an overlay natively and recycles both inputs.
	 */
	private Bitmap doSierraEffect() {
		try {
			InputStream is = getResources().openRawResource(
					R.raw.sierra_overlay);
			Bitmap overlay = BitmapFactory.decodeStream(is);
			is.close();

			is = getResources().openRawResource(R.raw.sierra_table);
			Bitmap table = BitmapFactory.decodeStream(is);
			is.close();

			Bitmap bitmap = nativeEffect.doOverlayTableInC(originalBitmap,
					table, overlay);

			overlay.recycle();
			table.recycle();

			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Top layer of XMAS_ICE: the given mask and overlay resources are passed with originalBitmap
	 * to doGuassianSrcOverOverlayInC, then recycled.
	 */
	private Bitmap doXmasUpperEffect(int maskId, int overlayId) {
		try {
			InputStream is = getResources().openRawResource(maskId);
			Bitmap dstOver = BitmapFactory.decodeStream(is);
			is.close();
			is = getResources().openRawResource(overlayId);
			Bitmap overLay = BitmapFactory.decodeStream(is);
			is.close();
			Bitmap bitmap = nativeEffect.doGuassianSrcOverOverlayInC(
					originalBitmap, dstOver, overLay);
			dstOver.recycle();
			overLay.recycle();
			System.gc();
			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Bottom layer of XMAS_ICE: a plain table filter on originalBitmap using the given table
	 * resource.
	 */
	private Bitmap doXmasLowerEffect(int tab) {
		try {
			InputStream is = getResources().openRawResource(tab);
			Bitmap table = BitmapFactory.decodeStream(is);
			is.close();
			Bitmap bitmap = nativeEffect.doTableInC(originalBitmap, table);
			table.recycle();
			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * LOFI uses the same overlay-plus-table native call as SIERRA with its own two resources.
	 */
	private Bitmap doLofiEffect() {
		try {
			InputStream is = getResources().openRawResource(R.raw.lofi_overlay);
			Bitmap overlay = BitmapFactory.decodeStream(is);
			is.close();

			is = getResources().openRawResource(R.raw.lofi_table);
			Bitmap table = BitmapFactory.decodeStream(is);
			is.close();

			Bitmap bitmap = nativeEffect.doOverlayTableInC(originalBitmap,
					table, overlay);
			overlay.recycle();
			table.recycle();

			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * BLACK_WHITE uses a dedicated native call that takes a table and a layer.
	 */
	private Bitmap doBlackWhiteEffect() {
		try {
			InputStream is = getResources().openRawResource(
					R.raw.black_white_overlay);
			Bitmap layer = BitmapFactory.decodeStream(is);
			is.close();
			is = getResources().openRawResource(R.raw.black_white_table);
			Bitmap table = BitmapFactory.decodeStream(is);
			is.close();
			Bitmap bitmap = nativeEffect.doBlackWhiteOverlayTableInC(
					originalBitmap, table, layer);
			table.recycle();
			layer.recycle();
			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * WARM_CATT applies an overlay and table natively; COLD_CATT below is identical apart from its
	 * resources.
	 */
	private Bitmap doWarmCattEffect() {
		try {
			InputStream is = getResources().openRawResource(
					R.raw.warm_catt_overlay);
			Bitmap layer = BitmapFactory.decodeStream(is);
			is.close();
			is = getResources().openRawResource(R.raw.warm_catt_table);
			Bitmap table = BitmapFactory.decodeStream(is);
			is.close();
			Bitmap bitmap = nativeEffect.doOverlayTableInC(originalBitmap,
					table, layer);
			layer.recycle();
			table.recycle();
			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Used for SHARPEN; it only calls the native sharpen with the argument 1.
	 */
	private Bitmap doHDRLightEffect() {
		try {
			Bitmap bitmap = nativeEffect.doSharpenInC(originalBitmap, 1);
			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * LONELY first lowers saturation to 0.16, then applies overlay and table to that copy, copies
	 * the result onto a new ARGB_8888 canvas of the original size, and draws a mark image over it
	 * with src-over.
	 */
	private Bitmap doLonelyEffect() {
		try {
			Bitmap result = ImageEffectUtil.setSaturation(originalBitmap,
					0.16f);

			InputStream is = getResources().openRawResource(
					R.raw.single_overlay);
			Bitmap layer = BitmapFactory.decodeStream(is);
			is.close();
			is = getResources().openRawResource(R.raw.single_table);
			Bitmap table = BitmapFactory.decodeStream(is);
			is.close();

			Bitmap bitmap = nativeEffect.doOverlayTableInC(result, table, layer);
			result.recycle();
			layer.recycle();
			table.recycle();

			// A Canvas needs a mutable bitmap, so a fresh one is created and the native result is
			// drawn into it before the mark is painted.
			result = Bitmap.createBitmap(originalBitmap.getWidth(),
					originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			bitmap.recycle();

			is = getResources().openRawResource(R.raw.single_mark);
			Bitmap temp = BitmapFactory.decodeStream(is);
			is.close();
			ImageEffectUtil.srcOverBitmap(canvas, temp);
			bitmap = result;
			temp.recycle();
			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Bitmap doColdCattEffect() {
		try {
			InputStream is = getResources().openRawResource(
					R.raw.cold_catt_overlay);
			Bitmap layer = BitmapFactory.decodeStream(is);
			is.close();
			is = getResources().openRawResource(R.raw.cold_catt_table);
			Bitmap table = BitmapFactory.decodeStream(is);
			is.close();
			Bitmap bitmap = nativeEffect.doOverlayTableInC(originalBitmap,
					table, layer);
			layer.recycle();
			table.recycle();
			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * LOVE_LIFE applies one overlay natively, copies the result to a mutable ARGB_8888 bitmap so a
	 * Canvas can draw on it, and then paints a second src-over layer.
	 */
	private Bitmap doLoveLifeEffect() {
		try {
			InputStream is = getResources().openRawResource(R.raw.lay_overlay);
			Bitmap layer = BitmapFactory.decodeStream(is);
			is.close();

			Bitmap bitmap = nativeEffect.doOverlayInC(originalBitmap, layer);
			layer.recycle();

			layer = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap.recycle();
			bitmap = layer;

			Canvas canvas = new Canvas(bitmap);
			is = getResources().openRawResource(R.raw.lay_srcover);
			layer = BitmapFactory.decodeStream(is);
			is.close();
			ImageEffectUtil.srcOverBitmap(canvas, layer);

			layer.recycle();
			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Updates the running angle before rotating, so a saved state replays the total turn; doRotate
	 * alone is used when replaying.
	 */
	private void doRotateAndChangeCurrentAngle(int rotateAngle) {
		this.angle += rotateAngle;
		doRotate(rotateAngle);
	}

	/**
	 * Rotates only the 600x600 region at the top-left of originalBitmap, so the source must be at
	 * least 600 px in each direction or createBitmap throws. The old bitmap is recycled, camera360
	 * is reloaded, the cache is cleared because cached results have the old orientation, and the
	 * current effect is rendered again.
	 */
	private void doRotate(int rotateAngle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateAngle);
		Bitmap temp = originalBitmap;
		originalBitmap = Bitmap.createBitmap(temp, 0, 0, 600, 600, matrix,
				true);
		// The preview is cleared before recycling so it never tries to draw a recycled bitmap.
		imagePreview.setImageBitmap(null);
		temp.recycle();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] tempBytes = baos.toByteArray();
		camera360.FreeImage();
		boolean setImageResult = camera360.SetImageFromJpegData(tempBytes,
				tempBytes.length, 50);
		logger.d("setImageResult = " + setImageResult);
		cacher.clear();
		System.gc();
		doEffectProcess(false);
	}

	/**
	 * Runs a camera360 effect on the image last given to it; an empty pixel array yields null,
	 * otherwise the pixels become an ARGB_8888 bitmap sized by camera360's own width and height.
	 */
	private Bitmap do360Effect(Effect effect) {
		int[] effectBitmapData = camera360.ProcessEffectImage(
				effect.getEffectParam(), false);
		Bitmap effectBitmap = null;
		if (effectBitmapData.length > 0) {
			effectBitmap = Bitmap.createBitmap(effectBitmapData,
					camera360.GetImageWidth(), camera360.GetImageHeight(),
					Bitmap.Config.ARGB_8888);
		}
		return effectBitmap;
	}

	/**
	 * Filters in filter bar order. Each constant holds a sample image, a label and a camera360
	 * parameter; the four with a non-empty parameter (HDR_LIGHT, LOMO_FALL, LOMO_FILM,
	 * RETRO_YELLOW) are exactly the ones doInBackground sends to do360Effect. The list index 3
	 * that onCreate may remove is NEUTROGENA.
	 */
	public enum Effect {
		NORMAL(R.drawable.effect_taldenix_original, R.string.effect_normal, ""),
		COLD_CATT(R.drawable.effect_taldenix_cold, R.string.effect_cold_catt,
				""), LOVE_LIFE(R.drawable.effect_taldenix_lovelife,
				R.string.effect_love_life, ""), NEUTROGENA(
				R.drawable.effect_taldenix_sunshine, R.string.effect_sunshine,
				""), lomo(R.drawable.effect_taldenix_lomo, R.string.effect_lomo,
				""), XMAS_ICE(R.drawable.effect_taldenix_snow,
				R.string.effect_snow, ""), YELLOWING(
				R.drawable.effect_taldenix_yellowing, R.string.effect_yellowing,
				""), HDR_LIGHT(R.drawable.effect_taldenix_hdr_light,
				R.string.effect_hdr_light, "effect=taldenix_hdr_light"), LONELY(
				R.drawable.effect_taldenix_single, R.string.effect_single, ""), WARM_CATT(
				R.drawable.effect_taldenix_warm, R.string.effect_warm_catt, ""), LOMO_FALL(
				R.drawable.effect_taldenix_lomo_fall, R.string.effect_lomo_fall,
				"effect=taldenix_lomo_fall"), XPROII(
				R.drawable.effect_taldenix_xproii, R.string.effect_xproii, ""), SIERRA(
				R.drawable.effect_taldenix_sierra, R.string.effect_sierra, ""), LOFI(
				R.drawable.effect_taldenix_lofi, R.string.effect_lofi, ""), SHARPEN(
				R.drawable.effect_taldenix_sharpen, R.string.effect_sharpen, ""), LOMO_FILM(
				R.drawable.effect_taldenix_lomo_film, R.string.effect_lomo_film,
				"effect=taldenix_lomo_film"), RETRO_YELLOW(
				R.drawable.effect_taldenix_retro_yellow,
				R.string.effect_retro_yellow, "effect=taldenix_retro_yellow"), BLACK_WHITE(
				R.drawable.effect_taldenix_black_white, R.string.effect_bw, ""), ;

		private final int sampleImageId;
		private final int stringId;
		private final String effectParam;
		/**
		 * True exactly when effectParam is non-empty; onPostExecute uses it to show the
		 * filters-provided caption.
		 */
		private final boolean ifShow360;

		private Effect(int sampleImageId, int stringId, String effectParam) {
			this.sampleImageId = sampleImageId;
			this.stringId = stringId;
			this.effectParam = effectParam;
			if (TextUtils.isEmpty(effectParam)) {
				this.ifShow360 = false;
			} else {
				this.ifShow360 = true;
			}
		}

		public int getSampleImageId() {
			return sampleImageId;
		}

		public int getStringId() {
			return stringId;
		}

		public String getEffectParam() {
			return effectParam;
		}

		/**
		 * Returns a new mutable list on each call so onCreate can remove entries without affecting
		 * the enum.
		 */
		public static List<Effect> toList() {
			List<Effect> list = new ArrayList<Effect>();
			for (Effect e : Effect.values()) {
				list.add(e);
			}
			return list;
		}

		public boolean isIfShow360() {
			return ifShow360;
		}
	}

	/**
	 * Draws the tip over the decoded frame with size-26 text centred horizontally at baseline y
	 * 300, e.g. a 400 px frame and 200 px text start at x 100; returns null when the frame cannot
	 * be decoded.
	 */
	private Bitmap getLoadingBitmap(int sunshineLoadframe, String tip) {
		Bitmap loadFramePic = BitmapFactory.decodeStream(getResources()
				.openRawResource(sunshineLoadframe));
		if (loadFramePic == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(loadFramePic.getWidth(),
				loadFramePic.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(loadFramePic, 0, 0, null);
		Paint p = getPaint(26);
		float measureLen = p.measureText(tip);
		canvas.drawText(tip, (loadFramePic.getWidth() - measureLen) / 2, 300, p);
		return bitmap;
	}

	/**
	 * Builds the sunshine picture from weather: a time-of-day mask chosen by hour (6 to 10
	 * morning, 11 to 13 noon, 14 to 17 afternoon, otherwise the night image) is applied natively,
	 * then time, city, UV and temperature are drawn. Without weather it returns originalBitmap and
	 * clears doWeatherCache.
	 */
	private Bitmap doScreenSunshineEffect() {
		Bitmap bitmap = null;
		if (weather != null) {
			bitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
					originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			sunShineBitmap = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.raw.night_no_sunshine));
			// Pads minutes to two digits, e.g. 9 and 5 become 9:05.
			String currentTime = hour + ":"
					+ (minute < 10 ? "0" + minute : minute);
			String tempC = weather.getTempC();
			String UV = weather.getUVI();
			String city = weather.getCity();
			if (hour >= 6 && hour < 11)
				sunShineBitmap = BitmapFactory.decodeStream(getResources()
						.openRawResource(R.raw.morning_sunshine));
			else if (hour >= 11 && hour < 14)
				sunShineBitmap = BitmapFactory.decodeStream(getResources()
						.openRawResource(R.raw.noon_sunshine));
			else if (hour >= 14 && hour < 18)
				sunShineBitmap = BitmapFactory.decodeStream(getResources()
						.openRawResource(R.raw.afternoon_sunshine));
			// The city counts as English when its first character is an ASCII letter; text sizes
			// and positions then follow the English rules in drawStateName and drawCurrentTime.
			boolean isEn = false;
			char frt = city.charAt(0);
			if ((frt >= 'a' && frt <= 'z') || (frt >= 'A' && frt <= 'Z')) {
				isEn = true;
			}
			drawSunshineMask(canvas,
					nativeEffect.doSunshineMask(originalBitmap, sunShineBitmap));
			if (sunShineBitmap != null && !sunShineBitmap.isRecycled()) {
				sunShineBitmap.recycle();
			}
			drawSunshineMarkBitmap(canvas, currentTime, tempC, UV, city,
					originalBitmap.getHeight(), isEn);
			doWeatherCache = true;
		} else {
			doWeatherCache = false;
			bitmap = originalBitmap;
		}
		return bitmap;
	}

	/**
	 * The lowercase lomo constant uses an overlay and table applied natively, like WARM_CATT.
	 */
	private Bitmap doLomoEffect() {
		try {
			InputStream is = getResources().openRawResource(R.raw.lomo_overlay);
			Bitmap layer = BitmapFactory.decodeStream(is);
			is.close();
			is = getResources().openRawResource(R.raw.lomo_table);
			Bitmap table = BitmapFactory.decodeStream(is);
			is.close();
			Bitmap bitmap = nativeEffect.doOverlayTableInC(originalBitmap,
					table, layer);
			layer.recycle();
			table.recycle();
			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private SunshineWeather updateWeather2CN(SunshineWeather w)
			throws Exception {
		APIAgent agent = ActivityUtil.getAgent(getBaseContext());
		String jsonString = agent.updateSunshineWeather(
				PrefUtil.getAuthorization(getBaseContext()), w);
		SunshineWeather re = JsonUtil.toChSunshineWeather(jsonString, w);
		return re;
	}

	/**
	 * Restores angle and effect name and sets restore, which onResume uses to re-render once; a
	 * missing name falls back to NORMAL.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		angle = savedInstanceState.getInt("angle", 0);
		String currentEffectName = savedInstanceState.getString("currentEffect");
		currentEffect = currentEffectName == null ? Effect.NORMAL : Effect
				.valueOf(currentEffectName);
		restore = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Saves only the total angle and the effect name; valueOf in onRestoreInstanceState accepts it
	 * because it comes from name().
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("angle", angle);
		outState.putString("currentEffect", currentEffect == null ? Effect.NORMAL
				.name() : currentEffect.name());
	}

	/**
	 * Renders currentEffect off the main thread: onPreExecute tears down the old result and checks
	 * the cache, doInBackground renders and caches on a miss, and onPostExecute shows the bitmap
	 * or builds the XMAS_ICE surface view.
	 */
	public class EffectProcessTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Non-null after onPreExecute only on a cache hit, which makes doInBackground skip
		 * rendering.
		 */
		private Bitmap currentEffectBitmap;
		/**
		 * Tells onPostExecute whether the loading dialog must be removed.
		 */
		private boolean shownDialog;
		/**
		 * Brush bitmap decoded for every XMAS_ICE run, cache hit or not, and passed to the surface
		 * view.
		 */
		private Bitmap brush = null;
		private boolean fromResume = false;

		public EffectProcessTask(boolean fromResume) {
			this.fromResume = fromResume;
		}

		@Override
		protected void onPreExecute() {
			// Hides the guide overlay so a guide from an earlier XMAS_ICE run does not cover a
			// different effect.
			rl_guide.setVisibility(View.GONE);
			// Drops the previous result unless it is the shared originalBitmap; the preview is
			// cleared first so it never draws a recycled bitmap.
			if (tempShowBitmap != null && tempShowBitmap != originalBitmap) {
				imagePreview.setImageBitmap(null);
				tempShowBitmap.recycle();
				tempShowBitmap = null;
				System.gc();
			}
			// The ice surface view is stopped and detached for every effect change; onPostExecute
			// rebuilds it only for XMAS_ICE.
			if (drawSthView != null)
				drawSthView.shutdown();
			drawSthView = null;
			holder.removeAllViews();
			currentEffectBitmap = cacher.get(currentEffect.name());

			if (currentEffectBitmap != null) {
				shownDialog = false;
				tempShowBitmap = currentEffectBitmap;
				// A cached XMAS_ICE result still needs its lower layer from the cache and a
				// loading dialog while the surface view is built.
				if (currentEffect == Effect.XMAS_ICE) {
					lower = cacher.get("lower_ice");
					ImageEffectActivity.this.showDialog(DialogId.LOADING);
					shownDialog = true;
				}

			} else if (Effect.NORMAL == currentEffect) {
				shownDialog = false;
			} else if (Effect.NEUTROGENA == currentEffect) {
				if (fromResume) {
					shownDialog = true;
				} else {
					shownDialog = false;
					// Instead of the dialog, the sunshine effect shows a framed loading image in
					// the preview and a transparent full-size layer with a spinner below the title
					// bar.
					frameLoadingLayout = new RelativeLayout(getBaseContext());
					frameLoadingLayout.setBackgroundColor(Color.TRANSPARENT);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					layoutParams.addRule(RelativeLayout.BELOW,
							R.id.layout_title);
					RelativeLayout.LayoutParams loadingImgViewParams = new RelativeLayout.LayoutParams(
							(int) getResources().getDimension(
									R.dimen.width_dimen), (int) getResources()
									.getDimension(R.dimen.width_dimen));
					loadingImgViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					loadingImgView = new ImageView(getBaseContext());
					loadingImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					ProgressBar pb = new ProgressBar(getBaseContext());
					RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					String tip = "";
					// Between 6 and 18 inclusive the tip names the current time, e.g. 9 and 5 give
					// the find text, 9:05 and the sunshine text; other hours show the night tip.
					if (hour >= 6 && hour <= 18) {
						tip = getString(R.string.loading_tip_find)
								+ hour
								+ ":"
								+ (minute < 10 ? "0" + minute : minute)
								+ getString(R.string.loading_tip_sunshine);
					} else {
						tip = getString(R.string.loading_tip_night);
					}
					FrameLoadingBitmap = getLoadingBitmap(
							R.raw.sunshine_loadframe, tip);
					loadingImgView.setImageBitmap(FrameLoadingBitmap);
					imgPreviewParentLayout.addView(loadingImgView,
							loadingImgViewParams);
					frameLoadingLayout.addView(pb, progressParams);
					root.addView(frameLoadingLayout, layoutParams);
					// Consumes every touch so the screen underneath cannot be used while the
					// sunshine overlay is up.
					frameLoadingLayout.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
				}
			} else {
				// All other uncached effects show the modal loading dialog.
				ImageEffectActivity.this.showDialog(DialogId.LOADING);
				shownDialog = true;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (Effect.XMAS_ICE == currentEffect) {
					InputStream is = getResources().openRawResource(
							R.raw.brush);
					brush = BitmapFactory.decodeStream(is);
					is.close();
				}
				// Dispatches on the effect; exceptions from the helpers are caught below and only
				// logged, so onPostExecute still runs and shows whatever tempShowBitmap then
				// holds.
				if (currentEffectBitmap == null) {
					logger.d("EffectProcess: " + currentEffect.toString());
					if (Effect.NORMAL == currentEffect) {
						tempShowBitmap = originalBitmap;

					} else if (Effect.WARM_CATT == currentEffect) {
						tempShowBitmap = doWarmCattEffect();

					} else if (Effect.COLD_CATT == currentEffect) {
						tempShowBitmap = doColdCattEffect();

					} else if (Effect.LOVE_LIFE == currentEffect) {
						tempShowBitmap = doLoveLifeEffect();

					} else if (Effect.SHARPEN == currentEffect) {
						tempShowBitmap = doHDRLightEffect();

					} else if (Effect.LONELY == currentEffect) {
						tempShowBitmap = doLonelyEffect();

					} else if (Effect.BLACK_WHITE == currentEffect) {
						tempShowBitmap = doBlackWhiteEffect();

					} else if (Effect.LOFI == currentEffect) {
						tempShowBitmap = doLofiEffect();

					} else if (Effect.YELLOWING == currentEffect) {
						tempShowBitmap = doValenciaEffect();

					} else if (Effect.XPROII == currentEffect) {
						tempShowBitmap = doXproiiEffect();

					} else if (Effect.SIERRA == currentEffect) {
						tempShowBitmap = doSierraEffect();

					} else if (Effect.XMAS_ICE == currentEffect) {
						tempShowBitmap = doXmasUpperEffect(
								R.raw.xmas_ice_mask, R.raw.xmas_ice_overlay);
						lower = doXmasLowerEffect(R.raw.xmas_ice_table);

					} else if (Effect.NEUTROGENA == currentEffect) {
						// no bitmap is computed here for the sunshine effect

					} else if (Effect.lomo == currentEffect) {
						tempShowBitmap = doLomoEffect();

					} else {
						// Remaining effects are the four with a camera360 parameter.
						tempShowBitmap = do360Effect(currentEffect);
					}

					// Every effect except NORMAL stores its result under its enum name; XMAS_ICE
					// also stores lower under lower_ice, which onPreExecute reads back on a later
					// cache hit.
					if (Effect.NORMAL != currentEffect) {
						if (Effect.XMAS_ICE == currentEffect) {
							cacher.put("lower_ice", lower);
						} else if (Effect.NEUTROGENA == currentEffect
								&& doWeatherCache) {
							cacher.put(currentEffect.name(), tempShowBitmap);
							return null;
						}
						cacher.put(currentEffect.name(), tempShowBitmap);
					}

				}
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The caption appears only for effects rendered by camera360.
			if (!currentEffect.isIfShow360()) {
				filtersProvideText.setText("");
			} else {
				filtersProvideText.setText(R.string.filters_provide);
			}
			samplesAdapter.notifyDataSetChanged();
			// Positions the filter bar using the enum ordinal.
			effectBar.setSelection(currentEffect.ordinal());
			if ((currentEffect == Effect.XMAS_ICE)) {
				// The XMAS_ICE guide is shown until the first touch, which hides it and stores
				// false so it never appears again.
				if (PrefUtil.getShowXmasEffectGuide(getBaseContext())) {
					iv_guide.setImageResource(R.drawable.img_xmas_lead);
					rl_guide.setVisibility(View.VISIBLE);
					rl_guide.setOnTouchListener(new View.OnTouchListener() {
						private boolean first = true;

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (first) {
								iv_guide.setImageBitmap(null);
								rl_guide.setVisibility(View.GONE);
								PrefUtil.saveShowXmasEffectGuide(
										getBaseContext(), false);
								first = false;
							}
							// Returning false lets the touch continue to the views below the
							// guide.
							return false;
						}
					});
				}
				// The ice effect is drawn by a surface view in holder rather than the preview; its
				// size is 600 times the preview's x scale, e.g. a 540 px preview showing a 600 px
				// image at scale 0.9 gives 540 px.
				imagePreview.setImageBitmap(null);
				matrix = imagePreview.getImageMatrix();
				float[] values = new float[9];
				matrix.getValues(values);
				float scale = values[0];
				drawSthView = new XmasEffectSurfaceView(getBaseContext(),
						XmasEffectSurfaceView.TYPE.ICE, lower, tempShowBitmap,
						brush, !fromResume);
				drawSthView.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (600 * scale), (int) (600 * scale)));
				drawSthView.setScale(scale);
				// Touch is blocked while the sticker tab is active so the ice view does not react
				// to sticker gestures.
				drawSthView.setBlockTouch(currentRadioPos == 1 ? true : false);
				holder.addView(drawSthView);
				stickerCtl.setFocusSticker(null);
			} else if (Effect.NEUTROGENA == currentEffect) {
				// Removes the sunshine loading image and overlay added in onPreExecute; without
				// weather the original is shown with a failure toast.
				imgPreviewParentLayout.removeView(loadingImgView);
				root.removeView(frameLoadingLayout);
				root.invalidate();
				if (!doWeatherCache) {
					Toast.makeText(getBaseContext(),
							getString(R.string.loading_tip_temp_fail),
							Toast.LENGTH_SHORT).show();
					imagePreview.setImageBitmap(originalBitmap);
				} else {
					imagePreview.setImageBitmap(tempShowBitmap);
				}
			} else {
				imagePreview.setImageBitmap(tempShowBitmap);
			}
			// Only removes the dialog when onPreExecute marked it as shown.
			if (shownDialog)
				ImageEffectActivity.this.removeDialog(DialogId.LOADING);
		}
	}

	/**
	 * Saves the edit: onPreExecute tears down the live views and reads the preview scale,
	 * doInBackground merges stickers and writes a JPEG, and onPostExecute frees bitmaps and hands
	 * the file path on.
	 */
	private class UploadPhotoTask extends AsyncTask<Void, Void, Void> {

		private String newFilePath;
		private float scale;
		private Bitmap cache;
		private Bitmap output;

		private boolean ifSuccess = false;

		@Override
		protected void onPreExecute() {
			// The dialog and the disabled confirm button keep a second upload from starting while
			// this one runs.
			showDialog(DialogId.LOADING);
			confirmButton.setClickable(false);
			imgPreviewParentLayout.setVisibility(View.INVISIBLE);
			imagePreview.setImageBitmap(null);
			if (drawSthView != null) {
				// The XMAS_ICE result lives only in the surface view, so its bitmap is taken
				// before the view is shut down.
				cache = drawSthView.getBitmap();
				drawSthView.shutdown();
				drawSthView = null;
			}
			holder.removeAllViews();
			newFilePath = ActivityUtil.getTimeStampPhotoName();
			float[] values = new float[9];
			imagePreview.getImageMatrix().getValues(values);
			// values[0] is the preview matrix's x scale; its inverse maps sticker positions from
			// screen pixels to bitmap pixels, e.g. scale 0.9 gives 1.11.
			scale = values[0];
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				File f = new File(newFilePath);
				// Chooses the source: original with no effect, the ice surface bitmap for
				// XMAS_ICE, otherwise the displayed effect bitmap; stickers are merged in all but
				// the null-effect case.
				if (currentEffect == null) {
					output = originalBitmap;
				} else if (Effect.NORMAL == currentEffect) {
					output = combineFinalBitmap(originalBitmap, 1 / scale);
				} else if (Effect.XMAS_ICE == currentEffect) {
					output = combineFinalBitmap(cache, 1 / scale);
				} else {
					output = combineFinalBitmap(tempShowBitmap, 1 / scale);
				}
				// Written as JPEG with quality 85 to the timestamped path from ActivityUtil.
				output.compress(Bitmap.CompressFormat.JPEG, 85,
						new FileOutputStream(f));
				// The new file is passed to ActivityUtil.mountFile; success is only flagged after
				// this call returns.
				ActivityUtil.mountFile(ImageEffectActivity.this, f);
				ifSuccess = true;
			} catch (Exception e) {
				ifSuccess = false;
				logger.e(e.getMessage(), e);
			} finally {
				finish();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!ifSuccess) {
				Toast.makeText(ImageEffectActivity.this,
						getString(R.string.message_operation_failed),
						Toast.LENGTH_SHORT).show();
			} else {
				// After a successful save every working bitmap is recycled, since the screen is
				// about to close.
				if (originalBitmap != null && !originalBitmap.isRecycled()) {
					originalBitmap.recycle();
				}
				if (tempShowBitmap != null && !tempShowBitmap.isRecycled()) {
					tempShowBitmap.recycle();
				}
				if (FrameLoadingBitmap != null
						&& !FrameLoadingBitmap.isRecycled()) {
					FrameLoadingBitmap.recycle();
				}
				if (effectLayerBitmap != null
						&& !effectLayerBitmap.isRecycled()) {
					effectLayerBitmap.recycle();
				}
				if (output != null && !output.isRecycled()) {
					output.recycle();
				}
				System.gc();
				// The result carries the file path, the caller name, the effect name (NORMAL when
				// none) and whether stickers were merged; the same effect name is sent as an
				// analytics event.
				Intent returnIntent = new Intent();
				returnIntent
						.setAction("com.taldenix.android.intent.action.IMAGEUPLOADER");
				returnIntent.putExtra("image_process", newFilePath);
				returnIntent.putExtra("from_activity", fromActivityString);
				if (currentEffect == null) {
					returnIntent.putExtra("image_process_effect", "NORMAL");
					tdFunctions.onEvent(ImageEffectActivity.this,
							getString(R.string.td_event_id_photo_filter),
							"NORMAL");
				} else {
					returnIntent.putExtra("image_process_effect",
							currentEffect.toString());
					tdFunctions.onEvent(ImageEffectActivity.this,
							getString(R.string.td_event_id_photo_filter),
							currentEffect.toString());
				}
				returnIntent.putExtra("image_process_sticker", isStickerUsed);
				// Started from the main screen it opens PhotoActivity directly; otherwise the
				// caller receives the result as a broadcast.
				if (is_from_main) {
					returnIntent.setClass(ImageEffectActivity.this,
							PhotoActivity.class);
					ImageEffectActivity.this.startActivity(returnIntent);
				} else {
					sendBroadcast(returnIntent);
				}
			}
			// The screen closes after success and failure alike.
			removeDialog(DialogId.LOADING);
			ImageEffectActivity.this.finish();
		}
	}

	/**
	 * Refreshable callback; it only decodes and loads the image again through init().
	 */
	@Override
	public void refresh() {
		init();
	}

	/**
	 * Draws stickers only when at least one exists and not all are hidden; it then copies the
	 * bitmap to a mutable ARGB_8888 one, so the source is left unchanged, and sets isStickerUsed.
	 * Otherwise the same bitmap is returned.
	 */
	private Bitmap combineFinalBitmap(Bitmap bitmap, float scale) {
		Bitmap bitmap1 = bitmap;
		if (stickerCtl.stickerList.size() > 0 && !stickerCtl.isAllStickerHidden()) {
			isStickerUsed = true;
			bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap1);
			stickerCtl.drawCombineBitmap(canvas, scale, 0, 0);
		}
		return bitmap1;
	}

	/**
	 * The pop-up is created once and reused; each call swaps in the content view of the tapped set
	 * and shows it centred on root, 15 px below centre.
	 */
	private void showEmotionsWindow(View windowView, View anchor) {
		if (popUpWindow == null) {
			popUpWindow = new PopupWindow(windowView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popUpWindow.setBackgroundDrawable(new BitmapDrawable());
			// A touch outside the pop-up dismisses it and is consumed.
			popUpWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						if (popUpWindow.isShowing()) {
							popUpWindow.dismiss();
						}
						return true;
					}
					return false;
				}
			});
			// Dismissing the pop-up clears the highlighted sticker set.
			popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					emotionsAdapter.setCurrentChoose(-1);
					emotionsAdapter.notifyDataSetChanged();
				}
			});
		}
		popUpWindow.setAnimationStyle(R.style.sticker_window_anim);
		popUpWindow.setFocusable(true);
		popUpWindow.setContentView(windowView);
		popUpWindow.showAtLocation(root, Gravity.CENTER, 0, 15);
	}

	/**
	 * Handles taps inside a sticker grid: finds the tapped sticker through the set and page last
	 * shown, closes the pop-up, reports an analytics event and adds the sticker at the origin.
	 */
	public class StickerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			List<EmotionGridAdapter> localAdapterList = null;
			int pos = 0;
			// The set comes from currentStickerPos and the page from the position stored by the
			// pager listener, so both must be up to date before a grid tap.
			switch (currentStickerPos) {
			case 0:
				localAdapterList = gridAdapterList1;
				pos = currentPagePosition1;
				break;
			case 1:
				localAdapterList = gridAdapterList2;
				pos = currentPagePosition2;
				break;
			case 2:
				localAdapterList = gridAdapterList3;
				pos = currentPagePosition3;
				break;
			default:

				break;
			}
			tdStickerLabel = getResources().getString(
					R.string.td_event_label_sticker_type)
					+ currentStickerPos;
			HashMap<String, Object> tdMap = new HashMap<String, Object>();
			if (popUpWindow.isShowing())
				popUpWindow.dismiss();
			EmotionFace ef = localAdapterList.get(pos).getItem(position);
			// The first two sets report a renumbered sticker id through the mapping methods; the
			// third reports its resource name unchanged.
			if (currentStickerPos == 0) {
				tdMap.put(getString(R.string.td_event_key_sticker_id),
						stupidHack4Jxp(ef.getUriString()));
			} else if (currentStickerPos == 1) {
				tdMap.put(getString(R.string.td_event_key_sticker_id),
						stupidHack4Kxy(ef.getUriString()));
			} else {
				tdMap.put(getString(R.string.td_event_key_sticker_id),
						ef.getUriString());
			}
			tdFunctions.onEvent(ImageEffectActivity.this,
					getString(R.string.td_event_id_photo_sticker_click),
					tdStickerLabel, tdMap);
			// The sticker is created from the raw resource id, placed at (0, 0).
			stickerCtl.addSticker(new Point(0, 0), ef.getRawUri());
		}
	}

	/**
	 * Builds the pop-up content for a sticker set once and caches it per set; the matching
	 * gridAdapterList is only filled on that first build, which StickerItemClickListener depends
	 * on.
	 */
	private View getWindowView(int position) {
		int size = 0;
		List<List<EmotionFace>> localEmotions = null;
		switch (position) {
		case 0:
			if (windowView1 != null)
				return windowView1;
			localEmotions = emotions1;
			size = emotions1.size();
			gridAdapterList1 = new ArrayList<EmotionGridAdapter>();
			break;
		case 1:
			if (windowView2 != null)
				return windowView2;
			localEmotions = emotions2;
			size = emotions2.size();
			gridAdapterList2 = new ArrayList<EmotionGridAdapter>();
			break;
		case 2:
			if (windowView3 != null)
				return windowView3;
			localEmotions = emotions3;
			size = emotions3.size();
			gridAdapterList3 = new ArrayList<EmotionGridAdapter>();
			break;
		}

		View windowView = LayoutInflater.from(this).inflate(
				R.layout.sticker_emotion_layout, null);
		ViewPager vp = (ViewPager) windowView
				.findViewById(R.id.sticker_viewpager);
		// Copied into a local so the page listener can compare against the page count.
		int s = size;
		final PageIndicatorNew pageIndicator = (PageIndicatorNew) windowView
				.findViewById(R.id.page_indicator);
		pageIndicator.setCount(size);
		pageIndicator.setDotDrawable(getResources().getDrawable(
				R.drawable.img_dot_sticker));
		// Pages are one empty view, the sticker grids, then another empty view, so for s grids the
		// pager has s plus 2 pages and real grid i sits at pager index i plus 1.
		List<View> pageViews = new ArrayList<View>();
		// empty pages at both ends let the pager bounce back to the real pages
		View emptyView1 = new View(this);
		emptyView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(emptyView1);
		for (int i = 0; i < size; i++) {
			GridView gv = new GridView(this);
			EmotionGridAdapter adapter = new EmotionGridAdapter(this);
			adapter.addAll(localEmotions.get(i));
			gv.setAdapter(adapter);
			if (position == 0) {
				gridAdapterList1.add(adapter);
			} else if (position == 1) {
				gridAdapterList2.add(adapter);
			} else if (position == 2) {
				gridAdapterList3.add(adapter);
			}
			gv.setNumColumns(3);
			gv.setOnItemClickListener(new StickerItemClickListener());
			gv.setBackgroundColor(Color.TRANSPARENT);
			gv.setHorizontalSpacing(10);
			gv.setVerticalSpacing(10);
			gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gv.setCacheColorHint(0);
			gv.setPadding(5, 0, 5, 0);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			gv.setGravity(Gravity.CENTER);
			pageViews.add(gv);
		}
		View emptyView2 = new View(this);
		emptyView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(emptyView2);
		vp.setAdapter(new EmotionsPagerAdapter(pageViews));
		// Starts on the first real grid, skipping the leading empty page.
		vp.setCurrentItem(1);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if (currentStickerPos == 0) {
					currentPagePosition1 = arg0 - 1;
				} else if (currentStickerPos == 1) {
					currentPagePosition2 = arg0 - 1;
				} else if (currentStickerPos == 2) {
					currentPagePosition3 = arg0 - 1;
				}
				if (arg0 == s + 1 || arg0 == 0) {
					if (arg0 == 0) {
						vp.setCurrentItem(arg0 + 1);
						pageIndicator.setActive(0);
					} else {
						vp.setCurrentItem(arg0 - 1);
						pageIndicator.setActive(arg0 - 1 - 1);
					}
				} else {
					pageIndicator.setActive(arg0 - 1);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		if (position == 0) {
			windowView1 = windowView;
		} else if (position == 1) {
			windowView2 = windowView;
		} else if (position == 2) {
			windowView3 = windowView;
		}
		// The pop-up background is set on the pager, not on the outer layout.
		vp.setBackgroundResource(R.drawable.bg_sticker_pop_window);
		return windowView;
	}

	/**
	 * Builds one EmotionFace per sticker from resource names padded to two digits; each face keeps
	 * the raw id, the drawable id and the name, then initEmotions splits the lists into pages.
	 */
	private void initEmotionList() {
		emotionFaceList1 = new ArrayList<EmotionFace>();
		emotionFaceList2 = new ArrayList<EmotionFace>();
		emotionFaceList3 = new ArrayList<EmotionFace>();
		for (int i = 1; i < STICKER_NUM_JXP + 1; i++) {
			EmotionFace ef = new EmotionFace();
			String name = "sticker_jxp_";
			if (i < 10) {
				name += "0" + Integer.toString(i);
			} else {
				name += Integer.toString(i);
			}
			// getIdentifier looks the name up at run time and returns 0 when no resource of that
			// name and type exists.
			ef.setRawUri(getResources().getIdentifier(name, "raw",
					getPackageName()));
			ef.setImageUri(getResources().getIdentifier(name, "drawable",
					getPackageName()));
			ef.setUriString(name);
			emotionFaceList1.add(ef);
		}

		for (int i = 1; i < STICKER_NUM_KXY + 1; i++) {
			EmotionFace ef = new EmotionFace();
			String name = "sticker_kxy_";
			if (i < 10) {
				name += "0" + Integer.toString(i);
			} else {
				name += Integer.toString(i);
			}
			ef.setRawUri(getResources().getIdentifier(name, "raw",
					getPackageName()));
			ef.setImageUri(getResources().getIdentifier(name, "drawable",
					getPackageName()));
			ef.setUriString(name);
			emotionFaceList2.add(ef);
		}

		for (int i = 1; i < STICKER_NUM_RYM + 1; i++) {
			EmotionFace ef = new EmotionFace();
			String s = "sticker_rym_";
			if (i < 10) {
				s += "0" + Integer.toString(i);
			} else {
				s += Integer.toString(i);
			}
			ef.setRawUri(getResources().getIdentifier(s, "raw", getPackageName()));
			ef.setImageUri(getResources().getIdentifier(s, "drawable",
					getPackageName()));
			ef.setUriString(s);
			emotionFaceList3.add(ef);
		}
		initEmotions();
	}

	/**
	 * Page count is the ceiling of stickers over six: 17 gives 3 pages, 24 gives 4 and 14 gives 3.
	 */
	private void initEmotions() {
		emotions1 = new ArrayList<List<EmotionFace>>();
		int pageCount1;
		if (emotionFaceList1.size() % FACE_NUM_ONE_PAGE == 0) {
			pageCount1 = emotionFaceList1.size() / FACE_NUM_ONE_PAGE;
		} else {
			pageCount1 = emotionFaceList1.size() / FACE_NUM_ONE_PAGE + 1;
		}

		for (int i = 0; i < pageCount1; i++) {
			emotions1.add(extractPagesList(emotionFaceList1, i));
		}

		emotions2 = new ArrayList<List<EmotionFace>>();
		int pageCount2;
		if (emotionFaceList2.size() % FACE_NUM_ONE_PAGE == 0) {
			pageCount2 = emotionFaceList2.size() / FACE_NUM_ONE_PAGE;
		} else {
			pageCount2 = emotionFaceList2.size() / FACE_NUM_ONE_PAGE + 1;
		}

		for (int i = 0; i < pageCount2; i++) {
			emotions2.add(extractPagesList(emotionFaceList2, i));
		}

		emotions3 = new ArrayList<List<EmotionFace>>();
		int pageCount3;
		if (emotionFaceList3.size() % FACE_NUM_ONE_PAGE == 0) {
			pageCount3 = emotionFaceList3.size() / FACE_NUM_ONE_PAGE;
		} else {
			pageCount3 = emotionFaceList3.size() / FACE_NUM_ONE_PAGE + 1;
		}

		for (int i = 0; i < pageCount3; i++) {
			emotions3.add(extractPagesList(emotionFaceList3, i));
		}
	}

	/**
	 * Copies one page of up to six faces; the end index is clamped, so with 17 stickers page 2
	 * covers indexes 12 to 16, five faces.
	 */
	private List<EmotionFace> extractPagesList(
			List<EmotionFace> emotionFaceList, int page) {
		int startIndex = page * FACE_NUM_ONE_PAGE;
		int endIndex = startIndex + FACE_NUM_ONE_PAGE;
		if (endIndex > emotionFaceList.size()) {
			endIndex = emotionFaceList.size();
		}
		List<EmotionFace> list = new ArrayList<EmotionFace>();
		list.addAll(emotionFaceList.subList(startIndex, endIndex));
		return list;
	}

	private class getSunshineWeatherCallable implements
			Callable<SunshineWeather> {
		private double lat;
		private double lon;

		public getSunshineWeatherCallable(double lat, double lon) {
			super();
			this.lat = lat;
			this.lon = lon;
		}

		@Override
		public SunshineWeather call() {
			SunshineWeather w = null;
			try {
				APIAgent agent = ActivityUtil.getAgent(getBaseContext());
				String jsonString = agent.getSunshineWeather(lat, lon);
				if (jsonString != null)
					w = JsonUtil.toSunshineWeather(jsonString, ca);
				if (w != null) {
					String countryId = w.getCountryId().toLowerCase();
					if (countryId.endsWith("cn") || countryId.endsWith("tw")
							|| countryId.endsWith("tb")
							|| countryId.endsWith("mo")) {
						w = updateWeather2CN(w);
					}
				}
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getSuccessResponseMessage();
				logger.e(e.getMessage(), e);
			}
			return w;
		}
	}

	/**
	 * Sticker sets in the order of the sticker bar, so ordinal 0, 1 and 2 match the switch cases
	 * in getWindowView and StickerItemClickListener.
	 */
	public enum Emotion {

		JIEXIAOPANG(R.drawable.ic_sticker_jiexiaopang,
				R.drawable.ic_sticker_jiexiaopang_checked,
				R.string.sticker_jiexiaopang), KEXIAOYAN(
				R.drawable.ic_sticker_kexiaoyan,
				R.drawable.ic_sticker_kexiaoyan_checked,
				R.string.sticker_kexiaoyan), RENYIMEN(
				R.drawable.ic_sticker_renyimen,
				R.drawable.ic_sticker_renyimen_checked,
				R.string.sticker_renyimen), ;

		private final int imageId;
		private final int stringId;
		private final int imageIdChecked;

		/**
		 * Arguments come in the order image, checked image, label, which differs from the field
		 * order.
		 */
		private Emotion(int imageId, int imageIdChecked, int stringId) {
			this.imageId = imageId;
			this.stringId = stringId;
			this.imageIdChecked = imageIdChecked;
		}

		public int getImageId() {
			return imageId;
		}

		public int getStringId() {
			return stringId;
		}

		public int getImageIdChecked() {
			return imageIdChecked;
		}

		public static List<Emotion> toList() {
			List<Emotion> list = new ArrayList<Emotion>();
			for (Emotion e : Emotion.values()) {
				list.add(e);
			}
			return list;
		}
	}

	/**
	 * Renumbers a sticker name for analytics: 01 to 07 become 18 to 24 and 08 to 24 become 01 to
	 * 17, e.g. sticker_kxy_10 becomes sticker_kxy_03. Unknown or empty names give null.
	 */
	private String stupidHack4Kxy(String originalUri) {
		String result = null;
		if (!TextUtils.isEmpty(originalUri)) {
			if (originalUri.equals("sticker_kxy_01")) {
				result = "sticker_kxy_18";
			} else if (originalUri.equals("sticker_kxy_02")) {
				result = "sticker_kxy_19";
			} else if (originalUri.equals("sticker_kxy_03")) {
				result = "sticker_kxy_20";
			} else if (originalUri.equals("sticker_kxy_04")) {
				result = "sticker_kxy_21";
			} else if (originalUri.equals("sticker_kxy_05")) {
				result = "sticker_kxy_22";
			} else if (originalUri.equals("sticker_kxy_06")) {
				result = "sticker_kxy_23";
			} else if (originalUri.equals("sticker_kxy_07")) {
				result = "sticker_kxy_24";
			} else if (originalUri.equals("sticker_kxy_08")) {
				result = "sticker_kxy_01";
			} else if (originalUri.equals("sticker_kxy_09")) {
				result = "sticker_kxy_02";
			} else if (originalUri.equals("sticker_kxy_10")) {
				result = "sticker_kxy_03";
			} else if (originalUri.equals("sticker_kxy_11")) {
				result = "sticker_kxy_04";
			} else if (originalUri.equals("sticker_kxy_12")) {
				result = "sticker_kxy_05";
			} else if (originalUri.equals("sticker_kxy_13")) {
				result = "sticker_kxy_06";
			} else if (originalUri.equals("sticker_kxy_14")) {
				result = "sticker_kxy_07";
			} else if (originalUri.equals("sticker_kxy_15")) {
				result = "sticker_kxy_08";
			} else if (originalUri.equals("sticker_kxy_16")) {
				result = "sticker_kxy_09";
			} else if (originalUri.equals("sticker_kxy_17")) {
				result = "sticker_kxy_10";
			} else if (originalUri.equals("sticker_kxy_18")) {
				result = "sticker_kxy_11";
			} else if (originalUri.equals("sticker_kxy_19")) {
				result = "sticker_kxy_12";
			} else if (originalUri.equals("sticker_kxy_20")) {
				result = "sticker_kxy_13";
			} else if (originalUri.equals("sticker_kxy_21")) {
				result = "sticker_kxy_14";
			} else if (originalUri.equals("sticker_kxy_22")) {
				result = "sticker_kxy_15";
			} else if (originalUri.equals("sticker_kxy_23")) {
				result = "sticker_kxy_16";
			} else if (originalUri.equals("sticker_kxy_24")) {
				result = "sticker_kxy_17";
			}
		}
		return result;

	}

	/**
	 * Same renumbering for the 17 stickers of the first set: 01 to 06 become 12 to 17 and 07 to 17
	 * become 01 to 11, e.g. sticker_jxp_09 becomes sticker_jxp_03. Unknown or empty names give
	 * null.
	 */
	private String stupidHack4Jxp(String originalUri) {
		String result = null;
		if (!TextUtils.isEmpty(originalUri)) {
			if (originalUri.equals("sticker_jxp_01")) {
				result = "sticker_jxp_12";
			} else if (originalUri.equals("sticker_jxp_02")) {
				result = "sticker_jxp_13";
			} else if (originalUri.equals("sticker_jxp_03")) {
				result = "sticker_jxp_14";
			} else if (originalUri.equals("sticker_jxp_04")) {
				result = "sticker_jxp_15";
			} else if (originalUri.equals("sticker_jxp_05")) {
				result = "sticker_jxp_16";
			} else if (originalUri.equals("sticker_jxp_06")) {
				result = "sticker_jxp_17";
			} else if (originalUri.equals("sticker_jxp_07")) {
				result = "sticker_jxp_01";
			} else if (originalUri.equals("sticker_jxp_08")) {
				result = "sticker_jxp_02";
			} else if (originalUri.equals("sticker_jxp_09")) {
				result = "sticker_jxp_03";
			} else if (originalUri.equals("sticker_jxp_10")) {
				result = "sticker_jxp_04";
			} else if (originalUri.equals("sticker_jxp_11")) {
				result = "sticker_jxp_05";
			} else if (originalUri.equals("sticker_jxp_12")) {
				result = "sticker_jxp_06";
			} else if (originalUri.equals("sticker_jxp_13")) {
				result = "sticker_jxp_07";
			} else if (originalUri.equals("sticker_jxp_14")) {
				result = "sticker_jxp_08";
			} else if (originalUri.equals("sticker_jxp_15")) {
				result = "sticker_jxp_09";
			} else if (originalUri.equals("sticker_jxp_16")) {
				result = "sticker_jxp_10";
			} else if (originalUri.equals("sticker_jxp_17")) {
				result = "sticker_jxp_11";
			}
		}
		return result;
	}

	private Future<SunshineWeather> doGetWeather(double latitude,
			double longitude) {
		return singleExecutor.submit(new getSunshineWeatherCallable(latitude,
				longitude));
	}

	/**
	 * Draws the native sunshine result at the canvas origin without a paint.
	 */
	private void drawSunshineMask(Canvas canvas, Bitmap sunshineLayerBitmap) {
		canvas.drawBitmap(sunshineLayerBitmap, 0, 0, null);
	}

	int computeScreenChannel(int channelA, int channelB) {
		int result = channelA + channelB - channelA * channelB / 255;
		if (result < 0)
			result = 0;
		else if (result > 255)
			result = 255;
		return result;
	}

	/**
	 * Every sunshine text uses this white, anti-aliased font loaded from the assets with a black
	 * shadow of radius 2 offset by 1 px; the font is loaded again on each call.
	 */
	private Paint getPaint(float fontSize) {
		Paint p = new Paint();
		Typeface font = Typeface.createFromAsset(getAssets(),
				"zag_regular.ttf");
		p.setTypeface(font);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		p.setTextSize(fontSize);
		p.setShadowLayer(2, 1, 1, Color.BLACK);
		return p;
	}

	/**
	 * Draws the sunshine badge 16 px from the left with its bottom 55 px above the image bottom,
	 * then recycles it.
	 */
	private void drawEffectLayer(Canvas canvas, int originalHeight) {
		effectLayerBitmap = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.raw.sunshine_effct_layer));
		canvas.drawBitmap(effectLayerBitmap, 16, originalHeight - 55
				- effectLayerBitmap.getHeight(), null);
		if (effectLayerBitmap != null && !effectLayerBitmap.isRecycled()) {
			effectLayerBitmap.recycle();
		}
	}

	/**
	 * Temperature is truncated to a whole number and right-aligned to x 175 at 125 px above the
	 * bottom, e.g. 23.6 becomes 23℃; a blank value draws nothing.
	 */
	private void drawTempC(Canvas canvas, String tempC, int originalHeight) {
		float tY;
		float tX;
		Paint p = getPaint(35);
		if (tempC != null && !"".equals(tempC.trim())) {
			String s = (int) Double.parseDouble(tempC) + "℃";
			tX = 175 - p.measureText(s);
			tY = originalHeight - 125;
			canvas.drawText(s, tX, tY, p);
		}
	}

	/**
	 * The UV value is right-aligned to x 175 at 95 px above the bottom in size-27 text.
	 */
	private void drawUVI(Canvas canvas, String uV, int originalHeight) {
		float tY;
		float tX;
		Paint p = getPaint(27);
		tX = 175 - p.measureText(uV);
		tY = originalHeight - 95;
		if (uV != null && uV.trim() != "")
			canvas.drawText(uV, tX, tY, p);
	}

	/**
	 * English names pick a size by length (4 gives 35, 5 gives 29, 6 gives 25, any other 22) and
	 * are right-aligned to x 175 but never start left of 100. Other names use getStateFontSize and
	 * are right-aligned only up to five characters, otherwise they start at x 90.
	 */
	private void drawStateName(Canvas canvas, String stateName,
			int originalHeight, float tY, boolean isEn) {
		if (stateName != null && stateName.trim() != "") {
			int len = stateName.length();
			float stateFontSize;
			float tX = 90;
			if (isEn) {
				tX = 110;
				if (len == 4) {
					stateFontSize = 35;
				} else if (len == 5) {
					stateFontSize = 29;
				} else if (len == 6) {
					stateFontSize = 25;
				} else {
					stateFontSize = 22;
				}
			} else {
				stateFontSize = getStateFontSize(len);
			}
			Paint p = getPaint(stateFontSize);
			float measureLen = p.measureText(stateName);
			if (isEn) {
				tX = 175 - measureLen;
				if (tX < 100)
					tX = 100;
			} else {
				if (len <= 5) {
					tX = 175 - measureLen;
				}
			}
			canvas.drawText(stateName, tX, tY, p);
		}
	}

	/**
	 * Text size for non-English city names: 2 characters 29, 3 gives 24, 4 gives 20.5, anything
	 * else 18.
	 */
	private float getStateFontSize(int len) {
		float stateFontSize;
		switch (len) {
		case 2:
			stateFontSize = 29;
			break;
		case 3:
			stateFontSize = 24;
			break;
		case 4:
			stateFontSize = 20.5f;
			break;
		default:
			stateFontSize = 18;
			break;
		}
		return stateFontSize;
	}

	/**
	 * Draws the time at x 33 with its baseline at 50 px above the bottom plus the font height,
	 * e.g. 600 px height and a 40 px font give 590, and returns that baseline so the city name
	 * shares it. The time size follows the city name length.
	 */
	private float drawCurrentTime(Canvas canvas, String currentTime,
			int stateNameLength, int originalHeight, boolean isEn) {
		float tempFontSize;
		if (isEn) {
			if (stateNameLength <= 4) {
				tempFontSize = 35;
			} else if (stateNameLength == 5) {
				tempFontSize = 29;
			} else if (stateNameLength == 6) {
				tempFontSize = 25;
			} else {
				tempFontSize = 22;
			}
		} else {
			tempFontSize = getTempFontSize(stateNameLength);
		}
		Paint p = getPaint(tempFontSize);
		float tX = 33;
		float p_height = getFontHeight(p);
		float tY = originalHeight - 50 + p_height;
		if (currentTime != null && currentTime.trim() != "")
			canvas.drawText(currentTime, tX, tY, p);
		return tY;
	}

	/**
	 * Full line height of the paint's font, descent minus ascent; ascent is negative, so the
	 * result is positive.
	 */
	public static float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (fm.descent - fm.ascent);
	}

	/**
	 * Time text size for non-English city names: 2 characters 35, 3 gives 29, 4 gives 25, anything
	 * else 22.
	 */
	private int getTempFontSize(int len) {
		switch (len) {
		case 4:
			return 25;
		case 3:
			return 29;
		case 2:
			return 35;
		default:
			return 22;
		}
	}

	/**
	 * Order matters: the badge is drawn first so the texts sit on top, and the time is drawn
	 * before the city because its baseline positions the city name.
	 */
	private void drawSunshineMarkBitmap(Canvas canvas, String currentTime,
			String tempC, String UV, String stateName, int originalHeight,
			boolean isEn) {
		drawEffectLayer(canvas, originalHeight);
		float stateNameTY = drawCurrentTime(canvas, currentTime,
				stateName.length(), originalHeight, isEn);
		drawStateName(canvas, stateName, originalHeight, stateNameTY, isEn);
		drawUVI(canvas, UV, originalHeight);
		drawTempC(canvas, tempC, originalHeight);
	}
}
