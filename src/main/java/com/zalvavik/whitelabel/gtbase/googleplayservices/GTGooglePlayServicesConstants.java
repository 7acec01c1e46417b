package com.zalvavik.whitelabel.gtbase.googleplayservices;

/**
 * Defines app-wide constants and precondition values.
 *
 */
public final class GTGooglePlayServicesConstants
{

    /*
     * Request code to use when launching the initialisation intent. Any
     * non-negative number will do.
     */
    public static final int INITIALIZE_REQUEST = 1000;
    public static final int LOCATION_CLIENT_CONNECT_REQUEST = 2000;
    /*
     * Request code to use when launching the resolution activity
     */
    protected static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    public static final int INVALID_REQUEST = -1;

    
}
