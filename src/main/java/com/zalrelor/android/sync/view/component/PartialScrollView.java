/*
 * Stacks a fixed-height header above a full-width panel that overlaps it, and lets a vertical drag
 * slide the panel up over the header or back down. Touches pass through onInterceptTouchEvent and
 * onTouchEvent. They use startDragIfPulled to decide when a drag begins and drag to move the panel
 * within its limits. On release, endDrag hands the final offset to EndScroller, which either
 * carries the panel to its topmost position or returns it to rest, frame by frame. These share
 * mTotalOffsetDistance, which onLayout also reads so a relayout keeps the panel where it was
 * dragged. A drag can start only if the adapter reports ready when the finger goes down.
 */
package com.zalrelor.android.sync.view.component;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

public class PartialScrollView extends ViewGroup {
    /**
     * Divisor constant in getInertiaDistance, scaled there by the screen's density dpi and the
     * caller's coefficient.
     */
    static float GRAVITY_ACCELERATION = 7.8739995E6f;

    /**
     * Pixels by which the panel's top overlaps the header's bottom; it lowers the panel's rest top
     * in onLayout and shrinks the range getMaxUpOffset allows.
     */
    private int mOverlapDimen = 50;

    /**
     * True once startDragIfPulled accepts a gesture; while set, onInterceptTouchEvent claims every
     * later event of the gesture, and UP or CANCEL clear it.
     */
    boolean mIsBeingDragged;

    // If true, means that pointer-down is valid and pull action is triggered
    // correctly; If not, means that pointer-down is not valid
    // by the move-direction and view-rect, therefore pull action should be ignored until pointer-up, as this pointer-down is invalid.
    boolean mIsPointerDownValid;

    /**
     * Pointer tracked for the current gesture; in onInterceptTouchEvent, MOVE is skipped when this
     * pointer is not found in the event.
     */
    int mActivePointerId;
    /**
     * The last position is the baseline for each drag step, while the initial position decides the
     * release direction in endDrag.
     */
    float mLastPointerY;
    float mLastPointerX;
    float mInitialPointerY;
    float mInitialPointerX;
    int mTouchSlop;
    /**
     * Exact height the header is measured at; setHeaderHeight replaces the default from initialize
     * and takes effect on the next measure.
     */
    private int mFirstViewHeight;
    private FrameLayout mFirstView;
    private FrameLayout mSecondView;
    /**
     * Highest top the panel may reach; onMeasure sizes the panel so that at this top its bottom
     * meets this view's bottom.
     */
    private int mSecondViewMaxUpPosition;
    private boolean mCornerEnable = false;

    IPartialScrollViewAdapter mPartialScrollViewAdapter;

    /**
     * Vertical offset of the panel from its rest position: 0 at rest, negative when pulled up,
     * kept between -getMaxUpOffset() and getMaxDownOffset() by drag and EndScroller.
     */
    int mTotalOffsetDistance;
    VelocityTracker mVelocityTracker;
    EndScroller mEndScroller;
    int mMaxFlingVelocity;


    public PartialScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public PartialScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * The corner flag is set before initialize so the extra header layout gets added; the other
     * constructors leave it false, and later calls to setCornerEnable do not change the header
     * already built.
     */
    public PartialScrollView(Context context, boolean cornerEnable) {
        super(context);
        setCornerEnable(cornerEnable);
        initialize();
    }
    public void setPartialScrollViewAdapter(IPartialScrollViewAdapter adapter) {
        mPartialScrollViewAdapter = adapter;
    }
    public void setOverlapHeight(int height) {
        mOverlapDimen = height;
    }
    public void setHeaderHeight(int height) {
        mFirstViewHeight = height;
    }
    public void setMaxUpPosition(int maxUpPosition) {
        mSecondViewMaxUpPosition = maxUpPosition;
    }

    /**
     * Builds the two child containers once, header first and panel second; onMeasure, onLayout and
     * getWantedPullView read children by that index order.
     */
    protected void initialize() {
        mFirstViewHeight = CustomViewUtil.computeDimension(getContext(), 268);
        setStatusBarTransparent();
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        mIsBeingDragged = false;
        mTouchSlop = vc.getScaledTouchSlop();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mFirstView = new FrameLayout(getContext());
        mFirstView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSecondView = new FrameLayout(getContext());
        mSecondView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mCornerEnable) {
            addCornerLayout();
        }
        mFirstView.setVerticalScrollBarEnabled(false);
        mSecondView.setVerticalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        addView(mFirstView);
        addView(mSecondView);
    }

    /**
     * Chooses the panel's topmost position by platform level: computeDimension of 72 on API 19 and
     * above, of 48 below.
     */
    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= 19) {
            mSecondViewMaxUpPosition = CustomViewUtil.computeDimension(getContext(), 72);
        }else {
            mSecondViewMaxUpPosition = CustomViewUtil.computeDimension(getContext(), 48);
        }
    }

    public void setCornerEnable(boolean cornerEnable) {
        mCornerEnable = cornerEnable;
    }

    public void addViewToHead(View view) {
        if (mFirstView != null) {
            mFirstView.addView(view);
        }
    }

    /**
     * An index past the header's child count is clamped to the count, so index 5 with 2 children
     * appends at position 2.
     */
    public void addViewToHead(View view, int index) {
        if (mFirstView != null) {
            if (mFirstView.getChildCount() < index) {
                index = mFirstView.getChildCount();
            }
            mFirstView.addView(view, index);
        }
    }

    public void addViewToRear(View view) {
        if (mSecondView != null) {
            mSecondView.addView(view);
        }
    }

    /**
     * Adds an empty full-width, wrap-height LinearLayout to the header; only initialize calls
     * this, and only when mCornerEnable is set.
     */
    private void addCornerLayout() {
        LinearLayout layoutCorner = new LinearLayout(getContext());
        layoutCorner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.
                MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFirstView.addView(layoutCorner);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getPointerCount() > 1) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        if (MotionEvent.ACTION_DOWN != e.getActionMasked() && mIsBeingDragged ) {
            return mIsBeingDragged;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                // When the adapter is not ready, the down records nothing and mIsPointerDownValid
                // is cleared.
                if (isReadyForPull()) {
                    mIsBeingDragged = false;
                    mActivePointerId = e.getPointerId(0);
                    mInitialPointerY = mLastPointerY = e.getY();
                    mInitialPointerX = mLastPointerX = e.getX();
                    mIsPointerDownValid = inViewRect(getWantedPullView(), (int) mInitialPointerX, (int) mInitialPointerY);
                } else {
                    mIsPointerDownValid = false;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId == -1) {
                    break;
                }
                int index = e.findPointerIndex(mActivePointerId);
                if (index == -1) {
                    break;
                }
                startDragIfPulled(e.getX(index), e.getY(index));
                break;
            }
        }
        return mIsBeingDragged;
    }

    /**
     * Starts a drag only when the down was valid and the move since the last point exceeds the
     * touch slop and is more vertical than horizontal. Example: slop 24, yDiff -30, xDiff 10 is an
     * upward pull, accepted while the panel top is below mSecondViewMaxUpPosition; a downward pull
     * needs the adapter ready.
     */
    private void startDragIfPulled(float x, float y) {
        final float yDiff = y - mLastPointerY;
        final float xDiff = x - mLastPointerX;
        if (mIsPointerDownValid && Math.abs(yDiff) > mTouchSlop && Math.abs(yDiff) > Math.abs(xDiff) ) {
            if (yDiff < 0) {
                if (null != mSecondView) {
                    mIsBeingDragged = mSecondView.getTop() > mSecondViewMaxUpPosition;
                }
            } else {
                mIsBeingDragged = isReadyForPull();
            }
            // Moving the baseline here keeps the slop distance already travelled from being
            // applied as a jump on the first drag step.
            if (mIsBeingDragged) {
                mLastPointerY = y;
                mLastPointerX = x;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        initOrResetVelocityTracker();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Claiming DOWN only when ready is what routes the later MOVE and UP events of the
                // gesture to this view.
                if (isReadyForPull()) {
                    mInitialPointerY = mLastPointerY = e.getY();
                    mInitialPointerX = mLastPointerX = e.getX();
                    mActivePointerId = e.getPointerId(0);
                    mVelocityTracker.addMovement(e);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release hands the offset to endDrag and then resets touch state, so the next
                // gesture needs a fresh valid down.
                mIsBeingDragged = false;
                endDrag();
                mLastPointerX = ViewHelper.getX(this);
                mLastPointerY = ViewHelper.getY(this);
                mIsPointerDownValid = false;
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_MOVE: {
                final float y = e.getY();
                final float x = e.getX();
                // MOVE events can arrive here without an earlier intercept, so the pull test runs
                // here as well.
                if (!mIsBeingDragged) {
                    startDragIfPulled(x, y);
                }
                if (mIsBeingDragged) {
                    drag(x, y);
                    mLastPointerY = y;
                    mLastPointerX = x;
                    return true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if (getChildCount() > 1) {
            View firstView = getChildAt(0);
            View secondView = getChildAt(1);
            firstView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mFirstViewHeight, MeasureSpec.EXACTLY));
            secondView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height - mSecondViewMaxUpPosition, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() > 1) {
            View firstView = getChildAt(0);
            View secondView = getChildAt(1);
            int firstMeasureWidth = firstView.getMeasuredWidth();
            int firstMeasureHeight = firstView.getMeasuredHeight();
            // The header is pinned at the top; only the panel is offset.
            firstView.layout(0, 0, right - left, firstMeasureHeight);
            firstMeasureHeight -= mOverlapDimen;
            // The panel top is the header height minus the overlap plus the drag offset, e.g. 800
            // - 50 - 100 = 650. The bottom includes the offset, so the laid-out height stays the
            // measured height.
            secondView.layout(0, firstMeasureHeight + mTotalOffsetDistance, right - left, firstMeasureHeight + mTotalOffsetDistance + secondView.getMeasuredHeight());
        }
    }

    /**
     * Half-open bounds in parent coordinates: a point on the bottom or right edge is outside, and
     * a null view contains no point.
     */
    private static boolean inViewRect(View v, int x, int y) {
        return v != null &&
                y >= v.getTop() && y < v.getBottom() && x >= v.getLeft() && x < v.getRight();
    }

    /**
     * Keeps one tracker, clearing it instead of obtaining a new one; recycleVelocityTracker
     * releases it on UP or CANCEL.
     */
    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Creates the scroller lazily and reuses it; start removes any pending frame first.
     */
    private void initAndStartEndScroller(int dxFrom, long inertialDistance, int direction) {
        if (null == mEndScroller) {
            mEndScroller = new EndScroller();
        }
        mEndScroller.start(dxFrom, inertialDistance, direction);
    }

    /**
     * Runnable posted to this view that settles the panel after release. It keeps the offset as it
     * was at release and, each frame, computes where the interpolated ratio places the panel
     * relative to that copy, applying only the difference from what has already moved.
     */
    class EndScroller implements Runnable {
        private static final int SCROLL_DURATION = 1;
        TimeInterpolator mInterpolator = new AccelerateDecelerateInterpolator();
        private long mOffsetStartTime = -1L;
        private long mInertialStartTime = -1L;
        private int mCopyedTotalOffset;
        private long mInertialDistance;
        private int mDirection;

        public void stop() {
            PartialScrollView.this.removeCallbacks(this);
        }

        /**
         * Clearing the start time makes the next run a setup frame instead of a movement frame.
         */
        public void start(int offset, long inertialDistance, int direction) {
            stop();
            mCopyedTotalOffset = offset;
            mOffsetStartTime = -1L;
            mInertialDistance = inertialDistance;
            mDirection = direction;
            PartialScrollView.this.post(this);
        }

        boolean handleInertialDistance() {
            if (0 != mInertialDistance && mInertialStartTime == -1L) {
                mInertialStartTime = AnimationUtils.currentAnimationTimeMillis();
            }
            return true;
        }

        @Override
        public void run() {
            if (mOffsetStartTime == -1L) {
                // First frame only records the start time.
                mOffsetStartTime = AnimationUtils.currentAnimationTimeMillis();
                if (0 != mTotalOffsetDistance) {
                    doNextFrame();
                }
            } else {
                // With SCROLL_DURATION at 1 ms, any frame at least 1 ms after the start clamps to
                // 1000 and gives ratio 1, so the panel lands on its target on the first movement
                // frame.
                long normalizedDuration = (AnimationUtils.currentAnimationTimeMillis() - mOffsetStartTime) * 1000 / SCROLL_DURATION;
                normalizedDuration = Math.max(Math.min(normalizedDuration, 1000), 0);
                float ratio = mInterpolator.getInterpolation(normalizedDuration / 1000f);
                if (needToContinueMove()) {
                    int dxDelta;
                    int maxUpOffset = -getMaxUpOffset();
                    int dxOffset = maxUpOffset - mCopyedTotalOffset;
                    dxOffset = (int) (ratio * dxOffset + Math.signum(mCopyedTotalOffset) * 0.5f);
                    // Example: max up offset 550 and a copied offset of -200 give dxOffset -350 at
                    // ratio 1; dxDelta is -350 minus what has already moved, here 0, so the total
                    // becomes -550 and no further frame is posted.
                    dxDelta = Math.max(maxUpOffset - mCopyedTotalOffset, dxOffset)
                            - (mTotalOffsetDistance - mCopyedTotalOffset);
                    mTotalOffsetDistance += dxDelta;
                    View wantedRefreshView = getWantedPullView();
                    if (null != wantedRefreshView) {
                        wantedRefreshView.offsetTopAndBottom(dxDelta);
                    }
                    if (mTotalOffsetDistance > maxUpOffset) {
                        doNextFrame();
                    }
                } else {
                    int dxOffset = mCopyedTotalOffset;
                    //如果ratio为0，那么dxOffset为0
                    dxOffset = (int) (ratio * dxOffset + Math.signum(mCopyedTotalOffset) * 0.5f);
                    int dxDelta;
                    int dxDistance = mCopyedTotalOffset - mTotalOffsetDistance;

                    // Example: a copied offset of -100 with nothing moved yet gives dxOffset -100
                    // and dxDelta -100 at ratio 1, so the total rises to 0 and the panel shifts
                    // down by 100; the clamps keep the total from crossing 0.
                    if (mCopyedTotalOffset > 0) {
                        dxDelta = Math.min(dxOffset, mCopyedTotalOffset) - dxDistance;
                        mTotalOffsetDistance -= dxDelta;
                        mTotalOffsetDistance = mTotalOffsetDistance > 0 ? mTotalOffsetDistance : 0;
                    } else {
                        dxDelta = Math.max(dxOffset, mCopyedTotalOffset) - dxDistance;
                        mTotalOffsetDistance -= dxDelta;
                        mTotalOffsetDistance = mTotalOffsetDistance < 0 ? mTotalOffsetDistance : 0;
                    }
                    View wantedRefreshView = getWantedPullView();
                    if (null != wantedRefreshView) {
                        wantedRefreshView.offsetTopAndBottom(-dxDelta);
                    }
                    if (0 != mTotalOffsetDistance) {
                        doNextFrame();
                    }
                }
            }
        }

        boolean needToContinueMove() {
            // Continues to the top only for an upward release past a quarter of the maximum upward
            // offset. Example: with a max of 550 the limit is 137, so -140 continues and -130
            // returns to rest; any downward release returns.
            if (Math.abs(mCopyedTotalOffset) <= getMaxUpOffset() / 4 || mDirection != DIRECTION_UP) {
                return false;
            }
            return true;
        }

        void doNextFrame() {
            // Uses the animation-synchronized post from API 16, otherwise a 16 ms delay.
            if (Build.VERSION.SDK_INT >= 16) {
                PartialScrollView.this.postOnAnimation(this);
            } else {
                PartialScrollView.this.postDelayed(this, 16);
            }
        }
    }

    boolean isReadyForPull() {
        // Without an adapter this is false, so no gesture is ever accepted.
        if (null != mPartialScrollViewAdapter) {
            return mPartialScrollViewAdapter.isReadyForPull();
        } else {
            return false;
        }
    }

    // return max offset pixels permit scrolling downward.
    protected int getMaxDownOffset() {
        return 0;
    }

    // return max offset pixels permit scrolling upward.
    protected int getMaxUpOffset() {
    	// Example: header 800, overlap 50 and max up position 200 give 550, the distance from the
    	// panel's rest top to its topmost position.
    	int maxUp = mFirstView.getHeight() - mOverlapDimen - mSecondViewMaxUpPosition;
        return maxUp;
    }

    View getWantedPullView() {
        // Returns the last child, which is the panel given the order initialize adds children;
        // falls back to the panel field when there are no children.
        final int childCount = getChildCount();
        View wantedRefreshView;
        if (childCount > 0) {
            wantedRefreshView = getChildAt(childCount - 1);
        } else {
            wantedRefreshView = mSecondView;
        }
        return wantedRefreshView;
    }

    void drag(float x, float y) {
        View wantedRefreshView = getWantedPullView();
        if (null == wantedRefreshView) {
            return;
        }

        // Moves the panel by the pointer step (plus 0.5, truncated), clamped to the offset range.
        // Example: at -500 with a max of 550, an 80 px upward step is cut to -50 and the total
        // becomes -550, after which upward steps do nothing; downward, at -30 a 50 px step is cut
        // to 30, reaching 0.
        int dxDelta = (int) (y - mLastPointerY + 0.5f);
        boolean doOffset = true;
        if (dxDelta > 0) {
            final int maxDownOffset = getMaxDownOffset();
            if (mTotalOffsetDistance < maxDownOffset) {
                dxDelta = Math.min(dxDelta, maxDownOffset - mTotalOffsetDistance);
                mTotalOffsetDistance += dxDelta;
            } else {
                doOffset = false;
            }
        } else {
            final int maxUpOffset = -getMaxUpOffset();
            if (mTotalOffsetDistance > maxUpOffset) {
                dxDelta = Math.max(dxDelta, maxUpOffset - mTotalOffsetDistance);
                mTotalOffsetDistance += dxDelta;
            } else {
                doOffset = false;
            }
        }
        if (doOffset) {
            wantedRefreshView.offsetTopAndBottom(dxDelta);
        }
    }

    private static final int DIRECTION_DOWN = 1;
    private static final int DIRECTION_UP = 2;

    void endDrag() {
        View wantedRefreshView = getWantedPullView();
        if (null == wantedRefreshView) {
            return;
        }
        // A release at the starting height counts as upward.
        int moveDirection = mLastPointerY > mInitialPointerY ? DIRECTION_DOWN : DIRECTION_UP;
        // Units of 1000 give the velocity in pixels per second.
        mVelocityTracker.computeCurrentVelocity(1000);
        float yVelocity = mVelocityTracker.getYVelocity();

        // The magnitude comes from getInertiaDistance and the sign from the velocity.
        final long inertialDistance = (getInertiaDistance(yVelocity, 0.1f)) * ((int) Math.signum(yVelocity));
        initAndStartEndScroller(mTotalOffsetDistance, inertialDistance, moveDirection);
    }

    /**
     * Squares the velocity times 100, truncated to an integer, divides by density dpi times
     * GRAVITY_ACCELERATION times coef, then rounds; the result is not negative, which is why
     * callers apply the sign.
     */
    final long getInertiaDistance(float velocity, float coef) {
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        float adjustedVelocity = velocity + 0.005f;
        return Math.round((long) Math.pow((long) (int) (adjustedVelocity * 100f), 2) / (dpi * GRAVITY_ACCELERATION * coef) + 0.5f);
    }

    /**
     * Lets the host say when a pull may start; queried on each down and on downward pulls.
     */
    public interface IPartialScrollViewAdapter {
        boolean isReadyForPull();
    }
}
