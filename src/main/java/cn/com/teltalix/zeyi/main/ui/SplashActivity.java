/*
 * Picks the first screen from saved state, with no network wait. The target Intent starts as
 * LoginActivity and is redirected only when the saved user JSON parses. Parsing also sets the
 * global user and isZeyi before the syncs start. The activity finishes right after starting the
 * target.
 */
package cn.com.teltalix.zeyi.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.CitySyncHelper;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.common.utils.PrefUtils;
import cn.com.teltalix.zeyi.main.entity.User;

import com.google.gson.Gson;

/**
 * Launcher. Restores the user saved at the last login (key_user_json) and the isZeyi flag, starts
 * the city and dictionary syncs, then opens LoginActivity, AuxiliaryMainActivity or MainActivity
 * by the same rule LoginActivity uses after a login, and finishes.
 */
public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext = this;

        // Default target, kept when nothing is saved or parsing fails.
        Intent intent = new Intent(mContext, LoginActivity.class);
        // Reads from the hyr_manager preference file. An absent key gives "", which skips the
        // restore.
        String json = PrefUtils.getStringPreference(mContext, "hyr_manager", "key_user_json", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                User user = new Gson().fromJson(json, User.class);
                HyrApplication.hyrApplication.setUser(user);
                // true only for that exact orgroot value; a null orgroot gives false.
                HyrApplication.isZeyi = "2000ZE".equals(user.getOrgroot());
                // key_skip_auxMain, false by default, sends a flagged user straight to
                // MainActivity. Users without the flag always go to MainActivity.
                if (HyrApplication.isZeyi && !PrefUtils.getBooleanPreference(mContext, "hyr_manager", "key_skip_auxMain", false)) {
                    intent.setClass(mContext, AuxiliaryMainActivity.class);
                } else {
                    intent.setClass(mContext, MainActivity.class);
                }
            } catch (Exception e) {
                // A saved user that cannot be read leads to the login screen.
                Log.e(TAG, "restore user failed", e);
            }
        }

        // The syncs run after the user is restored, so their requests can be signed for it.
        CitySyncHelper.syncCityDict(getApplicationContext());
        DictSyncHelper.syncDictList(getApplicationContext());

        startActivity(intent);
        // Removing the splash means Back from the target screen does not return here.
        finish();
    }
}
