/*
 * Serializable event naming the challenge whose vote finished. getIntent uses the class name as
 * the action and as the extra key, and stores the event under that key so a receiver can read it
 * back whole.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

import java.io.Serializable;

public class ChallengeVoteCompleteEvent implements IEvent, Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String challengeId;

	public ChallengeVoteCompleteEvent(String challengeId) {
		this.challengeId = challengeId;
	}

	@Override
	public Intent getIntent() {
		String classname = ChallengeVoteCompleteEvent.class.getName();
		
		Intent intent = new Intent(classname);
		intent.putExtra(CLASS_NAME, classname);
		intent.putExtra(classname, this);
		
		return intent;
	}
	
	public String getChallengeId() {
		return challengeId;
	}
	
	public void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}
}
