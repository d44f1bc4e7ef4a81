/*
 * Shows one transport task's details on a single screen. onCreate reads the id from the "taskid"
 * extra, getDataFromDatabase loads the matching Task from the local database on a background
 * thread, and setTopView writes its fields into the views and builds the passSites route array.
 * Taps on the address, photo and phone rows open the map screen, an image pager fed from the
 * server or a local cache, or the dialer. onStart and reportSite use the task's site_report_order
 * and site_report_in_or_out with passSites to report arrival at and departure from each stop.
 * Exception photos go through startCapture, the camera, onActivityResult, crop, onActivityResult
 * again and then a caption screen, with rawUri and cropUri carrying the file locations between
 * those steps.
 */
package cn.com.teltalix.zeyi.task.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.util.SDCardUtils;
import cn.com.teltalix.zeyi.service.map.TaskMapActivity;
import cn.com.teltalix.zeyi.task.adapter.TaskListAdapter;
import cn.com.teltalix.zeyi.task.entity.Event;
import cn.com.teltalix.zeyi.task.entity.PassInfo;
import cn.com.teltalix.zeyi.task.entity.PhotoInfo;
import cn.com.teltalix.zeyi.task.entity.Task;
import cn.com.teltalix.zeyi.widget.MessageDialog;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the rows registered in initView and the close-task button. The cases that
 * read task need it to have been set by getDataFromDatabase first.
 */
public class TaskDetailActivity extends Activity implements View.OnClickListener {
    private LinearLayout optionLayout;

    private ImageView orderState;
    private TextView orderLine;
    private TextView orderCarnum;
    private TextView orderDriver;
    private TextView orderTime;
    private TextView orderOrigin;
    private TextView passAddr;

    private LinearLayout rlAdress;
    private LinearLayout rlPhoto;
    private LinearLayout layoutTel;

    private Button siteBtn;
    private TextView shipperName;
    private View shipperNameLine;
    private TextView lineAlias;
    private TextView lineClass;
    private TextView startAddr;
    private TextView destination;
    private TextView runTime;
    private TextView totalMileage;
    private TextView stopTime;
    private TextView carLength;
    private TextView bidCarLength;
    private TextView carClass;
    private TextView bidCarClass;
    private TextView carLoad;
    private TextView carVolume;
    private TextView orderPrice;

    private TextView carnum;
    private TextView driver;
    private TextView driverPhone;

    private Task task;
    /**
     * Holds the parsed "data" object of a task-show reply. Only getDataFromNetwork assigns it, and
     * it keeps its previous value, null at first, when the reply code is not 0.
     */
    private TaskDetail taskDetail;

    private Context mContext;
    /**
     * Replaced in onCreate by the "taskid" extra, which may be null. With a null id nothing is
     * loaded and the views keep their layout text.
     */
    private String taskId = "";
    /**
     * Set only from the "driverteam" extra returned under request code 1, and only when that extra
     * is non-empty.
     */
    private String driverteam = "";
    /**
     * Route stops in visit order, origin first and destination last. setTopView fills it and
     * onStart reads it to name the stop in the report dialog.
     */
    private String[] passSites = new String[4];
    /**
     * Replaced by a new dialog for each load or close request; reportSite reuses whichever one
     * exists at that moment.
     */
    private ProDialog mProDialog;
    private TextView tvAddCar;
    private MessageDialog msgDialog;

    /**
     * Request codes routed in onActivityResult: the camera result leads to crop, and the crop
     * result leads to the caption screen.
     */
    private static final int REQUEST_CODE_CAPTURE = 12;
    private static final int REQUEST_CODE_CROP = 13;

    /**
     * Static, so one listener serves every instance of this screen and stays set until it is
     * replaced. The close-task reply hands it the updated task.
     */
    private static ITaskItemListener mTaskItemListener;
    /**
     * Static, so the guard spans every instance of this screen. It is cleared when a photo request
     * starts and set back on each way that request ends.
     */
    private static boolean isPhotoClickable = true;

    public static void setTaskItemListener(ITaskItemListener taskItemListener) {
        mTaskItemListener = taskItemListener;
    }

    public static ITaskItemListener getTaskItemListener() {
        return mTaskItemListener;
    }

    /**
     * initView runs before the load because setTopView, called when the load finishes, writes into
     * the views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_detail);
        getWindow().setBackgroundDrawable(null);
        mContext = this;

        Intent intent = getIntent();
        taskId = intent.getStringExtra("taskid");

        initView();
        if (taskId != null) {
            getDataFromDatabase();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Asks the server to finish the task with the task's id. A reply code other than 0 or
            // a malformed reply leaves the task and the screen unchanged, with only a stack trace
            // printed.
            case R.id.tv_close_task: {

                mProDialog = new ProDialog(this, "正在请求...");
                mProDialog.show();

                Map<String, String> params = new HashMap<String, String>();
                params.put("id", task.getId());

                DataSync dataSync = new DataSync(this);
                dataSync.taskFinish(params, new DataSync.DataSyncListener() {
                    @Override
                    public void onResponse(Object response) {
                        mProDialog.dismiss();
                        Log.v("TaskFragment", (String) response);
                        try {
                            JSONObject jsonObject = new JSONObject((String) response);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject json = jsonObject.getJSONObject("data");

                                // The in-memory task takes the status from the reply and is
                                // saved, then the screen is rebuilt from the database. The
                                // listener receives the same object.
                                task.setStatus(json.getString("status"));
                                DbHelper.getDbUtils((short) 1).saveOrUpdate(task);

                                recreate();
                                if (null != mTaskItemListener) {
                                    mTaskItemListener.update(task);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProDialog.dismiss();
                        error.printStackTrace();
                    }
                });

            }
            break;
            case R.id.layout_tel: {
                // Nothing happens when the stored phone is null or empty. ACTION_DIAL only opens
                // the dialer with the number filled in; the user still places the call.
                String phone = task.getDriver_phone();
                if (!TextUtils.isEmpty(phone)) {
                    Intent phoneIntent = new Intent();// 创建Intent对象
                    phoneIntent.setAction(Intent.ACTION_DIAL);// 为Intent对象添加拨打电话的动作
                    phoneIntent.setData(Uri.parse("tel:" + phone));// 为Intent设置拨打的号码和号码类型
                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phoneIntent);// 开始Activity
                }
            }
            break;
            case R.id.caraddress:
                // The map screen gets the same "taskid" extra this screen was opened with.
                Intent map = new Intent(TaskDetailActivity.this, TaskMapActivity.class);
                map.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                map.putExtra("taskid", taskId);
                startActivity(map);
                break;
            case R.id.photos: {
                // guard against repeated taps while images are being loaded
                if (isPhotoClickable) {
                    // Every way the request ends sets the flag back: the finally block after any
                    // reply, the error callback, and the offline branch below. A tap while the
                    // flag is false does nothing.
                    isPhotoClickable = false;
                    final List<String> imageUrls = new ArrayList<String>();
                    List<String> imageDescriptions = new ArrayList<String>();
                    // Online, the list comes from the server; offline, it comes from photos cached
                    // on the device for this task id.
                    if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                        Map<String, String> imageParams = new HashMap<String, String>();
                        imageParams.put("id", task.getId());

                        DataSync dataSync = new DataSync(mContext);
                        dataSync.taskImage(imageParams, new DataSync.DataSyncListener() {
                            @Override
                            public void onResponse(Object response) {
                                Log.v("TaskFragment", (String) response);
                                try {
                                    JSONObject jsonObject = new JSONObject((String) response);
                                    int code = jsonObject.getInt("code");
                                    if (code == 0) {
                                        // The reply's data.events array gives one photo URL per
                                        // event, kept in the server's order. A reply code other
                                        // than 0 opens nothing and shows no message.
                                        String data = jsonObject.getJSONObject("data").getString("events");
                                        List<Event> events = new Gson().fromJson(data, new TypeToken<List<Event>>() {
                                        }.getType());
                                        if (events != null && events.size() != 0) {
                                            imageUrls.clear();
                                            for (Event event : events) {
                                                imageUrls.add(event.getPhotourl());
                                            }
                                            Intent intent = new Intent(mContext, ImagePagerActivity.class);
                                            intent.putExtra("images", imageUrls.toArray(new String[imageUrls.size()]));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            mContext.startActivity(intent);
                                        } else {
                                            ToastUtils.show(mContext, "无照片");
                                        }
                                    }
                                } catch (Exception e) {
                                } finally {
                                    isPhotoClickable = true;
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                isPhotoClickable = true;
                            }
                        });
                    } else {
                        // The offline pager gets an empty descriptions array alongside the cached
                        // paths. With no cached photos nothing opens and no message is shown.
                        imageUrls.addAll(TaskListAdapter.getCacheImages(task.getId()));
                        if (imageUrls.size() > 0) {
                            Intent imageIntent = new Intent(this, ImagePagerActivity.class);
                            imageIntent.putExtra("images", imageUrls.toArray(new String[imageUrls.size()]));
                            imageIntent.putExtra("descriptions",
                                    imageDescriptions.toArray(new String[imageDescriptions.size()]));
                            imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(imageIntent);
                        }
                        isPhotoClickable = true;
                    }
                }
            }
                break;
            default:
                break;
        }
    }

    private void initView() {
        // Only looks up views and wires the click listeners; the text is filled in later by
        // setTopView.
        orderState = (ImageView) findViewById(R.id.order_state);
        orderLine = (TextView) findViewById(R.id.order_line);
        orderCarnum = (TextView) findViewById(R.id.order_carnum);
        orderDriver = (TextView) findViewById(R.id.order_driver);
        orderTime = (TextView) findViewById(R.id.order_time);
        orderOrigin = (TextView) findViewById(R.id.order_origin);

        rlPhoto = (LinearLayout) findViewById(R.id.photos);
        rlAdress = (LinearLayout) findViewById(R.id.caraddress);
        layoutTel = (LinearLayout) findViewById(R.id.layout_tel);

        shipperName = (TextView) findViewById(R.id.shipper_name);
        shipperNameLine = findViewById(R.id.shipper_name_line);
        // The shipper name and its divider are hidden in every mode, and nothing in this class
        // shows them again.
        shipperName.setVisibility(View.GONE);
        shipperNameLine.setVisibility(View.GONE);
        lineAlias = (TextView) findViewById(R.id.line_alias);
        lineClass = (TextView) findViewById(R.id.line_class);
        startAddr = (TextView) findViewById(R.id.start_addr);
        passAddr = (TextView) findViewById(R.id.pass_addr);
        destination = (TextView) findViewById(R.id.destination);
        runTime = (TextView) findViewById(R.id.runtime);
        totalMileage = (TextView) findViewById(R.id.total_mileage);
        stopTime = (TextView) findViewById(R.id.stop_time);
        carLength = (TextView) findViewById(R.id.car_length);
        bidCarLength = (TextView) findViewById(R.id.car_length2);
        carClass = (TextView) findViewById(R.id.car_class);
        bidCarClass = (TextView) findViewById(R.id.car_class2);
        carLoad = (TextView) findViewById(R.id.car_load);
        carVolume = (TextView) findViewById(R.id.car_volume);
        orderPrice = (TextView) findViewById(R.id.order_price);

        carnum = (TextView) findViewById(R.id.carnum);
        driver = (TextView) findViewById(R.id.driver);
        driverPhone = (TextView) findViewById(R.id.driver_phone);

        optionLayout = (LinearLayout) findViewById(R.id.layout_option);
        siteBtn = (Button) findViewById(R.id.start_and_finished);

        rlAdress.setOnClickListener(this);
        rlPhoto.setOnClickListener(this);
        layoutTel.setOnClickListener(this);

        // In Zeyi mode the line alias, line class, mileage and price rows are shown, the option
        // bar is hidden and the car label text is replaced. Outside that mode the layout's
        // visibility is left as it is.
        if (HyrApplication.isZeyi) {
            lineAlias.setVisibility(View.VISIBLE);
            lineClass.setVisibility(View.VISIBLE);
            totalMileage.setVisibility(View.VISIBLE);
            orderPrice.setVisibility(View.VISIBLE);

            optionLayout.setVisibility(View.GONE);
            carnum.setText("车辆：");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 copies the chosen truck number into the task. It copies the
                // driver phone, name and team only when the result carries non-empty values, so
                // blank values never overwrite existing ones.
                case 1:
                    task.setTruck_num(data.getStringExtra("value"));
                    if (!TextUtils.isEmpty(data.getStringExtra("driverphone"))) {
                        task.setDriver_phone(data.getStringExtra("driverphone"));
                    }

                    if (!TextUtils.isEmpty(data.getStringExtra("drivername"))) {
                        task.setDriver_name(data.getStringExtra("drivername"));
                    }

                    if (!TextUtils.isEmpty(data.getStringExtra("driverteam"))) {
                        driverteam = data.getStringExtra("driverteam");
                    }

                    // The truck and driver fields have already been updated by the time this check
                    // shows its message.
                    if (TextUtils.isEmpty(task.getId())) {
                        ToastUtils.show(this, "请选择派送车辆！");
                        break;
                    }

                    // The map holds only the task id and is written to the log; no request is sent
                    // with it.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("task_id", task.getId());

                    LogUtils.e(params.toString());
                    break;

                case REQUEST_CODE_CAPTURE:
                    crop();
                    break;
                case REQUEST_CODE_CROP:
                    Intent intent = new Intent(this, PhotoCaptionActivity.class);
                    // cropUri is the crop file path set by startCapture. The caption screen
                    // receives it together with this screen's task id.
                    intent.putExtra("path", cropUri.getPath());
                    intent.putExtra("id", taskId);
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Shows a progress dialog and reads the Task whose primary key is taskId on a background
     * thread. Back on the main thread it dismisses the dialog and fills the top views.
     */
    private void getDataFromDatabase() {
        mProDialog = new ProDialog(this, "正在获取任务详情信息...");
        mProDialog.show();

        AsyncTask<String, Void, Task> asyncTask = new AsyncTask<String, Void, Task>() {
            @Override
            protected Task doInBackground(String... params) {
                Task task = null;
                try {
                    // A DbException or a missing row yields null; then task stays unset and the
                    // views keep their layout text.
                    task = DbHelper.getDbUtils((short) 1).findById(Task.class, taskId);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return task;
            }

            @Override
            protected void onPostExecute(Task result) {
                super.onPostExecute(result);
                mProDialog.dismiss();
                if (result != null) {
                    task = result;
                    setTopView();
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Without a network only a message is shown. Otherwise the task-show request runs, and
     * setBottomView is called after every reply or error, so it sees taskDetail null whenever no
     * good reply has arrived.
     */
    private void getDataFromNetwork() {
        if (NetWorkDetectionUtils.checkNetworkAvailable(this)) {
            mProDialog = new ProDialog(this, "正在获取任务详情信息...");
            mProDialog.show();
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.v("TaskDetailActivity", response);
                    mProDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {

                            String data = jsonObject.getString("data");
                            Gson gson = new Gson();
                            // On code 0 the "data" object is parsed into a TaskDetail; on other
                            // codes taskDetail keeps its previous value.
                            taskDetail = gson.fromJson(data, new TypeToken<TaskDetail>() {
                            }.getType());
                        }
                        setBottomView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProDialog.dismiss();
                    setBottomView();
                    error.printStackTrace();
                }
            };

            Map<String, String> params = new HashMap<String, String>();
            // Reads the id from the intent again rather than from the taskId field; both come from
            // the same extra.
            params.put("id", getIntent().getStringExtra("taskid"));

            DataSync dataSync = new DataSync(this);
            dataSync.taskShow(params, listener, errorListener);
        } else {
            ToastUtils.show(this, R.string.error_net_failed);
        }
    }

    /**
     * Text is added with append, so each call adds to whatever each view already holds. A reload
     * recreates the screen, so the views start from the layout's text again.
     */
    private void setTopView() {
        // Outside Zeyi mode the option bar appears only for statuses "25", "30" and "50"; for any
        // other status it keeps its layout visibility.
        if (!HyrApplication.isZeyi) {
            if ("25".equals(task.getStatus())) {
                optionLayout.setVisibility(View.VISIBLE);
            } else if ("30".equals(task.getStatus())) {
                optionLayout.setVisibility(View.VISIBLE);
            } else if ("50".equals(task.getStatus())) {
                optionLayout.setVisibility(View.VISIBLE);
            }
        }

        orderLine.append(task.getLine_name() == null ? "" : task.getLine_name());
        orderCarnum.append(task.getTruck_num() == null ? "" : task.getTruck_num());
        orderDriver.append(task.getDriver_name() == null ? "" : task.getDriver_name());
        orderTime.append(task.getFrom_city() + " 至 " + task.getTo_city());

        lineAlias.append(task.getLine_name() == null ? "" : task.getLine_name());
        lineClass.append(task.getLine_type() == null ? "" : task.getLine_type());
        startAddr.append(task.getFrom_address() == null ? "" : task.getFrom_address());

        // Each status code maps to a corner image, with "19"/"20", "61"/"62" and "50"/"64" sharing
        // an image. Any other status keeps the layout's image.
        if ("19".equals(task.getStatus())) {
            orderState.setImageResource(R.drawable.triangle_daipai);
        } else if ("20".equals(task.getStatus())) {
            orderState.setImageResource(R.drawable.triangle_daipai);
        } else if ("25".equals(task.getStatus())) {
            orderState.setImageResource(R.drawable.triangle_daifa);
        } else if ("30".equals(task.getStatus())) {
            orderState.setImageResource(R.drawable.triangle_zaitu);
        } else if ("50".equals(task.getStatus())) {
            orderState.setImageResource(R.drawable.triangle_wancheng);
        } else if ("60".equals(task.getStatus())) {
            orderState.setImageResource(R.drawable.triangle_zhongzhi);
        } else if ("61".equals(task.getStatus())) {
            orderState.setImageResource(R.drawable.triangle_quxiao);
        } else if ("62".equals(task.getStatus())) {
            orderState.setImageResource(R.drawable.triangle_quxiao);
        } else if ("63".equals(task.getStatus())) {
            orderState.setImageResource(R.drawable.triangle_chaoshi);
        } else if ("64".equals(task.getStatus())) {
            orderState.setImageResource(R.drawable.triangle_wancheng);
        }

        // Types "1", "2" and "3" pick the order origin label, and any other value, null included,
        // gives the fallback label. This label uses setText, so unlike the fields around it, it
        // replaces rather than appends.
        if ("1".equals(task.getType())) {
            orderOrigin.setText("派单");
        } else if ("2".equals(task.getType())) {
            orderOrigin.setText("抢单");
        } else if ("3".equals(task.getType())) {
            orderOrigin.setText("报价");
        } else {
            orderOrigin.setText("其它");
        }

        // passSites layout: index 0 is the origin city, 1..n are the pass cities in passinfo
        // order, and n + 1 is the destination. Its four slots grow below when n + 2 needs more.
        passSites[0] = task.getFrom_city();

        // passinfo holds a JSON array of PassInfo. Each entry adds its city to passSites and a
        // numbered address line, starting at 1. No passinfo stored counts as no pass sites.
        List<PassInfo> passInfoList = new Gson().fromJson(task.getPassinfo(), new TypeToken<List<PassInfo>>() {
        }.getType());
        if (passInfoList == null) {
            passInfoList = new ArrayList<PassInfo>();
        }
        // Worked example: three pass sites need 3 + 2 = 5 slots, so the array grows from 4 to
        // max(4, 5) = 5. Index 0 is the origin, indexes 1 to 3 are the pass cities and index 4 is
        // the destination. With no pass sites the array stays at 4 and the destination lands at
        // index 1.
        passSites = Arrays.copyOf(passSites, Math.max(passSites.length, passInfoList.size() + 2));
        int site = 1;
        // site is both the next passSites index and the number printed before each address. After
        // the loop it is one past the last pass city, which is where the destination goes.
        for (PassInfo passInfo : passInfoList) {
            passSites[site] = passInfo.getCity();
            passAddr.append(site++ + "：" + passInfo.getAddress() + "\n");
        }

        passSites[site] = task.getTo_city();

        destination.append(task.getTo_address() == null ? "" : task.getTo_address());
        runTime.append(task.getSchedule_time() == null ? "" : task.getSchedule_time());
        totalMileage.append(task.getMileage() == null ? "" : task.getMileage());
        stopTime.append(task.getSchedule_depart_at() == null ? "" : task.getSchedule_depart_at());
        carLength.append(task.getTruck_length() == null ? "" : task.getTruck_length());
        bidCarLength.append(task.getBid_truck_length() == null ? "" : task.getBid_truck_length());
        carClass.append(task.getTruck_type() == null ? "" : task.getTruck_type());
        bidCarClass.append(task.getBid_carriage_type() == null ? "" : task.getBid_carriage_type());
        carLoad.append(task.getTruck_load() == null ? "" : task.getTruck_load());
        carVolume.append(task.getTruck_volume() == null ? "" : task.getTruck_volume());
        // The price row is hidden for type "1" orders and whenever the budget is null; otherwise
        // the budget is appended.
        if (!"1".equals(task.getType()) && task.getBudget() != null) {
            orderPrice.append(task.getBudget());
        } else {
            orderPrice.setVisibility(View.GONE);
        }

        carnum.append(task.getTruck_num() == null ? "" : task.getTruck_num());
        driver.append(task.getDriver_name() == null ? "" : task.getDriver_name());
        driverPhone.append(task.getDriver_phone() == null ? "" : task.getDriver_phone());

        // An empty or null report state is treated as "0" and written back into the in-memory
        // task, which onStart and reportSite then read.
        if (TextUtils.isEmpty(task.getSite_report_in_or_out())) {
            task.setSite_report_in_or_out("0");
        }
        // State "0" gives the button its departure label and any other state its arrival label.
        // reportSite applies the same rule after each successful report.
        if ("0".equals(task.getSite_report_in_or_out())) {
            siteBtn.setText("发运");
        } else {
            siteBtn.setText("达到");
        }
    }

    private void setBottomView() {
        if (taskDetail != null) {

        }
    }

    /**
     * Takes the clicked View, which it ignores, and closes this screen.
     */
    public void back(View v) {
        finish();
    }

    /**
     * Collects the stored paths of all PhotoInfo rows whose taskid equals taskId, in the order the
     * database returns them. It never returns null: a DbException or a null result gives an empty
     * list.
     */
    public static List<String> getCacheImages(String taskId) {
        List<String> urls = new ArrayList<String>();
        Selector selector = Selector.from(PhotoInfo.class).where("taskid", "=", taskId);
        List<PhotoInfo> list = new ArrayList<PhotoInfo>();
        try {
            list = DbHelper.getDbUtils((short) 1)
                    .findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            for (PhotoInfo info : list) {
                urls.add(info.getPath());
            }
        }

        return urls;
    }

    /**
     * Gson target for the task-show reply's data object. Each field is filled from the JSON key of
     * the same name and stays null when that key is missing.
     */
    class TaskDetail {
        private String exchange_id;
        private String carnum;
        private String phone;
        private String shipper;
        private String carrier;
        private String drivername;
        private String remark;
        private String truckid;
        private String orgcode;
        private String orgname;
        private String teamorgcode;
        private String teamorgname;
        private String transitTime;

        public TaskDetail() {
        }

        public String getExchange_id() {
            return exchange_id;
        }

        public void setExchange_id(String exchange_id) {
            this.exchange_id = exchange_id;
        }

        public String getCarnum() {
            return carnum;
        }

        public void setCarnum(String carnum) {
            this.carnum = carnum;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getShipper() {
            return shipper;
        }

        public void setShipper(String shipper) {
            this.shipper = shipper;
        }

        public String getCarrier() {
            return carrier;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public String getDrivername() {
            return drivername;
        }

        public void setDrivername(String drivername) {
            this.drivername = drivername;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getTruckid() {
            return truckid;
        }

        public void setTruckid(String truckid) {
            this.truckid = truckid;
        }

        public String getOrgcode() {
            return orgcode;
        }

        public void setOrgcode(String orgcode) {
            this.orgcode = orgcode;
        }

        public String getOrgname() {
            return orgname;
        }

        public void setOrgname(String orgname) {
            this.orgname = orgname;
        }

        public String getTeamorgcode() {
            return teamorgcode;
        }

        public void setTeamorgcode(String teamorgcode) {
            this.teamorgcode = teamorgcode;
        }

        public String getTeamorgname() {
            return teamorgname;
        }

        public void setTeamorgname(String teamorgname) {
            this.teamorgname = teamorgname;
        }

        public String getTransitTime() {
            return transitTime;
        }

        public void setTransitTime(String transitTime) {
            this.transitTime = transitTime;
        }
    }

    /**
     * Not the lifecycle onStart: it takes the clicked View. It builds the confirm dialog once and
     * reuses it. The confirm button reads siteBtn's tag, so the tag must be set below before show;
     * a false tag only closes the dialog.
     */
    public void onStart(View view) {

        if (msgDialog == null) {
            msgDialog = new MessageDialog(this, "", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isReport = (Boolean) siteBtn.getTag();
                    msgDialog.dismiss();
                    if (isReport) {
                        reportSite();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgDialog.dismiss();
                }
            });
        }

        // When the reported order equals the task's site count, the dialog only says the last stop
        // has been reached, and confirming reports nothing.
        if (task.getSite_count().equals(task.getSite_report_order())) {
            siteBtn.setTag(false);
            msgDialog.setMsg("您已到达最后一站");
        } else {
            siteBtn.setTag(true);
            // Worked example: a null report order counts as 1, so with state "0" the dialog names
            // passSites[0], the origin. With order "2", state "0" names passSites[1] and state "1"
            // names passSites[2].
            int site = Integer.parseInt(task.getSite_report_order() == null ? "1" : task.getSite_report_order());
            if ("0".equals(task.getSite_report_in_or_out())) {
                msgDialog.setMsg("站点上报\n已从“" + passSites[site - 1] + "”发运？");
            } else {
                msgDialog.setMsg("站点上报\n已到达“" + passSites[site] + "”？");
            }
        }

        msgDialog.show();
    }

    /**
     * Sends the next step of the stop sequence from the current order n. State "0" sends order n
     * with in_or_out "1", and state "1" sends n + 1 with in_or_out "0". Example: order "2" after
     * an arrival (state "1") sends site_order 3 with in_or_out "0". A null order counts as 1.
     */
    private void reportSite() {
        int site_order = Integer.parseInt(task.getSite_report_order() == null ? "1" : task.getSite_report_order());
        if ("1".equals(task.getSite_report_in_or_out())) {
            site_order += 1;
        }

        Map<String, String> param = new HashMap<String, String>(6);
        // Coordinates are always sent as the fixed string "0.0"; no location is read.
        param.put("lng", "0.0");
        param.put("lat", "0.0");
        param.put("waybill_id", taskId);
        param.put("site_order", String.valueOf(site_order));
        param.put("in_or_out", "0".equals(task.getSite_report_in_or_out()) ? "1" : "0");

        // Relies on mProDialog already existing from getDataFromDatabase, which runs whenever a
        // task id was given.
        mProDialog.setMsg("正在上报站点");
        mProDialog.show();

        final DataSync dataSync = new DataSync(this);
        dataSync.sendRequest("hyr.mobile.reportSite", param, new DataSync.DataSyncListener() {
            @Override
            public void onResponse(Object response) {
                mProDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        ToastUtils.show(mContext, "站点上报成功");
                        // The server's reply, not the values sent, becomes the new report state
                        // and order, and the button label follows it. The change is kept on the
                        // in-memory task; this method does not write it to the database.
                        task.setSite_report_in_or_out(jsonObject.getJSONObject("data").getString("in_or_out"));
                        task.setSite_report_order(jsonObject.getJSONObject("data").getString("site_order"));
                        if ("0".equals(task.getSite_report_in_or_out())) {
                            siteBtn.setText("发运");
                        } else {
                            siteBtn.setText("达到");
                        }
                    } else {
                        // A nonzero code shows the server's message and leaves the report state as
                        // it was.
                        ToastUtils.show(mContext, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(mContext, "站点上报失败");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mProDialog.dismiss();

                ToastUtils.show(mContext, "请求失败，请重试一次");
            }
        });
    }

    /**
     * Both are set together by startCapture. crop reads rawUri as its input and cropUri as its
     * output, and the crop result passes cropUri's path to the caption screen.
     */
    private Uri rawUri;
    private Uri cropUri;

    // 捕获相机图片
    private void capture(int requestCode, Uri imageUri) {
        // Asks the camera app to write a JPEG to imageUri rather than return image data. The
        // result comes back to onActivityResult under requestCode.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds two paths in the temp directory from fileName, for example "excption_img.jpeg" and
     * "excption_imgCrop.jpeg", then starts the camera on the first. With no SD card only a message
     * is shown.
     */
    private void startCapture(String fileName) {
        if (SDCardUtils.isExistSDCard()) {

            String idPhotoStr = SDCardUtils.getTempDir() + File.separator
                    + fileName + ".jpeg";
            String idPhotoCropStr = SDCardUtils.getTempDir() + File.separator
                    + fileName + "Crop.jpeg";

            File idPhotoFile = new File(idPhotoStr);
            File idPhotoCropFile = new File(idPhotoCropStr);

            // Files from an earlier run are removed first, so the camera and crop write fresh
            // files rather than leaving an earlier image at these paths.
            if (idPhotoFile.exists()) {
                idPhotoFile.delete();
            }

            if (idPhotoCropFile.exists()) {
                idPhotoCropFile.delete();
            }

            rawUri = Uri.fromFile(idPhotoFile);
            cropUri = Uri.fromFile(idPhotoCropFile);
            capture(REQUEST_CODE_CAPTURE, rawUri);
        } else {
            ToastUtils.show(this, "未找到SD卡");
        }
    }

    /**
     * Sends rawUri to the crop action with a 1:1 aspect ratio and an 800 by 800 output written to
     * cropUri. The result returns under REQUEST_CODE_CROP.
     */
    private void crop() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(rawUri, "image/*");
        intent.putExtra("crop", true);

        intent.putExtra("aspectX", 1); // 输出比例 1:1
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("scale", true);// 去黑边

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "jpeg");
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * Entry point of the photo chain. It takes the clicked View and always uses the base name
     * "excption_img", so each run replaces the previous run's files.
     */
    public void onUploadExcption(View view) {
        startCapture("excption_img");
    }
}
