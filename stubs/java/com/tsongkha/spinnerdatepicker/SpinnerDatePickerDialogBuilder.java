// Replacement for the spinner date picker library's builder: sets the dialog's context,
// callback, title, default, minimum and maximum dates (months zero-based).
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

import java.util.Calendar;

/**
 * Collects the dialog settings through chained setters, then build makes a DatePickerDialog from
 * them; the default date starts as today, and the minimum and maximum dates cover their whole
 * days, from 00:00:00 to 23:59:59.
 */
public class SpinnerDatePickerDialogBuilder {
    private Context context;
    private DatePickerDialog.OnDateSetListener callback;
    private boolean showTitle;
    private final Calendar defaultDate = Calendar.getInstance();
    private Calendar minDate, maxDate;

    public SpinnerDatePickerDialogBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
        return this;
    }

    public SpinnerDatePickerDialogBuilder showTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public SpinnerDatePickerDialogBuilder defaultDate(int year, int month, int day) {
        defaultDate.set(year, month, day);
        return this;
    }

    public SpinnerDatePickerDialogBuilder minDate(int year, int month, int day) {
        minDate = Calendar.getInstance();
        minDate.set(year, month, day, 0, 0, 0);
        return this;
    }

    public SpinnerDatePickerDialogBuilder maxDate(int year, int month, int day) {
        maxDate = Calendar.getInstance();
        maxDate.set(year, month, day, 23, 59, 59);
        return this;
    }

    public DatePickerDialog build() {
        DatePickerDialog dialog = new DatePickerDialog(context, callback, showTitle);
        if (minDate != null)
            dialog.picker.setMinDate(minDate.getTimeInMillis());
        if (maxDate != null)
            dialog.picker.setMaxDate(maxDate.getTimeInMillis());
        dialog.picker.updateDate(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH));
        return dialog;
    }
}
