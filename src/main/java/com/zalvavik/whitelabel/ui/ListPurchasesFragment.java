/*
 * Lists the purchases of the list parent's scope and redeems one when its row is tapped. Each tap
 * starts a redeem request with its own RedeemItemHandler, which carries the purchase id into the
 * event raised on success. The adapter is built with this fragment and stops listening to events
 * when the fragment is destroyed. Errors are reported through App.resolveException, or as a toast
 * of the server's error text.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Message;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.PurchasedItemRedemptionEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.PurchasesAdapter;

import java.util.List;

/**
 * The user's purchased items (inventory); tapping one redeems it. A redemption is announced with a
 * {@link PurchasedItemRedemptionEvent}, which marks the row redeemed.
 */
public class ListPurchasesFragment extends GTListFragment {

    @Override
    protected String[] getDataProjectionArray() {
        // The same projection names the fields both for the request and for PurchasesAdapter.
        return getStringArray(R.array.projection_get_purchases_list);
    }

    @Override
    protected boolean getData() {
        // The request is sent only when the base class agrees; its result is returned unchanged.
        boolean success = super.getData();
        if (success) {
            api.getPurchasesList(listParent.getScopeType(), listParent.getScopeId());
        }
        return success;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        return new PurchasesAdapter(parent, R.layout.listitem_purchase, items, getDataProjectionArray(), this);
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        String purchaseId = item.getString(PurchasesAdapter.PURCHASE_ID);
        // A new handler per tap ties each reply to its own purchase id, even when redemptions
        // overlap. The empty projection asks for no fields, since only the code and the error are
        // read.
        new API(new RedeemItemHandler(purchaseId), new String[0]).doRedeemItem(purchaseId);
    }

    @Override
    public void onDestroy() {
        // Checks the type because the list adapter may be unset or of another class. Unsubscribing
        // stops the destroyed fragment's adapter from receiving redemption events.
        if (getListAdapter() instanceof PurchasesAdapter) {
            ((PurchasesAdapter) getListAdapter()).unsubscribeFromEvents();
        }
        super.onDestroy();
    }

    /**
     * Static, so a pending reply holds no reference to the fragment.
     */
    private static class RedeemItemHandler extends PauseHandler {
        private final String purchaseId;

        RedeemItemHandler(String purchaseId) {
            this.purchaseId = purchaseId;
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
            // The error and the result are handled independently: the error is reported, and the
            // result, if any, is still examined.
            Exception e = (Exception) message.getData().getSerializable("error");
            if (e != null) {
                App.resolveException(GTException.wrapException(e));
            }
            MultiMap result = (MultiMap) message.getData().getSerializable("result");
            if (result != null) {
                // On success, the event updates the row rather than this handler. Otherwise the
                // server's error text is toasted when there is one, and nothing shows without it.
                if (result.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                    LocalEventBus.getInstance(App.getContext()).raiseEvent(new PurchasedItemRedemptionEvent(purchaseId));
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
