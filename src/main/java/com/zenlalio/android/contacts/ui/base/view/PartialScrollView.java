/*
 * Frame layout that lets its last child be pulled down by a vertical drag and then eases it back
 * on release. onInterceptTouchEvent takes over a gesture only when it began on that child, moves
 * downward past the touch slop, and the content reports it is at the top. onTouchEvent then shifts
 * the child through moveContent, clamped by the callback's min and max scroll. On release, fling
 * starts EndScroller, which returns the child over about 200 ms in 16 ms frames. scrollOffset is
 * the shared record of how far the child has moved; moveContent and EndScroller both update it.
 */
package com.zenlalio.android.contacts.ui.base.view;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class PartialScrollView extends FrameLayout {

    /* package */int maxFlingVelocity;
    /* package */float lastY, lastX;
    /* package */int pointerId;
    /* package */boolean dragging = false;
    /* package */VelocityTracker velocityTracker;
    /* package */boolean childTouched = false;
    /* package */int touchSlop;
    /* package */float downY, downX;

    /* package */int scrollOffset = 0;

    /* package */EndScroller endScroller;

    /* package */ScrollCallback scrollCallback;

    public PartialScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initConfig();
    }

    public PartialScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    public PartialScrollView(Context context) {
        super(context);
        initConfig();
    }

    /**
     * Without a callback, isAtTop checks the last child's own scrollY and min and max scroll are
     * both 0, so moveContent never moves anything.
     */
    public void setScrollCallback(ScrollCallback callback) {
        scrollCallback = callback;
    }

    protected void initConfig() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;
        // Multi-touch events are never intercepted.
        if (event.getPointerCount() > 1) {
            return ret;
        }
        final int action = event.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Release clears the drag flag so the next gesture starts from the non-dragging
            // branch.
            dragging = false;
            ret = dragging;
            break;
        case MotionEvent.ACTION_DOWN:
        default:
            // Once dragging, every later event of the gesture is intercepted without re-checking
            // the conditions.
            if (action != MotionEvent.ACTION_DOWN && dragging) {
                ret = dragging;
            } else {
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    pointerId = event.getPointerId(0);
                    lastX = event.getX();
                    downX = lastX;
                    lastY = downY = event.getY();
                    // Records whether the gesture began on the last child; only such gestures can
                    // start a drag.
                    childTouched = isTouchInside(findLastChild(), (int) downX, (int) downY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int id = pointerId;
                    // The do/while(false) lets the pointer checks below break out early without
                    // nesting.
                    do {
                        if (id == MotionEvent.INVALID_POINTER_ID) {
                            break;
                        }
                        final int index = event.findPointerIndex(id);
                        if (index == -1) {
                            break;
                        }
                        final float y = event.getY(index);
                        final float x = event.getX(index);
                        final float dy = y - lastY;
                        // lastY still holds the down position until a drag starts, so dy is the
                        // total downward travel. A drag begins once that travel passes the touch
                        // slop and the content is at its top.
                        if (childTouched && dy > 0 && Math.abs(dy) > touchSlop && isAtTop()) {
                            // A running return animation is stopped so it does not move the child
                            // during the new drag.
                            if (endScroller != null) {
                                endScroller.cancelScroll();
                            }
                            dragging = true;
                            lastY = y;
                            lastX = x;
                            ret = dragging;
                        }
                    } while (false);
                    break;
                }

                ret = dragging;
            }
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // The tracker is created or cleared when a gesture starts. It is also created when null,
        // because a drag taken over by interception reaches here without an ACTION_DOWN.
        if (action == MotionEvent.ACTION_DOWN || velocityTracker == null) {
            resetVelocityTracker();
        }
        velocityTracker.addMovement(event);

        boolean ret = true;

        switch (action) {
        case MotionEvent.ACTION_MOVE:
            final float y = event.getY();
            final float x = event.getX();
            if (dragging) {
                // lastX and lastY are updated after each move so moveContent gets only the
                // per-event delta.
                moveContent(x, y);
                lastX = x;
                lastY = y;
            } else {
                ret = super.onTouchEvent(event);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            // fling runs before the tracker is recycled because it reads the velocity from it.
            fling();
            lastX = getX();
            lastY = getY();
            childTouched = false;
            recycleVelocityTracker();
            break;
        case MotionEvent.ACTION_DOWN:
            downY = lastY = event.getY();
            downX = lastX = event.getX();
            pointerId = event.getPointerId(0);
            ret = super.onTouchEvent(event);
            break;
        default:
            ret = super.onTouchEvent(event);
        }

        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void startEndScroll(int distance, long speed) {
        if (endScroller == null) {
            endScroller = new EndScroller();
        }
        endScroller.start(distance, speed);
    }

    /**
     * Runnable posted on this view's queue. Each run moves the child one frame's worth toward
     * undoing target and reposts itself every 16 ms while scrollOffset is non-zero.
     */
    class EndScroller implements Runnable {

        TimeInterpolator interpolator = new DecelerateInterpolator();

        public void cancelScroll() {
            removeCallbacks(this);
        }

        public void start(int distance, long _speed) {
            // removeCallbacks drops every queued copy, so a restart never leaves two animations
            // running.
            cancelScroll();
            target = distance;
            // A startTime of -1 makes the first run only record the clock, so movement begins on
            // the next frame.
            startTime = -1;
            speed = _speed;
            post(this);
        }

        boolean recordStopTime() {
            if (0 == speed) {
                return true;
            }
            if (stopTime == -1) {
                stopTime = AnimationUtils.currentAnimationTimeMillis();
            }
            return true;
        }

        private static final int scrollDuration = 200;

        @Override
        public void run() {

            if (startTime == -1) {
                startTime = AnimationUtils.currentAnimationTimeMillis();
            } else {
                long offsetTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
                // Elapsed time as per mille of scrollDuration, clamped to 0..1000; for example,
                // 150 ms gives 750.
                long timePercent = Math.max(Math.min((offsetTime * 1000) / scrollDuration, 1000), 0);

                // Adding 0.5 in the sign of target rounds the eased distance away from zero before
                // the int cast.
                int distance = (int) (interpolator.getInterpolation(timePercent / 1000f) * target + 0.5f
                        * Math.signum(target));

                final int currentDistance = target - scrollOffset;
                // dy is this frame's step: the eased distance, capped at target, minus what has
                // already been covered. Example with target 100, scrollOffset 60 and eased
                // distance 75: covered 40, dy 35, and scrollOffset becomes 25.
                int dy = (target > 0 ? Math.min(distance, target) : Math.max(distance, target)) - currentDistance;

                // keep the offset from crossing zero
                scrollOffset -= dy;
                // At full time the eased distance equals target, so the offset lands exactly on 0
                // and the clamp only catches overshoot.
                if (target > 0) {
                    scrollOffset = (scrollOffset > 0) ? scrollOffset : 0;
                } else {
                    scrollOffset = (scrollOffset < 0) ? scrollOffset : 0;
                }
                final View last = findLastChild();
                if (last != null) {
                    last.offsetTopAndBottom(-dy);
                }
            }
            // Rescheduling stops once the offset reaches zero; a start with offset 0 runs once and
            // ends.
            if (scrollOffset != 0) {
                scheduleNext();
            }
        }

        void scheduleNext() {
            postDelayed(this, 16);
        }

        private int target;
        private long startTime = -1;
        private long stopTime = -1;
        private long speed = 0;
    }

    /**
     * The callback decides when one is set. Otherwise the last child counts as at top when its
     * scrollY is 0, and with no children the view is never at top.
     */
    boolean isAtTop() {

        boolean top = false;
        if (scrollCallback != null) {
            top = scrollCallback.isAtTop();
        } else {
            final View last = findLastChild();
            if (last != null && last.getScrollY() == 0) {
                top = true;
            }
        }
        return top;
    }

    /**
     * Both bounds come from the callback and are 0 without one; moveContent keeps scrollOffset
     * inside min..max.
     */
    int getMaxScroll() {
        return (scrollCallback != null) ? scrollCallback.getMaxScroll() : 0;
    }

    int getMinScroll() {
        return (scrollCallback != null) ? scrollCallback.getMinScroll() : 0;
    }

    View findLastChild() {
        // the callback is queried, but the last child is always the one used
        if (scrollCallback != null) {
            scrollCallback.getScrollChild();
        }
        View child;
        final int children = getChildCount();
        if (children > 0) {
            child = getChildAt(children - 1);
        } else {
            child = null;
        }
        return child;
    }

    /**
     * Adds the finger delta to scrollOffset, clamped to the min..max range, and moves the child by
     * the same amount. Example with max 200, scrollOffset 180 and delta 50: the child moves 20,
     * scrollOffset becomes 200, and further downward moves are ignored.
     */
    void moveContent(float x, float y) {
        final View content = findLastChild();
        if (content != null) {
            // Adding 0.5 before truncation turns 2.6 into 3 and -2.6 into -2.
            int offset = (int) (y - lastY + 0.5F);
            boolean scrolled = false;
            if (offset > 0) {
                int max = getMaxScroll();
                if (scrollOffset < max) {
                    int remaining = max - scrollOffset;
                    offset = Math.min(offset, remaining);
                    scrollOffset += offset;
                    scrolled = true;
                }
            } else {
                int min = getMinScroll();
                if (scrollOffset > min) {
                    // Here remaining is zero or negative, and Math.max stops an upward move from
                    // passing min.
                    int remaining = min - scrollOffset;
                    offset = Math.max(offset, remaining);
                    scrollOffset += offset;
                    scrolled = true;
                }
            }
            if (scrolled) {
                content.offsetTopAndBottom(offset);
            }
        }
    }

    /**
     * Velocity is in pixels per second because the units argument is 1000. Its sign is carried
     * onto the computed duration, which goes to startEndScroll together with scrollOffset as the
     * distance to undo.
     */
    void fling() {
        final View child = findLastChild();
        if (child != null) {
            velocityTracker.computeCurrentVelocity(1000);
            float yVel = velocityTracker.getYVelocity();
            final long duration = computeFlingDuration(yVel, 0.1F)
                    * (int) Math.signum(yVel);
            startEndScroll(scrollOffset, duration);
        }

    }

    /**
     * Hit test in this layout's coordinates against the child's current bounds, including any
     * offsetTopAndBottom shift already applied.
     */
    private static boolean isTouchInside(View view, int x, int y) {
        return view != null && y >= view.getTop() && y < view.getBottom() && x >= view.getLeft() && x < view.getRight();
    }

    static float flingScale = 7.8739995E06F;

    /* package */final long computeFlingDuration(float velocity, float epsilon) {
        // The result grows with the square of the velocity, so negative and positive velocities
        // give the same magnitude. Example: 2.0 becomes 2.005 * 100 = 200.5, which truncates to
        // 200 and squares to 40000 before the division.
        int densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        // squared velocity, scaled down by the screen density
        velocity += 0.005F;
        velocity *= 100;
        int vi = (int)velocity;
        long vl = (long)vi;

        // The divisor is a float product, so the division is done in float and Math.round returns
        // the nearest whole value.
        return Math.round((long) Math.pow(vl, 2) / (densityDpi * flingScale * epsilon) + 0.5F);
    }

    /** What a host hands in about the part it lets scroll (the contact tidy-up's list). */
    public interface IPartialScrollViewAdapter {

        View getWantedScrollView();

        boolean isReadyForPull();

        int getMaxDownOffset();

        int getMaxUpOffset();

    }

    /* package */IPartialScrollViewAdapter partialScrollViewAdapter;

    public void setPartialScrollViewAdapter(IPartialScrollViewAdapter adapter) {
        partialScrollViewAdapter = adapter;
    }

    /**
     * Host hooks: isAtTop decides whether a drag may start, and getMinScroll and getMaxScroll
     * bound scrollOffset in moveContent.
     */
    public interface ScrollCallback {

        View getScrollChild();

        boolean isAtTop();

        int getMinScroll();

        int getMaxScroll();

    }
}
