/*
 * Shows the comments for the host's scope and posts new ones from a text field in the same layout.
 * rootView is kept from onCreateView so that the post button and the text field can be found
 * later. onActivityCreated wires the button before the base setup runs. A post sends the comment
 * through the API, clears the field and raises a CommentCompleteEvent on the local event bus. Taps
 * on a commenter's name or photo open that user's profile.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.CommentCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.EventTrackingHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.CommentAdapter;

import java.util.List;

/**
 * To display a list of Comment
 *
 *
 */
public class ListCommentFragment extends GTListFragment {
    /**
     * Inflated layout, holding the list, the post button and the text field; set in onCreateView.
     */
    View rootView;
	/**
	 * Blocks a second post while one is being handled; reset in updateComments.
	 */
	private boolean isCommenting = false;

	@Override
	protected String getAnalyticsScreenName() {
		String screenNameKey = null;
		// Null unless the host has a CHALLENGE or CLAIM scope.
		if(listParent != null && listParent.getScopeType() != null) {
			switch(listParent.getScopeType()) {
				case CHALLENGE:
					screenNameKey = getString(R.string.analytics_key_view_challenge_comments);
					break;
				case CLAIM:
					screenNameKey = getString(R.string.analytics_key_view_claim_comments);
					break;
			}
		}
		return screenNameKey;
	}

    public static Bundle generateItemDisplayBundle(MultiMap item) {
        return new Bundle();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = createListView(R.layout.fragment_post_comment, inflater, container);
		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The listener is attached before super.onActivityCreated; rootView must already exist
        // from onCreateView.
        rootView.findViewById(R.id.btPostComment).setOnClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_comment_list);
    }

    @Override
    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty_comments);
    }

    @Override
    protected String getDefaultLoadingText() {
        return getString(R.string.txt_loading_comments);
    }

    @Override
    protected int getDefaultItemLimit() {
        return getResources().getInteger(R.integer.setting_itemlimit_comments);
    }

	@Override
    protected boolean getData() {
		boolean success = super.getData();
        if(success) {
			// Reads listParent directly, so this fragment expects a list activity as host; with no
			// scope type the unscoped comment list is requested.
			if(listParent.getScopeType() != null)
				api.getCommentList(listParent.getScopeType(), listParent.getScopeId());
			else
	            api.getCommentList();
		}
        return success;
	}
	
    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        CommentAdapter adapter = new CommentAdapter(parent,
                R.layout.listitem_comment,
                items,
                getDataProjectionArray(),
                this);
        if(adapter != null) {
            adapter.subscribeToEvents();
        }
        return adapter;
    }

	@Override
	protected void onListItemSelected(MultiMap item) { }

	/* onClick(View view) methods & callbacks */

	@Override
	public void onClick(View view) {
		super.onClick(view);

        int id = view.getId();

	    // Row child views carry their position as the tag; only the name and photo views lead
	    // anywhere.
	    if(isListItem(view.getTag()))
	    {
			ListView lv = getListView();
			int position = (Integer) view.getTag();
		    MultiMap listItem = (MultiMap) lv.getItemAtPosition(position);
		
		    if(listItem == null) {
                return;
            }

            if (id == R.id.txtCommentUserName || id == R.id.imgCommentUserPhoto) {
				gotoActivity(UserProfileActivity.class,
						UserProfileActivity.generateParameterBundle(listItem.getString(CommentAdapter.USER_ID)));
		    }
	    }

        if (id == R.id.btPostComment && !isCommenting) {
            // Both ids stay 0 when the scope is null or not listed below; a 0 start id skips the
            // start event.
            int analyticsStartEventActionNameResId = 0;
            int analyticsFinishEventActionNameResId = 0;
            if (listParent.getScopeType() != null) {
                switch (listParent.getScopeType()) {
                    case CHALLENGE:
                        analyticsStartEventActionNameResId = R.string.analytics_key_event_challenge_comment_start;
                        analyticsFinishEventActionNameResId = R.string.analytics_key_event_challenge_comment_finish;
                        break;
                    case CLAIM:
                        analyticsStartEventActionNameResId = R.string.analytics_key_event_claim_comment_start;
                        analyticsFinishEventActionNameResId = R.string.analytics_key_event_claim_comment_finish;
                        break;
                    case GAME:
                        analyticsStartEventActionNameResId = R.string.analytics_key_event_game_comment_start;
                        analyticsFinishEventActionNameResId = R.string.analytics_key_event_game_comment_finish;
                        break;
                }
            }

            if(analyticsStartEventActionNameResId > 0) {
                App.sendAnalyticsEventActionHit(analyticsStartEventActionNameResId);
            }

            EditText etComment = (EditText) rootView.findViewById(R.id.etTypeComment);
            String comment = etComment.getText().toString();
            // A comment made only of whitespace is not sent, and a toast is shown instead.
            if (!comment.trim().equals("")) {
                isCommenting = true;

                // The scope goes as its lowercase enum name, for example CLAIM becomes "claim", or
                // as null; the handler logs the finish event with the chosen id.
                new API(new EventTrackingHandler(analyticsFinishEventActionNameResId), new String[0])
                        .doComment(listParent.getScopeType() == null ? null : listParent.getScopeType().name().toLowerCase(),
                                listParent.getScopeId(), comment);

                // The field is cleared and the flag reset right after the request is sent, not
                // when a response arrives.
                updateComments();
                raiseCommentCompleteEvent(comment);
            } else {
                App.toastMsg(getString(R.string.txt_error_blank_comment));
            }

            // The keyboard is hidden whether or not the comment was sent.
            InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
        }
	}

    public void updateComments() {
        ((EditText) rootView.findViewById(R.id.etTypeComment)).setText("");
        isCommenting = false;
    }

    private void raiseCommentCompleteEvent(String comment) {
        // Carries the scope id and the comment text for listeners on the local event bus.
        CommentCompleteEvent completeEvent = new CommentCompleteEvent(listParent.getScopeId(), comment);
        LocalEventBus.getInstance(getActivity().getApplicationContext()).raiseEvent(completeEvent);
    }

    @Override
    public void onDestroy() {
        // Undoes the subscription made in getNewAdapter.
        CommentAdapter adapter = (CommentAdapter) getTypedListAdapter();
        if(adapter != null) {
            adapter.unsubscribeFromEvents();
        }
        super.onDestroy();
    }
}
