/*
 * Extends the Google Play services location callback with signal-strength and weak-signal
 * notifications.
 */
package com.zalvavik.whitelabel.service.location;

public interface LocationListener extends com.google.android.gms.location.LocationListener {
	public void onSignalStrengthUpdate(String strength);
	public void onWeakSignal(boolean weak);
}
