/*
 * Serializable event carrying the id of a deleted claim. getIntent wraps it in an Intent whose
 * action, CLASS_NAME extra and payload key are all the class name.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

import java.io.Serializable;

public class ClaimDeleteCompleteEvent implements IEvent, Serializable {
	private static final long serialVersionUID = 1L;
	
	private String claimId;

	public ClaimDeleteCompleteEvent(String claimId) {
		this.claimId = claimId;
	}

	@Override
	public Intent getIntent() {
		String classname = ClaimDeleteCompleteEvent.class.getName();
		
		Intent intent = new Intent(classname);
		intent.putExtra(CLASS_NAME, classname);
		// Receivers fetch the event with the class name as key.
		intent.putExtra(classname, this);
		
		return intent;
	}
	
	public String getClaimId() {
		return claimId;
	}
	
	public void setClaimId(String claimId) {
		this.claimId = claimId;
	}
}
