/*
 * Drives the home screen: clicks on the user photo, user details, notifications, play and overflow
 * buttons open activities or an options dialog, and the name, photo and points are filled in. Data
 * comes three ways: the base data load; a widget request sent from getData, with this fragment
 * handed to WidgetUpdateHandler; and a notification-count request sent on each resume and answered
 * through NotificationUpdateHandler. The widget setters here implement GTWidgetUpdatable. A
 * PointsUpdateEventReceiver is subscribed on the local event bus in onActivityCreated and removed
 * in onDestroy, and login changes refresh the name and photo from AppSession.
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
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.receivers.PointsUpdateEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.callback.WidgetUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.MenuUtil;

import java.lang.ref.WeakReference;

public class HomeFragment extends GTDataFragment implements GTWidgetUpdatable, OptionMenuDialogFragment.OptionMenuListener {
	/**
	 * One receiver per fragment, built with this fragment, so the same object is both subscribed
	 * and later unsubscribed.
	 */
	private PointsUpdateEventReceiver pointsUpdateEventReceiver = new PointsUpdateEventReceiver(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.home, container, false);
		DisplayUtil.bindResourceImage((ImageView) view.findViewById(R.id.imgBackground), R.drawable.home_bg);

		ComponentUtil.setOnClickListener(view, R.id.imgHomeUserPhoto, this);
		ComponentUtil.setOnClickListener(view, R.id.ltHomeUserDetails, this);
		ComponentUtil.setOnClickListener(view, R.id.btnHomeNotifications, this);
		ComponentUtil.setOnClickListener(view, R.id.btnHomePlay, this);
		ComponentUtil.setOnClickListener(view, R.id.btnHomeOverflow, this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The API is assigned before super.onActivityCreated runs, so the field is already set
		// during the base setup; replies go to a DataUpdateHandler bound to this fragment.
		this.api = new API(new DataUpdateHandler(this), this.useSession());
		super.onActivityCreated(savedInstanceState);

        // Each subscription made here is undone in onDestroy with the same receiver object.
        subscribeToEvents();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	//																										 //
	// 									Parent class overriding methods										 //
	//																										 //
	///////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String[] getDataProjectionArray() {
        return this.getStringArray(R.array.projection_get_home);
    }

    @Override
    protected boolean getData() {
        boolean success = super.getData();
        if (success) {
            // The widget request is a separate API instance with its own handler and projection,
            // sent only after the base load reports success.
            new API(
                    new WidgetUpdateHandler(this),
                    WidgetUpdateHandler.PROJECTION
            ).getWidget();
        }
        return success;
    }

    @Override
    public void setPoints(int points) {
        // Each private overload's view argument is null from its only caller, so the view is
        // looked up by id on every call.
        setPoints(points, null);
    }
    private void setPoints(int points, TextView txtPoints) {
        View rootView = getView();
        // With no view nothing is shown; unlike name and photo, points are not stored in the
        // session.
        if (rootView != null) {
            if (txtPoints == null) {
                txtPoints = (TextView) rootView.findViewById(R.id.txtHomePoints);
            }
            // points is both the plural selector and the format argument: 1 picks the singular
            // form, 5 the plural, each filled with the number.
            ComponentUtil.setText(txtPoints, this.getQuantityString(R.plurals.txt_points, points, points));
        }
    }

    @Override
    public void setPointsRemaining(int points) {
        // do nothing
    }

    @Override
    public void setName(String userName) {
        setName(userName, null);
    }
    private void setName(String userName, TextView txtUserName) {
        // A null name is ignored entirely; otherwise the session copy is updated first, whether or
        // not the view still exists.
        if (userName != null) {
            AppSession currSession = AppSession.getActiveSession();
            if (currSession != null) {
                currSession.setUserName(userName);
            }
            View rootView = getView();
            if (rootView != null) {
                if (txtUserName == null) {
                    txtUserName = (TextView) rootView.findViewById(R.id.txtHomeUserName);
                }
                ComponentUtil.setText(txtUserName, userName);
            }
        }
    }

    @Override
    public void setProfilePicture(String photoUrl) {
        setProfilePicture(photoUrl, null);
    }
    private void setProfilePicture(String photoUrl, ImageView imgUserPhoto) {
        if (photoUrl != null) {
            AppSession currSession = AppSession.getActiveSession();
            if (currSession != null) {
                currSession.setUserPhoto(photoUrl);
            }
            View rootView = getView();
            if (rootView != null) {
                if (imgUserPhoto == null) {
                    imgUserPhoto = (ImageView) rootView.findViewById(R.id.imgHomeUserPhoto);
                }
                // findViewById gives null when the layout lacks the id, in which case the image
                // bind is skipped.
                if (imgUserPhoto != null) {
                    DisplayUtil.bindUrlImage(imgUserPhoto, photoUrl);
                }
            }
        }
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnHomePlay:
			// Play opens the game list scoped to the current bundle, passing the bundle id as a
			// string.
			gotoActivity(
					ListGameActivity.class,
					ListGameActivity.generateParameterBundle(
							APIConnector.ListScope.BUNDLE, 
							String.valueOf(App.getBundleId())));
			break;
			
		// Both the photo and the details area open the signed-in user's own profile.
		case R.id.imgHomeUserPhoto:
		case R.id.ltHomeUserDetails:
			gotoActivity(
					UserProfileActivity.class, 
					UserProfileActivity.generateParameterBundle(AppSession.curUserId()));	
			break;
			
		case R.id.btnHomeNotifications:
			gotoActivity(ListNotificationActivity.class);
			break;

		case R.id.btnHomeOverflow:
			// The flag is true when config disallows challenge search or App.isZalvavik() holds;
			// with search allowed and that call false, it is false.
			OptionMenuDialogFragment dialogFragment = OptionMenuDialogFragment.newInstance(
					MenuUtil.getMenuBuilderForHomeScreen(
							this.getResources(), 
							!C.optionsMenu.allowChallengeSearch || App.isZalvavik()),
					0);
			// Makes this fragment the dialog's target with request code 1; it implements
			// OptionMenuListener, whose callback below handles the chosen item.
			dialogFragment.setTargetFragment(this, 1);
			parent.showDialog(dialogFragment);
			break;
			
		}
	}

	@Override
	public void onOptionMenuItemSelected(int optionMenuItemId, int listItemPosition) {
		switch (optionMenuItemId) {
		case R.id.option_search_challenges:
			// Search is handed to the host activity's onSearchRequested.
			parent.onSearchRequested();
			break;
			
		case R.id.option_about:
			this.gotoActivity(TourActivity.class);
			break;
			
		case R.id.option_logout:
			AppSession.logout(this.parent);
			break;
		}
	}
	
	@Override
	public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType sessionType) {
		super.onSessionStateChange(state, exception, sessionType);

		// Runs after the base handling; on a logged-in state the header is read back from
		// AppSession, which setName and setProfilePicture also write to.
		if (AppSession.isLoggedIn()) {
			TextView txtUsername = (TextView) getView().findViewById(R.id.txtHomeUserName);
			txtUsername.setText(AppSession.curUserName(true));

			ImageView imgAvatar = (ImageView) getView().findViewById(R.id.imgHomeUserPhoto);
			DisplayUtil.bindUrlImage(imgAvatar, AppSession.curUserPhoto());
		}
	}

    @Override
    public void onResume() {
        // fetchNow is cleared before super.onResume so the base resume sees it false.
        this.fetchNow = false;
        super.onResume();

        // The notification count is requested on every resume, apart from the main data load.
        this.updateNotification();

        // When App.isMaster() or App.isZalvavik() is true the bundle id is reset on each resume;
        // the Play button reads App.getBundleId() at click time.
        if (App.isMaster() || App.isZalvavik()) {
            App.resetBundleId();
        }
    }

    public void updateNotification() {
        // Each call builds a fresh API and handler, so overlapping calls each deliver their own
        // count.
        new API(
                new NotificationUpdateHandler(this),
                this.getStringArray(R.array.projection_get_notification_count)
        ).getUserNotificationsCount();
    }
    public void updateNotificationCount(int count) {
        View rootView = this.getView();
        if (rootView != null) {
            ImageButton btnNotifications = (ImageButton) rootView.findViewById(R.id.btnHomeNotifications);
            if (btnNotifications != null) {
                // Example: count 3 shows the filled icon and the label 3; count 0 or below shows
                // the blank icon and an empty label.
                if (count > 0) {
                    btnNotifications.setImageDrawable(this.getResources().getDrawable(R.drawable.home_btn_notifications));
                }
                else {
                    btnNotifications.setImageDrawable(this.getResources().getDrawable(R.drawable.home_btn_notifications_blank));
                }
            }
            ComponentUtil.setText((TextView) rootView.findViewById(R.id.txtHomeNotificationsCount), (count > 0 ? String.valueOf(count) : ""));
        }
    }

    public void subscribeToEvents() {
        // The bus is reached through the host's application context, so parent must be attached
        // when this runs.
        LocalEventBus.getInstance(parent.getApplicationContext()).subscribe(PointsUpdateEvent.class, pointsUpdateEventReceiver);
    }

    public void unsubscribeFromEvents() {
        LocalEventBus.getInstance(parent.getApplicationContext()).unsubscribe(pointsUpdateEventReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribed after the base onDestroy, using the receiver instance that was subscribed.
        unsubscribeFromEvents();
    }

    /**
     * Static and holding only a weak reference, so a pending reply does not keep the fragment
     * alive; once the fragment is collected, replies are dropped.
     */
    private static class NotificationUpdateHandler extends PauseHandler {
        private final WeakReference<HomeFragment> fragmentWR;
        NotificationUpdateHandler(HomeFragment fragment) {
            fragmentWR = new WeakReference<HomeFragment>(fragment);
        }
        @Override
        protected boolean storeMessage(Message msg) {
            return true;
        }
        @Override
        protected void processMessage(Message msg) {
            HomeFragment fragment = fragmentWR.get();
            if (msg != null && msg.getData() != null && fragment != null) {
                // An error and a result may both be present: the error goes to handleException and
                // the result is still checked afterwards.
                Exception exception = (Exception) msg.getData().getSerializable("error");
                if (exception != null) {
                    fragment.handleException(exception);
                }
                MultiMap outerResultMap = (MultiMap) msg.getData().getSerializable("result");
                // The count is read only when the response code equals the success code; the
                // unread key supplies the number shown.
                if (outerResultMap != null && outerResultMap.getInt(C.api.keyName.code) == C.api.resultCode.success) {
                    int count = outerResultMap.getInt(C.connection.url.object.unread);
                    fragment.updateNotificationCount(count);
                }
            }
        }
    }

}
