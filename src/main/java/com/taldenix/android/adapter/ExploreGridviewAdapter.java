/*
 * Fills a grid with activity icons, one cell per item, using the item's color as the cell
 * background, its large image loaded through the resource cache, and its text as the label.
 */
package com.taldenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ViewUtil;
import com.taldenix.android.nativeapp.model.ActivityIcon;

public class ExploreGridviewAdapter extends BaseObservableListAdapter<ActivityIcon> {
    private Context con ;

    public ExploreGridviewAdapter(Context context) {
        super(context);
        con = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {  
        
        // A new cell is inflated only when no recycled view is offered; background, image and text
        // are then set on every bind so recycled cells show the current item.
        if (null == convertView) {
            LayoutInflater layoutInflater = LayoutInflater.from(con);
            convertView = layoutInflater.inflate(R.layout.explore_aicons_item, null);
          
           
        }

        convertView.setBackgroundColor(list.get(position).getColor_sel());
        
        ImageView img = (ImageView)convertView.findViewById(R.id.icon_img);
        // Loads the item's large image through the shared remote resource manager, with a default
        // icon drawable as the fallback.
        ViewUtil.setCacheImage(remoteResourceManager,
                img, 
                list.get(position).getBig(),
                R.drawable.defualt_aicon_checked); 
        TextView txt = (TextView)convertView.findViewById(R.id.icon_txt);
        txt.setText(list.get(position).getText_CN());

       return convertView;
    }
    /**
     * The large image URL doubles as the item's URI.
     */
    public String getUri(ActivityIcon t){
        return t.getBig();
    }
    
}
