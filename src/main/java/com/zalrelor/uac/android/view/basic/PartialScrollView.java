/*
 * A vertical two-layer container: a fixed-height head FrameLayout, and below it a second
 * FrameLayout that overlaps the head by mOverlapDimen and that the user drags up over the head and
 * back down. onInterceptTouchEvent and onTouchEvent share the pointer fields and mIsBeingDragged.
 * A drag starts only when the adapter reports ready and the touch began on the last child. drag
 * shifts that child with offsetTopAndBottom and keeps the running shift in mTotalOffsetDistance,
 * which onLayout adds back. On release, endDrag hands the shift to EndScroller, which animates it
 * fully up or back to zero over frames posted to this view.
 */
package com.zalrelor.uac.android.view.basic;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Child 0 is the head and child 1 the second view because of the order in initialize; content goes
 * in through addViewToHead and addViewToRear, since getWantedPullView treats the last child as the
 * one that moves.
 */
@TargetApi(16)
public class PartialScrollView extends ViewGroup
{
	
	private final static String TAG = "OnInterceptTouchEventTest";
	
	/**
	 * Release direction chosen by endDrag from the net vertical movement; only DIRECTION_UP lets
	 * EndScroller carry on to the fully raised position.
	 */
	private static final int DIRECTION_DOWN = 1;
	private static final int DIRECTION_UP = 2;
	
	/**
	 * Divisor in getInertiaDistance together with density and friction; being a non-final static,
	 * a change applies to every instance.
	 */
	static float GRAVITY_ACCELERATION = 7.8739995E6F;
    
    /**	Head View layer	*/
    private FrameLayout mFirstView;
    /**	The layer displays after scroll */
    private FrameLayout mSecondView;
    
    
    /**	The overlap between the head view and the second layer		*/
    private int mOverlapDimen = 50;
    
    /**	The max allowed up position for the second layout	*/
    private int mSecondViewMaxUpPosition;
    
    
    
    /**	The adapter to listen scroll state*/
    IPartialScrollViewAdapter mPartialScrollViewAdapter;
    
    /**	The Head view Height						*/
    private int mFirstViewHeight;
    /**	Whether a corner layout is added to the head view	*/
    private boolean mCornerEnable;


    /**
     * Consulted on each down event and before a downward drag starts; with no adapter set,
     * isReadyForPull returns false and no drag ever begins.
     */
    public interface IPartialScrollViewAdapter
    {
        /**
         * Returns true if content is ready to be pulled.
         */
        boolean isReadyForPull();
        
    }

    /**
     * Inflation constructor; mCornerEnable stays false here, so no corner layout is added to the
     * head.
     */
    public PartialScrollView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public PartialScrollView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * setCornerEnable must run before initialize, which reads the flag once to decide whether to
     * add the corner layout; setting it later does not change the head.
     */
    public PartialScrollView(final Context context, boolean cornerEnable)
    {
        super(context);
        setCornerEnable(cornerEnable);
        initialize();
    }

    

    public void setPartialScrollViewAdapter(final IPartialScrollViewAdapter partialScrollViewAdapter)
    {
        mPartialScrollViewAdapter = partialScrollViewAdapter;
    }

    /**
     * Only stores the value; onLayout and getMaxUpOffset read it later, and no relayout is
     * requested here.
     */
    public void setOverlapHeight(int overlapHeight)
    {
        mOverlapDimen = overlapHeight;
    }

    /**
     * Read by onMeasure as the exact head height; initialize sets a default from
     * computeDimension(268).
     */
    public void setHeaderHeight(int headerHeight)
    {
        mFirstViewHeight = headerHeight;
    }
    
    /**
     * Top coordinate the second view may rise to; onMeasure also shortens the second view by this
     * amount, so when fully raised its bottom meets this view's bottom.
     */
    public void setMaxUpPosition(int maxUpPosition){
    	mSecondViewMaxUpPosition = maxUpPosition;
    }

    /**
     * Called from every constructor, so it replaces any earlier header height or max-up position
     * with the defaults. The head is added before the second view, fixing the indices 0 and 1 that
     * onMeasure and onLayout rely on.
     */
    protected void initialize()
    {
        mFirstViewHeight = CustomViewUtil.computeDimension(getContext(), 268);
        mSecondViewMaxUpPosition = CustomViewUtil.computeDimension(getContext(), 44);
        
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        
        mIsBeingDragged = false;
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        
        mFirstView = new FrameLayout(getContext());
        mFirstView.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        
        mSecondView = new FrameLayout(getContext());
        mSecondView.setLayoutParams(new ViewGroup.LayoutParams(
        		LayoutParams.MATCH_PARENT,
        		LayoutParams.MATCH_PARENT));
        if (mCornerEnable){
            addCornerLayout();
        }
        addView(mFirstView);
        addView(mSecondView);
        
    }
    
    public void setCornerEnable(boolean cornerEnable){
        mCornerEnable = cornerEnable;
    }
    
    public void addViewToHead(View child){
    	if (mFirstView != null){
    		mFirstView.addView(child);
    	}
    }
    /**
     * An index past the child count is clamped to the count, e.g. index 5 with 2 children inserts
     * at 2, the end.
     */
    public void addViewToHead(View child, int index){
    	if (mFirstView != null){
    		int validIndex = index;
    		if (mFirstView.getChildCount() < index){
    			validIndex = mFirstView.getChildCount();
    		}
    		mFirstView.addView(child,validIndex);
    	}
    }
    public void addViewToRear(View child){
    	if (mSecondView != null){
    		mSecondView.addView(child);
    	}
    }
    
    /**
     * Adds an empty full-width LinearLayout as the head's first child, ahead of any content added
     * later through addViewToHead.
     */
    private void addCornerLayout(){
        // add corner in firstview
        LinearLayout linea1 = new LinearLayout(getContext());
        linea1.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFirstView.addView(linea1);
    }

    /**
     * is pointer down in dragable view.
     */
    boolean mIsPointerDownValid;


    /**
     * touch slop for wrap scroll view.
     */
    int mTouchSlop;

    /**
     * max fling velocity for wrap scroll view.
     */
    int mMaxFlingVelocity;

    /**
     * current active pointer id.
     */
    int mActivePointerId;

    /**
     * pointer down position for wrap scroll view.
     */
    float mInitialPointerX;
    float mInitialPointerY;

    /**
     * last position which has been moved.
     */
    float mLastPointerX;
    float mLastPointerY;

    /**
     * total offset distance for wrap scroll view top or bottom.
     */
    int mTotalOffsetDistance;

    /**
     * is dragged.
     */
    boolean mIsBeingDragged;

    /**
     * velocity tracker for wrap scroll view.
     */
    VelocityTracker mVelocityTracker;

    /**
     * wrap scroll view end scroller.
     */
    EndScroller mEndScroller;

    /**
     * Events with more than one pointer are never intercepted and leave the drag state untouched.
     * Once a drag is under way, every later non-down event is claimed at once. Otherwise a down
     * records the start point and a move tests whether the gesture has become a drag, and the
     * result is mIsBeingDragged afterwards.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev)
    {
        boolean result = false;
        if (ev.getPointerCount() <= 1)
        {
            final int action = ev.getActionMasked();

            if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP)
            {
                if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged)
                {
                    result = mIsBeingDragged;
                }
                else
                {

                    switch (action)
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            if (isReadyForPull())
                            {
                                mIsBeingDragged = false;
                                mActivePointerId = ev.getPointerId(0);
                                mLastPointerX = mInitialPointerX = ev.getX();
                                mLastPointerY = mInitialPointerY = ev.getY();
                                // Only a down on the last child can start a drag; the event's
                                // coordinates are in this view's space, matching the child's
                                // parent-relative bounds.
                                mIsPointerDownValid = inViewRect(getWantedPullView(), (int) mInitialPointerX,
                                        (int) mInitialPointerY);
                            }
                            else
                            {
                                // Not ready: startDragIfPulled needs a valid down, so the rest of
                                // this gesture cannot start a drag.
                                mIsPointerDownValid = false;
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                        {
                            if (mActivePointerId != -1)
                            {
                                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                                // findPointerIndex gives -1 when the recorded pointer is not in
                                // this event, and the move is then skipped.
                                if (pointerIndex != -1)
                                {
                                    startDragIfPulled(ev.getX(pointerIndex), ev.getY(pointerIndex));
                                }
                            }
                            break;
                        }
                    }

                    result = mIsBeingDragged;
                }
            }
            else
            {
                // Up or cancel ends any drag, so the next gesture starts unclaimed.
                mIsBeingDragged = false;
                result = mIsBeingDragged;
            }
        }

        return result;
    }

    /**
     * dy is measured from mLastPointerY, which stays at the down position until a drag begins, so
     * small moves add up until they pass the touch slop. The move must also be more vertical than
     * horizontal, e.g. dy -20 and dx 5 with slop 8 qualifies. Up needs the second view's top still
     * below mSecondViewMaxUpPosition; down needs the adapter to be ready.
     */
    private void startDragIfPulled(final float x, final float y)
    {
        final float dy = y - mLastPointerY;
        final float dx = x - mLastPointerX;
        if (mIsPointerDownValid && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx))
        {   
        	if (dy < 0){
        		if (mSecondView != null){
        			mIsBeingDragged = mSecondView.getTop() > mSecondViewMaxUpPosition;
        		}
        	}else{
        		mIsBeingDragged = isReadyForPull();
        	}
        	
        	// A running release animation is stopped so it does not shift the view under the
        	// finger, and the reference point moves here so drag applies only movement after the
        	// slop.
        	if (this.mIsBeingDragged)
            {
                stopEndScroller();
                mLastPointerY = y;
                mLastPointerX = x;
            }
        }
    }

    private void stopEndScroller()
    {
        if (mEndScroller != null)
        {
            mEndScroller.stop();
        }
    }

    /**
     * Handles gestures this view claimed, either by interception or because no child took the
     * down. Every event except the down is fed to the velocity tracker so endDrag can measure the
     * release speed.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev)
    {
        // The tracker is reset on the down event and every later event is added to it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            // The down event is not added here; it is added below only when the gesture is
            // accepted.
            initOrResetVelocityTracker();
        }
        else
        {
            if (mVelocityTracker == null)
            {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);
        }

        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (isReadyForPull())
                {
                    mLastPointerY = mInitialPointerY = ev.getY();
                    mLastPointerX = mInitialPointerX = ev.getX();
                    mActivePointerId = ev.getPointerId(0);
                    mVelocityTracker.addMovement(ev);

                    // Returning true keeps the rest of this gesture coming to this view; false
                    // lets it go elsewhere.
                    return true;
                }
                else
                {
                    return false;
                }
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                mIsBeingDragged = false;

                // endDrag reads the tracker, so it must run before recycleVelocityTracker. It runs
                // on every up or cancel, even without a drag, starting EndScroller to settle any
                // leftover offset.
                endDrag();

                mLastPointerX = getX();
                mLastPointerY = getY();
                mIsPointerDownValid = false;
                recycleVelocityTracker();

                return true;
            }

            case MotionEvent.ACTION_MOVE:
            {
                final float y = ev.getY();
                final float x = ev.getX();

                if (!mIsBeingDragged)
                {
                    // Move uses pointer index 0; if the gesture was not claimed as a drag yet, it
                    // still has to pass the slop test.
                    startDragIfPulled(x, y);
                }

                if (mIsBeingDragged)
                {
                    drag(x, y);

                    // Advancing the reference point makes each drag call apply only the movement
                    // since the previous event.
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	final int width = MeasureSpec.getSize(widthMeasureSpec);
    	final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both children get this view's width spec. Example: height 1000 and max up position 120
        // give the second view 880, so at its highest top of 120 its bottom sits at 1000.
        if(getChildCount() > 1)
        {
            final View childOne = getChildAt(0);
            final View childTwo = getChildAt(1);
            // the head uses its fixed height, the second view fills the space below its max up position
            childOne.measure(
            		widthMeasureSpec,
            		MeasureSpec.makeMeasureSpec(mFirstViewHeight, MeasureSpec.EXACTLY));
            childTwo.measure(
            		widthMeasureSpec,
            		MeasureSpec.makeMeasureSpec(height - mSecondViewMaxUpPosition, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Example: head measured 800, overlap 50 and offset -100 put the second view's top at 650.
        // Adding mTotalOffsetDistance keeps a dragged position across relayouts, since a shift
        // made by offsetTopAndBottom alone is replaced when layout runs again.
        if (getChildCount() > 1)
        {
            final View childOne = getChildAt(0);
            final View childTwo = getChildAt(1);
            final int childOneHeightMeasureHeight = childOne.getMeasuredHeight();
            childOne.layout(0, 0, r - l, childOneHeightMeasureHeight);
            final int b2 = childOneHeightMeasureHeight - mOverlapDimen;
            // the second view overlaps the head by mOverlapDimen
            childTwo.layout(0, b2 + mTotalOffsetDistance, r - l, b2 + mTotalOffsetDistance + childTwo.getMeasuredHeight());
        }
    }

    private void initOrResetVelocityTracker()
    {
        if (mVelocityTracker == null)
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
        else
        {
            mVelocityTracker.clear();
        }
    }

    private void recycleVelocityTracker()
    {
        if (mVelocityTracker != null)
        {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
    
    /**
     * One scroller is created lazily and reused; its start cancels any pending frame first.
     */
    private void initAndStartEndScroller(int offset,long inertialDistance, int direction)
    {
        if (mEndScroller == null)
        {
            mEndScroller = new EndScroller();
        }
        mEndScroller.start(offset,inertialDistance, direction);
    }

    boolean isReadyForPull()
    {
        return mPartialScrollViewAdapter != null ? mPartialScrollViewAdapter.isReadyForPull() : false;
    }

    /**
     * get max down offset.
     * 
     * @return the max distance the wrap view may move down.
     */
    protected int getMaxDownOffset()
    {
        // Zero means the second view never moves below its resting position; a downward drag only
        // undoes an upward shift.
        return 0;
    }

    /**
     * @return the max distance the wrap view may move up.
     */
    protected int getMaxUpOffset()
    {
    	// Shift that brings the second view's top from its resting position (head height minus
    	// overlap) up to mSecondViewMaxUpPosition. Example: head 800, overlap 50, max up position
    	// 120 gives 630. Uses the head's laid-out height.
    	return mFirstView.getHeight() - mOverlapDimen - mSecondViewMaxUpPosition;
    }

    View getWantedPullView()
    {
        View result; 
        int childCount = getChildCount();
        if (childCount > 0)
        {
            // The last child moves; with the two children from initialize this is the second view.
            // The fallback applies only when there are no children.
            result = getChildAt(childCount-1);
        }
        else
        {
            result = mSecondView;
        }
        return result;
    }

    void drag(float x, float y)
    {
        final View wantedPullView = getWantedPullView();
        if (wantedPullView != null)
        {
            // Offsets stay between 0 and -getMaxUpOffset(). The +0.5 rounds positive moves and
            // truncates negative ones toward zero, e.g. dy 2.6 gives 3 and dy -3.2 gives -2.
            int offset = (int) (((y - mLastPointerY) + 0.5f));
            if (offset > 0) // down
            {
                // With a max down offset of 0, a down move applies only while the view is shifted
                // up, capped to return to 0: total -30 and offset 50 yields 30, total 0.
                int totalDistance = getMaxDownOffset();
                boolean needOffset = false;
                if (mTotalOffsetDistance < totalDistance)
                {
                    needOffset = true;
                    offset = Math.min(offset, totalDistance - mTotalOffsetDistance);
                    mTotalOffsetDistance += offset;
                }
                if (needOffset)
                {
                    wantedPullView.offsetTopAndBottom(offset);
                }
            }
            else
            // up
            {
            	// A zero offset also lands here and moves nothing. Example: max up 630, total
            	// -620, offset -25 is capped to -10, total -630.
            	final int maxUpDistance = -getMaxUpOffset();
                if (mTotalOffsetDistance > maxUpDistance)
                {
                    offset = Math.max(offset, maxUpDistance - mTotalOffsetDistance);
                    
                    mTotalOffsetDistance += offset;
                    wantedPullView.offsetTopAndBottom(offset);
                }
            }
        }
    }
    
    void endDrag()
    {
        final View wantedPullView = getWantedPullView();
        if (wantedPullView != null)
        {
        	// No net movement counts as up. The velocity is in pixels per second, and the inertial
        	// distance takes its sign.
        	final int direction = mLastPointerY>mInitialPointerY?DIRECTION_DOWN:DIRECTION_UP;
            mVelocityTracker.computeCurrentVelocity(1000);
            final float yVelocity = mVelocityTracker.getYVelocity();
            final long inertialDistance = getInertiaDistance(yVelocity, 0.1f) * (int)Math.signum(yVelocity);
            initAndStartEndScroller(mTotalOffsetDistance,inertialDistance,direction); 
        }
    }

    final long getInertiaDistance(float initialVelocity, float friction)
    {
        int density = getContext().getResources().getDisplayMetrics().densityDpi;
        // Example: velocity 1000 gives iMag 100000 and start 10^10; with densityDpi 320 and
        // friction 0.1 the divisor is about 2.52e8, so 39.7 + 0.5 rounds to 40. A negative
        // velocity squares to a positive value, so the caller supplies the sign.
        long iMag = (int) ((0.005f + initialVelocity) * 100f);
        long start = (long) Math.pow(iMag, 2);
        return Math.round(start / (density * GRAVITY_ACCELERATION * friction) + 0.5f);
    }
    
    private static boolean inViewRect(View v, int x, int y)
    {
        boolean res = false;
        if (v != null)
        {
            // Half-open bounds in parent coordinates; a null view gives false.
            if (y >= v.getTop() && y < v.getBottom() && x >= v.getLeft() && x < v.getRight())
            {
                res = true;
            }
        }
        return res;
    }
    
    /**
     * Runs on the UI thread and updates the outer mTotalOffsetDistance frame by frame. Each frame
     * computes where the offset should be from the elapsed share of SCROLL_DURATION. It applies
     * only the difference from what earlier frames moved, so late frames do not build up error.
     */
    class EndScroller implements Runnable
    {
        public void stop()
        {
            // Removes pending posts of this runnable, whether from post or postOnAnimation.
            removeCallbacks(this);
        }
        
        public void start(int totalOffsetDistance, long inertialDistance, int direction)
        {
            stop();
            // Offset at release; every frame measures progress against this snapshot, not against
            // the changing total.
            mCopyedTotalOffset = totalOffsetDistance;
            // -1 tells run that its next call is the first frame.
            mOffsetStartTime = -1;
            mInertialDistance = inertialDistance;
            mDirection = direction;
            post(this);
        }
        
        boolean handleInertialDistance(){
            boolean result = true;
            // Records the inertial start time once, on the first call with a nonzero inertial
            // distance; the method always returns true.
            if (0 != mInertialDistance && mInertialStartTime == -1){
                mInertialStartTime = AnimationUtils.currentAnimationTimeMillis();
            }
            return result;
        }

        TimeInterpolator mInterpolator = new DecelerateInterpolator(0.5f);
        
        private static final int SCROLL_DURATION= 250;
        private int mDirection;
		private int mCopyedTotalOffset;
        private long mOffsetStartTime = -1;
        private long mInertialStartTime = -1;
        private long mInertialDistance;

        @Override
        public void run()
        {
            if (mOffsetStartTime == -1){
            	// first frame: record the start time
            	mOffsetStartTime = AnimationUtils.currentAnimationTimeMillis();
            	// With no offset there is nothing to animate, so no further frame is posted.
            	if(mTotalOffsetDistance != 0)
            	{
            		doNextFrame();
            	}
            }
            else
            {
                // Elapsed time in thousandths of the 250 ms duration, clamped to 0..1000; e.g. 125
                // ms gives 500, an input of 0.5.
                long timeFactor = (AnimationUtils.currentAnimationTimeMillis() - mOffsetStartTime) * 1000 / SCROLL_DURATION;
                timeFactor = Math.max(Math.min(timeFactor,1000l), 0l);
                final float verticalDistanceFactor = mInterpolator.getInterpolation(timeFactor/1000f);
                
                if (needToContinueMove())
                {
                	// keep moving up towards the max up distance
                	int realMaxUpDistance = -getMaxUpOffset();
                	// Target offset relative to the snapshot. Example: max up 630, snapshot -200,
                	// interpolated fraction 0.5: 0.5 * -430 - 0.5 = -215.5, truncated to -215.
                	int offset = (int)(verticalDistanceFactor * (realMaxUpDistance-mCopyedTotalOffset) + Math.signum(mCopyedTotalOffset)*0.5f);
                	Log.d("EndScroller","run  offset1 = " + offset);
                	// Stops the target from overshooting the fully raised position, e.g. no lower
                	// than -430 in that example.
                	offset = Math.max( realMaxUpDistance-mCopyedTotalOffset, offset);
                	int offsetAlready = mTotalOffsetDistance - mCopyedTotalOffset;
                	Log.d("EndScroller", "  " +(realMaxUpDistance-mCopyedTotalOffset)+ 
                			" run  offset2 = " + offset + "  offsetAlready =" + offsetAlready );

                	// Applies only the part not yet moved: after a frame reaching -415, the next
                	// target of -430 moves just -15 more.
                	offset = offset - offsetAlready;
                	
                	mTotalOffsetDistance += offset;
                	 
                	View pullView = getWantedPullView();
                	if (pullView != null){
                		pullView.offsetTopAndBottom(offset);
                	}

                	// continue until the max up distance is reached
                    if (mTotalOffsetDistance > realMaxUpDistance)
                    {
                        doNextFrame();
                    }
                }
                else
                {
                	// move back to the original position
                	int offset = (int)(verticalDistanceFactor * mCopyedTotalOffset  + Math.signum(mCopyedTotalOffset) * 0.5f);
                	// How far earlier frames have already moved back toward zero, e.g. snapshot
                	// -40 and total -20 gives -20.
                	int offsetAlreadyMoved = mCopyedTotalOffset - mTotalOffsetDistance;
                	if(mCopyedTotalOffset > 0)
                	{
                		offset = Math.min(offset, mCopyedTotalOffset);
                	}
                	else
                	{
                		offset = Math.max(offset, mCopyedTotalOffset);
                	}

                	// Example: snapshot -40 at fraction 1 gives target -40; minus -20 already
                	// moved leaves -20, bringing the total to 0 while the view moves down by 20.
                	offset = offset - offsetAlreadyMoved;
                	
                	mTotalOffsetDistance -= offset; 
                	
                	// keep the offset from crossing zero
                	if (mCopyedTotalOffset > 0)
                	{
                		mTotalOffsetDistance = mTotalOffsetDistance > 0 ? mTotalOffsetDistance : 0; 
                	}
                	else
                	{
                		mTotalOffsetDistance = mTotalOffsetDistance < 0 ? mTotalOffsetDistance : 0; 
                	}
                	
                	View pullView = getWantedPullView();
                	if (pullView != null){
                		pullView.offsetTopAndBottom(-offset);
                	}
                	
                    // Frames continue until the offset reaches exactly zero.
                    if (mTotalOffsetDistance != 0)
                    {
                        doNextFrame();
                    }
                }
            }
        }
        
        boolean needToContinueMove()
        {
        	boolean res = false;
        	// Continues upward only for an upward release past a quarter of the max up offset,
        	// integer division included: max up 630 gives 157, so snapshot -200 keeps rising and
        	// -100 falls back.
        	if ((mDirection == DIRECTION_UP) && ( Math.abs(mCopyedTotalOffset) > getMaxUpOffset()/4))
        	{
        		 res = true;
        	}
        	return res;
        }
        
        void doNextFrame(){
            // On API 16 and later the next frame is synced to the display's animation timing;
            // older versions fall back to a fixed 16 ms delay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                postOnAnimation(this);
            }else{
                postDelayed(this, 16L);
            }
        }
    }
}
