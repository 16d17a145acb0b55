package com.taldenix.android.adapter.feed;

import android.view.View;

/**
 * Holds the child views of one feed row layout. init looks them up in a row view, reset puts a
 * recycled row back to its empty state before it is bound again, and clean drops the references.
 */
public interface ViewHolder {

    /**
     * Called once on a new row, before reset or any binding uses the holder.
     */
    void init(View convertView);

    void reset(boolean hard);

    void clean();
}
