/*
 * Settings screen as a fragment. onCreateView binds the views and fills the name and company from
 * HyrApplication's current user, and the click handler opens the edit screens for a result. When
 * either edit returns RESULT_OK, showUser runs again and refreshes the labels, so the fragment
 * never keeps its own copy of the user. The help page is opened without expecting a result.
 */
package cn.com.teltalix.zeyi.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.main.entity.User;

/**
 * Settings tab of MainActivity: shows the logged-in user and opens the personal details
 * (UserEditActivity), the account and company details (RegisterActivity in mode "editUserInfo")
 * and the help page.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * These request codes only tag the launch. onActivityResult refreshes on RESULT_OK whichever
     * code comes back.
     */
    private static final int REQ_USER_EDIT = 1;
    private static final int REQ_EDIT_INFO = 2;

    /**
     * The hosting activity, captured in onCreateView; all intents here are built against it.
     */
    private Context mContext;
    private TextView tvName, tvCompany;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        initView(view);
        showUser();
        return view;
    }

    private void initView(View view) {
        tvName = (TextView) view.findViewById(R.id.tv_settings_name);
        tvCompany = (TextView) view.findViewById(R.id.tv_settings_company);
        view.findViewById(R.id.tv_settings_user_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_settings_edit_info).setOnClickListener(this);
        view.findViewById(R.id.tv_settings_help).setOnClickListener(this);
    }

    /**
     * Reads the user again on every call, so it shows whatever the edit screens stored. With no
     * user, the labels keep their current text.
     */
    private void showUser() {
        User user = HyrApplication.hyrApplication.getCurrentUser();
        if (user == null) {
            return;
        }
        tvName.setText(user.getRealname());
        // A user without an organ gets an empty company line instead of an exception.
        tvCompany.setText(user.getOrgan() == null ? "" : user.getOrgan().getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_settings_user_edit:
                // Without modetype UserEditActivity returns RESULT_OK after a save.
                startActivityForResult(new Intent(mContext, UserEditActivity.class), REQ_USER_EDIT);
                break;
            case R.id.tv_settings_edit_info:
                Intent intent = new Intent(mContext, RegisterActivity.class);
                intent.putExtra("modetype", "editUserInfo");
                // The phone is fixed when editing: RegisterActivity then hides the code row.
                intent.putExtra("uphone", HyrApplication.hyrApplication.getCurrentUser().getPhone());
                startActivityForResult(intent, REQ_EDIT_INFO);
                break;
            case R.id.tv_settings_help:
                // Opened with startActivity, so coming back from help does not refresh the labels.
                startActivity(new Intent(mContext, HelpActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both edit screens store the changed user in HyrApplication before returning RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            showUser();
        }
    }
}
