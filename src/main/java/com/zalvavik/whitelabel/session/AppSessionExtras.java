/*
 * Holds login session extras as a MultiMap subclass that shares one ProjectionList, built from the
 * API login-extras projection constant. The private constructor blocks construction from outside
 * the class, so instances are meant to come from the static generateExtras factory, which takes an
 * API response bundle. packExtras takes a target bundle.
 */
package com.zalvavik.whitelabel.session;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;

// ------------------------------------------------------------------------------------
public class AppSessionExtras extends MultiMap implements Comparable<AppSessionExtras> {
	
	// --------------------------------------------------------------------------------
	//  Fields
	// --------------------------------------------------------------------------------
	
	// Static Variables
	static final ProjectionList projectionList;
	
	
	// --------------------------------------------------------------------------------
	//  Initializers
	// --------------------------------------------------------------------------------
	
	// Static Initializer
	static {
		// Runs once when the class loads, so every instance shares the same ProjectionList.
		projectionList = new ProjectionList(C.api.projection.apiLoginExtras);
	}
	
	
	// --------------------------------------------------------------------------------
	//  Constructors and Initialization
	// --------------------------------------------------------------------------------
	
	// Constructor
	private AppSessionExtras() {
	}
	
	
	// --------------------------------------------------------------------------------
	//  Static Methods
	// --------------------------------------------------------------------------------
	
	public static AppSessionExtras generateExtras(MultiMap apiResponseBundle) {
		// TODO: build and return a AppSessionExtras object
		return null;
	}
	
	public void packExtras(MultiMap thisInBundle) {
		
		// On null, the parameter is rebound to a new empty MultiMap inside this method only, and
		// the caller's reference stays null.
		if (thisInBundle == null) {
			thisInBundle = new MultiMap();
		}
		
		// TODO: get stuff out of value map, return it
	}
	
	
	// --------------------------------------------------------------------------------
	//  Overrides
	// --------------------------------------------------------------------------------
	
	@Override public int compareTo(AppSessionExtras another) {
		// Every pair compares as equal, so a stable sort keeps these objects in their existing
		// order.
		return 0;
	}

}
