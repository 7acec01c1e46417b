/*
 * An Android screen for claiming a challenge. It reads the challenge details from a parameter
 * bundle, builds the input area that fits the ChallengeType (free text, photo, quiz options or
 * multiple typed fields), and checks what the user enters. The claim is sent as an Intent to
 * ClaimChallengeService. A claim starts with a session check and is submitted only when the call()
 * callback sees an open session. A photo travels from the attach dialog to the camera or gallery,
 * then through onActivityResult to a square crop, and finally into onPhotoAttached. A Facebook
 * share checkbox tracks the session's publish permissions and a stored preference.
 */
package com.zalvavik.whitelabel.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.component.type.MultiFieldType;
import com.zalvavik.whitelabel.component.view.LocalFileImageButton;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.exception.GTWrapperException;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.service.ClaimChallengeService;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.translation.JSONTranslator;
import com.zalvavik.whitelabel.ui.adapter.ChallengeAdapter;
import com.zalvavik.whitelabel.ui.dialog.AttachPhotoDialogFragment;
import com.zalvavik.whitelabel.ui.dialog.ConfirmDialogFragment;
import com.zalvavik.whitelabel.ui.exception.UserInputException;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DateUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.FileUtil;
import com.zalvavik.whitelabel.util.IntentUtil;
import com.zalvavik.whitelabel.util.ParseUtil;
import com.zalvavik.whitelabel.util.TagUtil;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * The activity is its own click, focus, attach-photo, date-set and confirm listener, so views and
 * dialogs all report back to this instance. The session check result arrives through the
 * overridden call().
 */
public class ClaimChallengeActivity extends GTDetailActivity implements View.OnClickListener,
	View.OnFocusChangeListener, AttachPhotoDialogFragment.AttachPhotoDialogListener,
		DateUtil.OnDateSetListener, ConfirmDialogFragment.ConfirmDialogListener
{

	/* Bundle Param Keys */
	public static final String		CHALLENGE_TYPE					= "challengeType";
	public static final String		TITLE							= "challengeTitle";
	public static final String		FOOTNOTE						= "challengeFootnote";
	public static final String		IMAGE							= "challengeImage";
	public static final String		MEDIAS							= "challengeMedias";
	public static final String		MEDIA_TYPE						= "challengeMedias.type";
	public static final String		MEDIA_URL						= "challengeMedias.url";
	public static final String		IS_URL_ENTRY					= "challengeClaim.isURLEntry";
	/**
	 * Also used as the extra key for the list position in the claim Intent that submitClaim
	 * builds.
	 */
	public static final String		POSITION						= "item.position";
	/**
	 * Extra key that submitClaim fills from getObjectId() when it sends the claim.
	 */
	public static final String		ID								= "challengeId";

	/* Facebook Preference Key */
	private static final String	FACEBOOK_PUBLISH_OPTION			= "claimChallenge.publishOption";

	/* Saved State Key */
	private static final String	PENDING_PUBLISH_KEY				= "pendingPublishReauthorization";

	/* Claim Intent Params */
	public static final String		CLAIM_POST_FACEBOOK				= "postFacebook";
	public static final String		CLAIM_POST_TWITTER				= "postTweet";
	/**
	 * Holds the same string as CHALLENGE_TYPE, so both constants address one Bundle or Intent
	 * entry.
	 */
	public static final String		CLAIM_CHALLENGE_TYPE			= "challengeType";
	public static final String		CLAIM_TEXT						= "claimText";
	public static final String		CLAIM_OPTION_ID					= "claimOptionId";
	public static final String		CLAIM_OPTION_ID_LIST			= "claimOptionIdList";
	public static final String		CLAIM_OPTION_ID_LIST_JSON		= "claimOptionIdListJson";
	/**
	 * In the parameter bundle this key carries the claim text for URL-entry claims.
	 * unpackParamBundle copies it into verifiedClaimText.
	 */
	public static final String		CLAIM_URL						= "URL";
	public static final String		CLAIM_FILE_PATH					= "claimFilePath";
	/**
	 * Key under which imageUri is saved and restored across instance state.
	 */
	public static final String		CLAIM_FILE_URI					= "imageUri";
	public static final String		CLAIM_FILE_TYPE					= "claimFileType";
	public static final String		CLAIM_MULTIFIELD_ENTRIES		= "claimMultifieldEntries";
	public static final String		CLAIM_FIELD_ID					= "field_id";
	public static final String		CLAIM_FIELD_ENTRY				= "field_entry";

	/* Quiz Option List JSON Keys */
	public static final String		QUIZ_OPTIONS					= "quizOptions";
	public static final String		QUIZ_MULTI_SELECT				= "multiSelect";
	public static final String		QUIZ_OPTIONS_TITLE				= "title";
	/**
	 * QUIZ_OPTIONS_ID reads an option's id from an option map. QUIZ_OPTIONS_ID_LIST_ID writes each
	 * entry of the multi-select JSON list, for example [{"id":"a"},{"id":"b"}].
	 */
	public static final String		QUIZ_OPTIONS_ID					= "id";
	public static final String		QUIZ_OPTIONS_ID_LIST_ID			= "id";
	public static final String		QUIZ_OPTIONS_IMAGE				= "image";

	/* MultiField List JSON Keys */
	public static final String		FIELDS							= "fields";
	public static final String		FIELD_REQUIRED					= "required";
	public static final String		FIELD_TITLE						= "title";
	public static final String		FIELD_ID						= "id";
	public static final String		FIELD_TYPE						= "type";
	public static final String		FIELD_OPTIONS					= "options";
	public static final String		FIELD_OPTION_TITLE				= "title";
	public static final String		FIELD_OPTION_ID					= "id";
	/**
	 * Key inside each field map where the user's entry is stored. For OPTION fields it is read as
	 * an int; for other fields it is read as a string.
	 */
	public static final String		FIELD_INPUT						= "fieldInput";
	/**
	 * Set by onFocusChange to record whether the field's EditText currently has focus.
	 */
	public static final String		FIELD_FOCUSED					= "fieldFocused";

	/* Fields Array Index */
	public static final String		FIELDS_DATA_ARRAY				= "fieldsDataArray";

	/* ActivityResult Intent Code */
	protected static final int		CAMERA_INTENT					= 11;
	/**
	 * Request codes that onActivityResult switches on. Only FB_PERMISSIONS_CODE is handled when
	 * the result is not RESULT_OK.
	 */
	protected static final int		GALLERY_INTENT					= 12;
	protected static final int		FB_PERMISSIONS_CODE				= 13;
	public static final int			PIC_CROP_INTENT					= 14;

	/* Nested Activity Intent Code */
	public static final int			CLAIM_INTENT					= 0X1C3;

	/* Fragment Constants */
	private static final int		FRAGMENT_COUNT					= 1;
	/**
	 * Index of the single slot in fragments. hideLoadingFragment passes -1 instead of a slot
	 * index.
	 */
	private static final int		LOADING							= 0;

	/* Photo Default Settings */
	@SuppressWarnings("javadoc")
	public static final String		DEFAULT_PHOTO_MIME_TYPE			= "image/jpeg";
	@SuppressWarnings("javadoc")
	public static final String		DEFAULT_PHOTO_EXTENSION			= "";

	/* Permissions required to post to Facebook successfully */
	private static final List<String> PUBLISH_PERMISSIONS			=
		Arrays.asList(App.getContext().getResources().getStringArray(R.array.setting_fb_publish_permissions));

	/**
	 * The media kind used throughout the photo flow: camera and crop output files, the gallery
	 * MIME filter, and the check that a picked file is an image.
	 */
	public static FileUtil.MediaType IMAGE_MEDIA_TYPE = FileUtil.MediaType.IMAGE;

	/* Whether this app uses Facebook */
	private static final boolean	HAS_FACEBOOK					= App.getContext().getResources().getBoolean(R.bool.setting_login_facebook);

	/* Variables */
	private String challengeTitle;
	private String challengeImage;
	private String challengeFootnote;
	private ChallengeType type;
	/**
	 * List position passed through to the claim Intent. It stays -1 when the bundle carries no
	 * POSITION, which is also BundleBuilder's default.
	 */
	private int position = -1;
	/**
	 * Index into options of the last tapped option; -1 means none yet. In multi-select mode it is
	 * reset to 0 after every tap.
	 */
	private int optionSelected = -1;
	private List<MultiMap> options;
	/**
	 * Maps each field id (only ids above 0) to its field map, in the order of the source list, so
	 * views are inflated in that order. It is rebuilt from the FIELDS_DATA_ARRAY saved state when
	 * present.
	 */
	private LinkedHashMap<Integer, MultiMap> multifieldsDataArray;
	/**
	 * Field views keyed by field id. onCreate creates it while looping, so it stays null when
	 * there are no fields; every reader either checks for null or loops over that same empty map.
	 */
	private SparseArray<View> multifieldsViewArray;
	private List<MultiMap> medias;
	private List<MultiMap> multifieldsSource;
	/**
	 * Ids of the options chosen in multi-select mode. It is a set, so tapping the same option
	 * twice cannot store its id twice.
	 */
	private Set<String> optionsSelected;
	/**
	 * Set only by onPhotoAttached or by a restored bundle. submitClaim attaches the file only when
	 * both the path and imageMimeType are non-empty.
	 */
	private String imageFilePath;
	private String imageMimeType;
	/**
	 * When true, onCreate submits the claim at once without building any input UI, and
	 * verifyUserInput accepts without checks.
	 */
	private boolean isURLEntry = false;


	/**
	 *
	 * @param id
	 * @param claimTitle
	 * @param claimImage
	 * @param claimFootnote
	 * @param challengeType
	 * @param position
	 * @param isUrlEntry
	 * @param claimUrl
	 * @param quizMultiSelect
	 * @param quizOptions
	 * @param multiFields
	 * @param medias
	 * @return the bundle containing and holding challenge details
	 */
	public static Bundle generateParameterBundle(final String id, final String claimTitle, final String claimImage,
			final String claimFootnote, final ChallengeType challengeType, final int position, final boolean isUrlEntry,
			final String claimUrl, final boolean quizMultiSelect, final List<MultiMap> quizOptions,
				final List<MultiMap> multiFields, final List<MultiMap> medias)
	{
		// Starts from the one-argument overload for the id. Each optional value is then added only
		// when non-null, so unpackParamBundle's containsKey checks can tell absent values from
		// present ones.
		Bundle bundle = generateParameterBundle(id);

		if (claimTitle != null) {
			bundle.putString(TITLE, claimTitle);
		}

		if (claimImage != null) {
			bundle.putString(IMAGE, claimImage);
		}

		if (claimFootnote != null) {
			bundle.putString(FOOTNOTE, claimFootnote);
		}

		if (challengeType != null) {
			bundle.putSerializable(CHALLENGE_TYPE, challengeType);
		}

		// Position and both flags are always written; BundleBuilder supplies -1 and false when
		// they were never set.
		bundle.putInt(POSITION, position);

		bundle.putBoolean(IS_URL_ENTRY, isUrlEntry);

		if (claimUrl != null) {
			bundle.putString(CLAIM_URL, claimUrl);
		}

		bundle.putBoolean(QUIZ_MULTI_SELECT, quizMultiSelect);

		if (quizOptions != null) {
			// The cast requires the runtime list to implement Serializable. A list that does not
			// throws ClassCastException here.
			bundle.putSerializable(QUIZ_OPTIONS, (Serializable) quizOptions);
		}

		if (multiFields != null) {
			bundle.putSerializable(FIELDS, (Serializable) multiFields);
		}

		if (medias != null) {
			bundle.putSerializable(MEDIAS, (Serializable) medias);
		}

		return bundle;
	}


	/**
	 * True from the moment publish permissions are requested until the Facebook result is handled
	 * or the token is updated. While true, onClick will not send a second request. It is kept
	 * across recreation under PENDING_PUBLISH_KEY.
	 */
	private boolean	pendingPublishReauthorization	= false;
	/**
	 * Looked up by drawFacebookCheckbox. When the layout has no such view, submitClaim leaves
	 * CLAIM_POST_FACEBOOK out of the Intent.
	 */
	private CheckBox				cbFacebookShare;
	/**
	 * Either the camera output file URI or the content URI returned by the gallery.
	 * onActivityResult hands it to performCrop.
	 */
	private Uri						imageUri;
	private boolean quizMultiSelect;
	private UiLifecycleHelper facebookUiHelper;
	private WebView webChallengeMedia;
	/**
	 * Text that goes into the claim. It comes from etClaimText during verifyUserInput, or from
	 * CLAIM_URL for URL-entry claims.
	 */
	private String verifiedClaimText;
	/**
	 * URL of the first media item, possibly rewritten to a player URL. loadVideo reads it on
	 * create and on every resume.
	 */
	private String embedMedia;


	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_claim_challenge);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so any use of it during the parent's onCreate sees
		// true.
		delaySessionCheck = true;
		super.onCreate(savedInstanceState);
		// The Facebook helper exists only when the app uses Facebook. onSaveInstanceState
		// therefore checks facebookUiHelper for null.
		if (HAS_FACEBOOK) {
			initUiHelper(savedInstanceState);
		}

		if (savedInstanceState != null) {
			pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
		}

		setABTitle(getString(R.string.title_claim_challenge));

		// The result starts as cancelled, and no path in this class changes it.
		setResult(RESULT_CANCELED, null);

		// URL-entry flow. The session check is started and the activity finishes at once; the
		// callback later runs submitClaim, which takes its text from verifiedClaimText because
		// verifyUserInput returns true for URL entries.
		if (isURLEntry) {
			checkSessionAndSubmitClaim();
			finish();
		}
		else if (type == null) {
			App.resolveException(new APIException("Invalid or nonexistent challenge type."));
			finish();
		}
		else if (type == ChallengeType.INVITATION) {
			App.resolveException(
					GTWrapperException.wrapException(new Exception(), getString(R.string.txt_failure_unsupported_challengetype)
					+ getString(R.string.txt_challenge_type_name) + getString(R.string.txt_challenge_type_name_invitation))
				.makeNoise());
			finish();
		}
		else {
			// From here each view lookup is null-checked, so a layout without a given view just
			// skips that part of the setup.
			final ImageView imgChallengeProfile = (ImageView) findViewById(R.id.imgChallengeProfile);

			if (imgChallengeProfile != null)
	        {
	            if (challengeImage != null)
	            {
	                DisplayUtil.bindUrlImage(imgChallengeProfile, challengeImage,
	                        R.drawable.placeholder_banner_image_loading);
	            }
	            else
	            {
	                imgChallengeProfile.setImageDrawable(getResources()
	                        .getDrawable(R.drawable.placeholder_challenge_photo));
	            }

	            imgChallengeProfile.setOnClickListener(this);
	        }

	        webChallengeMedia = (WebView) findViewById(R.id.webChallengeMedia);
			if(webChallengeMedia != null)
			{
				// Only the first entry of medias is shown.
				if(medias != null && medias.size() > 0)
				{
					//Getting only the first object for media Array
					MultiMap singleMedia = MultiMap.getMultiMapFromHashMap(medias.get(0));

		            if(singleMedia != null)
		            {
		                String mediaType = singleMedia.getString(ChallengeAdapter.MEDIAS_TYPE);
		                embedMedia = singleMedia.getString(ChallengeAdapter.MEDIAS_URL);

		                if(mediaType.toLowerCase().equals("vimeo") || embedMedia.contains("https://vimeo.com"))
		                {
		                	/*Extraction of Vimeo ID and rebuilding the URL to embed vimeo videos effectively*/
		                	String videoId = embedMedia.substring(embedMedia.lastIndexOf('/') + 1, embedMedia.length());

		                	embedMedia = "https://player.vimeo.com/video/" + videoId;

		                	// Writes the rebuilt URL back into the media map under the same key.
		                	singleMedia.putString(ChallengeAdapter.MEDIAS_URL, embedMedia);
		                }

			            if(singleMedia != null)
						{
							if (imgChallengeProfile != null)
						   	{
								/*So placeholder is loaded before challenge icon pic*/
								DisplayUtil.bindResourceImage(imgChallengeProfile, R.drawable.placeholder_media_loading);
						   	}

							webChallengeMedia.setBackgroundColor(this.getResources().getColor(R.color.transparent));
							webChallengeMedia.setVisibility(View.VISIBLE);
							// activateWebView returns the WebView to use, so the field is
							// reassigned to its result before loadVideo reads it.
							webChallengeMedia = DisplayUtil.activateWebView(webChallengeMedia, this);
							loadVideo();
						}
		            }
		        }
			}

		    final TextView txtTitle = (TextView)findViewById(R.id.txtClaimTitle);

		    if (txtTitle != null)
			{
				txtTitle.setText(challengeTitle);
			}

		    final TextView txtFootnote = (TextView)findViewById(R.id.txtFootnote);
		    if (txtFootnote != null && challengeFootnote != null) {
				txtFootnote.setVisibility(View.VISIBLE);
				txtFootnote.setText(challengeFootnote);
			}

		    // Custom-XML types hide the whole normal claim layout, including its text box and
		    // attach button.
		    if (type.isCustomXml()) {
		    	final View ltNormalClaim = findViewById(R.id.ltNormalClaim);
		    	if (ltNormalClaim != null) {
		    		ltNormalClaim.setVisibility(View.GONE);
		    	}
		    }
		    else {
				final View btnAttachPhoto = findViewById(R.id.btnAttachPhoto);

				// If Text Only, hide btnAttachPhoto
				if (type.isTextOnly()) {
					final EditText etClaimText = (EditText) findViewById(R.id.etClaimText);
					if (etClaimText != null) {
						// KEY challenges get the answer hint; every other text-only type gets the
						// code hint.
						final int resId = type == ChallengeType.KEY ?
							R.string.txt_claimchallenge_answerdesc :
								R.string.txt_claimchallenge_codedesc;
						etClaimText.setHint(getResources().getString(resId));
					}

					if (btnAttachPhoto != null) {
						btnAttachPhoto.setVisibility(View.GONE);
					}
				}
				else {
					if (btnAttachPhoto != null) {
						btnAttachPhoto.setOnClickListener(this);
					}
				}
			}

		    // For option types the description and the option list are shown. In single-select
		    // mode the claim button is hidden, because tapping an option goes straight to a
		    // confirm dialog.
		    if (type.isOptions()) {
		    	View txtOptionsDesc = findViewById(R.id.txtQuizPredictionDesc);

		    	if (txtOptionsDesc != null) {
		    		txtOptionsDesc.setVisibility(View.VISIBLE);
		    	}

		    	View ltClaimButton = findViewById(R.id.ltClaimButton);
		    	if (ltClaimButton != null && !quizMultiSelect) {
		    		ltClaimButton.setVisibility(View.GONE);
		    	}

				final ViewGroup ltQuizPredictionClaim = (ViewGroup) findViewById(R.id.ltQuizPredictionClaim);
				if (ltQuizPredictionClaim != null) {
					ltQuizPredictionClaim.setVisibility(View.VISIBLE);

					// A QUIZ_OPTIONS key may still map to null even though unpackParamBundle
					// requires it. The early return stops the rest of onCreate from using options.
					if (options == null) {
						App.resolveException(new APIException("No options defined for user to claim with."));
						finish();
						return;
					}

					int numOptions = options.size();
					for (int i = 0; i < numOptions; i ++) {
						MultiMap option = MultiMap.getMultiMapFromHashMap(options.get(i));
						// Inflating with a root attaches the new view to ltQuizPredictionClaim and
						// returns the root, so the new button is fetched as its last child.
						getLayoutInflater().inflate(R.layout.view_button_claim_option, ltQuizPredictionClaim);
						View optionButton = ltQuizPredictionClaim.getChildAt(ltQuizPredictionClaim.getChildCount() - 1);
						if (optionButton != null) {
							// The tag is the index into options. onClick reads it back into
							// optionSelected.
							optionButton.setTag(i);
							TextView optionButtonText = (TextView) optionButton.findViewById(R.id.txtClaimOption);
							if (optionButtonText != null) {
								optionButtonText.setText(option.getString(QUIZ_OPTIONS_TITLE, true));
							}
							final String image = option.getString(QUIZ_OPTIONS_IMAGE);
							if (!TextUtils.isEmpty(image)) {
								ImageView optionButtonImage = (ImageView) optionButton.findViewById(R.id.imgClaimOption);
								if (optionButtonImage != null) {
									DisplayUtil.bindUrlImage(optionButtonImage, image);
					                optionButtonImage.setVisibility(View.VISIBLE);
								}
							}
							optionButton.setOnClickListener(this);
						}
		            }
				}
		    }
		    else if (type.isMultiField()) {
		    	final ViewGroup ltMultiFields = (ViewGroup) findViewById(R.id.ltMultiFields);
		    	if (ltMultiFields != null) {
		    		ltMultiFields.setVisibility(View.VISIBLE);

		    		//get previous state to propagate field data set or get from intent bundle
		    		if (multifieldsDataArray == null) {
			    		if (multifieldsSource == null) {
			    			App.resolveException(new APIException("No fields defined for multi-field challenge."));
			    			finish();
			    			return;
			    		}

			    		// Built from multifieldsSource only when no saved copy was restored.
			    		// Fields with an id of 0 or below are dropped; for example, source ids 3,
			    		// 0 and 5 give a map with keys 3 and 5, in that order.
			    		multifieldsDataArray = new LinkedHashMap<Integer, MultiMap>();

			    		int numFields = multifieldsSource.size();

			    		for (int i = 0; i < numFields; i++) {
			    			final MultiMap field =
			    				MultiMap.getMultiMapFromHashMap(multifieldsSource.get(i));
			    			final int fieldId = field.getInt(FIELD_ID);

			    			if (fieldId > 0) {
			    				multifieldsDataArray.put(fieldId, field);
			    			}
			    		}
		    		}

		    		for (Map.Entry<Integer, MultiMap> fieldEntry : multifieldsDataArray.entrySet()) {
		    			final int fieldId = fieldEntry.getKey();
		    			final MultiMap fieldMap = MultiMap.getMultiMapFromHashMap(fieldEntry.getValue());

		    			if (multifieldsViewArray == null) {
		    				multifieldsViewArray = new SparseArray<View>();
		    			}

		    			// The activity is passed as the context and twice more as a listener.
		    			// Field clicks come back to onClick and EditText focus changes to
		    			// onFocusChange, and both look the field up by a view tag holding the
		    			// field id.
		    			View fieldView = MultiFieldType.inflateViewFromMultiFieldObject(this,
		    				fieldMap, this, this, getLayoutInflater(), ltMultiFields);

		    			// Tags the field view with its id and records it, so
		    			// packMultiFieldUserInput and onDateSet can find the view by field id.
		    			fieldView.setTag(fieldId);

		    			multifieldsViewArray.put(fieldId, fieldView);
		    		}

		    		// The attach-photo row is inflated without a parent and added explicitly after
		    		// all field views, so it always comes last.
		    		final ViewGroup ltAttachPhoto = (ViewGroup) getLayoutInflater().inflate(R.layout.sublayout_claim_field_attach_photo, null);
		    		if (ltAttachPhoto != null) {
		    			ComponentUtil.setOnClickListener(ltAttachPhoto, R.id.btnAttachPhotoMultifield, this);
		    		}

		    		ltMultiFields.addView(ltAttachPhoto);
		    	}
		    }

	     	// Set claim button click listener
	     	// Except quiz prediction, which contains options
	     	// If options and multi select, show claim button
		    if (!type.isOptions() || quizMultiSelect) {
		    	final View btnClaim = findViewById(R.id.btnClaim);
		    	final View btnClaimLocked = findViewById(R.id.btnClaimLocked);
		    	if (btnClaim != null && btnClaimLocked != null) {
		    		btnClaim.setOnClickListener(this);

		     		// If photo required, hide claim button (until a file is attached)
		     		// Show locked button instead
		    		if (type.requiresPhoto() && imageFilePath == null) {
		    			// Swapped back by onPhotoAttached once a photo is attached.
		    			btnClaim.setVisibility(View.GONE);
		    			btnClaimLocked.setVisibility(View.VISIBLE);
		    		}
		    	}
		    }

		    // The loading fragment is hidden only on this full-UI path; the early finish paths
		    // above never reach it.
		    hideLoadingFragment();
		}
	}


	/**
	 * @brief shows or hides the facebook share checkbox depending on Facebook availability and session state
	 */
	private void drawFacebookCheckbox() {
		// The share row is hidden and the box unchecked when Facebook is off, sharing is disabled,
		// or there is no open session. Unchecking matters because submitClaim still reads
		// isChecked on a hidden box.
		Session session = Session.getActiveSession();

		cbFacebookShare = (CheckBox) findViewById(R.id.cbFacebookShare);
		if (cbFacebookShare != null) {
			if (!HAS_FACEBOOK || !App.isSharingEnabled() || session == null || !session.isOpened()) {
	    		cbFacebookShare.setChecked(false);
				View ltFacebook = findViewById(R.id.ltFacebook);
				if (ltFacebook != null) {
					ltFacebook.setVisibility(View.GONE);
				}
			} else {
				// With an open session, the box is drawn only after a fresh session check, using
				// whatever session is active when the check completes.
				initiateSessionCheckAsync(new AppSession.StatusCallback() {
					@Override
					public void call(AppSession session, Exception e) {
						hideLoadingFragment();
						final Session s = Session.getActiveSession();
						// The view update is posted through runOnUiThread so it runs on the UI
						// thread, whatever thread delivers the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								drawFacebookCheckbox(s);
							}
						});
					}
				});
			}
	    }
	}


	/**
	 * @brief draws the facebook checkbox depending on user's sharing preference
	 *
	 * @param[in] session
	 */
	private void drawFacebookCheckbox(final Session session) {
	    // The box starts checked only when the session is open, holds every permission in
	    // PUBLISH_PERMISSIONS, and the stored preference (defaulting to
	    // setting_sharing_by_default) is true. For example, a true preference without publish
	    // permissions still leaves it unchecked.
	    List<String> permissions = session.getPermissions();

	    if (cbFacebookShare != null) {
			// The click listener is attached here, so toggles reach onClick only after this method
			// has run.
			cbFacebookShare.setOnClickListener(this);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			boolean checkedByDefault = sp.getBoolean(FACEBOOK_PUBLISH_OPTION,
				getResources().getBoolean(R.bool.setting_sharing_by_default));

			if (session.isOpened() && permissions.containsAll(PUBLISH_PERMISSIONS) && checkedByDefault) {
				cbFacebookShare.setChecked(true);
			}
			else {
				cbFacebookShare.setChecked(false);
			}
	    }
	}


	@Override
	protected boolean unpackParamBundle(final Bundle bundle) {
		// Returns false when the bundle cannot describe a claim: no CHALLENGE_TYPE; no TITLE for a
		// non-QR type; no QUIZ_OPTIONS for an option type; or neither FIELDS nor FIELDS_DATA_ARRAY
		// for a multi-field type. It reads both the keys generateParameterBundle writes and the
		// keys only onSaveInstanceState writes.
		if (!super.unpackParamBundle(bundle)) {
			return false;
		}

		if (bundle == null) {
			return false;
		}

		if (!bundle.containsKey(CHALLENGE_TYPE)) {
			return false;
		}

		type = (ChallengeType)bundle.getSerializable(CHALLENGE_TYPE);

		if (bundle.containsKey(TITLE)) {
			challengeTitle = bundle.getString(TITLE);
		}
		else if (type != ChallengeType.QR) {
			return false;
		}

		if (bundle.containsKey(IMAGE)) {
			challengeImage = bundle.getString(IMAGE);
		}

		if (bundle.containsKey(FOOTNOTE)) {
			challengeFootnote = bundle.getString(FOOTNOTE);
		}

		if (bundle.containsKey(CLAIM_FILE_PATH)) {
			imageFilePath = bundle.getString(CLAIM_FILE_PATH);
		}

		if (bundle.containsKey(CLAIM_FILE_TYPE)) {
			imageMimeType = bundle.getString(CLAIM_FILE_TYPE);
		}

		if (bundle.containsKey(CLAIM_FILE_URI)) {
			imageUri = bundle.getParcelable(CLAIM_FILE_URI);
		}

		if (bundle.containsKey(POSITION)) {
			position = bundle.getInt(POSITION);
		}

		// getBoolean yields false when the key is absent, as it also does for IS_URL_ENTRY further
		// down.
		quizMultiSelect = bundle.getBoolean(QUIZ_MULTI_SELECT);

		if (bundle.containsKey(QUIZ_OPTIONS)) {
			options = (List<MultiMap>)bundle.getSerializable(QUIZ_OPTIONS);
		}
		else if (type.isOptions()) {
			return false;
		}

		if (bundle.containsKey(CLAIM_OPTION_ID_LIST)) {
			optionsSelected = (Set<String>)bundle.getSerializable(CLAIM_OPTION_ID_LIST);
		}

		if (bundle.containsKey(FIELDS)) {
			multifieldsSource = (List<MultiMap>)bundle.getSerializable(FIELDS);
		}

		if (bundle.containsKey(FIELDS_DATA_ARRAY)) {
			// A saved field map takes precedence over FIELDS; onCreate only rebuilds from
			// multifieldsSource when this stayed null.
			multifieldsDataArray = (LinkedHashMap<Integer, MultiMap>) bundle.getSerializable(FIELDS_DATA_ARRAY);
		}
		else if (type.isMultiField() && multifieldsSource == null) {
			return false;
		}

		if (bundle.containsKey(MEDIAS)) {
			medias = (List<MultiMap>)bundle.getSerializable(MEDIAS);
		}

		isURLEntry = bundle.getBoolean(IS_URL_ENTRY);

		if (bundle.containsKey(CLAIM_URL)) {
			verifiedClaimText = bundle.getString(CLAIM_URL);
		}

		// QR challenges are accepted only as URL entries that carry claim text. For example, QR
		// with isURLEntry true and a CLAIM_URL gives true; QR without CLAIM_URL gives false; any
		// other type gives true.
		return (type != ChallengeType.QR || (isURLEntry && verifiedClaimText != null));
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the same keys that unpackParamBundle reads, so the challenge, the attached photo
		// and the selections survive recreation.
		super.onSaveInstanceState(outState);

		if (challengeTitle != null) {
			outState.putString(TITLE, challengeTitle);
		}

		if (challengeImage != null) {
			outState.putString(IMAGE, challengeImage);
		}

		if (type != null) {
			outState.putSerializable(CHALLENGE_TYPE, type);
		}

		outState.putInt(POSITION, position);

		outState.putBoolean(IS_URL_ENTRY, isURLEntry);

		outState.putBoolean(QUIZ_MULTI_SELECT, quizMultiSelect);

		if (options != null) {
			outState.putSerializable(QUIZ_OPTIONS, (Serializable) options);
		}

		if (medias != null) {
			outState.putSerializable(MEDIAS, (Serializable) medias);
		}

		if (imageFilePath != null) {
			outState.putString(CLAIM_FILE_PATH, imageFilePath);
		}

		if (imageMimeType != null) {
			outState.putString(CLAIM_FILE_TYPE, imageMimeType);
		}

		if (imageUri != null) {
			outState.putParcelable(CLAIM_FILE_URI, imageUri);
		}

		// Input is packed into the field maps first, so the serialized multifieldsDataArray holds
		// what the user typed at this moment.
		packMultiFieldUserInput();

		if (multifieldsDataArray != null) {
			outState.putSerializable(FIELDS_DATA_ARRAY, multifieldsDataArray);
		}

		// An empty selection set is not written; after restore optionsSelected is then null, which
		// every reader treats the same as empty.
		if (optionsSelected != null && !optionsSelected.isEmpty()) {
			outState.putSerializable(CLAIM_OPTION_ID_LIST, (Serializable) optionsSelected);
		}

        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);

        if (facebookUiHelper != null) {
        	facebookUiHelper.onSaveInstanceState(outState);
        }
	}


	/**
	 * Asks MultiFieldType to store each field view's current input into the matching field map. It
	 * relies on multifieldsViewArray having a view for every key in multifieldsDataArray, which
	 * onCreate sets up.
	 */
	private void packMultiFieldUserInput() {
		if (multifieldsDataArray != null) {
			for (Map.Entry<Integer, MultiMap> fieldEntry : multifieldsDataArray.entrySet()) {
				final int fieldId = fieldEntry.getKey();
				MultiFieldType.saveInputIntoMap(multifieldsViewArray.get(fieldId),
					MultiMap.getMultiMapFromHashMap(fieldEntry.getValue()));
			}
		}
	}


	/**
	 * @details
	 * Check the current session and call(it) async if it is opened
	 * call() submits Claim, so effectively that's the action we are calling
	 * if session is on.
	 */
	private void checkSessionAndSubmitClaim() {
		// Every caller calls finish() right after this returns, so the claim itself is sent later
		// from call().
		initiateSessionCheckAsync();
	}


	// called upon initiateSessionCheckAsync() complete
	@Override
	public void call(final AppSession appSession, final Exception exception) {
		// With no session or a closed one, no claim is sent; the app's launch Intent is started
		// instead.
		if (appSession == null ||
			!appSession.isOpened()) {
			// session invalid, relaunch app
			final Intent relaunchApp =
				getPackageManager()
					.getLaunchIntentForPackage(getPackageName());
			startActivity(relaunchApp);
		}
		else {
			submitClaim();
		}
	}


	/**
	 * Builds the claim Intent for ClaimChallengeService. It returns early without starting the
	 * service when an option choice is missing or JSON writing fails.
	 */
	private void submitClaim() {
		final Intent claimIntent =
			new Intent(this, ClaimChallengeService.class);
		claimIntent.putExtra(POSITION, position);
		claimIntent.putExtra(ID, getObjectId()); // required
		claimIntent.putExtra(TITLE, challengeTitle); // required
		// Twitter posting is always requested as false.
		claimIntent.putExtra(CLAIM_POST_TWITTER, false);

		if (cbFacebookShare != null) {
			claimIntent.putExtra(CLAIM_POST_FACEBOOK,
			cbFacebookShare.isChecked());
		}

		claimIntent.putExtra(CHALLENGE_TYPE, type);
		if (type.isOptions()) {
			if (!quizMultiSelect) {
				// In single-select mode optionSelected must be a valid index set by an option tap;
				// -1 means nothing was chosen.
				if (optionSelected < 0) {
					App.toastMsg("You've selected an invalid option.");
					return;
				}

				// The list element is cast to HashMap to read its id, so option entries must be
				// HashMap instances at runtime.
				final String optionId = (String) ((HashMap<String, Object>)options.get(optionSelected)).get(QUIZ_OPTIONS_ID);
				claimIntent.putExtra(CLAIM_OPTION_ID, optionId);
			}
			else {
				if (optionsSelected == null || optionsSelected.isEmpty()) {
					App.toastMsg("Please select at least one option.");
					return;
				}

				// Each selected id becomes a one-key map, giving for example
				// [{"id":"a"},{"id":"b"}]. The set is a HashSet, so the list order is not defined.
				final List<Map<String, String>> optionIdList = new ArrayList<Map<String, String>>();

				for (String optionIdSelected : optionsSelected) {
					final Map<String, String> optionIdMap = new HashMap<String, String>();
					optionIdMap.put(QUIZ_OPTIONS_ID_LIST_ID, optionIdSelected);
					optionIdList.add(optionIdMap);
				}

				try {
					claimIntent.putExtra(CLAIM_OPTION_ID_LIST_JSON,
						JSONTranslator.writeJSON(optionIdList));
				} catch (JSONException e) {
					App.resolveException(GTWrapperException.wrapException(e));
					return;
				}
			}
		}
		else {
			getClaimText();
			claimIntent.putExtra(CLAIM_TEXT, getClaimText());
			// The file goes out only when both the path and the MIME type are non-empty.
			if (!TextUtils.isEmpty(imageFilePath) && !TextUtils.isEmpty(imageMimeType)) {
				claimIntent.putExtra(CLAIM_FILE_PATH, imageFilePath);
				claimIntent.putExtra(CLAIM_FILE_TYPE, imageMimeType);
			}
		}

		// Each field map becomes a {field_id, field_entry} pair. For example, field 3 with input x
		// gives [{"field_id":3,"field_entry":"x"}].
		if (type.isMultiField()) { // multi field claim
			final List<HashMap<String, Object>> multifieldEntries =
				new ArrayList<HashMap<String, Object>>();

			for (Map.Entry<Integer, MultiMap> multifieldEntry : multifieldsDataArray.entrySet()) {
				final MultiMap field = multifieldEntry.getValue();

				if (field != null) {
					final HashMap<String, Object> fieldEntryMap = new HashMap<String, Object>();
					fieldEntryMap.put(CLAIM_FIELD_ID, field.getInt(FIELD_ID));
					fieldEntryMap.put(CLAIM_FIELD_ENTRY, field.getString(FIELD_INPUT, true));
					multifieldEntries.add(fieldEntryMap);
				}
			}

			try {
				claimIntent.putExtra(CLAIM_MULTIFIELD_ENTRIES,
					JSONTranslator.writeJSON(multifieldEntries));
			} catch (JSONException e) {
				App.resolveException(GTWrapperException.wrapException(e));
				return;
			}
		}

		// Starts the service even though the activity may already be finishing; the Intent carries
		// everything the claim needs.
		startService(claimIntent);
	}


	private boolean verifyUserInput() {

		// URL-entry claims carry their text from the bundle and skip every check.
		if(isURLEntry)
		{
			return true;
		}

		if(!type.isCustomXml())
		{
			// Reset first, so text from an earlier call never passes when the box is now empty.
			verifiedClaimText = "";
			EditText etClaimText = (EditText) findViewById(R.id.etClaimText);
			if(etClaimText != null)
			{
				final Editable verifiedClaimEditable = etClaimText.getEditableText();
				if (verifiedClaimEditable != null) {
					verifiedClaimText = verifiedClaimEditable.toString();
				}

			}

			if(TextUtils.isEmpty(verifiedClaimText))
			{
				// An empty PHOTO claim gets a text of five spaces instead of an error; any other
				// type with empty text is rejected.
				if (type == ChallengeType.PHOTO) {
					verifiedClaimText = "     ";
				}
				else {
					App.resolveException(new UserInputException(
						getString(R.string.txt_failure_userinput_claimchallenge_nocontent)));
					return false;
				}
			}

			// Check user does not claim photo before attaching photo.
			if (type == ChallengeType.PHOTO && imageFilePath == null) {
				App.resolveException(new UserInputException(
					getString(R.string.txt_failure_userinput_claimchallenge_nophoto)));
				return false;
			}

			// Comment-type claims need at least five characters. For example, good (4 characters)
			// is rejected and great (5 characters) passes; KEY, CODE and PHOTO claims are exempt.
			if (type != ChallengeType.KEY && type != ChallengeType.CODE && type != ChallengeType.PHOTO &&
				!verifiedClaimText.equals("") && verifiedClaimText.length() < 5) {
				App.resolveException(new UserInputException(
						getString(R.string.txt_failure_userinput_claimchallenge_comment_minlength)));

				return false;
			}
		}

		// Multi-select quizzes need at least one chosen option.
		if (type.isOptions() && quizMultiSelect && (optionsSelected == null || optionsSelected.isEmpty())) {
			App.toastMsg("Please select at least one option.");
			return false;
		}

		// Packs the current view input, then checks each required field. A field fails when
		// FIELD_INPUT is missing, when an OPTION field's value is 0 or less, or when another
		// field's text trims to empty (for example, three spaces). Fields whose type cannot be
		// extracted are not checked.
		if (type.isMultiField() && multifieldsDataArray != null) {
			packMultiFieldUserInput();

			for (Map.Entry<Integer, MultiMap> fieldEntry : multifieldsDataArray.entrySet()) {
				final int fieldId = fieldEntry.getKey();
				final MultiMap fieldMap = MultiMap.getMultiMapFromHashMap(fieldEntry.getValue());

				if (fieldMap != null) {
					final MultiFieldType fieldType = MultiFieldType.extractAndCacheMultiFieldType(fieldMap);

					if (fieldType != null) {
						if (!fieldMap.getBoolean(FIELD_REQUIRED))
							continue;

						if (!fieldMap.containsKey(FIELD_INPUT)) {
							App.resolveException(new UserInputException("Required field: " + fieldMap.getString(FIELD_TITLE, true)));
							return false;
						}

						if (fieldType == MultiFieldType.OPTION) {
							if (fieldMap.getInt(FIELD_INPUT) <= 0) {
								App.resolveException(new UserInputException("Required field: " + fieldMap.getString(FIELD_TITLE, true)));
								return false;
							}
						}
						else {
							if (fieldMap.getString(FIELD_INPUT, true).trim().isEmpty()) {
								App.resolveException(new UserInputException("Required field: " + fieldMap.getString(FIELD_TITLE, true)));
								return false;
							}
						}
					}
				}
			}
		}

        return true;
	}


	private void selectAttachPhotoMethod() {
		// The dialog calls back takePhotoWithCamera or attachPhotoFromGallery on this activity.
		final AttachPhotoDialogFragment dialog = AttachPhotoDialogFragment.newInstance();
		dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
	}


	private void onAttachPhotoError() {
		onAttachPhotoError(null);
	}


	private void onAttachPhotoError(final String message) {
		// Reopens the attach dialog in its error form with an optional message; the no-argument
		// version passes null.
		final AttachPhotoDialogFragment dialog = AttachPhotoDialogFragment.newInstance(true, message);
		dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
	}


	@Override
	public void takePhotoWithCamera() {

		App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_claim_photo);

		final PackageManager pacman = getPackageManager();
		if (pacman == null) {
			App.resolveException(GTException.wrapException(new UnknownServiceException(), "Package Manager not available"));
		}
		else {
			// The camera counts as usable only if the device has the camera feature and some
			// activity can handle the capture Intent.
			boolean cameraEnabled = pacman.hasSystemFeature(PackageManager.FEATURE_CAMERA);

			// Get camera image capture intent
			final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraEnabled &= IntentUtil.isIntentAvailable(pacman, cameraIntent);

			// The output file is created before the checks below, so its creation is attempted
			// even when the camera turns out to be unusable.
			final File output = FileUtil.makeOutputMediaFile(IMAGE_MEDIA_TYPE);

			// Notify user camera function can't be used
			if (!cameraEnabled) {
				onAttachPhotoError(getString(R.string.txt_error_camera_unavailable));
			}
			// Output file could not be created
			else if (output == null) {
				onAttachPhotoError();
			}
			else {
				// File I/O with camera
				imageUri = Uri.fromFile(output);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

				// Try to set default front-facing camera
				if (App.isFrontCameraEnabled()) {
					cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
				}

				// Show camera options (e.g., default Camera vs. App's own camera application)
				App.setStopSendToBackgroundCheck(true);
				startActivityForResult(Intent.createChooser(cameraIntent, getString(R.string.txt_claimchallenge_attach)), CAMERA_INTENT);

			}
		}
	}


	@Override
	public void attachPhotoFromGallery() {

		App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_claim_photo);

		final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType(IMAGE_MEDIA_TYPE.getMimeTypePrefix() + "/*");
		App.setStopSendToBackgroundCheck(true);
		startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.txt_claimchallenge_attach)), GALLERY_INTENT);
	}


	// Crop image after user attempted to take photo or choose a photo
	private void performCrop(String imageFilePath, Uri imageUri){

		// Send intent to crop component
		final Intent cropImageIntent = new Intent(this, CropImage.class);
		// The crop activity receives the source as both a URI and a path, and a fresh output file
		// under save-image-uri. onActivityResult reads that same extra back from the result data
		// to find the cropped file.
		cropImageIntent.putExtra("image-uri", imageUri);
		cropImageIntent.putExtra("image-path", imageFilePath);
		final File output = FileUtil.makeOutputMediaFile(IMAGE_MEDIA_TYPE);
		// When no output file can be made, the attach dialog reopens in its error form and no crop
		// starts.
		if (output == null) {
			onAttachPhotoError();
			return;
		}
		cropImageIntent.putExtra("save-image-uri", Uri.fromFile(output));
		cropImageIntent.putExtra("scale", true);
		// Square crop
		cropImageIntent.putExtra("aspectX", 1);
		cropImageIntent.putExtra("aspectY", 1);

		App.setStopSendToBackgroundCheck(true);
		startActivityForResult(cropImageIntent, PIC_CROP_INTENT);
	}


	private String getClaimText() {
		// Returns null whenever verifyUserInput fails, otherwise the text that check stored.
		if (verifyUserInput()) {
			return verifiedClaimText;
		}
		else {
			return null;
		}
	}


	private void addOptionSelectedFromList(final String optionId) {
		// The set is created on the first selection.
		if (optionsSelected == null) {
			optionsSelected = new HashSet<String>();
		}

		optionsSelected.add(optionId);
	}


	private void removeOptionSelectedFromList(final String optionId) {
		if (optionsSelected != null) {
			optionsSelected.remove(optionId);
		}
	}


	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view. Option and field buttons share one id each and
		// are told apart by their tags.
		switch (v.getId()) {
		case R.id.imgChallengeProfile:
			// Opens the challenge image full screen; nothing happens when there is no image URL.
			if(challengeImage != null){
				gotoActivity(ImageViewActivity.class, new ImageViewActivity.ParameterBundleBuilder(challengeImage).build());
			}
			break;
		case R.id.btnAttachPhoto:
		case R.id.btnAttachPhotoMultifield:
			selectAttachPhotoMethod();
			break;
		case R.id.cbFacebookShare:
			// When the box is checked and the open session lacks publish permissions, a permission
			// request starts unless one is already pending. The preference is stored either way,
			// and drawFacebookCheckbox uses it on the next resume.
			boolean isChecked = cbFacebookShare.isChecked();

			if (isChecked) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					List<String> permissions = session.getPermissions();
					if (!pendingPublishReauthorization && !permissions.containsAll(PUBLISH_PERMISSIONS)) {
						pendingPublishReauthorization = true;
						requestPublishPermissions(session);
					}
				}
			}
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			sp.edit().putBoolean(FACEBOOK_PUBLISH_OPTION, isChecked).apply();
			break;
		case R.id.btnClaim:
			// Claims only after validation passes. The activity then finishes while the session
			// check runs.
			if (verifyUserInput()) {
				checkSessionAndSubmitClaim();
				finish();
			}
			break;
		case R.id.ltClaimOption:
			Object tag = v.getTag();
			// The tag is the option index set in onCreate. Single-select asks for confirmation,
			// and dialogConfirm then submits. Multi-select toggles the view's selected state and
			// the option id in the set, so tapping the same option twice adds and then removes it.
			if(TagUtil.isIdTag(tag))
			{
				optionSelected = (Integer) tag;
				if (!quizMultiSelect) {
					showDialog(ConfirmDialogFragment.newInstance(null,
						R.id.dialog_confirm_quiz_option_submission));
				}
				else {
					final MultiMap option = MultiMap.getMultiMapFromHashMap(options.get(optionSelected));
					final String optionId = option.getString(QUIZ_OPTIONS_ID);
					final boolean selected = v.isSelected();
					if (selected) {
						removeOptionSelectedFromList(optionId);
					} else {
						addOptionSelectedFromList(optionId);
					}
					v.setSelected(!selected);
					optionSelected = 0;
				}
			}
			break;
		case R.id.btnClaimField:
			if (multifieldsDataArray != null && multifieldsViewArray != null) {
				// Only CALENDAR fields act on a click. The picker opens at the stored date if one
				// can be parsed, otherwise at today, and LinkingOnDateSetListener carries the
				// field id through to onDateSet.
				final int fieldTag = TagUtil.getIdFromTag(v.getTag());
				MultiMap field = MultiMap.getMultiMapFromHashMap(multifieldsDataArray.get(fieldTag));
				if (field != null) {
					MultiFieldType fieldType = MultiFieldType.extractAndCacheMultiFieldType(field);
					if (fieldType != null) {
						switch (fieldType) {
						case CALENDAR:
							Calendar startDate = null;

							if (field.containsKey(FIELD_INPUT)) {
								String jsonDate = field.getString(FIELD_INPUT, true);

								if (!TextUtils.isEmpty(jsonDate)) {
									startDate = DateUtil.getCalendarFromJSONDateString(jsonDate);
								}
							}

							if (startDate == null) {
								startDate = Calendar.getInstance();
							}
							showDialog(CalendarDatePickerDialog.newInstance(
								new DateUtil.LinkingOnDateSetListener(this, fieldTag),
								startDate.get(Calendar.YEAR),
								startDate.get(Calendar.MONTH),
								startDate.get(Calendar.DAY_OF_MONTH)));
							break;
						default:
							break;
						}
					}
				}
			}
			break;

		default:
		}
	}


	@Override
	public void dialogConfirm(int dialogId) {
		// Confirming a single-select option submits the claim and finishes, like the claim button
		// does.
		switch (dialogId) {
		case R.id.dialog_confirm_quiz_option_submission:
			checkSessionAndSubmitClaim();
			finish();
			break;
		}
	}


	private void requestPublishPermissions(final Session session) {
		// Does nothing without an open session. The answer comes back through onActivityResult
		// with FB_PERMISSIONS_CODE.
		if (session != null && session.isOpened()) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session
				.NewPermissionsRequest(this, PUBLISH_PERMISSIONS)
				.setRequestCode(FB_PERMISSIONS_CODE);
			session.requestNewPublishPermissions(newPermissionsRequest);
			App.setStopSendToBackgroundCheck(true);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Records the focus flag on the field map. When an INTEGER or FLOAT field loses focus with
		// non-blank text that fails to parse, the text is cleared and focus is requested again.
		if (multifieldsDataArray != null && !multifieldsDataArray.isEmpty() &&
			v instanceof EditText) {
			final int tag = TagUtil.getIdFromTag(v.getTag());
			final MultiMap field = MultiMap.getMultiMapFromHashMap(multifieldsDataArray.get(tag));
			if (field != null) {
				field.put(FIELD_FOCUSED, hasFocus);
				if (!hasFocus) {
					final EditText etUserInput = (EditText) v;
					final Editable userTextInput = etUserInput.getEditableText();
					if (userTextInput != null) {
						final String userTextInputStringTrimmed =
							userTextInput.toString().trim();

						if (!userTextInputStringTrimmed.isEmpty()) {
							final MultiFieldType fieldType = MultiFieldType
								.extractAndCacheMultiFieldType(field);

							if (fieldType != null) {
								// Starts non-null, so fields of other types and parsed numbers
								// never trigger the clearing below.
								Number checkValue = Integer.valueOf(0);

						    	switch (fieldType) {
								case INTEGER:
									checkValue = ParseUtil.parseInt(userTextInputStringTrimmed, true);
							    	break;
								case FLOAT:
									checkValue = ParseUtil.parseDouble(userTextInputStringTrimmed, true);
									break;
								default:
									break;
								}

						    	// Clear input that could not be parsed as a number
						    	if (checkValue == null) {
						    		// Posted so the clear and refocus run after the current focus
						    		// change has finished.
						    		etUserInput.post(new Runnable() {
						    			@Override
						    			public void run() {
						    				etUserInput.setText("", TextView.BufferType.EDITABLE);
						    				etUserInput.requestFocus();
						    			}
						    		});
						    	}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onDateSet(CalendarDatePickerDialog dialog, int fieldTag,
			Calendar date, String prettyDate, String jsonDate) {
		// Stores the JSON date as the field's input, so verification, submission and the next
		// picker opening all use it, and shows the readable date on the field's button.
		if (multifieldsDataArray != null && multifieldsViewArray != null) {
			MultiMap field = MultiMap.getMultiMapFromHashMap(multifieldsDataArray.get(fieldTag));
			if (field != null) {
				MultiFieldType fieldType = MultiFieldType.extractAndCacheMultiFieldType(field);
				if (fieldType != null) {
					switch (fieldType) {
					case CALENDAR:
						field.putString(FIELD_INPUT, jsonDate);
						MultiFieldType.modifyFieldButtonText(field, multifieldsViewArray.get(fieldTag), prettyDate);
						break;
					default:
						break;
					}
				}
			}
		}
	}


	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Photo and crop results are used only on RESULT_OK. The Facebook permission result is
		// handled whatever its result code, so the pending flag is always cleared.
		if (resultCode == RESULT_OK || requestCode == FB_PERMISSIONS_CODE) {

			String newImageMimeType = DEFAULT_PHOTO_MIME_TYPE;
			String newImageFilePath;

			switch (requestCode) {

			case CAMERA_INTENT:
			case GALLERY_INTENT:

				// Gallery results must carry a data URI. Without one the error is reported and the
				// photo flow stops.
				if (requestCode == GALLERY_INTENT) {

					if (data != null) {
						imageUri = data.getData();
						if (imageUri == null) {
							App.resolveException(GTException.wrapException(
								new UnsupportedOperationException(),
									"imageUri cannot be retrieved"));
							return;
						}
					}
					else {
						App.resolveException(GTException.wrapException(
							new UnsupportedOperationException(),
								"imageUri cannot be retrieved"));
						return;
					}
				}

				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = null;

				// A camera photo is a plain file: it is announced to the media scanner, and with
				// no cursor its path is taken from imageUri below.
				if (requestCode == CAMERA_INTENT) {
					// Tell other apps new file was created
					this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
				}
				else {
					ContentResolver contentResolver = getContentResolver();
					if (contentResolver == null) {
						App.toastMsg("Attaching photo failed. Please try again!");
						return;
					}

					cursor = contentResolver.query(imageUri, projection, null, null, null);
				}

				if (cursor != null) {
					// Reads the DATA column of the first row. A missing column is reported and
					// ends the attach, and the cursor is closed on every path.
					cursor.moveToFirst();
					try {
						int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
						newImageFilePath = cursor.getString(columnIndex);
					}
					catch (IllegalArgumentException e) {
						App.resolveException(GTException.wrapException(e,
							"Required Column Index " + projection[0]
								+ " not found during Cursor operation"));
						return;
					}
					finally {
						cursor.close();
					}
				}
				else {
					newImageFilePath = imageUri.getPath();
				}

				// The MIME type is derived from the file's path with an empty fallback; when the
				// path is null, the JPEG default is kept.
				if (newImageFilePath != null) {
					newImageMimeType = FileUtil.getMimeTypeFromFilePath(
						newImageFilePath, "");
				}

				// Files that are not images (for example a picked video) are rejected before
				// cropping.
				if (!FileUtil.hasMediaTypeOf(newImageMimeType,
					IMAGE_MEDIA_TYPE)) {
					App.resolveException(new UserInputException(getString(
						IMAGE_MEDIA_TYPE.getMismatchErrorMessageResId())));
					return;
				}

				// Nothing is stored yet; the path and type are recorded only when the crop
				// returns.
				performCrop(newImageFilePath, imageUri);
				return;

			case PIC_CROP_INTENT:
				// The cropped file's path is read from the save-image-uri extra that performCrop
				// supplied.
				newImageFilePath = ((Uri) data.getParcelableExtra("save-image-uri")).getPath();
				newImageMimeType = FileUtil.getMimeTypeFromFilePath(
					newImageFilePath, "");
				if (newImageFilePath != null) {
					onPhotoAttached(newImageFilePath, newImageMimeType);
					App.setStopSendToBackgroundCheck(false);
				}
				return;

			case FB_PERMISSIONS_CODE:
				// The helper gets the result only after a fresh session check, and the pending
				// flag is cleared at the same point.
				initiateSessionCheckAsync(new AppSession.StatusCallback() {
					@Override
					public void call(final AppSession session, final Exception e) {
						facebookUiHelper.onActivityResult(requestCode, resultCode, data);
						pendingPublishReauthorization = false;
					}
				});
				App.setStopSendToBackgroundCheck(false);
				return;

			default:
				return;
			}
		}
	}


	/**
	 * Records the file, shows it on whichever attach button the layout uses (the multi-field one
	 * or the normal one), and swaps the locked claim button for the active one.
	 */
	private void onPhotoAttached(final String imageFilePath, final String imageMimeType) {
		this.imageFilePath = imageFilePath;
		this.imageMimeType = imageMimeType;
		LocalFileImageButton btnAttachPhoto = (LocalFileImageButton) findViewById(
			type.isMultiField() ? R.id.btnAttachPhotoMultifield : R.id.btnAttachPhoto);

		btnAttachPhoto.setFilePath(imageFilePath);

		View btnClaim = findViewById(R.id.btnClaim);
		View btnClaimLocked = findViewById(R.id.btnClaimLocked);
		if (btnClaim != null && btnClaimLocked != null) {
			btnClaim.setVisibility(View.VISIBLE);
			btnClaimLocked.setVisibility(View.GONE);
		}
	}


	@Override
	public void onPause() {
    	// Loading a blank page stops any playing media before pausing. onResume reloads the video
    	// through loadVideo.
    	if(webChallengeMedia != null) {
    		webChallengeMedia.loadUrl("about:blank");
    		webChallengeMedia.freeMemory();
    	}

		super.onPause();
		// The attach button's image is dropped while paused; onResume sets it again from
		// imageFilePath or shows the default drawable.
		LocalFileImageButton btnAttachPhoto = (LocalFileImageButton) findViewById(R.id.btnAttachPhoto);
		if (btnAttachPhoto != null) {
			btnAttachPhoto.setFilePath(null);
			btnAttachPhoto.setImageDrawable(null);
		}

	}


	@Override
	public void onResume() {
		loadVideo();
		super.onResume();
		LocalFileImageButton btnAttachPhoto = (LocalFileImageButton) findViewById(R.id.btnAttachPhoto);
		if (btnAttachPhoto != null) {
			if (imageFilePath != null) {
				btnAttachPhoto.setFilePath(imageFilePath);
			}
			else {
				btnAttachPhoto.setImageDrawable(getResources().getDrawable(R.drawable.claimchallenge_btn_attachphoto));
			}
		}

		// Redrawn on every resume, so changes to the session or permissions made elsewhere show
		// up.
		drawFacebookCheckbox();
	}


	@Override
	public void onDestroy() {
		// The WebView is removed from its parent before being destroyed. The cast assumes that
		// parent is a RelativeLayout.
		if(webChallengeMedia != null)
		{
			// Detach the WebView from its parent before destroying it
			((RelativeLayout) webChallengeMedia.getParent()).removeView(webChallengeMedia);
			webChallengeMedia.destroy();
		}

		super.onDestroy();
	}


	private void loadVideo() {
		// Loads generated player HTML around embedMedia; nothing happens when there is no WebView
		// or no media URL.
		if(webChallengeMedia != null && !TextUtils.isEmpty(embedMedia))
		{
			webChallengeMedia.loadData(DisplayUtil.generateVideoPlayingHtml(embedMedia), "text/html", "utf-8");
		}
	}


	@SuppressWarnings("unused")
	private InputStream getInputStreamFromUriString(final String uri) {
		return getInputStreamFromUri(Uri.parse(uri));
	}


	/**
	 * Returns null after reporting the error when no resolver exists or the URI cannot be opened.
	 * A returned stream belongs to the caller, who must close it.
	 */
	private InputStream getInputStreamFromUri(final Uri uri) {
		InputStream stream = null;
		ContentResolver contentResolver = getContentResolver();
		if (contentResolver == null) {
			App.resolveException(GTException.wrapException(
				new UnsupportedOperationException(), "ERROR: ContentResolver is null."));
		}
		else {
			try {
				stream = contentResolver.openInputStream(uri);
	        } catch (FileNotFoundException e) {
	        	App.resolveException(GTWrapperException
	        		.wrapException(e, "Failed in retrieving data from uri")
	        	.makeNoise());
			}
		}
		return stream;
	}


	@Override
	protected void showLoadingFragment() {
		super.showLoadingFragment();
		// Shows the LOADING slot after the parent's own handling.
		showFragment(LOADING, false, true);
	}


	private void hideLoadingFragment() {
		showFragment(-1, false, true);
	}


	@Override
	protected void setupFragments(final FragmentManager fm) {
		// The content view is set here, together with the one-slot fragments array whose LOADING
		// slot is the layout's frgLoading fragment.
		setContentView(R.layout.fragment_claim_challenge);

		fragments = new Fragment[FRAGMENT_COUNT];

		fragments[LOADING] = fm.findFragmentById(R.id.frgLoading);
	}


	private void initUiHelper(Bundle savedInstanceState) {
        // Session-related callback
        Session.StatusCallback callback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                onSessionStateChange(state, exception);
            }
        };

        facebookUiHelper = new UiLifecycleHelper(this, callback);
        // The helper must receive onCreate with the saved state; onSaveInstanceState and the
        // FB_PERMISSIONS_CODE result also forward to it.
        facebookUiHelper.onCreate(savedInstanceState);
    }


    public void onSessionStateChange(final SessionState state, final Exception e) {
    	// Redraws the checkbox on every state change. A token update is treated as the end of a
    	// pending publish permission request.
    	drawFacebookCheckbox();

        if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
            pendingPublishReauthorization = false;
        }
    }


	/**
	 * Fluent builder for the parameter bundle. Unset strings and lists are left out, position
	 * defaults to -1, and the flags default to false; build passes everything to
	 * generateParameterBundle.
	 */
	public static class BundleBuilder {

		private String id;
		private ChallengeType type;
		private int position;
		private String title;
		private String image;
		private String footnote;
		private boolean urlEntry;
		private String claimUrl;
		private boolean quizMultiSelect;
		private List<MultiMap> quizOptions;
		private List<MultiMap> multiFields;
		private List<MultiMap> medias;

		public BundleBuilder(final String id) {
			this(id, -1);
		}

		public BundleBuilder(final String id, final int position) {
			this.id = id;
			this.position = position;
		}

		public BundleBuilder title(final String title) {
			this.title = title;
			return this;
		}

		public BundleBuilder image(final String image) {
			this.image = image;
			return this;
		}

		public BundleBuilder footnote(final String footnote) {
			this.footnote = footnote;
			return this;
		}

		public BundleBuilder type(final ChallengeType type) {
			this.type = type;
			return this;
		}

		public BundleBuilder urlEntry(final boolean urlEntry) {
			this.urlEntry = urlEntry;
			return this;
		}

		public BundleBuilder claimUrl(final String claimUrl) {
			this.claimUrl = claimUrl;
			return this;
		}

		public BundleBuilder quizMultiSelect(final boolean quizMultiSelect) {
			this.quizMultiSelect = quizMultiSelect;
			return this;
		}

		public BundleBuilder quizOptions(final List<MultiMap> quizOptions) {
			this.quizOptions = quizOptions;
			return this;
		}

		public BundleBuilder multiFields(final List<MultiMap> multiFields) {
			this.multiFields = multiFields;
			return this;
		}

		public BundleBuilder medias(final List<MultiMap> medias) {
			this.medias = medias;
			return this;
		}

		public Bundle build() {
			return generateParameterBundle(id, title, image,
				footnote, type, position, urlEntry, claimUrl,
					quizMultiSelect, quizOptions, multiFields, medias);
		}
	}
}
