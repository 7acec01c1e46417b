/*
 * Builds plain-text ACTION_SEND intents and the web links they carry. Both intent builders fall
 * back to getDefaultShareText when no message is given, and they take their URLs from
 * createShareUrl. createShareUrl joins the configured web base, an optional package segment and an
 * optional typed id query. isSharingAllowed needs both a config flag and App's runtime setting.
 */
package com.zalvavik.whitelabel.util;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.ui.URLHandlerActivity.WebLinkType;

public class ShareUtil {

    public static boolean isSharingAllowed() {
        return (C.optionsMenu.allowSharing && App.isSharingEnabled());
    }

    public static Intent createShareIntent(String message, WebLinkType type, String id) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String urlToShare = createShareUrl(type, id);
        // The fallback text may itself be null, so hasMessage is only computed after this step.
        if (TextUtils.isEmpty(message)) {
            message = getDefaultShareText(type);
        }
        boolean hasMessage = !TextUtils.isEmpty(message);
        // The message and URL are joined by one space only when both are present. For example,
        // "Join" and "U" give "Join U", while an empty message gives just "U".
        String text = ((hasMessage) ? message : "")
                + ((TextUtils.isEmpty(urlToShare)) ? "" :
                ((hasMessage ? " " : "") + urlToShare));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        return intent;
    }

    public static Intent createInviteIntent() {
        return createInviteIntent(null, null, null);
    }

    /**
     * Helper method for creating an invite intent, complete with url and description (may be null/empty)
     *
     * @param message     desired share text (usually plain-text challenge description)
     * @param type        type of content being shared, may be null
     * @param id          id of content being shared, may be null
     * @return Intent for sharing content provided
     */
    public static Intent createInviteIntent(String message, WebLinkType type, String id) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        if (TextUtils.isEmpty(message) && (type != null)) {
            message = getDefaultShareText(type);
        }
        boolean hasMessage = !TextUtils.isEmpty(message);
        Resources res = App.getContext().getResources();

        // Only a challenge profile with a non-null id gets the peer-invite block: invite text, the
        // optional message, the challenge URL, then "\n---\n". Every invite then ends with the app
        // invite text and the bare base URL.
        String text = ((type != null && (type == WebLinkType.CHALLENGE_PROFILE) && (id != null))
                ? (res.getString(R.string.txt_sharing_challenge_peer_invite) + " "
                + (hasMessage ? message : "") + (hasMessage ? " " : "") + createShareUrl(type, id) + "\n"
                + "---" + "\n")
                : "")
                + res.getString(R.string.txt_sharing_app_invite) + " "
                + createShareUrl();
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        return intent;
    }

    public static String createShareUrl() {
        return createShareUrl(null, null);
    }

    public static String createShareUrl(WebLinkType type, String id) {
        // With isZalvavikCloud true, a type and id "42", the result is webbase + play + "/" + the
        // type's path + "?" + the id param + "=42". A null type or an empty id drops the query
        // part.
        return C.connection.url.webbase
                + ((C.connection.url.isZalvavikCloud)
                ? C.connection.url.webPackage.play + "/"
                : "")
                + (((type != null) && (!TextUtils.isEmpty(id)))
                ? type.getUrlPath() + "?" + C.connection.url.param.id + "=" + id
                : "");
    }

    public static String getDefaultShareText(WebLinkType type) {
        return getDefaultShareText(type, null);
    }

    public static String getDefaultShareText(WebLinkType type, Resources res) {
        String text = null;
        if (type == null) {
            return text;
        }
        // Zero means no text resource. Only CLAIM_PROFILE and CHALLENGE_PROFILE map to one, so
        // other types return null.
        int textResId = 0;
        // Without a Resources argument, the application context's resources are used.
        if (res == null) {
            res = App.getContext().getResources();
        }
        switch (type) {
            case CLAIM_PROFILE:
                textResId = R.string.txt_sharing_activity_message_default;
                break;
            case CHALLENGE_PROFILE:
                textResId = R.string.txt_sharing_challenge_message_default;
                break;
            default:
                break;
        }
        if (textResId > 0) {
            text = res.getString(textResId);
        }
        return text;
    }
}
