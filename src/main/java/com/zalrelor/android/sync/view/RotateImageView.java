/*
 * Spinning indicator image: startRotate shows and spins the view, and stopRotate ends the spin and
 * reports completion through an AnimationEndInterface. From Honeycomb on, except on models whose
 * name contains "7295" or "8198T", it uses property animators: one accelerating turn, then an
 * endless 700 ms linear turn. After a cancel, startLastAnimation eases from the last linear angle
 * to 359 degrees, hides the view and calls the stored callback. Elsewhere an endless 700 ms tween
 * RotateAnimation is used, and stopRotate clears it at once.
 */
package com.zalrelor.android.sync.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.gallavio.sync.SyncListener;
import com.gallavio.util.Log;

public class RotateImageView extends ImageView {
    private final String TAG = "RotateImageView";
    /**
     * Bounds applied by setSpeed, in milliseconds per full turn; the max is also the default
     * length of the first accelerating turn.
     */
    private static final int MIN_SPEED_TIME = 200;
    private static final int MAX_SPEED_TIME = 2000;
    private ObjectAnimator mLinearRotateAmintor;
    private ObjectAnimator mAccOneceRotateAmintor;
    private AnimatorSet mAnimatorSet;
    /**
     * Milliseconds per turn; it is left at 700 after init has configured the first-turn animator
     * with the requested value.
     */
    private int speedSeed;
    /**
     * Updated only by the linear animator's listener; startLastAnimation begins its settle turn
     * from this angle.
     */
    private float lastRotate;
    private String source = "";
    private int result;
    private long endTimeMillis;
    /**
     * Kept only when stopRotate received SUCCESS; startLastAnimation calls it once the settle turn
     * ends.
     */
    private AnimationEndInterface animationEnd;
    private RotateAnimation mRotateAnimation;

    public interface AnimationEndInterface {
        void onAnimationEnd();
    }


    public RotateImageView(Context context) {
        super(context);
        init();
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        init(MAX_SPEED_TIME);
    }

    /**
     * durationTimeOneCircle sets only the accelerating first turn (2000 ms via init()); the
     * repeating linear turn is fixed at 700 ms.
     */
    private void init(int durationTimeOneCircle) {
        speedSeed = durationTimeOneCircle;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAccOneceRotateAmintor = ObjectAnimator.ofFloat(this, "rotation", 0f, 359f);
            mAccOneceRotateAmintor.setDuration(speedSeed);
            mAccOneceRotateAmintor.setInterpolator(new AccelerateInterpolator());

            speedSeed = 700;
            mLinearRotateAmintor = ObjectAnimator.ofFloat(this, "rotation", 0f, 359f);
            mLinearRotateAmintor.setDuration(speedSeed);
            mLinearRotateAmintor.setRepeatCount(ObjectAnimator.INFINITE);
            mLinearRotateAmintor.setInterpolator(new LinearInterpolator());
            // Records the angle on every frame so a later stop can continue smoothly from where
            // the spin is.
            mLinearRotateAmintor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    lastRotate = Float.valueOf(valueAnimator.getAnimatedValue().toString());
                }
            });
        }
        /*部分机型及低版本系统使用的补间动画*/
        mRotateAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(700);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
    }


    public void startRotate(int durationTimeOneCircle) {
        // Raises the calling thread's priority while spinning. stopRotate (tween path) or
        // startLastAnimation lowers it again to display priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        setVisibility(View.VISIBLE);
        String model = android.os.Build.MODEL;
        // This is the same model/API test used in resumeRotate and stopRotate, so start and stop
        // take matching paths on a given device.
        if ((model != null && (model.contains("7295") || model.contains("8198T")))  || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            startAnimation(mRotateAnimation);
        }else{
            // Listeners are removed before cancel because cancelling an AnimatorSet also delivers
            // onAnimationEnd, which would start the old set's settle turn.
            if (mAnimatorSet != null) {
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Reached when stopRotate cancels the set, since cancel also delivers
                    // onAnimationEnd; this turns the stop into the decelerating final turn.
                    startLastAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            //start rotate
            mAnimatorSet.play(mAccOneceRotateAmintor).before(mLinearRotateAmintor);
            // One accelerating turn runs first, then the linear animator repeats until the set is
            // cancelled.
            mAnimatorSet.start();
        }
    }

    public void startRotate() {
        startRotate(MAX_SPEED_TIME);
    }


    /**
     * Unlike startRotate, this skips the accelerating turn and restarts at the 700 ms linear
     * speed, replacing any setSpeed value.
     */
    public void resumeRotate() {
        Log.info(TAG,"resumeRotate");
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        setVisibility(View.VISIBLE);
        String model = android.os.Build.MODEL;
        if ((model != null && (model.contains("7295") || model.contains("8198T")))  || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            startAnimation(mRotateAnimation);
        }else{
            if (mAnimatorSet != null) {
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }
    
                @Override
                public void onAnimationEnd(Animator animator) {
                    startLastAnimation();
                }
    
                @Override
                public void onAnimationCancel(Animator animator) {
    
                }
    
                @Override
                public void onAnimationRepeat(Animator animator) {
    
                }
            });
            speedSeed = 700;
            mLinearRotateAmintor.setDuration(speedSeed);
            //start rotate
            mAnimatorSet.play(mLinearRotateAmintor);
            mAnimatorSet.start();
        }
    }

    public void setSpeed(int durationTimeOneCircle) {
        // Clamps to 200..2000 ms per turn (e.g. 150 becomes 200 and 5000 becomes 2000) and applies
        // the result to the linear animator.
        speedSeed = durationTimeOneCircle;
        if (speedSeed < MIN_SPEED_TIME) {
            speedSeed = MIN_SPEED_TIME;
        } else if (speedSeed > MAX_SPEED_TIME) {
            speedSeed = MAX_SPEED_TIME;
        }

        mLinearRotateAmintor.setDuration(speedSeed);
    }

    public void stopRotate(String source, int result, long endTimeMillis, AnimationEndInterface animationEnd) {
        Log.info(TAG, "stopRotate");
        String model = android.os.Build.MODEL;
        if ((model != null && (model.contains("7295") || model.contains("8198T")))  || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            // On the tween path the spin stops at once, and the callback, if given, runs after
            // hiding the view whatever the result.
            clearAnimation();
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
            if(animationEnd != null){
                setVisibility(View.GONE);
                animationEnd.onAnimationEnd();
            }
        }else{
            this.source = source;
            this.result = result;
            this.endTimeMillis = endTimeMillis;
            // Only a SUCCESS result defers the callback to the end of the settle turn.
            this.animationEnd = result == SyncListener.SUCCESS ? animationEnd : null;
    
            // Cancelling a running set delivers onAnimationEnd to its listener, so
            // startLastAnimation runs for every result.
            mAnimatorSet.cancel();
            Log.info(TAG, "stopRotate cancel called");
            
            // 结果为 128 时不在此处立即结束，由收尾动画回调
            if (result != SyncListener.SUCCESS) {
                // For other results the caller is told immediately; the settle turn still runs and
                // hides the view, but it has no callback to call.
                if(animationEnd != null){
                    setVisibility(View.GONE);
                    animationEnd.onAnimationEnd();
                }
            }
        }
    }

    
    /**
     * Eases from lastRotate to 359 degrees over 300 ms. For example, from 90 it turns 269 degrees
     * while decelerating, then hides the view and fires animationEnd if one was stored.
     */
    private void startLastAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            AnimatorSet aSet = new AnimatorSet();
            ObjectAnimator dAmintor = ObjectAnimator.ofFloat(this, "rotation", lastRotate, 359);
            dAmintor.setDuration(300);
            dAmintor.setInterpolator(new DecelerateInterpolator());
            dAmintor.setRepeatCount(0);
            dAmintor.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    Log.info(TAG, "mLinearRotateAmintor onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    Log.info(TAG, "mLinearRotateAmintor onAnimationEnd");
                    setVisibility(View.GONE);

                    if(animationEnd != null){
                        animationEnd.onAnimationEnd();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    Log.info(TAG, "mLinearRotateAmintor onAnimationCancel");

                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    Log.info(TAG, "mLinearRotateAmintor onAnimationRepeat");
                }
            });

            aSet.play(dAmintor);
            aSet.start();
            // Priority drops as soon as the settle starts, not when it ends.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
        }

    }
}
