/*
 * Shows recommended KOL accounts as rows with avatar, nick, bio and a follow button, and records
 * the user's picks in followList. Tapping the button toggles that KOL in followList, swaps the
 * button background and calls notifyDataSetChanged so the rows redraw from followList. Callers
 * read the picks through getFollowList or supply a starting set through setFollowList. Both hand
 * over the same list object, so later toggles change the caller's list as well.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.model.RecommendedKOL;

import java.util.ArrayList;
import java.util.List;

public class KOLRecommendAdapter extends BaseObservableListAdapter<RecommendedKOL.Kol> {

    private LayoutInflater layoutInflater;

    private Logger logger = Logger.getInstance(getClass());

    /**
     * Membership depends on Kol's equals, through List.contains and List.remove. A click adds a
     * KOL only when it is absent, so clicks alone never create duplicates here.
     */
    private List<RecommendedKOL.Kol> followList = new ArrayList<RecommendedKOL.Kol>();

    public KOLRecommendAdapter(Context context) {
        super(context);

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated for every position, so each row gets its own button and a
        // listener bound to its own KOL.
        convertView = layoutInflater.inflate(R.layout.list_item_kol_recommend, null);

        if (list.get(position) instanceof RecommendedKOL.Kol) {
            final RecommendedKOL.Kol kol = (RecommendedKOL.Kol) list.get(position);

            final ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);

            final TextView name = (TextView) convertView.findViewById(R.id.text_user_name);

            final TextView bio = (TextView) convertView.findViewById(R.id.text_bio);

            final Button btn = (Button) convertView.findViewById(R.id.btn_follow);

            // The background is recomputed from followList each time the row is built, which keeps
            // it correct after notifyDataSetChanged redraws the rows.
            if (followList.contains(kol)) {
                btn.setBackgroundResource(R.drawable.bg_btn_kol_followed);
            } else {
                btn.setBackgroundResource(R.drawable.bg_btn_kol_unfollowed);
            }

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (followList.contains(kol)) {
                        followList.remove(kol);
                        btn.setBackgroundResource(R.drawable.bg_btn_kol_unfollowed);
                        notifyDataSetChanged();
                    } else {
                        followList.add(kol);
                        btn.setBackgroundResource(R.drawable.bg_btn_kol_followed);
                        notifyDataSetChanged();
                    }

                }
            });

            setCacheImage(avatar, getUri(kol), R.drawable.img_default_avatar, true);

            name.setText(kol.getNick());

            bio.setText(kol.getBio());

            convertView.setTag(kol);
        }

        return convertView;
    }

    @Override
    public String getUri(RecommendedKOL.Kol t) {
        String uri = null;
        if (!TextUtils.isEmpty(t.getAvatar())) {
            logger.d("kol avatar:" + t.getAvatar());
            uri = t.getAvatar();
        }
        return uri;
    }

    public List<RecommendedKOL.Kol> getFollowList() {
        return followList;
    }

    public void setFollowList(List<RecommendedKOL.Kol> followList) {
        this.followList = followList;
    }
}
