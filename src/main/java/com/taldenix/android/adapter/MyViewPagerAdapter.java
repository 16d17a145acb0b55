/*
 * Pages a list of activity icons through a pager, eight to a page, and keeps one selection across
 * all pages. Each page is a grid backed by its own inner list adapter. The constructor slices the
 * icon list into per-page adapters, then binds them to the grid inside each supplied page view;
 * the pager binds a page again whenever it instantiates it. A click checks an icon and unchecks
 * the one chosen before. Both the click listener and the grid redraw compare a global index, page
 * times eight plus grid position. Inner adapters forward data-change notices up to this pager.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.caching.RemoteIconFunctions;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.ActivityIcon;

import java.util.ArrayList;
import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
    private List<AiconAdapter> adapters = new ArrayList<AiconAdapter>();
    private Context context;
    private List<View> views;
    private List<ActivityIcon> aIcons;
    /**
     * Number of page views to bind at construction; it must not exceed the size of views or the
     * number of adapters built, or the lookups in setAdapters fail.
     */
    private int page;
    /**
     * Global index of the last checked icon, or -1 when nothing is checked; every click branch
     * moves it together with currentSelected.
     */
    private int preSelected = -1;
    private int currentSelected = -1;
    /**
     * Cell view showing the checked icon, so a later click on another icon can reset that cell
     * without searching for it.
     */
    private View preSelectedView = null;

    public MyViewPagerAdapter(Context context, List<ActivityIcon> aIcons, List<View> views, int page) {
        this.context = context;
        this.views = views;
        this.aIcons = aIcons;
        this.page = page;
        this.preSelected = -1;
        // The adapters must exist before setAdapters reads them by page index.
        buildAdapters();
        setAdapters();
    }

    private void setAdapters() {
        GridView g;
        for (int i = 0; i < page; i++) {
            g = (GridView) views.get(i).findViewById(R.id.aicon_grid);
            g.setAdapter(adapters.get(i));
            g.setOnItemClickListener(new AiconOnClickListener(adapters.get(i)));
        }
    }

    private void buildAdapters() {
        AiconAdapter adapter;
        int start = 0;
        int end = 8;
        // Slices the list in eights, with one extra page for the remainder. For 10 icons pageNum
        // is 2, giving sublists 0-8 and 8-10. For 16 icons it is 3, and the last sublist runs from
        // 16 to 16, so that page has no icons.
        int pageNum = aIcons.size() / 8 + 1;
        // With fewer than eight icons, the first slice ends at the list size.
        if (8 > aIcons.size()) {
            end = aIcons.size();
        }
        for (int i = 0; i < pageNum; i++) {
            adapter = new AiconAdapter(context, this);
            adapter.addAll(aIcons.subList(start, end));
            adapter.setPage(i);
            adapter.setParentAdapter(this);
            adapters.add(adapter);
            start += 8;
            // Clamps the next slice's end so it never passes the list size.
            if (start + 8 > aIcons.size()) {
            	end = aIcons.size();
            } else {
            	end = start+8;
            }
        }
    }

    public List<AiconAdapter> getAdapters() {
        return adapters;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the page views and their adapters stay in the lists for reuse.
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Rebinds the grid adapter and click listener each time the pager creates the page, since
        // the view may have been removed and added again.
        GridView g = (GridView) views.get(position).findViewById(R.id.aicon_grid);
        g.setAdapter(adapters.get(position));
        g.setOnItemClickListener(new AiconOnClickListener(adapters.get(position)));
        container.addView(views.get(position));
        return views.get(position);
    }

    class AiconOnClickListener implements AdapterView.OnItemClickListener {
        AiconAdapter aiconAdapter;

        public AiconOnClickListener(AiconAdapter aiconAdapter) {
            this.aiconAdapter = aiconAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImageView img = (ImageView) view.findViewById(R.id.aicon_img);
            // No icon is checked yet, so this one is checked. Example: position 2 on page 1 stores
            // 1*8+2 = 10.
            if (preSelected == -1) {
                aiconAdapter.getRemoteIconFunctions().setIcon(img, aiconAdapter.list.get(position).getBig(), R.drawable.defualt_aicon_checked);
                img.setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, aiconAdapter.list.get(position).getColor_sel(), 100));
                currentSelected = (aiconAdapter.getPage() * 8) + position;
                preSelected = (aiconAdapter.getPage() * 8) + position;
                preSelectedView = view;
            } else if ((aiconAdapter.getPage() * 8) + position == preSelected) {
                aiconAdapter.getRemoteIconFunctions().setIcon(img, aiconAdapter.list.get(position).getBig(), R.drawable.defualt_aicon);
                img.setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, Color.parseColor("#d7d3cd"), 100));
                currentSelected = -1;
                preSelected = -1;
                preSelectedView = null;
            } else {
                // Another icon was checked. The previous cell gets back the unchecked icon and
                // background, with its icon looked up in the full list by global index; then the
                // clicked icon is checked.
                aiconAdapter.getRemoteIconFunctions().setIcon((ImageView) preSelectedView.findViewById(R.id.aicon_img), aIcons.get(preSelected).getBig(),
                        R.drawable.defualt_aicon);
                ((ImageView) preSelectedView.findViewById(R.id.aicon_img)).setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, Color.parseColor("#d7d3cd"),
                        100));
                aiconAdapter.getRemoteIconFunctions().setIcon(img, aiconAdapter.list.get(position).getBig(), R.drawable.defualt_aicon_checked);
                img.setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, aiconAdapter.list.get(position).getColor_sel(), 100));
                preSelectedView = view;
                currentSelected = (aiconAdapter.getPage() * 8) + position;
                preSelected = (aiconAdapter.getPage() * 8) + position;
            }
        }
    }

    class AiconAdapter extends BaseListAdapter<ActivityIcon> {
        int page;
        Context context;
        RemoteIconFunctions<ActivityIcon> remoteIconFunctions;
        MyViewPagerAdapter parentAdapter;

        public AiconAdapter(Context context, MyViewPagerAdapter parentAdapter) {
            super(context);
            this.context = context;
            // The icon loader is created with this page adapter.
            this.remoteIconFunctions = RemoteIconFunctions.<ActivityIcon> from(context, this);
            this.parentAdapter = parentAdapter;
        }

        public void setPage(int page) {
            this.page = page;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item view is inflated only when convertView is null; a recycled view is rebound
            // to the item at this position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.aicon_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.aicon_text);
            tv.setText(list.get(position).getText_CN());
            // The item with this fixed id gets a "new" badge only while the preference flag is
            // set. The flag is cleared right after, so the badge is added at most once per setting
            // of the flag.
            if (PrefUtil.getShowAIconNew(context) && "017".equals(list.get(position).getId())) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.aicon_new, 0);
                tv.setCompoundDrawablePadding(ViewUtil.dipToPx(context, 2));
                PrefUtil.setShowAIconNew(context, false);
            }

            ImageView img = (ImageView) convertView.findViewById(R.id.aicon_img);
            // Clears any background left on a recycled view before the icon is rebound.
            img.setBackgroundResource(R.color.transparent);
            if (list.get(position).getBig() != null) {
                remoteIconFunctions.setIcon(img, list.get(position).getBig(), R.drawable.defualt_aicon);
                img.setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, Color.parseColor("#d7d3cd"), 100));
            }
            // The selected icon keeps its checked look when the grid is redrawn.
            if (page * 8 + position == currentSelected) {
                remoteIconFunctions.setIcon(img, list.get(position).getBig(), R.drawable.defualt_aicon_checked);
                img.setBackgroundDrawable(ViewUtil.getAIconBcakground(Color.WHITE, list.get(position).getColor_sel(), 100));
                // Keeps preSelectedView pointing at the view that now shows the checked icon,
                // since the grid may rebind that item to a different view.
                preSelectedView = convertView;
            }
            return convertView;
        }

        public int getPage() {
            return page;
        }

        public MyViewPagerAdapter getParentAdapter() {
            return parentAdapter;
        }

        public void setParentAdapter(MyViewPagerAdapter parentAdapter) {
            this.parentAdapter = parentAdapter;
            // The icon loader also receives the pager adapter.
            remoteIconFunctions.setParentAdapter(parentAdapter);
        }

        public RemoteIconFunctions<ActivityIcon> getRemoteIconFunctions() {
            return remoteIconFunctions;
        }

        public void setRemoteIconFunctions(RemoteIconFunctions<ActivityIcon> remoteIconFunctions) {
            this.remoteIconFunctions = remoteIconFunctions;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Forwards the change so the pager redraws as well.
            parentAdapter.notifyDataSetChanged();
        }
    }

	public int getCurrentSelected() {
		// Returns the global index of the checked icon (page times eight plus grid position), or
		// -1 if none is checked.
		return currentSelected;
	}
}
