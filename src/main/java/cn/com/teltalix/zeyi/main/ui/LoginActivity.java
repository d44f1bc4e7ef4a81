/*
 * Drives the login screen for two modes: phone number plus SMS captcha, and username plus
 * password. Tapping the code button registers an SMSObserver whose Handler messages carry the
 * received SMS. It also starts a 60-second TimeCount and requests a captcha through DataSync. An
 * incoming SMS fills the code field and logs in automatically; the login button logs in through
 * the same userLogin request. The JSON response then either routes the user to RegisterActivity,
 * UserEditActivity, AuxiliaryMainActivity or MainActivity, or shows a toast. mLoginMode,
 * mSmsObserver and mTimeCount are shared by the click handlers, the Handler, the timer and the
 * network callbacks, all run on the main thread.
 */
package cn.com.teltalix.zeyi.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.PrefUtils;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.entity.User;
import cn.com.teltalix.zeyi.service.sms.MessageConstant;
import cn.com.teltalix.zeyi.service.sms.MessageItem;
import cn.com.teltalix.zeyi.service.sms.SMSObserver;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.chinaway.framework.swordfish.util.PackageInfoUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    /**
     * Both mode strings are sent unchanged as the "mode" request parameter, and they also decide
     * which pair of userLogin arguments carries the two input fields.
     */
    private static final String LOGIN_MODE_NORMAL = "1";  // 正常登录
    private static final String LOGIN_MODE_CAPTCHA = "2"; // 验证码登录

    private Context mContext;
    private TextView mTvVersionName, mTvPhoneTip, mTvVerifyCodeTip;
    private Button mBtnVerifyCode, mBtnLogin;
    private EditText mEtPhoneNumber, mEtVerifyCode;
    private TextView mTvRegister, mTvOtherLogin;
    private ProDialog mProDialog;
    /**
     * Starts in captcha mode; switchLoginMode toggles it, and onClick, the Handler and the login
     * response all read it, the response reading it when the reply arrives rather than when the
     * request was sent.
     */
    private String mLoginMode = LOGIN_MODE_CAPTCHA;
    /**
     * Back-press state for onBackPressed: 1 means the next press only arms the exit, 2 means a
     * press within the 2-second window sends the task to the back.
     */
    private int backPress = 1;

    /**
     * Created lazily on the first code request and reused after that; it is set back to null
     * whenever it is unregistered, so a later tap builds a new one.
     */
    private SMSObserver mSmsObserver;
    /**
     * Assigned by startCount; resetCount cancels whichever instance was started last.
     */
    private TimeCount mTimeCount = null;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only messages with what equal to 5 are handled, and their obj must be a MessageItem;
            // other messages are ignored.
            if (msg.what == 5) {
                MessageItem sms = (MessageItem) msg.obj;
                Log.v(TAG, sms.getBody());
                fillCode(sms.getBody());
                // The observer is removed after the first handled SMS, so later messages do not
                // refill the code or trigger a second login.
                if (mSmsObserver != null) {
                    getContentResolver()
                            .unregisterContentObserver(mSmsObserver);
                    mSmsObserver = null;
                }

                String phoneNumber = mEtPhoneNumber.getText().toString().trim();
                String authCode = mEtVerifyCode.getText().toString().trim();
                // Runs only after fillCode; if the SMS did not match, the code field may still be
                // empty, and the login-info-empty toast is shown instead of a request.
                if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(authCode)) {
                    if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                        mProDialog.setMsg(getString(R.string.logining));
                        // Showing a dialog on a finishing activity can throw, so the show is
                        // skipped then, and any exception from show is also caught, while the
                        // login request still goes out.
                        if (!isFinishing()) {
                            try {
                                mProDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Always uses captcha mode here, regardless of mLoginMode, because the
                        // code came from an SMS.
                        userLogin("", "", phoneNumber, authCode, LOGIN_MODE_CAPTCHA);
                    } else {
                        ToastUtils.show(mContext, R.string.tip_no_net);
                    }
                }else{
                	ToastUtils.show(mContext, R.string.login_info_empty);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mContext = this;
        // Records the flag in the "hyr_manager" preferences every time this screen is created.
        PrefUtils.saveBooleanPreferences(mContext, "hyr_manager", "key_first_login", true);
        // One dialog is reused for every request; its message is replaced with the logging-in text
        // before a login.
        mProDialog = new ProDialog(mContext, getString(R.string.login_getting_verify_code));

        mTvVersionName = (TextView) findViewById(R.id.tv_version_name);
        mTvPhoneTip = (TextView) findViewById(R.id.tv_phone_tip);
        mTvVerifyCodeTip = (TextView) findViewById(R.id.tv_verify_code_tip);

        mEtPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        mBtnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mTvRegister = (TextView) findViewById(R.id.tv_register);
        mTvOtherLogin = (TextView) findViewById(R.id.tv_other_login);

        mBtnVerifyCode.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mTvOtherLogin.setOnClickListener(this);

        mTvVersionName.setText("V" + PackageInfoUtils.getVersionName(mContext));

        // 显示验证码的时候，手机号输入键盘收起
        mEtPhoneNumber.addTextChangedListener(new TextWatcher() {
            // Holds the latest text from onTextChanged so that afterTextChanged can check its
            // length.
            private CharSequence content = null;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                content = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 11 == phonenum.length();
                if (content != null && content.length() == 11) {
                    if (LOGIN_MODE_CAPTCHA.equals(mLoginMode)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEtPhoneNumber.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_verify_code) {
            String phoneNumber = mEtPhoneNumber.getText().toString().trim();
            if (phoneNumValid(phoneNumber)) {
                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    //资源重复利用
                    if (mSmsObserver == null) {
                        // The Handler passed here is how the observer reports a received SMS back
                        // to this activity.
                        mSmsObserver = new SMSObserver(mContext, getContentResolver(), mHandler);
                    }
                    // Registered with descendants enabled on each valid tap, before the captcha
                    // request, so the reply SMS can be seen as soon as it arrives.
                    getContentResolver().registerContentObserver(MessageConstant.CONTENT_URI, true, mSmsObserver);
                    // Both the network check and phoneNumValid must pass first; otherwise no
                    // observer is registered and no countdown starts.
                    captchaCreate(phoneNumber);
                } else {
                    ToastUtils.show(mContext, R.string.tip_no_net);
                }
            } else {
                ToastUtils.show(mContext, R.string.login_phone_number_invalid_tip);
            }
        } else if (v.getId() == R.id.btn_login) {
            String phoneNumber = mEtPhoneNumber.getText().toString().trim();
            String authCode = mEtVerifyCode.getText().toString().trim();
            if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(authCode)) {
                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    mProDialog.setMsg(getString(R.string.logining));
                    mProDialog.show();

                    // In normal mode the two fields are sent as username and password; in captcha
                    // mode they are sent as phone and captcha, and the unused pair goes as empty
                    // strings.
                    if (LOGIN_MODE_NORMAL.equals(mLoginMode)) {
                        userLogin(phoneNumber, authCode, "", "", LOGIN_MODE_NORMAL);
                    } else if (LOGIN_MODE_CAPTCHA.equals(mLoginMode)) {
                        userLogin("", "", phoneNumber, authCode, LOGIN_MODE_CAPTCHA);
                    }
                } else {
                    ToastUtils.show(mContext, R.string.tip_no_net);
                }
            } else {
                ToastUtils.show(mContext, getString(R.string.login_info_empty));
            }
        } else if (v.getId() == R.id.tv_register) {
            Intent intent = new Intent(mContext, RegisterActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_other_login) {
            switchLoginMode();
        }
    }

    // 切换登录模式
    private void switchLoginMode() {
        // Each branch flips the mode, relabels both fields, clears their text and sets their input
        // types; the code button is shown only in captcha mode.
        if (LOGIN_MODE_NORMAL.equals(mLoginMode)) {
            mLoginMode = LOGIN_MODE_CAPTCHA;
            mTvPhoneTip.setText(getString(R.string.login_phone_number_tip));
            mTvVerifyCodeTip.setText(getString(R.string.verify_code));
            mEtPhoneNumber.setHint(getString(R.string.input_phone_number));
            mEtVerifyCode.setHint(getString(R.string.input_verify_code));
            mEtPhoneNumber.setText("");
            mEtVerifyCode.setText("");
            mEtPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
            mEtVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            mBtnVerifyCode.setVisibility(View.VISIBLE);
        } else if (LOGIN_MODE_CAPTCHA.equals(mLoginMode)) {
            //资源释放
            if (mSmsObserver != null) {
                getContentResolver().unregisterContentObserver(mSmsObserver);
                mSmsObserver = null;
            }

            mLoginMode = LOGIN_MODE_NORMAL;
            mTvPhoneTip.setText(getString(R.string.other_login_username));
            mTvVerifyCodeTip.setText(getString(R.string.other_login_password));
            mEtPhoneNumber.setHint(getString(R.string.other_login_username_hint));
            mEtVerifyCode.setHint(getString(R.string.other_login_password_hint));
            mEtPhoneNumber.setText("");
            mEtVerifyCode.setText("");
            mEtPhoneNumber.setInputType(InputType.TYPE_CLASS_TEXT);
            // Combining the text class with the password variation masks the typed characters.
            mEtVerifyCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mBtnVerifyCode.setVisibility(View.GONE);
        }
    }

    // 发送短信后启动定时器
    private void startCount() {
        mBtnVerifyCode.setEnabled(false);
        // Example: 60000 ms total with a 1000 ms interval gives about 60 onTick calls, each
        // showing the remaining whole seconds, and then onFinish re-enables the button.
        mTimeCount = new TimeCount(60000, 1000);
        mTimeCount.start();
    }

    // 取消短信定时器，并恢复发送验证码按钮状态
    private void resetCount() {
        // Cancels the countdown before its finish, so onFinish does not run and the button text
        // goes back to the first-request label instead.
        mTimeCount.cancel();
        mBtnVerifyCode.setEnabled(true);
        mBtnVerifyCode.setText(R.string.login_get_auth_code);
    }

    // 检测手机号输入是否合法
    private boolean phoneNumValid(String number) {
        // Checks only the length: "13800000000" passes, while a 10-character string or one with
        // spaces inside fails; the digits themselves are not checked.
        return !TextUtils.isEmpty(number) && number.length() == 11;
    }

    // 登录
    private void userLogin(String username, String password, final String phone,String captcha, String mode) {
        // The dialog is dismissed first, so it closes even if parsing later throws; any JSON error
        // is caught and printed without a toast.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProDialog.dismiss();
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int code = responseJson.getInt("code");

                    // A nonzero top-level code shows the server's "message" text; with code 0, the
                    // "data" string is parsed again as its own JSON object.
                    if (code == 0) {
                        String dataJsons = responseJson.getString("data");
                        JSONObject data = new JSONObject(dataJsons);
                        // When data carries its own "code", that code alone chooses the outcome:
                        // 901 and 903 open a follow-up screen and finish, 902 and 904 only show a
                        // toast, and any other value does nothing.
                        if(data.has("code")){
                        	int codenum = data.getInt("code");
                        	// 901 builds a minimal User from id, token and the orgcode inside the
                        	// "ucenterUser" JSON, stores it on the application and opens
                        	// RegisterActivity with these values as extras.
                        	if(codenum == 901){
                        		ToastUtils.show(mContext, data.getString("codeMsg"));
                        		String id = data.getString("id"); 
                        		String token = data.getString("token");
                        		/*解析ucenterUser，跳入资料填写页面*/
                        		String userCenter = data.getString("ucenterUser");                        
                        		JSONObject uc = new JSONObject(userCenter);
                        		String orgcode = uc.getString("orgcode");
                        		User user = new User();
                        		user.setId(id); 
                        		user.setToken(token);
                        		user.setOrgcode(orgcode);
                        		if(!TextUtils.isEmpty(phone)){
                        		    user.setPhone(phone);
                        		}
                    			HyrApplication.hyrApplication.setUser(user);
                    			Intent intent = new Intent(mContext,RegisterActivity.class);							
                    			intent.putExtra("modetype", codenum+"");
                    			intent.putExtra("id", id);
                    			intent.putExtra("token", token);
                        		// The phone extra is added only if the screen is still in captcha
                        		// mode when the reply arrives.
                        		if(LOGIN_MODE_CAPTCHA.equals(mLoginMode)){
                        		    intent.putExtra("uphone", phone);
                	    	    }
                    			startActivity(intent);
                    			finish();
                        	}else if(codenum == 902){
                        		ToastUtils.show(mContext, R.string.please_connect_us);
                        	}else if(codenum == 903){
                    			// 903 maps the whole data JSON onto User with Gson before opening
                    			// UserEditActivity.
                    			HyrApplication.hyrApplication.setUser(new Gson().fromJson(dataJsons, User.class));
                    			Intent intent = new Intent(mContext,UserEditActivity.class);
                    			intent.putExtra("modetype", codenum+"");
                    			startActivity(intent);
                    			finish();
                        	}else if(codenum == 904){
                        		ToastUtils.show(mContext, R.string.please_holding);
                        	}
                        }else{
                        	// Without a data "code", a "product" object with an integer status is
                        	// required; if it is missing, the exception is caught and no
                        	// navigation happens.
                        	JSONObject product = data.getJSONObject("product");
                        	int status = product.getInt("status");
                        	switch (status){
                        	case 4:
                        		ToastUtils.show(mContext, "资料审核未通过");
                        		break;
                        	case 2:
                        		ToastUtils.show(mContext, "资料正在审核");
                        		break;
                        	// Any status other than 4 or 2 completes the login: the phone (captcha
                        	// mode only) and the SIM serial are stored, the user is saved, and the
                        	// next screen is chosen.
                        	default:                        		
                        		TelephonyManager tm = (TelephonyManager)LoginActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                                if(LOGIN_MODE_CAPTCHA.equals(mLoginMode)){
                                    PrefUtils.saveStringPreferences(mContext, "hyr_manager", "phone_number", phone);
                                    Log.v(TAG, phone);
                                }
                                // Reads the SIM serial through TelephonyManager and stores it with
                                // the other login preferences.
                                PrefUtils.saveStringPreferences(mContext, "hyr_manager", "sim_serial_number", tm.getSimSerialNumber());

                                String dataJson = responseJson.getString("data");
                                User user = new Gson().fromJson(dataJson, User.class);
                                HyrApplication.hyrApplication.setUser(user);
                                // The raw data JSON is kept in preferences as well as being parsed
                                // into the in-memory User.
                                PrefUtils.saveStringPreferences(mContext, "hyr_manager", "key_user_json", dataJson);
                                // The flag is true only when the user's org root equals this fixed
                                // string; it also decides which screen opens next.
                                HyrApplication.isZeyi = "2000ZE".equals(user.getOrgroot());

                                // The auxiliary screen opens only for that organisation and only
                                // while the "key_skip_auxMain" preference is false, which is its
                                // default when unset.
                                if (HyrApplication.isZeyi && !PrefUtils.getBooleanPreference(mContext, "hyr_manager", "key_skip_auxMain", false)) {
                                    Intent intent = new Intent(mContext, AuxiliaryMainActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    startActivity(intent);
                                } 
                                // Finishing removes the login screen, so Back from the next screen
                                // does not return here.
                                LoginActivity.this.finish();
                                break;
                        	}
                        }
                    }else{
                    	ToastUtils.show(mContext, responseJson.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Any network failure is shown as the no-network toast, whatever the actual error was.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProDialog.dismiss();
                ToastUtils.show(mContext, R.string.tip_no_net);
                error.printStackTrace();
            }
        };

        // All five keys are always sent; the mode decides which pair the server reads, and the
        // other pair is empty.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("phone", phone);
        params.put("captcha", captcha);
        params.put("mode", mode);

        DataSync dataSync = new DataSync(mContext);
        dataSync.userLogin(params, listener, errorListener);
    }

    // 短信验证码接口
    private void captchaCreate(String phone) {
        // The countdown starts before the request is sent, so the button is disabled at once; both
        // failure paths below call resetCount to undo it.
        startCount();

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, response);
                mProDialog.dismiss();
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int code = responseJson.getInt("code");

                    // A code of 0 leaves the countdown running while the SMS is awaited; any other
                    // code restores the button and shows the server's message.
                    if (code != 0) {
                        resetCount();
                        ToastUtils.show(mContext, responseJson.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // On a transport error the countdown is cancelled so that the user can request a code
        // again right away.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProDialog.dismiss();
                resetCount();
                ToastUtils.show(mContext, R.string.tip_no_net);
                error.printStackTrace();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);

        DataSync dataSync = new DataSync(mContext);
        dataSync.captchaCreate(params, listener, errorListener);
    }

    // 监听短信内容，自动填充验证码
    private void fillCode(String body) {
        if (body.contains(getString(R.string.sms_body_contain_authcode))
                && body.contains(getString(R.string.sms_body_contain_company))) {
            try {
                // Takes the text after the first colon and keeps its first six characters:
                // "...:123456, valid..." gives "123456"; with no colon, or fewer than six
                // characters after it, the exception is caught and a format-error toast is shown.
                String code = body.split(":")[1].substring(0, 6);
                mEtVerifyCode.setText(code);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(mContext, R.string.sms_body_format_error);
            }
        }
    }

    /**
     * An inner class, so it can reach the activity's button, the observer field and
     * getContentResolver.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the full 60 seconds pass, the SMS observer is dropped, and a new tap must
            // register it again.
            if (mSmsObserver != null) {
                getContentResolver().unregisterContentObserver(mSmsObserver);
                mSmsObserver = null;
            }

            mBtnVerifyCode.setText(getString(R.string.login_again_get_auth_code));
            mBtnVerifyCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: with 42500 ms remaining, integer division shows 42 in the formatted label.
            mBtnVerifyCode.setText(String.format(getString(R.string.login_auth_code_second),
                    millisUntilFinished / 1000));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen clears any half-finished double-press, so the next Back press
        // again only arms the exit.
        backPress = 1;
    }

    @Override
    public void onBackPressed() {
        // The first press sets the counter to 2 and schedules a reset after 2000 ms; a second
        // press before that moves the task to the background instead of finishing the activity.
        if (backPress == 1) {
            backPress++;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the main thread, and only rewrites the
                    // counter.
                    backPress = 1;
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 2000);
        } else if (backPress == 2) {
            moveTaskToBack(true);
        }
    }
}
