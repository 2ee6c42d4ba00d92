/*
 * Compound account field that inflates its layout into itself and wires an auto-complete text box
 * to a suggestion adapter. A clear button is shown only while the box holds text, and the text
 * watcher is the one place that toggles it, so both typing and the clear button's setText("") go
 * through it. setInputType switches between a phone mode, which drops suggestions and sets a phone
 * hint, and a mail mode with an email hint. Type strings other than those two change nothing.
 * getText, setText and setHint pass straight through to the text box.
 */
package com.zalrelor.uac.android.view.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.coolwind.R;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.view.basic.SuggestAdapter;

@SuppressWarnings("deprecation")
public class CustomAccountInput extends RelativeLayout {

	private static final String MTYPEPHONE = "phone";
	private static final String MTYPEEMAIL = "mail";
    private View mRootView;

    AutoCompleteTextView mInputAccount;
    Button               mClearInputAccount;
    private SuggestAdapter mSuggestAdapter;
    
    public CustomAccountInput(Context context) {
        super(context);
        init(context);
    }
    
    public CustomAccountInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With this view passed as root, the inflated views become its children and the returned
        // view is this layout, so the lookups below search this view's own children.
        mRootView = LayoutInflater.from(context).inflate(R.layout.uac_account_input, this);
        mInputAccount      = (AutoCompleteTextView) mRootView.findViewById( R.id.umgr_input_username        );
        mClearInputAccount = (Button) mRootView.findViewById( R.id.umgr_clear_input_username );
        
        mSuggestAdapter = new SuggestAdapter(context,R.layout.uac_suggest, true);
        if (mSuggestAdapter != null) {
        	mInputAccount.setAdapter(mSuggestAdapter);
		}
        
        // Registered once here, so every later change to the box, including clears and picked
        // suggestions, updates the clear button.
        mInputAccount.addTextChangedListener(mAccountTextWatcher);
        mClearInputAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which then hides this button.
                mInputAccount.setText("");
            }
        });
    }
    
    /**
     * The type is matched case-insensitively against "phone" and "mail"; a null type throws
     * NullPointerException from equalsIgnoreCase.
     */
    public void setInputType(String type) {
    	if (type.equalsIgnoreCase(MTYPEPHONE)) {
    		// Both the field and the box's adapter become null, so phone mode shows no
    		// suggestions.
    		mSuggestAdapter = null;
    		mInputAccount.setAdapter(mSuggestAdapter);
    		mInputAccount.setHint(R.string.umgr_bind_manage_bindphone_hinttext);
    	}
    	if (type.equalsIgnoreCase(MTYPEEMAIL)) {
    		if (mSuggestAdapter != null) {
    			mInputAccount.setAdapter(mSuggestAdapter);
    		}
    		mInputAccount.setHint(R.string.umgr_please_input_email);
    	}
    }
    
    public String getText() {
        return mInputAccount.getText().toString();
    }
    
    public void setText(String text) {
    	 mInputAccount.setText(text);
    }
    
    public void setHint(int resId) {
    	mInputAccount.setHint(resId);
    }
    
    TextWatcher mAccountTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {
            // Reads the box rather than s, which holds the same text here; INVISIBLE keeps the
            // button's space in the layout, so the text box does not shift when it appears.
            if( TextUtils.isEmpty( mInputAccount.getText().toString() ) ){
                mClearInputAccount.setVisibility( View.INVISIBLE );
            } else {
                mClearInputAccount.setVisibility( View.VISIBLE );
            }
        }
    };
}
