package com.zalvavik.whitelabel.gtbase.googleplayservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * This abstract Service class provides convenience methods for checking if
 * Google Play Services are available and handling errors that arise from
 * Google Play Services.
 * 
 */
public abstract class GTGooglePlayServicesService extends Service
{
    private String mErrorDialogTitle = "Google Play Services";
    private boolean mServicesAvailable;


    @Override
    public void onCreate()
    {
        super.onCreate();

        // Check that Google Play services is available
        mServicesAvailable = servicesConnected();

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Verify that Google Play services is available before making a request.
     * 
     * @return true if Google Play services is available, otherwise false
     */
    protected boolean servicesConnected()
    {

        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode)
        {
            // Continue
            return true;
            // Google Play services was not available for some reason
        }
        else
        {
            handleConnectionFailure(GTGooglePlayServicesConstants.INITIALIZE_REQUEST, resultCode);
            return false;
        }
    }
    
   
    protected void handleConnectionFailure(int request,ConnectionResult cr )
    {
        Intent intent = constructFailureIntent(request,cr.getErrorCode());
        intent.putExtra(GTGooglePlayServicesErrorActivity.PENDING_INTENT_TAG, cr.getResolution());

        startActivity(intent);
    }
    
    protected void handleConnectionFailure(int request,int error)
    {
       startActivity(constructFailureIntent(request,error));
    }
    
    private Intent constructFailureIntent(int request,int error)
    {
        Intent intent = new Intent(this, GTGooglePlayServicesErrorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(GTGooglePlayServicesErrorActivity.DIALOG_TITLE_TAG, mErrorDialogTitle);
        intent.putExtra(GTGooglePlayServicesErrorActivity.ERROR_TAG, error);
        return intent;
    }

    public boolean areServicesAvailable()
    {
        return mServicesAvailable;
    }
    
    protected void setErrorDialogTitle(String title)
    {
        mErrorDialogTitle = title;
    }

}
