/*
 * Lets the user type a short text and stores it locally as a QuickInput record, tagged with the
 * "inputType" intent extra and the current user's org code. onCreate reads the extra and wires the
 * views, and a text watcher keeps a remaining-characters label counting down from 50. The confirm
 * button saves only non-empty text, then sets RESULT_OK and closes. The result is set after the
 * try block, so the caller gets RESULT_OK whether or not the database write raised DbException.
 */
package cn.com.teltalix.zeyi.task.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.task.entity.QuickInput;

import com.chinaway.framework.swordfish.exception.DbException;

import java.util.Date;

public class QuickInputModelActivity extends Activity implements View.OnClickListener {

    private Context mContext;

    private EditText editInput;
    
    private TextView textCount;
    
    private Button confiButton;
    /**
     * Copied into the type of every record this screen saves; it stays null if the caller passed
     * no "inputType" extra.
     */
    private String inputType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_model);
        mContext = this;
        inputType = getIntent().getStringExtra("inputType");
        initView();
    }
    
    private void initView() {
        editInput = (EditText) findViewById(R.id.text_input_mode);
        textCount = (TextView) findViewById(R.id.left_count);
        confiButton = (Button) findViewById(R.id.bt_confirm);
        confiButton.setOnClickListener(this);
        editInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The 50 only drives the label; this watcher does not cut the text. For example,
                // 12 characters show 38 left, and 50 or more show 0, never a negative count.
                int count = 50;
                int leftcount = count-s.length();
                if(leftcount>0) {
                    textCount.setText("还能输入"+leftcount+"个字");
                } else {
                    textCount.setText("还能输入0个字");
                }
            }
        });
    }
    
    
    /**
     * Closes without calling setResult, so the caller receives Android's default cancelled result.
     */
    public void back(View v){
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_confirm://確認
            // isEmpty rejects only zero-length text, so input made only of spaces is still saved.
            if (!TextUtils.isEmpty(editInput.getText().toString())) {
                saveInputModel();
            } else {
                ToastUtils.show(mContext, "请输入内容");
            }
            break;

        default:
            break;
        }
        
    }

    private void saveInputModel() {
        QuickInput qi = new QuickInput();
        qi.setType(inputType);
        qi.setContext(editInput.getText().toString());
        // Stored as the millisecond timestamp's text, so ordering by the text is ordering by time.
        qi.setCreatetime(String.valueOf(new Date().getTime()));
        // The userid column receives the current user's org code.
        qi.setUserid(HyrApplication.getApplication().getCurrentUser().getOrgcode());
        try {
            // saveOrUpdate inserts the record or updates the stored one with the same identity.
            DbHelper.getDbUtils((short) 1).saveOrUpdate(qi);
        } catch (DbException e) {
            e.printStackTrace();
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

}
