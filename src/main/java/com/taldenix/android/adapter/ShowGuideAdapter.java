/*
 * Pages through a list of WhatsNew entries, each with an image, title and body, plus arrow hints
 * and a row of dots marking the current page. Only the last page shows the bottom bar. Its
 * checkbox state lives in the adapter field checked, so it survives view recycling. Its go button
 * starts NewVersionSyncTask when the box is checked and then finishes the hosting activity. Dot
 * strips are drawn once per position from two point bitmaps and kept in the points map. The
 * constructor casts the context, so it must be an Activity.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;

import java.util.HashMap;
import java.util.Map;

public class ShowGuideAdapter extends BaseListAdapter<ShowGuideAdapter.WhatsNew> {
	private final Logger logger = Logger.getInstance(getClass());

	private LayoutInflater layoutInflater;
	/**
	 * Index 0 holds the dot drawn for the other pages, and index 1 the dot drawn for the current
	 * page.
	 */
	private Bitmap[] pointAB;
	private int gapWidth;
	private Paint painter;
	/**
	 * Dot strips cached by page position. Entries are never removed, so a strip reflects the list
	 * size at the time it was first drawn.
	 */
	private Map<Integer, Bitmap> points;
	private Activity activity;
	/**
	 * Checkbox state for the last page. It defaults to true and is copied back into the checkbox
	 * each time that page is bound.
	 */
	private boolean checked = true;

	public ShowGuideAdapter(Context context) {
		super(context);
		activity = (Activity)context;
		layoutInflater = LayoutInflater.from(context);
		points = new HashMap<Integer, Bitmap>();
		pointAB = new Bitmap[2];
		Resources res = context.getResources();
		pointAB[0] = BitmapFactory.decodeResource(res, R.drawable.whatsnew_point1);
		pointAB[1] = BitmapFactory.decodeResource(res, R.drawable.whatsnew_point2);
		gapWidth = res.getDimensionPixelSize(R.dimen.small_padding_length);
		painter = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_show_guide, null);
		}
		WhatsNew whatsNew = list.get(position);
		
		ImageView image = (ImageView)convertView.findViewById(R.id.iv_smallphoto);
		image.setImageResource(whatsNew.image);

		TextView text = (TextView)convertView.findViewById(R.id.tv_title);
		text.setText(whatsNew.title);

		TextView text1 = (TextView)convertView.findViewById(R.id.tv_body);
		text1.setText(whatsNew.body);

		View bottom = convertView.findViewById(R.id.ll_buttom);
		ImageView iv_left = (ImageView)convertView.findViewById(R.id.iv_left);
		ImageView iv_right = (ImageView)convertView.findViewById(R.id.iv_right);

		// The first page hides the left arrow. Combined with the last-page check below, a
		// single-page list hides both arrows.
		if (position == 0) {
			iv_left.setVisibility(View.INVISIBLE);
		} else {
			iv_left.setVisibility(View.VISIBLE);
		}

		// The last position, and anything past it, hides the right arrow and shows the bottom bar
		// with the checkbox and go button.
		if (position >= (list.size() - 1)) {
			bottom.setVisibility(View.VISIBLE);
			iv_right.setVisibility(View.INVISIBLE);
			
			final CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.cb_sync);
			checkBox.setChecked(checked);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checked = isChecked;
				}
			});
			
			Button button = (Button)convertView.findViewById(R.id.btn_go);
			// The click reads the checkbox directly. The sync runs only when the box is checked,
			// and the activity is finished in either case.
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (checkBox.isChecked()) {
						new NewVersionSyncTask().execute();
					}
					
					activity.finish();
				}
			});
		} else {
			iv_right.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
		}

		ImageView iv_points = (ImageView)convertView.findViewById(R.id.iv_points);
		Bitmap point = getPoint(position);
		iv_points.setImageBitmap(point);
		return convertView;
	}

	private Bitmap getPoint(int position) {
		Bitmap bitmap = points.get(position);
		if (bitmap == null) {
			bitmap = createPointsBitmap(position);
			points.put(position, bitmap);
		}
		return bitmap;
	}

	/**
	 * Width example: with 3 pages, a dot width of 10 and a gap of 4, the strip is 3*10 + 2*4 = 38
	 * pixels wide and as tall as one dot. Dot i is drawn at x = i * (width of the current-page dot
	 * + gap), so at 0, 14 and 28.
	 */
	private Bitmap createPointsBitmap(int position) {
		int grids = list.size();
		Bitmap bitmap = Bitmap.createBitmap(pointAB[0].getWidth() * grids + (grids - 1) * gapWidth, pointAB[0].getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < grids; i++) {
			if (i == position) {
				canvas.drawBitmap(pointAB[1], i * (pointAB[1].getWidth() + gapWidth), 0, painter);
			} else {
				canvas.drawBitmap(pointAB[0], i * (pointAB[1].getWidth() + gapWidth), 0, painter);
			}
		}
		return bitmap;
	}

	private class NewVersionSyncTask extends AsyncTask<Void, Void, Void> {
		private ResponseMessage response;
		
		@Override
		protected Void doInBackground(Void... objects) {
			try {
				APIAgent agent = ActivityUtil.getAgent(activity);
				
				PackageManager manager = activity.getPackageManager();
				int code = 0;
				// If reading the package info fails, the error is logged and the version code
				// stays 0, which is still sent.
				try {
					code = manager.getPackageInfo(activity.getPackageName(), 0).versionCode;
				} catch (Exception e) {
					logger.e(e.getMessage(), e);
				}
				String responseString = agent.doNewVersionSync(PrefUtil.getAuthorization(activity), code);
				logger.d(responseString);

				// Success here only means the call returned without throwing; the response string
				// itself is only logged.
				response = ResponseMessage.getSuccessResponseMessage();
			} catch (Exception e) {
				response = ResponseMessage.getErrorResponseMessage(e);
				logger.e(e.getMessage(), e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only failures are passed to ActivityUtil.handleResponse; a success shows nothing.
			if (!response.isSuccess()) {
				ActivityUtil.handleResponse(activity, response);
			}
		}
	}

	public static class WhatsNew {
		public int image;
		public String title;
		public String body;
	}
}
