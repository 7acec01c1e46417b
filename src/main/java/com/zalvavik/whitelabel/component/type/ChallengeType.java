/*
 * Maps each numeric challenge type index to the label icon, name string and claim-list icon shown
 * for it, along with flags telling callers whether a challenge is claimable, deletable,
 * option-based or multifield. from() turns a raw index plus a photo-only flag into a constant, and
 * the getters and derived checks read the fixed per-constant data. Some constants share an index,
 * so the index alone does not pick a single constant.
 */
package com.zalvavik.whitelabel.component.type;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.constant.C;

public enum ChallengeType {
	/**
	 * NORMAL and PHOTO share one index, as do MULTIFIELD and MULTIFIELD_PHOTO; from() returns the
	 * first match, so each plain variant must stay declared ahead of its photo twin.
	 */
	NORMAL(C.challengeType.normal, R.drawable.challenge_type_label_normal, R.string.txt_challenge_type_normal, R.drawable.claim_challenge_icon_normal, true),
	PHOTO(C.challengeType.normal, R.drawable.challenge_type_label_photo, R.string.txt_challenge_type_photo, R.drawable.claim_challenge_icon_photo, true),
	QUIZ(C.challengeType.quiz, R.drawable.challenge_type_label_quiz, R.string.txt_challenge_type_quiz, R.drawable.claim_challenge_icon_quiz, false, true, false),
	PREDICTION(C.challengeType.prediction, R.drawable.challenge_type_label_prediction, R.string.txt_challenge_type_prediction, R.drawable.claim_challenge_icon_prediction, false, true, false),
	QR(C.challengeType.qr, R.drawable.challenge_type_label_qr, R.string.txt_challenge_type_qr, R.drawable.claim_challenge_icon_qrcode),
	KEY(C.challengeType.key, R.drawable.challenge_type_label_key, R.string.txt_challenge_type_key, R.drawable.claim_challenge_icon_key),
	/**
	 * INFO passes 0 as its claim-list icon, which is not a valid Android resource id.
	 */
	INFO(C.challengeType.noninteractive, R.drawable.challenge_type_label_info, R.string.txt_challenge_type_info, 0),
	QUIZREPEAT(C.challengeType.quizrepeat, R.drawable.challenge_type_label_quizrepeat, R.string.txt_challenge_type_quizrepeat, R.drawable.claim_challenge_icon_quizrepeat, false, true, false),
	POLL(C.challengeType.poll, R.drawable.challenge_type_label_poll, R.string.txt_challenge_type_poll, R.drawable.claim_challenge_icon_poll, false, true, false),
	CODE(C.challengeType.code, R.drawable.challenge_type_label_code, R.string.txt_challenge_type_code, R.drawable.claim_challenge_icon_key),
	API(C.challengeType.api, R.drawable.challenge_type_label_api, R.string.txt_challenge_type_api, R.drawable.claim_challenge_icon_api),
	INVITATION(C.challengeType.invitation, R.drawable.challenge_type_label_normal, R.string.txt_challenge_type_invitation, R.drawable.claim_challenge_icon_normal),
	MULTIFIELD(C.challengeType.multifield, R.drawable.challenge_type_label_multi, R.string.txt_challenge_type_multifield, R.drawable.claim_challenge_icon_multi, true, false, true),
	MULTIFIELD_PHOTO(C.challengeType.multifield, R.drawable.challenge_type_label_multi, R.string.txt_challenge_type_multifield, R.drawable.claim_challenge_icon_multi, true, false, true),
	PERSONALITY_QUIZ(C.challengeType.personalityQuiz, R.drawable.challenge_type_label_poll, R.string.txt_challenge_type_personality_quiz, R.drawable.claim_challenge_icon_poll, false, true, false);
	
	/** Returns the type for the given index (its photo variant for a photo-only request, where it has one), falling back to NORMAL. */
	public static ChallengeType from(int typeIndex, boolean photoOnly) {
		// Scans in declaration order; e.g. from(multifield index, true) hits MULTIFIELD first and
		// swaps it for MULTIFIELD_PHOTO, while from(quiz index, true) returns QUIZ unchanged
		// because it has no photo variant.
		for (ChallengeType i : values()) {
			if (i.getTypeIndex() == typeIndex) {
				if (photoOnly)
					switch (i) {
					case NORMAL:
						return PHOTO;
					case MULTIFIELD:
						return MULTIFIELD_PHOTO;
					default:
						return i;
					}
				else
					return i;
			}
		}
		// An index matching no constant yields NORMAL rather than null.
		return NORMAL;
	}
	
	private int typeIndex;
	private int iconResourceId;
	private int textResourceId;
	private int claimListIconResourceId;
	/**
	 * Starts false; only the seven-argument constructor, which the four- and five-argument ones
	 * delegate to, sets it true.
	 */
	private boolean claimable = false;
	private boolean deletable;
	private boolean options;
	private boolean multifield;
	
	/** Creates a non-claimable type with the default resources. */
	private ChallengeType(int typeIndex) {
		this.typeIndex = typeIndex;
		this.iconResourceId = R.drawable.challenge_type_label_normal;
		this.textResourceId = R.string.txt_challenge_type_normal;
		this.claimListIconResourceId = R.drawable.claim_challenge_icon_normal;
	}

	private ChallengeType(int typeIndex, int iconResourceId, int textResourceId, int claimListIconResourceId) {
		this(typeIndex, iconResourceId, textResourceId, claimListIconResourceId, false, false, false);
	}

	private ChallengeType(int typeIndex, int iconResourceId, int textResourceId, int claimListIconResourceId, boolean deletable) {
		this(typeIndex, iconResourceId, textResourceId, claimListIconResourceId, deletable, false, false);
	}

	/**
	 * Every constant declared above reaches this constructor, so each is marked claimable;
	 * option-based types pass (false, true, false) and both multifield types (true, false, true).
	 */
	private ChallengeType(int typeIndex, int iconResourceId, int textResourceId, int claimListIconResourceId, boolean deletable, boolean options, boolean multifield) {
		this.claimable = true;
		this.typeIndex = typeIndex;
		this.iconResourceId = iconResourceId;
		this.textResourceId = textResourceId;
		this.claimListIconResourceId = claimListIconResourceId;
		this.deletable = deletable;
		this.options = options;
		this.multifield = multifield;
	}

	public boolean isClaimable() {
		return claimable;
	}

	public boolean isDeletable() {
		return deletable;
	}
	
	public int getTypeIndex() {
		return typeIndex;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	public int getTextResourceId() {
		return textResourceId;
	}
	
	public int getClaimListIconResourceId() {
		return claimListIconResourceId;
	}
	
	public boolean isOptions() {
		return options;
	}

	/**
	 * Identity check, so only the two photo variants, reachable solely through the swap in from(),
	 * report a photo requirement.
	 */
	public boolean requiresPhoto() {
		return this == PHOTO || this == MULTIFIELD_PHOTO;
	}

	public boolean isMultiField() {
		return multifield;
	}
	
	/**
	 * True for the option-based types and both multifield types, false for all others.
	 */
	public boolean isCustomXml() {
		return isMultiField() || isOptions();
	}

	public boolean isTextOnly() {
		return this == KEY || this == CODE;
	}
	
}
