/*
 * Home screen built on the bundle list: ListBundleFragment supplies the list, while this class
 * adds a header with the user's name, photo and notification button, an options dialog, and a
 * notification count. On each resume it requests the notification count and the widget data.
 * Without a session key the widget request is deferred through delayWidgetUpdate until
 * onSessionStateChange sees a login. The widget reply arrives through the GTWidgetUpdatable
 * setters, and only the name and photo setters change the screen.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.callback.WidgetUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.MenuUtil;

import java.lang.ref.WeakReference;

public class HomeListBundleFragment extends ListBundleFragment
										implements OptionMenuDialogFragment.OptionMenuListener, GTWidgetUpdatable {
	/**
	 * Set when fetchWidgetUpdate finds no session key; cleared and acted on once
	 * onSessionStateChange sees a logged-in session.
	 */
	private boolean delayWidgetUpdate;

	@Override
	public void setName(String userName) {
		setName(userName, null);
	}
    private void setName(final String userName, TextView txtUserName) {
		if (userName != null) {
			AppSession currSession = AppSession.getActiveSession();
			if (currSession != null) {
				// The session copy is updated first in both branches below.
				currSession.setUserName(userName);
			}
            final View rootView = this.getView();
            if (rootView == null) {
                // View not ready yet; retry the widget fetch later
                final Handler handler = new Handler();
                // The Handler uses the calling thread's Looper; the Runnable holds this fragment
                // until it runs after 3000 ms, and this branch does not write the name itself.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomeListBundleFragment.this.fetchWidgetUpdate();
                    }
                }, 3000);
            }
            else {
            	if (txtUserName == null) {
                    txtUserName = (TextView) rootView.findViewById(R.id.txtHomeUserName);
                }
                ComponentUtil.setText(txtUserName, userName);
            }
		}
	}

	@Override
	public void setPoints(int points) {
		// do nothing
	}

    @Override
    public void setPointsRemaining(int points) {
        // do nothing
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
			// Same flow as setName but with no retry: without a view only the session copy
			// changes.
			View rootView = this.getView();
			if (rootView != null) {
				if (imgUserPhoto == null) {
					imgUserPhoto = (ImageView) this.getView().findViewById(R.id.imgHomeUserPhoto);
				}
				if (imgUserPhoto != null) {
					DisplayUtil.bindUrlImage(imgUserPhoto, photoUrl);
				}
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	//																										 //
	// 										Parent class overriding methods									 //
	//																										 //
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected String getAnalyticsScreenName() {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// createListView lets the base class set up the list from this layout; click listeners are
		// then attached to header views inside it.
		View view = this.createListView(R.layout.home_bundlelist, inflater, container);

		ComponentUtil.setOnClickListener(view, R.id.imgHomeUserPhoto, this);
		ComponentUtil.setOnClickListener(view, R.id.ltHomeUserDetails, this);
		ComponentUtil.setOnClickListener(view, R.id.btnHomeNotifications, this);
		ComponentUtil.setOnClickListener(view, R.id.btnHomeOverflow, this);

		// The options menu is turned off; the overflow button opens OptionMenuDialogFragment
		// instead.
		this.setHasOptionsMenu(false);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imgHomeUserPhoto:
		case R.id.ltHomeUserDetails:
			gotoActivity(
					UserProfileActivity.class, 
					UserProfileActivity.generateParameterBundle(AppSession.curUserId()));	
			break;

		case R.id.btnHomeOverflow:
			// Unlike the condition-based flag on the other home screen, true is passed to the menu
			// builder unconditionally.
			OptionMenuDialogFragment dialogFragment = OptionMenuDialogFragment.newInstance(
					MenuUtil.getMenuBuilderForHomeScreen(
							this.getResources(), 
							true),
					0);
			dialogFragment.setTargetFragment(this, 1);
			parent.showDialog(dialogFragment);
			break;
			
		case R.id.btnHomeNotifications:
			gotoActivity(ListNotificationActivity.class);
			break;

		default:
			// Any other id falls through to ListBundleFragment's click handling.
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onOptionMenuItemSelected(int optionMenuItemId, int listItemPosition) {
		switch (optionMenuItemId) {
		case R.id.option_search_challenges:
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
	public void onResume() {
		// super.onResume runs first, then both requests; with no session key yet,
		// fetchWidgetUpdate only sets delayWidgetUpdate.
		super.onResume();

		this.updateNotification();

		this.fetchWidgetUpdate();

		// When App.isMaster() or App.isZalvavik() is true the bundle id is reset on every resume.
		if (App.isMaster() || App.isZalvavik()) {
			App.resetBundleId();
		}
	}

	public void updateNotification() {
		// A fresh API and handler per call, so each request delivers its own count.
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
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	//																										 //
	// 										Member class helper methods										 //
	//																										 //
	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected void fetchWidgetUpdate() {
		// A session key is required before asking for the widget; replies go to a
		// WidgetUpdateHandler bound to this fragment.
		if (AppSession.curSessionKey() != null) {
			new API(
					new WidgetUpdateHandler(this),
					WidgetUpdateHandler.PROJECTION
			).getWidget();
		}
		else {
			// No session yet; fetch once the user is logged in
			this.delayWidgetUpdate = true;
		}
	}

	@Override
	public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType sessionType) {
		super.onSessionStateChange(state, exception, sessionType);
		
		// After a login the header is filled from AppSession, the notification count is fetched
		// again, and a deferred widget request runs once.
		if (AppSession.isLoggedIn()) {
			TextView txtUsername = (TextView) getView().findViewById(R.id.txtHomeUserName);
			txtUsername.setText(AppSession.curUserName(true));
			
			ImageView imgAvatar = (ImageView) getView().findViewById(R.id.imgHomeUserPhoto);
			DisplayUtil.bindUrlImage(imgAvatar, AppSession.curUserPhoto());
			this.updateNotification();
			if (this.delayWidgetUpdate) {
				// Cleared before fetching, so it is set again only if fetchWidgetUpdate still
				// finds no session key.
				this.delayWidgetUpdate = false;
				this.fetchWidgetUpdate();
			}
		}
	}
	
	/**
	 * Static and holding only a weak reference, so a pending reply does not keep the fragment
	 * alive; replies after collection are dropped.
	 */
	private static class NotificationUpdateHandler extends PauseHandler {
		private final WeakReference<HomeListBundleFragment> fragmentWR;
		NotificationUpdateHandler(HomeListBundleFragment fragment) {
			fragmentWR = new WeakReference<HomeListBundleFragment>(fragment);
		}
        @Override
        protected boolean storeMessage(Message msg) {
        	return true;
        }
        @Override
        protected void processMessage(Message msg) {
			HomeListBundleFragment fragment = fragmentWR.get();
			if (msg != null && msg.getData() != null && fragment != null) {
				// An error and a result may both be present: the error goes to handleException and
				// the result is still checked afterwards.
				Exception exception = (Exception) msg.getData().getSerializable("error");
		        if (exception != null) {
		        	fragment.handleException(exception);
		        }
		        MultiMap outerResultMap = (MultiMap) msg.getData().getSerializable("result");
				// The count is read only when the response code equals the success code, from the
				// unread key.
				if (outerResultMap != null && outerResultMap.getInt(C.api.keyName.code) == C.api.resultCode.success) {
					int count = outerResultMap.getInt(C.connection.url.object.unread);
					fragment.updateNotificationCount(count);
				}
			}
        }
	}
}
