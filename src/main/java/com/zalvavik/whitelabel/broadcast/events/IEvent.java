/*
 * Contract for events that package themselves into an Android Intent.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

public interface IEvent {
	/**
	 * Extra key under which implementations store their class name.
	 */
	public static final String CLASS_NAME = "className";
	
	public Intent getIntent();
}
