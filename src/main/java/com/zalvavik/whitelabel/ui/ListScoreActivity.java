package com.zalvavik.whitelabel.ui;

// SKELETON: compiles only; its issue writes the real class.
import android.os.Bundle;
import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;
public class ListScoreActivity extends GTListActivity {
    public static Bundle generateParameterBundle(ListScope scope, String bundleId, String teamId) {
        return new Bundle();
    }
    @Override
    public void onListItemSelected(MultiMap item) throws NegligentParentException {
        throw new NegligentParentException();
    }
}
