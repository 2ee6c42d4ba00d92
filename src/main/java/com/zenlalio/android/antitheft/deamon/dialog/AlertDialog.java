package com.zenlalio.android.antitheft.deamon.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

/** The find-phone dialog: a platform AlertDialog whose Builder can also focus an input field. */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private EditText mInput;
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] mButtonListeners =
                new DialogInterface.OnClickListener[3];
        private boolean mCancelable = true;
        private DialogInterface.OnKeyListener mOnKeyListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /** The view, with the field that gets the focus and the keyboard when the dialog shows. */
        public Builder setView(View view, EditText input) {
            mView = view;
            mInput = input;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener l) {
            return setPositiveButton(mContext.getText(textId), l);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
            return button(0, text, l);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener l) {
            return button(1, mContext.getText(textId), l);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
            return button(1, text, l);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener l) {
            return button(2, mContext.getText(textId), l);
        }

        private Builder button(int index, CharSequence text, DialogInterface.OnClickListener l) {
            mButtonTexts[index] = text;
            mButtonListeners[index] = l;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener l) {
            mOnKeyListener = l;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mView != null) {
                dialog.setView(mView);
            }
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (mButtonTexts[i] != null) {
                    dialog.setButton(which[i], mButtonTexts[i], mButtonListeners[i]);
                }
            }
            dialog.setCancelable(mCancelable);
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            if (mInput != null) {
                final EditText input = mInput;
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        input.requestFocus();
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                });
            }
            return dialog;
        }
    }
}
