/*
 * Binds challenge records, each a MultiMap, into list rows and keeps those records in step with
 * user actions and app events. getView shows either a locked placeholder or the full content:
 * image, type icon, points and one of two footers. An INFO challenge gets a vote footer; any other
 * type gets an accept and claim footer. The setChallenge*, hideVoteButton, failVote and
 * setChallengeVotedFromHandler methods change keys on one item and call notifyDataSetChanged, so
 * the next getView pass redraws it. Two receivers hold the adapter weakly, are registered and
 * removed through subscribeToEvents and unsubscribeFromEvents, and pass completion events into the
 * same mutators.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.ChallengeCompleteEvent;
import com.zalvavik.whitelabel.broadcast.events.ChallengeVoteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChallengeAdapter extends GTListAdapter {

  /**
   * Item key under which getView caches the ChallengeType it builds from the type id and
   * photo-only flag, so later binds of that item skip the lookup.
   */
  public static final String CHALLENGE_TYPE_KEY = "challengeTypeEnum";
  /**
   * Item flag set by hideVoteButton and removed by failVote or setChallengeVotedFromHandler. While
   * it is present, getView makes the vote button invisible.
   */
  public static final String VOTE_PROCESSING = "voteProcessing";
  /**
   * These are static, so every instance shares them and each constructor call assigns them again.
   * The values are item key names, not data.
   */
  public static String ID,
      TITLE,
      CHALLENGE_TYPE,
      CHALLENGE_TYPE_ID,
      POINTS,
      IMG_LRG,
      IMG_MED,
      IMG_SML,
      IMG_TYPE,
      FOOTNOTE,
      EXPIRED_AT,
      UPDATED_AT,
      CREATED_AT,
      REPEAT,
      UNLOCKABLE,
      LOCATION_ONLY,
      PHOTO_ONLY,
      EXPIRED,
      RATINGS,
      CLAIM_NO,
      COMMENT_NO,
      LIKE_NO,
      ACCEPTED,
      BOOKMARKED,
      CLAIMED,
      RATED_LIKE,
      QUIZ_OPTIONS,
      QUIZ_OPTIONS_ID,
      QUIZ_OPTIONS_TITLE,
      QUIZ_OPTIONS_IMAGE,
      QUIZ_MULTI_SELECT,
      FIELDS,
      FIELD_ID,
      FIELD_TYPE,
      FIELD_TITLE,
      FIELD_REQUIRED,
      FIELD_OPTIONS,
      FIELD_OPTION_ID,
      FIELD_OPTION_TITLE,
      MEDIAS,
      MEDIAS_TYPE,
      MEDIAS_URL;

  /**
   * One listener serves every clickable row control. getView stores the row position in each
   * control's tag so the listener can tell rows apart.
   */
  private View.OnClickListener onClickListener;
  /**
   * Each receiver is created once per adapter, so unsubscribeFromEvents passes the same instance
   * that subscribeToEvents registered.
   */
  private ChallengeCompleteEventReceiver challengeCompleteEventReceiver;
  private ChallengeVoteCompleteEventReceiver challengeVoteCompleteEventReceiver;
  /**
   * Shown while a URL image loads; the no-photo drawable below is shown instead when the item has
   * no image URL at all.
   */
  private int placeholderChallengeResId;
  private int placeholderChallengeNoPhotoResId;

  public ChallengeAdapter(
      Context context,
      int viewResourceId,
      List<MultiMap> items,
      String[] projectionArray,
      View.OnClickListener onClickListener) {
    super(context, viewResourceId, items, projectionArray);

    this.onClickListener = onClickListener;
    this.challengeCompleteEventReceiver = new ChallengeCompleteEventReceiver(this);
    this.challengeVoteCompleteEventReceiver = new ChallengeVoteCompleteEventReceiver(this);
    this.placeholderChallengeResId = R.drawable.placeholder_banner_image_loading;
    this.placeholderChallengeNoPhotoResId = R.drawable.placeholder_challenge_photo;

    // Key names come from successive fields.getNext() calls, so the order of these assignments
    // decides which name each constant receives.
    ID = fields.getNext();
    TITLE = fields.getNext();
    CHALLENGE_TYPE = fields.getNext();
    CHALLENGE_TYPE_ID = fields.getNext();
    POINTS = fields.getNext();
    IMG_LRG = fields.getNext();
    IMG_MED = fields.getNext();
    IMG_SML = fields.getNext();
    IMG_TYPE = fields.getNext();
    FOOTNOTE = fields.getNext();
    EXPIRED_AT = fields.getNext();
    UPDATED_AT = fields.getNext();
    CREATED_AT = fields.getNext();
    REPEAT = fields.getNext();
    UNLOCKABLE = fields.getNext();
    LOCATION_ONLY = fields.getNext();
    PHOTO_ONLY = fields.getNext();
    EXPIRED = fields.getNext();
    RATINGS = fields.getNext();
    CLAIM_NO = fields.getNext();
    COMMENT_NO = fields.getNext();
    LIKE_NO = fields.getNext();
    ACCEPTED = fields.getNext();
    BOOKMARKED = fields.getNext();
    CLAIMED = fields.getNext();
    RATED_LIKE = fields.getNext();
    QUIZ_OPTIONS = fields.getNext();
    QUIZ_OPTIONS_ID = fields.getNext();
    QUIZ_OPTIONS_TITLE = fields.getNext();
    QUIZ_OPTIONS_IMAGE = fields.getNext();
    QUIZ_MULTI_SELECT = fields.getNext();
    FIELDS = fields.getNext();
    FIELD_ID = fields.getNext();
    // The assignment order here differs from the declaration order: FIELD_TITLE comes before
    // FIELD_TYPE, and further down MEDIAS_URL comes before MEDIAS_TYPE. Only the assignment order
    // affects the values.
    FIELD_TITLE = fields.getNext();
    FIELD_TYPE = fields.getNext();
    FIELD_REQUIRED = fields.getNext();
    FIELD_OPTIONS = fields.getNext();
    FIELD_OPTION_ID = fields.getNext();
    FIELD_OPTION_TITLE = fields.getNext();
    MEDIAS = fields.getNext();
    MEDIAS_URL = fields.getNext();
    MEDIAS_TYPE = fields.getNext();
  }

  @Override
  protected View setupView(int position, View convertView, ViewGroup parent) {
    // Runs only the static wiring: link color and click listeners on the six controls. Per-row
    // state and position tags are applied later in getView.
    View view = super.setupView(position, convertView, parent);

    TextView txtTitle = (TextView) ViewHolder.get(view, R.id.txtChallengeTitle);
    if (txtTitle != null) {
      txtTitle.setLinkTextColor(res.getColor(R.color.linktext));
    }

    ComponentUtil.setOnClickListener(ViewHolder.get(view, R.id.btnChallengeVote), onClickListener);
    ComponentUtil.setOnClickListener(ViewHolder.get(view, R.id.btnChallengeAccept), onClickListener);
    ComponentUtil.setOnClickListener(ViewHolder.get(view, R.id.btnChallengeClaim), onClickListener);
    ComponentUtil.setOnClickListener(ViewHolder.get(view, R.id.ltChallengeClaims), onClickListener);
    ComponentUtil
        .setOnClickListener(ViewHolder.get(view, R.id.btnChallengeOverflow), onClickListener);
    ComponentUtil
        .setOnClickListener(ViewHolder.get(view, R.id.btnChallengeOverflowVote), onClickListener);

    return view;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);

    // A null row from the superclass is passed through without binding.
    if (view == null) {
      return null;
    }

    MultiMap item = items.get(position);
    boolean isUnlockable = item.getBoolean(UNLOCKABLE);

    View ltChallengeItemContent = ViewHolder.get(view, R.id.ltChallengeItemContent);
    ImageView imgChallengeTypeIcon = (ImageView) ViewHolder.get(view, R.id.imgChallengeTypeIcon);
    ImageView imgItem = (ImageView) ViewHolder.get(view, R.id.imgChallengeItem);
    TextView txtChallengeAwardedPoints = (TextView) ViewHolder
        .get(view, R.id.txtChallengeAwardedPoints);

    // Binding happens only when all three of these views exist; otherwise the row is returned as
    // the superclass produced it.
    if (ltChallengeItemContent != null && imgItem != null && imgChallengeTypeIcon != null) {
      // Show the content unless the challenge is unlockable and not yet accepted
      if (!isUnlockable || item.getBoolean(ACCEPTED)) {
        ltChallengeItemContent.setVisibility(View.VISIBLE);

        String imgUrlLrg = item.getString(IMG_LRG);
        String imgUrlMed = item.getString(IMG_MED);

        // Worked cases: medium "m.jpg" and large "l.jpg" load the medium URL; an empty medium with
        // large "l.jpg" loads the large one; both empty set the no-photo drawable with no URL
        // load.
        if (!TextUtils.isEmpty(imgUrlLrg) || !TextUtils.isEmpty(imgUrlMed)) {
          if (!TextUtils.isEmpty(imgUrlMed)) {
            // Prefer the medium image
            DisplayUtil.bindUrlImage(imgItem, imgUrlMed, placeholderChallengeResId);
          } else {
            // Fall back to the large image
            DisplayUtil.bindUrlImage(imgItem, imgUrlLrg, placeholderChallengeResId);
          }
        } else {
          imgItem.setImageDrawable(res.getDrawable(placeholderChallengeNoPhotoResId));
        }

        // The type is computed on first bind and stored in the item. After that, changes to
        // CHALLENGE_TYPE_ID or PHOTO_ONLY on the same item do not change the cached type.
        ChallengeType challengeTypeObject = (ChallengeType) item.get(CHALLENGE_TYPE_KEY);
        if (challengeTypeObject == null) {
          int typeId = item.getInt(CHALLENGE_TYPE_ID);
          boolean photoOnly = item.getBoolean(PHOTO_ONLY);
          challengeTypeObject = ChallengeType.from(typeId, photoOnly);
          item.put(CHALLENGE_TYPE_KEY, challengeTypeObject);
        }

        imgChallengeTypeIcon.setVisibility(View.VISIBLE);
        imgChallengeTypeIcon.setImageResource(challengeTypeObject.getIconResourceId());

        int challengePoints;
        // POINTS is read when the key exists or when the type is one of these four. Otherwise the
        // default from the integer resource is used. For example, a POLL item without a POINTS key
        // gets the resource default.
        if (item.containsKey(POINTS) || challengeTypeObject == ChallengeType.PERSONALITY_QUIZ
            || challengeTypeObject == ChallengeType.MULTIFIELD
            || challengeTypeObject == ChallengeType.MULTIFIELD_PHOTO
            || challengeTypeObject == ChallengeType.API) {
          challengePoints = item.getInt(POINTS);
        } else {
          challengePoints = res.getInteger(R.integer.setting_challenge_default_points);
        }

        // Points are hidden for POLL and INFO and whenever the value is zero or less. The text is
        // still set in every case: 25 gives a visible "+25", while 0 gives a hidden "+0".
        ComponentUtil.setVisibility(txtChallengeAwardedPoints,
            challengeTypeObject == ChallengeType.POLL || challengeTypeObject == ChallengeType.INFO ||
            challengePoints <= 0 ? View.GONE : View.VISIBLE
        );
        ComponentUtil.setText(txtChallengeAwardedPoints, "+" + challengePoints);

        TextView txtTitle = (TextView) ViewHolder.get(view, R.id.txtChallengeTitle);

        if (txtTitle != null) {
          TextUtil.setLinkableText(txtTitle, item.getString(TITLE));
        }

        View ltChallengeFooter = ViewHolder.get(view, R.id.ltChallengeFooter);
        View ltChallengeVoteFooter = ViewHolder.get(view, R.id.ltChallengeVoteFooter);

        if (ltChallengeFooter != null && ltChallengeVoteFooter != null) {
          //Binding for INFO type
          if (challengeTypeObject == ChallengeType.INFO) {
            // An INFO row swaps the accept/claim footer for the vote footer. The other branch
            // makes the opposite swap, so recycled rows never show both.
            ltChallengeFooter.setVisibility(View.GONE);

            TextView txtChallengeVotesCount = (TextView) ViewHolder
                .get(view, R.id.txtChallengeVotesCount);
            TextView txtChallengeVotesText = (TextView) ViewHolder
                .get(view, R.id.txtChallengeVotesText);

            // The votes label is only null-checked here; only the count text is written.
            if (txtChallengeVotesCount != null && txtChallengeVotesText != null) {
              int votes = item.getInt(LIKE_NO);
              txtChallengeVotesCount.setText(String.valueOf(votes));
            }

            ImageView btnChallengeVote = (ImageView) ViewHolder.get(view, R.id.btnChallengeVote);
            if (btnChallengeVote != null) {
              // The background reflects RATED_LIKE, which setChallengeVoted and
              // setChallengeVotedFromHandler toggle.
              if (item.getBoolean(RATED_LIKE)) {
                btnChallengeVote
                    .setBackgroundDrawable(res.getDrawable(R.drawable.challenge_btn_voted));
              } else {
                btnChallengeVote.setBackgroundDrawable(res.getDrawable(R.drawable.challenge_btn_vote));
              }

              if (item.getBoolean(VOTE_PROCESSING)) {
                // Hide the vote button while the vote is processing
                btnChallengeVote.setVisibility(View.INVISIBLE);
              } else {
                btnChallengeVote.setVisibility(View.VISIBLE);
              }

              // Lets the shared click listener find this row's item by position.
              btnChallengeVote.setTag(position);
            }

            ltChallengeVoteFooter.setVisibility(View.VISIBLE);
          } else {
            ltChallengeVoteFooter.setVisibility(View.GONE);

            View ltCTAButton = ViewHolder.get(view, R.id.ltChallengeCTAButton);

            if (ltCTAButton != null) {
              // Reset to GONE first because rows are recycled; only claimable types turn it back
              // on.
              ltCTAButton.setVisibility(View.GONE);

              if (challengeTypeObject.isClaimable()) {
                ltCTAButton.setVisibility(View.VISIBLE);

                TextView btnAccept = (TextView) ViewHolder.get(view, R.id.btnChallengeAccept);
                TextView btnClaim = (TextView) ViewHolder.get(view, R.id.btnChallengeClaim);
                TextView btnExpired = (TextView) ViewHolder.get(view, R.id.btnChallengeExpired);

                if (btnAccept != null && btnClaim != null && btnExpired != null) {
                  // All three buttons are hidden, Claim is re-enabled and its text reset before
                  // the item's state is applied. Without this, a recycled row would keep the
                  // previous item's buttons.
                  btnAccept.setVisibility(View.GONE);
                  btnClaim.setVisibility(View.GONE);
                  btnClaim.setEnabled(true);
                  btnExpired.setVisibility(View.GONE);

                  btnClaim.setText(R.string.txt_challenge_btn_claim_challenge);

                  // Expired shows only the Expired button. Otherwise Accept is shown until
                  // ACCEPTED is set, then Claim. CLAIMED turns Claim into a disabled "completed"
                  // label; if CLAIMED is set while ACCEPTED is not, that label stays hidden.
                  if (!item.getBoolean(EXPIRED)) {
                    if (!item.getBoolean(ACCEPTED)) {
                      btnAccept.setVisibility(View.VISIBLE);
                    } else {
                      btnClaim.setVisibility(View.VISIBLE);
                    }

                    // Claimed challenges show as completed
                    if (item.getBoolean(CLAIMED)) {
                      btnClaim.setText(R.string.txt_challenge_btn_challenge_completed);
                      btnClaim.setEnabled(false);
                    }
                  } else {
                    btnExpired.setVisibility(View.VISIBLE);
                  }

                  btnAccept.setTag(position);
                  btnClaim.setTag(position);
                }
              }
            }

            TextView txtAcceptsCount = (TextView) ViewHolder
                .get(view, R.id.txtChallengeAcceptsCount);
            TextView txtAcceptsText = (TextView) ViewHolder
                .get(view, R.id.txtChallengeAcceptsText);

            if (txtAcceptsCount != null && txtAcceptsText != null) {
              // RATINGS is shown as the accepts count; setChallengeAccepted increments it.
              int ratings = item.getInt(RATINGS);
              txtAcceptsCount.setText(String.valueOf(ratings));
            }

            TextView txtClaimsCount = (TextView) ViewHolder
                .get(view, R.id.txtChallengeClaimsCount);
            TextView txtClaimsText = (TextView) ViewHolder
                .get(view, R.id.txtChallengeClaimsText);
            
            if (txtClaimsCount != null && txtClaimsText != null) {
              int no_claims = item.getInt(CLAIM_NO);
              txtClaimsCount.setText(String.valueOf(no_claims));
              // The claims layout gets no null check of its own; it is reached only after both
              // claim text views were found.
              ViewHolder.get(view, R.id.ltChallengeClaims).setTag(position);
            }

            ltChallengeFooter.setVisibility(View.VISIBLE);
          }

          View btnOverflow = ViewHolder.get(view, R.id.btnChallengeOverflow);
          View btnOverflowVote = ViewHolder.get(view, R.id.btnChallengeOverflowVote);

          // Overflow tags are set for both footers whatever the type. Visibility then depends only
          // on C.optionsMenu.exists.
          if (btnOverflow != null) {
            btnOverflow.setTag(position);
          }

          if (btnOverflowVote != null) {
            btnOverflowVote.setTag(position);
          }

          ComponentUtil.setVisibility(btnOverflow, C.optionsMenu.exists ? View.VISIBLE : View.GONE);
          ComponentUtil.setVisibility(btnOverflowVote, C.optionsMenu.exists ? View.VISIBLE : View.GONE);
        }
      } else {
        // Locked branch: an unlockable challenge not yet accepted hides its content, type icon and
        // points and shows the locked drawable.
        ltChallengeItemContent.setVisibility(View.GONE);
        imgChallengeTypeIcon.setVisibility(View.GONE);

        ComponentUtil.setVisibility(txtChallengeAwardedPoints, View.GONE);

        imgItem.setImageResource(R.drawable.placeholder_challenge_locked);
      }
    }

    return view;
  }

  @Override
  public String getIdKeyName() {
    // The key name the superclass uses to identify items by id.
    return ID;
  }

  public void setChallengeClaimed(String challengeId) {
    // A null from the id lookup is ignored by the MultiMap overload.
    MultiMap challenge = getItemById(challengeId);
    setChallengeClaimed(challenge);
  }

  public void setChallengeClaimed(int position) {
    // Position overloads index the items list directly; the position must be within its bounds.
    MultiMap challenge = items.get(position);
    setChallengeClaimed(challenge);
  }

  public void setChallengeClaimed(MultiMap challenge) {
    if (challenge != null) {
      // Each call adds one claim, so calling twice for the same challenge counts it twice. For
      // example, CLAIM_NO 4 becomes 5 and CLAIMED is set to true.
      int claims = challenge.getInt(CLAIM_NO);

      challenge.putInt(CLAIM_NO, claims + 1);
      challenge.putBoolean(CLAIMED, true);

      notifyDataSetChanged();
    }
  }

  public void setChallengeAccepted(String challengeId) {
    MultiMap challenge = getItemById(challengeId);
    setChallengeAccepted(challenge);
  }

  public void setChallengeAccepted(int position) {
    MultiMap challenge = items.get(position);
    setChallengeAccepted(challenge);
  }

  public void setChallengeAccepted(MultiMap challenge) {
    if (challenge != null) {
      // Acceptance is counted in RATINGS, the same key the accepts counter displays. A count of 7
      // becomes 8 and ACCEPTED is set to true.
      int accepts = challenge.getInt(RATINGS);

      challenge.putInt(RATINGS, accepts + 1);
      challenge.putBoolean(ACCEPTED, true);

      notifyDataSetChanged();
    }
  }

  public void setChallengeBookmarked(String challengeId, boolean bookmarked) {
    MultiMap challenge = getItemById(challengeId);
    setChallengeBookmarked(challenge, bookmarked);
  }

  public void setChallengeBookmarked(int position, boolean bookmarked) {
    MultiMap challenge = items.get(position);
    setChallengeBookmarked(challenge, bookmarked);
  }

  public void setChallengeBookmarked(MultiMap challenge, boolean bookmarked) {
    if (challenge != null) {
      // Only the flag changes; no counter is kept for bookmarks.
      challenge.putBoolean(BOOKMARKED, bookmarked);

      notifyDataSetChanged();
    }
  }

  public void setChallengeVoted(String challengeId) {
    MultiMap challenge = getItemById(challengeId);
    setChallengeVoted(challenge);
  }

  public void setChallengeVoted(MultiMap challenge) {
    if (challenge != null) {
      // The vote is a toggle driven by RATED_LIKE. With 10 votes and no like, the item becomes 11
      // and liked; calling again returns it to 10 and not liked.
      int votes = challenge.getInt(ChallengeAdapter.LIKE_NO);
      boolean voted = !challenge.getBoolean(ChallengeAdapter.RATED_LIKE);

      if (voted) {
        challenge.putInt(ChallengeAdapter.LIKE_NO, votes + 1);
      } else {
        challenge.putInt(ChallengeAdapter.LIKE_NO, votes - 1);
      }

      challenge.putBoolean(ChallengeAdapter.RATED_LIKE, !challenge.getBoolean(ChallengeAdapter.RATED_LIKE));

      notifyDataSetChanged();
    }
  }

  public void subscribeToEvents() {
    // The application context is used for the bus lookup. Each call to this method should be
    // matched by unsubscribeFromEvents with the same receiver instances.
    LocalEventBus
        .getInstance(context.getApplicationContext())
        .subscribe(ChallengeCompleteEvent.class, challengeCompleteEventReceiver);

    LocalEventBus
        .getInstance(context.getApplicationContext())
        .subscribe(ChallengeVoteCompleteEvent.class, challengeVoteCompleteEventReceiver);
  }

  public void unsubscribeFromEvents() {
    LocalEventBus
        .getInstance(context.getApplicationContext())
        .unsubscribe(challengeCompleteEventReceiver);

    LocalEventBus
        .getInstance(context.getApplicationContext())
        .unsubscribe(challengeVoteCompleteEventReceiver);
  }

  public void hideVoteButton(int position) {
    // Marks the item so getView hides its vote button until failVote or
    // setChallengeVotedFromHandler clears the flag.
    MultiMap challenge = (MultiMap) getItem(position);
    challenge.putBoolean(VOTE_PROCESSING, true);

    // Hide the vote button while the vote is processing
    notifyDataSetChanged();
  }

  public void failVote(int position) {
    MultiMap challenge = items.get(position);
    // Clearing the flag brings the button back; the like count and RATED_LIKE stay as they were.
    challenge.remove(VOTE_PROCESSING);

    notifyDataSetChanged();
  }

  public void setChallengeVotedFromHandler(int position, int newLikes) {
    MultiMap challenge = items.get(position);
    // A non-negative count replaces LIKE_NO; a negative one keeps the current count. In both cases
    // RATED_LIKE is toggled and the processing flag cleared. For example, newLikes -1 with 12
    // likes keeps 12 and flips the like state.
    if (newLikes >= 0) {
      challenge.putInt(ChallengeAdapter.LIKE_NO, newLikes);
    }
    challenge.putBoolean(ChallengeAdapter.RATED_LIKE, !challenge.getBoolean(ChallengeAdapter.RATED_LIKE));
    challenge.remove(VOTE_PROCESSING);

    notifyDataSetChanged();
  }

  /**
   * The adapter is held by a weak reference, so the bus subscription does not keep it alive. Once
   * it is collected, events are dropped.
   */
  private static class ChallengeCompleteEventReceiver extends LocalEventReceiver<ChallengeCompleteEvent> {

    private WeakReference<ChallengeAdapter> adapterWeakReference;

    ChallengeCompleteEventReceiver(ChallengeAdapter adapter) {
      adapterWeakReference = new WeakReference<>(adapter);
    }

    @Override
    public void onEvent(ChallengeCompleteEvent event) {
      ChallengeAdapter adapter = adapterWeakReference.get();

      if (adapter != null) {
        // Update Claim UI
        adapter.setChallengeClaimed(event.getChallengeId());

        // Update Accept UI for all unlocked challenges
        String[] unlockedChallenges = event.getUnlockedChallengeIds();
        if (unlockedChallenges != null) {
          for (String unlocked : unlockedChallenges) {
            if (unlocked != null) {
              adapter.setChallengeAccepted(unlocked);
            }
          }
        }
      }
    }
  }

  private static class ChallengeVoteCompleteEventReceiver
      extends LocalEventReceiver<ChallengeVoteCompleteEvent> {

    private WeakReference<ChallengeAdapter> adapterWeakReference;

    ChallengeVoteCompleteEventReceiver(ChallengeAdapter adapter) {
      adapterWeakReference = new WeakReference<>(adapter);
    }

    @Override
    public void onEvent(ChallengeVoteCompleteEvent event) {
      ChallengeAdapter adapter = adapterWeakReference.get();

      if (adapter != null) {
        adapter.setChallengeVoted(event.getChallengeId());
      }
    }
  }
}
