/*
 * Runs each challenge claim as an Android started service. onStartCommand reads the claim from the
 * intent extras; if another claim holds the static in-progress flag, it polls in the background
 * and then re-enters itself as a retry once the flag clears. Otherwise PrepareClaimThread writes
 * any attached photo to a cache JPEG, and submitClaimToServer hands the claim to API together with
 * a ClaimChallengeServiceHandler. That handler's handleMessage turns the message's error or result
 * into notifications, analytics, a local event and a follow-up activity. One ongoing notification
 * shows the queued-claim count and progress, and the handler's finally block releases the flag and
 * lets prepareToStop end the service once the count is zero.
 */
package com.zalvavik.whitelabel.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.ChallengeCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.progress.ClaimProgress;
import com.zalvavik.whitelabel.thread.AsyncTaskExecutor;
import com.zalvavik.whitelabel.thread.SerialExecutor;
import com.zalvavik.whitelabel.translation.JSONTranslator;
import com.zalvavik.whitelabel.ui.ClaimFeedbackActivity;
import com.zalvavik.whitelabel.ui.FacebookShareActivity;
import com.zalvavik.whitelabel.ui.SimpleToastActivity;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.FileUtil;
import com.zalvavik.whitelabel.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class ClaimChallengeService extends Service {

	public static Bundle responseData;
	/**
	 * Extra key under which handleMessage passes the raw server result string to
	 * ClaimFeedbackActivity.
	 */
	public static String CLAIM_RESPONSE = "claimResponse";
	/**
	 * Extra set to true on the feedback intent when the claim had a non-empty local file path.
	 */
	public static String IS_PHOTO_CLAIM = "isPhotoClaim";
	/**
	 * Single id shared by the ongoing progress notification, so each notify replaces it and cancel
	 * removes it.
	 */
	private static int CLAIM_NOTIFICATION_ID = 3121914;
	
	/**
	 * Cache file name the photo is written to and the name passed to API.doClaim; every claim
	 * reuses it, so a new photo replaces the previous one.
	 */
	public static String STATIC_IMAGE_FILE_NAME = "claimPhoto.jpg";

	/**
	 * Created per claim in onStartCommand; its listeners push progress and phase text into the
	 * ongoing notification. Null until the first claim starts, which setClaimPhaseProgress checks.
	 */
	private ClaimProgress claimProgress;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	
	// lock to protect static variables used by ClaimChallengeService,
	// to ensure no race condition or non-atomic read/write problems 
	// as more than one instance of ClaimChallengeService may be created with multiple claims
	public static final Object STATIC_LOCK = new Object();
	
	/**
	 * True from the moment one claim starts until its handler's finally block; while it is set,
	 * further starts are queued.
	 */
	private static boolean claimInProgress = false;
	public static boolean isClaimInProgress() {
		synchronized(STATIC_LOCK) {
			return claimInProgress;
		}
	}
	public static void setClaimInProgress(boolean claimInProgress) {
		synchronized(STATIC_LOCK) {
			ClaimChallengeService.claimInProgress = claimInProgress;
		}
	}
	
	/**
	 * Marks that a queued claim is waiting, so only the first waiter since the last re-entry shows
	 * the queued toast.
	 */
	private static boolean secondClaimStarted = false;
	public static boolean isSecondClaimStarted() {
		synchronized(STATIC_LOCK) {
			return secondClaimStarted;
		}
	}
	public static void setSecondClaimStarted(boolean secondClaimStarted) {
		synchronized(STATIC_LOCK) {
			ClaimChallengeService.secondClaimStarted = secondClaimStarted;
		}
	}
	
	// Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    
    /**
     * Handed to each waiting task; created on first use by getClaimExecutor and kept for the life
     * of the instance.
     */
    private SerialExecutor claimExecutor;
    
	/**
	 * Claims accepted but not yet finished on this instance: raised once per non-retry start and
	 * lowered once in the handler's finally block. It drives the notification title and whether
	 * the service stops.
	 */
	private int noClaimsInProgress = 0;
	/**
	 * Every change refreshes the ongoing notification title, e.g. going from 1 to 2 shows the
	 * count 2.
	 */
	public void incrementNoClaimsInProgress() {
		noClaimsInProgress += 1;
		notifyNoClaimsInProgressUpdated();
	}
		
	/**
	 * When the count reaches 0, the ongoing notification is cancelled rather than updated.
	 */
	public void decrementNoClaimsInProgress() {
		noClaimsInProgress -= 1;
		notifyNoClaimsInProgressUpdated();
	}
	
	/**
	 * Per-claim data copied from the intent extras in onStartCommand. Claims run one at a time, so
	 * each claim's handler reads these before the next claim overwrites them.
	 */
	private int position;
	private String challengeId;
	private String challengeTitle;
	private ChallengeType challengeType;
	private String optionId;
	private String optionIdListJson;
	private String claimText;
	private String localFilePath;
	private String localFileType;
	private String multifieldEntries;
	private boolean tweet;
	private boolean facebook;
	private boolean photoClaim;
	/**
	 * Derived from localFilePath by setLocalFilePath rather than read from the intent.
	 */
	private boolean hasPhotoAttached;
	
	/**
	 * Filled from the server result when it reports unlocked challenges, then passed on in the
	 * ChallengeCompleteEvent.
	 */
	private boolean unlockedChallenge = false;
	private String[] unlockedChallenges = null;
	
	/**
	 * Cache file holding the compressed photo; the handler deletes it and sets this back to null.
	 */
	private File file;
	private String fileName;

	/**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
    	/**
    	 * Lets an in-process client that binds to the service reach this instance directly.
    	 */
    	ClaimChallengeService getService() {
            return ClaimChallengeService.this;
        }
    }
    
	/**
	 * No setup here; the notification objects and the executor are created lazily on first use.
	 */
	@Override
	public void onCreate() {
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same LocalBinder, so all bound clients reach this one instance.
		return mBinder;
	}
	
	/**
	 * Lazily creates the executor on first call and returns the same one afterwards.
	 */
	public SerialExecutor getClaimExecutor() {
		if (claimExecutor == null) {
			claimExecutor = new SerialExecutor();
		}
		
		return claimExecutor;
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);
		
		// A retry is an intent this service re-delivered to itself after waiting. It was already
		// counted on its first delivery, so it must not raise the count again.
		boolean isRetry = intent.getBooleanExtra("retry", false);
		
		if (!isRetry) {
			incrementNoClaimsInProgress();
		}
		
		if (isClaimInProgress()) {
			// wait until the running claim is done, then start this one again as a retry
			new AsyncTaskExecutor<Void>(new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
					// Only the first claim to start waiting while none is marked shows the toast;
					// later waiters stay silent.
					if(!isSecondClaimStarted()) {
						App.toastMsg("Your claim is queued as another claim is in progress.");						
					}
					
					setSecondClaimStarted(true);
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					// Polls the shared flag every 3 seconds off the main thread. An interrupt is
					// only printed and polling continues, so the loop ends only when the flag
					// clears.
					while (isClaimInProgress()) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					
					// Marks the same intent as a retry before re-entering, so the count is not
					// raised twice. If another claim took the flag first, the re-entry simply
					// queues again.
					intent.putExtra("retry", true);
					onStartCommand(intent, flags, startId);
					
					// Cleared only after the re-entry, so any claim that starts waiting in the
					// meantime skips the toast.
					setSecondClaimStarted(false);
				}
				
			}, getClaimExecutor()).execute();
			
		} else {
			
			// Set before the extras are read, so any start that arrives later is queued instead of
			// overwriting these fields.
			setClaimInProgress(true);
			
			// -1 when the caller gave no position.
			setPosition(intent.getIntExtra("item.position", -1));
			setChallengeId(intent.getStringExtra("challengeId"));
			setChallengeTitle(intent.getStringExtra("challengeTitle"));
			setOptionId(intent.getStringExtra("claimOptionId"));
			setOptionIdListJson(intent.getStringExtra("claimOptionIdListJson"));
			setClaimText(intent.getStringExtra("claimText"));
			setLocalFilePath(intent.getStringExtra("claimFilePath"));
			setLocalFileType(intent.getStringExtra("claimFileType"));
			setMultifieldEntries(intent.getStringExtra("claimMultifieldEntries"));
			setTweet(intent.getBooleanExtra("postTweet", false));
			setFacebook(intent.getBooleanExtra("postFacebook", false));
			// Null when the extra is missing, which sends the analytics and result branches down
			// their non-QR, non-KEY, non-CODE paths.
			setChallengeType((ChallengeType) intent.getSerializableExtra("challengeType"));
			// Gives this claim's result notification a fresh id, e.g. the first claim uses 3001,
			// so results of earlier claims stay visible.
			incrCompleteNotificationId();
	
			// track claim start
			int eventTypeId = (getChallengeType() == ChallengeType.QR)
					? R.string.analytics_key_event_challenge_claim_qr_start
					: R.string.analytics_key_event_challenge_claim_start;
			
			App.sendAnalyticsEventActionHit(eventTypeId);
		
			// A null path skips photo preparation, and the task's completion goes straight to
			// submission.
			new AsyncTaskExecutor<String>(new PrepareClaimThread()).execute(localFilePath);
			
			claimProgress = new ClaimProgress(!hasPhotoAttached, !hasPhotoAttached);
	
			notificationBuilder = getNotificationBuilder();
			
			notificationBuilder.setContentText(claimProgress.getCurrentPhaseDescription(getResources()));
			notificationBuilder.setTicker(getString(R.string.txt_claimchallenge_claiming_ellipsis));
			
			// notificationManager is already set here, because each claim's first, non-retry start
			// ran incrementNoClaimsInProgress, which fetches it.
			notificationManager.notify(CLAIM_NOTIFICATION_ID, notificationBuilder.build());
			
			// Progress is drawn against ClaimProgress.MAX_PROGRESS as a determinate bar on the
			// same ongoing notification.
			claimProgress.setProgressListener(new Progress.ProgressListener<Integer>() {
				
				@Override
				public void onProgressUpdate(Integer newClaimProgress) {
					notificationBuilder.setProgress(ClaimProgress.MAX_PROGRESS, newClaimProgress, false);
					notificationManager.notify(CLAIM_NOTIFICATION_ID, notificationBuilder.build());
				}

			});
			
			// Each phase change swaps the notification text for that phase's description string.
			claimProgress.setPhaseChangeListener(new ClaimProgress.ClaimProgressPhase.PhaseChangeListener() {
				
				@Override
				public void onPhaseChange(ClaimProgress.ClaimProgressPhase newPhase) {
					notificationBuilder.setContentText(getString(newPhase.getDescriptionResourceId()));
					notificationManager.notify(CLAIM_NOTIFICATION_ID, notificationBuilder.build());
				}
				
			});
		}
		
		// START_NOT_STICKY: after the process is killed, the system does not recreate the service
		// unless new start intents are pending.
		return START_NOT_STICKY;
	}
	
	
	/**
	 * Lazily creates the single ongoing builder. The title, text, ticker and progress set on it
	 * carry over from one claim to the next.
	 */
	private NotificationCompat.Builder getNotificationBuilder() {
		if (notificationBuilder == null) {
			notificationBuilder = newNotificationBuilder(true);
		}
		
		return notificationBuilder;
	}
	
	/**
	 * Returns a fresh builder on every call: ongoing for the progress notification, not ongoing
	 * for result notifications, so those can be dismissed.
	 */
	private NotificationCompat.Builder newNotificationBuilder(boolean ongoing) {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.launcher);
		notificationBuilder.setOngoing(ongoing);
		
		return notificationBuilder;
	}
	
	/**
	 * Fetched once from the system and cached in the field.
	 */
	private NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);   
		}
		
		return notificationManager;
	}
	
	/**
	 * Also assigns both fields, which later code in onStartCommand relies on.
	 */
	private void notifyNoClaimsInProgressUpdated() {
		notificationManager = getNotificationManager();
		notificationBuilder = getNotificationBuilder();
		
		notificationBuilder.setContentTitle(getNotificationTitle());

		if (noClaimsInProgress > 0) {
			notificationManager.notify(CLAIM_NOTIFICATION_ID, notificationBuilder.build());
		} else {
			notificationManager.cancel(CLAIM_NOTIFICATION_ID);
		}
	}
	
	/**
	 * With 2 claims, the title is the loading text followed by "(2 claims)". At 0 it falls back to
	 * the claimed text, but the caller cancels the notification in that case.
	 */
	private String getNotificationTitle() {
		return (noClaimsInProgress > 0) ? (getString(R.string.txt_loading_claim) + "(" + noClaimsInProgress + " claims)")
				: (getString(R.string.txt_claimchallenge_claimed));
	}
	
	/**
	 * Ignored before any claim has created claimProgress.
	 */
	private void setClaimPhaseProgress(int progress) {
		if (claimProgress != null) {
			claimProgress.setPhaseProgress(progress);
		}
	}
	
	/**
	 * Holds the service weakly, so a pending message does not keep a destroyed service alive.
	 * Messages run on the looper of the thread that created the handler.
	 */
	private static class ClaimChallengeServiceHandler extends Handler {
		private final WeakReference<ClaimChallengeService> claimChallengeServiceWeakReference;
		
		ClaimChallengeServiceHandler(ClaimChallengeService claimChallengeService) {
			claimChallengeServiceWeakReference = new WeakReference<ClaimChallengeService>(claimChallengeService);
		}
		
		/**
		 * Handles one finished claim. It cleans up the photo, reports an error or parses the
		 * result, and always releases the counters in the finally block.
		 */
		@Override
		public void handleMessage(Message msg) {
			
			// get reference to claim challenge service
			ClaimChallengeService claimChallengeService = claimChallengeServiceWeakReference.get();
			
			if (claimChallengeService != null) {// the service may already be gone, in which case nothing is handled
			
				try {
					// clean up file resources
					File cachedFile = claimChallengeService.getFile();
					// Deletes the cached photo first, so it is removed whether the claim succeeded
					// or failed.
					if (cachedFile != null && cachedFile.exists()) {
						cachedFile.delete();
						claimChallengeService.setFile(null);
					}
					
					// Fills the bar to the end before reporting either outcome.
					claimChallengeService.setClaimPhaseProgress(ClaimProgress.MAX_PROGRESS);
					
					if (msg != null && msg.getData() != null) {
						
						// An "error" entry means the claim failed without a usable result. It is
						// checked before "result" is read.
						Exception e = (Exception) msg.getData().getSerializable("error");
						
		
						if (e != null) {// claim failed with an exception
							
							App.resolveException(GTException.wrapException(e));
							
							String detailMessage = "";
							
							// For a GTException, the detail text shows its class and message.
							if (e instanceof GTException) {
								GTException gte = (GTException) e;
								gte.switchBehavior(gte.new DebugExceptionBehavior());
								detailMessage = gte.getClass() + ": " + gte.getMessage();
							} else {
								detailMessage = e.getClass() + ": " + e.getMessage();
							}
							
							// The detail text becomes the toast shown when the user taps the error
							// notification.
							claimChallengeService.createClaimErrorNotification(claimChallengeService.getString(R.string.txt_failure_userinput_claimchallenge_failed),
									detailMessage);
							
							claimChallengeService.raiseChallengeCancelledEvent();
							
							// Returning still runs the finally block, so the count and the flag
							// are released.
							return;
							
						}
						
						
						String result = msg.getData().getString("result");
						
						try {
							
							// The string array resource is handed to JSONTranslator before parsing
							// the raw result.
							MultiMap resultMap = new JSONTranslator(claimChallengeService.getResources().getStringArray(R.array.projection_claim_api)).parseJSONString(result);
							
							// null check
							if (resultMap != null) {
								
								// check result status
								if (resultMap.getInt(C.api.keyName.code) != C.api.resultCode.success) {
									
									App.sendAnalyticsEventActionHit(R.string.analytics_key_event_challenge_claim_failed);
									
									
									// error during claim
									String errorMsg = resultMap.getString(C.api.keyName.error);
									// KEY and CODE claims get their own wording; every other type
									// shows the server's error text as the detail.
									if(claimChallengeService.challengeType==ChallengeType.KEY) {
										claimChallengeService.createAnswerKeyIncorrectClaimNotification();
									} else if (claimChallengeService.challengeType==ChallengeType.CODE) {
										claimChallengeService.createIncorrectCodeClaimNotification(errorMsg);
									} else {
										claimChallengeService.createClaimErrorNotification(claimChallengeService.getString(R.string.txt_failure_userinput_claimchallenge_failed), errorMsg);										
									}
									
									claimChallengeService.raiseChallengeCancelledEvent();
									
									return;
								}
								
								// track claim finish
								int eventTypeId = (claimChallengeService.getChallengeType() == ChallengeType.QR)
								? R.string.analytics_key_event_challenge_claim_qr_finish
								: R.string.analytics_key_event_challenge_claim_finish;
								
								App.sendAnalyticsEventActionHit(eventTypeId);
								
								
								// Opens the share screen with the claim id and large image from
								// the server, plus the user's text and the challenge title.
								if(claimChallengeService.facebook) {
									// re-direct to authorization page and post
									// to FB
									Intent fbShareIntent = new Intent(claimChallengeService, FacebookShareActivity.class);
									fbShareIntent.putExtra("claimId",
											resultMap.getString("claimId"));
									fbShareIntent.putExtra("imageLarge",
											resultMap.getString("imageLarge"));
									fbShareIntent.putExtra("message",
											claimChallengeService.claimText);
									fbShareIntent.putExtra("challengeTitle",
											claimChallengeService.challengeTitle);
									fbShareIntent
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									claimChallengeService.startActivity(fbShareIntent);
								}

								// The list is read only when the server flags an unlock.
								claimChallengeService.setUnlockedChallenge(resultMap
										.getBoolean("unlockedChallenge"));
								if (claimChallengeService.isUnlockedChallenge()) {
									claimChallengeService.setUnlockedChallenges(resultMap
											.getList("unlockedChallenges"));
								}

							}
						
						} catch (JSONException e1) {
							// A parse failure is reported with the connection-failure message,
							// with the exception as detail.
							claimChallengeService
									.createClaimErrorNotification(claimChallengeService
											.getString(R.string.txt_failure_connection),
											e1.getClass() + ": " + e1.getMessage());
	
							claimChallengeService.raiseChallengeCancelledEvent();
							e1.printStackTrace();
							
							return;
						}
						
						// A null result string skips both the notification and the activity,
						// though the finally block still runs.
						if (result != null) {
							
							// prepare notification
							Intent intent = new Intent(claimChallengeService, ClaimFeedbackActivity.class);
							
							if(!TextUtils.isEmpty(claimChallengeService.getLocalFilePath())) {
								intent.putExtra(IS_PHOTO_CLAIM, true);
							}
							
							intent.putExtra(CLAIM_RESPONSE, result);
							// Intent matching for pending intents compares the action, so a new
							// action keeps this intent from merging with earlier ones that share
							// request code 0.
							intent.setAction("identifier" + System.currentTimeMillis()); // keep
																			// intents
																			// around
																			// (unique)
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						    // The same intent opens the feedback screen now and again later from
						    // the notification.
						    claimChallengeService.createClaimCompleteNotification(intent);
						    
						    // raise event
						    claimChallengeService.raiseChallengeCompleteEvent();
							// end prepare notification
									
							// signal completion
							claimChallengeService.startActivity(intent);
						}
						
					}
							
				} finally {
					
					// Runs on every path, including early returns, so every finished claim lowers
					// the count and frees the flag once.
					claimChallengeService.decrementNoClaimsInProgress();
					
					setClaimInProgress(false);
					
					// Must follow the decrement, since it stops the service only at a count of
					// zero.
					claimChallengeService.prepareToStop();
				}
			}
		}
	}
	
	/**
	 * Starts at 3000 and is raised before each claim, so each claim's result notification gets its
	 * own id.
	 */
	private int completeNotificationId = 3000;
	
	public int getCompleteNotificationId() {
		return completeNotificationId;
	}
	
	public void incrCompleteNotificationId() {
		completeNotificationId += 1;
	}
	
	private void setCompleteNotificationId(int completeNotificationId) {
		this.completeNotificationId = completeNotificationId;
	}
	
	/**
	 * Posted under the current claim's id, separate from the ongoing notification, and removed
	 * when tapped.
	 */
	private void createClaimCompleteNotification(Intent intent) {
		NotificationCompat.Builder completeNotificationBuilder = newNotificationBuilder(false);
		
		completeNotificationBuilder.setContentTitle(getString(R.string.txt_claimchallenge_claimed));
		completeNotificationBuilder.setTicker(getString(R.string.txt_claimchallenge_claimed));
		completeNotificationBuilder.setAutoCancel(true);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				0/* Request code */, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		completeNotificationBuilder.setContentIntent(pendingIntent);
		
		notificationManager = getNotificationManager();
		notificationManager.notify(completeNotificationId, completeNotificationBuilder.build());
	}
	
	private void createClaimErrorNotification(String message, String detailMessage) {
		createClaimErrorNotification(message, detailMessage, null);
	}
	
	/**
	 * A null title falls back to the generic failure title. Tapping the notification opens a toast
	 * with the detail text.
	 */
	private void createClaimErrorNotification(String message,
			String detailMessage, String title) {
		NotificationCompat.Builder errorNotificationBuilder = newNotificationBuilder(false);

		errorNotificationBuilder
				.setContentTitle(title == null ? getString(R.string.txt_failure_userinput_claimchallenge_failed_title) : title);
		
		errorNotificationBuilder.setTicker(message)
			.setContentText(message);
		
		errorNotificationBuilder.setAutoCancel(true);
		
		// FLAG_CANCEL_CURRENT replaces any earlier matching pending intent, so this one carries
		// the current detail text.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				0/* Request code */, generateToastIntent(detailMessage, Toast.LENGTH_LONG),
				PendingIntent.FLAG_CANCEL_CURRENT);
		
		errorNotificationBuilder.setContentIntent(pendingIntent);
		
		notificationManager = getNotificationManager();
		notificationManager.notify(completeNotificationId, errorNotificationBuilder.build());
	}
	
	/**
	 * All three texts are fixed resources; the server's error text is not shown for this type.
	 */
	private void createAnswerKeyIncorrectClaimNotification() {
		String incorrectAnswerTitle = getString(R.string.txt_failure_userinput_claimchallenge_failed_answer_title);
		
		String incorrectAnswerMsg = getString(R.string.txt_failure_userinput_claimchallenge_failed_answer);
		
		String incorrectAnswerDetailMsg = getString(R.string.txt_failure_userinput_claimchallenge_failed_answer_detailed);
  
		createClaimErrorNotification(incorrectAnswerMsg,
				incorrectAnswerDetailMsg, incorrectAnswerTitle);
	}
	
	/**
	 * Unlike the answer-key case, the server's message becomes the detail toast text.
	 */
	private void createIncorrectCodeClaimNotification(String apiMessage) {
		String incorrectCodeTitle = getString(R.string.txt_failure_userinput_claimchallenge_failed_code_title);
		
		String incorrectCodeMsg = getString(R.string.txt_failure_userinput_claimchallenge_failed_code);

		createClaimErrorNotification(incorrectCodeMsg,
				apiMessage, incorrectCodeTitle);
	}
	
	/**
	 * Builds the intent SimpleToastActivity is opened with, carrying the message and the toast
	 * length.
	 */
	private Intent generateToastIntent(String value, int length) {
		Intent intent = new Intent(this, SimpleToastActivity.class);
		intent.putExtra("message", value);
		intent.putExtra("toastLength", length);
		
		return intent;
	}
	
	/**
	 * The unlocked ids are sent only when the server flagged an unlock; otherwise the event
	 * carries null.
	 */
	private void raiseChallengeCompleteEvent() {//for local event only
	    // raise local event
	    String[] localUnlockedChallenges = null;
	    if (unlockedChallenge) {
	        localUnlockedChallenges = getUnlockedChallenges();
	    }
	    ChallengeCompleteEvent event = new ChallengeCompleteEvent(getChallengeId(), localUnlockedChallenges);
		LocalEventBus.getInstance(getApplicationContext()).raiseEvent(event);	    
	}
	
	
	private void raiseChallengeInProgressEvent() {// not implemented yet
	}
	
	private void raiseChallengeCancelledEvent() {// not implemented yet
	}
	
	/**
	 * Checks the count twice, now and after 0.5 s, so a claim started in between keeps the service
	 * running.
	 */
	private void prepareToStop() {
		if (noClaimsInProgress == 0) {
			new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (noClaimsInProgress == 0) {
							stopSelf();
						}
					}
				}, 500);	// 0.5s delay
		}
	}
		
	/**
	 * Prepares the claim photo in the background, then submits the claim.
	 */
	private class PrepareClaimThread extends AsyncTask<String, Integer, Void> {

		/**
		 * Set when writing the photo fails; onPostExecute then reports it instead of submitting.
		 */
		private Exception saveFailure;

		/**
		 * Runs off the main thread: it decodes and scales the photo, then writes it as JPEG into
		 * the cache file.
		 */
		@Override
		protected Void doInBackground(String... params) {
			String filePath = params[0];
			
			if (filePath != null) {
				
				fileName = STATIC_IMAGE_FILE_NAME;
				
				file = FileUtil.getCacheFile(fileName);
				// Any photo left by an earlier claim under the same name is deleted first.
				if(file!=null && file.exists()) {
					file.delete();
					file = FileUtil.getCacheFile(fileName + "(1)");
					file.renameTo(FileUtil.getCacheFile(fileName));
				}
				
				Bitmap bitmap = DisplayUtil.getActualScaledBitmapFromFile(filePath);
				
				// Row bytes times height, e.g. 4000 bytes per row and 3000 rows give 12,000,000
				// bytes. This is the in-memory size logged, not the JPEG size.
				int size = bitmap.getRowBytes() * bitmap.getHeight();
				LogUtil.log("ClaimChallengeService - decode bitmap from file", "result file size: " + size + " bytes");
				
				publishProgress(ClaimProgress.MAX_PROGRESS);
				
				FileOutputStream fos = null;
				
				try { 
					fos = new FileOutputStream(file); 
					
					// compress reports a failed write by returning false, so that case is turned
					// into an IOException to share the failure path.
					if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) { // maximum JPEG quality
						throw new IOException("claim photo not written");
					}
					 
					publishProgress(ClaimProgress.MAX_PROGRESS);
				} catch (IOException e) { 
					// Caught rather than thrown, so the main thread can report the failure in
					// onPostExecute.
					saveFailure = GTException.wrapException(e, "failed in saving claim photo to cache");
				} finally { 
					try { 
						if (fos != null) { 
							fos.close(); 
						} 
					} catch (IOException e) { 
						e.printStackTrace(); 
					}
					
					// Recycled in finally, so the bitmap's memory is released on success and
					// failure alike.
					bitmap.recycle();
					
				}
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			
    		// Runs on the main thread, where claimProgress was set before the task could publish.
    		claimProgress.setPhaseProgress(progress[0]);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (saveFailure != null) { // fail the claim as a failed upload does
				new API(new ClaimChallengeServiceHandler(ClaimChallengeService.this)).cascadeError(saveFailure);
			} else {
				submitClaimToServer();
			}
		}
	}
	
	/**
	 * Each submission gets its own handler, created on the calling thread's looper, along with the
	 * claim fields and claimProgress.
	 */
	private void submitClaimToServer() {
		API api = new API(new ClaimChallengeServiceHandler(this));
		api.doClaim(challengeId, claimText, optionId, optionIdListJson, file, STATIC_IMAGE_FILE_NAME, localFileType, multifieldEntries, tweet, facebook, claimProgress); 
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getChallengeId() {
		return challengeId;
	}

	public void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}
	
	public String getChallengeTitle() {
		return challengeTitle;
	}
	
	public void setChallengeTitle(String challengeTitle) {
		this.challengeTitle = challengeTitle;
	}

	public ChallengeType getChallengeType() {
		return challengeType;
	}

	public void setChallengeType(ChallengeType challengeType) {
		this.challengeType = challengeType;
	}

	public String getOptionId() {
		return optionId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public String getOptionIdListJson() {
		return optionIdListJson;
	}


	public void setOptionIdListJson(String optionIdListJson) {
		this.optionIdListJson = optionIdListJson;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}


	/**
	 * Any non-null path, even an empty one, counts as a photo attached here, while handleMessage
	 * uses TextUtils.isEmpty for its photo flag.
	 */
	public void setLocalFilePath(String localFilePath) {
		if(localFilePath!=null) {
			hasPhotoAttached = true;
		} else {
			hasPhotoAttached = false;
		}
		
		this.localFilePath = localFilePath;
	}


	public String getLocalFileType() {
		return localFileType;
	}


	public void setLocalFileType(String localFileType) {
		this.localFileType = localFileType;
	}


	public String getMultifieldEntries() {
		return multifieldEntries;
	}


	public void setMultifieldEntries(String multifieldEntries) {
		this.multifieldEntries = multifieldEntries;
	}


	public String getClaimText() {
		return claimText;
	}

	public void setClaimText(String claimText) {
		this.claimText = claimText;
	}
	
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	public boolean isTweet() {
		return tweet;
	}


	public void setTweet(boolean tweet) {
		this.tweet = tweet;
	}

	public boolean isFacebook() {
		return facebook;
	}

	public void setFacebook(boolean facebook) {
		this.facebook = facebook;
	}

	public boolean isPhotoClaim() {
		return photoClaim;
	}


	public void setPhotoClaim(boolean photoClaim) {
		this.photoClaim = photoClaim;
	}

	public boolean isUnlockedChallenge() {
		return unlockedChallenge;
	}

	public void setUnlockedChallenge(boolean unlockedChallenge) {
		this.unlockedChallenge = unlockedChallenge;
	}

	public String[] getUnlockedChallenges() {
		return unlockedChallenges;
	}

	/**
	 * A null list also clears the unlocked flag. Otherwise the array is sized to the list and
	 * holds each entry's "id" in list order.
	 */
	public void setUnlockedChallenges(List<MultiMap> unlockedChallengeList) {
		
		if (unlockedChallengeList == null) {
			unlockedChallenges = null;
			unlockedChallenge = false;
		} else {
			int numUnlocked = unlockedChallengeList.size();
			unlockedChallenges = new String[numUnlocked];
			
			Iterator<MultiMap> iter = unlockedChallengeList.iterator();
			for (int i = 0; i < numUnlocked && iter.hasNext(); i++) {
				MultiMap unlocked = iter.next();
				unlockedChallenges[i] = unlocked.getString("id");
			}
		}
	}
}
