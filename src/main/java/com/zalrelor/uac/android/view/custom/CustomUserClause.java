/*
 * Row with two tappable texts that open the agreement page and the privacy page. Each tap passes a
 * title resource and a page bundled in the app's assets to startAssistView. startAssistView builds
 * the intent through AssistActivity.getIntent and starts it with the context given at
 * construction.
 */
package com.zalrelor.uac.android.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.view.login.AssistActivity;

public class CustomUserClause extends LinearLayout {

    private static final String  TAG = "CustomUserClause";
    private View mRootView;
    private TextView mAgreement = null;
    private TextView mPrivacy = null;

    public CustomUserClause( Context context ) {
        super(context);
        init(context);
    }

    public CustomUserClause( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init(context);
    }

    private void init( final Context context ) {
        mRootView = LayoutInflater.from( context ).inflate( R.layout.uac_userclause, this );
        mAgreement = (TextView) mRootView.findViewById( R.id.umgr_clause_agreement );
        mPrivacy = (TextView) mRootView.findViewById( R.id.umgr_clause_privacy );

        mAgreement.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The page is an HTML file packaged in the app's assets; the title resource labels
                // the screen that shows it.
                startAssistView( context, R.string.umgr_title_agreement, "file:///android_asset/drawable/agreement.html" );
            }
        } );

        mPrivacy.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                startAssistView( context, R.string.umgr_title_privacy, "file:///android_asset/drawable/privacy.html" );
            }
        } );

    }

    /**
     * 启动AssistActivity, 显示指定页面内容
     * 
     * @param context
     * @param titleResId 标题
     * @param url 网页路径
     */
    final void startAssistView( final Context context, final int titleResId, final String url ) {
        // Any Throwable from building or starting the intent is logged with the url and then
        // dropped, so a tap never propagates an error to the caller.
        try {
            context.startActivity( AssistActivity.getIntent( context, titleResId, url, "" ) );
        } catch ( Throwable e ) {
            LOG.e( TAG, "[url:" + url + "][appId:]" + " start assist activity failed(Throwable)", e );
        }
    }
    
}
