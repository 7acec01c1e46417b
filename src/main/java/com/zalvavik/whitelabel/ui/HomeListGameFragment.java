/*
 * Shows the home screen's game list with a user and team header, a notification button and an
 * overflow menu. On each resume it asks the API for the unread notification count. A static
 * handler that holds the fragment only weakly passes the reply to updateNotificationCount, which
 * swaps the button image and the count text. If no session key exists at that moment, a flag
 * defers the fetch until onSessionStateChange sees a logged-in user. A points-update receiver is
 * subscribed on the local event bus in onActivityCreated and removed in onDestroy, so those two
 * calls stay paired.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.receivers.PointsUpdateEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.MenuUtil;

import java.lang.ref.WeakReference;

/**
 * List the games of home screen.
 */
public class HomeListGameFragment extends ListGameFragment
        implements OptionMenuDialogFragment.OptionMenuListener {

    /**
     * Set only when updateNotification runs without a session key; onSessionStateChange clears it
     * and retries the fetch once, after login.
     */
    private boolean delayNotificationCountUpdate;

    protected PointsUpdateEventReceiver pointsUpdateEventReceiver
            = new PointsUpdateEventReceiver(this);

    @Override
    protected String getAnalyticsScreenName() {
        return null;    // no analytics screen name for the home screen
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The view returned by the superclass is discarded; the root actually returned comes from
        // createListGameView with the home layout and background.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = createListGameView(
                R.layout.home_gamelist, R.drawable.home_bg, false, inflater, container);

        // set onClickListener
        ComponentUtil.setOnClickListener(rootView, R.id.imgHomeUserPhoto, this);
        ComponentUtil.setOnClickListener(rootView, R.id.ltHomeUserDetails, this);
        ComponentUtil.setOnClickListener(rootView, R.id.imgHomeTeamPhoto, this);
        ComponentUtil.setOnClickListener(rootView, R.id.btnHomeNotifications, this);
        ComponentUtil.setOnClickListener(rootView, R.id.btnHomeOverflow, this);

        addHomeViewToCardDeck(rootView, inflater);

        return rootView;
    }

    @Override
    protected View inflateHomeView(int featureWidth, LayoutInflater inflater) {
        return inflateHomeView(R.layout.listitem_home, featureWidth, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // subscribeToEvents reads parent.getApplicationContext(), so parent must already be set
        // here; the matching unsubscribe happens in onDestroy.
        subscribeToEvents();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnHomeNotifications:
                gotoActivity(ListNotificationActivity.class);
                break;
            case R.id.btnHomeOverflow:
                // The dialog is built from the home-screen menu and given this fragment as target
                // with request code 1; the chosen item comes back through
                // onOptionMenuItemSelected.
                OptionMenuDialogFragment dialogFragment = OptionMenuDialogFragment.newInstance(
                        MenuUtil.getMenuBuilderForHomeScreen(getResources()), 0);
                dialogFragment.setTargetFragment(this, 1);
                parent.showDialog(dialogFragment);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onOptionMenuItemSelected(int optionId, int position) {
        // Option ids not listed fall through without any action.
        switch (optionId) {
            case R.id.option_search_challenges:
                parent.onSearchRequested();
                break;
            case R.id.option_about:
                gotoActivity(TourActivity.class);
                break;
            case R.id.option_logout:
                AppSession.logout(parent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The count is fetched again on every resume, not only on the first display.
        updateNotification();

        if (App.isMaster() || App.isZalvavik()) {
            App.resetBundleId();
        }
    }

    /**
     * Asynchronously retrieve and update notification count
     */
    public void updateNotification() {
        // only retrieve notification count when a session key exists
        if (AppSession.curSessionKey() != null) {
            // The handler keeps only a weak reference, so a pending request does not hold the
            // fragment in memory.
            new API(new NotificationUpdateHandler(this),
                    getStringArray(R.array.projection_get_notification_count))
                    .getUserNotificationsCount();
        } else {
            // set this to true, so you can update notifications later
            delayNotificationCountUpdate = true;
        }
    }

    /**
     * Update the number of unread notifications
     *
     * @param count int for unread notifications
     */
    public void updateNotificationCount(int count) {
        View rootView = getView();
        // The reply can arrive after the view is gone; in that case nothing is updated.
        if (rootView != null) {
            ImageButton btnNotifications = (ImageButton) rootView.findViewById(
                    R.id.btnHomeNotifications);
            if (btnNotifications != null) {
                // Example: count 3 shows the filled icon and the text "3"; count 0 or below shows
                // the blank icon and an empty string.
                if (count > 0) {
                    btnNotifications.setImageDrawable(
                            getResources().getDrawable(R.drawable.home_btn_notifications));
                } else {
                    btnNotifications.setImageDrawable(
                            getResources().getDrawable(R.drawable.home_btn_notifications_blank));
                }
            }
            TextView txtNotifications
                    = (TextView) rootView.findViewById(R.id.txtHomeNotificationsCount);
            ComponentUtil.setText(txtNotifications, count > 0 ? String.valueOf(count) : "");
        }
    }

    @Override
    public void onSessionStateChange(AppSession.State state, Exception exception,
            AppSession.SessionType sessionType) {

        // fetchNow is cleared before the superclass sees the change, but only when the new state
        // is opened.
        if (state.isOpened()) {
            fetchNow = false;
        }
        super.onSessionStateChange(state, exception, sessionType);

        if (AppSession.isLoggedIn()) {
            // Retries the fetch that updateNotification deferred, then clears the flag so it runs
            // only once.
            if (delayNotificationCountUpdate) {
                delayNotificationCountUpdate = false;
                updateNotification();
            }

            // Both lookups dereference getView() directly, so this branch requires the fragment's
            // view to exist while the user is logged in.
            TextView txtUsername = (TextView) getView().findViewById(R.id.txtHomeUserName);
            txtUsername.setText(AppSession.curUserName(true));

            ImageView imgAvatar = (ImageView) getView().findViewById(R.id.imgHomeUserPhoto);
            DisplayUtil.bindUrlImage(imgAvatar, AppSession.curUserPhoto());
        }
    }

    public void subscribeToEvents() {
        LocalEventBus.getInstance(parent.getApplicationContext()).subscribe(
                PointsUpdateEvent.class,
                pointsUpdateEventReceiver
        );
    }

    public void unsubscribeFromEvents() {
        LocalEventBus.getInstance(parent.getApplicationContext()).unsubscribe(
                pointsUpdateEventReceiver
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(); it removes the same receiver instance that was subscribed
        // in onActivityCreated.
        unsubscribeFromEvents();
    }

    /**
     * Receives the API reply for the notification count and forwards it to the fragment, if the
     * fragment is still reachable.
     */
    private static class NotificationUpdateHandler extends PauseHandler {

        private final WeakReference<HomeListGameFragment> fragmentWR;

        NotificationUpdateHandler(HomeListGameFragment fragment) {
            fragmentWR = new WeakReference<HomeListGameFragment>(fragment);
        }

        @Override
        protected boolean storeMessage(Message message) {
            // Returns true for every message, whatever its content.
            return true;
        }

        @Override
        protected void processMessage(Message message) {
            HomeListGameFragment fragment = fragmentWR.get();
            // If the fragment has been collected, or the message or its data is missing, the reply
            // is dropped.
            if (message != null && message.getData() != null && fragment != null) {
                Exception error = (Exception) message.getData().getSerializable("error");
                // An error is passed to handleException, but the result is still checked on its
                // own afterwards.
                if (error != null) {
                    fragment.handleException(error);
                }

                MultiMap result = (MultiMap) message.getData().getSerializable("result");
                // The badge changes only when the result's code equals the success code; any other
                // code leaves it as it was.
                if (result != null && result.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                    int count = result.getInt(C.connection.url.object.unread);
                    fragment.updateNotificationCount(count);
                }
            }
        }
    }
}
