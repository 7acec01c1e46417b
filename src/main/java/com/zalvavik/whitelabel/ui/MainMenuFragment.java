/*
 * Builds the side menu entries as link items, each tagged with its title's string resource id. On
 * a tap it dispatches on that id to start the matching screen or the invite share, then asks
 * MainActivity to close the menu.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTMenuAdapter;
import com.zalvavik.whitelabel.gtbase.GTMenuFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.ShareUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The sliding menu of the main screen: what only the menu leads to.
 */
public class MainMenuFragment extends GTMenuFragment {

    private static final String NAME_RES_ID = "mainMenu.nameResId";

    @Override
    protected List<MultiMap> constructMenuItemList() {
        List<MultiMap> items = new ArrayList<MultiMap>();
        items.add(newItem(R.string.title_accepts));
        if (App.isBundle() && !App.isMaster()) { // only a bundle app keeps a current bundle, whose bonus challenge this is
            items.add(newItem(R.string.sidemenu_bonus_challenge));
        }
        items.add(newItem(R.string.sidemenu_inventory));
        items.add(newItem(R.string.sidemenu_invite));
        return items;
    }

    /**
     * The resource id is stored alongside the display name so clicks are matched by id rather than
     * by position, which shifts when the bonus entry is left out.
     */
    private MultiMap newItem(int nameResId) {
        MultiMap item = new MultiMap();
        item.put(GTMenuAdapter.ENTRY_TYPE, GTMenuAdapter.MenuEntryType.LINK);
        item.putString(GTMenuAdapter.ITEM_NAME, getString(nameResId));
        item.putInt(NAME_RES_ID, nameResId);
        return item;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Ids not listed start nothing. After any tap the host must be a MainActivity, because the
        // cast after the switch closes the menu there.
        switch (((MultiMap) l.getItemAtPosition(position)).getInt(NAME_RES_ID)) {
            case R.string.title_accepts:
                startActivity(new Intent(parent, ListChallengeActivity.class)
                        .putExtras(ListChallengeActivity.generateParameterBundleForAccepts()));
                break;
            case R.string.sidemenu_bonus_challenge:
                startActivity(new Intent(parent, ChallengeProfileActivity.class)
                        .putExtras(ChallengeProfileActivity.generateParameterBundleForBonusChallenge()));
                break;
            case R.string.sidemenu_inventory:
                startActivity(new Intent(parent, ListPurchasesActivity.class)
                        .putExtras(ListPurchasesActivity.generateParameterBundle(AppSession.curUserId())));
                break;
            case R.string.sidemenu_invite:
                startActivity(ShareUtil.createInviteIntent());
                break;
        }
        ((MainActivity) parent).showContent();
    }
}
