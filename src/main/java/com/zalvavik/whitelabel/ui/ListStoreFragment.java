/*
 * Lists the store items of the list parent's scope and buys one when its row is tapped. The
 * purchase reply goes to a PurchaseItemHandler. It reads the points left from the reply, raises a
 * PointsUpdateEvent with them, and reloads the list through a weak reference to the fragment.
 * Failures are reported through App.resolveException, or as a toast of the server's error text.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Message;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.StoreAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Store items of the list parent's scope; tapping an item buys it with points. The new balance is sent to the home
 * header as a {@link PointsUpdateEvent}, and the list is reloaded (quantities left).
 */
public class ListStoreFragment extends GTListFragment {

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_store_list);
    }

    @Override
    protected boolean getData() {
        // The store request is sent only when the base class agrees; its result is returned
        // unchanged.
        boolean success = super.getData();
        if (success) {
            api.getStoreList(listParent.getScopeType(), listParent.getScopeId());
        }
        return success;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        return new StoreAdapter(parent, R.layout.listitem_store, items, getDataProjectionArray(), this);
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        // The purchase request asks for the fields of projection_purchase_item, the same array
        // from which PurchaseItemHandler takes its key.
        new API(new PurchaseItemHandler(this), getStringArray(R.array.projection_purchase_item))
                .doPurchaseItem(item.getString(StoreAdapter.ID));
    }

    /**
     * Static, so the fragment is held only through the weak reference and a pending reply does not
     * keep a closed fragment alive.
     */
    private static class PurchaseItemHandler extends PauseHandler {
        /**
         * The first name in projection_purchase_item is taken as the key for the points left, so
         * that array must list it first.
         */
        private static final String POINTS_AVAILABLE = new ProjectionList(R.array.projection_purchase_item).getNext();

        private final WeakReference<ListStoreFragment> fragmentWR;

        PurchaseItemHandler(ListStoreFragment fragment) {
            // Weak, so a fragment that is gone before the reply arrives can be collected; the
            // refresh is then skipped.
            fragmentWR = new WeakReference<>(fragment);
        }

        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }

        @Override
        protected void processMessage(Message message) {
            if (message == null || message.getData() == null) {
                return;
            }
            // The error is reported, and the result, if any, is still examined, since a message
            // may carry either.
            Exception e = (Exception) message.getData().getSerializable("error");
            if (e != null) {
                App.resolveException(GTException.wrapException(e));
            }
            MultiMap result = (MultiMap) message.getData().getSerializable("result");
            if (result != null) {
                // On success, the new balance is raised first, then the list is reloaded so the
                // quantities left show. On failure, the server's error text is toasted when
                // present.
                if (result.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                    LocalEventBus.getInstance(App.getContext())
                            .raiseEvent(new PointsUpdateEvent(result.getInt(POINTS_AVAILABLE), false));
                    ListStoreFragment fragment = fragmentWR.get();
                    if (fragment != null) {
                        fragment.refresh();
                    }
                } else {
                    String error = result.getString(C.api.keyName.error);
                    if (error != null) {
                        App.toastMsg(error);
                    }
                }
            }
        }
    }
}
