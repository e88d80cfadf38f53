/*
 * Coordinates the issue catalogue, issue downloads and purchase state behind one shared
 * controller. Service responses arrive through onServiceResponse and are handled by ResponseTask,
 * which updates the database and the id lists in the background and then dispatches on the main
 * thread. A full or preview download moves through these steps: requestAds, then the ads response,
 * then requestIssue, then the issue response, then the downloader's enqueue, then onIssuePrepared,
 * then per-file results until the count reaches the total from onIssueFileCount. The id lists,
 * per-issue counters and the price type feed getIssueState, and listener lists are told of list
 * loads, download changes, ad and page progress and purchase queries.
 */
package com.garrotor.android.core.files;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.download.DownloadPoolManager;
import com.garrotor.android.core.download.IssueDownloader;
import com.garrotor.android.core.payment.PaymentAction;
import com.garrotor.android.core.payment.PaymentManager;
import com.garrotor.android.core.payment.PurchaseVerifier;
import com.garrotor.android.core.storage.FileStorage;
import com.garrotor.android.core.utils.AppUtils;
import com.garrotor.android.core.util.IssueListDbLoader;
import com.garrotor.android.core.model.AMFile;
import com.garrotor.android.core.model.AdItem;
import com.garrotor.android.core.model.AdList;
import com.garrotor.android.core.model.CustomerPurchasedBrainTreeInfo;
import com.garrotor.android.core.model.Entitlement;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.IssueDetail;
import com.garrotor.android.core.model.IssueList;
import com.garrotor.android.core.model.PDFPage;
import com.garrotor.android.core.model.ProductItemPurchasedGoogle;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.Subscription;
import com.garrotor.android.core.search.SearchResult;
import com.garrotor.android.core.serviceAPI.DownloadService;
import com.garrotor.android.core.serviceAPI.DownloadStatus;
import com.garrotor.android.core.serviceAPI.ServiceAction;
import com.garrotor.android.core.serviceAPI.ServiceListener;
import com.garrotor.android.core.serviceAPI.ServiceResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IssueController implements IssueDownloader.DownloadListener,
		PaymentManager.PaymentManagerListener, ServiceListener {

	/**
	 * Price types that getIssueState treats as not needing a purchase; it compares against indexes
	 * 0, 1 and 2 one by one, so an entry added here is not consulted there.
	 */
	public static final String[] freeContentTypes = new String[] {
		"always_free", "sponsored", "promotional" };
	
	/**
	 * Created by the first getInstance call with that call's Context; later contexts are ignored.
	 */
	private static IssueController instance;

	public static interface AvailabilityListener {
		public void onAvailabilityChanged(boolean available);
	}
	
	/**
	 * Notifies listeners when the issue list is loaded
	 */
	public static interface IssueListListener {
		/**
		 * Called from dispatchResult once the entitlements response arrives, with the live
		 * in-memory issue list.
		 */
		public void onIssueListLoaded(DownloadStatus status, ArrayList<Issue> issues);
	}

	/**
	 * Notifies listeners when the download state of an issue changes
	 */
	public static interface DownloadListener {
		/**
		 * Fired from onIssuePrepared when the id moves from a preparing set to a downloading set.
		 */
		void onDownloadPrepared(String issueId);
		void onDownloadCompleted(String issueId);
		void onDownloadResult(DownloadStatus status, String issueId);
		void onIssueDeleted(String issueId);
		/**
		 * isCancel is true only while the id is in cancelledIssueIds and a total file count is
		 * known.
		 */
		void onProgress(String issueId, int count, int max, boolean isCancel);
		void onIssuePurchased(String issueId);
	}

	/**
	 * Notifies listeners each time an ad download completes, or each time a PDF page is loaded
	 */
	public static interface ProgressListener {
		/**
		 * onStoryDownloaded passes the story id as adId.
		 */
		void onAdLoaded(String issueId, String adId);
		void onPdfPageCount(String issueId, int count);
	}

	public static interface PurchaseListener {
		/**
		 * Fed by onPaymentResult for the subscription, cancel-subscription and stored-purchase
		 * payment actions.
		 */
		void onSubscription(DownloadStatus status, Subscription result);

		void onBrainTreeInfo(DownloadStatus status, CustomerPurchasedBrainTreeInfo brainTreeInfo);

		void onGooglePurchases(DownloadStatus status, List<ProductItemPurchasedGoogle> purchasesList);
	}
	
	/**
	 * Processes service responses in the background and notifies listeners with the results
	 */
	private class ResponseTask extends AsyncTask<ServiceResponse, Integer, ServiceResponse> {

		@Override
		protected ServiceResponse doInBackground(ServiceResponse... params) {
			// Runs on a background thread, so the database reads and writes here, and the
			// reassignment of the issue and id lists, happen off the main thread.
			return processResponse(params);
		}

		@Override
		protected void onPostExecute(ServiceResponse response) {
			// Runs on the main thread; a null result from an unhandled action is ignored by
			// dispatchResult.
			super.onPostExecute(response);
			//notify listeners
			dispatchResult(response);
		}

		/**
		 * 分析service中的返回结果，并且根据不同的类型进行不同的处理，主要依据ActionTypes来区分并获取相关数据
		 * @param params
		 * @return
		 */
		protected ServiceResponse processResponse(ServiceResponse[] params) {
			// onServiceResponse passes exactly one response per task.
			ServiceResponse response = params[0];
			ServiceAction action = response.getAction();
			DownloadStatus status = response.getStatus();

			// With no connection the response passes through untouched, so dispatchResult still
			// routes an ads or issue response to onDownloadResult, which then stops all downloads.
			if(status != DownloadStatus.NoInternetConnection){
				if (action == ServiceAction.ActionGetListIssue) {
					if(status == DownloadStatus.Success){

						// The server list replaces the in-memory list at once; the price request
						// reports back through onPaymentResult with ACTION_GET_PRICE_ITEM, which
						// saves the list and requests entitlements.
						issues = ((IssueList) response.getData()).getIssues();

						PurchaseVerifier verifier = new PurchaseVerifier(context, IssueController.this);
						if(verifier.isSupported()) {
							Log.i(tag, "onPaymentResponse OK");
							verifier.requestPrices((IssueList) response.getData());
						}
						else {
							Log.i(tag, "onPaymentResponse Failed");
							// Taking the same path with Failed status lets onPaymentResult keep
							// the server list, because it is non-empty, instead of falling back to
							// the database.
							onPaymentResult(response.getData(), PaymentAction.ACTION_GET_PRICE_ITEM, DownloadStatus.Failed);
						}
					}
					else{
						// The cached list stands in, and requesting entitlements still leads to
						// the issue listeners being notified from dispatchResult.
						issues = database.getIssues();

						refreshIssues();
					}
				 	// Runs for both outcomes of the list request, so isDownloaded and
				 	// getIssueState see the database flags after any list load.
				 	downloadedIssueIds = database.getDownloadedIssueIds();
					downloadedPreviewIds = database.getDownloadedPreviewIds();

				} else if (action == ServiceAction.ActionGetIssue) {
					if(status == DownloadStatus.Success){
                   	 	Issue issue = ((IssueDetail) response.getData()).getIssue();

                   	 	database.saveIssue(issue);

						// dispatchResult sends requestIssue only after the ads response for this
						// id, so ads saved in the ActionGetAds branch are read back here and
						// attached to the issue.
						List<AdItem> adList = database.getAds(response.getIssueId());
						if(adList != null){
							for (AdItem item : adList) {
								Log.i(tag, "ads list get from DB : " + item);
							}
						}

                   	 		issue.setAdItems(new ArrayList<>(adList) );
						// The data becomes the Issue itself because dispatchResult casts it to
						// Issue and hands it straight to the downloader.
						response.setData(issue);
                   }
				} else if(action == ServiceAction.ActionGetAds){
					if(status == DownloadStatus.Success){
						AdList adList = (AdList) response.getData();
						Log.i(tag, "ads list insert : " + adList);
						// Ads are stored under the issue id from the response; the read-back below
						// is only logged.
						database.saveAds(adList.getAds(), response.getIssueId());

						List<AdItem> storedAds = database.getAds(response.getIssueId());
						if(storedAds != null){
							for (AdItem item : storedAds) {
								Log.i(tag, "ads list get adInsert : " + item);
							}
						}
					}
				} else if(action == ServiceAction.ActionGetEntitlements){
					if(status == DownloadStatus.Success){
						Entitlement entitlement = (Entitlement) response.getData();
						ArrayList<String> purchasedIssueIds = entitlement.getIssueIds();
						// A null or empty entitlement list leaves the saved purchases unchanged
						// rather than wiping them.
						if (purchasedIssueIds != null && purchasedIssueIds.size() > 0) {
							database.savePurchasedIssueIds(entitlement.getIssueIds());
						}
					}
					// Reloaded for every status, including failures, so the in-memory list always
					// mirrors the database after this response.
					purchasedIssueIds = database.getPurchasedIssueIds();
				} else {
					// Any other action yields null, so nothing is dispatched for it.
					response = null;
				}
			}
			return response;
		}

		/**
		 * Chains the download steps on the main thread: an ads response triggers the issue
		 * request, and an issue response triggers the downloader.
		 */
		protected void dispatchResult(ServiceResponse response) {
			//notify listeners
			if(response != null) {
				ServiceAction action = response.getAction();
				DownloadStatus status = response.getStatus();

				if (action == ServiceAction.ActionGetEntitlements) {
					// The entitlements response is the last step of both loadIssues and
					// refreshIssues, so issue listeners are notified here and not on the list
					// response itself.
					notifyIssueListeners(status, getIssues());

				} else if (action == ServiceAction.ActionGetAds) {
					// A failed ad fetch does not stop the download, since the issue is still
					// requested; any other status, such as NoInternetConnection, ends it through
					// onDownloadResult.
					if(status == DownloadStatus.Success || status == DownloadStatus.Failed){
						apiService.requestIssue(response.getIssueId());
					}
					else{
						onDownloadResult(status, response.getIssueId());
					}
				}
				else if (action == ServiceAction.ActionGetIssue)	{
					if (status == DownloadStatus.Success) {
						// Handing the issue to the downloader leads to onIssuePrepared, which
						// moves the id from a preparing set to a downloading set.
						downloadManager.enqueueIssue((Issue) response.getData());
					}
					else{
						onDownloadResult(status, response.getIssueId());
					}
				}
			}
		}
	}

	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	private final String tag = this.getClass().getSimpleName();
	private IssueDatabase database;
	private DownloadService apiService;
	private FileStorage fileStorage;
	private IssueDownloader downloadManager;

	/**
	 * Last id given to setCurrentIssue; empty until then.
	 */
	private String currentIssueId = "";
	/**
	 * Reassigned by processResponse, onPaymentResult and setIssues; getIssues hands out this same
	 * list object.
	 */
	private ArrayList<Issue> issues = new ArrayList<Issue>();

	/**
	 * Loaded from the database on each issue list response and added to when a download completes;
	 * deleteIssue and clearAllData remove from them.
	 */
	private ArrayList<String> downloadedIssueIds = new ArrayList<String>();
	private ArrayList<String> downloadedPreviewIds = new ArrayList<String>();
	private ArrayList<String> purchasedIssueIds = new ArrayList<String>();
	/**
	 * Ids waiting between downloadIssue and onIssuePrepared; a cancel removes the id here, so a
	 * late onIssuePrepared for it does nothing.
	 */
	private ArrayList<String> preparingIssueIds = new ArrayList<String>();
	private ArrayList<String> preparingPreviewIds = new ArrayList<String>();
	/**
	 * Ids with files in progress; stopAllDownloads writes these two lists to file storage so
	 * redownloadIssues can restart them.
	 */
	private ArrayList<String> downloadingIssueIds = new ArrayList<String>();
	private ArrayList<String> downloadingPreviewIds = new ArrayList<String>();
	/**
	 * Only affects the isCancel flag of progress callbacks; the next downloadIssue for the id
	 * removes it.
	 */
	private ArrayList<String> cancelledIssueIds = new ArrayList<String>();

	/**
	 * Total file count per issue from onIssueFileCount; a missing entry reads as -1 through
	 * getMaxProgress.
	 */
	private HashMap<String, Integer> maxProgressCounts = new HashMap<String, Integer>();
	/**
	 * Number of file results received per issue, failures included.
	 */
	private HashMap<String, Integer> progressCounts = new HashMap<String, Integer>();
	private HashMap<String, Integer> pdfPageCounts = new HashMap<String, Integer>();
	/**
	 * Story ids received per issue while downloading, read by isAdReady.
	 */
	private HashMap<String, ArrayList<String>> adIdsByIssue = new HashMap<String, ArrayList<String>>();
	/**
	 * Failed files per issue, written to file storage by saveFailedFiles when the issue completes;
	 * clearIssueState leaves these entries in place.
	 */
	private HashMap<String, ArrayList<AMFile>> failedFiles = new HashMap<String, ArrayList<AMFile>>();

	private List<IssueListListener> issueListeners = new ArrayList<IssueListListener>();
	private List<DownloadListener> downloadListeners = new ArrayList<DownloadListener>();
	private List<ProgressListener> progressListeners = new ArrayList<ProgressListener>();
	private List<PurchaseListener> purchaseListeners = new ArrayList<>();

	private Context context;
	/**
	 * Set by downloadStory; the next onStoryDownloaded resets it and resumes the running issue in
	 * the pool.
	 */
	private boolean storyPending = false;

	public IssueController(Context context) {
		this.context = context;
		database = IssueDatabase.getInstance(context);
		apiService = new DownloadService(context, this);
		fileStorage = new FileStorage(context);
		downloadManager = new IssueDownloader(context, this);

		// Purchases load eagerly here; the downloaded lists stay empty until the first issue list
		// response or the setters fill them.
		purchasedIssueIds = database.getPurchasedIssueIds();
	}

	public static IssueController getInstance(Context ctx) {
		// ctx is used only when no instance exists yet.
		if(instance == null)
			instance = new IssueController(ctx);

		return instance;
	}

	/**
	 * Restarts ids saved by stopAllDownloads. Counters are cleared so progress starts from zero,
	 * and each id goes straight into a downloading set and to the downloader by id, skipping the
	 * ads and issue requests and the preparing sets.
	 */
	public void redownloadIssues() {
		ArrayList<String> issues = fileStorage.getDownloadingIssues();
		Log.d(tag, "redownloadIssues , getDownloadingIssues issues: " + issues);
		if (issues != null && issues.size() > 0) {
			Log.d(tag, "redownloadIssues , issues: " + issues.size());
			for (String issueId : issues) {
				removeAdIds(issueId);
				removeProgress(issueId);
				removeMaxProgress(issueId);
				removePdfPageCount(issueId);
				if (!downloadingIssueIds.contains(issueId))
					downloadingIssueIds.add(issueId);
				downloadManager.downloadIssueById(issueId, false);
			}
		}
		ArrayList<String> previews = fileStorage.getDownloadingPreviewIssues();
		Log.d(tag, "redownloadIssues , preview issues: " + previews);
		if (previews != null && previews.size() > 0) {
			Log.d(tag, "redownloadIssues , preview issues: " + previews.size());
			for (String issueId : previews) {
				removeAdIds(issueId);
				removeProgress(issueId);
				removeMaxProgress(issueId);
				removePdfPageCount(issueId);
				if (!downloadingPreviewIds.contains(issueId))
					downloadingPreviewIds.add(issueId);
				downloadManager.downloadIssueById(issueId, true);
			}
		}
	}

	public void downloadStory(Story story) {
		// Raised before enqueuing so the first story result after this call resumes the running
		// issue.
		storyPending = true;
		downloadManager.enqueueStory(story);
	}

	public void cancelStoryDownloads() {
		downloadManager.cancelStories();
	}

	public SearchResult search(String query, String filter) {
		return database.search(query, filter);
	}

	/**
	 * Both kinds of request start with an ad request; the id stays in a preparing set until
	 * onIssuePrepared moves it on or a failed step clears it.
	 */
	public void downloadIssue(String issueId, boolean isPreview) {
		// A preview request always fetches ads, even when a full download of the same id is
		// preparing.
		if(isPreview) {
			if(!preparingPreviewIds.contains(issueId)) {
				preparingPreviewIds.add(issueId);
			}
			apiService.requestAds(issueId);
		}
		else if(preparingPreviewIds.contains(issueId)) {
			// the pending preview request continues as a full download
			preparingPreviewIds.remove(issueId);
			// No new request is sent: the response already pending leads to onIssuePrepared, which
			// now finds the id in preparingIssueIds and starts the full download.
			if(!preparingIssueIds.contains(issueId)) {
				preparingIssueIds.add(issueId);
			}
		}
		else if(downloadingPreviewIds.contains(issueId)) {
			// A running preview is discarded along with its counters and pool, and the full issue
			// is downloaded by id without another ads or issue request.
			clearIssueState(issueId);
			DownloadPoolManager.removeIssuePool(issueId);

			if(!downloadingIssueIds.contains(issueId)) {
				downloadingIssueIds.add(issueId);
			}
			downloadManager.downloadIssueById(issueId, false);
		}
		else {
			if (!preparingIssueIds.contains(issueId)) {
				preparingIssueIds.add(issueId);
			}
			apiService.requestAds(issueId);
		}

		//cancel should be reset
		if(cancelledIssueIds.contains(issueId)){
			cancelledIssueIds.remove(issueId);
		}
	}

	/**
	 * Removes the id from the four in-flight sets and from the per-issue counters and ad ids; the
	 * downloaded, purchased and cancelled lists and failedFiles are left alone.
	 */
	private void clearIssueState(String issueId) {
		removeAdIds(issueId);
		removeProgress(issueId);
		removeMaxProgress(issueId);
		removePdfPageCount(issueId);
		downloadingIssueIds.remove(issueId);
		preparingIssueIds.remove(issueId);
		downloadingPreviewIds.remove(issueId);
		preparingPreviewIds.remove(issueId);
	}

	public void stopAllDownloads() {
		DownloadPoolManager.shutdownAll();
		Log.e(tag,"stopAllDownloadTasks downloading: " +
				downloadingIssueIds);
		Log.e(tag,"stopAllDownloadTasks downloadingPreviewIssues: " +
				downloadingPreviewIds);
		// The lists must be saved before the clears below; in the other order empty lists would be
		// stored and redownloadIssues would find nothing. Preparing ids are not saved, so requests
		// still at that step are not resumed.
		fileStorage.saveDownloadingIssues(downloadingIssueIds);
		fileStorage.saveDownloadingPreviewIssues(downloadingPreviewIds);
		preparingIssueIds.clear();
		preparingPreviewIds.clear();
		downloadingIssueIds.clear();
		downloadingPreviewIds.clear();
		clearProgress();
		clearPdfPageCounts();
		clearMaxProgress();
		clearAdIds();
	}

	/**
	 * After clearIssueState removes the total, file results that still arrive for the id read -1
	 * from getMaxProgress and are only counted, with no completion and no callback.
	 */
	public void cancelIssue(String issueId) {
		DownloadPoolManager.stopIssue(issueId);
		clearIssueState(issueId);

		// Kept once, so the one remove in downloadIssue clears the mark.
		if(!cancelledIssueIds.contains(issueId))
			cancelledIssueIds.add(issueId);
	}

	public void dequeueIssue(String issueId) {
		DownloadPoolManager.removeIssue(issueId);
	}

	/**
	 * Full-download sets win first: preparing, then downloading, then downloaded. Otherwise a
	 * purchased id or a free price type gives the DOWNLOAD family, a Google account on the device
	 * gives PURCHASE, and anything else gives BUY_NOW; the preview sets then refine it. For
	 * example, an unpurchased "sponsored" issue with a downloaded preview yields
	 * STATE_DOWNLOAD_DOWNLOADED_PREVIEW. priceType is dereferenced only when the id is not
	 * purchased.
	 */
	public DownloadState getIssueState(String issueId, String priceType) {

		DownloadState state;

		if (preparingIssueIds.contains(issueId)) {
			state = DownloadState.STATE_PREPARING;
			Log.d("CURRENT STATE", "CURRENT STATE preparingIssues" + preparingIssueIds.size() + state);
		}
		else if (downloadingIssueIds.contains(issueId)) {
			state = DownloadState.STATE_DOWNLOADING;
		}
		else if (downloadedIssueIds.contains(issueId)) {
			state = DownloadState.STATE_DOWNLOADED;
		}
		else {
			if(purchasedIssueIds.contains(issueId) || priceType.equals(freeContentTypes[0])
					|| priceType.equals(freeContentTypes[1]) || priceType.equals(freeContentTypes[2])){
				state = DownloadState.STATE_DOWNLOAD;

				if (preparingPreviewIds.contains(issueId)){
					state = DownloadState.STATE_DOWNLOAD_PREPARING_PREVIEW;
				}
				else if (downloadingPreviewIds.contains(issueId)){
					state = DownloadState.STATE_DOWNLOAD_DOWNLOADING_PREVIEW;
				}
				else if (downloadedPreviewIds.contains(issueId)){
					state = DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW;
				}
			}
			else{
				if(AppUtils.hasAccountType(context, "com.google")){
					state = DownloadState.STATE_PURCHASE;

					if (preparingPreviewIds.contains(issueId)){
						state = DownloadState.STATE_PURCHASE_PREPARING_PREVIEW;
					}
					else if (downloadingPreviewIds.contains(issueId)){
						state = DownloadState.STATE_PURCHASE_DOWNLOADING_PREVIEW;
					}
					else if (downloadedPreviewIds.contains(issueId)){
						state = DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW;
					}
				}
				else{
					// Shares the PURCHASE preview states with the branch above, so a preview in
					// progress hides the difference between BUY_NOW and PURCHASE.
					state = DownloadState.STATE_BUY_NOW;

					if (preparingPreviewIds.contains(issueId)){
						state = DownloadState.STATE_PURCHASE_PREPARING_PREVIEW;
					}
					else if (downloadingPreviewIds.contains(issueId)){
						state = DownloadState.STATE_PURCHASE_DOWNLOADING_PREVIEW;
					}
					else if (downloadedPreviewIds.contains(issueId)){
						state = DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW;
					}
				}
			}
		}

		return state;
	}
	public void setCurrentIssue(String currentIssue) {
		currentIssueId = currentIssue;
		// Only a full download in progress is moved to the front of the pool; preview downloads
		// are not switched.
		if(downloadingIssueIds.contains(currentIssue)) {
			DownloadPoolManager.changeRunningIssue(currentIssue);
		}
	}

	public void deleteIssue(final String issueId) {
		class DeleteTask extends AsyncTask<String, Integer, Boolean> {

			@Override
			protected Boolean doInBackground(String... params) {
				String issueId = params[0];
				// The database rows and the issue files are removed on the background thread; the
				// purchased status is kept.
				database.deleteIssue(issueId);
				ResourceStorage.clearIssue(context, issueId);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The id lists are changed on the main thread only, where they are read.
				downloadedIssueIds.remove(issueId);
				downloadedPreviewIds.remove(issueId);
				notifyIssueDeleted(issueId);
			}
		}
		
		new DeleteTask().execute(issueId);
	}

	/*
	 * Deletes all stored issue data and the issue files on disk
	 */
	public void clearAllData() {
		// Runs on the calling thread; in-flight sets, counters and running pools are not touched.
		database.clearAll();
		downloadedIssueIds.clear();
		downloadedPreviewIds.clear();
		purchasedIssueIds.clear();

		File issueDir = new File(ResourceStorage.getIssuesDir(context));
		ResourceStorage.deleteRecursively(issueDir);
	}

	public String getCurrentIssueId() {
		return currentIssueId;
	}

	public void loadIssues() {
		// Starts the chain of issue list, then prices, then entitlements, then issue listeners.
		apiService.requestIssueList();
	}

	public void refreshIssues() {
		// Sends only the entitlements request; its dispatch notifies issue listeners with the
		// current in-memory list.
		apiService.requestEntitlements();
	}

	public ArrayList<Issue> getIssues() {
		return issues;
	}

	public void setIssues(ArrayList<Issue> issues) {
		this.issues = issues;
	}

	public ArrayList<String> getStoredIssueIds() {
		// Reads the database each call, unlike isDownloaded, which reads the in-memory list.
		return database.getDownloadedIssueIds();
	}

	public Issue getIssue(String issueId) {
		return database.getIssue(issueId);
	}

	public boolean isDownloaded(String issueId) {
		return downloadedIssueIds.contains(issueId);
	}

	public boolean isDownloadedPreview(String issueId) {
		return downloadedPreviewIds.contains(issueId);
	}

	public boolean hasIssueFile(String amFileGroupId, String amFileId) {
		return database.hasIssueFile(amFileGroupId, amFileId);
	}

	public boolean hasStory(String storyGroupId, String storyId) {
		return database.hasStory(storyGroupId, storyId);
	}

	public boolean hasPage(String pageGroupId, String pageId) {
		return database.hasPage(pageGroupId, pageId);
	}

	public ArrayList<Story> getStories(String issueId) {
		return database.getStories(issueId);
	}

	public void addIssueListener(IssueListListener listener) {
		// Null and duplicate listeners are ignored; removal matches by equals.
		if (listener != null && !issueListeners.contains(listener)) {
			issueListeners.add(listener);
		}
	}

	public void removeIssueListener(IssueListListener listener) {
		if (issueListeners.contains(listener)) {
			issueListeners.remove(listener);
		}
	}

	public void addDownloadListener(DownloadListener listener) {
		if (listener != null && !downloadListeners.contains(listener)) {
			downloadListeners.add(listener);
		}
	}

	public void removeDownloadListener(DownloadListener listener) {
		if (downloadListeners.contains(listener)) {
			downloadListeners.remove(listener);
		}
	}

	public void addProgressListener(ProgressListener listener) {
		if (listener != null && !progressListeners.contains(listener)) {
			progressListeners.add(listener);
		}
	}

	public void removeProgressListener(ProgressListener listener) {
		if (progressListeners.contains(listener)) {
			progressListeners.remove(listener);
		}
	}

	private void notifyIssueListeners(DownloadStatus status, ArrayList<Issue> issueList){
		for(IssueListListener listener : issueListeners){
			listener.onIssueListLoaded(status, issueList);
		}
	}

	/**
	 * Called from onIssuePrepared for both full and preview downloads.
	 */
	private void notifyDownloadPrepared(String issueId) {
		for (DownloadListener listener : downloadListeners) {
			listener.onDownloadPrepared(issueId);
		}
	}

	private void notifyDownloadCompleted(String issueId) {
		for (DownloadListener listener : downloadListeners) {
			listener.onDownloadCompleted(issueId);
		}
	}

	private void notifyDownloadResult(DownloadStatus status, String issueId) {
		for (DownloadListener listener : downloadListeners) {
			listener.onDownloadResult(status, issueId);
		}
	}

	private void notifyIssueDeleted(String issueId) {
		for (DownloadListener listener : downloadListeners) {
			listener.onIssueDeleted(issueId);
		}
	}

	private void notifyIssuePurchased(String issueId) {
		for (DownloadListener listener : downloadListeners) {
			listener.onIssuePurchased(issueId);
		}
	}

	private void notifyProgress(String issueId, int count, int max, boolean isCancel){
		for (DownloadListener listener : downloadListeners) {
			listener.onProgress(issueId, count, max, isCancel);
		}
	}

	private void notifyAdLoaded(String issueId, String adId) {
		for (ProgressListener listener : progressListeners) {
			listener.onAdLoaded(issueId, adId);
		}
	}

	private void notifyPdfPageCount(String issueId, int count) {
		for (ProgressListener listener : progressListeners) {
			listener.onPdfPageCount(issueId, count);
		}
	}

	private void notifySubscriptionResult(DownloadStatus status, Subscription result) {
		for (PurchaseListener listener : purchaseListeners) {
			listener.onSubscription(status, result);
		}
	}

	private void notifyBrainTreeResult(DownloadStatus status, CustomerPurchasedBrainTreeInfo brainTreeInfo) {
		for (PurchaseListener listener : purchaseListeners) {
			listener.onBrainTreeInfo(status, brainTreeInfo);
		}
	}

	private void notifyGooglePurchasesResult(DownloadStatus status,
											 List<ProductItemPurchasedGoogle> purchasesList) {
		for (PurchaseListener listener : purchaseListeners) {
			listener.onGooglePurchases(status, purchasesList);
		}
	}

	private void setMaxProgress(String issueId, int count) {
		maxProgressCounts.put(issueId, count);
	}

	private void removeMaxProgress(String issueId) {
		if (maxProgressCounts.containsKey(issueId)) {
			maxProgressCounts.remove(issueId);
		}
	}

	private void clearMaxProgress() {
		maxProgressCounts.clear();
	}

	private Integer getMaxProgress(String issueId) {
		// -1 means no total is known yet, which onFileDownloadResult uses to skip the completion
		// check.
		return maxProgressCounts.containsKey(issueId) ? maxProgressCounts.get(issueId) : -1;
	}

	private void setProgress(String issueId, int count) {
		progressCounts.put(issueId, count);
	}

	private void removeProgress(String issueId) {
		if (progressCounts.containsKey(issueId)) {
			progressCounts.remove(issueId);
		}
	}

	private void clearProgress() {
		progressCounts.clear();
	}

	private Integer getProgress(String issueId) {
		// Defaults to 0, so the first file result stores 1.
		return progressCounts.containsKey(issueId) ? progressCounts.get(issueId) : 0;
	}

	private void setPdfPageCount(String issueId, int count) {
		pdfPageCounts.put(issueId, count);
	}

	private void removePdfPageCount(String issueId) {
		if (pdfPageCounts.containsKey(issueId)) {
			pdfPageCounts.remove(issueId);
		}
	}

	private void clearPdfPageCounts() {
		pdfPageCounts.clear();
	}

	public Integer getPdfPageCount(String issueId) {
		// Reads 0 before any page arrives and again after clearIssueState removes the entry.
		return pdfPageCounts.containsKey(issueId) ? pdfPageCounts.get(issueId) : 0;
	}

	private void addAdId(String issueId, String adId) {
		// The list is created on the first id for an issue, and repeated ids are stored once.
		if (!adIdsByIssue.containsKey(issueId)) {
			adIdsByIssue.put(issueId, new ArrayList<String>());
		}
		if (!adIdsByIssue.get(issueId).contains(adId)) {
			adIdsByIssue.get(issueId).add(adId);
		}
	}

	private void removeAdIds(String issueId) {
		adIdsByIssue.remove(issueId);
	}

	private void clearAdIds() {
		adIdsByIssue.clear();
	}

	public boolean isAdReady(String issueId, String adId) {
		// A finished full or preview download reports every ad as ready without a lookup; an issue
		// in progress must have recorded that id, and a preparing or unknown issue returns false.
		if(downloadedIssueIds.contains(issueId) || downloadedPreviewIds.contains(issueId)){
			return true;
		}
		else{
			return (downloadingIssueIds.contains(issueId) || downloadingPreviewIds.contains(issueId))
					&& adIdsByIssue.containsKey(issueId)
					&& adIdsByIssue.get(issueId).contains(adId);
		}
	}

	private void addFailedFile(String groupId, AMFile file) {
		if (!failedFiles.containsKey(groupId)) {
			failedFiles.put(groupId, new ArrayList<AMFile>());
		}
		// Repeated failures of the same file are each appended.
		failedFiles.get(groupId).add(file);
	}

	public boolean saveFailedFiles(String groupId) {
		// Returns true only when something was written; the in-memory list is kept after saving.
		if (failedFiles.containsKey(groupId) && failedFiles.get(groupId).size() > 0) {
			fileStorage.saveFailedFiles(groupId, failedFiles.get(groupId));
			return true;
		}
		return false;
	}

	@Override
	public void onServiceResponse(ServiceResponse response) {
		// Each response gets its own task on AsyncTask's default executor, unlike
		// loadIssueListFromDb, which uses the thread pool executor.
		new ResponseTask().execute(response);
	}

	@Override
	public void onIssuePrepared(Issue issue) {
		String issueId = issue.getIdentifier();
		Log.i(tag, "onDownloadedDesignPack");
		// Full preparation is checked before preview, so an id in both sets is downloaded in full;
		// an id in neither, such as one cancelled while its request was pending, is ignored.
		if (preparingIssueIds.contains(issueId)) {
			preparingIssueIds.remove(issueId);
			downloadingIssueIds.add(issueId);
			downloadManager.downloadIssue(issue, false);

			notifyDownloadPrepared(issueId);
		}
		else if(preparingPreviewIds.contains(issueId)) {
			Log.i(tag, "downloadPreviewIssue :" + issueId);
			preparingPreviewIds.remove(issueId);
			downloadingPreviewIds.add(issueId);
			downloadManager.downloadIssue(issue, true);

			notifyDownloadPrepared(issueId);
		}
	}

	@Override
	public void onStoryDownloaded(String issueId, String storyId) {

		// Only the first story after downloadStory resumes the running issue; later stories just
		// record ids.
		if(storyPending){
			storyPending = false;
			DownloadPoolManager.resumeRunningIssue();
		}

		// Stories are recorded as ad ids so isAdReady can answer for them.
		addAdId(issueId, storyId);
		notifyAdLoaded(issueId, storyId);
	}

	@Override
	public void onIssueFileCount(String issueId, int numberOfFiles) {
		Log.d(tag, "onCountedMaxProgress, issue: " + issueId + ", number of files: " + numberOfFiles);
		// Stores the total that onFileDownloadResult compares against; a repeated call overwrites
		// it.
		setMaxProgress(issueId, numberOfFiles);
	}

	@Override
	public void onFileDownloadResult(DownloadStatus status, String issueId, AMFile amFile) {
		Log.w(tag, "onDownloadProgress downloaded "+ amFile.getName());

		// Every result counts toward completion, whether it succeeded or failed.
		setProgress(issueId, getProgress(issueId) + 1);

		if (amFile instanceof PDFPage) {
			// Page counts are raised and reported even before a total is known.
			setPdfPageCount(issueId, getPdfPageCount(issueId) + 1);
			notifyPdfPageCount(issueId, getPdfPageCount(issueId));
		}
		if (status == DownloadStatus.Failed) {
			addFailedFile(issueId, amFile);
		}
		// Until onIssueFileCount has stored a total, getMaxProgress returns -1 and results are only
		// counted, with no completion check and no progress callback.
		if(getMaxProgress(issueId) != -1) {

			// Completion is reached when the counted files meet the total from onIssueFileCount;
			// failed files count too, so an issue with failures still finishes and is marked
			// downloaded.
			if(getProgress(issueId) >= getMaxProgress(issueId)) {
				// Preview versus full is decided here, before clearIssueState removes the id from
				// downloadingPreviewIds.
				if(downloadingPreviewIds.contains(issueId)) {

					database.setPreviewDownloaded(issueId, true);

					if(!downloadedPreviewIds.contains(issueId)) {
						downloadedPreviewIds.add(issueId);
					}
				}
				else{
					database.setIssueDownloaded(issueId, true);

					if(!downloadedIssueIds.contains(issueId)) {
						downloadedIssueIds.add(issueId);
					}
				}

				// Clearing before notifying means a listener that calls getIssueState gets
				// STATE_DOWNLOADED, not STATE_DOWNLOADING, which is checked first. Example: a
				// total of 3 with results Success, Failed, Success reaches 3, completes, and saves
				// one failed file.
				clearIssueState(issueId);
				saveFailedFiles(issueId);

				// Anything that needs a "started" signal uses onDownloadPrepared.
				notifyDownloadCompleted(issueId);

				//verify if there are downloads in waiting; an issue that finishes while another one
				//was raised only leaves the pool
				if(issueId.equals(DownloadPoolManager.runningIssueId))
					DownloadPoolManager.finishRunningIssue();
				else
					DownloadPoolManager.removeIssuePool(issueId);
			}
			else{
				if(cancelledIssueIds.contains(issueId)){
					// Progress is reported only below the total, so listeners see counts from 1 up
					// to max - 1 and then a completion callback.
					notifyProgress(issueId,
							getProgress(issueId),
							getMaxProgress(issueId),
							true);
				}
				else{
					notifyProgress(issueId,
							getProgress(issueId),
							getMaxProgress(issueId),
							false);
				}

			}
		}
	}

	@Override
	public void onDownloadResult(DownloadStatus status, String issueId) {
		Log.e("IssueController", "onCancelDownload, issue " + issueId + ", result: " + status);
        // A lost connection stops every download and saves in-flight ids for redownloadIssues; any
        // other status clears only this issue. Listeners are notified after the state has changed.
        if(status == DownloadStatus.NoInternetConnection) {
            stopAllDownloads();
        }
        else
			clearIssueState(issueId);
		notifyDownloadResult(status, issueId);
	}

	@Override
	public void onPaymentResult(Object result, PaymentAction which, DownloadStatus status) {

		switch(which){
		// Keeps the result list on success, or on failure when it is non-empty, as in the
		// unsupported-verifier path of processResponse; otherwise it falls back to the database
		// list.
		case ACTION_GET_PRICE_ITEM:{

			if(status == DownloadStatus.Success && result != null){
				issues = ((IssueList) result).getIssues();
			}
			else if(result != null && ((IssueList) result).getIssues().size() != 0){
				issues = ((IssueList) result).getIssues();
			}
			else{
				issues = database.getIssues();
			}

			//优先保存issues
			if(issues != null && issues.size() > 0){
				database.saveIssues(issues);
			}
			// Requesting entitlements in every case makes sure the list flow ends with the issue
			// listeners being notified.
			refreshIssues();

		}
			break;

		case ACTION_GET_PRICE_SUBSCRIPTION:
			Subscription subscription = result != null ? (Subscription)result : null;
			notifySubscriptionResult(status, subscription);
			break;

		case ACTION_CANCEL_SUBSCRIPTION:
			CustomerPurchasedBrainTreeInfo customerPurchasedBrainTreeInfo =
					result != null ? (CustomerPurchasedBrainTreeInfo)result : null;
			notifyBrainTreeResult(status, customerPurchasedBrainTreeInfo);
			break;

		case ACTION_GET_PURCHASED_ON_GOOGLE_STORED:
			List<ProductItemPurchasedGoogle> list = result != null ? (List)result : null;
			notifyGooglePurchasesResult(status, list);
			break;

		case ACTION_PURCHASE_ITEM:
			// The result is the purchased issue id.
			if(status == DownloadStatus.Success) markPurchased((String) result);
			break;

		default:
			break;
		}
	}

	/**
	 * The whole purchased list is written back to the database, then download listeners are told.
	 */
	public void markPurchased(String id) {
		//mark as purchased
		purchasedIssueIds.add(id);
		//save in DB
		database.savePurchasedIssueIds(purchasedIssueIds);
		notifyIssuePurchased(id);
	}

	public boolean isPurchased(String id) {
		return purchasedIssueIds.contains(id);
	}

	public boolean isDownloading(String issueId) {
		return downloadingIssueIds.contains(issueId) || downloadingPreviewIds.contains(issueId);
	}

	public boolean isIssueListStale() {
		long lastFetch = fileStorage.getLastFetchTime();
		// Stale when never fetched (0) or fetched over one hour ago (3,600,000 ms); a fetch
		// 3,000,000 ms ago is fresh.
		return lastFetch == 0 ? true : System.currentTimeMillis() - lastFetch > 1000 * 60 * 60;
	}

	public void setLastFetchTime(long time) {
		fileStorage.setLastFetchTime(time);
	}

	/**
	 * Replaces the list reference, so the caller's list becomes the controller's own state.
	 */
	public void setDownloadedIssueIds(ArrayList<String> ids) {
		downloadedIssueIds = ids;
	}

	public void setDownloadedPreviewIds(ArrayList<String> ids) {
		downloadedPreviewIds = ids;
	}

	public void setPurchasedIssueIds(ArrayList<String> ids) {
		purchasedIssueIds = ids;
	}

	public void loadIssueListFromDb(IssueListListener issueLoadListener) {
		new IssueListDbLoader("GET_ISSUE_LIST_DB", database, this, null,
				issueLoadListener, null, false)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Values returned by getIssueState: DOWNLOAD_* preview states for entitled issues, and
	 * PURCHASE_* preview states for both not-entitled branches.
	 */
	public enum DownloadState {
		STATE_PREPARING,
		STATE_DOWNLOADING,
		STATE_DOWNLOADED,
		STATE_BUY_NOW,
		STATE_DOWNLOAD,

		STATE_DOWNLOAD_PREPARING_PREVIEW,
		STATE_DOWNLOAD_DOWNLOADING_PREVIEW,
		STATE_DOWNLOAD_DOWNLOADED_PREVIEW,

		STATE_PURCHASE,
		STATE_PURCHASE_PREPARING_PREVIEW,
		STATE_PURCHASE_DOWNLOADING_PREVIEW,
		STATE_PURCHASE_DOWNLOADED_PREVIEW

	}
}
