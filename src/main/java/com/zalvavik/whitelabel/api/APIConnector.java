/*
 * Builds REST-style URLs for actions and object or list lookups, sends them through HttpTasker,
 * and turns each response into an Android Message for a Handler. performAction and handleWithData
 * both build a URL and end in httpRequest, which starts an HttpTasker with this object as listener
 * and the current Progress. onHttpResponse splits the raw response, optionally converts the body
 * with a JSONTranslator built from the projections, and sends a Bundle keyed result, contentType,
 * encoding and error.
 */
package com.zalvavik.whitelabel.api;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.translation.JSONTranslator;
import com.zalvavik.whitelabel.translation.exception.TranslateException;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.web.HttpTasker;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;

public class APIConnector implements HttpTasker.HttpResponseListener {
	private Progress progress;
	private Handler handler;
	private String[] projections;
	private boolean translateJSON;
	
	/**
	 * Created only while translateJSON is true, from the projections at that moment; with the flag
	 * off it may hold older projections, but createResultMessage checks the flag before using it.
	 */
	private JSONTranslator translator;
	
	public APIConnector(Handler handler) {
		this(handler, null, false);
	}
	
	/**
	 * Supplying projections turns JSON translation on; the one-argument constructor leaves results
	 * as raw strings.
	 */
	public APIConnector(Handler handler, String[] projections) {
		this(handler, projections, true);
	}
	
	public APIConnector(Handler handler, String[] projections, boolean translateJSON) {
		this.handler = handler;
		this.projections = projections;
		this.translateJSON = translateJSON;
		
		if (translateJSON) this.translator = new JSONTranslator(projections);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public String[] getProjections() {
		return projections;
	}

	public void setProjections(String[] projections) {
		this.projections = projections;
		if (translateJSON) this.translator = new JSONTranslator(projections);
	}

	public boolean isTranslateJSON() {
		return translateJSON;
	}

	public void setTranslateJSON(boolean translateJSON) {
		this.translateJSON = translateJSON;
		if (translateJSON) this.translator = new JSONTranslator(projections);
	}



	public void performAction(ActionType action, Map<String, String> parameterMap) {
		performAction(action, parameterMap, null);
	}

	public void performAction(ActionType action, HttpOutputMap parameterMap) {
		performAction(action, null, parameterMap);
	}
	
	/**
	 * For GET actions the string map goes into the query string and any HttpOutputMap is ignored;
	 * for POST actions the string map becomes the body with the action's multipart flag, and an
	 * HttpOutputMap is used only when no string map was given.
	 */
	private void performAction(ActionType action, Map<String, String> stringParameters, HttpOutputMap outputParameters) {
		boolean isPost = action.isPost();
		String actionUrl = buildUrlFromAction(action, stringParameters);
		HttpOutputMap output = null;	
		
		if (isPost) {
			if (stringParameters != null) {
				output = new HttpOutputMap(action.isMultipart(), stringParameters);
			}
			else if (outputParameters != null) {
				output = outputParameters;
			}
		}
		
		// Action requests pass enforceQueue false, unlike object lookups.
		httpRequest(actionUrl, output);
	}
	
	public void handleWithData(ObjectType type, String objectId, Map<String, String> parameterMap) {
		handleWithData(type, objectId, null, null, parameterMap);
	}
	
	public void handleWithData(ObjectType type, ListScope scope, String scopeId, Map<String, String> parameterMap) {
		// scopeId is dropped when scope is null so an id is never appended without its scope
		// segment.
		handleWithData(type, null, scope, scope == null ? null : scopeId, parameterMap);
	}
	
	private void handleWithData(ObjectType type, String objectId, ListScope listScope, String listScopeId, Map<String, String> parameterMap) {
		String objectUrl = buildUrlFromObject(type, objectId, listScope, listScopeId, parameterMap);
		
		// Lookups are always GET and go through httpRequest(String), which passes enforceQueue
		// true.
		httpRequest(objectUrl);
	}
	
	public static String buildUrlFromAction(ActionType action, Map<String, String> parameters) {
		return buildUrl(action.isPost(), parameters, action.getUrlString());
	}
	
	public static String buildUrlFromObject(ObjectType type, String objectId, ListScope listScope, String listScopeId, Map<String, String> parameters) {
		// Segment order is scope, scope id, object type, object id, e.g. scope segment "a", id
		// "7", type "b" and no object id give apibase + "a/7/b" + extension.
		return buildUrl(parameters, listScope == null ? null : listScope.getUrlString(), listScopeId, type == null ? null : type.getUrlString(), objectId);
	}
	
	public void httpRequest(String url) {
		httpRequest(url, true);
	}	
	
	public void httpRequest(String url, HttpOutputMap outputMap) {
		httpRequest(url, outputMap, false);
	}	
	
	public void httpRequest(String url, boolean enforceQueue) {
		httpRequest(url, null, enforceQueue);
	}	
	
	public void httpRequest(String url, HttpOutputMap outputMap, boolean enforceQueue) {
		LogUtil.log("APIConnector", "CALLING API URL: " + url);
		
		// The Progress set through with() is read here, so it must be set before the request
		// starts.
		new HttpTasker(url, this, outputMap)
			.with(progress)
			.enforceQueue(enforceQueue)
			.execute();
	}
	
	private static String buildUrl(Map<String, String> parameters, String... headers) {
		return buildUrl(false, parameters, headers);
	}
	
	/**
	 * Null or empty headers are skipped; the first kept one has no leading slash and later ones
	 * are joined by '/'. Parameters follow the map's iteration order, e.g. {page=2, q=a b} gives
	 * "?page=2&q=a%20b"; only values pass through Uri.encode.
	 */
	private static String buildUrl(boolean isPost, Map<String, String> parameters, String... headers) {
		StringBuilder urlBuilder = new StringBuilder(C.connection.url.apibase);
		boolean first = true;
		
		for (String header : headers) {
			if (header != null && !header.equals("")) {
				urlBuilder.append(first ? "" : '/').append(header);
				first = false;
			}
		}
		
		urlBuilder.append(C.connection.url.extension);
		
		if (!isPost) {
			first = true;
			
			if (parameters != null && !parameters.isEmpty()) {
				Iterator<Entry<String, String>> parameterIter = parameters.entrySet().iterator();
				
				while (parameterIter.hasNext()) {
					Entry<String, String> parameter = parameterIter.next();
					
					urlBuilder.append(first ? '?' : '&')
						.append(parameter.getKey())
						.append('=')
						.append(Uri.encode(parameter.getValue()));
					
					first = false;
				}
			}
		}
		
		return urlBuilder.toString();
	}
	
	@Override
	public void onHttpResponse(String result, Exception error) {
		// When an error is reported the result text is dropped, so the Bundle carries only the
		// error.
		Message msg = createResultMessage(error == null ? result : null, error);
		// The handler is read when the response arrives, not when the request started, and must be
		// non-null by then.
		handler.sendMessage(msg);
	}
	
	private Message createResultMessage(String result, Exception error) {
		Message msg = Message.obtain();
		
		if (msg != null) {
			Bundle data = new Bundle();
			
			if (result != null && !result.equals("")) {
				String content = "";
				String contentType = null;
				String encoding = null;
				
				// String.split treats the delimiter as a regular expression and drops trailing
				// empty pieces, so a response without those parts leaves contentType or encoding
				// null.
				String[] resultArray = result.split(C.connection.delimiter.boundaryPart);
				
				if (resultArray.length > 0) content = resultArray[0];
				if (resultArray.length > 1) contentType = resultArray[1];
				if (resultArray.length > 2) encoding = resultArray[2];
				
				// On a JSONException no "result" key is stored and error becomes a
				// TranslateException wrapping the parse failure; error is otherwise null here,
				// because a result only arrives when there was no error.
				if (translateJSON && translator != null) {
					try {
						data.putSerializable("result", translator.parseJSONString(content));
					}
					catch (JSONException je) {
						error = new TranslateException(C.exception.translate.msg.detail.incompleteSource.internet, je)
						.makeNoise()
						.surface();
					}
				}
				else {
					data.putString("result", content);
				}
				
				if (contentType != null) data.putString("contentType", contentType);
				if (encoding != null) data.putString("encoding", encoding);
			}
			
			// A null or empty result with no error yields an empty Bundle.
			if (error != null) data.putSerializable("error", error);
			
			msg.setData(data);
		}
		
		return msg;
	}
	
	/**
	 * Reports a failure to the Handler in the same Bundle shape as a failed request, with no
	 * result keys.
	 */
	public void sendError(Exception error) {
		Message msg = createResultMessage(null, error);
		handler.sendMessage(msg);
	}
	
	public APIConnector with(Progress progress) {
		this.progress = progress;
		
		return this;
	}
	
	/**
	 * The one-argument constructor makes a GET action; CLAIM is the only multipart one, and that
	 * flag only matters when a string map is posted.
	 */
	public static enum ActionType {
		LOGIN(C.connection.url.action.login, true),
		API_LOGIN(C.connection.url.action.apiLogin, true),
		
		UPDATE_USER(C.connection.url.action.updateUser, true),
		VALIDATE_SESSION(C.connection.url.action.validateSession, true),
		
		JOIN(C.connection.url.action.join),
		ACCEPT(C.connection.url.action.accept),
		BOOKMARK(C.connection.url.action.bookmark),
		CLAIM(C.connection.url.action.claim, true, true),
		DELETE_CLAIM(C.connection.url.action.deleteClaim),
		SAVE(C.connection.url.action.save),
		
		RATE(C.connection.url.action.rate),
		FOLLOW(C.connection.url.action.follow),
		COMMENT(C.connection.url.action.comment, true),
		REGISTER(C.connection.url.action.register, true),
		SETTINGS(C.connection.url.action.settings, true),
		
		PURCHASE(C.connection.url.action.purchaseItem, true),
		REDEEM(C.connection.url.action.redeemItem);
		
		private String urlString;
		private boolean isPost;
		private boolean isMultipart;
		
		private ActionType(String urlString) {
			this(urlString, false);
		}
		
		private ActionType(String urlString, boolean isPost) {
			this(urlString, isPost, false);
		}
		
		private ActionType(String urlString, boolean isPost, boolean isMultipart) {
			this.urlString = urlString;
			this.isPost = isPost;
			this.isMultipart = isMultipart;
		}
		
		/**
		 * Returns null for null or unmatched input, otherwise the first constant in declaration
		 * order with that URL string.
		 */
		public static ActionType fromString(String urlString) {
			if (urlString != null) {
				for (ActionType action : values()) {
					if (urlString.equals(action.getUrlString())) return action;
				}
			}
			
			return null;
		}
		
		public String getUrlString() {
			return urlString;
		}
		
		public boolean isPost() {
			return isPost;
		}
		
		public boolean isMultipart() {
			return isMultipart;
		}
	}
	
	/**
	 * BASE holds an empty string, which buildUrl skips, so it adds no scope segment while its
	 * scope id is still appended.
	 */
	public static enum ListScope {
		MASTER(C.connection.url.object.masters),
		BUNDLE(C.connection.url.object.bundles),
		GAME(C.connection.url.object.games),
		
		CHALLENGE(C.connection.url.object.challenges),
		CLAIM(C.connection.url.object.claims),
		USER(C.connection.url.object.users),
		
		TEAM(C.connection.url.object.teams),
		NOTIFICATION(C.connection.url.object.notifications),
		BASE();
		
		private String urlString;
		
		private ListScope() {
			this("");
		}
		
		private ListScope(String urlString) {
			this.urlString = urlString;
		}
		
		public static ListScope fromString(String urlString) {
			if (urlString != null) {
				for (ListScope listScope : values()) {
					if (urlString.equals(listScope.getUrlString())) return listScope;
				}
			}
			
			return null;
		}
		
		public String getUrlString() {
			return urlString;
		}
	}
	
	/**
	 * fromString returns null for null or unknown strings, like the other enums.
	 */
	public static enum ObjectType {
		MASTER(C.connection.url.object.masters),
		BUNDLE(C.connection.url.object.bundles),
		GAME(C.connection.url.object.games),
		
		CATEGORY(C.connection.url.object.categories),
		
		CHALLENGE(C.connection.url.object.challenges),
		BONUS_CHALLENGE(C.connection.url.object.bonusChallenge),
		BOOKMARKS(C.connection.url.object.bookmarks),
		ACCEPTS(C.connection.url.object.accepts),
		
		CLAIM(C.connection.url.object.claims),
		
		USER(C.connection.url.object.users),
		
		REWARD(C.connection.url.object.rewards),
		STORE(C.connection.url.object.store),
		PURCHASES(C.connection.url.object.purchases),
		
		COMMENT(C.connection.url.object.comments),
		
		SCORE(C.connection.url.object.score),
		
		TEAM(C.connection.url.object.teams),
		FOLLOWER(C.connection.url.object.followers),
		FOLLOWING(C.connection.url.object.following),
		
		VALIDATOR(C.connection.url.object.validator),
		
		NOTIFICATION(C.connection.url.object.notifications),
		UNREAD(C.connection.url.object.unread),
		ALERTS(C.connection.url.object.alerts),
		
		WIDGET(C.connection.url.object.widget);
		
		private String urlString;
		
		private ObjectType(String urlString) {
			this.urlString = urlString;
		}
		
		public static ObjectType fromString(String urlString) {
			if (urlString != null) {
				for (ObjectType type : values()) {
					if (urlString.equals(type.getUrlString())) return type;
				}
			}
			
			return null;
		}
		
		public String getUrlString() {
			return urlString;
		}
	}
}
