/*
 * Base fragment that logs each lifecycle callback under the subclass's class name and then passes
 * it on to the support Fragment. It also turns result codes into localized toasts: showLongToast
 * maps a code to a string key through StringResource, and showToast looks that key up with
 * L10NString and shows it through ToastHelper on the host activity.
 */
package com.zalrelor.uac.android.api.view.basic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;

public class BaseFragment extends Fragment {
	
	/**
	 * Built from getClass(), so each subclass logs under its own class name, in the form
	 * Class.toString gives, starting with "class ".
	 */
	protected final String TAG = getClass().toString();   
	/**
	 * Host activity as returned by getActivity in onAttach; it is null until onAttach runs.
	 */
	protected Context mContext;

    @Override
    public void onAttach(Activity activity) {
         if (activity != null) {
             LOG.d(TAG, "onAttach Activity : " + activity.getClass().toString());            
         }
         
         mContext = getActivity();
         super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

         // savedInstanceState is null on a first creation, so the bundle is logged only when state
         // is being restored.
         if (savedInstanceState != null) {
             LOG.d(TAG, "onCreate Bundle : " + savedInstanceState.toString());            
         }          
         super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

         if (savedInstanceState != null) {
             LOG.d(TAG, "onCreateView Bundle : " + savedInstanceState.toString());            
         }
         
         // Returns the support Fragment's default, which is null, so subclasses that show a view
         // must override this.
         return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
         
         if (savedInstanceState != null) {
             LOG.d(TAG, "onActivityCreated Bundle : " + savedInstanceState.toString());            
         }
         
         super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onStart() {

         LOG.d(TAG, "onStart");
         super.onStart();
    }
    
    @Override
    public void onResume() {

         LOG.d(TAG, "onResume");
         super.onResume();
    }
    
    @Override
    public void onPause() {

         LOG.d(TAG, "onPause");
         super.onPause();
    }
    
    @Override
    public void onStop() {

         LOG.d(TAG, "onStop");
         super.onStop();
    }
    
    @Override
    public void onDestroyView() {
         
         LOG.d(TAG, "onDestroyView");        
         
         super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {

         LOG.d(TAG, "onDestroy");
         
         super.onDestroy();
    }
    
    @Override
    public void onDetach() {

         LOG.d(TAG, "onDetach");
         
         super.onDetach();
    }
    
	public void showLongToast(int rcode)
	{

		// Unlisted codes come back as umgr_rcode_fail; for example, 1013 gives
		// umgr_rcode_password_mismatch and 9999 gives the fallback.
		String key = StringResource.getKeyByRcode(rcode);
		
		showToast(key, Toast.LENGTH_LONG);
	}
	
	public void showToast(String key, int length)
	{
		//防止key未传进来或为空
		if(TextUtils.empty(key))
		{
			
			key = "umgr_rcode_fail";
		}

		// Stays null if the lookup throws, and then the check below skips the toast, so nothing is
		// shown.
		String hint = null;		
		try
		{
			
			hint = L10NString.getString(key);
		}
		catch(Resources.NotFoundException e)
		{	
			
			LOG.e(TAG, "[resId:" + key + "] get string failed(NotFoundException)", e);
		}
		
		try 
		{

			// A lookup that yields an empty string also shows no toast.
			if (!TextUtils.empty(hint)) 
			{

				ToastHelper.getInstance().shortOrLongToast(getActivity(), hint, length);
			}
		}
		catch(Resources.NotFoundException e)
		{
			
			LOG.e(TAG, "[resId:" + key + "] show toast failed(NotFoundException)", e);
		}
		
	}
	
}
