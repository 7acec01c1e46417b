/*
 * Serializable event carrying a points update. It holds either one value, which a flag routes to
 * newPoints or newPointsRemaining, or both values at once with both set. getIntent wraps it in an
 * Intent keyed by the class name.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

import java.io.Serializable;

public class PointsUpdateEvent implements IEvent, Serializable {
	private static final long serialVersionUID = 1L;
	
	private int newPoints;
	private int newPointsRemaining;
	private boolean remaining;
	private boolean both;
	
	public PointsUpdateEvent(int newPoints, boolean remaining) {
		this.remaining = remaining;
		
		// Only the chosen field is set and the other stays 0. For example, (50, true) gives
		// newPointsRemaining 50 and newPoints 0.
		if (remaining) this.newPointsRemaining = newPoints;
		else this.newPoints = newPoints;
	}

	public PointsUpdateEvent(int newPoints, int newPointsRemaining) {
		// remaining stays false here, so readers must check isBoth before isRemaining.
		this.both = true;
		
		this.newPoints = newPoints;
		this.newPointsRemaining = newPointsRemaining;
	}

	@Override
	public Intent getIntent() {
		String classname = PointsUpdateEvent.class.getName();
		
		Intent intent = new Intent(classname);
		intent.putExtra(CLASS_NAME, classname);
		intent.putExtra(classname, this);
		
		return intent;
	}
	
	public int getNewPoints() {
		return newPoints;
	}
	
	public int getNewPointsRemaining() {
		return newPointsRemaining;
	}
	
	public boolean isBoth() {
		return both;
	}
	
	public boolean isRemaining() {
		return remaining;
	}
}
