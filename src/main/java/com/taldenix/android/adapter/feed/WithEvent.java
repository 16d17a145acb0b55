/*
 * Chooses per row between the inherited check-in drawing and a no-picture layout. Both sizes apply
 * the same test: a photo with a non-empty address hands the row to CheckEventV; otherwise only the
 * location name and the companions block are filled, using helpers inherited from the base.
 */
package com.taldenix.android.adapter.feed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.taldenix.android.adapter.EventsTimelineAdapter;
import com.taldenix.android.nativeapp.model.EventsList;

/**
 * Being somewhere with friends. With a picture it is drawn like a check-in; without one the
 * companions' names and faces take the picture's place.
 */
public class WithEvent extends CheckEventV {

    public WithEvent(EventsTimelineAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void decorateBigView(Activity context, LayoutInflater inflaterForThis, View convertView,
            FeedBigViewHolder holder, EventsList.Event timeline) {
        // TextUtils.isEmpty treats null and "" alike, so a photo object without an address takes
        // the no-picture branch.
        if (timeline.getPhoto() != null && !TextUtils.isEmpty(timeline.getPhoto().getUrl())) {
            super.decorateBigView(context, inflaterForThis, convertView, holder, timeline);
        } else {
            // This branch skips the parent's picture and tagged faces; the companions' names go in
            // textNopicWiths and their faces in withsImgAdapter.
            setUpLocationName(context, timeline, holder.locationNameText);
            setupNeverpicWith(context, timeline, holder.noPicWiths, holder.textNopicWiths,
                    holder.nopicWithsImgs, holder.withsImgAdapter);
        }
    }

    @Override
    protected void decorateSmallView(Activity context, LayoutInflater inflaterForThis, View convertView,
            FeedSmallViewHolder holder, EventsList.Event timeline) {
        if (timeline.getPhoto() != null && !TextUtils.isEmpty(timeline.getPhoto().getUrl())) {
            super.decorateSmallView(context, inflaterForThis, convertView, holder, timeline);
        } else {
            setUpLocationName(context, timeline, holder.locationNameText);
            setupNeverpicWith(context, timeline, holder.noPicWiths, holder.textNopicWiths,
                    holder.nopicWithsImgs, holder.withsImgAdapter);
        }
    }

}
