/*
 * Shows one filtered, date-sorted view of the application's shared issue list and keeps it current
 * as downloads, deletions and purchases happen. Subclasses supply the grid size, the layout and
 * the per-issue update hooks. This base class picks the filter from the tab position and count. It
 * registers a connectivity receiver on attach and a download listener on create, and removes both
 * in onDestroy. The host activity must implement IssueListListener, and purchases go either
 * through a billing-support check or a login check, depending on the kiosk type.
 */
package com.garrotor.amreader.fragments;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.garrotor.amreader.HomeActivity;
import com.garrotor.amreader.ReaderApplication;
import com.garrotor.amreader.listeners.IssueOperationListener;
import com.garrotor.amreader.listeners.NetworkStateListener;
import com.garrotor.amreader.util.AccessDialogs;
import com.garrotor.amreader.util.NetworkStateChangedReceiver;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.payment.KioskSettings;
import com.garrotor.android.core.payment.PaymentAction;
import com.garrotor.android.core.payment.PaymentManager;
import com.garrotor.android.core.payment.PurchaseVerifier;
import com.garrotor.android.core.prefs.SharedPrefsHelper;
import com.garrotor.android.core.serviceAPI.DownloadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class IssueListFragment extends BaseFragment implements
        IssueOperationListener, NetworkStateListener, PaymentManager.PaymentManagerListener {
    private static final String TAG = IssueListFragment.class.getSimpleName();
    /**
     * ALL keeps issues that are not special, SPECIAL keeps only special ones, and MY_LIBRARY keeps
     * issues that are downloaded, downloading or preparing on the device.
     */
    public enum IssueFilter { ALL, SPECIAL, MY_LIBRARY }

    /**
     * Implemented by the host activity. onAttach casts the context to this type, so attaching to a
     * context that does not implement it throws ClassCastException.
     */
    public interface IssueListListener {
        void onDownloadStateChanged(String issueId, boolean isDownload);
        void onRefresh();
        void onDataChanged();
    }

    /** What IssueDialog offers for the issue of a story that is not on the device. */
    public interface IssueActionListener {
        void onBuyIssue(Story story);
        void onSubscribe(Story story);
        void onDownloadIssue(Story story);
    }
    
    /**
     * The shared list from ReaderApplication. filterIssues copies matching entries into a new list
     * and sorts that list, so this one is never reordered.
     */
    protected ArrayList<Issue> issues;
    protected IssueFilter filterMode;
    protected int position;
    protected int length;
    protected TextView statusText;
    protected boolean landscape;
    protected Point gridSize;
    protected boolean hasPendingUpdate;
    protected boolean hasDownloads;
    protected boolean isSelectionMode;
    protected boolean isRefreshing;
    private NetworkStateChangedReceiver networkReceiver;
    private IssueListListener listener;
    protected IssueController downloadManager;
    private PurchaseVerifier licenseChecker;
    
    public IssueFilter getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(IssueFilter filterMode) {
        this.filterMode = filterMode;
    }

    /**
     * A true isMyLibrary flag picks IssueListFragmentMyLibrary; otherwise IssueListFragmentAll is
     * used. position and length travel in the arguments and choose the filter in onCreate.
     */
    public static IssueListFragment newInstance(int position, int length, boolean isMyLibrary) {
        IssueListFragment fragment;
        if(isMyLibrary) {
            fragment = new IssueListFragmentMyLibrary();
        }
        else {
            fragment = new IssueListFragmentAll();
        }
        
        Bundle args = new Bundle();
        args.putInt("ARG_POSITION", position);
        args.putInt("ARG_LENGTH", length);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.listener = (IssueListListener)activity;
        
        // The receiver reports connectivity changes back to this fragment as a
        // NetworkStateListener. It stays registered from attach until onDestroy unregisters it.
        networkReceiver = new NetworkStateChangedReceiver(this);
        if(getActivity() != null) {
        	getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle b = getArguments();
        position = b.getInt("ARG_POSITION");
        length = b.getInt("ARG_LENGTH");
        
        issues = ReaderApplication.getInstance().getIssues();
        
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        
        // Maps tab position and tab count to a filter. Position 0 is ALL; position 1 is MY_LIBRARY
        // when there are two tabs and SPECIAL otherwise; position 2 is MY_LIBRARY; any other
        // position falls back to ALL. For example, three tabs give ALL, SPECIAL, MY_LIBRARY.
        if(position == 0) {
        	filterMode = IssueFilter.ALL;
	    }
	    else if(position == 1) {
        	if(length == 2) {
        		filterMode = IssueFilter.MY_LIBRARY;
        	}
	        else {
        		filterMode = IssueFilter.SPECIAL;
        	}
        }
	    else if(position == 2) {
        	filterMode = IssueFilter.MY_LIBRARY;
        }
	    else {
        	filterMode = IssueFilter.ALL;
        }
        
        downloadManager = IssueController.getInstance(getActivity());
        // The listener added here is removed in onDestroy; until then, download events reach this
        // fragment through downloadListener.
        downloadManager.addDownloadListener(downloadListener);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    	// Only the first tab calls loadIssues, but every tab then lays out whatever the shared
    	// list already holds.
    	if(position == 0) {
    		loadIssues();
    	}
        
        reloadIssues();
    }
    
    public abstract void loadIssues();
    protected abstract void layoutIssues(Point gridSize, ArrayList<Issue> filteredIssues);
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        
        reloadIssues();
    }
    
    /**
     * The grid size is recomputed and stored before layout because refreshIssues later reuses the
     * stored gridSize without recomputing it.
     */
    private void reloadIssues() {
        gridSize = computeGridSize();
        layoutIssues(gridSize, filterIssues(getActivity(), filterMode, issues));
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if(networkReceiver != null) {
        	getActivity().unregisterReceiver(networkReceiver);
        }
        
        if(downloadManager != null) {
        	downloadManager.removeDownloadListener(downloadListener);
        }
    }
    
    protected abstract Point computeGridSize();
    
    /**
     * Only the My Library tab re-lays itself out here, since its content depends on download
     * state; other tabs update single issues through onIssuesChanged.
     */
    public void refreshIssues() {
    	if(filterMode == IssueFilter.MY_LIBRARY) {
    		Log.e("IssueListFrag", "update mode: " + filterMode);
    		layoutIssues(gridSize, filterIssues(getActivity(), filterMode, issues));
    	}
    }
    
    /**
     * Null entries are skipped in every mode. MY_LIBRARY asks the IssueController for each issue's
     * state using its identifier and digital price.
     */
    public static ArrayList<Issue> filterIssues(Context context, IssueFilter filterMode, ArrayList<Issue> issues) {
    	ArrayList<Issue> filteredIssues = new ArrayList<Issue>();
    	
    	switch(filterMode) {
    	case MY_LIBRARY:
    		for(Issue i : issues) {
    			if(i != null) {
    				IssueController.DownloadState downloadState = IssueController.getInstance(context).getIssueState(i.getIdentifier(), i.getDigitalPrice());
    				if(downloadState == IssueController.DownloadState.STATE_DOWNLOADED ||
    						downloadState == IssueController.DownloadState.STATE_DOWNLOADING ||
    						downloadState == IssueController.DownloadState.STATE_PREPARING) {
    					filteredIssues.add(i);
    				}
    			}
    		}
    		break;
    	case ALL:
    		for(Issue i : issues) {
    			if(i != null) {
    				if(!i.isSpecial()) {
    					filteredIssues.add(i);
    				}
    			}
    		}
    		break;
    	case SPECIAL:
    		for(Issue i : issues) {
    			if(i != null) {
    				if(i.isSpecial()) {
    					filteredIssues.add(i);
    				}
    			}
    		}
    	}
        
    	return sortIssuesByDate(filteredIssues);
    }
    
    /**
     * Sorts the given list in place and also returns it. When either cover date is 0 the pair
     * compares ascending, so undated issues come first; otherwise it compares descending. Example:
     * dates 0, 100, 200 sort as 0, 200, 100. Any exception, such as from a null cover date, makes
     * the pair compare as equal.
     */
    public static ArrayList<Issue> sortIssuesByDate(ArrayList<Issue> issues) {
		Collections.sort(issues, new Comparator() {
			public int compare(Object o1, Object o2){
				return compareIssues((Issue) o1, (Issue) o2);
			}
			
			// newest cover date first; issues without a cover date sort first
			public int compareIssues(Issue issue1, Issue issue2){
				int retval = 0;
				try {
					if(issue1 != null && issue2 != null) {
						Long cda = issue1.getCoverDate();
						Long cdb = issue2.getCoverDate();
						
						if(cda == 0 || cdb == 0) {
							retval = cda.compareTo(cdb);
						}
						else {
							retval =  cdb.compareTo(cda);
						}
					}
				} catch (Exception ex) {
				}
				
				return retval;
			}
		});
		
		return issues;
	}
    
    /**
     * Forwards download events to the subclass hooks. Progress is reported only for full
     * downloads; preview-only progress is dropped.
     */
    IssueController.DownloadListener downloadListener = new IssueController.DownloadListener() {
        @Override
        public void onDownloadPrepared(String issueId) {
            onIssuesChanged(issueId);
        }

        @Override
        public void onProgress(String issueId, int progress,
                int max, boolean previewOnly) {
            if (!previewOnly) {
                onIssueProgress(issueId, progress, max);
            }
        }

        @Override
        public void onIssueDeleted(String issueId) {
            // When the deleted issue is the controller's current issue, the host is asked to
            // refresh. My Library then filters the list again so the issue can drop out, while
            // other tabs update just that issue.
            if(downloadManager.getCurrentIssueId().equals(issueId)) {
            	if(listener != null) {
            		listener.onRefresh();
            	}
            }
            
            if(filterMode == IssueFilter.MY_LIBRARY) {
            	refreshIssues();
            }
            else {
            	onIssuesChanged(issueId);
            }
        }

        @Override
        public void onDownloadCompleted(String issueId) {
            onIssuesChanged(issueId);
        }

        @Override
        public void onDownloadResult(DownloadStatus result,
                String issueId) {
            onIssuesChanged(issueId);
        }

        @Override
        public void onIssuePurchased(String issueId) {
            onIssuesChanged(issueId);
        }

    };
    
    protected abstract void onIssueProgress(String issueId, int progress, int max);
    protected abstract void onIssuesChanged(String issueId);
    
    @Override
    public void downloadIssue(Issue issue, boolean isPreview) {
        downloadManager.downloadIssue(issue.getIdentifier(), isPreview);
    }
    
    @Override
    public void onIssueDeleteRequested(Issue issue) {
        downloadManager.deleteIssue(issue.getIdentifier());
    }

    @Override
    public void onPaymentResult(Object sender, PaymentAction action, DownloadStatus status) {     
    }

    @Override
    public void onIssueStateChanged(Issue issue, boolean success) {
        // listener is set in onAttach, so this call needs the fragment to be attached.
        this.listener.onDownloadStateChanged(issue.getIdentifier(), success);
    }

    @Override
    public void purchaseIssue(Issue issue) {
    	// A kiosk type other than 3 first checks that in-app billing is supported and shows a
    	// dialog if it is not; type 3 requires a stored user token and asks the user to log in
    	// without one. Both paths hand the purchase to HomeActivity, so the host must be a
    	// HomeActivity. On the billing path, any exception is caught and logged.
    	if(KioskSettings.kioskType != 3) {
    		try {
                licenseChecker = new PurchaseVerifier(getActivity(), this);
                if(!licenseChecker.isSupported()) {
                   AccessDialogs.showBillingUnavailableDialog(getActivity());
                }
                else {
                	((HomeActivity)getActivity()).purchaseIssue(issue);
                }
            }catch (Exception e) {
                Log.e(TAG, TAG + e);
            }
    	}
    	else if(KioskSettings.kioskType == 3) {
    		SharedPrefsHelper sharePrefs = new SharedPrefsHelper(getActivity());
			if(sharePrefs.getUserToken() == null) {
				AccessDialogs.showLoginRequiredDialog(getActivity());
			}
			else {
				((HomeActivity)getActivity()).purchaseIssue(issue);
			}
    	}
    }

    @Override
    public void onIssueDataChanged(Issue issue) {
        // Forwards the change to the host activity, which must be attached because listener is set
        // in onAttach.
        listener.onDataChanged();
    }
}
