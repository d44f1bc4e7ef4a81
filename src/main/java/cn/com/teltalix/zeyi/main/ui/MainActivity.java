/*
 * Hosts the app's main screen. A bottom radio group switches among four top-level tabs held in one
 * six-slot fragment array, and the first tab has its own radio group that switches among three
 * sub-fragments. Fragments register Handlers through the setters. Refresh requests from push
 * broadcasts, onNewIntent and activity results reach those Handlers as empty messages. On every
 * resume the activity asks the server for three counts and shows them as badges. It also shows a
 * one-time guide dialog for OnGuideListener callers, and a dialog for each new scramble pushed by
 * broadcast.
 */
package cn.com.teltalix.zeyi.main.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.ui.BidFragment;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.GuideHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.contact.ui.ContactFragment;
import cn.com.teltalix.zeyi.scramble.CreateBidAndScrambleActivity;
import cn.com.teltalix.zeyi.scramble.Scramble;
import cn.com.teltalix.zeyi.scramble.ScrambleDetailActivity;
import cn.com.teltalix.zeyi.scramble.ScrambleFragment;
import cn.com.teltalix.zeyi.task.ui.CreateTaskActivity;
import cn.com.teltalix.zeyi.task.ui.TaskFragment;
import cn.com.teltalix.zeyi.truck.ui.CreateTruckActivity;
import cn.com.teltalix.zeyi.truck.ui.TruckFragment;
import cn.com.teltalix.zeyi.widget.MessageDialog;
import cn.com.teltalix.zeyi.widget.PopMenu;

import com.chinaway.framework.swordfish.network.http.Response.ErrorListener;
import com.chinaway.framework.swordfish.network.http.Response.Listener;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements OnGuideListener {
    private Context mContext;
    /**
     * Slot order is fixed and shared by every switch method: 0 task, 1 scramble, 2 bid (the three
     * task sub-tabs), 3 truck, 4 contact, 5 settings. hideAllFragment walks all six slots.
     */
    private Fragment[] fragment = new Fragment[6];
    private FragmentManager mFragmentManager;
    /**
     * Id of the view every fragment is added into. It is set in initView, so initFragment must run
     * after initView.
     */
    private int container;
    private RadioGroup mRadioGroup, taskGroup;
    private RadioButton taskListCb, scrambleCb, bidCb;
    private TextView taskBadge, scrambleBadge, bidBadge;
    private PopMenu taskMenu;
    /**
     * Slot index last shown. switchFragment sets it, and for the task tab restores it from
     * mTaskTabRadio's tag.
     */
    private int tabIndex = 0;
    public static boolean imgShow_Cont = false;
    public static boolean imgShow_Bid = false;
    /**
     * 0 until the first onResume. 1 when a back press would show the exit hint. 2 during the two
     * seconds in which a second press sends the task to the back.
     */
    private int backPress = 0;
    private RadioButton mTaskTabRadio;
    private RelativeLayout garageLayout;
    private TextView infoLayout;
    private TextView settingLayout;
    public static String cid;
    private MessageDialog msgDialog;
    // Scramble shown by the reused message dialog
    private Scramble currentScramble;
    /**
     * Only broadcasts with this action are handled, and initService registers the receiver for
     * exactly this string.
     */
    public static final String ACTION_NAME = "cn.com.teltalix.zeyi.main.ui.SMS_MESSAGE_NOTIFICATION";
    /**
     * The int extra "broadcast" picks the work: 1000 shows the new-scramble dialog from the "data"
     * JSON, 0 to 3 request a list refresh, and anything else is ignored. A missing extra reads as
     * 0, which refreshes the truck list.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_NAME)) {
                int index = intent.getIntExtra("broadcast", 0);
                switch (index) {
                case 1000:
                    if (intent != null) {
                        newScramble(context, intent.getStringExtra("data"));
                    }
                    break;
                // 推送刷新列表：0车辆、1任务、2人脉、3竞价，按onNewIntent的tab_index 3、0、4、2刷新
                case 0:
                case 1:
                case 2:
                case 3:
                    // Calls onNewIntent directly to reuse its Handler dispatch. For example, index
                    // 1 becomes tab_index 0 and sends MSG_TASK_REFRESH to taskHandler if one is
                    // registered.
                    onNewIntent(new Intent().putExtra("tab_index", new int[]{3, 0, 4, 2}[index]));
                    break;

                default:
                    break;
                }

            }

        }
    };

    /**
     * Parses the pushed JSON into a Scramble and shows it in one dialog, which is created on first
     * use and reused afterward. Null or empty data does nothing, and malformed JSON is logged with
     * no dialog shown.
     */
    private void newScramble(Context context, String data) {

        if (!TextUtils.isEmpty(data)) {
            try {
                final Scramble scramble = new Gson().fromJson(data, Scramble.class);
                if (msgDialog == null) {
                    // The click listeners are bound once, with the first dialog. They therefore
                    // read currentScramble at click time rather than capturing scramble, so the
                    // detail screen always opens the most recently pushed one.
                    msgDialog = new MessageDialog(context, "", true, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            msgDialog.dismiss();
                            Intent intent = new Intent(mContext, ScrambleDetailActivity.class);
                            // CLEAR_TOP closes any activities above an existing
                            // ScrambleDetailActivity in the task instead of stacking a second one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("scramble", currentScramble);
                            mContext.startActivity(intent);
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            msgDialog.dismiss();
                        }
                    });
                }
                // Set before show so that the confirm click opens this scramble. A later push
                // replaces it even while the dialog is still open.
                currentScramble = scramble;
                msgDialog.setMsg("您有新的抢单任务\n线路名称：" + scramble.getLine_name() + "\n靠站时间：" + scramble.getSchedule_depart_at());
                msgDialog.show();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each fragment registers its Handler through these setters. Until it does, the matching
     * refresh requests in onNewIntent and onActivityResult are dropped by their null checks.
     */
    private Handler truckHandler;

    public void setTruckHandler(Handler handler) {
        truckHandler = handler;
    }

    private Handler taskHandler;

    public void setTaskHandler(Handler handler) {
        taskHandler = handler;
    }

    private Handler contactHandler;

    public void setContactHandler(Handler handler) {
        contactHandler = handler;
    }

    private Handler bidHandler;

    public void setBidHandler(Handler handler) {
        bidHandler = handler;
    }

    private Handler scrambleHandler;

    /**
     * Stores the Handler that receives MSG_SCRAMBLE_REFRESH when onNewIntent gets tab_index 1.
     */
    public void setSrambleHandler(Handler handler) {
        scrambleHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // Order matters here. mContext must be set before initView builds the PopMenu with it, and
        // initView must find the views before switchFragment(0) in initFragment uses taskGroup and
        // mTaskTabRadio.
        mContext = this;
        initService();
        initView();
        initFragment();
    }

    /**
     * Starts the push SDK with the application context and registers the receiver. The
     * registration is paired with unregisterReceiver in onDestroy, so it must happen exactly once
     * per instance.
     */
    private void initService() {
        PushManager.getInstance().initialize(getApplicationContext());
        PushManager.getInstance().turnOnPush(getApplicationContext());
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private void initView() {
        container = R.id.main_container;
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mTaskTabRadio = (RadioButton) findViewById(R.id.task_tab_radio);
        // The button is checked before the listener is attached, so this does not call
        // switchFragment; initFragment shows the first tab itself.
        mRadioGroup.check(R.id.task_tab_radio);
        taskListCb = (RadioButton) findViewById(R.id.task_list);
        scrambleCb = (RadioButton) findViewById(R.id.scramble);
        bidCb = (RadioButton) findViewById(R.id.bid);
        taskBadge = (TextView) findViewById(R.id.task_badge);
        scrambleBadge = (TextView) findViewById(R.id.scramble_badge);
        bidBadge = (TextView) findViewById(R.id.bid_badge);
        taskGroup = (RadioGroup) findViewById(R.id.layout_task);
        garageLayout = (RelativeLayout) findViewById(R.id.layout_garage);
        infoLayout = (TextView) findViewById(R.id.layout_info);
        settingLayout = (TextView) findViewById(R.id.layout_setting);

        mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The tab is the checked button's child position in the group, so the layout order
                // sets the mapping: 0 task, 1 truck, 2 contact, 3 settings. Any other child placed
                // before a button would shift these positions.
                switchFragment(group.indexOfChild(group.findViewById(checkedId)));
            }

        });
        taskGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Also uses child position. switchChildFragment expects the three sub-tab buttons
                // at positions 0, 3 and 6.
                switchChildFragment(group.indexOfChild(group.findViewById(checkedId)));
            }
        });

        if (!HyrApplication.isZeyi) {
            // INVISIBLE hides the add controls while keeping their space in the layout.
            findViewById(R.id.add_line_).setVisibility(View.INVISIBLE);
            findViewById(R.id.add_line_btn).setVisibility(View.INVISIBLE);
        }
        taskMenu = new PopMenu(mContext);
        taskMenu.addItem("新增指派任务");
        taskMenu.addItem("新增抢单任务");
        taskMenu.addItem("新增报价任务");
        // Item position 0 opens task creation with mode 0. Positions 1 and 2 open
        // CreateBidAndScrambleActivity with that position as its type. onActivityResult acts only
        // on REQ_TRUCK_CREATE, so results from these two requests trigger no refresh.
        taskMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                taskMenu.dismiss();
                if (position == 0) {
                    Intent intent = new Intent(mContext, CreateTaskActivity.class);
                    intent.putExtra("mode", position == 0 ? 0 : 1);
                    startActivityForResult(intent, REQ_TASK_CRATE);
                } else {
                    Intent intent = new Intent(mContext, CreateBidAndScrambleActivity.class);
                    intent.putExtra("type", position);
                    startActivityForResult(intent, REQ_CREATE);
                }

            }
        });
    }

    /**
     * Request codes only need to differ from each other and from REQ_TRUCK_CREATE, so that results
     * can be told apart.
     */
    private static final int REQ_CREATE = 1101;
    private static final int REQ_TASK_CRATE = 0x75;

    /**
     * Creates all six fragments up front but adds none. The switch methods add each one to the
     * container on its first display, and after that only hide and show it.
     */
    private void initFragment() {
        mFragmentManager = getSupportFragmentManager();
        if (null == fragment) {
            fragment = new Fragment[6];
        }
        fragment[0] = new TaskFragment();
        fragment[1] = new ScrambleFragment();
        fragment[2] = new BidFragment();
        fragment[3] = new TruckFragment();
        fragment[4] = new ContactFragment();
        fragment[5] = new SettingsFragment();
        switchFragment(0);
    }

    /**
     * Shows one task sub-tab and records it in mTaskTabRadio's tag, which switchFragment reads to
     * return to the same sub-tab. Only child positions 0, 3 and 6 select slot 0, 1 or 2; any other
     * position commits an empty transaction.
     */
    private void switchChildFragment(int position) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        switch (position) {
        case 0:
            if (null == fragment[0]) {
                fragment[0] = new TaskFragment();
            }
            if (!fragment[0].isAdded()) {
                ft.add(container, fragment[0]);
            }
            // A fragment added earlier in this same uncommitted transaction is not yet isAdded, so
            // hideAllFragment skips it. An already added fragment is hidden and then shown again,
            // which leaves it visible.
            hideAllFragment(ft);
            ft.show(fragment[0]);
            mTaskTabRadio.setTag(0);
            tabIndex = 0;
            break;
        case 3:
            if (!fragment[1].isAdded()) {
                ft.add(container, fragment[1]);
            }
            hideAllFragment(ft);
            ft.show(fragment[1]);
            mTaskTabRadio.setTag(1);
            tabIndex = 1;
            break;
        case 6:
            if (null == fragment[2]) {
                fragment[2] = new BidFragment();
            }
            if (!fragment[2].isAdded()) {
                ft.add(container, fragment[2]);
            }
            hideAllFragment(ft);
            ft.show(fragment[2]);
            mTaskTabRadio.setTag(2);
            tabIndex = 2;
            break;
        }
        ft.commit();
    }

    /**
     * Moves the chosen tab's header view to the end of its parent's child order so it draws above
     * its siblings. In one transaction it then adds the tab's fragment on first use, hides the
     * rest and shows it.
     */
    private void switchFragment(int position) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        switch (position) {
        case 0:
            taskGroup.bringToFront();
            if (null == fragment[0]) {
                fragment[0] = new TaskFragment();
            }
            if (!fragment[0].isAdded()) {
                ft.add(container, fragment[0]);
            }
            hideAllFragment(ft);
            // Restores the sub-tab last chosen in switchChildFragment, falling back to 0 when no
            // tag is set yet. Example: pick the scramble sub-tab (tag 1), go to trucks, come back,
            // and fragment[1] is shown instead of fragment[0]. A tag of 1 or 2 is only set after
            // that fragment was added, so showing it here needs no add.
            tabIndex = mTaskTabRadio.getTag() == null ? 0 : ((Integer) mTaskTabRadio.getTag()).intValue();
            if (tabIndex == 2) {
                ft.show(fragment[2]);
            } else if (tabIndex == 1) {
                ft.show(fragment[1]);
            } else {
                ft.show(fragment[0]);
            }
            break;
        case 1:
            garageLayout.bringToFront();
            if (null == fragment[3]) {
                fragment[3] = new TruckFragment();
            }
            if (!fragment[3].isAdded()) {
                ft.add(container, fragment[3]);
            }
            hideAllFragment(ft);
            ft.show(fragment[3]);
            tabIndex = 3;
            break;
        case 2:
            infoLayout.bringToFront();
            if (null == fragment[4]) {
                fragment[4] = new ContactFragment();
            }
            if (!fragment[4].isAdded()) {
                ft.add(container, fragment[4]);
            }
            hideAllFragment(ft);
            ft.show(fragment[4]);
            tabIndex = 4;
            break;
        case 3:
            settingLayout.bringToFront();
            if (null == fragment[5]) {
                fragment[5] = new SettingsFragment();
            }
            if (!fragment[5].isAdded()) {
                ft.add(container, fragment[5]);
            }
            hideAllFragment(ft);
            ft.show(fragment[5]);
            tabIndex = 5;
            break;
        }
        ft.commit();
    }

    /**
     * Hides every slot that is non-null and already added; empty slots and fragments not yet added
     * are skipped.
     */
    private void hideAllFragment(FragmentTransaction ft) {
        for (Fragment f : fragment) {
            if (null != f) {
                if (f.isAdded()) {
                    ft.hide(f);
                }
            }
        }
    }

    private void clearCheckBox() {
        taskListCb.setChecked(false);
        scrambleCb.setChecked(false);
        bidCb.setChecked(false);
    }

    /**
     * Shows the three-item creation menu anchored below the tapped view.
     */
    public void onAdd(View view) {
        taskMenu.showAsDropDown(view);
    }

    /**
     * A RESULT_OK from the truck form makes onActivityResult ask TruckFragment to refresh.
     */
    public void onAddCar(View view) {
        Intent intent = new Intent(mContext, CreateTruckActivity.class);
        startActivityForResult(intent, REQ_TRUCK_CREATE);
    }

    private static final int REQ_TRUCK_CREATE = 1003;

    /**
     * Handles only successful results, and of those only truck creation, which sends
     * MSG_TRUCK_REFRESH if TruckFragment has registered its Handler. Cancelled results and other
     * request codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQ_TRUCK_CREATE:
                if (truckHandler != null) {
                    truckHandler.sendEmptyMessage(TruckFragment.MSG_TRUCK_REFRESH);
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Shows a full-screen guide dialog once per classname. GuideHelper records the classname when
     * the OK image is tapped or the dialog is cancelled, and later calls with it return at once.
     * position indexes res, so it must be 0 to 3 (truck, task, contact, bid layouts); any other
     * value throws.
     */
    @Override
    public void setGuideLayout(final String classname, int position) {
        if (!GuideHelper.activityIsGuided(this, classname)) {
            final Dialog dialog = new Dialog(this, R.style.GuideDialog);
            View v = LayoutInflater.from(this).inflate(res[position], null);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_ok);
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    GuideHelper.setIsGuided(getApplicationContext(), classname);
                    dialog.dismiss();

                }
            });

            dialog.setContentView(v);
            dialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    GuideHelper.setIsGuided(getApplicationContext(), classname);
                    dialog.dismiss();
                }
            });
            // Sets the dialog window's width and height to the display's pixel size before show.
            LayoutParams lay = dialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            Rect rect = new Rect();
            View view = getWindow().getDecorView();
            view.getWindowVisibleDisplayFrame(rect);
            lay.height = dm.heightPixels;
            lay.width = dm.widthPixels;
            dialog.show();
        }
    }

    /**
     * Guide layouts, indexed by the position argument of setGuideLayout.
     */
    private int[] res = {R.layout.guide_truck, R.layout.guide_task, R.layout.guide_contact, R.layout.guide_bid};

    @Override
    protected void onResume() {
        // Arms the back-press counter and refreshes the three sub-tab badges every time the screen
        // returns to the foreground, so counts changed on other screens show up.
        super.onResume();
        backPress = 1;
        getTaskCount();
        getScrambleCount();
        getBidCount();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initService.
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Routes a refresh request by the "tab_index" extra: 0 task, 1 scramble, 2 bid, 3 truck, 4
        // contact. A missing extra reads as -1 and does nothing, as does any value whose Handler
        // is not registered. The broadcast receiver also calls this method directly.
        super.onNewIntent(intent);
        int tabSet = intent.getIntExtra("tab_index", -1);
        switch (tabSet) {
        case 0:
            if (taskHandler != null) {
                taskHandler.sendEmptyMessage(TaskFragment.MSG_TASK_REFRESH);
            }
            break;

        case 1:
            if (scrambleHandler != null) {
                scrambleHandler.sendEmptyMessage(ScrambleFragment.MSG_SCRAMBLE_REFRESH);
            }
            break;
        case 2:
            if (bidHandler != null) {
                bidHandler.sendEmptyMessage(BidFragment.MSG_BID_REFRESH);
            }
            break;
        case 3:
            if (truckHandler != null) {
                truckHandler.sendEmptyMessage(TruckFragment.MSG_TRUCK_REFRESH);
            }
            break;
        case 4:
            if (contactHandler != null) {
                contactHandler.sendEmptyMessage(ContactFragment.MSG_CONTACT_REFRESH);
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void onBackPressed() {
        if (backPress == 1) {
            backPress++;
            ToastUtils.show(this, "再按一次退出程序");
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    backPress = 1;
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 2000);
        } else if (backPress == 2) {
            moveTaskToBack(true);
        }

    }

    /**
     * Requests one page of size 1 with status 30; only data.totalCount is read, so one item is
     * enough. The badge shows 1 to 99 as the number and anything above 99 as "99+", and is hidden
     * for zero or less; for example, "150" shows "99+". An empty totalCount, a nonzero code or a
     * request error leave the badge unchanged, and a parse failure is caught and logged.
     */
    private void getTaskCount() {
        Listener<String> listener = new Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.v("MainActivity", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (!TextUtils.isEmpty(data.getString("totalCount"))) {
                            if (Integer.parseInt(data.getString("totalCount")) > 0 && Integer.parseInt(data.getString("totalCount")) <= 99) {
                                taskBadge.setText(data.getString("totalCount"));
                                taskBadge.setVisibility(View.VISIBLE);
                            } else if (Integer.parseInt(data.getString("totalCount")) > 99) {
                                taskBadge.setText("99+");
                                taskBadge.setVisibility(View.VISIBLE);
                            } else {
                                taskBadge.setVisibility(View.GONE);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("pageNo", "1");
        params.put("pageSize", "1");
        params.put("status", "30");
        new DataSync(mContext).taskList(params, listener, errorListener);
    }

    /**
     * Same badge rules as getTaskCount, applied to the scramble sub-tab, with type 2 and status
     * 10.
     */
    private void getScrambleCount() {
        Listener<String> listener = new Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.v("ScrambleFragment", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (!TextUtils.isEmpty(data.getString("totalCount"))) {
                            if (Integer.parseInt(data.getString("totalCount")) > 0 && Integer.parseInt(data.getString("totalCount")) <= 99) {
                                scrambleBadge.setText(data.getString("totalCount"));
                                scrambleBadge.setVisibility(View.VISIBLE);
                            } else if (Integer.parseInt(data.getString("totalCount")) > 99) {
                                scrambleBadge.setText("99+");
                                scrambleBadge.setVisibility(View.VISIBLE);
                            } else {
                                scrambleBadge.setVisibility(View.GONE);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };
        String mothod = "";
        // The isZeyi build counts way bills; the other build counts panic bills.
        if (HyrApplication.isZeyi) {
            mothod = "hyr.mobile.getWayBills";
        } else {
            mothod = "hyr.mobile.getPanicBills";
        }
        if (!TextUtils.isEmpty(mothod)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageNo", "1");
            params.put("pageSize", "1");
            params.put("type", "2");
            params.put("status", "10");
            new DataSync(mContext).sendRequest(mothod, params, listener, errorListener);
        }


    }

    /**
     * Same badge rules, applied to the bid sub-tab, with type 3 and statuses 10 and 18 sent as one
     * comma-separated statusList. In the isZeyi build it calls the same server method as
     * getScrambleCount and differs only in its parameters.
     */
    private void getBidCount() {
        Listener<String> listener = new Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.v("Main-bid", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (!TextUtils.isEmpty(data.getString("totalCount"))) {
                            if (Integer.parseInt(data.getString("totalCount")) > 0 && Integer.parseInt(data.getString("totalCount")) <= 99) {
                                bidBadge.setText(data.getString("totalCount"));
                                bidBadge.setVisibility(View.VISIBLE);
                            } else if (Integer.parseInt(data.getString("totalCount")) > 99) {
                                bidBadge.setText("99+");
                                bidBadge.setVisibility(View.VISIBLE);
                            } else {
                                bidBadge.setVisibility(View.GONE);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };


        String mothod = "";
        if (HyrApplication.isZeyi) {
            mothod = "hyr.mobile.getWayBills";
        } else {
            mothod = "hyr.mobile.getWayBillsAndUserBid";
        }

        if (!TextUtils.isEmpty(mothod)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageNo", "1");
            params.put("pageSize", "1");
            params.put("type", "3");
            params.put("statusList", "10,18");
            new DataSync(mContext).sendRequest(mothod, params, listener, errorListener);
        }
    }
}
