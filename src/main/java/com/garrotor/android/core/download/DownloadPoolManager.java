/*
 * Holds static, process-wide executors for downloads: one lazily created single-thread pool for
 * main tasks, one for background tasks, and one pool per issue. Issue pools are kept both in a map
 * keyed by issue id and in a queue in registration order, and runningIssueId names the one pool
 * meant to run while the others stay paused. Finishing the running issue, or taking it out through
 * removeIssue, resumes the issue at the head of the queue and makes it the running one.
 */
package com.garrotor.android.core.download;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DownloadPoolManager {
    private static final String tag = DownloadPoolManager.class.getSimpleName();

    /**
     * Runs tasks one at a time in submission order, since core and maximum size are both 1 and the
     * queue is unbounded; it is null until first used and again after shutdown.
     */
    private static PausableThreadPool mainPool;
    private static PausableThreadPool backgroundPool;
    /**
     * Issue ids in the order they were registered; its head is the next issue resumed once the
     * running one is finished.
     */
    private static Queue<String> issueQueue = new LinkedList<>();
    private static HashMap<String, PausableThreadPool> issuePools = new HashMap<>();
    /**
     * Empty string when no issue is running; it is compared with equals on its own side, so
     * setting it to null would make those calls throw.
     */
    public static String runningIssueId = "";

    /**
     * The main and background pools are left null, so the next executeMain or executeBackground
     * call creates a fresh one; runningIssueId is not reset here.
     */
    public static void shutdownAll() {
        shutdownAllIssuePools();
        shutdownBackgroundPool();
        shutdownMainPool();
    }
		public static void executeMain(Runnable task) {
				if (mainPool == null) {
						mainPool = new PausableThreadPool(1, 1, 1,
								TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
				}

				mainPool.execute(task);
		}

		public static void shutdownMainPool() {
				if (mainPool != null) {
						// Pending tasks are dropped before shutdownNow interrupts the one that may
						// be running, so nothing queued starts later.
						mainPool.getQueue().clear();
						mainPool.shutdownNow();
						mainPool = null;
				}
		}

		public static void executeBackground(Runnable task) {
				if (backgroundPool == null) {
						backgroundPool = new PausableThreadPool(1, 1, 1,
								TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
				}

				backgroundPool.execute(task);
		}

		public static void shutdownBackgroundPool() {
				if (backgroundPool != null) {
						backgroundPool.getQueue().clear();
						backgroundPool.shutdownNow();
						backgroundPool = null;
				}
		}

    /**
     * Re-adding an issue id shuts down its old pool first, so the queue never holds the same id
     * twice; the running issue's new pool carries on running.
     */
    public static void addIssuePool(String issueId, PausableThreadPool tasks) {
        if (issuePools.containsKey(issueId))
            removeIssuePool(issueId);

        // Example: with A registered and running, adding B gives two pools and B is paused; after
        // finishRunningIssue removes A, B at the head of the queue is resumed.
        issueQueue.add(issueId);
        issuePools.put(issueId, tasks);
        Log.w(tag, "submitIssuePool " + issueId + ", pool count=" + issuePools.size() + ", task count=" + tasks.getQueue().size());

        // only the first registered issue or the running one runs, later ones wait paused
        if (issuePools.size() >= 2 && !runningIssueId.equals(issueId))
            tasks.pause();
        else {
            // Reached for the first pool, or when the running id is registered again; resume lets
            // a pool that was paused start its tasks.
            runningIssueId = issueId;
            tasks.resume();
        }
    }

    public static boolean changeRunningIssue(String issueId) {
        // An unknown id or the one already running returns false, so a no-op switch pauses
        // nothing.
        if (!issuePools.containsKey(issueId) || runningIssueId.equals(issueId))
            return false;

        // pauseIssue ignores an id that is not in the map, so an empty runningIssueId is harmless
        // here.
        pauseIssue(runningIssueId);
        runningIssueId = issueId;
        Log.w(tag, "change runningTask to -->" + issueId);
        resumeIssue(issueId);

        return true;
    }

    public static void finishRunningIssue() {
        // removeIssuePool shuts the running pool down and drops it from both collections; with no
        // running issue the empty id matches nothing and only the head-of-queue step below runs.
        removeIssuePool(runningIssueId);
        issueQueue.remove(runningIssueId);

        // resumeIssue also makes the head the new running issue; the id is cleared only when the
        // queue is empty.
        if (!issueQueue.isEmpty())
            resumeIssue(issueQueue.peek());
        else
            runningIssueId = "";
    }

    public static void pauseRunningIssue() {
        if (issuePools.containsKey(runningIssueId)) {
            Log.w(tag, "Pause downloading issue" + runningIssueId);
            issuePools.get(runningIssueId).pause();
        }
    }

    public static void resumeRunningIssue() {
        if (issuePools.containsKey(runningIssueId)) {
            Log.w(tag, "resume downloading issue" + runningIssueId);
            issuePools.get(runningIssueId).resume();
        }
    }

    /**
     * Unlike removeIssue, this interrupts the pool's threads; runningIssueId is left as it is even
     * when it names this issue.
     */
    public static void removeIssuePool(String issueId) {
        if (issuePools.containsKey(issueId)) {
            PausableThreadPool tasks = issuePools.get(issueId);

            if (tasks != null)
                tasks.shutdownNow();

            issueQueue.remove(issueId);
            issuePools.remove(issueId);
        }
    }

    public static void shutdownAllIssuePools() {
        Log.d(tag,"shutdownAllIssuePools" );
        // Iterates over a copy of the keys because the map is changed inside the loop; removing
        // while iterating keySet directly would throw ConcurrentModificationException.
        for (String key: new ArrayList<>(issuePools.keySet())) {
            PausableThreadPool tasks = issuePools.get(key);

            if (tasks != null) {
                tasks.getQueue().clear();
                tasks.shutdownNow();
            }

            issueQueue.remove(key);
            issuePools.remove(key);
        }
    }

    public static void pauseIssue(String issueId) {
        if (issuePools.containsKey(issueId)) {
            PausableThreadPool tasks = issuePools.get(issueId);
            tasks.pause();
        }
    }

    public static void resumeIssue(String issueId) {
        if (issuePools.containsKey(issueId)) {
            // The running id is set before resuming, so callers that resume the head of the queue
            // need not set it themselves.
            runningIssueId = issueId;
            PausableThreadPool tasks = issuePools.get(issueId);
            tasks.resume();
        }
    }

    /**
     * The id stays in both the map and the queue; removeIssuePool or removeIssue is still needed
     * to drop it.
     */
    public static void stopIssue(String issueId) {
        if (issuePools.containsKey(issueId)) {
            PausableThreadPool tasks = issuePools.get(issueId);
            tasks.shutdownNow();
        }
    }

		/**
		 * Removes the id from both collections without shutting its pool down; when it was the
		 * running issue, the next queued issue resumes if one remains.
		 */
		public static void removeIssue(String issueId) {
				// An empty queue only clears runningIssueId.
				if(!issueQueue.isEmpty()) {
						issueQueue.remove(issueId);
						issuePools.remove(issueId);
					// The head is resumed only when the removed id was the running one; otherwise
					// the current running issue is left as it is.
					if (issueQueue.size() > 0 && issuePools.size() > 0 && runningIssueId.equals(issueId)) {
						DownloadPoolManager.resumeIssue(issueQueue.peek());
					}
				}
				else
						runningIssueId = "";
		}
}
