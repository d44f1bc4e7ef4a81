/*
 * Lets the current user edit their personal and company profile and submit it to the server.
 * onCreate fills the form from the user held by HyrApplication and keeps province, city and
 * company type as codes in fields, while the matching TextViews only show names. The two selector
 * rows open SelectActivity with request codes 32 and 33, and onActivityResult writes the chosen
 * codes and labels back. The confirm button validates the form, shows the progress dialog and
 * calls userEdit. When the server answers with code 0, the returned user replaces the stored one
 * but keeps the old token, and the screen then leaves according to the "modetype" extra.
 */
package cn.com.teltalix.zeyi.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.CompanyTypeHelper;
import cn.com.teltalix.zeyi.common.utils.PrefUtils;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.entity.User;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserEditActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "UserEditActivity";

    private TextView mTvTitle;
    private TextView mTvProvinceCity;
    private TextView mTvCompanyType;
    private TextView mTvRatio;

    private CheckBox mCbInvoice;
    private EditText mEtTaxRatio;
    private Button mBtnSure;

    private EditText mEtSign;//签名
    private EditText mEtName;
    private EditText mEtId;
    private EditText mEtCompanyName;
    private EditText mEtDepartment;
    private EditText mEtAbout;//公司简介

    private Context mContext;

    /**
     * These codes, not the label text, are what validation checks and what userEdit sends; they
     * stay null if the current user has no organ and no selection has been made.
     */
    private String mProvinceCode;
    private String mCityCode;
    private String mCompanyType;

    /**
     * Created at the end of onCreate, shown just before userEdit and dismissed in both network
     * callbacks.
     */
    private ProDialog mProDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        mContext = this;

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mEtSign = (EditText) findViewById(R.id.et_sign);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtId = (EditText) findViewById(R.id.et_id);
        mTvProvinceCity = (TextView) findViewById(R.id.tv_province_city);
        mTvCompanyType = (TextView) findViewById(R.id.tv_company_type);
        mEtCompanyName = (EditText) findViewById(R.id.et_company_name);
        mEtDepartment = (EditText) findViewById(R.id.et_department);
        mCbInvoice = (CheckBox) findViewById(R.id.cb_invoice);
        mEtTaxRatio = (EditText) findViewById(R.id.et_tax_ratio);
        mTvRatio = (TextView) findViewById(R.id.tv_ratio);
        mEtAbout = (EditText) findViewById(R.id.et_about);
        mBtnSure = (Button) findViewById(R.id.btn_sure);

        // If there is no current user, every field keeps its layout default and the code fields
        // stay null, so confirming fails until province, city and company type are picked.
        User user = HyrApplication.hyrApplication.getCurrentUser();
        if (user != null) {
            String sign = user.getOrgan() != null ? user.getOrgan().getSign() : null;
            if (!TextUtils.isEmpty(sign)) {
                mEtSign.setText(sign);
                // Moves the cursor to the end of the prefilled signature.
                mEtSign.setSelection(mEtSign.length());
            }
            String name = user.getRealname();
            if (!TextUtils.isEmpty(name))
                mEtName.setText(name);

            String idCard = user.getId_card();
            if (!TextUtils.isEmpty(idCard))
                mEtId.setText(idCard);
            String department = user.getDepartment();
            if (!TextUtils.isEmpty(department))
                mEtDepartment.setText(department);

            if (user.getOrgan() != null) {
                mProvinceCode = user.getOrgan().getProvince();
                mCityCode = user.getOrgan().getCity();
                mCompanyType = user.getOrgan().getCompany_type();
                String companyName = user.getOrgan().getName();
                if (!TextUtils.isEmpty(companyName))
                    mEtCompanyName.setText(companyName);
                String provinceName = user.getOrgan().getProvince_name();
                String cityName = user.getOrgan().getCity_name();
                // Builds the location label from whichever names exist: both give "Hubei,Wuhan",
                // only a city gives "Wuhan", and neither gives an empty label.
                if (TextUtils.isEmpty(provinceName)) {
                    if (TextUtils.isEmpty(cityName)) {
                        mTvProvinceCity.setText("");
                    } else {
                        mTvProvinceCity.setText(cityName);
                    }
                } else {
                    if (TextUtils.isEmpty(cityName)) {
                        mTvProvinceCity.setText(provinceName);
                    } else {
                        mTvProvinceCity.setText(provinceName + "," + cityName);
                    }
                }
                String companyType = user.getOrgan().getCompany_type();
                if (!TextUtils.isEmpty(companyType)) {
                    // The stored value is a type code; CompanyTypeHelper turns it into the text
                    // shown.
                    mTvCompanyType.setText(CompanyTypeHelper.getCompanyType(mContext, companyType));
                }
                // "0" hides the tax ratio fields and "1" shows and fills them; any other value
                // leaves the checkbox and visibility as the layout set them.
                String isReceipt = user.getOrgan().getIs_receipt();
                if (!TextUtils.isEmpty(isReceipt)) {
                    if ("0".equals(isReceipt)) {
                        mCbInvoice.setChecked(false);
                        mEtTaxRatio.setVisibility(View.GONE);
                        mTvRatio.setVisibility(View.GONE);
                    } else if ("1".equals(isReceipt)) {
                        mCbInvoice.setChecked(true);
                        mEtTaxRatio.setVisibility(View.VISIBLE);
                        mTvRatio.setVisibility(View.VISIBLE);
                        String taxRatio = user.getOrgan().getTax_ratio();
                        if (!TextUtils.isEmpty(taxRatio))
                            mEtTaxRatio.setText(taxRatio);
                    }
                }
                String about = user.getOrgan().getAbout();
                if (!TextUtils.isEmpty(about))
                    mEtAbout.setText(about);
            }
        }

        // Registered after the prefill, so the setChecked calls above do not reach this listener;
        // that is why the prefill sets visibility itself.
        mCbInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtTaxRatio.setVisibility(View.VISIBLE);
                    mTvRatio.setVisibility(View.VISIBLE);
                } else {
                    mEtTaxRatio.setVisibility(View.GONE);
                    mTvRatio.setVisibility(View.GONE);
                }
            }
        });

        mTvTitle.setOnClickListener(this);
        mTvProvinceCity.setOnClickListener(this);
        mTvCompanyType.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);

        mProDialog = new ProDialog(mContext, getString(R.string.committing));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title) {
            // With no "modetype" extra the back title just closes the screen; with "903" it opens
            // LoginActivity instead; with any other value the click does nothing.
            if (getIntent().getStringExtra("modetype") != null) {
                if ("903".equals(getIntent().getStringExtra("modetype"))) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                finish();
            }
        } else if (v.getId() == R.id.tv_province_city) {
            Intent intent = new Intent(mContext, SelectActivity.class);
            // Request code 32 is matched in onActivityResult, which reads a list of City objects
            // back.
            intent.putExtra("type", 0);
            intent.putExtra("mode", false);
            startActivityForResult(intent, 32);
        } else if (v.getId() == R.id.tv_company_type) {
            Intent intent = new Intent(mContext, SelectActivity.class);
            intent.putExtra("title", "公司类型");
            intent.putExtra("type", 1);
            // Passes the selectable company types to the picker; the result comes back under
            // request code 33.
            intent.putParcelableArrayListExtra("list", (ArrayList) CompanyTypeHelper.getCompanyTypeList());
            intent.putExtra("mode", 0);
            startActivityForResult(intent, 33);
        } else if (v.getId() == R.id.btn_sure) {
            String name = mEtName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(mContext, "姓名不能为空");
                return;
            }
            // Checks the stored codes, so a label without codes still counts as empty.
            if (TextUtils.isEmpty(mProvinceCode) || TextUtils.isEmpty(mCityCode)) {
                ToastUtils.show(mContext, "省市不能为空");
                return;
            }
            if (TextUtils.isEmpty(mCompanyType)) {
                ToastUtils.show(mContext, "公司类型不能为空");
                return;
            }
            // An unchecked invoice box always sends "0" for both values, so a tax ratio typed
            // earlier is not sent.
            String isReceipt = "0";
            String taxRatio = "0";
            if (mCbInvoice.isChecked()) {
                isReceipt = "1";
                taxRatio = mEtTaxRatio.getText().toString().trim();
                if (TextUtils.isEmpty(taxRatio)) {
                    ToastUtils.show(mContext, "发票税率不能为空");
                    return;
                }
                // The accepted range is 1 to 17 inclusive: "17" passes, while "0" and "18" are
                // rejected.
                if (Integer.valueOf(taxRatio) < 1 || Integer.valueOf(taxRatio) > 17) {
                    ToastUtils.show(mContext, "发票税率范围是：1-17");
                    return;
                }
            }
            String companyName = mEtCompanyName.getText().toString().trim();
            if (TextUtils.isEmpty(companyName)) {
                ToastUtils.show(mContext, "公司名称不能为空");
                return;
            }
            String department = mEtDepartment.getText().toString().trim();
            if (TextUtils.isEmpty(department)) {
                ToastUtils.show(mContext, "部门职务不能为空");
                return;
            }

            // ID card, signature and about are optional and may be sent as empty strings.
            String idCard = mEtId.getText().toString().trim();
            String sign = mEtSign.getText().toString().trim();
            String about = mEtAbout.getText().toString().trim();

            // The dialog blocks further taps while the request runs; each callback dismisses it.
            mProDialog.show();
            // companyName fills the name parameter of userEdit, and the person's name goes in as
            // realName.
            userEdit(mProvinceCode, mCityCode, companyName, mCompanyType, name, idCard, isReceipt, taxRatio, department, sign, about);
        }
    }

    private void userEdit(String provinceCode, String cityCode, String name, String companyType, String realName, String idCard, String isReceipt, String taxRatio, String department, String sign, String about) {
        new DataSync(mContext).userEdit(provinceCode, cityCode, name, companyType, realName, idCard, isReceipt, taxRatio, department, sign, about, new DataSync.DataSyncListener() {
            @Override
            public void onResponse(Object response) {
                // The response is cast to String here and again below, so DataSync must deliver
                // the body as text.
                Log.v(TAG, (String) response);
                mProDialog.dismiss();
                try {
                    // Expects an object with an integer "code", plus "data" on success or
                    // "message" on failure.
                    JSONObject responseJson = new JSONObject((String) response);
                    int code = responseJson.getInt("code");
                    if (code == 0) {
                        String dataJson = responseJson.getString("data");
                        // The token is read before setUser replaces the current user, and is then
                        // copied onto the parsed user so the session token survives the swap.
                        String token = HyrApplication.hyrApplication.getCurrentUser().getToken(); //更新之前先保存tokens
                        User user = new Gson().fromJson(dataJson, User.class);
                        user.setToken(token);
                        HyrApplication.hyrApplication.setUser(user);
                        // Stores the raw data JSON without the copied token; only the in-memory
                        // user carries it.
                        PrefUtils.saveStringPreferences(mContext, "hyr_manager", "key_user_json", dataJson);
                        ToastUtils.show(mContext, getString(R.string.user_edit_success));
                        // Leaves the same way the back title does, except that "903" goes on to
                        // MainActivity and a missing extra reports RESULT_OK to the caller.
                        if (getIntent().getStringExtra("modetype") != null) {
                            if ("903".equals(getIntent().getStringExtra("modetype"))) {
                                Intent intent = new Intent(mContext, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        // A non-zero code shows the server's message and keeps the form open for
                        // another try.
                        ToastUtils.show(mContext, responseJson.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any transport failure shows the generic no-network tip and leaves the form as it
                // was.
                mProDialog.dismiss();
                ToastUtils.show(mContext, R.string.tip_no_net);
                error.printStackTrace();
            }
        });

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the current codes and labels untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 33) {
                // Only the first selected item is used; an empty result clears the type, so
                // confirming will then ask for it again.
                ArrayList<SelectInfo> list = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
                if (list != null && list.size() != 0 && list.get(0) != null) {
                    mTvCompanyType.setText(list.get(0).getName());
                    mCompanyType = list.get(0).getId();
                } else {
                    mTvCompanyType.setText("");
                    mCompanyType = "";
                }
            } else if (requestCode == 32) {
                ArrayList<City> cityList = (ArrayList<City>) data.getSerializableExtra("result");
                if (cityList != null && cityList.size() != 0 && cityList.get(0) != null) {
                    City city = cityList.get(0);
                    // The province code and name come from the province object attached to the
                    // chosen city, so one pick sets both codes.
                    mProvinceCode = city.province.getId();
                    mCityCode = city.getId();
                    // Uses the same comma-joined form that onCreate builds when both names exist.
                    mTvProvinceCity.setText(city.province.getName() + "," + city.getName());
                } else {
                    mProvinceCode = "";
                    mCityCode = "";
                    mTvProvinceCity.setText("");
                }
            }
        }
    }
}
