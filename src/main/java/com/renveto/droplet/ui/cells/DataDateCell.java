/*
 * Shows a titled date row and edits it through a date picker. setDateValue stores the date and
 * refreshes the second label, and showEditor opens a DatePickerFragment whose callback merges the
 * chosen day into the current value, pushes it back through setDateValue and then notifies the
 * listener. The date mode and navigation flag are only stored and returned here.
 */
package com.renveto.droplet.ui.cells;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.TextView;

import com.renveto.droplet.R;
import com.renveto.droplet.ui.DatePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DataDateCell extends DataCell
{
    private TextView titleLabel;
    private TextView dateLabel;
    private boolean navigationDisplay;
    private Date dateValue;
    private int dateMode;
    private SimpleDateFormat dateFormatter;

    public DataDateCell(Context context)
    {
        super(context);
        navigationDisplay = false;
        LayoutInflater.from(context).inflate(R.layout.data_cell_text2, this);
        titleLabel = (TextView)findViewById(R.id.textView1);
        dateLabel = (TextView)findViewById(R.id.textView2);

        // Medium-style date in the device's default locale, fixed when the cell is constructed.
        dateFormatter = (SimpleDateFormat)SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
    }

    public int getDateMode()
    {
        return dateMode;
    }

    public void setDateMode(int dateMode)
    {
        this.dateMode = dateMode;
    }

    public Date getDateValue()
    {
        return dateValue;
    }

    public void setDateValue(Date dateValue)
    {
        this.dateValue = dateValue;
        // A null date and the epoch (time 0) both count as unset and show a greyed-out N/A.
        if(dateValue==null || dateValue.getTime()==0)
        {
            dateLabel.setText("N/A");
            dateLabel.setEnabled(false);
        }
        else
        {
            dateLabel.setText(dateFormatter.format(dateValue));
            dateLabel.setEnabled(true);
        }
    }
    
    public TextView getDateLabel()
	{
    	return dateLabel;
	}

	public void setDateLabel(TextView dateLabel)
	{
    	this.dateLabel = dateLabel;
	}

	public TextView getTitleLabel()
	{
		return titleLabel;
	}

	public void setTitleLabel(TextView titleLabel)
	{
		this.titleLabel = titleLabel;
	}

	public boolean isNavigationDisplay()
	{
		return navigationDisplay;
	}

	public void setNavigationDisplay(boolean navigationDisplay)
	{
		this.navigationDisplay = navigationDisplay;
	}

    @Override
    public void showEditor()
    {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day)
			{
				// Starting from the existing value keeps its time of day; with no value yet, the
				// current time of day is kept instead. Calendar and DatePicker both use zero-based
				// months, so month passes through unchanged.
				Calendar cal = Calendar.getInstance();
				if(dateValue!=null)
					cal.setTime(dateValue);
				
				cal.set(year, month, day);
				setDateValue(cal.getTime());
				notifyUpdate();
			}
		};
		DatePickerFragment dlgFragment = new DatePickerFragment((String)titleLabel.getText(), dateListener, dateValue);
        // Requires the cell's context to be an Activity; any other context fails this cast.
        dlgFragment.show(((Activity)getContext()).getFragmentManager(), "LRDatePicker");
    }
}
