/*
 * Builds its dialog through DialogFactory from the "message" argument, so the fragment must be
 * created with an arguments Bundle, because getArguments() is read directly.
 */
package com.taldenix.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.taldenix.android.nativeapp.commons.DialogFactory;

/**
 * Shows the warning text passed in the "message" argument.
 */
public class WarningDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogFactory.createWarningDialog(getActivity(), getArguments().getString("message"));
    }
}
