/*
 * Shows a short warning message in a popup anchored below a given view. createView builds the
 * popup at once from the uac_warning layout, so show can be called straight away. A show overload
 * picks a horizontal offset, and dismiss hides the popup and clears its text. Touching outside the
 * popup closes it and routes through the same dismiss method.
 */
package com.zalrelor.uac.android.view.basic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.uac.android.common.util.LOG;

public class WarningView {
	private static final String TAG = "WarningView";
	private Context context = null;
	private View popupView= null;
	private PopupWindow popupWindow= null;
	private TextView tvWarning = null;
	
	
	/**
	 * Private, so instances come only from createView.
	 */
	private WarningView(Context context) {
		this.context = context;
		
		initPopupWnd();
	}
	
	public static WarningView createView(Context context){
		return new WarningView(context);
	}
	
	public void initPopupWnd(){
		popupView = View.inflate(context, R.layout.uac_warning, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(true);//设置点击窗口外面，窗口消失
        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.uac_pop_bg));
        // Runs when the window closes by any route, including an outside touch, and reuses dismiss
        // for cleanup.
        popupWindow.setOnDismissListener(new OnDismissListener() {//popup窗口关闭事件

			@Override
			public void onDismiss() {
				dismiss();
			}

        });
        
        tvWarning = (TextView)popupView.findViewById(R.id.umgr_pop_view);
	}
	
	/**
	 * @param parent 相对定位的view
	 * @param warningResId 警告信息resId
	 */
	public void show(View parent, int warningResId){
		if(popupWindow!=null){
			tvWarning.setText(warningResId);	
			// Uses a fixed horizontal offset of -130 pixels; use the three-argument overload to
			// choose the offset.
			popupWindow.showAsDropDown(parent, -130, 0);
			LOG.i(TAG, "[viewId:" + parent.getId() + "][textResId:"+tvWarning.getWidth()+ "] show ...");
		}
	}
	
	/**
	 * @param parent 相对定位的view
	 * @param rightMargin popwindow相对parent的水平偏移
	 * @param warningResId 警告信息resId
	 */
	public void show(View parent, int rightMargin, int warningResId){
		if(popupWindow!=null){
			tvWarning.setText(warningResId);	
			popupWindow.showAsDropDown(parent, rightMargin, 0);
			LOG.i(TAG, "[viewId:" + parent.getId() + "][textResId:"+tvWarning.getWidth()+ "] show ...");
		}
	}
	
	public void dismiss(){
		// The guard makes dismiss a no-op when the popup is hidden, so repeated calls are
		// harmless.
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
			tvWarning.setText("");
			LOG.i(TAG, "dismiss ...");
		}
	}
}
