/*
 * Searches transport lines by a typed keyword, lists the matches and returns the one the user
 * taps. A search click sends one POST through DataSync for the first page of up to 100 lines
 * matching the trimmed keyword; the progress dialog opens before the request and both listeners
 * close it. The success listener unwraps the JSON envelope, turns the nested result array into
 * LineInfo objects with Gson and refills the list the adapter already holds. A tap then finishes
 * the activity with RESULT_OK and that LineInfo under the "line" extra.
 */
package cn.com.teltalix.zeyi.task.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.task.adapter.ChooseLineAdapter;
import cn.com.teltalix.zeyi.task.entity.LineInfo;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLineActivity extends Activity {
    private Context mContext;
    private EditText searchEt;
    private ProDialog mProDialog;
    private PullToRefreshListView mListView;
    private ChooseLineAdapter mAdapter;
    /**
     * Shared with mAdapter from onCreate on; the response listener refills this same object with
     * clear and addAll, so the adapter shows new rows after notifyDataSetChanged without being
     * rebuilt.
     */
    private List<LineInfo> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_line);
        mContext = this;
        mProDialog = new ProDialog(mContext, "正在拼命查询中…");
        searchEt = (EditText) findViewById(R.id.search_et);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // In this mode users cannot pull to refresh, so the list only changes when a search
        // completes.
        mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        mData = new ArrayList<LineInfo>();
        mAdapter = new ChooseLineAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // the list view's header occupies position 0
                intent.putExtra("line", mData.get(position-1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void onBack(View view) {
        finish();
    }

    public void onSearchBtnClick(View view) {
        getDataFromNetwork();
    }

    private void getDataFromNetwork() {
        // Trimmed first, so input of only spaces counts as empty and gets the prompt toast instead
        // of a request.
        String nameStr = searchEt.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
            ToastUtils.show(mContext, "请输入线路关键字");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", nameStr);
        // Fixed paging: only page 1 with at most 100 matches is requested, and nothing here loads
        // further pages.
        params.put("pageSize", "100");
        params.put("pageNo", "1");

        mProDialog.show();
        Response.Listener<String> sl = new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                Log.v("TaskFragment", data);
                // Dismissed before parsing, so the dialog closes even when the body is not valid
                // JSON and the catch below is taken.
                mProDialog.dismiss();
                try {
                    JSONObject response = new JSONObject(data);
                    int code = response.getInt("code");
                    // Only code 0 updates the list; any other code, or a missing code field,
                    // leaves the previous rows on screen and shows no message.
                    if (code == 0) {

                        JSONObject dataObject = response.getJSONObject("data");
                        String result = dataObject.getString("result");
                        Gson gson = new GsonBuilder()
                                .setExclusionStrategies(new ExclusionStrategy() {
                                    @Override
                                    public boolean shouldSkipField(FieldAttributes f) {
                                        //过滤掉字段名包含"passinfo"的字段，以及类名包含"Bean"的类
                                        return f.getName().contains("passinfo");
                                    }

                                    @Override
                                    public boolean shouldSkipClass(Class<?> clazz) {
                                        // Class.getName returns the fully qualified name, so
                                        // "Bean" anywhere in the package path also makes the class
                                        // skipped; the match is case-sensitive.
                                        return clazz.getName().contains("Bean");
                                    }
                                })
                                .create();
                        List<LineInfo> lineInfos = gson.fromJson(result, new TypeToken<List<LineInfo>>() {
                        }.getType());

                        // Gson yields null for a JSON null result, and then the old rows stay; an
                        // empty array instead clears the list. A result of 3 lines, for example,
                        // replaces whatever was shown with exactly those 3.
                        if (lineInfos != null) {
                            mData.clear();
                            mData.addAll(lineInfos);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list and dialog go back to their idle state, and the rows from the last
                // successful search remain.
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                mProDialog.dismiss();
                error.printStackTrace();
                ToastUtils.show(mContext, R.string.error_net_failed);
            }
        };
        DataSync dataSync = new DataSync(mContext);
        dataSync.getPostLines(params, sl, el);
    }
}
