/*
 * Shows the setting-location and warning dialogs on a FragmentActivity, each under its own
 * fragment tag. A new dialog replaces any fragment still held under the same tag. Both public
 * methods build their dialog and route it through removePreviousAndShow.
 */
package com.taldenix.android.nativeapp.commons;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.taldenix.android.dialog.SettingLocationDialog;
import com.taldenix.android.dialog.WarningDialog;

public class DialogFragmentUtil {
    private static final String TAG_WARNING = "warning";
    private static final String TAG_LOCATION = "location";

    /**
     * Removes a previously added dialog fragment with the same tag, then adds the given one.
     * @param act Activity
     * @param df DialogFragment
     * @param tag Tag
     */
    private static void removePreviousAndShow(FragmentActivity act, DialogFragment df, String tag) {
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = act.getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        // Because the transaction is on the back stack, Back reverses it as a whole: it removes
        // the new dialog and restores any fragment removed above.
        ft.addToBackStack(null);

        ft.add(df, tag);
        // This commit still works after the activity has saved its state, but the change can then
        // be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    public static void showSettingLocationDialog(FragmentActivity act) {
        DialogFragment settingLocationDF = new SettingLocationDialog();
        removePreviousAndShow(act, settingLocationDF, TAG_LOCATION);
    }

    public static void showWarnDialog(FragmentActivity act, String warningMsg) {
        DialogFragment warningDF = new WarningDialog();
        Bundle args = new Bundle();
        // The warning text travels in the fragment's arguments under the key "message".
        args.putString("message", warningMsg);
        warningDF.setArguments(args);
        removePreviousAndShow(act, warningDF, TAG_WARNING);
    }
}
