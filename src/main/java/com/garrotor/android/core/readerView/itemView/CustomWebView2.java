/*
 * Turns horizontal swipes on phones into page-by-page horizontal scrolling of web content; on
 * tablets all touches go to the default WebView handling. onTouchEvent tracks a drag with a
 * VelocityTracker and moves the content with dragTo. When the finger lifts, computeTargetPage
 * picks a page and smoothScrollToPage starts a Scroller animation that computeScroll advances
 * frame by frame. When the Scroller finishes, notifyPageChanged tells the page script the new page
 * number. setMaxItem, driven by the rotate and nextPage values set beforehand, repositions the
 * view after the page count changes.
 */
package com.garrotor.android.core.readerView.itemView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Scroller;

import com.garrotor.android.core.readerView.listeners.ReaderViewListener;
import com.garrotor.android.core.utils.AppUtils;

public class CustomWebView2 extends WebView implements GestureDetector.OnGestureListener {

    private static final String logTag = CustomWebView2.class.getSimpleName();
    /**
     * Mode code read by setMaxItem: 0 (only while rotate is set), 1, 2 or 3 each pick a way to
     * reposition; any other value only updates pageCount.
     */
    private byte nextPage;
    private GestureDetector gestureDetector;
    /**
     * Consumed by setMaxItem, which clears it only in the branch where nextPage is 0.
     */
    private boolean rotate;
    /**
     * Drives the settle animation; smoothScrollToPage starts it and computeScroll applies each
     * frame.
     */
    private Scroller scroller;
    private static final int INVALID_POINTER = -1;

    /**
     * Zero-based page index; scroll x for page n is n times the screen width.
     */
    private int currentPage;
    private int pageCount;
    /**
     * True from finger lift until computeScroll sees the Scroller finished; while set, further
     * lifts start no new animation.
     */
    private boolean animating = false;

    private boolean loggingEnabled = true;

    /**
     * Listener notified of taps on the view.
     */
    private ReaderViewListener tapListener;

    public CustomWebView2(final Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
        currentPage = 0;
        pageCount = 1;
        this.scroller = new Scroller(getContext());
        initTouchConfig();
    }

    public CustomWebView2(final Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
        currentPage = 0;
        pageCount = 1;
        this.scroller = new Scroller(getContext());
        initTouchConfig();
    }

    /**
     * Converts the dp constants to pixels; with density 2, MIN_DIST 25 becomes 50 px and
     * MIN_VELOCITY 400 becomes 800 px/s.
     */
    public void initTouchConfig() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        float density = getContext().getResources().getDisplayMetrics().density;
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinimumVelocity = (int) (MIN_VELOCITY * density);
        mMinDistance = (int) (MIN_DIST * density);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    /**
     * Claiming every event keeps touches inside this view's own handler, not in any child view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Set once horizontal travel passes the paging touch slop; only then does ACTION_MOVE scroll
     * the content.
     */
    private boolean mIsBeingDragged;
    private int mActivePointerId = INVALID_POINTER;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinDistance;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private static final int MIN_DIST = 25;
    private static final int MIN_VELOCITY = 400;
    private boolean scrolled;

    /**
     * X where the finger went down; the total swipe distance on lift is measured from here.
     */
    private float mDownX;

    /**
     * X already applied to the scroll; dragTo moves it forward, so the slop test before a drag
     * measures from the down point.
     */
    private float mLastX;
    private boolean scrollAborted;


    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The phone path always reports the event consumed, even when an exception is logged.
        boolean result = true;
        try {
            if (AppUtils.isTablet(getContext())) {
                return super.onTouchEvent(ev);
            } else {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(ev);

                // Runs before the switch, so the onDown and onSingleTapUp callbacks below can pass
                // the same event to the default WebView handling.
                gestureDetector.onTouchEvent(ev);
                final int action = ev.getAction();
                switch (action & MotionEventCompat.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // A new touch stops any running settle; the following computeScroll then
                        // sees the Scroller finished and reports the page.
                        scroller.abortAnimation();
                        scrollAborted = false;
                        mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                        mLastX = mDownX = ev.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!animating) {
                            try {
                                final VelocityTracker velocityTracker = mVelocityTracker;
                                // Units of 1000 give pixels per second, capped at the platform
                                // maximum fling speed.
                                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                                int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, mActivePointerId);
                                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                                // The pointer that started the drag may be lifted first; the last one up stands in.
                                final float x = activePointerIndex < 0 ? ev.getX() : MotionEventCompat.getX(ev, activePointerIndex);
                                // Negative when the finger moved left, which points toward the
                                // next page.
                                final int totalDelta = (int) (x - mDownX);

                                final float scrollOffset = 0f;

                                int nextPage = computeTargetPage(currentPage, scrollOffset, initialVelocity, totalDelta);

                                // The animation starts from wherever the drag left the scroll
                                // position.
                                smoothScrollToPage(getScrollX(), getScrollY(), nextPage, initialVelocity);
                                animating = true;
                            } catch (Exception e) {
                            }

                        }
                        mIsBeingDragged = false;
                        // Clearing, not recycling, lets the same tracker serve the next gesture.
                        mVelocityTracker.clear();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mIsBeingDragged = false;
                        mVelocityTracker.clear();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!mIsBeingDragged) {
                            final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                            final float x = MotionEventCompat.getX(ev, pointerIndex);
                            MotionEventCompat.getX(ev, pointerIndex);
                            final float xDiff = Math.abs(x - mLastX);
                            if (loggingEnabled)
                                Log.v(logTag, "Moved x to " + x + " diff=" + xDiff);

                            // Example: with a slop of 16 px, a finger at x 300 after going down at
                            // 320 gives a diff of 20 and starts the drag.
                            if (xDiff > mTouchSlop) {
                                if (loggingEnabled)
                                    Log.v(logTag, "Starting drag!");
                                mIsBeingDragged = true;
                                setDrawingCacheEnabled(true);
                                final ViewParent parent = getParent();
                                if (parent != null) {
                                    // Keeps ancestors from taking the rest of the swipe once it
                                    // counts as a horizontal drag.
                                    parent.requestDisallowInterceptTouchEvent(true);
                                }
                            }
                        }

                        if (mIsBeingDragged) {
                            // Scroll to follow the motion event
                            final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);

                            final float x = MotionEventCompat.getX(ev, activePointerIndex);
                            scrolled |= dragTo(x);
                        }
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            Log.e(logTag, "exception onTouch event "+e);
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Example at density 2 on page 3: a 120 px left swipe at -1500 px/s passes both thresholds (50
     * px, 800 px/s) and gives page 4; a positive velocity gives page 2.
     */
    private int computeTargetPage(int startScrollPage, float scrollOffset, int initialVelocity, int totalDelta) {
        int nextPage;
        final int targetPage;
        final boolean isFling = Math.abs(totalDelta) > mMinDistance
                && Math.abs(initialVelocity) > mMinimumVelocity;
        if (isFling) {
            nextPage = initialVelocity > 0 ? startScrollPage - 1 : startScrollPage + 1;
            targetPage = nextPage;
        } else {
            // Only reached by slow or short swipes; with startScrollPage equal to currentPage the
            // offset is 0.4, so (int)(3 + 0 + 0.4) lands back on page 3.
            final float pageOffset = startScrollPage >= currentPage
                    ? FLING_SETTLE_PAGE_OFFSET
                    : 1.f - FLING_SETTLE_PAGE_OFFSET;
            nextPage = (int) (startScrollPage + scrollOffset + pageOffset);
            targetPage = nextPage;
        }

        // Clamps to 0..pageCount-1, so a fling past either end stays on the first or last page.
        return Math.max(0, Math.min(targetPage, pageCount - 1));
    }

    private static final float FLING_SETTLE_PAGE_OFFSET = 0.4f;

    /**
     * Scrolls by the distance from startX to the target page's left edge, measured in screen
     * widths, with a duration taken from the lift velocity.
     */
    void smoothScrollToPage(int startX, int startY, int targetPage, int velocity) {

        int delta = AppUtils.getScreenSize(getContext()).x * targetPage - startX;
        int duration = 0;
        velocity = Math.abs(velocity);
        final float distance = AppUtils.getScreenSize(getContext()).x;
        if (velocity > 0) {
            // Example on a 1080 px screen: 1500 px/s gives 4*720 = 2880 ms, which the cap below
            // cuts to 600; 8000 px/s gives 4*135 = 540 ms. Zero velocity leaves duration 0.
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        }
        duration = Math.min(duration, 600);
        this.scroller.startScroll(startX, startY, delta, 0, duration);
        // The page index changes when the animation starts, so a touch during the animation
        // already sees the new page.
        currentPage = targetPage;
        Log.i(logTag, "Velocity : " + velocity + " duration: " + duration);

        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Moving the finger left (x falls) raises scrollX by the same amount, so the content follows
     * the finger.
     */
    private boolean dragTo(float x) {
        float lastX = mLastX;
        mLastX = x;

        float dX = lastX - x;
        float oldX = getScrollX();
        float newX = oldX + dX;

        AppUtils.getScreenSize(getContext());

        // Keep the fractional part so the drag does not lose sub-pixel movement
        mLastX += newX - (int) newX;

        // Only the horizontal axis follows the finger; the vertical scroll is kept.
        scrollTo((int) newX, getScrollY());

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.i("onFling", "onFling");
        return false;
    }

    /**
     * Call after setting rotate and nextPage: 1 jumps to the last page, 2 to the first page, 0
     * with rotate and 3 keep the current page clamped to the new count. Example: 5 pages with
     * currentPage 7 gives page 4 and scroll x of 4 widths.
     */
    @SuppressLint("NewApi")
    public void setMaxItem(int maxItem) {

        this.pageCount = maxItem;
        Log.i(logTag, " SetMaxItem: " + pageCount + " Rotate: " + rotate + " NextPage: " + nextPage);
        if (rotate && nextPage == 0) {
            rotate = false;
            currentPage = currentPage > pageCount - 1 ? pageCount - 1 : currentPage;
            setScrollX(currentPage * AppUtils.getScreenSize(getContext()).x);
            // The script gets a one-based page number, so page index 4 is sent as 5.
            loadUrl("javascript:console.log(setCurrentPage(" + String.valueOf(currentPage + 1) + "));");
        } else if (nextPage == 2) {
            setScrollX(0);
            currentPage = 0;

        } else if (nextPage == 1) {
            setScrollX((pageCount - 1) * AppUtils.getScreenSize(getContext()).x);
            currentPage = pageCount - 1;
            loadUrl("javascript:console.log(setCurrentPage(" + String.valueOf(currentPage + 1) + "));");
        } else if (nextPage == 3) {
            currentPage = currentPage > pageCount - 1 ? pageCount - 1 : currentPage;
            // Page 0 keeps its existing scroll x here, unlike the rotate branch, which always sets
            // it.
            if (currentPage > 0)
                setScrollX(currentPage * AppUtils.getScreenSize(getContext()).x);
            loadUrl("javascript:console.log(setCurrentPage(" + String.valueOf(currentPage + 1) + "));");
        }

    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public boolean getRotate() {
        return this.rotate;
    }

    public void setNextPage(byte nextPage) {
        this.nextPage = nextPage;
    }

    /**
     * Called during each redraw; on phones it copies the Scroller's position into the view and
     * asks for another frame until the animation ends.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!AppUtils.isTablet(getContext())) {
            if (!scroller.isFinished()
                    && scroller.computeScrollOffset()) {
                int oldX = getScrollX();
                int oldY = getScrollY();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();

                if (oldX != x || oldY != y) {
                    scrollTo(x, y);
                }
                ViewCompat.postInvalidateOnAnimation(this);
            } else if (animating) {
                notifyPageChanged(true);
            }
        }
    }

    /**
     * Reports the current page to the page script once the scroll has finished.
     */
    public void notifyPageChanged(boolean finished) {
        if (finished) {
            animating = false;
            if (!AppUtils.isTablet(getContext())) {
                // Tells the loaded page which page is showing, as a one-based number.
                loadUrl("javascript:console.log(setCurrentPage(" + String.valueOf(currentPage + 1) + "));");

                Log.i(logTag, "javascript:console.log(setCurrentPage(" + currentPage + "));");
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        Log.i("onScroll", "onFling + onScroll");
        return false;
    }

    /**
     * Passes the down event to the default WebView handling so its own tap and link handling sees
     * the start of the touch.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        super.onTouchEvent(e);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Passes the tap to the default WebView handling, which otherwise never gets the lift.
        Log.i("TapUp", "TapUp : " + currentPage);
        super.onTouchEvent(e);
        return false;
    }

    public void setOnTapListener(ReaderViewListener listener) {
        this.tapListener = listener;
    }

}
