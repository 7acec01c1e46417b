package com.zalvavik.whitelabel.ui;

// SKELETON: compiles only; its issue writes the real class.
import java.util.List;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
public class ListScoreFragment extends GTListFragment {
    public ListScoreFragment withFilter(String filter) {
        return this;
    }
    @Override
    protected void onListItemSelected(MultiMap item) {
    }
    @Override
    protected String[] getDataProjectionArray() {
        return new String[0];
    }
    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        return null;
    }
}
