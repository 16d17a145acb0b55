/*
 * Shows a date picker dialog whose OK and Cancel buttons are wired by this class rather than by
 * the base dialog, which always receives a null listener. Each constructor passes the start date
 * to the base class and then calls initializePicker. That method reads the base class's private
 * "mDatePicker" field by reflection and replaces both buttons. OK clears the picker's focus, then
 * reads year, month and day from the picker into the caller's callback. If reflection fails, a
 * warning is logged and the default buttons stay, which report nothing because the base listener
 * is null.
 */
package com.taldenix.android.nativeapp.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.taldenix.android.nativeapp.commons.Logger;

import java.lang.reflect.Field;
import java.util.Calendar;

public class FixedDatePickerDialog extends DatePickerDialog {
    private static Logger logger = Logger.getInstance(FixedDatePickerDialog.class);

    public FixedDatePickerDialog(Calendar dateToShow, Context context, OnDateSetListener callBack) {
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so the month
        // is passed through unchanged.
        super(context, null, dateToShow.get(Calendar.YEAR), dateToShow.get(Calendar.MONTH),
                dateToShow.get(Calendar.DAY_OF_MONTH));
        initializePicker(callBack);
    }

    public FixedDatePickerDialog(Calendar dateToShow, Context context, int theme, OnDateSetListener callBack) {
        super(context, theme, null, dateToShow.get(Calendar.YEAR), dateToShow.get(Calendar.MONTH),
                dateToShow.get(Calendar.DAY_OF_MONTH));
        initializePicker(callBack);
    }

    public FixedDatePickerDialog(Context context, OnDateSetListener callBack, int year, int month, int day_of_month) {
        super(context, null, year, month, day_of_month);
        initializePicker(callBack);
    }

    private void initializePicker(OnDateSetListener callback) {
        try {
            // This depends on DatePickerDialog declaring a field with exactly this name; a
            // NoSuchFieldException or a failed cast lands in the catch below, and no buttons are
            // replaced.
            Field pickerField = DatePickerDialog.class.getDeclaredField("mDatePicker");
            pickerField.setAccessible(true);
            final DatePicker picker = (DatePicker) pickerField.get(this);
            this.setCancelable(true);
            // With a null click listener the negative button only closes the dialog, so cancelling
            // never reaches the callback.
            this.setButton(BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel),
                    (OnClickListener) null);
            this.setButton(BUTTON_POSITIVE, getContext().getText(android.R.string.ok), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    picker.clearFocus();
                    // The callback must be non-null, because it is called here without a check.
                    callback.onDateSet(picker, picker.getYear(),
                            picker.getMonth(), picker.getDayOfMonth());
                }
            });
        } catch (Exception e) {
            logger.w("reflect failed", e);
        }
    }
}
