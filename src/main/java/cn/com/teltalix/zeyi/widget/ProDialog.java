/*
 * Builds a title-less dialog in code with a spinning ProgressBar and a message to its right.
 * setMsg replaces the message while the dialog is showing.
 */
package cn.com.teltalix.zeyi.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 进度对话框：转圈加一行提示文字
 */
public class ProDialog extends Dialog {

    private TextView tvMsg;

    public ProDialog(Context context, String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, used for the outer padding and the gap between spinner and text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        // Centers spinner and text vertically in the default horizontal row.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        tvMsg = new TextView(context);
        tvMsg.setPadding(pad, 0, 0, 0);
        tvMsg.setTextColor(Color.DKGRAY);
        tvMsg.setTextSize(16);
        layout.addView(tvMsg);
        setContentView(layout);
        setMsg(msg);
    }

    /**
     * 设置提示文字
     */
    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }
}
