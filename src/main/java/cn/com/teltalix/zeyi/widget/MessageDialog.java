/*
 * Builds a title-less dialog in code: a centered message above a row of two equal-width buttons,
 * cancel on the left and OK on the right. Sizes are dp scaled by screen density. The buttons are
 * protected so subclasses can rebind them, and setMsg, setCall and setBack change the texts after
 * construction.
 */
package cn.com.teltalix.zeyi.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：一段文字，下方“取消”“确定”两个按钮
 */
public class MessageDialog extends Dialog {

    private TextView tvMsg;
    protected Button btnOk;
    protected Button btnCancel;

    /**
     * @param hasCancel 是否显示取消按钮
     * @param onOk      确定按钮点击，为null时只关闭对话框
     * @param onCancel  取消按钮点击，为null时只关闭对话框
     */
    public MessageDialog(Context context, String msg, boolean hasCancel,
            View.OnClickListener onOk, View.OnClickListener onCancel) {
        super(context);
        // Dialog throws unless this comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, e.g. 32 px at density 2.0. The bottom padding uses half of it.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad / 2);
        tvMsg = new TextView(context);
        tvMsg.setGravity(Gravity.CENTER);
        tvMsg.setTextColor(Color.DKGRAY);
        tvMsg.setTextSize(16);
        tvMsg.setPadding(0, 0, 0, pad);
        layout.addView(tvMsg);
        LinearLayout buttons = new LinearLayout(context);
        // Cancel is added first, so it sits left of OK in the horizontal row.
        btnCancel = addButton(buttons, "取消", onCancel);
        btnOk = addButton(buttons, "确定", onOk);
        // GONE rather than INVISIBLE, so OK's weight fills the whole row when cancel is hidden.
        btnCancel.setVisibility(hasCancel ? View.VISIBLE : View.GONE);
        layout.addView(buttons);
        setContentView(layout);
        // setMsg needs tvMsg, which is created above.
        setMsg(msg);
    }

    private Button addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        // With no listener the button only dismisses the dialog.
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Width 0 with weight 1 splits the row equally among the visible buttons.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }

    /**
     * 设置确定按钮文字
     */
    public void setCall(String text) {
        btnOk.setText(text);
    }

    /**
     * 设置取消按钮文字
     */
    public void setBack(String text) {
        btnCancel.setText(text);
    }
}
