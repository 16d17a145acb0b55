package com.taldenix.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.taldenix.android.nativeapp.commons.DialogFactory;

/**
 * Asks to turn on the location service and opens its settings.
 */
public class SettingLocationDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built anew on each creation, including the re-creation after a configuration change.
        return DialogFactory.createSettingLocationDialog(getActivity());
    }
}
