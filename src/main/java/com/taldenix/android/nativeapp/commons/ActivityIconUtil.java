/*
 * Keeps the latest activity icons in a process-wide singleton, both as a list and as a TreeMap
 * keyed by icon id. updateAIconMap replaces both from an ActivityIcons value. getPostAIconList
 * filters the list, and getAIconMap returns the live map itself.
 */
package com.taldenix.android.nativeapp.commons;

import android.app.Activity;

import com.taldenix.android.nativeapp.model.ActivityIcon;
import com.taldenix.android.nativeapp.model.ActivityIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ActivityIconUtil {
    private Map<String, ActivityIcon> aIconMap = new TreeMap<String, ActivityIcon>();
    private static ActivityIconUtil instance;
    private List<ActivityIcon> aIcons = new ArrayList<ActivityIcon>();

    /**
     * The Activity is not stored, and getInstance ignores it once the instance exists.
     */
    private ActivityIconUtil(Activity ctx) {}

    public List<ActivityIcon> getPostAIconList() {
        List<ActivityIcon> re = new ArrayList<ActivityIcon>();
        ActivityIcon temp;
        for (int i=0; i<aIcons.size(); i++) {
            // Keeps icons whose order is zero or more, in list order; negative orders are left
            // out.
            if (aIcons.get(i).getOrder() >= 0) {
                temp = aIcons.get(i);
                re.add(temp);
            }
        }
        return re;
    }

    public static ActivityIconUtil getInstance(Activity ctx) {
        if (instance == null) {
            instance = new ActivityIconUtil(ctx);
        }
        return instance;
    }

    public Map<String, ActivityIcon> getAIconMap() {
        return aIconMap;
    }

    public void updateAIconMap(ActivityIcons aIcon) {
        aIcons.clear();
        aIcons = aIcon.getIcons();
        aIconMap.clear();

        // When ids repeat, the later icon wins.
        for (ActivityIcon a : aIcons) {
            aIconMap.put(a.getId(), a);
        }
    }
}
