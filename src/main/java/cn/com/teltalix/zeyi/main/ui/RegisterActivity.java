/*
 * Drives a form screen that either creates a new account or, when a "modetype" extra is present,
 * completes or edits the current user's profile. onCreate wires views and, in the profile modes,
 * fills the form from the cached organization or fetches it first. Province and city come from
 * SelectActivity, and the district from a fetched list. All three come back through
 * onActivityResult into the shared code fields. The ID photo goes through camera capture, then
 * crop, then upload, and the uploaded path is stored as the photo label's tag. sure() validates
 * every field in a fixed order and sends the request that matches the mode.
 */
package cn.com.teltalix.zeyi.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.PrefUtils;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.common.utils.UploadImageUtil;
import cn.com.teltalix.zeyi.main.entity.District;
import cn.com.teltalix.zeyi.main.entity.Org;
import cn.com.teltalix.zeyi.main.entity.User;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.main.util.SDCardUtils;
import cn.com.teltalix.zeyi.main.util.SpannableText;
import cn.com.teltalix.zeyi.main.util.common.LogUtils;
import cn.com.teltalix.zeyi.service.sms.MessageConstant;
import cn.com.teltalix.zeyi.service.sms.MessageItem;
import cn.com.teltalix.zeyi.service.sms.SMSObserver;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.widget.MessageDialog;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 注册用Activity
 */

public class RegisterActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "RegisterActivity";

    // 省市区选择CODE
    private static final int REQUEST_CODE_CITY = 10;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the district
     * picker uses the literal 34 instead of a constant.
     */
    private static final int REQUEST_CODE_COMPANY_TYPE = 11;
    private static final int REQUEST_CODE_CAPTURE = 12;
    private static final int REQUEST_CODE_CROP = 13;
    private TextView mTvTitle;// 标题
    private EditText mEtName;// 姓名
    private EditText mEtPhoneNumber;// 手机号
    private Button mBtnVerifyCode;// 验证码
    private EditText mEtVerifyCode;// 验证码

    // 省市区选择器
    private String mProvinceCode;// 省的地区ID
    /**
     * Together with mProvinceCode and mDistrictCode, an empty string or null here means nothing is
     * chosen yet; getDistrict and sure() test these with TextUtils.isEmpty, and the province and
     * city selections clear the lower levels when they change.
     */
    private String mCityCode;// 市的地区ID
    private String mDistrictCode;// 县的ID
    private TextView provinceTv;
    private TextView cityTv;
    private TextView districtTv;

    private EditText mEtCompany;// 公司名称
    private EditText companyAddressEt;// 公司详情地址
    private EditText aboutCompanyEt;// 公司简介
    private EditText emailEt;// 电子邮件
    /**
     * Its tag, not its text, holds the uploaded photo path; sure() refuses to submit while the tag
     * is empty, and both fillOriginData and a successful upload set it.
     */
    private TextView userIDPhotoTv;//联系人身份证照片展示
    private Button ploadPhotoBtn;//上传身份证照片
    private CheckBox agreementCb;// 协议CheckBox
    private TextView agreementTv;
    private Button mBtnSure;// 确定
    private Context mContext;

    /**
     * Created anew by each startCount call; resetCount cancels it, so resetCount is only reached
     * after captchaCreate has called startCount.
     */
    private TimeCount mTimeCount = null;// 验证码计时
    private SMSObserver mSmsObserver;// 后台读取短信

    private ProDialog mProDialog;// 进度条提示框
    private MessageDialog mMessageDialog;// 信息提示框

    /**
     * Set by getOrgInfo to false when the organization lookup returns code 0 and to true
     * otherwise.
     */
    private boolean isWrite = true;

    /**
     * Receives messages from SMSObserver on the main thread; only what == 5, which carries a
     * MessageItem, is handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After one SMS arrives the observer is unregistered whether or not fillCode found a
            // code in it, so later messages are ignored until the code button is pressed again.
            if (msg.what == 5) {
                MessageItem sms = (MessageItem) msg.obj;
                Log.v(TAG, sms.getBody());
                fillCode(sms.getBody());
                if (mSmsObserver != null) {
                    getContentResolver().unregisterContentObserver(mSmsObserver);
                    mSmsObserver = null;
                }
            }
        }

    };

    /**
     * Records which level the most recently opened selector picks, because the province and city
     * selectors share REQUEST_CODE_CITY and onActivityResult needs this to know which code to
     * update.
     */
    private SelectActivity.CityType cityType;
    private LinearLayout verticode;


    /**
     * File URIs for the raw capture and the cropped copy; both are set on the upload button before
     * the camera starts, and crop() and the upload step read them later.
     */
    private Uri idPhoto = null;
    private Uri idPhotoCrop = null;

    /**
     * Binds all views first, because the mode branch below writes into them and may call
     * fillOriginData or getOrgInfo, which also touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;

        mProDialog = new ProDialog(mContext, getString(R.string.login_getting_verify_code));

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        mBtnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verify_code);

        mEtCompany = (EditText) findViewById(R.id.et_company);

        provinceTv = (TextView) findViewById(R.id.province);
        cityTv = (TextView) findViewById(R.id.city);
        districtTv = (TextView) findViewById(R.id.district);

        companyAddressEt = (EditText) findViewById(R.id.company_address);
        aboutCompanyEt = (EditText) findViewById(R.id.about_company);
        emailEt = (EditText) findViewById(R.id.email);
        userIDPhotoTv = (TextView) findViewById(R.id.user_ID_photo);
        ploadPhotoBtn = (Button) findViewById(R.id.upload_photo);
        agreementCb = (CheckBox) findViewById(R.id.agreement);
        agreementTv = (TextView) findViewById(R.id.agreement_text);
        mBtnSure = (Button) findViewById(R.id.btn_sure);

        verticode = (LinearLayout) findViewById(R.id.verti_code);

//编辑进入

        if (getIntent().getStringExtra("modetype") != null) {

            // "901" selects the complete-profile flow and "editUserInfo" the edit flow; sure()
            // repeats this check to choose the request to send.
            if ("901".equals(getIntent().getStringExtra("modetype"))) {
                mTvTitle.setText("完善资料");
            } else if ("editUserInfo".equals(getIntent().getStringExtra("modetype"))) {
                mTvTitle.setText("编辑资料");
            }

            // With a known phone the number is locked and the code row hidden, so the verify-code
            // field is filled with a fixed six-digit value to let sure()'s non-empty check pass.
            if (getIntent().getStringExtra("uphone") != null) {
                mEtPhoneNumber.setText(getIntent().getStringExtra("uphone"));
                mEtPhoneNumber.setFocusable(false);
                mEtVerifyCode.setText("112233");

                mBtnVerifyCode.setVisibility(View.GONE);
                verticode.setVisibility(View.GONE);
            }


            // The agreement row is only hidden here, not unchecked, so the submit button's enabled
            // state stays as the layout and checkbox left it.
            agreementCb.setVisibility(View.INVISIBLE);
            agreementTv.setVisibility(View.INVISIBLE);

            // A cached organization on the current user is shown at once; otherwise getOrgInfo
            // fetches it, caches it on the user and fills the form when the response arrives.
            if (HyrApplication.hyrApplication.getCurrentUser().getOrgan() == null) {
                getOrgInfo(HyrApplication.hyrApplication.getCurrentUser().getOrgcode());
            } else {
                //回显原始数据到页面
                fillOriginData();
            }


        }

        // Tapping the title closes the screen; the region rows, code button, photo button and
        // submit button are all routed to onClick.
        mTvTitle.setOnClickListener(this);
        findViewById(R.id.layout_province).setOnClickListener(this);
        findViewById(R.id.layout_city).setOnClickListener(this);
        findViewById(R.id.layout_district).setOnClickListener(this);
        mBtnVerifyCode.setOnClickListener(this);
        findViewById(R.id.upload_photo).setOnClickListener(this);
        mBtnSure.setOnClickListener(this);

        // onTextChanged keeps the latest text so that afterTextChanged can check its length once
        // the edit is done.
        mEtPhoneNumber.addTextChangedListener(new TextWatcher() {

            private CharSequence content = null;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                content = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the keyboard when the input reaches exactly 11 characters, the same length
                // phoneNumValid accepts.
                if (content != null && content.length() == 11) {
                    // 关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtPhoneNumber.getWindowToken(), 0);
                }
            }
        });

        // Submitting is only possible while the agreement box is ticked; unticking dims the button
        // to half opacity and disables it.
        agreementCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mBtnSure.setAlpha(1f);
                    mBtnSure.setEnabled(true);
                } else {
                    mBtnSure.setAlpha(0.5f);
                    mBtnSure.setEnabled(false);
                }
            }
        });

        // Makes the two agreement phrases blue, underlined links that open AgreementActivity; the
        // isPrivacy extra tells it which text to show.
        SpannableText.setClickableSpan(agreementTv, "用户协议", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, AgreementActivity.class);
                intent.putExtra("isPrivacy", false);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        });
        // The separator is appended between the two setClickableSpan calls so that the second link
        // text follows it.
        agreementTv.append("和");
        SpannableText.setClickableSpan(agreementTv, "隐私协议", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, AgreementActivity.class);
                intent.putExtra("isPrivacy", true);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        });
    }

    /**
     * Copies the cached organization and user onto the form; a code is stored only when its
     * display value is present, otherwise it is set to "" so later checks treat that level as
     * unselected.
     */
    private void fillOriginData() {
        Org org = HyrApplication.hyrApplication.getCurrentUser().getOrgan();
        String prvince = org.getProvince_name();
        String city = org.getCity_name();

        // Province and city use the display name to decide, but the district branch below uses the
        // district code itself.
        if (TextUtils.isEmpty(prvince)){
            mProvinceCode = "";
        }else {
            mProvinceCode = org.getProvince();
            provinceTv.setText(prvince);
        }

        if (TextUtils.isEmpty(city)){
            mCityCode = "";
        }else {
            cityTv.setText(city);
            mCityCode = org.getCity();
        }
        if (TextUtils.isEmpty(org.getDistrict())){
            mDistrictCode = "";
        }else {
            districtTv.setText(org.getDistrict_name());
            mDistrictCode = org.getDistrict();
        }

        String company = org.getName();
        if (!TextUtils.isEmpty(company)) {
            mEtCompany.setText(company);
        }
        // The company name cannot be edited in the profile modes, whether or not a name was filled
        // in.
        mEtCompany.setFocusable(false);

        companyAddressEt.setText(org.getAddress());
        aboutCompanyEt.setText(org.getAbout());
        mEtName.setText(HyrApplication.getApplication().getCurrentUser().getRealname());
        emailEt.setText(HyrApplication.getApplication().getCurrentUser().getEmail());

        // A present license marks the photo as already uploaded by putting its stored picture path
        // in the tag that sure() requires.
        if (HyrApplication.getApplication().getCurrentUser().getLicense() != null) {
            userIDPhotoTv.setTag(HyrApplication.getApplication().getCurrentUser().getLicense().getId_card_pic());
            userIDPhotoTv.setText("已上传");
        }
    }

    /**
     * Dispatches every click on this screen by view id; unknown ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title://
                finish();
                break;
            // cityType is set after startActivityForResult, which is still in time because the
            // result is only delivered after this handler returns.
            case R.id.layout_province://省
                Intent intent = new Intent(mContext, SelectActivity.class);
                intent.putExtra("title", "省");
                intent.putExtra("type", 0);
                intent.putExtra("mode", false);
                intent.putExtra("cityType", SelectActivity.CityType.PROVINCE);
                startActivityForResult(intent, REQUEST_CODE_CITY);
                cityType = SelectActivity.CityType.PROVINCE;
                break;
            case R.id.layout_city://市
                Intent cityIntent = new Intent(mContext, SelectActivity.class);
                cityIntent.putExtra("title", "市");
                cityIntent.putExtra("type", 0);
                cityIntent.putExtra("mode", false);
                cityIntent.putExtra("cityType", SelectActivity.CityType.CITY);
                // The city list is filtered by the current province code; with no province chosen,
                // mProvinceCode is sent as it stands (null or empty).
                cityIntent.putExtra("pid", mProvinceCode);
                startActivityForResult(cityIntent, REQUEST_CODE_CITY);
                cityType = SelectActivity.CityType.CITY;
                break;

            case R.id.layout_district://区
                getDistrict();
                break;

            case R.id.btn_sure:
                sure();
                break;
            case R.id.btn_verify_code:
                // The button works only with an 11-character number and a network connection;
                // either failure shows a toast and sends nothing.
                String phoneNumber = mEtPhoneNumber.getText().toString().trim();
                if (phoneNumValid(phoneNumber)) {
                    if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                        // The observer is created once and reused; it is registered on each tap
                        // and unregistered either when an SMS reaches mHandler or when the
                        // countdown ends.
                        if (mSmsObserver == null) {
                            mSmsObserver = new SMSObserver(mContext, getContentResolver(),
                                    mHandler);
                        }
                        getContentResolver().registerContentObserver(MessageConstant.CONTENT_URI, true, mSmsObserver);
                        captchaCreate(phoneNumber);
                    } else {
                        ToastUtils.show(mContext, R.string.tip_no_net);
                    }
                } else {
                    ToastUtils.show(mContext, getString(R.string.login_phone_number_invalid_tip));
                }
                break;

            // The capture, crop and upload sequence needs external storage because both image
            // files live in its temp directory.
            case R.id.upload_photo://上传身份证照片
                if (!SDCardUtils.isExistSDCard()) {
                    ToastUtils.show(mContext, "未找到SD卡");
                    return;
                }

                // Fixed file names are reused on every attempt, so leftover files from an earlier
                // attempt are deleted first.
                String idPhotoStr = SDCardUtils.getTempDir() + File.separator + "idPhoto.jpeg";
                String idPhotoCropStr = SDCardUtils.getTempDir() + File.separator + "idPhotoCrop.jpeg";
                File idPhotoFile = new File(idPhotoStr);
                File idPhotoCropFile = new File(idPhotoCropStr);
                if (idPhotoFile.exists()) {
                    idPhotoFile.delete();
                }
                if (idPhotoCropFile.exists()) {
                    idPhotoCropFile.delete();
                }

                // These fields must be set before capture starts, because crop() reads idPhoto and
                // the upload step reads idPhotoCrop when the later results come back.
                idPhoto = Uri.fromFile(idPhotoFile);
                idPhotoCrop = Uri.fromFile(idPhotoCropFile);

                // The camera writes the full image to idPhoto; onActivityResult then chains into
                // crop() once the result is RESULT_OK.
                capture(REQUEST_CODE_CAPTURE, idPhoto);
                break;
            default:
                break;
        }
    }


    /**
     * Loads the districts of the chosen city from the server and opens a single-choice selector
     * with them; the pick arrives in onActivityResult under request code 34.
     */
    private void getDistrict() {
        // Both province and city must be chosen, since districts are requested by city code alone
        // and the selector needs a city to list.
        if (TextUtils.isEmpty(mProvinceCode) || TextUtils.isEmpty(mCityCode)) {
            ToastUtils.show(mContext, "请先选择省市");
        } else {
            mProDialog.setMsg("正在获取区");
            mProDialog.show();
            DataSync dataSync = new DataSync(mContext);
            // The listener receives the raw response string, which is parsed as JSON with a code
            // field where 0 means success.
            dataSync.getDistricts(mCityCode, new DataSync.DataSyncListener() {
                @Override
                public void onResponse(Object data) {
                    Log.v(TAG, (String) data);
                    mProDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject((String) data);
                        int code = json.getInt("code");
                        // Any other code shows the server's message; parse errors are only printed
                        // and leave the dialog dismissed with nothing opened.
                        if (code == 0) {
                            String ds = json.getString("data");
                            List<District> dist = new Gson().fromJson(ds, new TypeToken<List<District>>() {
                            }.getType());
                            List<SelectInfo> list = new ArrayList<SelectInfo>();
                            // Each district becomes a SelectInfo whose first value is its position
                            // in the list, for example the third district gets 2, alongside its id
                            // and name.
                            for (int i = 0; i < dist.size(); i++) {
                                list.add(new SelectInfo(i, dist.get(i).getId(), dist.get(i).getName(), 0));
                            }
                            Intent intent = new Intent(mContext, SelectActivity.class);
                            intent.putExtra("title", "选择区");
                            intent.putExtra("type", 1);
                            intent.putParcelableArrayListExtra("list", (ArrayList) list);
                            intent.putExtra("mode", 0);
                            startActivityForResult(intent, 34);
                        } else {
                            ToastUtils.show(mContext, json.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Network failure dismisses the progress dialog and tells the user the request
                // failed.
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProDialog.dismiss();
                    ToastUtils.show(mContext, R.string.error_net_failed);
                    error.printStackTrace();
                }
            });
        }


    }

    //拍照
    private void capture(int requst, Uri uri) {
        //隐式启动MediaStore自带的拍照应用-调用时一定定义一个外出宇存放照片数据的Uri对象
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The image is written to the URI given in EXTRA_OUTPUT rather than returned in the result
        // intent, which is why onActivityResult reads nothing from data for this request.
        intent.putExtra("return-data", false);    //设置为true，返回data数据是消息缓存数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  //为true是uri无效
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);   //关闭脸部识别
        startActivityForResult(intent, requst);     //处于監听事件的REQUEST_CAPURE中
    }

    //裁剪
    private void crop() {
        // Crops the captured idPhoto to a square 600 by 600 image written to idPhotoCrop; the crop
        // result then triggers the upload.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(idPhoto, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);  //X方向的比例
        intent.putExtra("aspectY", 1);
        // With aspectX and aspectY both 1, the crop box is square and scaled to these output
        // dimensions.
        intent.putExtra("outputX", 600);	//截取区域的宽
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        // The upload step reads this file's path, so the crop must write here rather than return
        // bitmap data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, idPhotoCrop);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "jpeg");
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * Checks fields in a fixed order, showing a toast and returning on the first failure: company,
     * province and city, address, introduction, name, phone, code, email, and uploaded photo; the
     * district is optional.
     */
    private void sure() {
        String companyStr = mEtCompany.getText().toString().trim();
        if (TextUtils.isEmpty(companyStr)) {
            ToastUtils.show(mContext, "公司名称不能为空");
            return;
        }

        // Only province and city are required here, so an empty mDistrictCode is passed to the
        // server as it stands.
        if (TextUtils.isEmpty(mProvinceCode)
                || TextUtils.isEmpty(mCityCode)
                ) {
            ToastUtils.show(mContext, "省市不能为空");
            return;
        }

        String companyAddressStr = companyAddressEt.getText().toString().trim();
        if (TextUtils.isEmpty(companyAddressStr)) {
            ToastUtils.show(mContext, "请填写公司详细地址");
            return;
        }

        String aboutCompanyStr = aboutCompanyEt.getText().toString().trim();
        if (TextUtils.isEmpty(aboutCompanyStr)) {
            ToastUtils.show(mContext, "公司简介不能为空");
            return;
        }

        String nameStr = mEtName.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
            ToastUtils.show(mContext, "姓名不能为空");
            return;
        }


        String phoneNumberStr = mEtPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumberStr)) {
            ToastUtils.show(mContext, "手机号不能为空");
            return;
        }


        String verifyCodeStr = mEtVerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCodeStr)) {
            ToastUtils.show(mContext, "验证码不能为空");
            return;
        }

        String emailStr = emailEt.getText().toString().trim();
        if (TextUtils.isEmpty(emailStr)) {
            ToastUtils.show(mContext, "电子邮件不能为空");
            return;
        } else {
            // Accepts a local part of word characters and the listed symbols, with single dots
            // between runs, then "@" and one or more dot-terminated labels before a final label
            // that starts and ends with a word character; for example a.b@x-y.cn matches, while
            // a@b fails for lacking a dot after "@".
            String check = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(emailStr);
            boolean isMatched = matcher.matches();
            if (!isMatched) {
                ToastUtils.show(mContext, "您的电子邮件地址不符合要求");
                return;
            }
        }

        // The tag set by fillOriginData or by a successful upload is the proof of an uploaded
        // photo; a null tag also counts as empty.
        if (TextUtils.isEmpty((String) userIDPhotoTv.getTag())) {
            ToastUtils.show(mContext, "请上传联系人身份证照片");
            return;
        }
        // The progress dialog shown below is dismissed by whichever request callback finishes.
        final String userIDPhotoStr = userIDPhotoTv.getTag().toString().trim();
        mProDialog.setMsg(getString(R.string.committing));
        mProDialog.show();

        // Without a mode extra this is a new registration; otherwise the mode chooses between
        // completing and editing the profile.
        if (getIntent().getStringExtra("modetype") != null) {

            if ("901".equals(getIntent().getStringExtra("modetype"))) {
                mTvTitle.setText("完善资料");
                completeUser(nameStr,
                        phoneNumberStr,
                        verifyCodeStr,
                        companyStr,
                        companyAddressStr,
                        aboutCompanyStr,
                        mProvinceCode, mCityCode, mDistrictCode,
                        emailStr,
                        userIDPhotoStr);
            } else if ("editUserInfo".equals(getIntent().getStringExtra("modetype"))) {
                editUserInfo(
                        nameStr,
                        companyStr,
                        companyAddressStr,
                        aboutCompanyStr,
                        mProvinceCode, mCityCode, mDistrictCode,
                        emailStr,
                        userIDPhotoStr);
            }


        } else {
            // The phone number and verify code are passed in the loginname and password positions.
            userCreate(nameStr,
                    phoneNumberStr,
                    verifyCodeStr,
                    companyStr,
                    companyAddressStr,
                    aboutCompanyStr,
                    mProvinceCode, mCityCode, mDistrictCode,
                    emailStr,
                    userIDPhotoStr);

        }


    }

    /**
     * Checks length only: any non-empty string of exactly 11 characters passes, so 12345678901 is
     * valid and a 10-digit number is not.
     */
    private boolean phoneNumValid(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Acts only on an SMS whose body contains both configured marker strings, so unrelated
     * messages leave the code field unchanged.
     */
    private void fillCode(String body) {
        if (body.contains(getString(R.string.sms_body_contain_authcode))
                && body.contains(getString(R.string.sms_body_contain_company))) {

            try {
                // Takes the first six characters after the first colon; for a body "...:123456,
                // ..." the code is 123456. A body without a colon or with fewer than six
                // characters after it throws, and the catch shows a format-error toast instead.
                String[] str = body.split(":");
                String authCode = str[1].substring(0, 6);
                mEtVerifyCode.setText(authCode);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.sms_body_format_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取验证码
     */
    private void captchaCreate(String phoneNumber) {
        // Starts the 60-second countdown before the request, so the button is disabled at once and
        // is only re-enabled early through resetCount on failure.
        startCount();
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, response);
                mProDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // A code of 0 leaves the countdown running; any other code stops it, restores
                    // the button and shows the server message.
                    if (code != 0) {
                        resetCount();
                        ToastUtils.show(mContext, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // Any network error also restores the button so the user can request a new code straight
        // away.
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
        params.put("phone", phoneNumber);
        // The request always sends an empty type alongside the phone number.
        params.put("type", "");

        DataSync dataSync = new DataSync(mContext);
        dataSync.captchaCreate(params, responseListener, errorListener);
    }


    /**
     * 注册
     */
    private void userCreate(String realname, String loginname, String password, String orgname,
                            String orgaddress, String orgabout, String province, String city, String district,
                            String email, String fileid) {
        // Sends the registration; on code 0 it shows success and closes the screen, leaving the
        // user to sign in elsewhere.
        DataSync dataSync = new DataSync(mContext);
        dataSync.userCreate(realname, loginname, password, orgname, orgaddress,
                orgabout, province, city, district, email, fileid,
                new DataSync.DataSyncListener() {
                    @Override
                    public void onResponse(Object data) {
                        Log.v(TAG, (String) data);
                        mProDialog.dismiss();
                        JSONObject json;
                        try {
                            json = new JSONObject((String) data);
                            int code = json.getInt("code");
                            if (code == 0) {
                                ToastUtils.show(mContext, getString(R.string.register_success));
                                finish();
                            } else {
                                String msg = json.getString("message");
                                // A server message containing "<br/>" is shown in a dialog with
                                // the breaks replaced by commas, plus a call and a back button;
                                // other messages become a toast.
                                if (msg.contains("<br/>")) {
                                    String meg = msg.replace("<br/>", ",");
                                    mMessageDialog = new MessageDialog(mContext, meg, true,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mMessageDialog.dismiss();
                                                    // The call button opens the dialer with a fixed
                                                    // number already filled in rather than placing the
                                                    // call directly.
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_DIAL);
                                                    Uri data = Uri.parse("tel:4000000000");
                                                    intent.setData(data);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                }
                                            }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMessageDialog.dismiss();

                                        }
                                    });
                                    mMessageDialog.setCall("呼叫");
                                    mMessageDialog.setBack("返回");
                                    mMessageDialog.show();
                                } else {
                                    ToastUtils.show(mContext, json.getString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProDialog.dismiss();
                        ToastUtils.show(mContext, R.string.tip_no_net);
                        error.printStackTrace();
                    }
                });
    }


    /**
     * 修改个人信息
     */
    private void editUserInfo(String realname,
                              String orgname, String address, String about,
                              String province, String city, String district,
                              String email, String idCardPic
    ) {
        // Sends the edited profile without phone or verify code, because the phone is fixed in
        // this mode.
        DataSync dataSync = new DataSync(mContext);
        dataSync.editUserInfo(realname,

                orgname, address, about,
                province, city, district,
                email, idCardPic, new DataSync.DataSyncListener() {
                    @Override
                    public void onResponse(Object data) {
                        Log.v(TAG, (String) data);
                        mProDialog.dismiss();
                        JSONObject json;
                        try {
                            json = new JSONObject((String) data);
                            int code = json.getInt("code");
                            if (code == 0) {
                                // On success the SIM serial number is saved to preferences before
                                // the returned user is parsed and stored.
                                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                PrefUtils.saveStringPreferences(mContext, "hyr_manager", "sim_serial_number", tm.getSimSerialNumber());
                                String userData = json.getString("data");
                                User user = new Gson().fromJson(userData, User.class);
                                HyrApplication.hyrApplication.setUser(user);
                                // The returned user JSON is both set on the application and saved
                                // under "key_user_json" in the "hyr_manager" preferences.
                                PrefUtils.saveStringPreferences(mContext, "hyr_manager", "key_user_json", userData);

                                // RESULT_OK tells the calling screen the profile changed before
                                // this screen closes.
                                setResult(Activity.RESULT_OK);
                                finish();

                            } else {
                                ToastUtils.show(mContext, json.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProDialog.dismiss();
                        ToastUtils.show(mContext, R.string.error_net_failed);
                        error.printStackTrace();
                    }
                });
    }


    /**
     * 完善资料
     */
    private void completeUser(String realname, String loginname, String password, String orgname,
                              String orgaddress, String orgabout, String province, String city, String district,
                              String email, String fileid
    ) {
        // Sends the completed profile; on success it replaces the current user with the server's
        // copy and goes to MainActivity.
        DataSync dataSync = new DataSync(mContext);

        dataSync.completeUser(realname, loginname, password, orgname, orgaddress,
                orgabout, province, city, district, email, fileid,
                new DataSync.DataSyncListener() {
                    @Override
                    public void onResponse(Object data) {
                        Log.v("RegisterActivityCOMPLE:", (String) data);
                        mProDialog.dismiss();
                        JSONObject json;
                        try {
                            json = new JSONObject((String) data);
                            int code = json.getInt("code");
                            if (code == 0) {
                                ToastUtils.show(mContext, R.string.register_success);

                                // The token is read before setUser replaces the current user, so
                                // it can be carried over to the new object.
                                User currentUser = HyrApplication.hyrApplication.getCurrentUser();
                                String token = currentUser.getToken();

                                String userData = json.getString("data");
                                User user = new Gson().fromJson(userData, User.class);
                                // The returned user is given the old token before it is stored.
                                user.setToken(token);
                                //保存完后台返回用户信息
                                HyrApplication.hyrApplication.setUser(user);

                                // MainActivity is started before this screen finishes, so the user
                                // lands on the main screen instead of the one below.
                                Intent intent =
                                        new Intent(RegisterActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtils.show(mContext, json.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProDialog.dismiss();
                        ToastUtils.show(mContext, R.string.tip_no_net);
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Disables the code button and counts down 60 seconds in one-second ticks, labelling the
     * button with the seconds left.
     */
    private void startCount() {
        mBtnVerifyCode.setEnabled(false);
        // 60000 ms total with a 1000 ms interval gives one onTick per second until onFinish.
        mTimeCount = new TimeCount(60000, 1000);
        mTimeCount.start();
    }

    /**
     * Cancels the countdown, re-enables the button and restores its original label; the SMS
     * observer is left registered.
     */
    private void resetCount() {
        mTimeCount.cancel();
        mBtnVerifyCode.setEnabled(true);
        mBtnVerifyCode.setText(R.string.login_get_auth_code);
    }

    /**
     * Inner countdown that updates the code button and, when time runs out, stops listening for
     * SMS.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Unregistering here stops the observer from filling in a code after the request
            // window has closed.
            if (mSmsObserver != null) {
                getContentResolver().unregisterContentObserver(mSmsObserver);
                mSmsObserver = null;
            }
            mBtnVerifyCode.setText(getString(R.string.login_again_get_auth_code));
            mBtnVerifyCode.setEnabled(true);
        }

        /**
         * The remaining milliseconds are shown in whole seconds, so 42500 ms left shows 42.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            mBtnVerifyCode.setText(String.format(getString(R.string.login_auth_code_second),
                    millisUntilFinished / 1000));
        }

    }

    /**
     * Ignores every result that is not RESULT_OK, so a cancelled selector, camera or crop leaves
     * the current values unchanged.
     */
    @Override
    protected void onActivityResult(int requstCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requstCode == REQUEST_CODE_CITY) {
                @SuppressWarnings("unchecked")
                ArrayList<City> list = (ArrayList<City>) data.getSerializableExtra("result");
                // An empty selection clears only the code of the level that was being picked, and
                // leaves its label text as it was.
                if (list == null || list.size() == 0 || list.get(0) == null) {
                    if (cityType == SelectActivity.CityType.PROVINCE) {
                        mProvinceCode = "";
                    } else if (cityType == SelectActivity.CityType.CITY) {
                        mCityCode = "";
                    }
                } else {
                    // Only the first entry of the result list is used.
                    City city = list.get(0);
                    if (cityType == SelectActivity.CityType.PROVINCE) {
                        // A different province invalidates the chosen city and district, so their
                        // codes and labels are cleared before the new province is stored. Choosing
                        // the same province again keeps them.
                        if (!city.province.getId().equals(mProvinceCode)) {
                            mCityCode = "";
                            cityTv.setText(null);
                            mDistrictCode = "";
                            districtTv.setText(null);
                        }
                        mProvinceCode = city.province.getId();
                        provinceTv.setText(city.province.getName());
                    } else if (cityType == SelectActivity.CityType.CITY) {
                        // Likewise a different city invalidates the chosen district.
                        if (!city.getId().equals(mCityCode)) {
                            mDistrictCode = "";
                            districtTv.setText(null);
                        }
                        mCityCode = city.getId();
                        cityTv.setText(city.getName());
                    }
                }
            } else if (requstCode == REQUEST_CODE_CAPTURE) {
                // A finished capture goes straight to cropping; the image file is read from
                // idPhoto, not from the result intent.
                crop();
            } else if (requstCode == REQUEST_CODE_CROP) {
                // The cropped file at idPhotoCrop is uploaded, and its returned path becomes the
                // tag that sure() sends as the photo reference.
                mProDialog.setMsg("正在上传照片…");
                mProDialog.show();
                // The listener gets a null JSONObject when the upload failed and shows a retry
                // message.
                UploadImageUtil.uploadImage("hyr.mobile.uploadImageReturnPath", false, idPhotoCrop.getPath(), new UploadImageUtil.OnUploadImageListener() {//上传照片
                    @Override
                    public void onUploaded(JSONObject jsonObject) {
                        mProDialog.dismiss();
                        if (jsonObject == null) {
                            ToastUtils.show(mContext, "照片上传失败,请重试一次");
                        } else {
                            try {
                                // Success needs code 0 both at the top level and in data.file;
                                // only then is ossFilePath stored.
                                if (jsonObject.getInt("code") == 0
                                        && jsonObject.getJSONObject("data").getJSONObject("file").getInt("code") == 0) {
                                    // The tag is set before the label text, so the label reads as
                                    // uploaded only once a path is stored.
                                    userIDPhotoTv.setTag(jsonObject.getJSONObject("data").getJSONObject("file").getString("ossFilePath"));
                                    userIDPhotoTv.setText("已上传");
                                } else {
                                    ToastUtils.show(mContext, "上传失败，请重试一次");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.show(mContext, "服务器数据异常");
                            }
                        }
                    }
                });
                LogUtils.v("图片采集成功");
            } else if (requstCode == 34) {//区
                // District picks come back as SelectInfo items, and the first one sets both the
                // district code and its label.
                @SuppressWarnings("unchecked")
                ArrayList<SelectInfo> list = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
                if (list != null && list.size() != 0 && list.get(0) != null) {
                    SelectInfo info = list.get(0);
                    mDistrictCode = info.getId();
                    districtTv.setText(info.getName());
                }
            }

        }
    }


    /**
     * Fetches the organization for the given code, caches it on the current user so a later open
     * can use fillOriginData, and fills province, city and company.
     */
    private void getOrgInfo(String orgcode) {
        mProDialog.setMsg("正在获取机构信息");
        mProDialog.show();
        DataSync dataSync = new DataSync(mContext);
        dataSync.getOrgInfo(orgcode, new DataSync.DataSyncListener() {
            @Override
            public void onResponse(Object data) {
                mProDialog.dismiss();
                Log.v("GETORG", (String) data);
                mProDialog.dismiss();
                JSONObject json;
                try {
                    json = new JSONObject((String) data);
                    int code = json.getInt("code");
                    // Province, city and company are filled here, but unlike fillOriginData the
                    // district, address, introduction, name, email and photo are not filled.
                    if (code == 0) {
                        isWrite = false;
                        String ds = json.getString("data");
                        Org org = new Gson().fromJson(ds, Org.class);
                        // Caching the parsed organization on the current user makes the next
                        // onCreate in a profile mode skip this request.
                        HyrApplication.hyrApplication.getCurrentUser().setOrgan(org);
                        String prvince = org.getProvince_name();
                        String city = org.getCity_name();

                        // A code is stored only when its display name is present; otherwise it is
                        // set to "" and the level counts as unselected.
                        if (TextUtils.isEmpty(prvince)) {
                            mProvinceCode = "";
                        } else {
                            mProvinceCode = org.getProvince();
                            provinceTv.setText(prvince);
                        }

                        if (TextUtils.isEmpty(city)) {
                            mCityCode = "";
                        } else {
                            cityTv.setText(city);
                            mCityCode = org.getCity();
                        }

                        String company = org.getName();
                        if (!TextUtils.isEmpty(company)) {
                            mEtCompany.setText(company);
                        }
                        // The company field is locked whenever the lookup succeeds, whether or not
                        // a name came back.
                        mEtCompany.setFocusable(false);

                        org.getAddress();

                    } else {
                        // On a non-zero code nothing is shown to the user, and the form stays
                        // empty.
                        isWrite = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A network error shows the no-network toast and leaves the form unfilled and the
            // company field editable.
            @Override
            public void onErrorResponse(VolleyError error) {
                mProDialog.dismiss();
                ToastUtils.show(mContext, R.string.tip_no_net);
                error.printStackTrace();

            }
        });
    }
}
