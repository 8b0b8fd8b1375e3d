/*
 * Builds an alert dialog around an inflated date picker, preset to the given date or, when that is
 * null, to the current date. OK reports the picker's year, month and day to the listener. Today
 * reports the current date instead, still passing the picker as the view, and Cancel only closes
 * the dialog. The title, listener and initial date are fixed at construction and read when the
 * dialog is created.
 */
package com.renveto.droplet.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.renveto.droplet.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A titled date picker. OK hands the picked date to the listener, Today hands it today's date.
 */
public class DatePickerFragment extends DialogFragment {

    private final String title;
    private final DatePickerDialog.OnDateSetListener listener;
    private final Date initialDate;

    /**
     * Stored as given. Nothing checks the listener for null, and both the OK and Today handlers
     * call it.
     */
    public DatePickerFragment(String title, DatePickerDialog.OnDateSetListener listener, Date initialDate) {
        this.title = title;
        this.listener = listener;
        this.initialDate = initialDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.date_dialogue, null);
        final DatePicker picker = (DatePicker) view.findViewById(R.id.datePicker1);

        // Calendar.getInstance() starts at the current time, so a null initialDate leaves the
        // picker on today.
        Calendar cal = Calendar.getInstance();
        if (initialDate != null)
            cal.setTime(initialDate);
        // Calendar months are zero-based, as DatePicker.updateDate expects, so they pass through
        // unchanged; March is 2.
        picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits a value still being edited in one of the picker's
                        // text fields before the getters read it.
                        picker.clearFocus();
                        listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    }
                })
                .setNeutralButton(R.string.lbl_today, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ignores whatever the picker shows; the month is again zero-based, as
                        // onDateSet expects.
                        Calendar today = Calendar.getInstance();
                        listener.onDateSet(picker, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
