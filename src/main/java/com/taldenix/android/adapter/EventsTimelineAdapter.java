/*
 * Turns a list of timeline entries into list rows; each entry is either an EventsList.Event or
 * null. A null entry becomes a full-height placeholder whose button opens
 * AddFriendFromMailNewActivity. An event row is built by the BaseFeedEvent registered for its
 * EventsType in an EnumMap filled at construction. bigViewFlag picks the SMALL or BIG FeedState
 * and also sets the photo URL query strings and how many photos and avatars are gathered. Image
 * loading uses the inherited imageCache, and currentPosition, set while an event row is built,
 * sends the first three positions down a width-fitted loading path.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldenix.android.AddFriendFromMailNewActivity;
import com.taldenix.android.R;
import com.taldenix.android.VenueListShowActivity;
import com.taldenix.android.adapter.feed.BaseFeedEvent;
import com.taldenix.android.adapter.feed.FeedState;
import com.taldenix.android.nativeapp.caching.RemoteIconFunctions;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.model.DataPhotoProgress;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.FaceRect;
import com.taldenix.android.nativeapp.model.Photo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

public class EventsTimelineAdapter extends BaseObservableListAdapter<Object> {
	private RemoteIconFunctions<Object> remoteIconFunctions;
	private LayoutInflater layoutInflater;
	private Activity activity;

	private final Logger logger = Logger.getInstance(getClass());

	/**
	 * Only 1 and 0 are handled everywhere; any other value gives BIG rows in getTimelineView but
	 * makes getPhotoUri return null and removes every count limit in getPhotos and getPhotoUris.
	 */
	private int bigViewFlag = 1; // 1:小界面，0:大界面

	/**
	 * When this adapter's observer is unregistered, removeObserver is called on each of these
	 * first.
	 */
	private List<BaseObservableListAdapter> subAdapters = new ArrayList<BaseObservableListAdapter>();

	public static TextView likeTextView;

	/**
	 * Holds the position of the most recent event row built, not of the view being loaded, so the
	 * position test in setCacheImage is only as current as the last getTimelineView call.
	 */
	private int currentPosition;

	public static View all_like_button;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException; the
	 * map is filled last and each feed handler receives this adapter.
	 */
	public EventsTimelineAdapter(Context context) {
		super(context);
		this.remoteIconFunctions = RemoteIconFunctions.from(context, this);
		this.layoutInflater = LayoutInflater.from(context);
		this.activity = (Activity) context;
		initEventTypesMap();
	}

	public RemoteIconFunctions<Object> getRemoteIconFunctions() {
		return remoteIconFunctions;
	}

	/**
	 * Types
	 */

	private EnumMap<EventsType, BaseFeedEvent> eventsTypes;

	public BaseFeedEvent getFeedEvent(EventsType eventsType) {
		return eventsTypes.get(eventsType);
	}

	/**
	 * Scans from index 0 and returns the id of the first Event, skipping null placeholders and
	 * other objects; for [null, A, B] it returns A's id, and with no events it returns null.
	 */
	public String getLastId() {
		for (int i = 0; i < getCount(); ++i) {
			if (list.get(i) instanceof EventsList.Event) {
				EventsList.Event timeline = (EventsList.Event) list.get(i);
				return timeline.getId();
			}
		}
		return null;
	}

	/**
	 * Same scan from the end; for [null, A, B] it returns B's id.
	 */
	public String getFirstId() {
		for (int i = getCount() - 1; i >= 0; --i) {
			if (list.get(i) instanceof EventsList.Event) {
				EventsList.Event timeline = (EventsList.Event) list.get(i);
				return timeline.getId();
			}
		}
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null entry ignores convertView and builds a new placeholder on every call, sized to
		// the parent's current height.
		if (list.get(position) == null) {
			LinearLayout linearLayout = new LinearLayout(activity);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
					parent.getHeight());
			linearLayout.setLayoutParams(layoutParams);
			LinearLayout no_friend_layout = (LinearLayout) layoutInflater.inflate(
					R.layout.no_friend_layout, null);
			Button addFriendButton = (Button) no_friend_layout
					.findViewById(R.id.button_feed_add_friend);
			addFriendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, AddFriendFromMailNewActivity.class);
					activity.startActivity(intent);
				}
			});
			linearLayout.addView(no_friend_layout);
			return linearLayout;
		} else {
			return getTimelineView(position, convertView, parent);
		}
	}

	/**
	 * True only when the view's plain tag is a FeedState; views built by getTimelineView carry the
	 * event in that tag instead.
	 */
	public static boolean checkConvertView(View convertView) {
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof FeedState) {
			return true;
		} else {
			return false;
		}
	}

	private View getTimelineView(int position, View convertView, ViewGroup parent) {
		// A non-null entry that is not an Event returns convertView unchanged, which may be null.
		if (list.get(position) instanceof EventsList.Event) {
			currentPosition = position;
			EventsList.Event timeline = (EventsList.Event) list.get(position);
			String type = timeline.getType();
			EventsType eventsType = EventsType.toEventsTypeFromValueString(type);
			logger.d(eventsType.name());
			FeedState state = bigViewFlag == 1 ? FeedState.SMALL : FeedState.BIG;
			// The handler for the entry's type builds or reuses convertView in the state chosen
			// from bigViewFlag.
			convertView = eventsTypes.get(eventsType).getView(activity, layoutInflater, state,
					convertView, timeline);
			// The plain tag holds the event, while the keyed tag R.id.flag keeps the FeedState the
			// row was built with.
			convertView.setTag(timeline);
			convertView.setTag(R.id.flag, state);
		}

		return convertView;
	}

	@Override
	public List<Photo> getPhotos(Object timelineObject) {
		List<Photo> list = null;
		if (timelineObject instanceof EventsList.Event) {
			EventsList.Event timeline = (EventsList.Event) timelineObject;

			list = new ArrayList<Photo>();

			int number = 0;
			if (timeline.getPhoto().getUrl() != null) {
				list.add(timeline.getPhoto());
				++number;
			}

			if (timeline.getAttachedPosts() != null && timeline.getAttachedPosts().size() > 0) {
				Iterator<EventsList.Event> iterator = timeline.getAttachedPosts().iterator();
				while (iterator.hasNext()) {
					EventsList.Event ap = iterator.next();
					list.add(ap.getPhoto());
					number++;

					// 小界面处理
					if (bigViewFlag == 1) {
						if (number == 6) {
							break;
						}
					}
					// 大界面处理
					else if (bigViewFlag == 0) {
						if (number == 3) {
							break;
						}
					}
				}
			}
		}

		return list;
	}

	@Override
	public List<String> getPhotoUris(Object timelineObject) {
		List<String> list = null;

		if (timelineObject instanceof EventsList.Event) {
			list = new ArrayList<String>();
			EventsList.Event timeline = (EventsList.Event) timelineObject;
			int number = 0;

			// With flag 1 the raw URL is used; with flag 0 a big-size query with style 1 is
			// appended, and with any other flag no main URL is added.
			if (timeline.getPhoto().getUrl() != null) {
				// 小界面处理
				if (bigViewFlag == 1) {
					list.add(timeline.getPhoto().getUrl());
				}
				// 大界面处理
				else if (bigViewFlag == 0) {
					list.add(timeline.getPhoto().getUrl() + "?size=" +ViewUtil.getBigImageSize(activity)+ "&style=1");
				}

				++number;
			}

			// The limit counts faces examined, not avatars added: with flag 1 and six faces where
			// the second has no avatar, faces one to four are read and three URLs result. The
			// in-app friend's avatar is preferred over the SNS friend's.
			if (timeline.getTaggedUsers() != null && timeline.getTaggedUsers().size() > 0) {
				Iterator<FaceRect> iterator = timeline.getTaggedUsers().iterator();
				int m = 0;
				while (iterator.hasNext()) {
					FaceRect face = iterator.next();
					if (face.getFriendSearch().getTaldenixFriend() != null
							&& !TextUtils.isEmpty(face.getFriendSearch().getTaldenixFriend()
									.getAvatar())) {
						list.add(face.getFriendSearch().getTaldenixFriend().getAvatar());
					} else if (face.getFriendSearch().getSnsFriend() != null
							&& !TextUtils.isEmpty(face.getFriendSearch().getSnsFriend()
									.getAvatar())) {
						list.add(face.getFriendSearch().getSnsFriend().getAvatar());
					}
					++m;
					// 小界面处理
					if (bigViewFlag == 1) {
						if (m == 4) {
							break;
						}
					}
					// 大界面处理
					else if (bigViewFlag == 0) {
						if (m == 6) {
							break;
						}
					}
				}
			}

			// The venue list photo is appended last and falls outside both limits.
			if (timeline.getVenuelist() != null && timeline.getVenuelist().getPhoto() != null
					&& !TextUtils.isEmpty(timeline.getVenuelist().getPhoto().getUrl())) {
				list.add(timeline.getVenuelist().getPhoto().getUrl());
			}
		}

		return list;
	}

	/**
	 * Photo progress
	 */

	@Override
	public void setPhotoProgress(DataPhotoProgress dpp) {
		for (int i = 0; i < this.list.size(); ++i) {
			if (list.get(i) instanceof EventsList.Event) {
				EventsList.Event timelineObject = (EventsList.Event) list.get(i);
				if (dpp.getImageUrl() != null) {
					if (dpp.getImageUrl().equals(getPhotoUri(timelineObject))) {
						timelineObject.getPhoto().setProgress(dpp.getProgress());
						if(dpp.getProgress()==-1){
							timelineObject.getPhoto().setRequired(false);
						}
						return;
					} else if (getPhotos(timelineObject) != null) {
						Iterator<Photo> iterator = getPhotos(timelineObject).iterator();
						while (iterator.hasNext()) {
							Photo photo = iterator.next();
							if (photo.getUrl() != null && photo.getUrl().equals(dpp.getImageUrl())) {
								photo.setProgress(dpp.getProgress());
								if(dpp.getProgress()==-1){
									photo.setRequired(false);
								}
								return;
							}
						}
					} else {
						continue;
					}
				} else {
					continue;
				}
			} else {
				continue;
			}
		}
	}

	/**
	 * Uris
	 */

	@Override
	public String getUri(Object timelineObject) {
		if (timelineObject == null || !(timelineObject instanceof EventsList.Event)) {
			return null;
		}
		EventsList.Event timeline = (EventsList.Event) timelineObject;

		if (timeline.getUser() != null) {
			return timeline.getUser().getAvatarThumb();
		} else {
			return null;
		}
	}

	@Override
	public String getPhotoUri(Object timelineObject) {
		if (timelineObject == null || !(timelineObject instanceof EventsList.Event)) {
			return null;
		}
		EventsList.Event timeline = (EventsList.Event) timelineObject;
		if (!TextUtils.isEmpty(timeline.getPhoto().getUrl())) {
			// 小界面处理
			if (bigViewFlag == 1) {
				return timeline.getPhoto().getUrl() + "?size=" +ViewUtil.getSmallImageSize(activity)+ "&style=2";
			} else
			// 大界面处理
			if (bigViewFlag == 0) {
				return timeline.getPhoto().getUrl()
						+ "?size=" +ViewUtil.getBigImageSize(activity)+ "&style=1";
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * bigViewFlag
	 */
	public void setBigViewFlag(int bigViewFlag) {
		this.bigViewFlag = bigViewFlag;
		if (bigViewFlag == 1) {
			setOnlyNeedException(true);
		} else {
			setOnlyNeedException(false);
		}
	}

	/**
	 * setupClickListener
	 */

	public void setupFlexibleFirstLine(View view, final EventsList.Event event) {
		// The listener is attached only when the venue list has a non-empty id; otherwise any
		// listener already on the view is left in place.
		if (view != null && event != null && event.getVenuelist() != null && !TextUtils.isEmpty(event.getVenuelist().getId())) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, VenueListShowActivity.class);
					intent.putExtra("venuelist_id", event.getVenuelist().getId());
					intent.putExtra("venuelist_name", event.getVenuelist().getTitle());
					intent.putExtra("caller", "feed");
					activity.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Add Event to map
	 */

	private void initEventTypesMap() {
		// Every EventsType constant gets an entry, each created with this adapter.
		eventsTypes = new EnumMap<EventsType, BaseFeedEvent>(EventsType.class);
		for (EventsType eventsType : EventsType.values()) {
			eventsTypes.put(eventsType, eventsType.getFeedEvent(this));
		}
	}

	@Override
	public void setCacheImage(ImageView imageView, String url, int defaultResId) {
		super.setCacheImage(imageView, url, defaultResId);
	}

	@Override
	public void setCacheImage(ImageView imageView, String url, int defaultResId, boolean enabledCache) {
		super.setCacheImage(imageView, url, defaultResId, enabledCache);
	}

	@Override
	public void setCacheImage(ImageView imageView, String url, int defaultResId, int failedResId,
			boolean isRequired, int size) {
		super.setCacheImage(imageView, url, defaultResId, failedResId, isRequired, size);
	}

	/**
	 * Bitmaps are cached as SoftReferences keyed by URL, so an entry can exist with its bitmap
	 * already reclaimed; that is why each hit also checks get() != null before use.
	 */
	@Override
	public void setCacheImage(ImageView imageView,
			String url, int defaultResId, int failedResId,
			boolean isRequired, ProgressBar filledProgressBar, int size) {
		// The first three positions fit the image to the screen width minus 60 dp, both on a cache
		// hit and when loading through ViewUtil.setBigViewCacheImage; later positions use
		// ViewUtil.setCacheImage and resize only on a cache hit.
		if ( currentPosition < 3) {
			if (!TextUtils.isEmpty(url) && imageCache.containsKey(url)
					&& imageCache.get(url).get() != null) {
				ViewUtil.setResizedImageBitmap(imageCache.get(url).get(), imageView,
						activity, ViewUtil.getDisplayMetrics(activity).widthPixels
								- ViewUtil.dipToPx(activity, 60));
				imageView.setClickable(false);
				filledProgressBar.setVisibility(View.GONE);
			} else {
				Bitmap bitmap = ViewUtil.setBigViewCacheImage(remoteResourceManager, imageView,
						url, defaultResId, failedResId, isRequired, filledProgressBar, size,
						activity,
						ViewUtil.getDisplayMetrics(activity).widthPixels
								- ViewUtil.dipToPx(activity, 60));
				// Only bitmaps returned at once are cached here; a null return adds nothing.
				if (bitmap != null) {
					imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
			}
		} else {
			if ((!TextUtils.isEmpty(url) && imageCache.containsKey(url)) &&
					imageCache.get(url).get() != null) {
				imageView.setImageBitmap(imageCache.get(url).get());
				ViewUtil.setResizedImageBitmap(imageCache.get(url).get(), imageView, activity,
						ViewUtil.getDisplayMetrics(activity).widthPixels
								- ViewUtil.dipToPx(activity, 60));
				imageView.setClickable(false);
				filledProgressBar.setVisibility(View.GONE);
			} else {
				Bitmap bitmap = ViewUtil.setCacheImage(remoteResourceManager, imageView, url,
						defaultResId, failedResId, isRequired, filledProgressBar, size, true);
				if (bitmap != null) {
					imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
			}
		}
	}

	/**
	 * Goes through the override above, so its path still depends on currentPosition.
	 */
	public void setBigViewCacheImage(ImageView imageView, String url, int defaultResId,
			int failedResId, boolean isRequired, ProgressBar filledProgressBar, int size) {
		setCacheImage(imageView, url, defaultResId, failedResId, isRequired,
				filledProgressBar, size);
	}

	/**
	 * Calls the superclass version directly, skipping this class's position-based handling.
	 */
	public void setCacheImage2(ImageView imageView, String url, int defaultResId, int failedResId,
			boolean isRequired, ProgressBar filledProgressBar, int size) {
		super.setCacheImage(imageView, url, defaultResId, failedResId, isRequired,
				filledProgressBar, size);
	}

	@Override
	public void setImageClickDownload(ImageView imageView, String url, int defaultResourceId,
			int failedResourceId, Photo photo) {
		super.setImageClickDownload(imageView, url, defaultResourceId, failedResourceId, photo);
	}

	public void setBigImageClickDownload(final ImageView imageView, final String url,
			final int defaultResourceId, final int failedResourceId, final Photo photo, final ProgressBar progressBar) {
		imageView.setClickable(false);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing unless the last load failed; a retry marks the photo required,
				// resets progress to 0 and reloads with size 0.
				if (photo.getProgress() == -1) { // -1: onfailed, will try download again.
					photo.setRequired(true);
					photo.setProgress(0);
					setBigViewCacheImage(imageView, url, defaultResourceId, failedResourceId,
							true, progressBar, 0);
				}
			}
		});
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Sub-adapters drop their observers before this adapter's own observer is removed.
		for (int i = 0; i < subAdapters.size(); ++i) {
			subAdapters.get(i).removeObserver();
		}
		super.unregisterDataSetObserver(observer);
	}

	public List<BaseObservableListAdapter> getSubAdapters() {
		return subAdapters;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to it are seen here.
	 */
	public void setSubAdapters(List<BaseObservableListAdapter> subAdapters) {
		this.subAdapters = subAdapters;
	}

}
