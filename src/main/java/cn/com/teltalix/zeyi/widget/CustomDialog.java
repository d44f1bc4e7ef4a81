/*
 * Builds a MessageDialog whose buttons report to DialogInterface.OnClickListener callbacks instead
 * of View listeners. The Builder only records texts and listeners. create builds the dialog,
 * hiding cancel when no negative text was set, then binds both buttons, replacing the dismiss-only
 * handlers that MessageDialog installed.
 */
package cn.com.teltalix.zeyi.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * 由Builder创建的确认对话框，按钮回调DialogInterface.OnClickListener
 */
public class CustomDialog extends MessageDialog {

    private CustomDialog(Context context, String msg, boolean hasCancel) {
        // Null View listeners make MessageDialog install dismiss-only handlers, which bind later
        // replaces.
        super(context, msg, hasCancel, null, null);
    }

    /**
     * 点击后先回调，再关闭对话框
     */
    private void bind(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
        // A null text keeps the label MessageDialog already set, so an unset positive text shows
        // the default.
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, as passed by create.
                    listener.onClick(CustomDialog.this, which);
                }
                dismiss();
            }
        });
    }

    /**
     * Setters only store values and return the builder for chaining; nothing is built until
     * create.
     */
    public static class Builder {
        private Context mContext;
        private String mMessage;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * 未设置取消按钮时只显示确定按钮
         */
        public Dialog create() {
            // Cancel visibility depends only on the negative text: a negative listener with null
            // text still leaves the button hidden.
            CustomDialog dialog = new CustomDialog(mContext, mMessage, mNegativeText != null);
            dialog.bind(dialog.btnOk, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            // Cancel is bound even when hidden, so its handler is in place whenever it is visible.
            dialog.bind(dialog.btnCancel, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }
    }
}
