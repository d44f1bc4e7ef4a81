/*
 * Lets the user send a message to the organisation named by the follow_orgcode extra. onCreate
 * closes the screen when that extra is empty and pre-fills the contact name, mobile and telephone
 * fields from the current user. On send, the code checks content, contact name and mobile in that
 * order and shows a toast for the first one that is empty. It then posts all fields through
 * DataSync behind a progress dialog, which both callbacks dismiss. A response code of 0 closes the
 * screen; any other code shows the server's message text.
 */
package cn.com.teltalix.zeyi.contact.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.entity.User;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.VolleyError;

import org.json.JSONObject;

/**
 * 发消息（留言）
 */
public class MessageCreateActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MessageCreateActivity";
	private Context mContext;
	private EditText mEtContents, mEtContactuser, mEtContactphone, mEtContacttel;
	private Button mBtnSend;

	private TextView mTvTitle;
	private ProDialog mProDialog;

	private String mFolloworgcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_create);
		mContext = this;
		mFolloworgcode = getIntent().getStringExtra("follow_orgcode");
		Log.e("messageCreate", String.valueOf(mFolloworgcode));
		// finish() does not return from onCreate, so the views below are still bound before the
		// activity closes.
		if (TextUtils.isEmpty(mFolloworgcode)) {
			ToastUtils.show(mContext, "参数错误");
			this.finish();
		}

		mEtContents = (EditText) findViewById(R.id.et_contents);
		mEtContactuser = (EditText) findViewById(R.id.et_contactuser);
		mEtContactphone = (EditText) findViewById(R.id.et_contactphone);
		mEtContacttel = (EditText) findViewById(R.id.et_contacttel);
		mBtnSend = (Button) findViewById(R.id.btn_send);

		mTvTitle = (TextView) findViewById(R.id.tv_title);

		mBtnSend.setOnClickListener(this);
		mTvTitle.setOnClickListener(this);

		// With no current user every field stays blank. Otherwise each field is filled only when
		// the user's value is non-empty, so typed-in defaults from the layout are not overwritten
		// with empty text.
		User user = HyrApplication.hyrApplication.getCurrentUser();
		if (user != null) {
			if (!TextUtils.isEmpty(user.getRealname())) {
				mEtContactuser.setText(user.getRealname());
			}
			if (!TextUtils.isEmpty(user.getPhone())) {
				mEtContactphone.setText(user.getPhone());
			}
			if (!TextUtils.isEmpty(user.getTel())) {
				mEtContacttel.setText(user.getTel());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_title) {
			this.finish();
		} else if (v.getId() == R.id.btn_send) {
			String contents = mEtContents.getText().toString().trim();
			String contactuser = mEtContactuser.getText().toString().trim();
			String contactphone = mEtContactphone.getText().toString().trim();
			// The telephone field is optional: it is never checked and is sent even when empty.
			String contacttel = mEtContacttel.getText().toString().trim();
			if (TextUtils.isEmpty(contents)) {
				Toast.makeText(mContext, "请输入消息内容", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(contactuser)) {
				Toast.makeText(mContext, "请输入联系人", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(contactphone)) {
				Toast.makeText(mContext, "请输入联系手机", Toast.LENGTH_SHORT).show();
			} else {
				//提交数据
				mProDialog = new ProDialog(this, getString(R.string.committing));
				mProDialog.show();
				String app_flag = "0";
				new DataSync(mContext).messageCreate(contents, contactuser,contactphone, contacttel, app_flag, mFolloworgcode, new DataSync.DataSyncListener() {

					@Override
					public void onResponse(Object response) {
						Log.v(TAG, (String) response);
						mProDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject((String) response);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								ToastUtils.show(mContext, "发送成功");
								finish();
							} else {
								// The server's message is shown for any non-zero code, and the
								// screen stays open so the user can retry.
								ToastUtils.show(mContext,jsonObject.getString("message"));
							}
						} catch (Exception e) {
							// Reached when the body is not JSON or lacks code. The dialog is
							// already dismissed at this point.
							ToastUtils.show(mContext, R.string.data_formatting_error);
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						mProDialog.dismiss();
						// A network failure keeps the activity open with the typed input intact.
						ToastUtils.show(mContext, R.string.network_timeout);
						error.printStackTrace();
					}
				});
			}
		}
	}
}
