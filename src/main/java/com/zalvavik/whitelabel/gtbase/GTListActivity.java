/*
 * Base activity for list screens that carries a list scope (type and id) and an action bar title
 * through intent extras and saved instance state, and uses that scope to choose the parent screen
 * on Up navigation. The static bundle builders write the same keys that unpackParamBundle reads in
 * onCreate and that onSaveInstanceState writes back, so the three must use matching keys. Extras
 * are read first and saved state second, so a restored value replaces the one from the launching
 * intent.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.component.callback.GTListParent;
import com.zalvavik.whitelabel.ui.ChallengeProfileActivity;
import com.zalvavik.whitelabel.ui.GameActivity;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

public abstract class GTListActivity extends GTBaseActivity implements
        GTListParent {

    private ListScope scopeType;
    private String scopeId;
    private String title;
    
    public static Bundle generateParameterBundle(String title) {
        // A title-only bundle has no scope, so Up navigation from such a screen just finishes the
        // activity.
        return generateParameterBundle(null, null, title);
    }
    
    public static Bundle generateParameterBundle(ListScope scopeType, String scopeId) {
        return generateParameterBundle(scopeType, scopeId, null);
    }
    
    public static Bundle generateParameterBundle(ListScope scopeType, String scopeId, String title) {
        final Bundle baseParams = new Bundle();
        
        // Null arguments are left out rather than stored, so unpackParamBundle keeps the current
        // field value for them.
        if(scopeId != null)
            baseParams.putString("list.scopeId", scopeId);
        if(scopeType != null)
            baseParams.putSerializable("list.scopeType", scopeType);
        if(title != null)
            baseParams.putSerializable("activity.title", title);
        
        return baseParams;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        unpackParamBundle(getIntent().getExtras());
        // Saved state is unpacked after the extras, so after recreation the saved scope and title
        // win; a key found in neither stays null.
        unpackParamBundle(savedInstanceState);
        
        ActionBar ab = this.getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            
            if (this.title != null) {
                // This overload also records the title, so onSaveInstanceState will save it again.
                setABTitle(this.title, ab);
            }
        }
    }
    
    /**
     * Returns true whenever a bundle is given, even one with none of the keys; false only for
     * null.
     */
    protected boolean unpackParamBundle(Bundle params) {
        boolean result = false;
        
        if(params != null) {
            result = true;

            if (params.containsKey("list.scopeId"))
                this.scopeId = params.getString("list.scopeId");

            if (params.containsKey("list.scopeType"))
                this.scopeType = (ListScope) params
                        .getSerializable("list.scopeType");

            if (params.containsKey("activity.title"))
                this.title = params.getString("activity.title");
        }
        
        return result;
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
    }
    
    @Override 
    protected void onSaveInstanceState(Bundle savedInstanceState) {
       // Only non-null fields are written, under the same keys generateParameterBundle uses.
       super.onSaveInstanceState(savedInstanceState);
    
       //save list scope details
       if(this.scopeId != null)
           savedInstanceState.putString("list.scopeId", this.scopeId);
       if(this.scopeType != null)
           savedInstanceState.putSerializable("list.scopeType", this.scopeType);
       if(this.title != null)
           savedInstanceState.putSerializable("activity.title", this.title);
    }

	@Override
	public ListScope getScopeType() {
		return scopeType;
	}

	public void setScopeType(ListScope scopeType) {
		this.scopeType = scopeType;
	}

	@Override
	public String getScopeId() {
		return scopeId;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
	}

	@Override
	public void setABTitle(String title) {
	    setABTitle(title, getSupportActionBar());
	}

	@Override
	public void setABTitle(String title, ActionBar ab) {
	    // The title is kept even when there is no action bar, so it still reaches the saved state.
	    this.title = title;
	    
        if(ab != null)
            ab.setTitle(title);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        
        switch (item.getItemId()) {
            // Returning true marks the Up press as handled; every other item goes to the
            // superclass.
            case android.R.id.home:
                // app icon in action bar clicked; navigate up to the list scope
                navigateToListScope();
                break;
                
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
    
    protected void navigateToListScope() {
        final ListScope scopeType = getScopeType();
        final String scopeId = getScopeId();
        
        // Without both a type and an id there is no parent to open, so the activity just closes.
        if(scopeType != null && scopeId != null) {
            Class<? extends Activity> activity = null;
            
            Bundle params = null;
            
            switch(scopeType) {
                case GAME:
                    activity = GameActivity.class;
                    params = GameActivity.generateParameterBundle(scopeId);
                    break;
                case CHALLENGE:
                    activity = ChallengeProfileActivity.class;
                    params = ChallengeProfileActivity.generateParameterBundle(scopeId);
                    break;
                case USER:
                    activity = UserProfileActivity.class;
                    params = UserProfileActivity.generateParameterBundle(scopeId);
                    break;
                // BASE opens the main screen with no extras, since it needs no id.
                case BASE:
                    activity = MainActivity.class;
                    break;
                default:
                    // An unmatched scope closes the activity and leaves activity null, so no
                    // intent is built below.
                    finish();
                    break;
            }

            if(activity != null) {
                Intent upIntent = new Intent(this, activity);
                
                if(params != null) {
                    upIntent.putExtras(params);
                }
                
                // NavUtils starts the parent with clear-top and finishes this activity; e.g. a
                // GAME scope with id "42" opens GameActivity with the bundle built from "42".
                NavUtils.navigateUpTo(this, upIntent);
            }
        } else {
            finish();
        }
    }
}
