/*
 * Records a path from location fixes and shows its length in meters or kilometers, with a menu to
 * start or stop tracking and to draw the path on a map. Starting tracking checks the fine-location
 * permission, shows a progress dialog and registers one listener with the GPS and network
 * providers. The listener filters fixes and passes each accepted one to setLocation, which appends
 * it to a flat latitude/longitude list and recomputes the whole distance. The same list feeds the
 * map polyline and getPath. Tracking stops through endLocationUpdate, called from the menu, the
 * dialog button or detachment from the window.
 */
package com.renveto.droplet.ui.cells;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.renveto.droplet.R;

import java.util.ArrayList;

public class DataPathCell extends DataCell {

    /**
     * Minimum spacing in meters between consecutive kept points; a newest point closer than this
     * to the previous one is dropped in setLocation.
     */
    private static double PATH_THRESHOLD = 1.0;
    /**
     * Mean Earth radius in meters, so haversine results come out in meters.
     */
    private static double WORLD_RADIUS = 6371000; // Meters
    /**
     * One minute in milliseconds, compared against the difference of two Location.getTime values.
     */
    private static long LOCATION_MIN_TIME = 1 * 60 * 1000;

    private double locLatitude, locLongitude;
    /**
     * Last fix accepted by the listener: the baseline for the accuracy and age test, and the map's
     * preferred camera target.
     */
    private Location currentLocation = null;
    /**
     * Non-null exactly while updates are registered; updateLocation registers only when it is null
     * and endLocationUpdate clears it, so the listener is never registered twice.
     */
    private LocationManager locationManager;

    private boolean isEmpty = true;
    private boolean isTracking = false;

    private double[] path;

    /**
     * Interleaved coordinates in degrees: even index latitude, odd index longitude, so point k
     * sits at indexes 2k and 2k+1.
     */
    private ArrayList<Double> pathData;
    /**
     * Progress dialog opened by beginLocationUpdate; while it is non-null, setLocation writes the
     * running distance into its message.
     */
    private ProgressDialog collectionProgress = null;

    private final TextView titleView;
    private final TextView labelView;

    public DataPathCell(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.data_cell_text2, this);

        titleView = (TextView)findViewById(R.id.textView1);
        labelView = (TextView)findViewById(R.id.textView2);

        titleView.setText("Path");
        // The label stays disabled at 0m until setLocation receives its first point.
        labelView.setText("0m");
        labelView.setEnabled(false);

        pathData = new ArrayList<Double>();
    }

    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            double accuracy = location.getAccuracy();
            long time = location.getTime();

            // Accept a fix if it is the first one, if enough time has passed, or if it is at least as accurate
            boolean acceptableFix = false;
            if(currentLocation == null) {
                currentLocation = location;
                acceptableFix = true;
            } else if((time - currentLocation.getTime()) < LOCATION_MIN_TIME) {
                // Within a minute, only an equal or smaller accuracy radius replaces the last fix:
                // with the last fix at 10 m, a fix 30 s later at 15 m is dropped while one at 8 m
                // is taken. Each accepted fix restarts the minute.
                if(accuracy <= currentLocation.getAccuracy()) {
                    currentLocation = location;
                    acceptableFix = true;
                }
            } else {
                // A minute or more after the last accepted fix, any fix is taken whatever its
                // accuracy, so a weaker signal still moves the path forward.
                currentLocation = location;
                acceptableFix = true;
            }

            if(acceptableFix) {
                Log.d("DataPathCell", String.format("Added Location: %.4f %.4f (%.4f)", currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getAccuracy()));

                // Only accepted fixes reach the path and the label; a rejected fix changes no
                // state.
                setLocation(currentLocation.getLatitude(), currentLocation.getLongitude());
                notifyUpdate();
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Offers two items: the first begins or ends tracking depending on isTracking, the second
     * opens the map. The click handler reads isTracking again when tapped, so it acts on the state
     * at that moment.
     */
    @Override
    public void showEditor() {
        // Determine which option to prompt based on tracking state
        String[] items = new String[2];
        if(!isTracking) {
            items[0] = getContext().getString(R.string.lbl_begin_tracking);
        } else {
            items[0] = getContext().getString(R.string.lbl_end_tracking);
        }
        items[1] = getContext().getString(R.string.lbl_view_path);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
        .setTitle(titleView.getText())
        .setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0:
                        // Determine which option to prompt based on tracking state
                        if(!isTracking) {
                            beginLocationUpdate();
                        } else {
                            endLocationUpdate();
                        }
                        break;
                    case 1:
                        displayPath();
                        break;
                }
            }
        }).setNegativeButton(android.R.string.cancel, null)
        .create();
        dialog.show();
    }

    /**
     * Without ACCESS_FINE_LOCATION granted, only an error dialog appears and nothing is
     * registered. With it, a non-cancelable progress dialog is shown whose only way out is its End
     * Tracking button, the earlier path is cleared and updates are requested.
     */
    private void beginLocationUpdate()
    {
        boolean permissionCheck = ContextCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (permissionCheck) {
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setTitle("Collecting Path Data...");
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "End Tracking", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    endLocationUpdate();
                    dialogInterface.dismiss();
                    // Dropping the reference stops setLocation from writing into the dismissed
                    // dialog.
                    collectionProgress = null;
                }
            });
            collectionProgress = dialog;
            collectionProgress.show();

            // Clearing here makes the first new fix start a fresh path; currentLocation is kept,
            // so a fix within a minute of the previous session's last fix still faces the accuracy
            // test.
            pathData.clear();
            updateLocation();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle("GPS Error")
                    .setMessage("GPS Updates not allowed on this device. Please change the app permissions to enable GPS functions.")
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            dialog.show();
        }
    }

    /**
     * Puts a MapFragment in place of a view three parents above this cell, on the back stack so
     * Back returns to the form, and draws the path once the map is ready. The context must be an
     * Activity for the cast to work. The callback reads pathData and currentLocation when it runs,
     * not when displayPath is called.
     */
    public void displayPath() {
        MapFragment fragment = new MapFragment();
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) throws SecurityException{
                LatLng initialLoc = null;
                // The camera centers on the last accepted fix, else on the first stored point;
                // with neither, the my-location layer and camera are not touched.
                if(currentLocation != null) {
                    initialLoc = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                } else if(pathData.size() > 1) {
                    initialLoc = new LatLng(pathData.get(0), pathData.get(1));
                }

                if(initialLoc != null) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLoc, 13));
                }

                // Draw the polyline
                PolylineOptions options = new PolylineOptions();
                options.width(6);
                options.color(Color.BLUE);
                options.clickable(true);

                // Steps over coordinate pairs; the i+1 check skips an unpaired trailing entry, and
                // an empty list yields an empty polyline.
                for(int i = 0; i < pathData.size(); i+=2) {
                    if((i+1) < pathData.size()) {
                        options.add(new LatLng(pathData.get(i), pathData.get(i+1)));
                    }
                }

                googleMap.addPolyline(options);
                Log.d("DataPathCell", "Added lines: " + pathData.size() / 2);
            }
        });

        // Relies on this cell sitting three view levels inside the container that gets replaced.
        int containerId = ((View)getParent().getParent().getParent()).getId();

        Activity activity = (Activity)this.getContext();
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerId, fragment);
        ft.addToBackStack(null);
        ft.commit();
        Log.d("DataPathCell", "Added Fragment");
    }

    /**
     * Requests every fix from the GPS and network providers with zero minimum time and distance,
     * leaving all filtering to the listener. A provider is requested only when getProvider returns
     * it. isTracking becomes true whenever a LocationManager is obtained, even if neither provider
     * is returned.
     */
    private void updateLocation() throws SecurityException {
        // Does nothing while already tracking, because the manager is kept until endLocationUpdate
        // clears it.
        if (locationManager == null) {
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                boolean gpsEnabled = locationManager.getProvider(LocationManager.GPS_PROVIDER) != null;
                boolean networkEnabled = locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null;

                if (gpsEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                }

                if (networkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                }

                isTracking = true;
            }
        }
    }

    /**
     * Tracking ends when the cell leaves its window, e.g. when the activity is destroyed, so the
     * location service no longer holds the listener and with it this view and its activity.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        endLocationUpdate();
    }

    /**
     * Does nothing when not tracking, so the menu, the dialog button and onDetachedFromWindow can
     * each call it. Nulling the manager lets a later updateLocation register again.
     */
    private void endLocationUpdate() throws SecurityException {
        if(locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
            isTracking = false;
        }
    }

    /**
     * Splits decimal degrees into degrees, minutes and seconds, with the sign carried on the
     * degrees only: -12.5125 gives value 12.5125, degrees 12, minutes 0.5125 × 60 = 30.75, so the
     * result is {-12, 30, 45}.
     */
    private double[] calculateDMS(double value) {
        double[] result = new double[3];

        double sign = 1.0;
        if(value < 0) {
            sign = -1.0;
            value *= -1;
        }

        result[0] = Math.floor(value);
        double minutes = (value - result[0]) * 60.0;

        result[0] *= sign;
        result[1] = Math.floor(minutes);
        result[2] = (minutes - result[1]) * 60.0;
        return result;
    }

    /**
     * Appends the point, then recomputes the total from scratch by summing the haversine distance
     * between every pair of consecutive stored points, so the work grows with the path. After the
     * loop, segment holds the gap between the newest point and the one before it, which decides
     * whether the newest point stays. The label, and the progress dialog if open, then show the
     * total.
     */
    public void setLocation(double latitude, double longitude) {
        locLatitude = latitude;
        locLongitude = longitude;

        double degToRad = Math.PI / 180.0;

        double radLatitude = locLatitude * degToRad;
        double radLongitude = locLongitude * degToRad;

        calculateDMS(locLatitude);
        calculateDMS(locLongitude);

        isEmpty = false;
        pathData.add(locLatitude);
        pathData.add(locLongitude);
        Log.d("DataPathCell", "Points: " + pathData.size() / 2);

        double distance = 0;
        double segment = 0;
        for(int i = 0; i < pathData.size(); i+=2) {
            double lat = pathData.get(i) * degToRad;
            double lng = pathData.get(i+1) * degToRad;

            // For i = 0 the deltas go unused; radLatitude and radLongitude are then reset to the
            // first point, so the values computed from the new point only seed the loop.
            double deltaLatitude = lat - radLatitude;
            double deltaLongitude = lng - radLongitude;

            segment = 0;
            if(i > 0) {
                // Use Haversine formula to determine last segment distance
                double a = Math.sin(deltaLatitude / 2) * Math.sin(deltaLatitude / 2) +
                        Math.cos(radLatitude) * Math.cos(lat) *
                                Math.sin(deltaLongitude / 2) * Math.sin(deltaLongitude / 2);
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                // c is the central angle in radians: a 0.001 degree step in latitude is about
                // 1.745e-5 rad, and 6371000 × 1.745e-5 ≈ 111.2 m.
                segment = WORLD_RADIUS * c;
            }
            distance += segment;

            radLatitude = lat;
            radLongitude = lng;
        }

        // Drop the newest point if it is too close to the previous one
        if(pathData.size() > 2 && segment < PATH_THRESHOLD) {
            // Requires at least two points, so the first point is always kept; a newest point 0.4
            // m from the previous one is removed and its 0.4 m taken off the total.
            distance -= segment;
            pathData.remove(pathData.size() - 1);
            pathData.remove(pathData.size() - 1);
        }

        // Display total distance traveled
        String units = "m";
        // Only strictly above 1000 m does the label switch to kilometers: 1234.5 m shows as 1.2
        // km, while exactly 1000 m shows as 1000.0 m.
        if(distance > 1000.0) {
            distance /= 1000.0;
            units = "km";
        }
        String lengthDescription = String.format("%.1f %s", distance, units);

        if(collectionProgress != null) {
            collectionProgress.setMessage("Approximate Distance: " + lengthDescription);
        }

        labelView.setText(lengthDescription);
        labelView.setEnabled(true);
    }

    /**
     * Empties the path and resets the label, but leaves tracking, the progress dialog and
     * currentLocation as they are, so further fixes keep adding points.
     */
    public void clearLocation() {
        isEmpty = true;
        pathData.clear();
        labelView.setText("0m");
        labelView.setEnabled(false);
    }

    /**
     * Copies the list into a new flat array in the same interleaved latitude, longitude order; an
     * empty path gives an empty array.
     */
    public double[] getPath() {
        double[] path = new double[pathData.size()];
        for(int i=0; i<pathData.size(); i++) {
            path[i] = pathData.get(i);
        }
        return path;
    }
}
