/*
 * Shows one of three fragments (web, user info or upgrade) in a single content frame, chosen by an
 * int type read from the intent extras, and reports resume, pause and report mode to an analytics
 * agent through DataEyeUtils. getPreData runs once from onCreate and calls changeFragment. The
 * first changeFragment adds its fragment directly; every later call goes through turnToFragment,
 * which hides the current fragment and shows or adds the target with a back-stack entry. The
 * hosted fragments call back through GetFromActivityListener to switch fragments, read the extras
 * or close the activity.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalrelor.uac.android.api.gameassist.fragment.GameAssistUpgradeFragement;
import com.zalrelor.uac.android.api.gameassist.fragment.GameAssistUserInfoFragement;
import com.zalrelor.uac.android.api.gameassist.fragment.GameAssistWebFragement;
import com.zalrelor.uac.android.api.view.basic.BasicFragmentActivity;
import com.zalrelor.uac.android.common.stat.DataEyeUtils;
import com.zalrelor.uac.android.common.util.LOG;

/**
 * Game assist activity that hosts the web, user info and upgrade fragments.
 */
public class GameAssistContentActivity extends BasicFragmentActivity implements GetFromActivityListener{
    private static final String TAG = "GameAssistFragementActivity";
    /**
     * Begun in onCreate and used only for the first add; it is set to null after each commit so
     * turnToFragment starts a fresh transaction, since one transaction cannot be committed twice.
     */
    private FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmentManager;
    private Fragment mCurrentFragment;
    private Fragment mNextFragment;
    private View mContent;
    private Bundle mInput;
    
    /**
     * Starts at 34, which changeFragment maps to the user info fragment.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
        // Begun before the layout is set up; the first changeFragment call from getPreData adds to
        // and commits this transaction.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        super.onCreateNoTitle(savedInstanceState, "uac_gameassist_content");
        // Found by tag in the inflated root view; its id is the container id for every fragment
        // add.
        mContent = mRootView.findViewWithTag("uac_gameassist_content_frame");
        getPreData();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	DataEyeUtils.report1Param("com.dataeye.DCAgent", "onResume", Context.class, mContext);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	DataEyeUtils.report1Param("com.dataeye.DCAgent", "onPause", Context.class, mContext);
    }
    
    /**
     * Reads the intent extras to find out which type
     * of fragment will be shown on screen.
     */
    private void getPreData(){
        mInput = getIntent().getExtras();
        // With no extras or no ACTIVITY_TYPE key the type falls back to 34, so the user info
        // fragment is shown.
        type = mInput == null ? 34 : mInput.getInt("ACTIVITY_TYPE", 34);
        changeFragment(type, mInput);
        
        // The constant is fetched by class and field name, then unboxed to an int and passed as
        // the agent's report mode.
        int dcafterlogin = (Integer) DataEyeUtils.getField("com.dataeye.DCReportMode", "DC_AFTER_LOGIN");
        DataEyeUtils.report1Param("com.dataeye.DCAgent", "setReportMode", int.class, dcafterlogin);
    }
    
    
    /**
     * Picks the fragment to be shown on screen
     * when the type changed.
     * 
     * @param type type of fragment
     * @param mBundle parameter which be transmission to fragment
     */
    @Override
    public void changeFragment(int type, Bundle mBundle) {
        LOG.i(TAG, "changeFragment  [type : " + type + "]" + "[mBundle : " + mBundle + "]");
        this.type = type;
        switch (type) {
        // Types 32 and 33 both map to the web fragment.
        case 32:
        case 33:
            mNextFragment = new GameAssistWebFragement();
            break;
        case 34:
            mNextFragment = new GameAssistUserInfoFragement();
            break;
        case 39:
            mNextFragment = new GameAssistUpgradeFragement();
            break;
        default:
            break;
        }
        // On the first call nothing is shown yet, so the new fragment is added directly, tagged
        // with its class's simple name.
        if (mCurrentFragment == null) {
            mFragmentTransaction.add(mContent.getId(), mNextFragment, mNextFragment.getClass().getSimpleName()).commit();
            mFragmentTransaction = null;
            mCurrentFragment = mNextFragment;
        } else {
            // Only the class of the new instance is passed on; the fragment actually shown is
            // looked up by its simple-name tag and reused if already present.
            turnToFragment(mCurrentFragment.getClass(), mNextFragment.getClass(), mBundle);
            mCurrentFragment = mNextFragment;
        }
    }
    
    /**
     * Hides the source fragment and shows the target fragment,
     * adding the target if it is not added yet.
     *     
     * @param source class of the fragment to hide
     * @param target class of the fragment to show
     * @param mBundle parameter which be transmission to fragment
     */
    public void turnToFragment(Class <? extends Fragment > source,
                               Class <? extends Fragment > target,
                               Bundle mBundle) {
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        // Tags are class simple names, matching the tag used in the first add, so each fragment
        // class has at most one tagged instance.
        String sourceTag = source.getSimpleName();
        String targetTag = target.getSimpleName();
        Fragment sourceFragment = mFragmentManager.findFragmentByTag(sourceTag);
        Fragment targetFragment = mFragmentManager.findFragmentByTag(targetTag);
        if (targetFragment == null) {
            try {
                // newInstance needs an accessible no-argument constructor; the bundle becomes the
                // new fragment's arguments.
                targetFragment = target.newInstance();
                targetFragment.setArguments(mBundle);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Merges the new values into the arguments, so a reused fragment sees the latest extras.
        if (mBundle != null && !mBundle.isEmpty()) {
            targetFragment.getArguments().putAll(mBundle);
        }
        if (mFragmentTransaction == null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
        }
        mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // The source is hidden rather than removed, so it keeps its state and can be shown again.
        if (!targetFragment.isAdded()) {
            mFragmentTransaction.hide(sourceFragment).add(mContent.getId(), targetFragment, targetTag);
        } else {
            mFragmentTransaction.hide(sourceFragment).show(targetFragment);
        }
        // Recording the transaction under the source tag lets a back press undo the hide and show.
        mFragmentTransaction.addToBackStack(sourceTag);
        // Commits even after the activity has saved its state, at the cost of this change possibly
        // not being restored.
        mFragmentTransaction.commitAllowingStateLoss();
        mFragmentTransaction = null;
    }

	@Override
	public Bundle getBundle() {
		// Returns the intent extras, or an empty bundle if there are none.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle == null) {
		    mBundle = new Bundle();
	    }
		return mBundle;
	}

    @Override
    public void finishActivity() {
    	finish();
    }
}
