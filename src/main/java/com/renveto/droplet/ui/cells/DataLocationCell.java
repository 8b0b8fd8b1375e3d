/*
 * Shows a latitude/longitude pair as degrees, minutes and seconds and can refresh it from the
 * device's position. Once the user confirms showEditor's dialog, updateLocation registers one
 * listener with the GPS and network providers and schedules endLocationUpdate two minutes later.
 * Each fix the listener accepts goes through setLocation, then notifyUpdate.
 */
package com.renveto.droplet.ui.cells;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.renveto.droplet.R;

public class DataLocationCell extends DataCell
{
	/**
	 * Sixty seconds in milliseconds: the window in which a newer fix must be at least as accurate,
	 * and half an update session.
	 */
	private static long LOCATION_MIN_TIME = 60000L;
	private TextView titleView;
	private TextView labelView;
	private double locLatitude;
	private double locLongitude;
	private Location currentLocation;
	private LocationManager locationManager;
	private boolean isEmpty;


	public DataLocationCell(Context context)
	{
		super(context);
		titleView = null;
		this.labelView = null;
		this.currentLocation = null;
		this.locationManager = null;
		this.isEmpty = true;
		LayoutInflater.from(context).inflate(R.layout.data_cell_text2, this);
		titleView = (TextView)findViewById(R.id.textView1);
		labelView = (TextView)findViewById(R.id.textView2);
		titleView.setText("Location");
		labelView.setText("N/A");
		labelView.setEnabled(false);
	}
	
	private void endLocationUpdate()
	{
		if(locationManager!=null)
		{
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
	}
	
	protected void updateLocation()
	{
		// Skips re-registering while a session is running, since endLocationUpdate resets this
		// field to null.
		if(locationManager==null)
		{
			locationManager = (LocationManager)this.getContext().getSystemService(Context.LOCATION_SERVICE);
			if(locationManager!=null)
			{
				// Tests only that each provider exists, not that it is enabled; a minimum time and
				// distance of 0 ask for every update.
				boolean gpsEnabled = (locationManager.getProvider(LocationManager.GPS_PROVIDER)!=null);
				boolean netEnabled = (locationManager.getProvider(LocationManager.NETWORK_PROVIDER)!=null);
	
				if(gpsEnabled)
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
				if(netEnabled)
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

				// cancel the location updates after 2 minutes
				new Handler().postDelayed(new Runnable()
				{
				   // Runs on the Looper of the thread that called updateLocation, which must have
				   // one; the dialog's click arrives on the UI thread.
				   public void run()
				   {
					   endLocationUpdate();
				   }
				}, (LOCATION_MIN_TIME*2));
			}
		}
	}

	@Override
	public void showEditor()
	{
		new AlertDialog.Builder(this.getContext())
		.setTitle(titleView.getText())
		.setMessage("Please tap Ok to update the value with your current location.")
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				updateLocation();
			}
		})
		.setNegativeButton(android.R.string.cancel, null).create().show();
	}
	
	// Splits a decimal coordinate into signed degrees, minutes and seconds
	private double[] calculateDMS(double loc)
	{
		// Example: -33.8675 becomes 33.8675, then 33 degrees, 0.8675 × 60 = 52.05 so 52 minutes,
		// and 0.05 × 60 = 3.0 seconds, returned as {-33, 52, 3.0}.
		boolean isNegative = (loc < 0);
		if(isNegative)
			loc *= -1;

		double deg = Math.floor(loc);
		loc = (loc - deg) * 60;
		double dMinutes = Math.floor(loc);

		double signedDegrees = deg;
		if(isNegative)
			signedDegrees *= -1;
		double seconds = (loc - dMinutes) * 60;
		
		return new double[] {signedDegrees, dMinutes, seconds};
	}
	
	public void setLocation(double lat, double lon)
	{
		this.locLatitude = lat;
		this.locLongitude = lon;
		double[] dmsLat = this.calculateDMS(locLatitude);
		double[] dmsLon = this.calculateDMS(locLongitude);
		isEmpty = false;
		// Prints absolute degrees with N/S or E/W taken from the sign, so the example above shows
		// 33º52'3.00''S; zero counts as N or E.
		labelView.setText(String.format("%.0fº%.0f'%.2f''%s %.0fº%.0f'%.2f''%s", Math.abs(dmsLat[0]), dmsLat[1], dmsLat[2], locLatitude>=0.0 ? "N" : "S", Math.abs(dmsLon[0]), dmsLon[1], dmsLon[2], locLongitude>=0.0 ? "E" : "W"));
		labelView.setEnabled(true);
	}

	public void clearLocation()
	{
		this.isEmpty = true;
		labelView.setText("N/A");
		labelView.setEnabled(false);
	}

	public double[] getLocation()
	{
		if(isEmpty)
		{
			return null;
		}
		else
		{
			return new double[] { this.locLatitude, this.locLongitude}; 
		}
	}

	private LocationListener locationListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			boolean accurate = false;
			double accuracy = location.getAccuracy();
			long locationTime = location.getTime();
			// The first fix is always kept; later, a fix under 60 s newer is dropped unless its
			// accuracy radius is no larger. Against a 20 m fix, a 50 m fix 30 s later is dropped,
			// but 70 s later it is kept.
			if(currentLocation==null)
			{
				accurate = true;
			}
			else if((locationTime - currentLocation.getTime()) < LOCATION_MIN_TIME && !(accuracy <= currentLocation.getAccuracy()))
			{
				accurate = false;
			}
			else
			{
				accurate = true;
			}

			if(accurate)
			{
				currentLocation = location;
				setLocation(currentLocation.getLatitude(), currentLocation.getLongitude());
				notifyUpdate();
			}
		}
	
		public void onProviderDisabled(String provider)
		{ }
		public void onProviderEnabled(String provider)
		{ }
		public void onStatusChanged(String provider, int status, Bundle extras)
		{ }
	};
}
