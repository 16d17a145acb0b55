/*
 * Binds venue-list entries to rows of one of two screens, chosen by the PAGE value given at
 * construction. getView inflates or reuses a row, looks up every child view into the adapter's
 * fields, then setupContent fills them from the item. It sets the header and remove button by page
 * and hosting activity, then the name, photo, category glyph, distance, price, tip or body, up to
 * four friend avatars and the been-there/want-to-go badges. The remove button opens a confirmation
 * dialog whose delete action passes the venue guid to the hosting activity's removeVenuelistItem.
 * removeVenue drops the first matching entry from the shared list, and getUri and getPhotoUris
 * report image addresses to the base adapter.
 */
package com.taldenix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.VenueListScheduleShowActivity;
import com.taldenix.android.VenueListShowActivity;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.commons.TypefaceUtil;
import com.taldenix.android.nativeapp.model.VenueCategory;
import com.taldenix.android.nativeapp.model.VenueListItem;
import com.taldenix.android.nativeapp.model.VenueListItems;

import java.util.ArrayList;
import java.util.List;

public class VenueListShowAdapter extends BaseObservableListAdapter<VenueListItem> {
    static final Logger logger = Logger.getInstance(VenueListShowAdapter.class);

    /**
     * The hosting activity; setupContent and createDeleteDialog test its concrete class to decide
     * whether a remove action is offered and which activity receives it.
     */
    private Activity     context;
    /**
     * Fixed at construction; selects which header rules setupContent applies to every row.
     */
    private PAGE         page;
    private LayoutInflater layoutInflater;
    
    /**
     * These row view fields are overwritten on every getView call, so they point at the row being
     * bound only until the next call; setupContent depends on getView filling them immediately
     * before it runs.
     */
    TextView             showcase_recommand_reason;
    View                 header;
    View header_margin;
    ImageView            venuePhoto;
    TextView             tipText;
    ImageView            tipAvatar;
    TextView             tipName;
    ViewGroup            tipLayout;
    ViewGroup            bodyLayout;
    TextView             bodyText;
    TextView categoryIcon;
    TextView shopName;
    TextView category;
    TextView distance;
    TextView avgPrice;
    LinearLayout friend_avatar_section;
    ImageView friend_avatar_1;
    ImageView friend_avatar_2;
    ImageView friend_avatar_3;
    ImageView friend_avatar_4;
    ImageView remove_location_button;
    TextView friendCountHere;
    View ll_divider;
    /**
     * Rebuilt in each getView from the four avatar slots in order, so friend entry i is drawn in
     * slot i.
     */
    List<ImageView> friendAvaters;
    FrameLayout surpriseIcon;
    FrameLayout eventIcon;
    /**
     * Icon font loaded once in the constructor; categoryIcon draws its category glyph with it.
     */
    Typeface  tf;
    RelativeLayout moreNearby;
    TextView  moreNearbyTv;
    ImageView iv_been_there;
    ImageView iv_want_to_go;
    /**
     * Checked against the signed-in account through ActivityUtil.checkAccountUserId; on the
     * VENUELIST_SHOW page the value in place when a row is bound decides whether that row offers
     * removal. Set through setUser_id.
     */
    private String user_id;
    LinearLayout exploreVenueItemLayout;
    /**
     * VENUELIST_SHOW is paired with VenueListShowActivity and VENUELIST_SCHEDULE with
     * VenueListScheduleShowActivity in setupContent's header checks.
     */
    public enum PAGE{VENUELIST_SHOW,VENUELIST_SCHEDULE};
    
    public VenueListShowAdapter(Activity context,PAGE page){
        super(context);
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        this.page = page;
        // Reading the font asset here rather than in getView means it is loaded once per adapter
        // instead of once per row.
        tf = Typeface.createFromAsset(context.getAssets(), "jpicon.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the lookups below still run for it because the fields
        // are shared across rows.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_venue_explore, null);
        }
        final VenueListItem item = (VenueListItem) list.get(position);
        exploreVenueItemLayout = (LinearLayout) convertView.findViewById(R.id.explore_venue_item_layout);
        header =  convertView.findViewById(R.id.rl_header_reason_button);
        showcase_recommand_reason = (TextView) convertView.findViewById(R.id.showcase_recommand_reason);
        header_margin = convertView.findViewById(R.id.view_margin);
        categoryIcon =  (TextView) convertView.findViewById(R.id.venue_cat_icon);
        shopName =  (TextView) convertView.findViewById(R.id.venue_name);
        category =  (TextView) convertView.findViewById(R.id.venue_cat);
        this.distance = (TextView) convertView.findViewById(R.id.venue_dist);
        this.avgPrice = (TextView) convertView.findViewById(R.id.venue_avg_price);
        this.surpriseIcon = (FrameLayout) convertView.findViewById(R.id.surprise_icon);
        this.eventIcon = (FrameLayout) convertView.findViewById(R.id.event_icon);
        venuePhoto = (ImageView) convertView.findViewById(R.id.venue_photo);
        tipText = (TextView) convertView.findViewById(R.id.recommand_text);
        tipAvatar = (ImageView) convertView.findViewById(R.id.recommandr_avatar);
        tipName = (TextView) convertView.findViewById(R.id.recommandr);
        tipLayout = (ViewGroup) convertView.findViewById(R.id.recommandr_section);
        bodyLayout = (ViewGroup) convertView.findViewById(R.id.body_section);
        bodyText = (TextView) convertView.findViewById(R.id.body_text);
        this.friend_avatar_section = (LinearLayout) convertView.findViewById(R.id.friend_avatar_section);
        this.friendCountHere = (TextView) convertView.findViewById(R.id.friend_here_txt);
        this.friend_avatar_1 = (ImageView) convertView.findViewById(R.id.friend_avatar_1);
        this.friend_avatar_2 = (ImageView) convertView.findViewById(R.id.friend_avatar_2);
        this.friend_avatar_3 = (ImageView) convertView.findViewById(R.id.friend_avatar_3);
        this.friend_avatar_4 = (ImageView) convertView.findViewById(R.id.friend_avatar_4);
        this.moreNearby = (RelativeLayout) convertView.findViewById(R.id.more_nearby);
        this.moreNearbyTv = (TextView) convertView.findViewById(R.id.more_nearby_venue_tv);
        this.iv_been_there = (ImageView) convertView.findViewById(R.id.iv_been_there);
        this.iv_want_to_go = (ImageView) convertView.findViewById(R.id.iv_want_to_go);
        this.remove_location_button = (ImageView) convertView.findViewById(R.id.remove_location_button);
        this.ll_divider = convertView.findViewById(R.id.ll_divider);
        // A fresh list on each call, holding the four slot views in display order for
        // resetFriendAvatar and the friend loop.
        this.friendAvaters = new ArrayList<ImageView>();
        this.friendAvaters.add(friend_avatar_1);
        this.friendAvaters.add(friend_avatar_2);
        this.friendAvaters.add(friend_avatar_3);
        this.friendAvaters.add(friend_avatar_4);
        setupContent(item);
        // The bound item is stored as the row's tag so code holding only the row view can reach
        // its data.
        convertView.setTag(item);
        return convertView;
    }

    /**
     * Each visibility that can differ between items is set in both branches, because a recycled
     * row keeps whatever state the previous item left on it.
     */
    private void setupContent(final VenueListItem item) {
        // List-show page: the header with its remove button appears only when the host is
        // VenueListShowActivity, user_id matches the account and the location has a guid;
        // otherwise the header is hidden and the spacer margin shown instead.
        if(PAGE.VENUELIST_SHOW == this.page){
            if (context instanceof VenueListShowActivity && ActivityUtil.checkAccountUserId(context, user_id) 
                    && item.getLocation()!=null && !TextUtils.isEmpty(item.getLocation().getGuid())) {
                header.setVisibility(View.VISIBLE);
                header_margin.setVisibility(View.GONE);
                showcase_recommand_reason.setVisibility(View.GONE);
                remove_location_button.setVisibility(View.VISIBLE);
                remove_location_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createDeleteDialog(item.getLocation().getGuid()).show();
                    }
                });
            } else {
                header.setVisibility(View.GONE);
                header_margin.setVisibility(View.VISIBLE);
            }
        }else if(PAGE.VENUELIST_SCHEDULE == this.page){
            if(context instanceof VenueListScheduleShowActivity && item.getLocation() != null
                    && !TextUtils.isEmpty(item.getLocation().getGuid())){
                header.setVisibility(View.VISIBLE);
                header_margin.setVisibility(View.GONE);
                remove_location_button.setVisibility(View.VISIBLE);
                remove_location_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createDeleteDialog(item.getLocation().getGuid()).show();
                    }
                });
            }else{
                header.setVisibility(View.VISIBLE);
                header_margin.setVisibility(View.GONE);
                remove_location_button.setVisibility(View.GONE);
            }
            if (hasTip(item)) {
                showcase_recommand_reason.setText(context.getString(R.string.text_plan_to_tryout_tip, ActivityUtil.toRelativeDateString(context, item.getCreated_on())));
            }else {
                showcase_recommand_reason.setText(ActivityUtil.toRelativeDateString(context, item.getCreated_on()) + " " + context.getString(R.string.text_plantovisit));
            }
        }
        shopName.setText(item.getLocation().getName());
        // Holds the first category's icon value, or stays empty when the location has no category;
        // it is later looked up in the icon font.
        String url = "";
        if (item.getPhoto() != null) {
            // The requested URL carries the resizing query from calculateVenuePhoto, the same
            // string getUri reports for this item.
            setCacheImage(venuePhoto, calculateVenuePhoto(item.getPhoto().getUrl()), R.drawable.bg_box_header);
        }
        // Only the first category is used, for both the label and the icon; a category with an
        // empty name hides the label.
        if (item.getLocation() != null && item.getLocation().getCategories() != null && item.getLocation().getCategories().size() >= 1) {
            url = ((VenueCategory) item.getLocation().getCategories().get(0)).getIcon();
            if(TextUtils.isEmpty(((VenueCategory) item.getLocation().getCategories().get(0)).getName())){
                category.setVisibility(View.GONE);
            }else{
                category.setVisibility(View.VISIBLE);
                category.setText(((VenueCategory) item.getLocation().getCategories().get(0)).getName());
            }
        }else{
            category.setVisibility(View.GONE);
        }
        if (item.getLocation().isHas_surprise()) {
            surpriseIcon.setVisibility(View.VISIBLE);
        }else {
            surpriseIcon.setVisibility(View.GONE);
        }
        if (item.getLocation().isHas_event()) {
            eventIcon.setVisibility(View.VISIBLE);
        }else {
            eventIcon.setVisibility(View.GONE);
        }
        categoryIcon.setTypeface(tf);
        logger.d("url:"+url);
        // Maps the category icon value to glyph text in the icon font, which categoryIcon was
        // given just above.
        String finded = TypefaceUtil.JPICON.findInTypeface(url);
        categoryIcon.setText(finded);
        if (TextUtils.isEmpty(item.getLocation().getDist())) {
            this.distance.setVisibility(View.GONE);
        }else {
            this.distance.setVisibility(View.VISIBLE);
            // The leading bar separates distance from the category on one line: a dist of "500m"
            // shows as "| 500m".
            this.distance.setText("| "+item.getLocation().getDist());
        }
        // A price of 0 hides the average-price text; any other value is formatted into
        // text_avg_capita after a separator.
        if (item.getLocation().getPrice() == 0) {
            this.avgPrice.setVisibility(View.GONE);
        }else {
            this.avgPrice.setVisibility(View.VISIBLE);
            this.avgPrice.setText(" | "+context.getString(R.string.text_avg_capita, item.getLocation().getPrice()));
        }
        // A tip (one whose user has a non-empty id) replaces the body section; without one, the
        // body shows only when it is non-empty.
        if (hasTip(item)) {
            setCacheImage(tipAvatar, item.getTip().getUser().getAvatar(), R.drawable.img_default_avatar);
            tipLayout.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.GONE);
            tipText.setText(item.getTip().getBody());
            tipName.setText(context.getString(R.string.text_whose_tip,item.getTip().getUser().getNick()));
        } else {
            if(!TextUtils.isEmpty(item.getBody())){
                bodyLayout.setVisibility(View.VISIBLE);
                bodyText.setText(item.getBody());
            }else{
                bodyLayout.setVisibility(View.GONE);
            }
            tipLayout.setVisibility(View.GONE);
        }
        // All four slots are hidden first; the loop below reveals only those with a usable avatar,
        // so a recycled row does not keep avatars from its previous item.
        resetFriendAvatar();
        if (item.getFriend() != null && item.getFriend().getNum_items() != 0) {
            this.friend_avatar_section.setVisibility(View.VISIBLE);
            friendCountHere.setText(context.getString(R.string.text_venue_friend_recent_num, item.getFriend().getNum_items()));
            // At most four avatars are shown, the number of slots. The count text still uses the
            // full getNum_items(), so 7 friends shows "7" with 4 avatars. The loop also stops at
            // the end of getItems(), which may hold fewer entries than getNum_items().
            for (int i = 0; i < item.getFriend().getNum_items() && i < 4; i++) {
                // Slot i stays hidden unless entry i exists, has a user, and its avatar is neither
                // null nor the literal text "null".
                if (item.getFriend().getItems() != null && i < item.getFriend().getItems().size()
                        && item.getFriend().getItems().get(i) != null
                        && item.getFriend().getItems().get(i).getUser() != null
                        && item.getFriend().getItems().get(i).getUser().getAvatar() != null
                        && !"null".equals(item.getFriend().getItems().get(i).getUser().getAvatar())
                        && item.getFriend().getItems().get(i).getUser().getAvatar() != "") {
                    friendAvaters.get(i).setVisibility(View.VISIBLE);
                    setCacheImage(friendAvaters.get(i), item.getFriend().getItems().get(i).getUser().getAvatar(), R.drawable.img_default_avatar);
                }
            }
        }else {
            this.friend_avatar_section.setVisibility(View.GONE);
        }
        // Both badges start hidden and been-there is checked first, so an item flagged both ways
        // shows only the been-there badge.
        this.iv_been_there.setVisibility(View.GONE);
        this.iv_want_to_go.setVisibility(View.GONE);
        if (item.isWas_there()) {
            this.iv_been_there.setVisibility(View.VISIBLE);
        }else if(item.isWanna_go()){
            this.iv_want_to_go.setVisibility(View.VISIBLE);
        }
        // In this adapter the nearby section is always hidden and the divider always shown.
        this.moreNearby.setVisibility(View.GONE);
        this.ll_divider.setVisibility(View.VISIBLE);
    }

    @Override
    public String getUri(VenueListItem t) {
    	return t != null && t.getPhoto() != null && !TextUtils.isEmpty(t.getPhoto().getUrl()) ? calculateVenuePhoto(t.getPhoto().getUrl()) : null;
    }

    /**
     * Appends fixed size and quality parameters: "p.jpg" becomes
     * "p.jpg?style=4&quality=high&size=360".
     */
    private String calculateVenuePhoto(String url) {
	    return url + "?style=4&quality=high&size=360";
    }

    @Override
    public List<String> getPhotoUris(VenueListItem t) {
    	List<String> list = new ArrayList<String>();
    	if (t.getTip() != null && t.getTip().getUser() != null && t.getTip().getUser().getAvatar() != null
    			&& t.getTip().getUser().getAvatar() != "" && !t.getTip().getUser().getAvatar().equals("null")) {
    		list.add(t.getTip().getUser().getAvatar());
    	}
    	if(t.getFriend() != null && t.getFriend().getItems() != null){
    		for (VenueListItem.Friend.FriendItem f : t.getFriend().getItems()) {
    			if(f.getUser() != null && !"null".equals(f.getUser().getAvatar()) && f.getUser().getAvatar() != null
    					&& f.getUser().getAvatar() != "") {
    				list.add(f.getUser().getAvatar());
    			}
    		}
    	}
	    return list;
    }
    /**
     * Combines the given VenueListItems with the adapter's current list through that class's
     * constructor.
     */
    public VenueListItems getItems(VenueListItems items){
        return new VenueListItems(items, this.list);
    }
    /**
     * Relies on getView having rebuilt friendAvaters for the current row before it runs.
     */
    private void resetFriendAvatar(){
        for (ImageView view : friendAvaters) {
            view.setVisibility(View.GONE);
        }
    }
    
    /**
     * A tip counts only when it has a user with a non-empty id; hasTip drives both the schedule
     * header text and the tip section.
     */
    private boolean hasTip(VenueListItem item) {
	    return item.getTip() != null && item.getTip().getUser() != null
	    		&& !TextUtils.isEmpty(item.getTip().getUser().getId());
    }
    /**
     * Removes only the first item whose location guid equals guid. An empty list, no match or a
     * null guid leaves the list unchanged, since equals(null) is false.
     */
    public void removeVenue(String guid){
        if (list != null && list.size() > 0) {
            int index = 0;
            int deleteIndex = -1;
            for (VenueListItem item : list) {
                // Items without a location or guid are skipped rather than compared.
                if (item.getLocation() != null && item.getLocation().getGuid() != null && item.getLocation().getGuid().equals(guid)) {
                    deleteIndex = index;
                    break;
                } 
                index++;
            }
            // Removal waits until the for-each loop has ended, so the list is not changed while
            // its iterator is still walking it.
            if (deleteIndex >= 0) {
                list.remove(deleteIndex);
            }
        }
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    /**
     * Builds the remove confirmation with texts looked up by resource name. Cancel only dismisses.
     * The delete button is added only for the two known host activities; for any other host the
     * dialog has just the cancel button.
     */
    private Dialog createDeleteDialog(final String guid){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourcesUtil.getString(context, "text_confirm_delete"));
        builder.setTitle(ResourcesUtil.getString(context, "text_delete"));
        builder.setNegativeButton(ResourcesUtil.getString(context, "message_quit_cancel"),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });
        if (context instanceof VenueListShowActivity) {
            builder.setPositiveButton(ResourcesUtil.getString(context, "text_delete"),
                    new android.content.DialogInterface.OnClickListener() {
                        @SuppressWarnings("deprecation")
                        public void onClick(DialogInterface dialog, int which) {
                            ((VenueListShowActivity)context).removeVenuelistItem(guid);
                            // The activity performs the removal; this handler only forwards the
                            // guid and closes the dialog.
                            dialog.dismiss();
                        }
            
                    });
        }else if(context instanceof VenueListScheduleShowActivity){
            builder.setPositiveButton(ResourcesUtil.getString(context, "text_delete"),
                    new android.content.DialogInterface.OnClickListener() {
                        @SuppressWarnings("deprecation")
                        public void onClick(DialogInterface dialog, int which) {
                            ((VenueListScheduleShowActivity)context).removeVenuelistItem(guid);
                            dialog.dismiss();
                        }
            
                    });
        }
        return builder.create();
    }
}
