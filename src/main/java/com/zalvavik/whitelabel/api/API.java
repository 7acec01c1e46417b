package com.zalvavik.whitelabel.api;

import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import com.zalvavik.whitelabel.api.APIConnector.ActionType;
import com.zalvavik.whitelabel.api.APIConnector.ListScope;
import com.zalvavik.whitelabel.api.APIConnector.ObjectType;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Facade of the APIConnector class, with the basic method calls most API
 * scenarios will need, to streamline that process, at the expense of a slight
 * decrease of flexibility.
 */
public class API
{
	/** Response code for proper data return. */
	public static final int	SUCCESS	= 200;

	private APIConnector	connector;

	private boolean			useSession;
	/**
	 * Zero means no page parameter is sent. Only values above zero are added to requests.
	 */
	private int				currentPage	= 0;
	/**
	 * Zero means no limit parameter is sent. Only values above zero are added to requests.
	 */
	private int				pageLimit	= 0;

	/**
	 * Simple constructor for API object instantiation, using the current user
	 * session.
	 * 
	 * @param handler
	 *            Handler to which the responses are delivered.
	 */
	public API(final Handler handler)
	{
		this(handler, true);
	}

	/**
	 * Simple constructor for API object instantiation.
	 * 
	 * @param handler
	 *            Handler to which the responses are delivered.
	 * @param useSession
	 *            A boolean value indicating whenever this API call should
	 *            originate from a logged in user or be anonymous. If true, the
	 *            current session key is added to each request.
	 */
	public API(final Handler handler, final boolean useSession)
	{
		this(handler, null, useSession);
	}

	/**
	 * Simple constructor for API object instantiation, using the current user
	 * session.
	 * 
	 * @param handler
	 *            Handler to which the responses are delivered.
	 * @param requestProjection
	 *            An array of strings representing which fields the API call
	 *            should fetch from the server. May be null.
	 */
	public API(final Handler handler, final String[] requestProjection)
	{
		this(handler, requestProjection, true);
	}

	/**
	 * Simple constructor for API object instantiation.
	 * 
	 * @param handler
	 *            Handler to which the responses are delivered.
	 * @param requestProjection
	 *            An array of strings representing which fields the API call
	 *            should fetch from the server. May be null.
	 * @param useSession
	 *            A boolean value indicating whenever this API call should
	 *            originate from a logged in user or be anonymous. If true, the
	 *            current session key is added to each request.
	 */
	public API(final Handler handler, final String[] requestProjection,
			boolean useSession)
	{
		// When the projection is given, translateJSON defaults to true. When it is null,
		// translateJSON is false.
		this(handler, requestProjection, useSession, requestProjection != null);
	}

	/**
	 * Simple constructor for API object instantiation.
	 * 
	 * @param handler
	 *            Handler to which the responses are delivered.
	 * @param requestProjection
	 *            An array of strings representing which fields the API call
	 *            should fetch from the server. May be null.
	 * @param useSession
	 *            A boolean value indicating whenever this API call should
	 *            originate from a logged in user or be anonymous. If true, the
	 *            current session key is added to each request.
	 * @param translateJSON
	 *            A boolean flag passed on to the connector together with the
	 *            projection.
	 */
	public API(final Handler handler, final String[] requestProjection,
			boolean useSession, boolean translateJSON)
	{
		this.useSession = useSession;
		this.connector = new APIConnector(handler, requestProjection,
				translateJSON);
	}

	/**
	 * Retrieves the boolean value indicating whenever this API will merge the
	 * current user session with the call data, or is anonymous
	 * 
	 * @return true if this API will make the call as the logged in user, else
	 *         false if it's anonymous.
	 */
	public boolean isUseSession()
	{
		return useSession;
	}

	/**
	 * Sets the boolean value indicating whenever this API will merge the
	 * current user session with the call data, or is anonymous
	 * 
	 * @param useSession
	 *            A boolean value indicating whenever this API call should
	 *            originate from a logged in user or be anonymous. If true, the
	 *            current session key is added to each request.
	 */
	public void setUseSession(boolean useSession)
	{
		this.useSession = useSession;
	}

	/**
	 * Retrieves which result page, if paginated, is currently being fetched
	 * while scrolling in a list.
	 * 
	 * @return An integer of the current page number. 0 means no page parameter
	 *         is sent.
	 */
	public int getCurrentPage()
	{
		return currentPage;
	}

	/**
	 * Determines which result page, if paginated, will be fetched when using a
	 * list scrolling schema.
	 * 
	 * @param requestedPage
	 *            An integer of the focused page number. Note 0 is the default
	 *            value.
	 */
	public void setCurrentPage(final int requestedPage)
	{
		this.currentPage = requestedPage;
	}

	/**
	 * Increments by one which result page, if paginated, is currently being
	 * fetched while scrolling in a list.
	 * 
	 * @return An integer of the new page number.
	 */
	public int incrementCurrentPage()
	{
		// Pre-increment, so the new value is returned. From the default of 0 the first call
		// returns 1, and that page is then sent.
		return ++this.currentPage;
	}

	/**
	 * Retrieves how many items are to be retrieved as a maximum with each
	 * request.
	 * 
	 * @return An integer of the limit value. 0 is the default value, meaning
	 *         no limit parameter is sent.
	 */
	public int getPageLimit()
	{
		return pageLimit;
	}

	/**
	 * Determines how many items are to be retrieved as a maximum with each
	 * request.
	 * 
	 * @param requestedLimit
	 *            An integer of the limit value. 0 is the default value,
	 *            meaning no limit parameter is sent.
	 */
	public void setPageLimit(final int requestedLimit)
	{
		this.pageLimit = requestedLimit;
	}

	/**
	 * Launches a GET or POST call to the server at a specified URL. Keep in
	 * mind to include any parameters which must be there, such as the secret
	 * key or session key.
	 * 
	 * @param targetUrl
	 *            The URL to call.
	 * @param parameters
	 *            A map of string keys and string values sent to the targeted
	 *            URL when using POST.
	 * @param usePost
	 *            A boolean indicating whenever this call should be made using
	 *            POST parameters instead of using GET on the URL as-is.
	 */
	public void loadFromUrl(final String targetUrl, final Map<String, String> parameters, boolean usePost)
	{
			// With GET the URL is requested as-is, and parameters is ignored.
			if (usePost)
				this.connector.httpRequest(targetUrl, new HttpOutputMap(false, parameters));
			else
				this.connector.httpRequest(targetUrl);
	}

	/**
	 * Launches a login request to the API login endpoint.
	 * 
	 * @param userEmail
	 *            A user email, as given by the user.
	 * @param user
	 *            A user preferred username, as given by the user.
	 */
	public void doAPILogin(final String userEmail, final String user)
	{
		this.doAPILogin(userEmail, user, null);
	}

	/**
	 * Launches a login request to the API login endpoint, optionally with a
	 * Facebook ID.
	 * 
	 * @param userEmail
	 *            A user email, as given by the user.
	 * @param user
	 *            A user preferred username, as given by the user.
	 * @param facebookId
	 *            A Facebook ID. May be null, in which case it is not sent.
	 */
	public void doAPILogin(final String userEmail, final String user,
			final String facebookId)
	{
		// Login builds its own map and never calls appendExtraParameters, so useSession, page and
		// limit have no effect here. A null facebookId leaves the field out.
		final Map<String, String> requestParameters = new HashMap<String, String>();

		requestParameters.put(C.connection.url.param.secretKey,
				C.api.setting.secretKey);
		requestParameters.put(C.connection.url.param.email, userEmail);
		requestParameters.put(C.connection.url.param.username, user);
		if (facebookId != null)
			requestParameters.put(C.connection.url.param.fbId, facebookId);

		this.connector.performAction(ActionType.API_LOGIN, requestParameters);
	}

	/**
	 * Launches an email login request to the API login endpoint.
	 * 
	 * @param userEmail
	 *            A user email, as given by the user.
	 * @param userPassword
	 *            The authentication password to a game user account.
	 */
	public void doEmailLogin(final String userEmail, final String userPassword)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();
		String gameId = null;

		// Email login sends only the secret key, email and password. No session key is added
		// whatever useSession is set to.
		requestParameters.put(C.connection.url.param.secretKey,
				C.api.setting.secretKey);
		requestParameters.put(C.connection.url.param.email, userEmail);
		requestParameters.put(C.connection.url.param.password, userPassword);

		if (gameId != null)
			requestParameters.put(C.connection.url.param.gameId, gameId);

		this.connector.performAction(ActionType.LOGIN, requestParameters);
	}

	/**
	 * Launches an update request to the API edit user endpoint. Nothing is
	 * sent if there are no changes.
	 * 
	 * @param updateData
	 *            A map of data to update, added to the request parameters.
	 */
	public void doUpdateUser(final Map<String, String> updateData)
	{
		// A null or empty map sends no request at all, so the handler receives nothing.
		if (updateData != null && !updateData.isEmpty())
		{
			final Map<String, String> requestParameters = new HashMap<String, String>();

			this.appendExtraParameters(requestParameters);

			// The update data is put after the session and paging parameters, so a key in
			// updateData with the same name overrides them.
			requestParameters.putAll(updateData);

			this.connector.performAction(ActionType.UPDATE_USER,
					requestParameters);
		}
	}

	public void doValidateSession()
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		// The secret key is put after the session parameters and is sent whether or not useSession
		// is set.
		this.appendExtraParameters(requestParameters);
		
		requestParameters.put(C.connection.url.param.secretKey, C.api.setting.secretKey);
		
		this.connector.performAction(ActionType.VALIDATE_SESSION, requestParameters);
	}

	public void doVote(final String objectType, final String objectId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		requestParameters.put(C.connection.url.param.typeId, objectId);
		requestParameters.put("type", objectType);

		this.connector.performAction(ActionType.RATE, requestParameters);
	}

	public void doJoinGame(final String offerId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		requestParameters.put(C.connection.url.param.typeId, offerId);

		this.connector.performAction(ActionType.JOIN, requestParameters);
	}

	public void doFollow(final String userId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		requestParameters.put(C.connection.url.param.typeId, userId);

		this.connector.performAction(ActionType.FOLLOW, requestParameters);
	}

	public void doComment(final String type, final String objectId,
			final String comment)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		requestParameters.put(C.connection.url.param.typeId, objectId);
		requestParameters.put("type", type);
		requestParameters.put("content", comment);

		this.connector.performAction(ActionType.COMMENT, requestParameters);
	}

	public void doAccept(final String offerId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		requestParameters.put(C.connection.url.param.typeId, offerId);

		this.connector.performAction(ActionType.ACCEPT, requestParameters);
	}

	public void doBookmark(final String offerId, final boolean flag)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		requestParameters.put(C.connection.url.param.typeId, offerId);

		// Only the removal case sends a flag. Passing true sends no flag parameter at all.
		if (!flag)
			requestParameters.put(C.connection.url.param.flag, "false");

		this.connector.performAction(ActionType.BOOKMARK, requestParameters);
	}

	public void doClaim(final String offerId, final String comment,
			final String optionId, final String answers, final File imageFile,
			final String fileName, final String mimeType,
			String fieldData, final boolean isTwittering,
			final boolean isPosting, final Progress progressInterface)
	{
		// The multipart setting comes from the CLAIM action, so the file part and the text fields
		// share one encoding. The secret key goes in before the session and paging parameters.
		final HttpOutputMap requestParameters = new HttpOutputMap(
				ActionType.CLAIM.isMultipart());
		requestParameters.putString(C.connection.url.param.secretKey, C.api.setting.secretKey);

		appendExtraParameters(requestParameters);
		requestParameters.putString(C.connection.url.param.challengeId, offerId);

		// Empty or null comment and quiz values are left out rather than sent as empty fields.
		if (!TextUtils.isEmpty(comment))
			requestParameters.putString("comment", comment);

		if (!TextUtils.isEmpty(optionId))
			requestParameters.putString("quiz_option_id", optionId);

		if (!TextUtils.isEmpty(answers))
			requestParameters.putString("quiz_option_id_list", answers);

		if (imageFile != null)
		{
			requestParameters.putFile("file", imageFile, fileName, mimeType);
			requestParameters.putString("file_name", fileName);
		}
		
		if (fieldData != null){
			requestParameters.putString("entries", fieldData);
		}

		// Coordinates are sent only when a location is known. They use the default string form of
		// a double, so 12.5 becomes "12.5".
		if (App.getCurrentLocation() != null)
		{
			final Location curLocation = App.getCurrentLocation();

			requestParameters.putString("latitude", 
					String.valueOf(curLocation.getLatitude()));
			requestParameters.putString("longitude",
					String.valueOf(curLocation.getLongitude()));
		}

		// Both sharing flags are always sent, including when false.
		requestParameters.putBoolean(C.connection.url.param.tweet,
				isTwittering);
		
		requestParameters.putBoolean(C.connection.url.param.fbWallpost, isPosting);

		// The progress callback is set on the shared connector just before this action is started.
		this.connector.with(progressInterface).performAction(ActionType.CLAIM, requestParameters);	
	}

	public void doDeleteClaim(final String claimId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		requestParameters.put(C.connection.url.param.typeId, claimId);

		this.connector.performAction(ActionType.DELETE_CLAIM, requestParameters);
	}

	public void doPurchaseItem(final String itemId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		requestParameters.put(C.connection.url.param.typeId, itemId);

		this.connector.performAction(ActionType.PURCHASE, requestParameters);
	}

	public void doRedeemItem(final String itemId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		requestParameters.put(C.connection.url.param.typeId, itemId);

		this.connector.performAction(ActionType.REDEEM, requestParameters);
	}

	public void getGameDataByGameCode(final String gameId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.VALIDATOR, ListScope.BUNDLE,
				gameId, requestParameters);
	}

	public void getAlerts()
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.ALERTS,
				ListScope.BUNDLE,
				String.valueOf(App.getBundleId()),
				requestParameters);
	}

	public void getAllBundlesList()
	{
		this.getAllBundlesList(null);
	}

	public void getAllBundlesList(String type)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		// A null or empty type falls back to the "latest" filter, so a type parameter is always
		// sent.
		if (TextUtils.isEmpty(type))
			requestParameters.put(C.connection.url.param.type,
					C.connection.url.filter.latest);
		else
			requestParameters.put(C.connection.url.param.type, type);

		this.connector.handleWithData(ObjectType.MASTER, null, null,
				requestParameters);
	}

	public void getCategoriesList(final ListScope scope, final String scopeId,
			final String type)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		if (type != null)
			requestParameters.put(C.connection.url.param.type, type);

		this.connector.handleWithData(ObjectType.CATEGORY, scope, scopeId,
				requestParameters);
	}

	public void getBundleList(final ListScope scope, final String scopeId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		// The master id is put before the extra parameters, so appendExtraParameters cannot
		// replace it.
		if (App.isMaster())
			requestParameters.put(C.connection.url.param.masterId,
					String.valueOf(App.getMasterId()));

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.BUNDLE, scope, scopeId,
				requestParameters);
	}

	public void getGameList()
	{
		this.getGameList(null, null, null);
	}

	public void getGameList(final ListScope scope, final String scopeId)
	{
		this.getGameList(scope, scopeId, null);
	}

	public void getGameList(ListScope scope, String scopeId,
			final Map<String, String> filters)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		// A null scope or id falls back to the app's master or bundle, with master taking
		// priority. If the app is neither, the value stays null and is passed on as is.
		if (scope == null)
			if (App.isMaster())
				scope = ListScope.MASTER;
			else if (App.isBundle())
				scope = ListScope.BUNDLE;

		if (scopeId == null)
			if (App.isMaster())
				scopeId = String.valueOf(App.getMasterId());
			else if (App.isBundle())
				scopeId = String.valueOf(App.getBundleId());

		if (filters != null)
			requestParameters.putAll(filters);

		// Filters go in first and the extra parameters after, so a filter using the session, page
		// or limit key is replaced.
		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.GAME, scope, scopeId,
				requestParameters);
	}

	public void getChallengeList()
	{
		this.getChallengeList(null, null);
	}

	public void getChallengeList(final ListScope scope, final String scopeId)
	{
		this.getChallengeList(scope, scopeId, null);
	}

	public void getChallengeList(final ListScope scope, final String scopeId,
			final String searchTerm)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		// A term that is blank after trimming is not sent. Any other term is sent untrimmed.
		if (searchTerm != null && !searchTerm.trim().equals(""))
			requestParameters.put(C.connection.url.param.keywords,
					searchTerm);

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.CHALLENGE, scope, scopeId,
				requestParameters);
	}

	public void getAcceptsList(final ListScope scope, final String scopeId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		// A master app sends its master id and nothing else. Only a non-master bundle app sends a
		// bundle id.
		if (App.isMaster())
			requestParameters.put(C.connection.url.param.masterId,
					String.valueOf(App.getMasterId()));
		else if (App.isBundle())
			requestParameters.put(C.connection.url.param.bundleId,
					String.valueOf(App.getBundleId()));

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.ACCEPTS, scope, scopeId,
				requestParameters);
	}

	public void getBookmarksListForCurrentUser(final ListScope scope,
			final String scopeId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		String scopeIdParam = null;

		// The scope only chooses which id parameter carries scopeId. The list itself is always
		// fetched for the logged-in user. Any other scope sends no id. A null scopeId with MASTER
		// or BUNDLE goes out as the text "null", since String.valueOf of a null reference returns
		// that string.
		if (scope == ListScope.MASTER)
			scopeIdParam = C.connection.url.param.masterId;
		else if (scope == ListScope.BUNDLE)
			scopeIdParam = C.connection.url.param.bundleId;

		if (scopeIdParam != null)
			requestParameters.put(scopeIdParam, String.valueOf(scopeId));

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.BOOKMARKS, ListScope.USER,
				AppSession.curUserId(), requestParameters);
	}

	public void getChallenge(final String offerId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.CHALLENGE, offerId,
				requestParameters);
	}

	public void getBundleBonusChallenge()
	{
		// Defaults to the app's own bundle id, converted to text.
		this.getBundleBonusChallenge(String.valueOf(App.getBundleId()));
	}

	public void getBundleBonusChallenge(final String scopeId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.BONUS_CHALLENGE,
				ListScope.BUNDLE, scopeId, requestParameters);
	}

	public void getClaimList()
	{
		this.getClaimList(null, null);
	}

	public void getClaimList(final ListScope scope, final String scopeId)
	{
		this.getClaimList(scope, scopeId, false);
	}

	public void getClaimList(ListScope scope, String scopeId, boolean useFilter)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		// A user-scoped claim list is sent with the user id as a parameter and the scope switched
		// to the app's master or bundle. If the app is neither, the USER scope and the given id
		// are kept.
		if (scope == ListScope.USER)
		{
			requestParameters.put(C.connection.url.param.userId, scopeId);

			if (App.isMaster())
			{
				scope = ListScope.MASTER;
				scopeId = String.valueOf(App.getMasterId());
			}
			else if (App.isBundle())
			{
				scope = ListScope.BUNDLE;
				scopeId = String.valueOf(App.getBundleId());
			}
		}

		if (useFilter)
			requestParameters.put("filter", "image");

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.CLAIM, scope, scopeId,
				requestParameters);
	}

	public void getClaim(final String claimId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.CLAIM, claimId,
				requestParameters);
	}

	public void getCommentList()
	{
		this.getCommentList(null, null);
	}

	public void getCommentList(final ListScope scope, final String scopeId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.COMMENT, scope, scopeId,
				requestParameters);
	}

	public void getRewardList()
	{
		this.getRewardList(null, null);
	}

	public void getRewardList(final ListScope scope, final String scopeId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		ListScope finalScope = scope;
		String finalScopeId = scopeId;

		// Same mapping as the claim list, with one difference: any scope other than USER still
		// sends a user id, namely the logged-in user's.
		if (finalScope == ListScope.USER)
		{
			requestParameters.put(C.connection.url.param.userId, scopeId);

			if (App.isMaster())
			{
				finalScope = ListScope.MASTER;
				finalScopeId = String.valueOf(App.getMasterId());
			}
			else if (App.isBundle())
			{
				finalScope = ListScope.BUNDLE;
				finalScopeId = String.valueOf(App.getBundleId());
			}
		}
		else
			requestParameters.put(C.connection.url.param.userId,
					AppSession.curUserId());

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.REWARD, finalScope,
				finalScopeId, requestParameters);
	}

	public void getReward(final String rewardId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.REWARD, rewardId,
				requestParameters);
	}

	public void getStoreList(final ListScope scope, final String scopeId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.STORE, scope, scopeId,
				requestParameters);
	}

	public void getStoreItem(final String itemId)
	{
		// Store items are fetched through the reward object type, with the same parameters as
		// getReward.
		this.getReward(itemId);
	}

	public void getPurchasesList(final ListScope scope, final String scopeId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		// Only a bundle id is ever added here. A master-only app sends no scope parameter beyond
		// scope and scopeId.
		if (App.isBundle())
			requestParameters.put(C.connection.url.param.bundleId,
					String.valueOf(App.getBundleId()));

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.PURCHASES, scope, scopeId,
				requestParameters);
	}

	public void getPurchasedItem(final String itemId)
	{
		// Purchased items also go through getReward.
		this.getReward(itemId);
	}

	public void getScoreList(final Map<String, String> userPointTypes)
	{
		this.getScoreList(null, null, null, userPointTypes);
	}

	public void getScoreList(final String masterId,
			final Map<String, String> userPointTypes)
	{
		this.getScoreList(null, null, masterId, userPointTypes);
	}

	public void getScoreList(ListScope scope, String scopeId, String filterId,
			Map<String, String> userPointTypes)
	{
		// With no map given, the current user's id is the only filter. A map passed in by the
		// caller gets the type, session key, page and limit written into that same instance, and
		// no user id is added to it.
		if (userPointTypes == null)
		{
			userPointTypes = new HashMap<String, String>();
			userPointTypes.put(C.connection.url.param.userId,
					AppSession.curUserId());
		}

		if (filterId != null)
			userPointTypes.put(C.connection.url.param.type, filterId);

		// Runs after the type filter, so a caller map holding the session, page or limit keys has
		// those values replaced.
		this.appendExtraParameters(userPointTypes);

		this.connector.handleWithData(ObjectType.SCORE, scope, scopeId,
				userPointTypes);
	}

	public void getUser()
	{
		this.getUser(AppSession.curUserId());
	}

	public void getUser(final String userId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		// The master id is sent only when the app is a master and the bundle id is zero or below.
		// In every other case the bundle id is sent, even when the app is not a bundle.
		if (App.isMaster() && App.getBundleId() <= 0)
			requestParameters.put(C.connection.url.param.masterId,
					String.valueOf(App.getMasterId()));
		else
			requestParameters.put(C.connection.url.param.bundleId,
					String.valueOf(App.getBundleId()));

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.USER, userId, requestParameters);
	}

	public void getTeam(final String teamId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.USER, ListScope.TEAM, teamId,
				requestParameters);
	}

	public void getTeamList(final ListScope scope, final String scopeId,
			final String searchTerm)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		// Same blank-term rule as the challenge search. Here the keywords are put after the extra
		// parameters.
		if (searchTerm != null && !searchTerm.trim().equals(""))
			requestParameters.put(C.connection.url.param.keywords,
					searchTerm);

		this.connector.handleWithData(ObjectType.TEAM, scope, scopeId,
				requestParameters);
	}

	public void getWidget()
	{
		this.getWidget(AppSession.curUserId());
	}

	public void getWidget(final String userId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		// Same master or bundle choice as getUser.
		if (App.isMaster() && App.getBundleId() <= 0)
			requestParameters.put(C.connection.url.param.masterId,
					String.valueOf(App.getMasterId()));
		else
			requestParameters.put(C.connection.url.param.bundleId,
					String.valueOf(App.getBundleId()));

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.WIDGET, ListScope.USER,
				userId, requestParameters);
	}

	public void getUserFollowerList()
	{
		this.getUserFollowerList(false, null, null);
	}

	public void getUserFollowerList(final boolean inverted,
			final ListScope scope, final String scopeId)
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		this.appendExtraParameters(requestParameters);

		// inverted selects the users being followed instead of the followers.
		if (inverted)
			this.connector.handleWithData(ObjectType.FOLLOWING, scope, scopeId,
					requestParameters);
		else
			this.connector.handleWithData(ObjectType.FOLLOWER, scope, scopeId,
					requestParameters);
	}

	public void getUserNotificationsCount()
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		// Master id takes priority over bundle id, as in the other unscoped list calls.
		if (App.isMaster())
			requestParameters.put(C.connection.url.param.masterId,
					String.valueOf(App.getMasterId()));
		else if (App.isBundle())
			requestParameters.put(C.connection.url.param.bundleId,
					String.valueOf(App.getBundleId()));

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.UNREAD,
				ListScope.NOTIFICATION, null, requestParameters);
	}

	public void getUserNotifications()
	{
		final Map<String, String> requestParameters = new HashMap<String, String>();

		if (App.isMaster())
			requestParameters.put(C.connection.url.param.masterId,
					String.valueOf(App.getMasterId()));
		else if (App.isBundle())
			requestParameters.put(C.connection.url.param.bundleId,
					String.valueOf(App.getBundleId()));

		this.appendExtraParameters(requestParameters);

		this.connector.handleWithData(ObjectType.NOTIFICATION, null,
				requestParameters);
	}

	/**
	 * Adds the per-instance parameters at the moment of each call, so changes made through
	 * setUseSession, setCurrentPage or setPageLimit affect every later request. A page or limit of
	 * zero or below is left out, not sent as zero. Anything a caller put earlier under the same
	 * key is replaced here, so the order of this call against other puts decides which value wins.
	 */
	private void appendExtraParameters(
			final Map<String, String> extraRequestParameters)
	{
		if (this.useSession)
			extraRequestParameters.put(C.connection.url.param.sessionKey,
					AppSession.curSessionKey());

		if (this.currentPage > 0)
			extraRequestParameters.put(C.connection.url.param.page,
					String.valueOf(this.currentPage));

		if (this.pageLimit > 0)
			extraRequestParameters.put(C.connection.url.param.limit,
					String.valueOf(this.pageLimit));
	}
	
	/**
	 * Mirror of the map overload for multipart-capable requests. The two must be kept in step, or
	 * claims would carry different session and paging parameters from every other call.
	 */
	private void appendExtraParameters(
			final HttpOutputMap extraRequestParameters)
	{
		if (this.useSession)
			extraRequestParameters.putString(C.connection.url.param.sessionKey,
					AppSession.curSessionKey());

		if (this.currentPage > 0)
			extraRequestParameters.putString(C.connection.url.param.page,
					String.valueOf(this.currentPage));

		if (this.pageLimit > 0)
			extraRequestParameters.putString(C.connection.url.param.limit,
					String.valueOf(this.pageLimit));
	}

	/**
	 * Passes an exception to the connector so it is reported through the connector's error path,
	 * not as a successful response.
	 */
	public void cascadeError(Exception ex)
	{
		this.connector.sendError(ex);
	}
}
