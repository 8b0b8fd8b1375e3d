/*
 * Shows one day's availability ranges from an EEAvailabilityRangeCollection in a list and lets the
 * user change them. The host must call setDate and setTimeZone before onCreate, which moves the
 * date back to midnight in that zone and builds the short time formatter. setRangeCollection must
 * be called before the list asks for rows. Each row label adds the range's fromTime and toTime
 * seconds to that midnight. Tapping a row switches it between available and unavailable, or for
 * the custom type runs two time-picker dialogs that overlay a new range, and each path refreshes
 * the adapter.
 */
package au.com.rentavex.easyemployer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import au.com.rentavex.easyemployer.api.EEAvailabilityManager;
import au.com.rentavex.easyemployer.api.EEAvailabilityRangeCollection;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EEAvailabilityDetailFragment extends Fragment
{
	private EEAvailabilityRangeCollection rangeCollection;
	private Date date;
	private TimeZone timeZone;
	private DateFormat df;

	public void setRangeCollection(EEAvailabilityRangeCollection rangeCollection)
	{
		this.rangeCollection = rangeCollection;
	}

	public EEAvailabilityRangeCollection getRangeCollection()
	{
		return rangeCollection;
	}

	/**
	 * Rows come straight from rangeCollection.getRanges(), so rangeCollection must be non-null
	 * once the list is attached; item ids are simply positions.
	 */
	BaseAdapter adapter = new BaseAdapter(){

		@Override
		public int getCount()
		{
			return rangeCollection.getRanges().size();
		}

		@Override
		public Object getItem(int index)
		{
			return rangeCollection.getRanges().get(index);
		}

		@Override
		public long getItemId(int index)
		{
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Prepare our view holder
			class viewHolder
			{
				public View colorSwatch;
				public TextView lblTitle;
				public TextView lblMessage;
				public TextView lblStatus;
			}

			// Get the range, and type of the range
			EEAvailabilityRangeCollection.EEAvailabilityRange range = (EEAvailabilityRangeCollection.EEAvailabilityRange) getItem(position);
			// getType maps the range's numeric type to the entry that supplies the row's title and
			// swatch color.
			EEAvailabilityRangeCollection.EEAvailabilityType type = rangeCollection.getType(range.type);
			
			// Reuse the row view if possible, otherwise inflate a new one
			viewHolder holder;
			// Only one row layout is used, so any recycled view already carries a viewHolder tag
			// from an earlier call.
			if(convertView == null)
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.availability_row, null);
				
				holder = new viewHolder();
				holder.colorSwatch = convertView.findViewById(R.id.view1);
				holder.lblTitle = (TextView)convertView.findViewById(R.id.lblTitle);
				holder.lblMessage = (TextView)convertView.findViewById(R.id.lblMessage);
				holder.lblStatus = (TextView)convertView.findViewById(R.id.lblStatus);
				convertView.setTag(holder);
			}
			else
				holder = (viewHolder)convertView.getTag();
			
			// fromTime and toTime are seconds after the day's midnight; for example fromTime 32400
			// gives midnight plus nine hours, which df shows as the short local form of 9:00 in
			// timeZone.
			Date fromDate = new Date(date.getTime() + range.fromTime * 1000L);
			Date toDate = new Date(date.getTime() + range.toTime * 1000L);

			
			// Setup our row view content
			holder.lblTitle.setText(type.name);
			// Custom ranges show only their name; every other type appends its formatted start and
			// end times.
			if(range.type == EEAvailabilityManager.AvailabilityTypeCustom)
				holder.lblMessage.setText(String.format("%s", range.name));
			else
				holder.lblMessage.setText(String.format("%s (%s - %s)", range.name, df.format(fromDate), df.format(toDate)));
			// The status label is hidden on every row.
			holder.lblStatus.setVisibility(View.INVISIBLE);
			holder.colorSwatch.setBackgroundColor(type.color);
			
			return convertView;
		}
		
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
		{
			EEAvailabilityRangeCollection.EEAvailabilityRange selection = (EEAvailabilityRangeCollection.EEAvailabilityRange)adapter.getItemAtPosition(position);
			// Available and available-requested ranges become unavailable requests, and
			// unavailable ones become plain available; the selected range object is changed in
			// place and clearBakedRanges follows each such change.
			if(selection.type == EEAvailabilityManager.AvailabilityTypeAvailable || selection.type == EEAvailabilityManager.AvailabilityTypeAvailableRequested)
			{
				selection.type = EEAvailabilityManager.AvailabilityTypeUnavailableRequest;
				rangeCollection.clearBakedRanges();
			}
			else if(selection.type == EEAvailabilityManager.AvailabilityTypeUnavailable || selection.type == EEAvailabilityManager.AvailabilityTypeUnavailableRequest)
			{
				selection.type = EEAvailabilityManager.AvailabilityTypeAvailable;
				rangeCollection.clearBakedRanges();
			}
			else if (selection.type == EEAvailabilityManager.AvailabilityTypeCustom)
			{
				// The custom path leaves the row unchanged here; the new range is overlaid later
				// in the dialog callback, which refreshes the list again.
				CreateCustomRange();
			}
			
			// Update
			EEAvailabilityDetailFragment.this.adapter.notifyDataSetChanged();
		}

	};

	/**
	 * Shows a start-time dialog whose OK button opens the end-time dialog. Both callbacks share
	 * cal, which starts at the day's midnight: the start dialog writes the chosen hour and minute
	 * into it, and the end dialog reads them back, so the two dialogs must run in that order.
	 */
	private void CreateCustomRange()
	{
		final TimePicker timePicker = new TimePicker(getActivity());
		final TimePicker timePicker2 = new TimePicker(getActivity());
		
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.setTimeZone(timeZone); // Interpret the date in the configured time zone
		long segmentBaseTime = cal.getTimeInMillis() / 1000L;
		
		// The start picker opens at 00:00; the end picker is preset later from the start choice.
		timePicker.setCurrentHour(0);
		timePicker.setCurrentMinute(0);
		final AlertDialog endTimeDlg = new AlertDialog.Builder(getActivity()).setTitle("Pick End Time").setView(timePicker2).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Get the existing date, and add on the new time
				Date originalTime = cal.getTime();
				
				// Get the time
				cal.set(Calendar.HOUR_OF_DAY, timePicker2.getCurrentHour().intValue());
				// cal still holds the start time at this point, set by the start dialog's OK
				// button.
				cal.set(Calendar.MINUTE, timePicker2.getCurrentMinute().intValue());
				Date endDate = cal.getTime();
				
				// Restore the date
				cal.setTime(originalTime);
				cal.setTimeZone(timeZone);
				
				// Start as seconds after midnight, for example 9:30 gives 9*3600 + 30*60 = 34200.
				long startTime = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60;

				cal.setTime(endDate);
				cal.setTimeZone(timeZone);

				// End in the same units, for example 17:00 gives 61200.
				long endTime = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60;

				// The new range is overlaid as an unavailable request named "Custom".
				rangeCollection.overlayAvailability("Custom", startTime, endTime, EEAvailabilityManager.AvailabilityTypeUnavailableRequest);
				adapter.notifyDataSetChanged();
			}
		}).create();
		AlertDialog startTimeDlg = new AlertDialog.Builder(getActivity()).setTitle("Pick Start Time").setView(timePicker).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour().intValue());
				cal.set(Calendar.MINUTE, timePicker.getCurrentMinute().intValue());
				// The end picker starts at the chosen start time, so the user adjusts from there.
				timePicker2.setCurrentHour(timePicker.getCurrentHour());
				timePicker2.setCurrentMinute(timePicker.getCurrentMinute());
				endTimeDlg.show();
			}
		}).create();
		startTimeDlg.show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.availability_detail_view, null);
		
		ListView listView = (ListView)view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// date and timeZone must already be set through their setters when this runs.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.setTimeZone(timeZone);
		// Truncates to midnight in timeZone, so 14:25 becomes 00:00 of the same day, and replaces
		// date so every row offset counts from that midnight.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		date = cal.getTime();

		df = DateFormat.getTimeInstance(DateFormat.SHORT);
		// Times are formatted in the same zone that was used for midnight, so the labels match the
		// offsets.
		df.setTimeZone(timeZone);
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public void setTimeZone(TimeZone tz)
	{
		this.timeZone = tz;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

}
