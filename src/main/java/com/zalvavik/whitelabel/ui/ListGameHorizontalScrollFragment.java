package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.EventTrackingHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.ParseUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.util.List;
import java.util.Map;

/**
 * UI fragment for displaying game lists horizontally.
 *
 */
public class ListGameHorizontalScrollFragment extends GTDataFragment { 
	/**
	 * Field names filled in by displayData from the projection, in sequence. They are static, so
	 * every instance shares them and overwrites them on each call.
	 */
	static String 	BUNDLE_DATA,
					BUNDLE_TITLE,
					BUNDLE_DESCRIPTION,
					BUNDLE_ID,
					BUNDLE_IMAGE,
					BUNDLE_PRIVATE,				
					CATEGORY,
					CATEGORY_NAME,
					CATEGORY_DESCRIPTION,
					CATEGORY_ID,
					CATEGORY_IMAGE,
					LIST_DATA,
					ID,
					TITLE,
					DESCRIPTION,
					EXPIRED_AT,
					CREATED_AT,
					BANNER,
					ICON,
					PRIVATE,
					UNLOCKABLE,
					EXPIRED,
					CHALLENGE_NO,
					CLAIM_NO,
					PLAYER_NO,
					JOINED,
					CHALLENGE_COMPLETED;
					
	/** Offsets for scaling cards down on the fragment */ 
	private static final int FRAGMENT_OFFSET_DP = 16;
	/**
	 * Cards are this much narrower than the screen. For example, at density 3 this is 96 px, so a
	 * 1080 px screen gives 984 px cards.
	 */
	private static final int CARD_OFFSET_DP = 32;
	/**
	 * Pixel forms of the offsets above. They are set in displayData before any card is sized.
	 */
	private static int FRAGMENT_OFFSET_PX, CARD_OFFSET_PX;
	
	/** The view groups that hold the different card views */
	private LinearLayout ltGameCards;
	
	/**
	 * Null when the host activity is of another type. getData then requests an unscoped list and
	 * the analytics name stays null.
	 */
	protected ListGameHorizontalScrollActivity gameParent;
	
	/** Resources IDs for commonly used resources */
	private int btnGameStartTextResId, btnGameContinueTextResId, btnGameCompletedTextResId;
	private int btnGameExpiredTextResId, btnGameLockedTextResId;
	private int btnCtaColorResId, btnInactiveColorResId;
	private int placeholderGameResId, placeholderGameNoPhotoResId;
	private int placeholderBundleResId;
	
	/**
	 * Set in displayData before any card is inflated, because both inflate methods size their
	 * cards from it.
	 */
	private int screenWidth;
	
	/**
	 * True once a cover card sits at child 0, which shifts every game card one index along.
	 * updateJoinStatus relies on this.
	 */
	private boolean hasGameCover = false;
	
	@Override
	protected String getAnalyticsScreenName() {
		// Stays null when there is no game parent or the scope is neither BUNDLE nor USER.
		String analyticsScreenName = null;
		
		if (gameParent != null) {
			switch (gameParent.getScopeType()) {
				case BUNDLE:
					analyticsScreenName = getString(R.string.analytics_key_view_list_games);
					break;
				case USER:
					analyticsScreenName = getString(R.string.analytics_key_view_user_games);
					break;
			}
		}
		
		return analyticsScreenName;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
							 ViewGroup container, 
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_gamelist_horizontalscroll, container, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// A host of any other type leaves gameParent null.
		if (parent instanceof ListGameHorizontalScrollActivity) {
			gameParent = (ListGameHorizontalScrollActivity) parent;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (gameParent != null) {
			// Only bundle scopes record a bundle id. The category id comes from the filter
			// whatever the scope.
			if (gameParent.getScopeType() == APIConnector.ListScope.BUNDLE) {
				App.setBundleId(ParseUtil.parseIntUnsigned(gameParent.getScopeId()));
			}
			
			final Map<String,String> filters = gameParent.getFilters();
			if (filters != null) {
				if (filters.containsKey(ListGameHorizontalScrollActivity.FILTER_CATEGORY)) {
					App.setCategoryId(ParseUtil.parseIntUnsigned(filters.get(ListGameHorizontalScrollActivity.FILTER_CATEGORY)));
				}
			}
		}
	}
	
	@Override
	protected String[] getDataProjectionArray() {		
		return getStringArray(R.array.projection_get_game_list);
	}
	
	@Override
	protected boolean getData() {
		boolean success = super.getData();
		
		// The list request goes out only when the base step succeeds. Without a game parent the
		// request is unscoped.
		if (success) {
			if (gameParent != null) {
				api.getGameList(gameParent.getScopeType(), 
						gameParent.getScopeId(),
						gameParent.getFilters());
				
			} else {
				api.getGameList();
			}
		}
		
		return success;
	}
	
	/**
     * Fills the fragment with result data from an event or user on-demand listing
     * @param data The MultiMap message containing a list of bundles/categories/games
     */
	@Override
	public void displayData(final MultiMap data) {
		super.displayData(data);
		
		// Each getNext takes the next name in order, so these assignments and the skipped reads
		// must keep that order. One missing read shifts every later name.
		BUNDLE_DATA = fields.getNext();
		BUNDLE_TITLE = fields.getNext();
		BUNDLE_DESCRIPTION = fields.getNext();
		BUNDLE_ID = fields.getNext();
		BUNDLE_IMAGE = fields.getNext();
		BUNDLE_PRIVATE = fields.getNext();
		fields.getNext(); // team-enabled#bundle, read by ListGameFragment only
		
		CATEGORY = fields.getNext();
		CATEGORY_NAME = fields.getNext();
		CATEGORY_DESCRIPTION = fields.getNext();
		CATEGORY_ID = fields.getNext();
		CATEGORY_IMAGE = fields.getNext();
		for (int i = 0; i < 5; i++) fields.getNext(); // #team and its four fields, read by ListGameFragment only
		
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
		
		final View rootView = this.getView();
        // Without a view, only the field names are refreshed. Otherwise the cards are rebuilt from
        // scratch on every call.
        if (rootView != null) {
            placeholderGameResId = R.drawable.placeholder_banner_image_loading;
            placeholderGameNoPhotoResId = R.drawable.placeholder_game_banner;
            
            placeholderBundleResId = R.drawable.default_game_icon;
            
            btnGameStartTextResId = R.string.txt_game_btn_start;
            btnGameContinueTextResId = R.string.txt_game_btn_continue;
            btnGameCompletedTextResId = R.string.txt_game_btn_completed;
            btnGameExpiredTextResId = R.string.txt_game_btn_expired;
            btnGameLockedTextResId = R.string.txt_game_btn_locked;
            
            btnCtaColorResId = R.color.btn_cta;
            btnInactiveColorResId = R.color.btn_inactive;
            
            final DisplayUtil.PixelDPConverter converter = new DisplayUtil.PixelDPConverter(this.getResources().getDisplayMetrics());
            FRAGMENT_OFFSET_PX = converter.getPixelsFromDP(FRAGMENT_OFFSET_DP);
            CARD_OFFSET_PX = converter.getPixelsFromDP(CARD_OFFSET_DP);
            
            // Set up the container for the game cards
            ltGameCards = new LinearLayout(parent);
            ltGameCards.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ltGameCards.setPadding(FRAGMENT_OFFSET_PX, 0, FRAGMENT_OFFSET_PX, 0);
            
            final Point size = DisplayUtil.getScreenDimensions(parent.getWindowManager().getDefaultDisplay());
            screenWidth = size.x;
            
            final LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // If we're using categories, set the first card as the game list cover
            final boolean showCategoryCard = App.isUsingCategoriesAsSilos();
            // The cover comes from the category or the bundle map, and inflateGameListCover must
            // make the same choice. With no map there is no cover, and hasGameCover keeps its
            // earlier value.
            final MultiMap coverData = data.getMap(showCategoryCard ? CATEGORY : BUNDLE_DATA);
            if (coverData != null) {
            	ltGameCards.addView(inflateGameListCover(inflater, coverData));
            	hasGameCover = true;
            }
            
            // Get the games list
            final List<MultiMap> gameData = data.getList(LIST_DATA);
            if (gameData != null && gameData.size() > 0) {
            	// Loop through the event list & inflate game list items
            	for (int i = 0; i < gameData.size(); i++) {
            		final MultiMap individualGameData = gameData.get(i);
            		// The index passed is the position in the game list, not counting the cover.
            		ltGameCards.addView(inflateGameListItem(inflater, individualGameData, i));
            	}
            }
            
            // Put the card container in the scroll view, in place of an earlier one
            final HorizontalScrollView svGameListItems = (HorizontalScrollView) rootView.findViewById(R.id.svGameListItems);
            // A HorizontalScrollView may hold only one direct child, so the earlier container must
            // go before the new one is added.
            svGameListItems.removeAllViews();
            svGameListItems.addView(ltGameCards);
        }
	}
	
	/**
	 * Inflate the cover for the game list - useful for displaying the bundle information.
	 */
	private View inflateGameListCover(LayoutInflater inflater, final MultiMap data) {
		// Add the game list layout into the parent group
        final View inflatedView = inflater.inflate(R.layout.sublayout_game_cover, null);
        View coverView = null;
        
        if (inflatedView == null) {
            // inflatedView is null - nothing can be done
        	
        } else {
        	coverView = inflatedView;
        	
        	// Format the layout appropriately
        	coverView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth - CARD_OFFSET_PX, ViewGroup.LayoutParams.WRAP_CONTENT));
        	coverView.setMinimumWidth(screenWidth);
        	
        	final View btnStore = coverView.findViewById(R.id.btnStore);
        	final ImageView imgGameListCoverIcon = (ImageView) coverView.findViewById(R.id.imgGameListCoverIcon);
    		final TextView txtGameListCoverTitle = (TextView) coverView.findViewById(R.id.txtGameListCoverTitle);
    		final TextView txtGameListCoverDescription = (TextView) coverView.findViewById(R.id.txtGameListCoverDescription);
    		
    		final boolean showCategoryCard = App.isUsingCategoriesAsSilos();
    		
    		if (btnStore != null) {
				btnStore.setVisibility(showCategoryCard ? View.GONE : View.VISIBLE);
				// The store opens for the bundle scope, so it is hidden and not clickable when
				// categories act as silos.
				btnStore.setOnClickListener(showCategoryCard ? null : this);
			}
    		
    		final String url = data.getString(showCategoryCard ? CATEGORY_IMAGE : BUNDLE_IMAGE);
            if (imgGameListCoverIcon != null) {
                // The placeholder shows until the URL image binds, and stays when there is no URL.
                imgGameListCoverIcon.setImageDrawable(getResources().getDrawable(placeholderBundleResId));

                final int coverPlaceholderResId = placeholderBundleResId; 
                if (!TextUtils.isEmpty(url)) {
                    DisplayUtil.bindUrlImage(imgGameListCoverIcon, url, coverPlaceholderResId);
                } else {
                    imgGameListCoverIcon.setImageDrawable(getResources().getDrawable(coverPlaceholderResId));
                }
            }
            
            final String title = data.getString(showCategoryCard ? CATEGORY_NAME : BUNDLE_TITLE);
    		if (txtGameListCoverTitle != null) {
    			txtGameListCoverTitle.setText(title);
    		}
    		
    		final String description = data.getString(showCategoryCard ? CATEGORY_DESCRIPTION : BUNDLE_DESCRIPTION);
    		if (txtGameListCoverDescription != null) {
    			TextUtil.setLinkableText(txtGameListCoverDescription, description);
    		}
        }
        
        return coverView;
	}
	
	/**
     * Inflates the subview and data results (separately since we're handling data ourselves)
     * @param inflater The LayoutInflater
     * @param data The data for a single game
     * @param position The position in the list. Used for DetailActivity listener.
     */
    private View inflateGameListItem(LayoutInflater inflater, final MultiMap data, final int position) {
        // Add the game list layout into the parent group
        final View inflatedView = inflater.inflate(R.layout.sublayout_game_list, null);
        View itemView = null;
        
        if (inflatedView == null) {
            // inflatedView is null - nothing can be done
        } else {
        	itemView = inflatedView;
        	
            // Format the layout appropriately
        	itemView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth - CARD_OFFSET_PX, ViewGroup.LayoutParams.WRAP_CONTENT));
        	itemView.setMinimumWidth(screenWidth);
    		
        	// Get values that will be used multiple times to process data
    		final int gameId = Integer.parseInt(data.getString(ID));
    		final boolean isJoined = data.getBoolean(JOINED);
    		
    		// Tag the whole layout with the game if the user has already joined it
    		final View ltGameListItem = itemView.findViewById(R.id.ltGameListItem);
    		// Only joined games carry the id and position on the whole layout.
    		if (ltGameListItem != null && isJoined) {
    			ltGameListItem.setTag(R.id.key_position, position);
    			ltGameListItem.setTag(R.id.key_id, gameId);
    		}
    		
    		// Retrieve all the sub-views
    		final TextView txtTitle = (TextView) itemView.findViewById(R.id.txtGameListTitle);
    		final TextView txtDescription = (TextView) itemView.findViewById(R.id.txtGameListDescription);
    		
    		// Process the title
    		if (txtTitle != null) {
    			// Set the text
    			txtTitle.setText(data.getString(TITLE));
    			
    			// Make clickable
    			txtTitle.setTag(R.id.key_position, position);
    			txtTitle.setTag(R.id.key_id, gameId);
    			txtTitle.setOnClickListener(this);
    		}
    		
    		// Process the description
    		if (txtDescription != null) {
    			final String description = data.getString(DESCRIPTION);
    			if (!TextUtils.isEmpty(description)) {
    				// Set the text
    				txtDescription.setText(description);

    				// Make links clickable
    				TextUtil.setLinkableText(txtDescription, description);
                
    				// Make clickable
        			txtDescription.setTag(R.id.key_position, position);
        			txtDescription.setTag(R.id.key_id, gameId);
        			txtDescription.setOnClickListener(this);
        			
        			txtDescription.setVisibility(View.VISIBLE);
                
    			} else {
    				// Hide the view, nothing to show
    				txtDescription.setVisibility(View.GONE);
    			}
    		}
    		
    		// Process the banner image
    		final ImageView imgGameListBanner = (ImageView) itemView.findViewById(R.id.imgGameListBanner);
    		if (imgGameListBanner != null) {
    			imgGameListBanner.setImageDrawable(getResources().getDrawable(placeholderGameResId));
    			
    			final int bannerPlaceholderResId = placeholderGameResId;
            	final String banner = data.getString(BANNER);
            	// Banner clicks are enabled only when a banner URL exists. Otherwise the no-photo
            	// placeholder shows with no listener.
            	if (!TextUtils.isEmpty(banner)) {
            		// Load the photo
            		DisplayUtil.bindUrlImage(imgGameListBanner, banner, bannerPlaceholderResId);
            		
            		// Make clickable
            		imgGameListBanner.setTag(R.id.key_position, position);
        			imgGameListBanner.setTag(R.id.key_id, gameId);
        			imgGameListBanner.setOnClickListener(this);
            		
            	} else {
            		// Show a no photo for now
            		imgGameListBanner.setImageDrawable(getResources().getDrawable(placeholderGameNoPhotoResId));
            	}
            }
    		
    		// Grab user statistics: challenges total & completed
            final int no_challenges = data.getInt(CHALLENGE_NO);
            final int no_user_challenges = data.getInt(CHALLENGE_COMPLETED);
            
            // Process the challenge progress bar
            final View ltGameListProgressBar = itemView.findViewById(R.id.ltGameListProgressBar);
            final TextView txtGameListProgressBarText = (TextView) itemView.findViewById(R.id.txtGameListProgressBarText);
            if (ltGameListProgressBar != null && txtGameListProgressBarText != null) {
            	// Width scales with completed over total challenges; see getProgressBarWidth.
            	final int progressBarWidth = getProgressBarWidth(no_user_challenges, no_challenges);
            	
            	// Set the width of the progress bar
            	ltGameListProgressBar.getLayoutParams().width = progressBarWidth;
            	ltGameListProgressBar.requestLayout();
            	
            	// Write out the progress text
            	txtGameListProgressBarText.setText(no_user_challenges+"/"+no_challenges+" "+this.getResources().getString(R.string.txt_game_kpi_challenges));
            }
            
            // Process the action button
            final Button btGameListCta = (Button) itemView.findViewById(R.id.btGameListCta);
            if (btGameListCta != null) {
	            final boolean isUnlockable = data.getBoolean(UNLOCKABLE);
	            final boolean isPrivate = data.getBoolean(PRIVATE);
	            final boolean isExpired = data.getBoolean(EXPIRED);
	            
	            // Set the background to a call-to-action pressable button
	            btGameListCta.setBackgroundResource(btnCtaColorResId);
	            
	            // Make button interaction dependent upon status
	            if (isJoined) {
	            	// Already joined - can continue game
	            	if (no_user_challenges == no_challenges) {
	            		// Entire game is completed!
	            		btGameListCta.setText(btnGameCompletedTextResId);
	            		btGameListCta.setContentDescription(getResources().getString(R.string.contentdesc_game_completed));
	            		
	            	} else {
	            		btGameListCta.setText(btnGameContinueTextResId);
	            		btGameListCta.setContentDescription(getResources().getString(R.string.contentdesc_game_continue));
	            	}
	            	
	            	btGameListCta.setTag(R.id.key_position, position);
	    			btGameListCta.setTag(R.id.key_id, gameId);
	    			// onClick reads this tag, and 1 means no join request is sent.
	    			btGameListCta.setTag(R.id.key_authorized, 1); // Already joined, so authorised
	    			btGameListCta.setOnClickListener(this);
	            	
	            } else {
	            	// Available but not joined yet
	            	if (isExpired) {
	            		// No longer able to join
	            		btGameListCta.setText(btnGameExpiredTextResId);
	            		btGameListCta.setBackgroundResource(btnInactiveColorResId); // Appear inactive/unclickable
	            		btGameListCta.setContentDescription(getResources().getString(R.string.contentdesc_game_expired));
	            		
	            	} else if (isUnlockable || isPrivate) {
	            		// Locked or private game, so the button is disabled
	            		btGameListCta.setText(btnGameLockedTextResId);
	            		btGameListCta.setBackgroundResource(btnInactiveColorResId); // Appear inactive/unclickable
	            		btGameListCta.setContentDescription(getResources().getString(R.string.contentdesc_game_locked));
	            		
	            	} else {
	            		// Able to join
	            		btGameListCta.setText(btnGameStartTextResId);
	            		btGameListCta.setContentDescription(getResources().getString(R.string.contentdesc_game_startnow));
	            		
		            	btGameListCta.setTag(R.id.key_position, position);
		    			btGameListCta.setTag(R.id.key_id, gameId);
		    			// 0 makes onClick send a join request before opening the game.
		    			btGameListCta.setTag(R.id.key_authorized, 0);  // Not joined, so not authorised
		    			btGameListCta.setOnClickListener(this);
	            	}
	            }
            }
        }
        
        return itemView;
    }
    
    /**
     * Determine width of progress bar base on the following formula:
     * ((number complete/number of total)*(screen width minus padding)
     * @return The progress bar width in pixels
     */
    public int getProgressBarWidth(int challenges_complete, int no_challenges) {    	
    	// Width comes from the app context's default display, not from screenWidth. The 64 is
    	// subtracted as pixels, not converted from dp.
    	WindowManager wm = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	int progressBarPadding = 64;
    	int width = display.getWidth() - progressBarPadding;
    	
    	// For example, 3 of 10 on a 1080 px display gives (1080 - 64) * 0.3 = 304.8, truncated to
    	// 304. With 0 of 0 the division gives NaN and the cast yields 0.
    	double percentage = ((double) challenges_complete / (double) no_challenges);
    	return (int) (width * percentage);
    }
	
	@Override
	public void onResume() {
		// Set before super.onResume so it is already in place when the base class resumes.
		fetchNow = true;
		
		super.onResume();
	}
	
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		
		switch (id) {
			// Load the in-app store
			case R.id.btnStore:
				if (gameParent != null) {
					gotoActivity(ListStoreActivity.class, 
							ListStoreActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, gameParent.getScopeId()));
				}
			break;
			
			// The card's title, description and banner lead where its button does
			case R.id.txtGameListTitle:
			case R.id.txtGameListDescription:
			case R.id.imgGameListBanner:
				((View) view.getParent()).findViewById(R.id.btGameListCta).performClick();
			break;
			
			// Enter game
			case R.id.btGameListCta:
				// The id, position and authorized tags are set together with the listener in
				// inflateGameListItem, so they are present whenever this case runs.
				final int objectId = (Integer) view.getTag(R.id.key_id);
		        // Game ids of zero or below open nothing.
		        if (objectId > 0) {
		        	final String objectIdString = String.valueOf(objectId);
		        	final int position = (Integer) view.getTag(R.id.key_position);
		        	final int authorized = (Integer) view.getTag(R.id.key_authorized);
		        	
		        	// If gamer hasn't yet started the game
		        	if (authorized <= 0) {
		        		App.sendAnalyticsEventActionHit(R.string.analytics_key_event_game_join_start);
		        		
		        		// Register as a game player - use a temporary API so that we can attach a listener specifically for analytics
		        		final String[] projection = {};
		        		// A separate API instance, with an empty projection, carries the handler
		        		// that logs the join-finish event.
		        		final API tempAPI = new API(new EventTrackingHandler(R.string.analytics_key_event_game_join_finish), projection);
		        		tempAPI.doJoinGame(objectIdString);
		        		
		        		// Update to reflect that the game has almost been joined - might as well be, as user can
		        		// click into game and for all intents and purposes have started to play.
		        		updateJoinStatus(position);
		        	}
		        	
		        	// User can continue game, so send them into the Game Activity
		            gotoActivity(GameActivity.class, GTDetailActivity.generateParameterBundle(objectIdString));
		        }
			break;
		}
	}
	
	/**
	 * Update a specific game list to reflect the change to a joined game 
	 */
	private void updateJoinStatus(final int position) {
		final View rootView = this.getView();
		if (rootView != null) {
			int actualPosition = position;
			// Card indexes are offset by one when a cover occupies child 0; for example, game
			// position 2 is child 3.
			if (hasGameCover) {
				actualPosition++;
			}
			
			// Positions past the last child are ignored.
			if (actualPosition <= (ltGameCards.getChildCount() - 1)) {
				final Button btGameListCta = (Button) ltGameCards.getChildAt(actualPosition).findViewById(R.id.btGameListCta);
				// Only the text and the tag change. The background and content description keep
				// their start-state values.
				btGameListCta.setText(btnGameContinueTextResId);
				btGameListCta.setTag(R.id.key_authorized, 1); // Now joined, so authorised
			}
		}
	}
}
