/*
 * Builds and manages a small drop-down menu anchored under a view. Its three entries open an about
 * screen, open a feedback screen, or share a recommendation text through the system chooser.
 * initDownMenuPopupWnd must run before showPopupWnd, because showing is skipped while the window
 * is null. After that, show, dismiss and isShowing all reuse the same window. Each menu click
 * launches its target and then dismisses the menu.
 */
package com.zalrelor.android.sync.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.DensityUtil;

import java.io.File;

public class PopupWindowManager implements View.OnClickListener{
    private Context mContext;//上下文   
    private View mDownMenuPopupView;
    private PopupWindow mDownMenuPopupWindow;
    /**
     * Defaults to true. It is read only in initDownMenuPopupWnd, where it makes the red-point
     * marker in the menu layout visible, so changing it after init has no effect on the built
     * window.
     */
    boolean isShowVersionGuide = true;
    public PopupWindowManager(Context context){
        this.mContext = context;
    }
    public PopupWindowManager(Context context,boolean isShowVersionGuide){
        this.mContext = context;
        this.isShowVersionGuide = isShowVersionGuide;
    }
    /**
     * 初始化弹出菜单窗口
     */
    public void initDownMenuPopupWnd() {      
        mDownMenuPopupView = View.inflate(mContext, R.layout.zalrelor_sync_about_popup_window_layout, null);
        // The context is cast to Activity on the next line, so this manager must be built with an
        // Activity context or init throws ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();        
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);        
    
        // Width is fixed at 110 dp converted to pixels by DensityUtil; height follows the content.
        mDownMenuPopupWindow = new PopupWindow(mDownMenuPopupView,DensityUtil.dip2px(mContext, 110), LayoutParams.WRAP_CONTENT);       
        Resources resources = mContext.getResources();  
        View about = mDownMenuPopupView.findViewById(R.id.first_item_id);
        View feedback = mDownMenuPopupView.findViewById(R.id.second_item_id);
        View recomment = mDownMenuPopupView.findViewById(R.id.third_item_id);
        // All three items report to onClick of this manager, which tells them apart by view id.
        about.setOnClickListener(this);
        feedback.setOnClickListener(this);
        recomment.setOnClickListener(this);
        if(isShowVersionGuide){
            ImageView itemRedPoint = (ImageView) mDownMenuPopupView.findViewById(R.id.zalrelor_coolsync_item_red_point);
            itemRedPoint.setVisibility(View.VISIBLE);
        }
        mDownMenuPopupWindow.setContentView(mDownMenuPopupView);        
        mDownMenuPopupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.zalrelor_menu_right_up_bg));
        mDownMenuPopupWindow.setAnimationStyle(R.style.zalrelor_popwin_anim_style);
        
        // Focusable together with outside-touchable lets a touch outside the menu, or the back
        // key, close the window.
        mDownMenuPopupWindow.setFocusable(true);
        mDownMenuPopupWindow.setOutsideTouchable(true);
        mDownMenuPopupWindow.setTouchable(true);        
     
        // Dismissal by an outside touch also lands in dismissPopWnd. isShowing is already false by
        // then, so that call does nothing and does not recurse.
        mDownMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {            
            public void onDismiss() {
                dismissPopWnd();
            }
        });        
        mDownMenuPopupView.setFocusable(true);
        mDownMenuPopupView.setFocusableInTouchMode(true);
    }

    /**
     * 显示窗口
     * @param parent
     */
    public void showPopupWnd(View parent) {
        
        if (mDownMenuPopupWindow != null) 
        {
            //在指定View的下面显示窗口
            int offsetX=-DensityUtil.dip2px(mContext, 70);
            // Negative offsets move the menu 70 dp left and 9 dp up from the anchor's lower-left
            // corner.
            int offsetY=-DensityUtil.dip2px(mContext, 9);
            mDownMenuPopupWindow.showAsDropDown(parent,offsetX ,offsetY );
        }
    }

    public void dismissPopWnd()
    {
        // Does nothing before init or when the menu is already hidden.
        if (mDownMenuPopupWindow != null && mDownMenuPopupWindow.isShowing()) 
        {            
            mDownMenuPopupWindow.dismiss();
        }       
    }
    
    public boolean isShowing(){
        return mDownMenuPopupWindow != null ? mDownMenuPopupWindow.isShowing() : false;
    }

    @Override
    public void onClick(View v) {
        // Each branch starts its screen or share first and dismisses afterwards. The menu still
        // closes when sharing fails, because recommend2Other catches its own exceptions.
        switch(v.getId()){
            case R.id.first_item_id:
                openChildView(AboutActivity.class);
                dismissPopWnd();
                break;
            case R.id.second_item_id:
                openChildView(FeedBackActivity.class);
                dismissPopWnd();
                break;
            case R.id.third_item_id:
                recommend2Other(mContext.getString(R.string.zalrelor_recommend_coolwind_text),null);
                dismissPopWnd();
                break;
            default:
                break;       
        }
    }  
    private void recommend2Other(String url, File icon) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            if (icon != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(icon));
            }
            mContext.startActivity(Intent.createChooser(intent,mContext.getString(R.string.zalrelor_setting_recommend)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts cls with an explicit intent from the stored context, which init requires to be an
     * Activity.
     */
    private void openChildView(Class<?> cls){
        Intent intent = new Intent(mContext, cls);
        mContext.startActivity(intent);
    }
}
