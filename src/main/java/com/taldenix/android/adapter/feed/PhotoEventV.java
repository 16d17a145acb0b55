package com.taldenix.android.adapter.feed;

import com.taldenix.android.adapter.EventsTimelineAdapter;

/**
 * A photo post. It is drawn like a check-in with a picture: venue link, photo, tagged faces,
 * attached posts and the "with" line.
 */
public class PhotoEventV extends CheckEventV {

    /**
     * Adds nothing to CheckEventV; only the type keeps photo posts apart.
     */
    public PhotoEventV(EventsTimelineAdapter adapter) {
        super(adapter);
    }

}
