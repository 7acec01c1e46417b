/*
 * Shows a horizontally scrolling deck of game cards for the scope given by the host
 * ListGameActivity, led by a home card with navigation buttons and user details, or by a category
 * cover when categories act as silos. getData requests the widget data and, while cardsLoaded is
 * false, the game list. displayData then rebuilds the deck once and sets cardsLoaded, and
 * onResume, forceRefreshCards and addHomeViewToCardDeck clear that flag so the next load rebuilds
 * it. The static key strings are read from the fields sequence in onActivityCreated and must be
 * set before any data is read. Widget results come back through setPoints, setName and
 * setProfilePicture, and every card click is routed through the card's call-to-action button tags.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.EventTrackingHandler;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;
import com.zalvavik.whitelabel.component.callback.WidgetUpdateHandler;
import com.zalvavik.whitelabel.component.model.Fraction;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.view.CustomHorizontalScrollView;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.ParseUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.util.List;
import java.util.Map;

public class ListGameFragment extends GTDataFragment implements GTWidgetUpdatable{
	/**
	 * Keys for the response maps. They are static, so every instance shares them, and they stay
	 * null until onActivityCreated assigns them.
	 */
	static String BUNDLE_DATA, BUNDLE_TITLE, BUNDLE_DESCRIPTION, 
		BUNDLE_ID, BUNDLE_IMAGE, BUNDLE_PRIVATE, BUNDLE_TEAM_ENABLED, CATEGORY,
		CATEGORY_NAME, CATEGORY_DESCRIPTION, CATEGORY_ID, CATEGORY_IMAGE, TEAM, TEAM_ID, TEAM_IMAGE, TEAM_NAME, 
		TEAM_DESC, LIST_DATA;
	/**
	 * Per-game keys, read from each entry of the LIST_DATA list and assigned in the same pass as
	 * the keys above.
	 */
	static String ID, TITLE, DESCRIPTION, EXPIRED_AT, CREATED_AT, BANNER, ICON, PRIVATE, UNLOCKABLE,
		EXPIRED, CHALLENGE_NO, CLAIM_NO, PLAYER_NO, JOINED, CHALLENGE_COMPLETED;
	
	/**
	 * Set in onAttach only when the host is a ListGameActivity; otherwise it stays null and scope,
	 * filters and bundle id fall back to App values or defaults.
	 */
	protected ListGameActivity gameParent;
	/**
	 * Read once from app resources when the class loads, so changing them needs a restart. The
	 * bookmarks button also needs C.optionsMenu.allowBookmarks to be true.
	 */
	public static final boolean SHOW_BTN_ACTIVITY = App.getContext().getResources()
				.getBoolean(R.bool.setting_home_show_activity),
			SHOW_BTN_PHOTOS = App.getContext().getResources()
				.getBoolean(R.bool.setting_home_show_photos),
			SHOW_BTN_SCORE = App.getContext().getResources()
				.getBoolean(R.bool.setting_home_show_score),
			SHOW_BTN_REWARDS = App.getContext().getResources()
				.getBoolean(R.bool.setting_home_show_rewards),
			SHOW_BTN_BOOKMARKS = C.optionsMenu.allowBookmarks
				&& App.getContext().getResources().getBoolean(R.bool.setting_home_show_bookmarks),
			USE_HOME_BG = App.getContext().getResources()
				.getBoolean(R.bool.setting_gamelist_use_home_bg);
	/**
	 * screenMeasured makes measureScreenDimensions run its measurement only once; cardsLoaded
	 * stops getData and displayData from rebuilding a deck that is already built.
	 */
	protected boolean screenMeasured, cardsLoaded;
	/**
	 * numAdditionalCards is the deck index of the first game card, which updateJoinStatus adds to
	 * a game's list position.
	 */
	protected int screenWidth, featureWidth, bufferOffset, numAdditionalCards;
	/**
	 * Cache for isShowCategoryCard, so the filters are checked only on the first call.
	 */
	protected boolean showCategoryCardFlag, showCategoryCardFlagSet;
	/**
	 * Set when the widget fetch had no session key, and cleared and retried on the next session
	 * state change.
	 */
	private boolean delayWidgetUpdate;
	
	@Override
	protected String getAnalyticsScreenName() {
		// Stays null when there is no ListGameActivity parent or its scope is neither BUNDLE nor
		// USER.
		String screen = null;
		if(gameParent != null) {
			switch(gameParent.getScopeType()) {
			case BUNDLE:
				screen = getString(R.string.analytics_key_view_list_games);
				break;
			case USER:
				screen = getString(R.string.analytics_key_view_user_games);
				break;
			}
		}
		return screen;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return createListGameView(R.layout.fragment_gamelist, USE_HOME_BG ? R.drawable.home_bg : R.drawable.gamelist_bg, 
				true, inflater, container);
	}
	
	public View createListGameView(int viewResourceId, int backgroundResourceId, boolean hasOptions, 
			LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(viewResourceId, container, false);
		setHasOptionsMenu(hasOptions);

		// A resource id of zero or less means no background, so the layout's own background is
		// kept.
		if (backgroundResourceId > 0) {
			DisplayUtil.bindResourceImage((ImageView) rootView.findViewById(R.id.imgBackground), backgroundResourceId);
		}
		
		return rootView;		
	}
	
	public void refreshDeck() {
		refreshDeck(true);
	}
	
	/**
	 * Passing false leaves the deck empty; displayData does this when a category card is shown,
	 * because a left buffer view then takes the home card's place.
	 */
	public void refreshDeck(boolean addHomeCard) {
		View rootView = getView();
		if(rootView != null) {
			ViewGroup ltCardDeck = (ViewGroup) rootView.findViewById(R.id.ltGameCardDeck);
			if(ltCardDeck != null) {
				// Clear all existing views from deck
				ltCardDeck.removeAllViews();
				
				if(addHomeCard) {			
					// Add back scrolling home view
					addHomeViewToCardDeck(rootView, ltCardDeck);
				}
			}
		}
	}
	
	protected void measureScreenDimensions(View rootView) {
		if(!screenMeasured) {
			// If scrollable area has not been found yet, then screen dimensions not set up
			CustomHorizontalScrollView svHomeScreen = (CustomHorizontalScrollView) 
				(rootView == null ? getView() : rootView).findViewById(R.id.svHomeScreen);
			if(svHomeScreen != null) {
				// Runs only once svHomeScreen exists; until then featureWidth and bufferOffset
				// stay 0, and a later call tries again.
				Display display = parent.getWindowManager().getDefaultDisplay(); 
				screenWidth = DisplayUtil.getScreenWidth(display);
				featureWidth = svHomeScreen.getFeatureWidth(screenWidth);
				// Half the space left beside a centred card. For example, a 1080 px screen with a
				// 900 px feature width gives a 90 px buffer on each side.
				bufferOffset = (screenWidth - featureWidth)/2;
				screenMeasured = true;
			}
		}
	}	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// parent is the host activity; an activity of any other type leaves gameParent null.
		if(parent instanceof ListGameActivity) {
			gameParent = (ListGameActivity) parent;
		}
	}
	
	protected void addHomeViewToCardDeck(View rootView) {
		addHomeViewToCardDeck(rootView, null, null);
	}
	
	protected void addHomeViewToCardDeck(View rootView, ViewGroup ltCardDeck) {
		addHomeViewToCardDeck(rootView, ltCardDeck, null);
	}
	
	protected void addHomeViewToCardDeck(View rootView, LayoutInflater inflater) {
		addHomeViewToCardDeck(rootView, null, inflater);
	}
	
	protected void addHomeViewToCardDeck(View rootView, ViewGroup ltCardDeck, LayoutInflater inflater) {
		if(rootView == null) {
			rootView = getView();
		}
		if(rootView != null) {
			if(ltCardDeck == null) {
				ltCardDeck = (ViewGroup) rootView.findViewById(R.id.ltGameCardDeck);
			}
			if(ltCardDeck != null) {
				if(inflater == null) {
					inflater = LayoutInflater.from(parent);
				}
				// Must run before inflateHomeView, which sizes the card from featureWidth and
				// bufferOffset.
				measureScreenDimensions(rootView);	
				ltCardDeck.addView(inflateHomeView(featureWidth, inflater));

				// A new home card means the game cards are not in the deck yet, so the next
				// displayData must add them.
				cardsLoaded = false;
			}
		}
	}	
	
	protected View inflateHomeView(int featureWidth, LayoutInflater inflater) {
		return inflateHomeView(R.layout.listitem_home_withwidget, featureWidth, inflater);
	}
	
	protected View inflateHomeView(int viewResourceId, int featureWidth, LayoutInflater inflater) {
		View v = inflater.inflate(viewResourceId, null);
		if(v != null) {
			// The extra bufferOffset works as left padding, so the deck's first card can sit
			// centred like the cards after it.
			v.setLayoutParams(new ViewGroup.LayoutParams(featureWidth + bufferOffset, ViewGroup.LayoutParams.WRAP_CONTENT));
			v.setMinimumWidth(featureWidth + bufferOffset);
			
			View btnTeams = v.findViewById(R.id.btnHomeTeams),
					btnActivity = v.findViewById(R.id.btnHomeActivity),
					btnPhotos = v.findViewById(R.id.btnHomePhotos),
					btnScore = v.findViewById(R.id.btnHomeScore),
					btnRewards = v.findViewById(R.id.btnHomeRewards),
					btnBookmarks = v.findViewById(R.id.btnHomeBookmarks);
			
			// The teams button shows only when an earlier load returned bundle data with the team
			// flag set, so a home card built before any data arrives keeps it hidden.
			boolean useTeams = data != null && data.getMap(BUNDLE_DATA) != null &&
					data.getMap(BUNDLE_DATA).getBoolean(BUNDLE_TEAM_ENABLED);	
			ComponentUtil.setOnClickListener(btnTeams, this);
			ComponentUtil.setVisibility(btnTeams, useTeams ? View.VISIBLE : View.GONE);
			ComponentUtil.setOnClickListener(btnActivity, this);
			ComponentUtil.setVisibility(btnActivity, SHOW_BTN_ACTIVITY ? View.VISIBLE : View.GONE);
			ComponentUtil.setOnClickListener(btnPhotos, this);
			ComponentUtil.setVisibility(btnPhotos, SHOW_BTN_PHOTOS ? View.VISIBLE : View.GONE);
			ComponentUtil.setOnClickListener(btnScore, this);
			ComponentUtil.setVisibility(btnScore, SHOW_BTN_SCORE ? View.VISIBLE : View.GONE);
			ComponentUtil.setOnClickListener(btnRewards, this);
			ComponentUtil.setVisibility(btnRewards, SHOW_BTN_REWARDS ? View.VISIBLE : View.GONE);
			ComponentUtil.setOnClickListener(btnBookmarks, this);
			ComponentUtil.setVisibility(btnBookmarks, SHOW_BTN_BOOKMARKS ? View.VISIBLE : View.GONE);
		
			// The photo and the details block both open the user's profile in onClick.
			ComponentUtil.setOnClickListener(v, R.id.imgHomeUserPhoto, this);
			ComponentUtil.setOnClickListener(v, R.id.ltHomeUserDetails, this);
		
			ComponentUtil.setText((TextView) v.findViewById(R.id.txtHomeUserName), AppSession.curUserName(true));
			ImageView imgAvatar = (ImageView) v.findViewById(R.id.imgHomeUserPhoto);
			if(imgAvatar != null) {
				DisplayUtil.bindUrlImage(imgAvatar, AppSession.curUserPhoto());
			}
		}
		return v;		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(gameParent != null) {
			if(gameParent.getScopeType() == APIConnector.ListScope.BUNDLE) {
				// In a bundle scope the scope id becomes the app-wide bundle id, parsed as an
				// unsigned int.
				App.setBundleId(ParseUtil.parseIntUnsigned(gameParent.getScopeId()));
			}
			
			Map<String, String> filters = gameParent.getFilters();
			if(filters != null && filters.containsKey(ListGameActivity.FILTER_CATEGORY)) {
				// A category filter likewise sets the app-wide category id.
				App.setCategoryId(ParseUtil.parseIntUnsigned(filters.get(ListGameActivity.FILTER_CATEGORY)));
			}
			
			parent.bindPopupService();
		}
		
        // Each key takes the next value from fields, so the order of these assignments decides
        // which key each constant holds; reordering them would mix up every lookup.
        BUNDLE_DATA = fields.getNext();
		BUNDLE_TITLE = fields.getNext();
		BUNDLE_DESCRIPTION = fields.getNext();
		BUNDLE_ID = fields.getNext();
		BUNDLE_IMAGE = fields.getNext();
		BUNDLE_PRIVATE = fields.getNext();
		BUNDLE_TEAM_ENABLED = fields.getNext();
		CATEGORY = fields.getNext();
		CATEGORY_NAME = fields.getNext();
		CATEGORY_DESCRIPTION = fields.getNext();
		CATEGORY_ID = fields.getNext();
		CATEGORY_IMAGE = fields.getNext();
		TEAM = fields.getNext();
		TEAM_ID = fields.getNext();
		TEAM_IMAGE = fields.getNext();
		TEAM_NAME = fields.getNext();
		TEAM_DESC = fields.getNext();
		LIST_DATA = fields.getNext();
		ID = fields.getNext();
		TITLE = fields.getNext();
		DESCRIPTION = fields.getNext();
		EXPIRED_AT = fields.getNext();
		CREATED_AT = fields.getNext();
		BANNER = fields.getNext();
		ICON = fields.getNext();
		PRIVATE = fields.getNext();
		UNLOCKABLE = fields.getNext();
		EXPIRED = fields.getNext();
		CHALLENGE_NO = fields.getNext();
		CLAIM_NO = fields.getNext();
		PLAYER_NO = fields.getNext();	
		JOINED = fields.getNext();	
		CHALLENGE_COMPLETED = fields.getNext();
	}
	
	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_game_list);
	}
	
	@Override
	protected boolean getData() {
		// The page limit is set before super.getData so that it applies to the request made below.
		api.setPageLimit(getResources().getInteger(R.integer.setting_itemlimit_max));
		boolean success = super.getData();
		if(success) {
			// The widget is refreshed on every successful load; the game list is requested only
			// while the deck still needs building.
			fetchWidgetUpdate();
		
			if(!cardsLoaded) {		
				if(gameParent != null) {
					// Uses the parent's scope, scope id and filters; without a ListGameActivity
					// parent the plain list call is made.
					api.getGameList(gameParent.getScopeType(), gameParent.getScopeId(), gameParent.getFilters());
				} else {
					api.getGameList();
				}
			}
		}
		return success;
	}
	
	protected void fetchWidgetUpdate() {
		// With no session key the fetch is deferred until onSessionStateChange.
		if(AppSession.curSessionKey() != null) {
			new API(new WidgetUpdateHandler(this), WidgetUpdateHandler.PROJECTION).getWidget();
		} else {
			delayWidgetUpdate = true;
		}
	}
	
	
	public void setPoints(int newPoints) {
		setPoints(newPoints, null);
	}
	private void setPoints(final int newPoints, TextView txtPoints) {
		View rootView = getView();
		if(rootView == null) {
			// No view yet, so retry the widget update after 3 seconds
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					fetchWidgetUpdate();
				}
			}, 3000);
		} else {
			// newPoints serves both to choose the plural form and as the format argument.
			ComponentUtil.setText(txtPoints == null ? 
					(TextView) getView().findViewById(R.id.txtHomePoints) : txtPoints, 
					getQuantityString(R.plurals.txt_points, newPoints, newPoints));
		}
	}
	
	public void setPointsRemaining(int newPointsRemaining) {
		// Do nothing at this moment
	}
	
	public void setName(String name) {
		setName(name, null);
	}
	private void setName(String name, TextView txtName) {		
		// A null name is ignored. Otherwise the session copy is updated even when the fragment has
		// no view.
		if(name != null) {
			AppSession appSession = AppSession.getActiveSession();
			if (appSession != null) {
				appSession.setUserName(name);
			}
			View rootView = getView();
			if(rootView != null) {
				ComponentUtil.setText(txtName == null ? 
						(TextView) rootView.findViewById(R.id.txtHomeUserName) : txtName, name);
			}
		}
	}
	
	public void setProfilePicture(String profilePictureUrl) {
		setProfilePicture(profilePictureUrl, null);
	}
	private void setProfilePicture(String profilePictureUrl, ImageView imgProfile) {
		// As with setName, a null URL does nothing, and the session is updated before any view
		// work.
		if(profilePictureUrl != null) {
			AppSession appSession = AppSession.getActiveSession();
			if (appSession != null) {
				appSession.setUserPhoto(profilePictureUrl);
			}
			View rootView = getView();
			if(rootView != null) {
				if(imgProfile == null) {
					imgProfile = (ImageView) getView().findViewById(R.id.imgHomeUserPhoto);
				}
				if(imgProfile != null) {
					DisplayUtil.bindUrlImage(imgProfile, profilePictureUrl);
				}
			}
		}
	}
	
	@Override
	public void displayData(MultiMap data) {
		displayData(data, false);
	}
	public void displayData(MultiMap data, boolean customView) {
		super.displayData(data);
		// With customView true, only the base class display runs; with cards already loaded,
		// nothing is rebuilt.
		if(!customView && !cardsLoaded) {
			View rootView = getView();
			if(rootView != null) {
				measureScreenDimensions(rootView);			
				LayoutInflater inflater = (LayoutInflater) parent.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				
				boolean showCategoryCard = isShowCategoryCard();
				// The home card is added back only when no category card will be shown.
				refreshDeck(!showCategoryCard);			
				
				MultiMap team = data != null ? data.getMap(TEAM) : null;
				// With no team the id is 0, which hides the team photo below.
				int teamId = team != null ? team.getInt(TEAM_ID) : 0;
				String teamImg = team != null ? team.getString(TEAM_IMAGE) : null;
						
				ImageView imgTeamPhoto = (ImageView) rootView.findViewById(R.id.imgHomeTeamPhoto);
				ComponentUtil.setOnClickListener(imgTeamPhoto, this);
				ComponentUtil.setVisibility(imgTeamPhoto, teamId > 0 ? View.VISIBLE : View.GONE);
				
				if (imgTeamPhoto != null) {
					// The team id is stored on the view, and onClick reads it back to open the
					// team profile.
					imgTeamPhoto.setTag(R.id.key_id, teamId);
					if(!TextUtils.isEmpty(teamImg)) {
						DisplayUtil.bindUrlImage(imgTeamPhoto, teamImg, R.drawable.placeholder_user_avatar);
					}
				}
				
				ViewGroup ltCardDeck = (ViewGroup) rootView.findViewById(R.id.ltGameCardDeck);
				if(ltCardDeck != null) {
					if(showCategoryCard) {
						// Add an empty view that prevents category hub from being scrolled to
						View buffer = new View(parent);
						buffer.setLayoutParams(new ViewGroup.LayoutParams(bufferOffset, ViewGroup.LayoutParams.MATCH_PARENT));
						ltCardDeck.addView(buffer);
					}

					// The cover comes from the category map when a category card is shown,
					// otherwise from the bundle map; with no map, no cover is added.
					MultiMap bundleData = data.getMap(showCategoryCard ? CATEGORY : BUNDLE_DATA);
					if(bundleData != null) {
						ltCardDeck.addView(inflateGameListCover(featureWidth, inflater, bundleData));
					}
					
					List<MultiMap> gameList = data.getList(LIST_DATA);
					if(gameList != null) {
						for(int i = 0; i < gameList.size(); i++) {
							ltCardDeck.addView(inflateGameListItem(featureWidth, inflater, gameList.get(i), i));
						}
					}		
					
					// Counted before the trailing buffer is added. Without a category card: home,
					// cover and 5 games give 7 children, so numCards is 7 and numAdditionalCards
					// is 2. With one: buffer, cover and 5 games give 7, numCards is 6, and
					// numAdditionalCards is 6 - 5 + 1 = 2. Either way the first game sits at child
					// index 2 when a cover exists.
					int numItems = gameList != null ? gameList.size() : 0, 
						numCards = ltCardDeck.getChildCount() - (showCategoryCard ? 1: 0);
	
					numAdditionalCards = numCards - numItems + (showCategoryCard ? 1: 0);
					
					CustomHorizontalScrollView svHomeScreen = (CustomHorizontalScrollView) 
							rootView.findViewById(R.id.svHomeScreen);
					if(svHomeScreen != null) {
						// The scroll view's item count leaves out both buffer views.
						svHomeScreen.setMaxItem(numCards);
					}

					// Trailing padding, so the last card can also be scrolled to the centre.
					View buffer = new View(parent);
					buffer.setLayoutParams(new ViewGroup.LayoutParams(bufferOffset, ViewGroup.LayoutParams.MATCH_PARENT));
					ltCardDeck.addView(buffer);
					
					cardsLoaded = true;
				}		
			}
		}
	}	
	
	private View inflateGameListCover(int featureWidth, LayoutInflater inflater, MultiMap data) {
		View v = inflater.inflate(R.layout.listitem_game_cover, null);
		
		if(v != null) {
			// Cover and game cards are featureWidth wide with no padding; only the home card and
			// the buffers carry bufferOffset.
			v.setLayoutParams(new ViewGroup.LayoutParams(featureWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			v.setMinimumWidth(featureWidth);
			
			ImageView imgIcon = (ImageView) v.findViewById(R.id.imgGameListCoverIcon);
			TextView txtTitle = (TextView) v.findViewById(R.id.txtGameListCoverTitle), 
					 txtDescription = (TextView) v.findViewById(R.id.txtGameListCoverDescription);
		
			int bundlePlaceholderResId = R.drawable.default_game_icon;
			
			boolean showCategoryCard = isShowCategoryCard();
			
			if(imgIcon != null) {
				// The placeholder stays in place when the cover has no image URL.
				imgIcon.setImageDrawable(getResources().getDrawable(bundlePlaceholderResId));
				String bundleImage = data.getString(showCategoryCard ? CATEGORY_IMAGE : BUNDLE_IMAGE);
				if(!TextUtils.isEmpty(bundleImage)) {
					DisplayUtil.bindUrlImage(imgIcon, bundleImage, bundlePlaceholderResId);
				}
			}

			ComponentUtil.setText(txtTitle, data, showCategoryCard ? CATEGORY_NAME : BUNDLE_TITLE);
			ComponentUtil.setText(txtDescription, data, showCategoryCard ? CATEGORY_DESCRIPTION : BUNDLE_DESCRIPTION);
		}
		
		return v;
	}
	
	private View inflateGameListItem(int featureWidth, LayoutInflater inflater, MultiMap data, int position) {
		View v = inflater.inflate(R.layout.listitem_game_card, null);
		if(v != null) {
			v.setLayoutParams(new ViewGroup.LayoutParams(featureWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			v.setMinimumWidth(featureWidth);
			
			TextView txtTitle = (TextView) v.findViewById(R.id.txtGameListTitle), 
					 txtDescription = (TextView) v.findViewById(R.id.txtGameListDescription);
		
			ImageView imgBanner = (ImageView) v.findViewById(R.id.imgGameListBanner);
			
			final ViewGroup ltProgressBarWrap = (ViewGroup) v.findViewById(R.id.ltGameListProgressBarWrap);
			final View imgProgress = v.findViewById(R.id.imgGameListProgressBar);
			final TextView txtProgress  = (TextView) v.findViewById(R.id.txtGameListProgressBarText);
			
			Button btnCta = (Button) v.findViewById(R.id.btnGameListCta);
			
			// The same tag set goes on the title, description, banner and button; onClick reads
			// key_id, key_position and key_private from the button.
			SparseIntArray gameTagArray = new SparseIntArray();
			gameTagArray.put(R.id.key_position, position);
			// An id that parses to 0 or less makes onClick ignore the button.
			gameTagArray.put(R.id.key_id, ParseUtil.parseIntUnsigned(data.getString(ID)));
			gameTagArray.put(R.id.key_private, data.getBoolean(PRIVATE) ? 1 : 0);
			
			ComponentUtil.setText(txtTitle, data, TITLE);
			ComponentUtil.setTag(txtTitle, gameTagArray);
			ComponentUtil.setOnClickListener(txtTitle, this);
			
			if(txtDescription != null) {
				String gameDesc = data.getString(DESCRIPTION);
				// An empty description hides the view and gives it no click listener.
				if(!TextUtils.isEmpty(gameDesc)) {
					TextUtil.setLinkableText(txtDescription, gameDesc);
				
					ComponentUtil.setTag(txtDescription, gameTagArray);
					txtDescription.setOnClickListener(this);
					txtDescription.setVisibility(View.VISIBLE);
				} else {
					txtDescription.setVisibility(View.GONE);
				}
			}
			
			if(imgBanner != null) {
				imgBanner.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_game_banner));
				String bannerUrl = data.getString(BANNER);
				// The banner is clickable only when a banner URL exists; otherwise it keeps the
				// static placeholder.
				if(!TextUtils.isEmpty(bannerUrl)) {
					DisplayUtil.bindUrlImage(imgBanner, bannerUrl, R.drawable.placeholder_banner_image_loading);	
					ComponentUtil.setTag(imgBanner, gameTagArray);
					imgBanner.setOnClickListener(this);
				}
			}
			
			final int no_challenges = data.getInt(CHALLENGE_NO), 
					  no_user_completion = data.getInt(CHALLENGE_COMPLETED);
			
			if(ltProgressBarWrap != null && imgProgress != null && txtProgress != null) {
				if(no_challenges > 0) {				
					ltProgressBarWrap.setVisibility(View.VISIBLE);
					
					// The wrap's width is known only after layout. The bar's width is completed ×
					// width / total, so 3 of 8 challenges in a 400 px wrap gives 1200 / 8, about
					// 150 px. The children are removed and added back so the bar takes its new
					// width and comes before the text.
					ComponentUtil.continueAfterLayout(ltProgressBarWrap, 
							new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {		
							ltProgressBarWrap.removeAllViews();
							
							int progressBarWidth = new Fraction(no_user_completion * 
										ltProgressBarWrap.getWidth(), no_challenges).intValue();
							imgProgress.setLayoutParams(new ViewGroup.LayoutParams(progressBarWidth,
									ViewGroup.LayoutParams.MATCH_PARENT));
							imgProgress.setMinimumWidth(progressBarWidth);
							
							ltProgressBarWrap.addView(imgProgress);
							ltProgressBarWrap.addView(txtProgress);						
						}	
					});
	
					// Shows, for example, "3/8 " followed by the challenges label.
					txtProgress.setText(no_user_completion + "/" + no_challenges + " " + 
							getString(R.string.txt_game_kpi_challenges));
				} else {
					// With no challenges the progress bar is hidden.
					ltProgressBarWrap.setVisibility(View.GONE);
				}
			}
			
			if(btnCta != null) {
				boolean playerExists = data.getBoolean(JOINED), 
						unlockable = data.getBoolean(UNLOCKABLE),
						privateGame = data.getBoolean(PRIVATE),
						expired = data.getBoolean(EXPIRED),
						locked = unlockable || privateGame;
				// Expired games are never active. A joined player's game stays active even when
				// private or unlockable, and a game the player has not joined is active only when
				// it is neither.
				boolean active = !expired && (playerExists || !locked);
				
				int btnTxt, contentDescription;
				
				btnCta.setBackgroundResource(R.drawable.btn_cta_background);
				
				if(expired) {
					btnTxt = R.string.txt_game_btn_expired;
					contentDescription = R.string.contentdesc_game_expired;
				} else if(playerExists) {
					// Compared with >=, so a joined game with 0 challenges counts as completed.
					if(no_user_completion >= no_challenges) {
						btnTxt = R.string.txt_game_btn_completed;
						contentDescription = R.string.contentdesc_game_completed;
					} else {
						btnTxt = R.string.txt_game_btn_continue;
						contentDescription = R.string.contentdesc_game_continue;
					}
				} else if(locked){
					btnTxt = R.string.txt_game_btn_locked;
					contentDescription = R.string.contentdesc_game_locked;
				} else {
					btnTxt = R.string.txt_game_btn_start;
					contentDescription = R.string.contentdesc_game_startnow;
				}
				
				btnCta.setText(btnTxt);
				btnCta.setContentDescription(getString(contentDescription));
				// Inactive buttons get the inactive colour in place of the background set above.
				btnCta.setBackgroundResource(active ? R.drawable.btn_cta_background : R.color.btn_inactive);
				
				// Only active buttons get tags and a listener. On an inactive card, the click
				// forwarded from the title, description or banner reaches a button with no
				// listener, so it does nothing.
				if(active) {
					ComponentUtil.setTag(btnCta, gameTagArray);
					// key_authorized is 1 when the player has already joined, which tells onClick
					// to skip the join request.
					btnCta.setTag(R.id.key_authorized, playerExists ? 1 : 0);
				}
				btnCta.setOnClickListener(!active ? null : this);
			}
		}
		
		return v;
	}

	@Override
	public void onClick(View v) {		
		String bundleId = null;
		int id = v.getId();
		// The scope id of a ListGameActivity parent, otherwise the app-wide bundle id as a string.
		bundleId = getBundleId();
		
		switch(id) {
			case R.id.btnHomeTeams:
				gotoActivity(ListTeamActivity.class, 
						ListTeamActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId));
				break;
			case R.id.btnHomeActivity:
				gotoActivity(ListClaimActivity.class, 
						ListClaimActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId));
				break;
			case R.id.btnHomePhotos:
				gotoActivity(ListClaimActivity.class, 
						ListClaimActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId, true));
				break;
			case R.id.btnHomeScore:
				MultiMap team =  data != null ? data.getMap(TEAM) : null;
				int teamId = team != null ? team.getInt(TEAM_ID) : 0;
				
				APIConnector.ListScope scope = APIConnector.ListScope.BUNDLE;
				// The score list is always in bundle scope; a team id above 0 narrows it, and
				// otherwise null is passed.
				String scopeId = teamId > 0 ? String.valueOf(teamId) : null;				
				
				gotoActivity(ListScoreActivity.class, 
						ListScoreActivity.generateParameterBundle(scope, bundleId, scopeId));
				break;
			case R.id.btnHomeRewards:
				gotoActivity(ListStoreActivity.class, 
						ListStoreActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId));
				break;
			case R.id.btnHomeBookmarks:
				gotoActivity(ListChallengeActivity.class, 
						ListChallengeActivity.generateParameterBundleForBookmarks(APIConnector.ListScope.BUNDLE, bundleId));
				break;
			case R.id.imgHomeTeamPhoto:
				Object teamObj = v.getTag(R.id.key_id);
				if(teamObj instanceof Integer) {
					gotoActivity(TeamProfileActivity.class, 
							TeamProfileActivity.generateParameterBundle(String.valueOf(teamObj)));
				}
				break;
			case R.id.imgHomeUserPhoto:
			case R.id.ltHomeUserDetails:
				gotoActivity(UserProfileActivity.class, 
						UserProfileActivity.generateParameterBundle(AppSession.curUserId()));
			    break;
			case R.id.txtGameListTitle:
			case R.id.txtGameListDescription:
			case R.id.imgGameListBanner:
				// the card's title, description and banner lead where its button does
				((View) v.getParent()).findViewById(R.id.btnGameListCta).performClick();
				break;
			case R.id.btnGameListCta:
				// These tags exist only on active buttons, which are the only buttons with this
				// listener.
				int objectId = (Integer) v.getTag(R.id.key_id);
				if(objectId > 0) {
					String gameId = String.valueOf(objectId);
					
					int authorized = (Integer) v.getTag(R.id.key_authorized),
						position = (Integer) v.getTag(R.id.key_position),
						gamePrivate = (Integer) v.getTag(R.id.key_private);
					
					// For a player who has not joined, an analytics event is sent and a join
					// request is fired. The button is switched to continue straight away, without
					// waiting for a reply, before the game opens.
					if(authorized <= 0) {
						App.sendAnalyticsEventActionHit(R.string.analytics_key_event_game_join_start);
						new API(new EventTrackingHandler(R.string.analytics_key_event_game_join_finish),
								new String[0]).doJoinGame(gameId);
						updateJoinStatus(position);
					} 
					
					// Sharing is turned off if the app is in a private bundle, the loaded bundle
					// is private, or this game is private.
					App.setSharingEnabled(!(App.isInPrivateBundle() || data != null && data.getMap(BUNDLE_DATA) != null
										&& data.getMap(BUNDLE_DATA).getBoolean(BUNDLE_PRIVATE) || gamePrivate > 0));
					
					gotoActivity(GameActivity.class, GTDetailActivity.generateParameterBundle(gameId));
				}
				break;
		}
	}
	
	@Override
	public void onResume() {
		fetchNow = false;
		super.onResume();
		fetchWidgetUpdate();
		// Clearing the flag after super.onResume means the next displayData rebuilds the deck from
		// fresh data.
		cardsLoaded = false;
	}
	
	public void forceRefreshCards() {
		// The flag is cleared first, or getData would skip the game list request.
		cardsLoaded = false;
		getData();
	}
	
	private void updateJoinStatus(int position) {
		View rootView = getView();
		if(rootView != null) {
			ViewGroup ltCardDeck = (ViewGroup) rootView.findViewById(R.id.ltGameCardDeck);
			if(ltCardDeck != null) {
				// Maps a list position to a deck child; for example, position 0 with
				// numAdditionalCards 2 is child 2. The bound leaves out the last child, which is
				// the trailing buffer.
				int realPosition = position + numAdditionalCards;
				if(realPosition < ltCardDeck.getChildCount() - 1) {
					View cardView = ltCardDeck.getChildAt(realPosition);
					if(cardView != null) {
						Button btnCta = (Button) cardView.findViewById(R.id.btnGameListCta);
						if(btnCta != null) {
							// Matches what inflateGameListItem sets for a joined player, so a
							// second tap does not send another join request.
							btnCta.setText(R.string.txt_game_btn_continue);
							btnCta.setTag(R.id.key_authorized, 1);
						}
					}
				}				
			}
		}
	}
	
	private boolean isShowCategoryCard() {
		if(!showCategoryCardFlagSet) {
			// Filters are read only on the first call, so later filter changes on the parent are
			// not seen.
			Map<String, String> filters = gameParent != null ? gameParent.getFilters() : null;
			// A category card is shown only when categories act as silos and a category filter is
			// present.
			showCategoryCardFlag = App.isUsingCategoriesAsSilos() && 
					filters != null && filters.containsKey(ListGameActivity.FILTER_CATEGORY);
			showCategoryCardFlagSet = true;
		}
		return showCategoryCardFlag;
	}
	
	protected String getBundleId() {
		return gameParent != null ? gameParent.getScopeId() : String.valueOf(App.getBundleId());
	}
	
	@Override
	public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType sessionType) {
		super.onSessionStateChange(state, exception, sessionType);
		// Runs the widget fetch that fetchWidgetUpdate deferred for lack of a session key, once.
		if (delayWidgetUpdate) {
			delayWidgetUpdate = false;
			fetchWidgetUpdate();
		}
	}	
	
	@Override
	public void handleAPIError(int code, String errorMsg) {
		// In case there are no games to display, prevent error message from appearing and send our own
		App.toastMsg(getString(R.string.txt_empty_games), Toast.LENGTH_LONG);
		displayData(new MultiMap());
	}
}
