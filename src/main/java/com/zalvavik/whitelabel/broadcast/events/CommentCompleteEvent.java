/*
 * Serializable event reporting a finished comment on some object. It holds the object id and the
 * latest comment text, and getIntent wraps it in an Intent that uses the class name as action,
 * CLASS_NAME extra and payload key.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

import java.io.Serializable;

public class CommentCompleteEvent implements IEvent, Serializable {
	private static final long serialVersionUID = 1L;
	
	private String objectId;
	private String latestComment;

	/**
	 * Both values are stored as given, with no null check.
	 */
	public CommentCompleteEvent(String objectId, String latestComment) {
		this.objectId = objectId;
		this.latestComment = latestComment;
	}

	@Override
	public Intent getIntent() {
		String classname = CommentCompleteEvent.class.getName();
		
		Intent intent = new Intent(classname);
		intent.putExtra(CLASS_NAME, classname);
		intent.putExtra(classname, this);
		
		return intent;
	}
	
	public String getObjectId() {
		return objectId;
	}
	
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	
	public String getLatestComment() {
		return latestComment;
	}
	
	public void setLatestComment(String latestComment) {
		this.latestComment = latestComment;
	}
}
