/*
 * Holds a list of VenueList entries with a more-available flag and an item count; the count is set
 * separately and is not computed from the list size.
 */
package com.taldenix.android.nativeapp.model;

import java.util.ArrayList;
import java.util.List;

public class VenueListItemsList {

    /**
     * Starts as an empty list, so getItems returns non-null until setItems replaces it.
     */
    private List<VenueList> items = new ArrayList<VenueList>();

    private boolean has_more;
    
    private int num_items;
    
    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean hasMore) {
        has_more = hasMore;
    }

    public List<VenueList> getItems() {
        return items;
    }

    public void setItems(List<VenueList> items) {
        this.items = items;
    }

    public int getNum_items() {
        return num_items;
    }

    public void setNum_items(int numItems) {
        num_items = numItems;
    }

}
