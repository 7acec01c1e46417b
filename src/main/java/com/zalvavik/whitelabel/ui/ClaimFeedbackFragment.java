/*
 * Builds the result screen shown after a challenge claim, using the claim response held by the
 * hosting ClaimFeedbackActivity. getData runs the base loading, then hands that response to
 * displayData if one exists. displayData reads the bound field names in a fixed order and hides
 * both feedback sections. It then shows either the prediction section or the points section,
 * filling the points section with quiz, standard or photo text, unlock text and a pluralised
 * points count. Last come the optional completion message, the personality-quiz tag, the newest
 * reward item and the close button, which finishes the activity.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * A fragment demonstrating the claim feedback for standard challenges.  There are actually many
 * different "feedbacks", one for each type of challenge claimed.  The challenge type is obtained
 * from the claim/submission API response, and thereafter, the relevant feedback type is displayed.
 */
public class ClaimFeedbackFragment extends GTDataFragment {

	/**
	 * Set in onCreateView; getData and displayData dereference it, so they depend on onCreateView
	 * having run first.
	 */
	private ClaimFeedbackActivity activity;

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_claim_feedback);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);

		// The cast throws ClassCastException if the fragment is hosted by any other activity type.
		this.activity = (ClaimFeedbackActivity)getActivity();

        return inflater.inflate(R.layout.fragment_claim_feedback, container, false);
	}

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_claim_api);
	}

	@Override
	protected boolean getData() {
		// Ensure to call the super version so we retain the same functionality.
		boolean success = super.getData();

		// Before a claim response exists, nothing is drawn, but the base class's success flag is
		// still returned.
		if (activity.getClaimResponse() != null) {
	    	displayData(activity.getClaimResponse());
		}

		return success;
	}

	@Override
	public void displayData(MultiMap data) {
		super.displayData(data);
		// Load all the bound field "variables"
		fields.getNext();
		// Each getNext call moves one step through the bound field names, so skipped slots still
		// need a call. Adding or removing a call shifts every name read after it.
		fields.getNext();
		fields.getNext();
		String CHALLENGE_TYPE_ID = fields.getNext();
		String COMPLETION_MSG = fields.getNext();
		String POINTS = fields.getNext();
		String CORRECT_ANSWER_TXT = fields.getNext();
		String CORRECT_ANSWER = fields.getNext();
		String UNLOCKED_GAME = fields.getNext();
		String UNLOCKED_CHALLENGE = fields.getNext();
		fields.getNext();
		fields.getNext();
		String ITEMS = fields.getNext();
		String ITEM_NAME = fields.getNext();
		String ITEM_IMG_LRG = fields.getNext();
		String ITEM_DESC_AFTER = fields.getNext();
		String TAG = fields.getNext();
		String TAG_NAME = fields.getNext();
		String TAG_IMAGE = fields.getNext();
		String TAG_DESC = fields.getNext();

		View rootView = getView();

		if (rootView != null) {
			int placeholderBadgeResId = R.drawable.placeholder_reward_loading;
			boolean photoClaim = activity.isPhotoClaim();

			//loading points feedback and prediction feedback strings.
			View lltClaimWithPointsFeedback = rootView.findViewById(R.id.lltClaimWithPointsFeedback);
			View lltClaimsPredictionFeedback = rootView.findViewById(R.id.lltClaimPredictionFeedback);

			// Figure out what type of challenge we're looking at!
			String typeId = data.getString(CHALLENGE_TYPE_ID);
			// Integer.parseInt throws NumberFormatException if the type id is missing or not
			// numeric, so the response must carry a numeric challenge type.
			int typeIdInt = Integer.parseInt(typeId);

            // Cache the challenge type enum on the data map.
            ChallengeType challengeTypeObject = (ChallengeType) data.get("challengeTypeEnum");
            // The enum is derived only when the map does not already carry it, so showing the same
            // map again reuses the stored value.
            if (challengeTypeObject == null) {
                challengeTypeObject = ChallengeType.from(typeIdInt, false);
                data.put("challengeTypeEnum", challengeTypeObject);
            }

			// Get some extra data we might need for specific challenge types.
			boolean unlockedGame = data.getBoolean(UNLOCKED_GAME);
			boolean unlockedChallenge = data.getBoolean(UNLOCKED_CHALLENGE);

			// Both sections start hidden so that at most one is made visible below, even when
			// displayData runs again on the same view.
			if (lltClaimWithPointsFeedback != null) {
				lltClaimWithPointsFeedback.setVisibility(View.GONE);
			}

			if (lltClaimsPredictionFeedback != null) {
				lltClaimsPredictionFeedback.setVisibility(View.GONE);
			}


			// Handle feedback differently for different challenge types.
			if (typeIdInt == C.challengeType.prediction && lltClaimsPredictionFeedback != null) {
				// A prediction claim only gets this layout when it exists. If it is missing, the
				// else-if shows the points layout instead, and no type-specific text is appended.
				lltClaimsPredictionFeedback.setVisibility(View.VISIBLE);
				
			} else if (lltClaimWithPointsFeedback != null) {

				lltClaimWithPointsFeedback.setVisibility(View.VISIBLE);
				StringBuilder feedback = new StringBuilder();

				// Both quiz variants share one branch; the correctness flag picks the icon and
				// text.
				if (typeIdInt == C.challengeType.quiz || typeIdInt == C.challengeType.quizrepeat) {
					// Specialize the feedback for quiz type and correctness.
					ImageView imgClaimQuizCorrect = (ImageView)rootView.findViewById(R.id.imgClaimQuizCorrect);
					ImageView imgClaimQuizWrong = (ImageView)rootView.findViewById(R.id.imgClaimQuizWrong);

					boolean correctAnswer = data.getBoolean(CORRECT_ANSWER);
					if (correctAnswer) {
						// Display Correct
						if (imgClaimQuizCorrect != null) {
							imgClaimQuizCorrect.setVisibility(View.VISIBLE);
						}
						feedback.append(getString(R.string.txt_claimfeedback_quizcorrect));
					} else {
						// Display Wrong
						if (imgClaimQuizWrong != null) {
							imgClaimQuizWrong.setVisibility(View.VISIBLE);
						}
						feedback.append(getString(R.string.txt_claimfeedback_quizwrong));

						String correctAnswerTxt = data.getString(CORRECT_ANSWER_TXT);
						// TextUtils.isEmpty treats both null and "" as absent, so the answer
						// header and text hide together in either case.
						boolean correctAnswerProvided = !TextUtils.isEmpty(correctAnswerTxt);

						// If not correct, then display the correct answer too (if it exists).
						TextView txtClaimQuizAnswerHeader = (TextView) rootView.findViewById(R.id.txtClaimQuizAnswerHeader);
						if (txtClaimQuizAnswerHeader != null) {
							txtClaimQuizAnswerHeader.setVisibility(correctAnswerProvided ? View.VISIBLE : View.GONE);
						}

						TextView txtClaimQuizAnswerText = (TextView) rootView.findViewById(R.id.txtClaimQuizAnswerText);
						if (txtClaimQuizAnswerText != null) {
							txtClaimQuizAnswerText.setVisibility(correctAnswerProvided ? View.VISIBLE : View.GONE);
							txtClaimQuizAnswerText.setText(correctAnswerTxt);
						}
					}

				} else if (typeIdInt == C.challengeType.normal || typeIdInt == C.challengeType.poll || typeIdInt == C.challengeType.qr) {
					// Specialize the feedback for standard/poll/qr type for completion.
					ImageView imgClaimStandard = (ImageView)rootView.findViewById(R.id.imgClaimStandard);

					if (imgClaimStandard != null) {
						imgClaimStandard.setVisibility(View.VISIBLE);
					}

					// The photo flag comes from the activity, not the response, and only changes
					// the text for normal, poll and qr claims.
					if (photoClaim) {
						feedback.append(getString(R.string.txt_claimfeedback_photo));
					} else {
						feedback.append(getString(R.string.txt_claimfeedback_standard));
					}
				}

				// Handle any additional feedback for game/challenge unlocks - quite subtle!
				TextView txtClaimPointsDesc = (TextView)rootView.findViewById(R.id.txtClaimPointsDesc);
				
				// Only one unlock sentence is added, and an unlocked game wins over an unlocked
				// challenge. The leading space separates it from any earlier text, so a correct
				// quiz that unlocked a game reads as the quiz-correct string, a space, then the
				// unlocked-game string.
				if (unlockedGame) {
					feedback.append(" ").append(getString(R.string.txt_claimfeedback_unlockedgame));
				} else if (unlockedChallenge) {
					feedback.append(" ").append(getString(R.string.txt_claimfeedback_unlockedchallenge));
				}
				
				// The text is replaced only when something was appended. A type matching no
				// branch, with no unlock, leaves the layout's own text in place.
				if (feedback != null && feedback.length() > 0 && txtClaimPointsDesc != null) {
					txtClaimPointsDesc.setText(feedback.toString());
				}

				// Get the points from the data itself, but pluralise it for good language.
				TextView txtClaimPoints = (TextView)rootView.findViewById(R.id.txtClaimPoints);
				if (txtClaimPoints != null) {
					int points = data.getInt(POINTS);
					// points serves both to choose the plural form and as its format argument. For
					// example, 1 selects the singular form and 5 the plural, each with the number
					// filled in.
					txtClaimPoints.setText(getQuantityString(R.plurals.plu_claimfeedback_points, points, points));
				}
			}

			// Check to see if the challenge has an appropriate completion message to show!
			String completionMessage = data.getString(COMPLETION_MSG);
			// An empty string is treated like null, so the completion block is only touched when
			// there is a message.
			if (completionMessage != null && !completionMessage.equals("")) {
				View lltCompletionMessage = rootView.findViewById(R.id.lltCompletionMessage);
				TextView txtCompletionMessageText = (TextView)rootView.findViewById(R.id.txtCompletionMessageText);
				
				if (lltCompletionMessage != null) {
					lltCompletionMessage.setVisibility(View.VISIBLE);
				}

				if (txtCompletionMessageText != null) {
					txtCompletionMessageText.setText(completionMessage);
				}
			}

			// Handle Personality quiz specifics - dependent on claim response to carry tag.
			MultiMap tag = data.getMap(TAG);

			// The personality-quiz result depends only on the response carrying a tag map; its
			// visibility is set either way.
			boolean hasTag = tag != null;

			// Prepare the quiz result sub section.
			ComponentUtil.setVisibility(rootView, R.id.ltPersonalityQuizResult, (hasTag ? View.VISIBLE : View.GONE));

			if (hasTag) {
				ComponentUtil.setText((TextView)rootView.findViewById(R.id.txtPersonalityQuizResultName), tag, TAG_NAME);
				ComponentUtil.setText((TextView)rootView.findViewById(R.id.txtPersonalityQuizResultDesc), tag, TAG_DESC);

				String tagImage = tag.getString(TAG_IMAGE);
				boolean hasImage = !TextUtils.isEmpty(tagImage);

				ImageView imgPersonalityQuizResultImage = (ImageView)rootView.findViewById(R.id.imgPersonalityQuizResultImage);
				if (imgPersonalityQuizResultImage != null && hasImage) {
					DisplayUtil.bindUrlImage(imgPersonalityQuizResultImage, tagImage, placeholderBadgeResId);
				}

				ComponentUtil.setVisibility(rootView, R.id.imgPersonalityQuizResultImage, (hasImage ? View.VISIBLE : View.GONE));
			}

			// Get the items list and load the LAST item only.
			boolean hasItem = false;
			String itemName = null;
			String itemDesc = null;
			String itemImageLarge = null;

			List<MultiMap> listItems = data.getList(ITEMS);
			if (listItems != null && listItems.size() > 0) {
				// Only the newest reward is shown. For a list of 3 items, index 2 is read and the
				// others are ignored; a null last entry leaves hasItem false, which hides the
				// block.
				int latestIndex = listItems.size()-1;
				if (listItems.get(latestIndex) != null) {
					hasItem = true;
					MultiMap item = listItems.get(latestIndex);
					itemName = item.getString(ITEM_NAME);
					itemDesc = item.getString(ITEM_DESC_AFTER);
					itemImageLarge = item.getString(ITEM_IMG_LRG);
				}
			}

			View rltFeedbackItem = rootView.findViewById(R.id.rltFeedbackItem);
			TextView txtItemName = (TextView)rootView.findViewById(R.id.txtItemName);
			TextView txtItemDesc = (TextView)rootView.findViewById(R.id.txtItemDesc);
			ImageView imgItemImage = (ImageView)rootView.findViewById(R.id.imgItemImage);

			if (rltFeedbackItem != null) {
	    		// When a block is present, it is shown or hidden on every display, so a later
	    		// response without items clears an earlier one.
	    		if (hasItem) {
	    			rltFeedbackItem.setVisibility(View.VISIBLE);
	        		ComponentUtil.setText(txtItemName, itemName);
	        		ComponentUtil.setText(txtItemDesc, itemDesc);
	        		if (imgItemImage != null && !TextUtils.isEmpty(itemImageLarge)) {
	    				DisplayUtil.bindUrlImage(imgItemImage, itemImageLarge, placeholderBadgeResId);
	        		}
	    		} else {
	    			rltFeedbackItem.setVisibility(View.GONE);
	    		}
			}
	    	
			ImageView imgClaimBackClose = (ImageView)rootView.findViewById(R.id.imgClaimBackClose);
			if (imgClaimBackClose != null) {
				// The fragment itself handles the tap, which routes to onClick below.
				imgClaimBackClose.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
        int viewResId = v.getId();
        switch (viewResId) {
        case R.id.imgClaimBackClose:
            // This local re-reads the host activity rather than using the field; finishing it
            // closes the feedback screen.
            ClaimFeedbackActivity activity = (ClaimFeedbackActivity)getActivity();
        	activity.finish();
            break;
        default:
            break;
        }
	}
}
