/*
 * Lists challenges for the parent list screen in one of three modes: accepted, bookmarked, or a
 * plain or keyword search. getData picks the API call from that mode, and the adapter built by
 * getNewAdapter turns the rows into list items. onClick handles taps on per-row buttons, whose
 * view tag holds the row position: voting, the options menu, opening claims, and accepting or
 * claiming. Results come back in three ways: a VoteChallengeHandler for votes,
 * onOptionMenuItemSelected for menu picks, and onActivityResult for the claim and QR screens. Each
 * of these updates the same row in the adapter by its position. The adapter is subscribed to
 * events when created and unsubscribed in onDestroy.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.EventTrackingHandler;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.ChallengeAdapter;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ShareUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Fragment showing lists of challenges.
 */
public class ListChallengeFragment extends GTListFragment implements OptionMenuDialogFragment.OptionMenuListener {

    @Override
    protected String getAnalyticsScreenName() {
        // The screen name depends on the parent's mode; a parent of any other type, or a search or
        // plain list, gets no name (null).
        if (null != parent && parent instanceof ListChallengeActivity) {
            ListChallengeActivity challengeParent = (ListChallengeActivity) parent;
            if (challengeParent.isAccepts()) {
                return getString(R.string.analytics_key_view_todo);
            }
            else if (challengeParent.isBookmarks()) {
                return getString(R.string.analytics_key_view_bookmarked);
            }
        }
        return null;
    }
    /**
     * Ignores the item and always returns an empty bundle.
     */
    public static Bundle generateItemDisplayBundle(MultiMap item) {
        return new Bundle();
    }
    
    @Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_challenge_list);
	}
    
    @Override
    protected String getDefaultEmptyText() {
    	// Search is checked first, so a parent in search mode shows the search text even if
    	// another mode flag is also set.
    	if (null != parent && parent instanceof ListChallengeActivity) {
            ListChallengeActivity challengeParent = (ListChallengeActivity) parent;
            if (challengeParent.isSearch()) {
                return getString(R.string.txt_empty_search_challenges);
            }
            else if (challengeParent.isAccepts()) {
                return getString(R.string.txt_empty_challenges_accepted);
            }
            else if (challengeParent.isBookmarks()) {
                return getString(R.string.txt_empty_challenges_bookmarks);
            }
    	}
    	return getString(R.string.txt_empty_challenges);
    }
    
    @Override
    protected String getDefaultLoadingText() {
    	return getString(R.string.txt_loading_challenges);
    }
    
    @Override
    protected int getDefaultItemLimit() {
    	return getResources().getInteger(R.integer.setting_itemlimit_challenges);
    }
    
    @Override
    protected boolean getData() {
    	// The request is only sent when the base class reports that loading may go ahead; that
    	// same flag is returned to the caller.
    	boolean isCalled = super.getData();
        if (isCalled) {
        	Activity activity = getActivity();
	        // The mode is read from getActivity() here, not from parent; when the activity is not
	        // a ListChallengeActivity, an unfiltered challenge list is fetched with no keywords.
	        if (null!=activity && activity instanceof ListChallengeActivity) {
	        	ListChallengeActivity listChallengeActivity = (ListChallengeActivity)activity;
	            if (listChallengeActivity.isAccepts()) {
	                api.getAcceptsList(listParent.getScopeType(), listParent.getScopeId());
	            }
	            else if (listChallengeActivity.isBookmarks()) {
	                api.getBookmarksListForCurrentUser(listParent.getScopeType(), listParent.getScopeId());
	            }
	            else {
	                api.getChallengeList(listParent.getScopeType(), listParent.getScopeId(), listChallengeActivity.getKeywords());
	            }
	        } else {
	        	api.getChallengeList(listParent.getScopeType(), listParent.getScopeId(), null);
	        }
        }
        return isCalled;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        // The fragment passes itself as the adapter's click listener, so the row buttons reach
        // onClick below.
        ChallengeAdapter adapter = new ChallengeAdapter(parent, R.layout.listitem_challenge, items, getDataProjectionArray(), this);
        if (null != adapter) {
        	// This subscription is paired with unsubscribeFromEvents in onDestroy.
        	adapter.subscribeToEvents();
        }
        return adapter;
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        String id        = item.getString(ChallengeAdapter.ID);
        boolean unlockable  = item.getBoolean(ChallengeAdapter.UNLOCKABLE);
        boolean accepted = item.getBoolean(ChallengeAdapter.ACCEPTED);
        // A locked challenge opens only once accepted: for example, unlockable=true with
        // accepted=false does nothing, while unlockable=false always opens the profile.
        if (!unlockable || accepted) {
            gotoActivity(ChallengeProfileActivity.class, GTDetailActivity.generateParameterBundle(id));
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every view; only views whose tag marks a list row go on
        // to the row actions below.
        super.onClick(view);
        int id = view.getId();

        if (!isListItem(view.getTag())) {
        	return;
        }
        
        // The tag holds the row index, which is used to look up the row data and is later passed
        // to handlers and result screens.
        int position = (Integer) view.getTag();
        ListView list = getListView();
        MultiMap item  = (MultiMap) list.getItemAtPosition(position);
        if (item == null) {
        	return;
        }
        
        switch (id) {
        	case R.id.btnChallengeVote:
                if ( null != item.getString(ChallengeAdapter.ID) ) {
		            App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_vote_start);
		
                    ChallengeAdapter challengeAdapter = (ChallengeAdapter)getTypedListAdapter();
                    // The vote button is hidden before the request is sent; VoteChallengeHandler
                    // later either records the vote or calls failVote for this position.
                    challengeAdapter.hideVoteButton(position);
                    new API(new VoteChallengeHandler(this, position), getStringArray(R.array.projection_vote))
	                    .doVote(
		                    getString(R.string.type_challenge),
		                    item.getString(ChallengeAdapter.ID)
	                    );
                }
            	break;
        	
        	case R.id.btnChallengeOverflowVote:
        	case R.id.btnChallengeOverflow:
            {
        	    // The bookmark option's label and id come from the row's current state, so a
        	    // bookmarked row offers "unbookmark".
        	    boolean isBookmarked = item.getBoolean(ChallengeAdapter.BOOKMARKED);
        	    // If options are turned off in the C settings, the overflow buttons do nothing.
        	    if (C.optionsMenu.exists) {
    	            OptionMenuDialogFragment.OptionMenuBuilder builder = OptionMenuDialogFragment.OptionMenuBuilder.newInstance();
    	
    	            if (C.optionsMenu.allowSharing && App.isSharingEnabled()) {
    	                builder.addOption(R.id.option_challenge_share, getString(R.string.option_challenge_share));
    	            }
    	
    	            if (C.optionsMenu.allowBookmarks) {
    	                builder.addOption(
	                            isBookmarked ? R.id.option_challenge_unbookmark : R.id.option_challenge_bookmark,
                                getString(isBookmarked ? R.string.option_challenge_unbookmark : R.string.option_challenge_bookmark)
	                    );
    	            }
    	
    	            OptionMenuDialogFragment optionsMenu = OptionMenuDialogFragment.newInstance(builder, position);
    	            // Targeting this fragment lets the dialog report the chosen option, together
    	            // with position, to onOptionMenuItemSelected.
    	            optionsMenu.setTargetFragment(this, 1);
    	
    	            parent.showDialog(optionsMenu);
        	    }
            	break;
            }
        	
        	case R.id.ltChallengeClaims:
        		gotoActivity(ListClaimActivity.class, ListClaimActivity.generateParameterBundle(APIConnector.ListScope.CHALLENGE, item.getString(ChallengeAdapter.ID)));
        		break;

            case R.id.btnChallengeClaim:
            case R.id.btnChallengeAccept:
                String challengeId = item.getString(ChallengeAdapter.ID);
                // The challenge type is read from the raw map entry "challengeTypeEnum"; if it is
                // missing, neither button does anything.
                ChallengeType type = (ChallengeType)item.get("challengeTypeEnum");
            	if (null != type) {
            		// API-type challenges cannot be claimed by hand: the user only sees an info
            		// dialog, and its OK button just closes it.
            		if (type == ChallengeType.API) {
	            		new AlertDialog.Builder(getActivity()) 
	            			.setTitle(getResources().getString(R.string.dialog_challenge_claim_api_title))
	            			.setMessage(getResources().getString(R.string.dialog_challenge_claim_api))
	            			.setPositiveButton(android.R.string.ok,
	            					new DialogInterface.OnClickListener() {
	            				@Override
	            				public void onClick(DialogInterface dialog, int which) {
	            					return;
	            				}
	            			})
	            			.show();
            		} else {
                        // Accepting fires the request and marks the row accepted right away,
                        // without waiting for a response; the claim screen then opens for both
                        // buttons.
                        if (id == R.id.btnChallengeAccept) {
                            App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_accept_start);

                            ChallengeAdapter challengeAdapter = (ChallengeAdapter)getTypedListAdapter();
                            new API(new EventTrackingHandler(R.string.analytics_key_event_challenge_accept_finish), new String[0])
                            .doAccept(challengeId);
                            
                            if (challengeAdapter != null) {
                                challengeAdapter.setChallengeAccepted(position); 
                            }
                        }
                    	if (type == ChallengeType.QR) {
            	        	// Request code 452 is matched in onActivityResult to mark the row
            	        	// claimed after a QR scan.
            	        	gotoActivity(QrScannerActivity.class, QrScannerActivity.generateParameterBundle(position), true, 452);
            	        } else {
                	    	String img = item.getString(ChallengeAdapter.IMG_LRG);
                	    	String imgMedium = item.getString(ChallengeAdapter.IMG_MED);
            	    		ClaimChallengeActivity.BundleBuilder bundleBuilder = 
	                    			new ClaimChallengeActivity.BundleBuilder(challengeId, position)
	                    				.title(item.getString(ChallengeAdapter.TITLE));
            	    		// prefer the medium image, fall back to the large one
            	    		String image = null;
            	    		// For example, large "L" with medium "M" gives "M", large "L" with no
            	    		// medium gives "L", and no large image gives null even when a medium
            	    		// one exists.
            	    		if (img != null) {
            	    	    	image = imgMedium != null ? imgMedium : img;
            	    		}
	
            	    		// The position travels in the bundle so that onActivityResult can find
            	    		// the row under CLAIM_INTENT.
            	    		gotoActivity(ClaimChallengeActivity.class, bundleBuilder
									    			.image(image)
									    			.footnote(item.getString(ChallengeAdapter.FOOTNOTE))
									    			.quizMultiSelect(item.getBoolean(ChallengeAdapter.QUIZ_MULTI_SELECT))
									    			.quizOptions(item.getList(ChallengeAdapter.QUIZ_OPTIONS))
									    			.multiFields(item.getList(ChallengeAdapter.FIELDS))
									    			.medias(item.getList(ChallengeAdapter.MEDIAS))
									    			.type(type)
									    			.build(), true, ClaimChallengeActivity.CLAIM_INTENT);
            	        }
            		}
            	}
                
                break;
	    }
	}

    @Override
    public void onOptionMenuItemSelected(int optionId, int position) {
        ChallengeAdapter adapter = (ChallengeAdapter) getTypedListAdapter();

        if (adapter != null) {
            // The row is looked up again by position, because the dialog only sends back the
            // index.
            MultiMap item = adapter.getItemMap(position);

            if (item != null) {
                String id = item.getString(ChallengeAdapter.ID);
                boolean isBookmarked = item.getBoolean(ChallengeAdapter.BOOKMARKED);

                switch (optionId) {
                    case R.id.option_challenge_share:
                        startActivity(
                            Intent.createChooser(
                                ShareUtil.createShareIntent(
                                    item.getString(ChallengeAdapter.TITLE),
                                    URLHandlerActivity.WebLinkType.CHALLENGE_PROFILE,
                                    id
                                ),
                                getString(R.string.txt_sharing_challenge_chooser)
                            )
                        );
                        break;

                    case R.id.option_challenge_bookmark:
                    case R.id.option_challenge_unbookmark:
                        // The new state is the flipped stored flag, whatever the option id: a row
                        // with BOOKMARKED=true sends doBookmark(id, false).
                        isBookmarked = !isBookmarked;
                        
                        App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_bookmark_start);
                        new API(new EventTrackingHandler(R.string.analytics_key_event_challenge_bookmark_finish), new String[0]).doBookmark(id, isBookmarked);
                        // In the bookmarks list the row is removed instead of re-flagged, because
                        // an unbookmarked challenge no longer belongs there.
                        if (null != parent && parent instanceof ListChallengeActivity &&
                        		((ListChallengeActivity)parent).isBookmarks()) {
                        	adapter.deleteItem(position);
                        } else {
                            adapter.setChallengeBookmarked(position, isBookmarked);
                        }

                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    		case ClaimChallengeActivity.CLAIM_INTENT:
    			if (resultCode == Activity.RESULT_OK) {
    				// A missing position extra gives -1, and the adapter is then left unchanged.
    				int position = data.getIntExtra("item.position", -1);
    				if (position != -1) {
                        ChallengeAdapter challengeAdapter = (ChallengeAdapter)getTypedListAdapter();
                        if (challengeAdapter != null) {
                            challengeAdapter.setChallengeClaimed(position); 
                        }
    				}
    			}
    			break;

    		case 452:
                if (resultCode == Activity.RESULT_OK) {
                    // The QR screen returns the position under its own key, which is set through
                    // QrScannerActivity.generateParameterBundle.
                    int position = data.getIntExtra(QrScannerActivity.POSITION, -1);

                    if (position != -1) {
                        ChallengeAdapter challengeAdapter = (ChallengeAdapter) getTypedListAdapter();

                        if (challengeAdapter != null) {
                            challengeAdapter.setChallengeClaimed(position);
                        }
                    }
                }
                break;

            default:
                // Any other request code is passed to the base fragment.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroy() {
		// The adapter is unsubscribed before super.onDestroy, ending the subscription made in
		// getNewAdapter.
		ChallengeAdapter challengeAdapter = (ChallengeAdapter)getTypedListAdapter();
		if (null != challengeAdapter) {
			challengeAdapter.unsubscribeFromEvents();
		}
		super.onDestroy();
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    /**
     * Receives the vote response for one row; the row position is fixed when the handler is
     * created.
     */
    private static class VoteChallengeHandler extends PauseHandler {

        /**
         * The weak reference keeps the handler from holding the fragment in memory; once the
         * fragment is gone, replies are dropped.
         */
        private final WeakReference<ListChallengeFragment> fragmentWR;
        private final int position;

        VoteChallengeHandler(ListChallengeFragment f, int position) {
            fragmentWR = new WeakReference<ListChallengeFragment>(f);
            this.position = position;
        }

        @Override
        protected boolean storeMessage(Message msg) {
        	// Returns true for every message, whatever its content.
        	return true ;
        }

        @Override
        protected void processMessage(Message msg) {
            ListChallengeFragment f = fragmentWR.get();

            if (msg == null || msg.getData() == null || f == null) {
                return;
            }

            // An error and a result are checked separately, so a message carrying both is reported
            // and failed first and then still has its result handled.
            Exception e = (Exception) msg.getData().getSerializable("error");
            if (null != e) {
            	f.handleException(e);
            	f.failVote(position);
            }
            
            MultiMap resultMap = (MultiMap) msg.getData().getSerializable("result");
            if (null != resultMap) {
	            int code = resultMap.getInt(C.api.keyName.code) ;
	            // On success the new like count is pushed to the row; on failure the row is reset
	            // only when an error text is present, and that text is also shown as a toast.
	            if ( code == C.api.resultCode.success ) {
			        App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_vote_finish);
			        f.setChallengeVotedFromHandler(position, resultMap);  
	            	
	            } else {
	            	String error = resultMap.getString(C.api.keyName.error);
	            	if ( null != error ) {
	            		App.toastMsg(error);
	            		f.failVote(position);
	            	}
	            }	
            }
        }
    }
    
    private void setChallengeVotedFromHandler(int position, MultiMap resultMap) {
    	ChallengeAdapter challengeAdapter = (ChallengeAdapter)getTypedListAdapter();
    	// -1 stands for "no count" when no result map is given.
    	int likeNo = -1;
    	if (null != resultMap) {
    		likeNo = resultMap.getInt(ChallengeAdapter.LIKE_NO);
    	}
    	// The adapter is cast and used without a null check, so this needs an adapter to be
    	// present when the reply arrives.
    	challengeAdapter.setChallengeVotedFromHandler(position, likeNo);
	}
    private void failVote(int position) {
    	ChallengeAdapter challengeAdapter = (ChallengeAdapter)getTypedListAdapter();
    	challengeAdapter.failVote(position);
	}
}
