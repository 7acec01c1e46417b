/*
 * Game screen holding two fragments, challenges and chat, switched with two bottom buttons.
 * setupFragments loads the layout and stores both fragments by index. onCreate wires the buttons
 * and highlights the one for selectedFragment. onClick moves the highlight, records the choice,
 * sends an analytics hit, shows the fragment and sets the title. selectedFragment survives
 * recreation through the instance state bundle, and Up navigation is rebuilt from app-wide bundle,
 * category and master ids.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTListParent;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDataActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.util.HashMap;
import java.util.Map;

public class GameActivity extends GTDataActivity
        implements
        GTListParent {

    /**
     * Static counter that hands out indices in declaration order: CHALLENGES is 0, CHAT is 1 and
     * FRAGMENT_COUNT is 2, which sizes the fragments array, so a new constant must be declared
     * before FRAGMENT_COUNT.
     */
    private static int fragmentIdx = 0;
    public static final int CHALLENGES    = fragmentIdx++;
    public static final int CHAT          = fragmentIdx++;

    public static final int FRAGMENT_COUNT = fragmentIdx++;

    private static final String SELECTED_FRAGMENT_KEY = "selectedFragment";

    /**
     * Index of the fragment whose bottom button is highlighted; it is saved under
     * SELECTED_FRAGMENT_KEY.
     */
    private int selectedFragment = CHALLENGES;
	
	@Override
	protected void setupFragments(FragmentManager fm) {
        setContentView(R.layout.activity_game);

        // Slots follow the index constants, so passing CHALLENGES or CHAT to showFragment picks
        // these entries.
        fragments = new Fragment[FRAGMENT_COUNT];
        fragments[CHALLENGES] = fm.findFragmentById(R.id.frgChallenges);
        fragments[CHAT] = fm.findFragmentById(R.id.frgChat);
	}

	@Override
	protected int getContentViewResourceId() {
		return 0;
	}
	
	@Override
	protected String[] getDataProjectionArray() {
		return new String[] {};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ComponentUtil.setOnClickListener(findViewById(R.id.btnShowChallenges), this);
        ComponentUtil.setOnClickListener(findViewById(R.id.btnShowChat), this);

        // Toggles rather than sets, so a button that starts enabled and unselected becomes
        // selected and disabled; onClick flips it back when the other button is pressed.
        toggleBottomButton(getBottomButtonResIdFromSelectedFragmentIdx(selectedFragment));

        // Default start the challenges fragment.
        int titleResId = 0;

        // An index other than the two constants leaves titleResId at 0, so the title is left
        // unchanged.
        if (selectedFragment == CHALLENGES) {
            titleResId = R.string.sidemenu_challenges;
        } else if (selectedFragment == CHAT) {
            titleResId = R.string.sidemenu_chat;
        }

        // Set the title if applicable
        if (titleResId != 0) {
            setABTitle(getString(titleResId));
        }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_standard, menu);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(SELECTED_FRAGMENT_KEY, selectedFragment);
    }

    @Override
    protected boolean restoreFromSavedState(Bundle savedInstanceState) {
        boolean restored = false;

        if (super.restoreFromSavedState(savedInstanceState)) {
            // Read only when the base restore succeeded; Bundle.getInt gives 0, which is
            // CHALLENGES, if the key is absent.
            selectedFragment = savedInstanceState.getInt(SELECTED_FRAGMENT_KEY);
            restored = true;
        }

        return restored;
    }

	@Override
	public void onClick(View v) {
		int viewResId = v.getId();

        switch (viewResId) {
            case R.id.btnShowChallenges:
            case R.id.btnShowChat:
                // Order matters: the pressed button is locked first, then the button for the
                // still-old selectedFragment is toggled back. For example, pressing chat while on
                // challenges re-enables the challenges button before selectedFragment becomes CHAT
                // below.
                v.setSelected(true);
                v.setEnabled(false);
                toggleBottomButton(getBottomButtonResIdFromSelectedFragmentIdx(selectedFragment));
                break;
            default:
                break;
        }

        // Handle specific actions.
        switch (viewResId) {
            case R.id.btnShowChallenges:
                App.sendAnalyticsScreenNameHit(getString(R.string.analytics_key_view_game));
                selectedFragment = CHALLENGES;
                showFragment(CHALLENGES);
                setABTitle(getString(R.string.sidemenu_challenges));
                break;
            case R.id.btnShowChat:
                App.sendAnalyticsScreenNameHit(getString(R.string.analytics_key_view_game_comments));
                selectedFragment = CHAT;
                showFragment(CHAT);
                setABTitle(getString(R.string.sidemenu_chat));
                break;
            default:
                break;
        }
	}

    /**
     * Inverts the enabled and selected states, so each call must pair with an earlier one for the
     * same button. The id 0, returned for an unknown fragment index, finds no view and is ignored.
     */
    private void toggleBottomButton(int buttonResId) {
        View button = findViewById(buttonResId);

        if (button != null) {
            button.setEnabled(!button.isEnabled());
            button.setSelected(!button.isSelected());
        }
    }

    private int getBottomButtonResIdFromSelectedFragmentIdx(int fragmentIdx) {
        int vResId = 0;
        if (fragmentIdx == CHALLENGES) {
            vResId = R.id.btnShowChallenges;
        } else if (fragmentIdx == CHAT) {
            vResId = R.id.btnShowChat;
        }
        return vResId;
    }

    @Override
    public APIConnector.ListScope getScopeType() {
        return APIConnector.ListScope.GAME;
    }
    
    @Override
    public String getScopeId() {
        return getObjectId();
    }

	@Override
	public void onListItemSelected(MultiMap item) throws NegligentParentException {
		throw new NegligentParentException();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId) {
        case android.R.id.home:
            // Respond to the action bar's Up/Home button
            Intent intent = null;

            Class<? extends Activity> targetActivity = null;
            Bundle data = null;
            // With bundle id 5, silos on and category id 0, Up goes to the category list for
            // bundle 5. With category id 3, it goes to the game list for bundle 5 filtered on
            // category 3. With no bundle id, a master app with master id 7 goes to the bundle list
            // for master 7; otherwise Up goes to MainActivity with no extras.
            int bundleId = App.getBundleId();
            if (bundleId > 0) {
                // Potential category up navigation stack using the category id.
                int categoryId = App.getCategoryId();

                boolean categoriesAsSilos = App.isUsingCategoriesAsSilos();
                if (categoriesAsSilos && categoryId <= 0) {
                    targetActivity = ListGameCategoryActivity.class;
                    data = ListGameCategoryActivity.generateParameterBundle(String.valueOf(App.getBundleId()));
                } else {
                    targetActivity = ListGameActivity.class;
                    Map<String, String> filters = null;
                    if (categoryId > 0) {
                        filters = new HashMap<String, String>();
                        filters.put(ListGameActivity.FILTER_CATEGORY, String.valueOf(categoryId));
                    }

                    data = ListGameActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, String.valueOf(App.getBundleId()), filters);
                }
            } else {
                int masterId = App.getMasterId();
                if (App.isMaster() && masterId > 0) {
                    targetActivity = ListBundleActivity.class;
                    data = ListBundleActivity.generateParameterBundle(APIConnector.ListScope.MASTER, String.valueOf(masterId));
                } else {
                    targetActivity = MainActivity.class;
                }
            }

            // Create and start the intent with the data bundle.
            intent = new Intent(this, targetActivity);
            if (data != null) {
                intent.putExtras(data);
            }

            // CLEAR_TOP drops activities above the target if it is already in the task, and
            // finish() closes this screen, so the game is not left on the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            // Also let the default handling run.
            handled = super.onOptionsItemSelected(item);
            break;
        case R.id.option_qrscanner:
            // Opens the QR scanner on top of this screen without finishing it.
            Intent claimQRChallenge = new Intent(this, QrScannerActivity.class);
            startActivity(claimQRChallenge);
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

}
