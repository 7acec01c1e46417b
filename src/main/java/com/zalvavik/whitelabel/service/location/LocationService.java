/*
 * Bound Android service that connects a GoogleApiClient to fused location and passes each location
 * fix, plus a signal-strength label derived from its accuracy, to one registered LocationListener.
 * onCreate builds the client and a high-accuracy request, and onStartCommand connects the client.
 * The connection callback then starts continuous updates when mUpdatesActive is set, and it serves
 * a single update that was asked for before the client connected. The callback objects hold the
 * service in a GeneralWeakReferenceContainer and do nothing when getReference returns null.
 * Clients get the instance through the binder's getService, then call setListener,
 * setUpdatesActive and requestSingleUpdate.
 */
package com.zalvavik.whitelabel.service.location;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GeneralWeakReferenceContainer;
import com.zalvavik.whitelabel.exception.GTWrapperException;
import com.zalvavik.whitelabel.gtbase.googleplayservices.GTGooglePlayServicesConstants;
import com.zalvavik.whitelabel.gtbase.googleplayservices.GTGooglePlayServicesService;
import com.zalvavik.whitelabel.util.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationService 
extends GTGooglePlayServicesService
{
    private final static String ERROR_DIALOG_TITLE = "Location Updates";

    // milliseconds per second
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // Update frequency in seconds
    private static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    // Update frequency in milliseconds
    private static final int UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    // The fastest update frequency, in seconds
    private static final int FASTEST_UPDATE_INVERVAL_IN_SECONDS = 1;
    // A fast frequency ceiling in milliseconds
    private static final int FASTEST_UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_UPDATE_INVERVAL_IN_SECONDS;
    
    /**
     * Labels a fix by its accuracy radius; processLocation sends the constant's name as a string,
     * not the enum itself.
     */
    public enum SignalStrength {
    	
    	SEARCHING,
    	
    	WEAK,
    	
    	AVERAGE,
    	
    	STRONG,
    	
    	ERROR;
    	
    	/**
    	 * Thresholds work out to 5, 10 and 35; a larger accuracy value means a less precise fix.
    	 */
    	private static final int STRONG_ACCURACY_THRESHOLD = 5;
    	private static final int AVERAGE_ACCURACY_THRESHOLD = STRONG_ACCURACY_THRESHOLD * 2;
    	private static final int WEAK_ACCURACY_THRESHOLD = 35;
    	
    	/**
    	 * Checks run in order with inclusive bounds: -1 gives ERROR, 5 gives STRONG, 7.5 gives
    	 * AVERAGE, 20 gives WEAK, and 50 gives SEARCHING. NaN fails every comparison, so it also
    	 * gives SEARCHING.
    	 */
    	public static SignalStrength fromAccuracyValue(float accuracy) {
    		SignalStrength quality = SignalStrength.SEARCHING;
    		
    		if (accuracy < 0)
    			quality = SignalStrength.ERROR;
    		else if (accuracy <= STRONG_ACCURACY_THRESHOLD)
    			quality = SignalStrength.STRONG;
    		else if (accuracy <= AVERAGE_ACCURACY_THRESHOLD)
    			quality = SignalStrength.AVERAGE;
    		else if (accuracy <= WEAK_ACCURACY_THRESHOLD)
    			quality = SignalStrength.WEAK;
    		
    		return quality;
    	}
    	
    	
    }

    /**
     * Starts true so that onConnected begins updates without any explicit call.
     */
    private boolean mUpdatesActive = true;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mLocationClient;
    private LocationListener mListener;
    private LocationFilterListener mFilterListener;
    private boolean mPendingServiceRequest;
    
    private boolean mAwaitingSingleUpdate = false;
    
    private LocationManager mLocationManager;

    public boolean areUpdatesActive() {
        return mUpdatesActive;
    }
    
    /**
     * The flag is stored even when the client is not connected yet, so onConnected can act on it
     * later.
     */
    public void setUpdatesActive(boolean active) {
    	mUpdatesActive = active;
    	if (mUpdatesActive)
    		startLocationUpdates();
    	else
    		stopLocationUpdates();
    }
    
    public void setListener(LocationListener listener) {
    	mListener = listener;
    }

    /**
     * Returns quietly while there is no connected client, because onConnected calls this again.
     * The same filter listener is reused until stopLocationUpdates clears it. With neither
     * location permission granted, nothing is requested and no error is raised.
     */
    private void startLocationUpdates() {

    	if (mLocationClient == null || !mLocationClient.isConnected())
    		return;
    	if (mFilterListener == null)
    		mFilterListener = new LocationFilterListener(this);

    	// Request location updates using static settings
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        	LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient,
                mLocationRequest,
                mFilterListener); // LocationListener

    }
	
	/*
     * In response to a request to stop updates, send a request to Location Services
     */
    private void stopLocationUpdates() {
    	// mFilterListener is cleared even when no removal was sent, so the next start builds a new
    	// listener.
    	if (mLocationClient != null && mLocationClient.isConnected() && mFilterListener != null)
    		LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient,
    				mFilterListener);
    	mFilterListener = null;
    }
	
	/**
	 * Does nothing once a client exists. A single LocationClientListener receives both the
	 * connection callbacks and the failure callbacks.
	 */
	private void initalizeLocationClient() {
		
		if (mLocationClient == null) {
			LocationClientListener clientListener = new LocationClientListener(this);
			mLocationClient = new GoogleApiClient.Builder(getApplicationContext())
			.addApi(LocationServices.API)
			.addConnectionCallbacks(clientListener)
			.addOnConnectionFailedListener(clientListener).build();
		}
	}
	
	private void initializeLocationManager() {
		if (mLocationManager == null)
			mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		setErrorDialogTitle(ERROR_DIALOG_TITLE);
		// When services are unavailable, both the client and the request stay null.
		if (areServicesAvailable()) {
			initalizeLocationClient();
	        // Create the LocationRequest object
	        mLocationRequest = LocationRequest.create()
	        		// Use high accuracy
	                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
	                // Set the update interval to 5 seconds
	                .setInterval(UPDATE_INTERVAL)
	                // Set the fastest update interval to 1 second
	                .setFastestInterval(FASTEST_UPDATE_INTERVAL);
	    }					
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int flag = super.onStartCommand(intent, flags, startId);
		mPendingServiceRequest = true;
		if (!areServicesAvailable()) {
            stopSelfResult(startId);
		} else {
			// Rebuilds the client if onConnectionSuspended set it to null, reusing the request
			// created in onCreate.
			initalizeLocationClient();
			// If the client is not connected 
			if (!mLocationClient.isConnected() && !mLocationClient.isConnecting())
				mLocationClient.connect();
			// Indicate that a service request has been completed
			mPendingServiceRequest = false;
			// Indicate that updates are active, clients can start using them 
			mUpdatesActive = true;
		}
		return flag;
	}
	
	
	@Override
	public void onDestroy() {
		if (areServicesAvailable()) {
			if (mLocationClient != null)
				mLocationClient.disconnect();
		}
        LogUtil.log("LocationService", "Shutting down...");
		super.onDestroy();
	}
	
	private void processLocation(Location location) {
		processLocation(location, mListener);
	}
	
	/**
	 * The listener gets the location even when it is null; a signal-strength label is sent only
	 * for a fix that carries an accuracy.
	 */
	private void processLocation(Location location, LocationListener listener) {

		if (listener != null) {
			listener.onLocationChanged(location);
			if (location != null && location.hasAccuracy()) {
				listener.onSignalStrengthUpdate(SignalStrength.fromAccuracyValue(location.getAccuracy()).toString());
			}
		}
	}

    /**
     * Uses the last known location instead of requesting a fresh fix. If the client is not
     * connected yet, the request is flagged so that onConnected repeats it. With a null client, or
     * with no permission, nothing happens and the flag is left as it was.
     */
    public void requestSingleUpdate() {
    	
    	if (mLocationClient != null) {
    		if (mLocationClient.isConnected()) {
    			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        			Location location = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
            		processLocation(location);
            		mAwaitingSingleUpdate = false;
        		}
    		} else
    			mAwaitingSingleUpdate = true;
    	}
    }
    
    public boolean isGPSOn() {
    	initializeLocationManager();
    	return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    /**
     * Static, so it reads the application context from App instead of a service instance.
     */
    public static boolean isLocationServicesOn() {

        boolean locationServicesEnabled = false;
        Context context = App.getContext();
        PackageManager pacman = context.getPackageManager();
        // A null PackageManager skips the feature check and does not count as missing location
        // hardware.
        if (pacman != null && !pacman.hasSystemFeature(PackageManager.FEATURE_LOCATION))
        	return false;
        
        ContentResolver resolver = context.getContentResolver();

		// Before KitKat, any non-empty allowed-providers string counts as on. From KitKat on, any
		// LOCATION_MODE except OFF counts as on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			String locationProviders = Settings.Secure.getString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			locationServicesEnabled = !(locationProviders == null || locationProviders.equals(""));
		} else {
			try {
				int mode = Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE);
				locationServicesEnabled = !(mode == Settings.Secure.LOCATION_MODE_OFF);
			} catch (Settings.SettingNotFoundException e) {
				// The missing setting is reported and the method returns false.
				App.resolveException(
					GTWrapperException.wrapException(e).report()
				);
			}
		}

        return locationServicesEnabled;
    }
    
    private final IBinder mBinder = new LocationServiceBinder();
    /**
     * Lets a bound client reach this service instance directly.
     */
    public class LocationServiceBinder extends Binder {
    	
    	public LocationService getService() {
    		return LocationService.this;
    	}
    }
    
    private static class LocationServiceContainer
    extends GeneralWeakReferenceContainer<LocationService> {
    	
    	private LocationServiceContainer(LocationService src) {
    		super(src);
    	}
    }
    
    private static class LocationClientListener
    extends LocationServiceContainer
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    	private LocationClientListener(LocationService src) {
    		super(src);
    	}
    	
		@Override
		public void onConnected(Bundle dataBundle) {
			LocationService src = getReference();
			if (src != null) {
				if (src.mUpdatesActive)
					src.startLocationUpdates();
				
				if (src.mAwaitingSingleUpdate)
					src.requestSingleUpdate();
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			LocationService src = getReference();
			if (src != null) {
				src.stopLocationUpdates();
				src.mLocationClient.disconnect();
				src.mLocationClient = null;
			}
		}

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			LocationService src = getReference();
			if (src != null) {
				// 2000 is the request code used for the failure resolution
				src.handleConnectionFailure(GTGooglePlayServicesConstants.LOCATION_CLIENT_CONNECT_REQUEST, connectionResult);
			}
		}
    	
    }
    
    private static class LocationFilterListener
    extends LocationServiceContainer 
    implements com.google.android.gms.location.LocationListener {

    	private LocationFilterListener(LocationService src) {
    		super(src);
    	}
    	 
		@Override
		public void onLocationChanged(Location location) {
			LocationService src = getReference();
			if (src != null) {
				// Forwards to whatever listener is set when the fix arrives.
				src.processLocation(location);
			}
		}
    	
    }


}
