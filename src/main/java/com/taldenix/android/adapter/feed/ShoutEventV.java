package com.taldenix.android.adapter.feed;

import com.taldenix.android.adapter.EventsTimelineAdapter;

/**
 * A shout: a post with its body and, when it has one, a picture, tagged faces and the "with"
 * line; drawn the same way as a check-in.
 */
public class ShoutEventV extends CheckEventV {

    /**
     * Adds nothing to CheckEventV; only the type keeps shouts apart.
     */
    public ShoutEventV(EventsTimelineAdapter adapter) {
        super(adapter);
    }

}
