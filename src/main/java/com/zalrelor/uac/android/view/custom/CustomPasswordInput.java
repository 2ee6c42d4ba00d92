/*
 * Password field with a show-password checkbox and a clear button. Toggling the checkbox switches
 * the text between masked and plain, then refocuses the box, asks for the soft keyboard and moves
 * the cursor to the end. The text watcher shows the clear button only while the box has text. It
 * uses the platform TextUtils, unlike the sibling rows, which import the package's own helper.
 */
package com.zalrelor.uac.android.view.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.coolwind.R;

public class CustomPasswordInput extends RelativeLayout {

    private View mRootView;
    
    EditText   mInputPassword;
    CheckBox   mShowPwd;
    Button     mClearInputPassword;
    Context mContext;
    public CustomPasswordInput(Context context) {
        // Delegates with null attrs, so both constructors share one setup path and both store the
        // context that the checkbox handler later needs.
        this( context, null );
    }
    
    public CustomPasswordInput(Context context, AttributeSet attrs) {
        super( context, attrs );
        this.mContext = context;
        init(context);
    }
    
    private void init( Context context ){
        mRootView = LayoutInflater.from(context).inflate(R.layout.uac_pwd_input, this);
        mInputPassword = (EditText) mRootView.findViewById(R.id.umgr_input_password);
        mClearInputPassword = (Button) mRootView.findViewById(R.id.umgr_clear_input_password);
        mShowPwd = (CheckBox) mRootView.findViewById(R.id.umgr_show_password);
        mShowPwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the checkbox state rather than isChecked; the two agree inside this
                // callback.
                mInputPassword.setTransformationMethod(mShowPwd.isChecked() ? HideReturnsTransformationMethod
                        .getInstance() : PasswordTransformationMethod.getInstance());
                // Focus is requested before showing the keyboard, so the keyboard is aimed at this
                // box.
                setViewFocus(mInputPassword);
                displaySoftInput( mContext , mInputPassword);
                // Puts the cursor after the last character after the mode switch, for example at
                // position 8 for an 8-character password.
                mInputPassword.setSelection( mInputPassword.getText().toString().length() );
            }
        });
        mClearInputPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touch focus is re-enabled first; the empty text then hides this button through
                // the watcher.
                mInputPassword.setFocusableInTouchMode( true );
                mInputPassword.setText( "" );
            }
        });
        mInputPassword.addTextChangedListener( mPasswordTextWatcher );
    }
    
    public String getText(){
        return mInputPassword.getText().toString();
    }
    
    /**
     * @param text to be setted to the UI
     */
    public void setText(String text){
    	mInputPassword.setText(text);
    }
    
    public void setHint(int resId){
    	mInputPassword.setHint(resId);
    }
    
    /**
     * Passes the int straight to the box as its IME options flags.
     */
    public void setImeOptions(int resId){
    	mInputPassword.setImeOptions(resId);
    }
    
    /**
     * show the softKeyBoard
     * @param context
     * @param view
     */
    final void displaySoftInput( Context context, View view ) {
    // Does nothing when either argument is null; flag 0 asks for no special show mode.
    if (context != null && view != null) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }
}

/**
 * set the viewFocus.
 * 
 * @param view
 */
final void setViewFocus(View view) {
    // Makes the view focusable in both normal and touch mode, then requests focus in both ways, so
    // it takes focus whether or not the device is in touch mode.
    if (view != null) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.requestFocusFromTouch();
    }
}
    TextWatcher mPasswordTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as
            // text appears.
            if( TextUtils.isEmpty( mInputPassword.getText().toString() ) ){
                mClearInputPassword.setVisibility( View.INVISIBLE );
            } else {
                mClearInputPassword.setVisibility( View.VISIBLE );
            }
        }
    };
    
}
