/*
 * Serializable event carrying the id of a completed challenge and, optionally, the ids of the
 * challenges it unlocked. getIntent wraps it in an Intent whose action, CLASS_NAME extra and
 * payload key are all the class name.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

import java.io.Serializable;

public class ChallengeCompleteEvent implements IEvent, Serializable {
	private static final long serialVersionUID = 1L;
	
	private String challengeId;
	private String[] unlockedChallengeIds;
	
	public ChallengeCompleteEvent(String challengeId) {
		// Unlocked ids default to null, so callers of getUnlockedChallengeIds must handle null,
		// not just an empty array.
		this(challengeId, null);
	}
	
	public ChallengeCompleteEvent(String challengeId, String[] unlockedChallengeIds) {
		this.challengeId = challengeId;
		this.unlockedChallengeIds = unlockedChallengeIds;
	}

	@Override
	public Intent getIntent() {
		String classname = ChallengeCompleteEvent.class.getName();
		
		Intent intent = new Intent(classname);
		intent.putExtra(CLASS_NAME, classname);
		// The whole event is stored as a Serializable extra, so a receiver reads it back with the
		// class name as key.
		intent.putExtra(classname, this);
		
		return intent;
	}
	
	public String getChallengeId() {
		return challengeId;
	}
	
	public String[] getUnlockedChallengeIds() {
		return unlockedChallengeIds;
	}
	
	public void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}
	
	public void setUnlockedChallengeIds(String[] unlockedChallengeIds) {
		this.unlockedChallengeIds = unlockedChallengeIds;
	}
}
