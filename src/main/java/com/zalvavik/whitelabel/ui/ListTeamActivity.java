package com.zalvavik.whitelabel.ui;

// SKELETON: compiles only; its issue writes the real class.
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;
public class ListTeamActivity extends GTListActivity {
    @Override
    public void onListItemSelected(MultiMap item) throws NegligentParentException {
        throw new NegligentParentException();
    }
}
