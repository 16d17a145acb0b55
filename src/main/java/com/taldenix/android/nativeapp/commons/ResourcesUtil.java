/*
 * Resolves resource names to ids within the app's package through Resources.getIdentifier, then
 * loads the string or drawable; getIdentifier gives 0 for a name it does not know.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Looks up resources of the app by name.
 */
public class ResourcesUtil {

    public static String getString(Context context, String name) {
        // An unknown name yields id 0, which getString rejects with Resources.NotFoundException.
        return context.getString(getId(context, name, "string"));
    }

    public static String getString(Context context, String name, Object... formatArgs) {
        // formatArgs fill the string's format specifiers as in String.format.
        return context.getString(getId(context, name, "string"), formatArgs);
    }

    /**
     * @throws Resources.NotFoundException when there is no drawable of that name
     */
    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getDrawableId(context, name));
    }

    public static int getDrawableId(Context context, String name) {
        int id = getDrawableIdOrZero(context, name);
        // 0 is never a valid resource id, so it marks a missing drawable; callers that can fall
        // back use getDrawableIdOrZero instead.
        if (id == 0) {
            throw new Resources.NotFoundException("drawable " + name);
        }
        return id;
    }

    public static int getDrawableIdOrZero(Context context, String name) {
        return getId(context, name, "drawable");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
