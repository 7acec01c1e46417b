/*
 * Serializable event carrying the purchase id of a redeemed item. getIntent wraps it in an Intent
 * whose action, CLASS_NAME extra and payload key are all the class name.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

import java.io.Serializable;

public class PurchasedItemRedemptionEvent implements IEvent, Serializable {
	private static final long serialVersionUID = 1L;
	
	private String purchaseId;
	
	public PurchasedItemRedemptionEvent(String purchaseId) {
		this.purchaseId = purchaseId;
	}
	
	@Override
	public Intent getIntent() {
		String classname = PurchasedItemRedemptionEvent.class.getName();
		
		Intent intent = new Intent(classname);
		intent.putExtra(CLASS_NAME, classname);
		// Receivers read the event back with this class name as the key.
		intent.putExtra(classname, this);
		
		return intent;
	}
	
	public String getPurchaseId() {
		return purchaseId;
	}
	
	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}
}
