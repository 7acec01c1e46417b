package com.zalvavik.whitelabel.gtbase.googleplayservices;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zalvavik.whitelabel.component.App;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * This Activity class stands-in for any Activity involving Google Play
 * Services that requires external Activity-creation capability in order to
 * resolve (such as user resolution/signin and error resolution dialogs). This
 * Activity does no work other than to kick-off/process the result of an
 * external Activity with the same Activity request code that same Activity
 * will have done if the Google Play Services-calling Activity had made a call
 * to its parent.
 * 
 */
public class GTGooglePlayServicesErrorActivity extends FragmentActivity
{

    public static final String PENDING_INTENT_TAG = "GTGooglePlayServicesErrorActivity.PENDING_INTENT";
    public static final String ERROR_TAG = "GTGooglePlayServicesErrorActivity.ERROR";
    public static final String DIALOG_TITLE_TAG = "GTGooglePlayServicesErrorActivity.DIALOG_TITLE";
    private String mErrorDialogTitle;

    /**
     * Display a dialog box to allow user to resolve an error
     * with Google Play services (install, enable, update, etc).
     *
     * @param errorCode
     *            int - The Google Play services error code
     */
    private void showErrorDialog(int errorCode)
    {
        // Get the error dialog from Google Play services
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                errorCode, this,
                GTGooglePlayServicesConstants.CONNECTION_FAILURE_RESOLUTION_REQUEST,
                new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                       cancelDialog();
                    }
        });

        // If Google Play services can provide an error dialog
        if (errorDialog != null)
        {
            // Dialog should not be cancellable on away touch
            errorDialog.setCanceledOnTouchOutside(false);

            // Disable "back" button
            errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP)
                    {
                       cancelDialog();
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            });

            // Dismiss the error dialog on dismiss
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                   cancelDialog();
                }
            });

            // Create a new DialogFragment in which to show the error dialog
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();

            // Set the dialog in the DialogFragment
            errorFragment.setDialog(errorDialog);

            // Show the error dialog in the DialogFragment
            errorFragment.show(getSupportFragmentManager(), mErrorDialogTitle);
        }

    }
    

    /**
     * A fragment to display an error dialog
     */
    public static class ErrorDialogFragment extends DialogFragment
    {
        
        private Dialog mDialog = null;

        /**
         * Constructs an empty ErrorDialogFragment
         */
        public ErrorDialogFragment()
        {
            super();
        }

        /**
         * Sets the Dialog to display as the contents
         *
         * @param dialog
         *            A Dialog to display in the fragment
         */
        public void setDialog(Dialog dialog)
        {
            mDialog = dialog;
        }

        /**
         * Return a Dialog to the DialogFragment
         *
         * @param savedInstanceState
         *            An existing DialogFragment's state, if any
         * @return mDialog The error dialog, defined by Google Play services
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            return mDialog;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if(App.isCancelledOnGooglePlayServicesError())
        {
            finish();
            return;
        }       

        //unpack intent
        Intent intent = getIntent();
        if(intent != null)
        {
            mErrorDialogTitle = intent
                    .getStringExtra(GTGooglePlayServicesErrorActivity.DIALOG_TITLE_TAG);
            int error = intent.getIntExtra(GTGooglePlayServicesErrorActivity.ERROR_TAG, GTGooglePlayServicesConstants.INVALID_REQUEST);
            PendingIntent pendingIntent =  intent.getParcelableExtra(GTGooglePlayServicesErrorActivity.PENDING_INTENT_TAG);
            if(pendingIntent != null)
            {
                handleConnectionFailure(new ConnectionResult(error, pendingIntent));
            }
            else
            {
                showErrorDialog(error);
            }
        }
        setTitle(mErrorDialogTitle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        
        finish();
    }
    
    private void cancelDialog()
    {
        App.setCancelledOnGooglePlayServicesError(true);
        finish();
    }

    public void handleConnectionFailure(ConnectionResult cr)
    {
        // If the error has a resolution, start a Google Play services
        // activity to resolve it.
        if (cr.hasResolution())
        {
            try
            {
                cr.startResolutionForResult(this,
                        GTGooglePlayServicesConstants.CONNECTION_FAILURE_RESOLUTION_REQUEST);
            }
            catch (IntentSender.SendIntentException e)
            {
                e.printStackTrace();
            }
        }
        // If no resolution is available, display an error dialog
        else
        {
            // Get the error code
            int errorCode = cr.getErrorCode();
            // Get the error dialog from Google Play services
            showErrorDialog(errorCode);
        }
    }

 }
