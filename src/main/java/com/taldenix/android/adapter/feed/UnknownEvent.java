package com.taldenix.android.adapter.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.taldenix.android.adapter.EventsTimelineAdapter;
import com.taldenix.android.nativeapp.model.EventsList;

/**
 * A kind of post this version cannot draw: only the shared parts (avatar, name, body, time) are
 * shown, without like or reply controls.
 */
public class UnknownEvent extends BaseFeedEvent {

    public UnknownEvent(EventsTimelineAdapter adapter) {
        super(adapter);
    }

    /**
     * Both layouts hide the like and reply controls for this kind.
     */
    @Override
    protected boolean ifShowLikeReplay() {
        return false;
    }

    /**
     * Draws nothing of its own, so the row shows only the shared parts and what reset left.
     */
    @Override
    protected void decorateSmallView(Activity context, LayoutInflater inflater, View cleanView,
            FeedSmallViewHolder holder, EventsList.Event timeline) {
    }

    @Override
    protected void decorateBigView(Activity context, LayoutInflater inflater, View cleanView,
            FeedBigViewHolder holder, EventsList.Event timeline) {
    }

}
