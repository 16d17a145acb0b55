/*
 * Binds a list of UserStatuse entries to rows built from the list_item_venue layout, showing the
 * name and address of each entry's location and an icon. getView reuses a recycled row when one is
 * given, asks getUri for the icon address of the location's first category, passes it to the
 * inherited setCacheImage with a drawable resource, and tags the row with the entry.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.model.UserStatuse;
import com.taldenix.android.nativeapp.model.VenueCategory;

import java.util.List;

public class UserScheduleAdapter extends BaseObservableListAdapter<UserStatuse> {
    /**
     * Created once in the constructor and reused for every row this adapter inflates.
     */
    private LayoutInflater layoutInflater;

    /**
     * constructor
     * 
     * @param context the context if using this adapter
     */
    public UserScheduleAdapter(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row keeps the previous entry's content, so every field below is overwritten
        // on each call.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.list_item_venue, null);
        }

        TextView venueNameText = (TextView) view.findViewById(R.id.text_venue_name);
        TextView venueAddrText = (TextView) view.findViewById(R.id.text_venue_addr);
        UserStatuse schedule = list.get(position);
        venueNameText.setText(schedule.getLocation().getName());
        venueAddrText.setText(schedule.getLocation().getAddr());

        final ImageView categoryImage = (ImageView) view.findViewById(R.id.image_place);
        String iconUri = getUri(schedule);
        setCacheImage(categoryImage, iconUri, R.drawable.img_place);

        // Lets code that holds the row get back the entry bound to it.
        view.setTag(schedule);
        return view;
    }

    @Override
    public String getUri(UserStatuse user) {
        String iconOriginal = null;
        List<VenueCategory> categories = user.getLocation().getCategories();
        // An empty category list gives null; getCategories is called without a null check, so it
        // must return a list. With categories [A, B], A's icon is used.
        if (categories.size() > 0) {
            VenueCategory category = categories.get(0);
            iconOriginal = category.getIcon();
        }
        return iconOriginal;
    }
}
