// Replacement for the spinner date picker library's dialog: the spinner DatePicker in an
// AlertDialog, calling back with the picked date (month zero-based) on OK.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    final DatePicker picker;
    private final OnDateSetListener callback;

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, OnDateSetListener callback, boolean showTitle) {
        super(context);
        this.callback = callback;
        picker = new DatePicker(context);
        setView(picker);
        if (showTitle)
            setTitle("Fecha");
        setButton(BUTTON_POSITIVE, "OK", this);
        setButton(BUTTON_NEGATIVE, "Cancelar", this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callback != null)
            callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
    }
}
