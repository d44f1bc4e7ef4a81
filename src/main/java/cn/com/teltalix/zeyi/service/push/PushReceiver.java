/*
 * Turns broadcasts from a push service into in-app refresh broadcasts, stored chat rows and
 * status-bar notifications. onReceive branches on the integer "action" extra. One case parses the
 * JSON payload into a topic ("type") and a body ("extentions") and passes them to dispatchMsg. The
 * other case takes the client id, sends it to the server through pushRegister and registers the
 * static chatReceiver. dispatchMsg matches the topic against the TOPIC_ constants, builds the
 * Intent a notification tap should open, broadcasts ACTION_NAME with an int "broadcast" code, and
 * calls showNotification. The static chat flag is written only by chatReceiver and read only by
 * the new-message branch, where it can suppress the notification.
 */
package cn.com.teltalix.zeyi.service.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.ui.BidDetailActivity;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.DeviceUtils;
import cn.com.teltalix.zeyi.contact.entity.ChatMessage;
import cn.com.teltalix.zeyi.contact.ui.ChatActivity;
import cn.com.teltalix.zeyi.contact.ui.ContactDetailActivity;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.main.ui.SplashActivity;
import cn.com.teltalix.zeyi.truck.ui.TruckChatActivity;
import cn.com.teltalix.zeyi.truck.ui.TruckDetailActivity;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.MD5Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Each TOPIC_ value is compared with the payload's "type" string in dispatchMsg. A topic that
     * matches no branch falls through without any broadcast or notification.
     */
    private static final String TOPIC_CONFIG = "hyr/mgr/config";
    private static final String TOPIC_NEWS = "hyr/mgr/news";
    private static final String TOPIC_ALIVE = "hyr/alive";
    private static final String TOPIC_UPGRADE = "hyr/mgr/upgrade";
    private static final String TOPIC_MESSAGE_NEW = "hyr/message_new";
    private static final String TOPIC_TASK_PIC = "hyr/task_pic";
    private static final String TOPIC_TASK_NEW = "hyr/task_new";
    private static final String TOPIC_TASK_ARRIVE = "hyr/task_arrive";
    private static final String TOPIC_TASK_LATE = "hyr/task_late";
    private static final String TOPIC_CONTACT_NEW = "hyr/contact_new";
    private static final String TOPIC_BID_NEW = "hyr/bid_new";
    private static final String TOPIC_BID_WINBID = "hyr/bid_winbid";
    private static final String TOPIC_BID_QUOTE = "hyr/bid_quote";
    private static final String TOPIC_TRUCK_JOIN = "hyr/truck_join";
    private static final String TOPIC_TEAM_JOIN = "hyr/truckJoinTeam";
    private static final String TOPIC_SCRAMBLE_NEW = "hyr/panic_bill_new";

    /**
     * ACTION_NAME broadcasts carry an int "broadcast" extra whose value depends on the topic
     * branch: 0, 1, 2, 3 or 1000. Only the scramble branch restricts this broadcast to the app's
     * own package.
     */
    private final String ACTION_NAME = "cn.com.teltalix.zeyi.main.ui.SMS_MESSAGE_NOTIFICATION";
    /**
     * This is the action chatReceiver is registered for; its sender must put a String extra "chat"
     * on the intent.
     */
    private final String ACTION_NOTICE_SHOW = "cn.com.teltalix.zeyi.main.ui.SMS_MESSAGE_SHOW";
    /**
     * Only the new-message branch sends this action, always with setPackage so it stays inside the
     * app, and with the raw body attached.
     */
    private final String ACTION_NOTICE_MESSAGE_COMING = "cn.com.teltalix.zeyi.main.ui.SMS_MESSAGE_COMING";

    /**
     * Static, so it is shared between every PushReceiver instance and the static chatReceiver. It
     * starts false, so new-message notifications are shown until a "true" arrives on
     * ACTION_NOTICE_SHOW.
     */
    private static boolean chat = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Any "action" value other than the two handled cases is ignored.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");

                JSONObject jsonObj;
                try {
                    // The payload bytes are decoded with the platform default charset. Parsing,
                    // and each getString below, throws JSONException on malformed JSON or a
                    // missing key; the catch below then swallows it, so nothing is dispatched.
                    jsonObj = new JSONObject(new String(payload));
                    Log.i("GeTui", "透传消息：" + jsonObj.toString());
                    String topic = jsonObj.getString("type");
                    String body = jsonObj.getString("extentions");
                    // The value is discarded, but getString still throws if "pushtime" is absent,
                    // so a payload without it is dropped before dispatch.
                    jsonObj.getString("pushtime");

                    //分派需要处理的消息
                    dispatchMsg(context, topic, body);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                // 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
                String cid = bundle.getString("clientid");
                if (!TextUtils.isEmpty(cid)) {
                    // The id is kept in MainActivity's static field before the server registration
                    // request is sent.
                    MainActivity.cid = cid;
                    pushRegister(context, cid);
                }
                // 推送一启动就监听聊天界面的开关，先于任何聊天界面打开
                context.getApplicationContext().registerReceiver(chatReceiver, new IntentFilter(ACTION_NOTICE_SHOW));
                break;
            default:
                break;
        }
    }

    /**
     * 分派需要处理的消息
     *
     * @param topic
     * @param body
     */
    private void dispatchMsg(Context context, String topic, String body) {

        // The upgrade notice reopens SplashActivity and is posted with ringEnable false.
        if (TOPIC_UPGRADE.equals(topic)) {

            Intent loginIntent = new Intent(context, SplashActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // All PendingIntents in this class use request code 0 with FLAG_UPDATE_CURRENT. A
            // later intent that matches an earlier one (extras are not part of the match) replaces
            // the earlier one's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(context, contentIntent, "货运人管车版升级啦！", false);

        } else if (TOPIC_NEWS.equals(topic) || TOPIC_CONFIG.equals(topic) || TOPIC_CONFIG.equals(topic)) {
            // 这些消息无需处理
        } else if (TOPIC_MESSAGE_NEW.equals(topic)) {
            Intent loginIntent = new Intent();
            String company_type = "";
            // A body of exactly "0" sends the user to MainActivity tab 4. Any other body is parsed
            // as a JSON chat message.
            if ("0".equals(body)) {
                loginIntent.setClass(context, MainActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                loginIntent.putExtra("tab_index", 4);
            } else {
                // setFlags replaces any previous flags with NEW_TASK, which is required to start
                // an activity from a receiver context.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    JSONObject message = new JSONObject(body);
                    String orgcode = message.getString("orgcode");
                    // company_type stays "" when the body is "0" or when parsing fails before this
                    // line. That empty value later selects broadcast code 0.
                    company_type = message.getString("company_type");

                    Intent intent = new Intent(ACTION_NAME);
                    // An orgtype of "0" picks TruckChatActivity with code 0, and "1" picks
                    // ChatActivity with code 2. Any other value leaves loginIntent with no target
                    // class and intent with no "broadcast" extra.
                    if (message.getString("orgtype") != null && "0".equals(message.getString("orgtype"))) {
                        intent.putExtra("broadcast", 0);
                        loginIntent.setClass(context, TruckChatActivity.class);
                    } else if (message.getString("orgtype") != null && "1".equals(message.getString("orgtype"))) {
                        intent.putExtra("broadcast", 2);
                        loginIntent.setClass(context, ChatActivity.class);
                    }
                    context.sendBroadcast(intent);

                    //将消息列表插入数据库进行存储
                    if (body != null) {
                        // The body is parsed a second time to fill a ChatMessage. Any missing
                        // field throws before saveOrUpdate, so no partial row is stored.
                        ChatMessage cm = new ChatMessage();
                        JSONObject messages = new JSONObject(body);
                        cm.setCreatetime(messages.getString("createtime"));
                        cm.setOrgcode(messages.getString("orgcode"));
                        cm.setContents(messages.getString("contents"));
                        cm.setCompany_type_name(messages.getString("company_type_name"));
                        cm.setName(messages.getString("name"));
                        cm.setCompany_type(messages.getString("company_type"));
                        cm.setCreateuser_name(messages.getString("createuser_name"));
                        // The conversation key is the sender's orgcode followed by the current
                        // user's orgcode, e.g. "A12" and "B34" give "A12B34".
                        cm.setConversation(messages.getString("orgcode") + HyrApplication.getApplication().getCurrentUser().getOrgcode());
                        DbHelper.getDbUtils((short) 1).saveOrUpdate(cm);

                    }
                    loginIntent.putExtra("orgcode", orgcode);
                    loginIntent.putExtra("body", body);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //是否刷新UI


            Intent messageComingIntent = new Intent(ACTION_NOTICE_MESSAGE_COMING);
            // Example: body "0" leaves company_type "" and gives code 0. A parsed message with
            // company_type "2" gives code 2.
            if ("".equals(company_type)) {
                messageComingIntent.putExtra("broadcast", 0);
            } else {
                messageComingIntent.putExtra("broadcast", 2);
            }
            messageComingIntent.putExtra("body", body);
            messageComingIntent.setPackage(context.getPackageName());
            context.sendBroadcast(messageComingIntent);

            // While chat is true, the broadcast above still goes out but no notification is
            // posted.
            if (!chat) {
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                showNotification(context, contentIntent, "您有新消息，请点击查看！", true);
            }
        } else if (TOPIC_TRUCK_JOIN.equals(topic)) {
            Intent loginIntent = new Intent();
            // Body "0" opens MainActivity tab 3. Otherwise the body must be JSON with an "id" key,
            // or the exception leaves loginIntent without a target.
            if ("0".equals(body)) {
                loginIntent.setClass(context, MainActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                loginIntent.putExtra("tab_index", 3);
            } else {
                try {
                    JSONObject bodyJson = new JSONObject(body);
                    // A non-empty id is passed to TruckDetailActivity. An empty id falls back to
                    // passing the whole body string as "id".
                    if (!TextUtils.isEmpty(bodyJson.getString("id"))) {
                        String truckid = bodyJson.getString("id");
                        loginIntent.setClass(context, TruckDetailActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.putExtra("id", truckid);
                    } else {
                        loginIntent.setClass(context, TruckDetailActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.putExtra("id", body);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //是否刷新UI
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra("broadcast", 0);
            context.sendBroadcast(intent);

            // The notification is posted even if parsing failed, in which case the PendingIntent
            // wraps an intent with no component.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(context, contentIntent, "有车辆申请加入您的车库，请点击查看！", true);
        } else if (TOPIC_TASK_PIC.equals(topic)) {
            Intent loginIntent = new Intent();
            loginIntent.setClass(context, MainActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The four task topics all open MainActivity tab 0 and differ only in broadcast code
            // (1, 1, 0, 1) and notification text.
            loginIntent.putExtra("tab_index", 0);
            //是否刷新UI
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra("broadcast", 1);
            context.sendBroadcast(intent);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(context, contentIntent, "任务照片有更新，请点击查看！", true);
        } else if (TOPIC_TASK_NEW.equals(topic)) {
            Intent loginIntent = new Intent();
            loginIntent.setClass(context, MainActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            loginIntent.putExtra("tab_index", 0);
            //是否刷新UI
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra("broadcast", 1);
            context.sendBroadcast(intent);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(context, contentIntent, "您有新的任务，请点击查看！", true);
        } else if (TOPIC_TASK_ARRIVE.equals(topic)) {
            Intent loginIntent = new Intent();
            loginIntent.setClass(context, MainActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            loginIntent.putExtra("tab_index", 0);
            //是否刷新UI
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra("broadcast", 0);
            context.sendBroadcast(intent);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(context, contentIntent, "您有任务已到达目的地，请点击查看！", true);
        } else if (TOPIC_TASK_LATE.equals(topic)) {
            Intent loginIntent = new Intent();
            loginIntent.setClass(context, MainActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            loginIntent.putExtra("tab_index", 0);
            //是否刷新UI
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra("broadcast", 1);
            context.sendBroadcast(intent);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(context, contentIntent, "您有任务晚点了，请点击查看！", true);
        } else if (TOPIC_CONTACT_NEW.equals(topic)) {
            Intent loginIntent = new Intent();
            loginIntent.setClass(context, ContactDetailActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // For contact updates the body is taken as the orgcode itself, not parsed as JSON.
            loginIntent.putExtra("orgcode", body);
            //是否刷新UI
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra("broadcast", 2);
            context.sendBroadcast(intent);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(context, contentIntent, "您有新的人脉动态，请点击查看！", true);
        } else if (TOPIC_BID_NEW.equals(topic) || TOPIC_BID_WINBID.equals(topic)) {
            Intent loginIntent = new Intent();
            // Body "0" opens the bid tab (index 2). Any other body is passed unparsed as "bid_id"
            // to BidDetailActivity.
            if ("0".equals(body)) {
                loginIntent.setClass(context, MainActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                loginIntent.putExtra("tab_index", 2);
            } else {
                loginIntent.setClass(context, BidDetailActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.putExtra("bid_id", body);
            }
            //是否刷新UI
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra("broadcast", 3);
            context.sendBroadcast(intent);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The text prefix depends on the topic: the bid_new topic gets the new-bid text, and
            // bid_winbid gets the congratulation text.
            showNotification(context, contentIntent, (TOPIC_BID_NEW.equals(topic) ? "收到新的竞价消息" : "恭喜您中标了") + "，请点击查看！", true);
        } else if (TOPIC_BID_QUOTE.equals(topic)) {
            Intent loginIntent = new Intent();
            try {
                JSONObject bid = new JSONObject(body);

                // The quote body must be JSON with "bidid", "name" and "price". An empty bidid
                // falls back to MainActivity tab 2.
                String bidId = bid.getString("bidid");
                if (TextUtils.isEmpty(bidId)) {
                    loginIntent.setClass(context, MainActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent.putExtra("tab_index", 2);
                } else {
                    loginIntent.setClass(context, BidDetailActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent.putExtra("bid_id", bidId);
                }

                //是否刷新UI
                Intent intent = new Intent(ACTION_NAME);
                intent.putExtra("broadcast", 3);
                context.sendBroadcast(intent);

                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Example: name "A" and price "500" give "A 出价 500元，请点击查看！". The quote notice is
                // posted with ringEnable false.
                String text = bid.getString("name") + " 出价 " + bid.getString("price") + "元，请点击查看！";
                // A JSONException on any field skips the broadcast and the notification alike,
                // since both are inside the try.
                showNotification(context, contentIntent, text, false);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (TOPIC_TEAM_JOIN.equals(topic)) {
            Intent loginIntent = new Intent();

            try {
                JSONObject bodyJson = new JSONObject(body);
                // org.json getString throws rather than returning null for a missing key. So this
                // branch runs whenever "id" is present, and the JSONException path leaves
                // loginIntent with no class.
                if (bodyJson.getString("id") != null) {
                    bodyJson.getString("id");

                    loginIntent.setClass(context, MainActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    loginIntent.putExtra("tab_index", 3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //是否刷新UI
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra("broadcast", 0);
            context.sendBroadcast(intent);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(context, contentIntent, "有车辆申请加入您的车队，请点击查看！", true);
        } else if (TOPIC_SCRAMBLE_NEW.equals(topic)) {
            // The scramble notice wraps an empty Intent. Its only payload goes out as the "data"
            // extra of the code-1000 broadcast, which is limited to the app's own package.
            Intent loginIntent = new Intent();

            //是否刷新UI
            Intent intent = new Intent(ACTION_NAME);
            intent.putExtra("broadcast", 1000);
            intent.putExtra("data", body);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            showNotification(context, contentIntent, "您有新的抢单任务！", true);
        }
    }

    /**
     * Sends the client id to the server together with the platform name and a device id. Errors
     * are only printed, and nothing retries.
     */
    private void pushRegister(Context context, String cid) {
        Response.Listener<String> responseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    // The response's "code" is read but not acted on. A non-JSON response only
                    // prints a stack trace.
                    json.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", cid);
        params.put("platform", "android");
        // The device id is the MD5 of the MAC address from DeviceUtils, so the raw address is
        // never sent.
        params.put("deviceId", MD5Utils.encode(DeviceUtils.getMacAddress(context)));
        DataSync dataSync = new DataSync(context);
        dataSync.pushRegister(params, responseListener, errorListener);
    }

    /**
     * Builds a legacy Notification with lights and auto-cancel, so a tap dismisses it. The default
     * sound, vibration and lights are applied through DEFAULT_ALL.
     */
    private void showNotification(Context context, PendingIntent contentIntent, String text, boolean ringEnable) {
        // 不需要重复通知的时候将flags设为Notification.FLAG_AUTO_CANCEL
        Notification notification = new Notification();

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        notification.icon = R.drawable.icon;
        notification.when = System.currentTimeMillis();
        // The title is always the app name from resources, and the caller's text becomes the body.
        notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name), text, contentIntent);
        NotificationManager notificiationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 通过通知管理器发送通知 参数 ： 独一无二的id 用于区分每个通知 ，传入通知
        notificiationManager.notify(0, notification);
    }

    /**
     * Registered once per client-id broadcast on the application context. It sets chat to true
     * only when the "chat" extra equals exactly "true"; any other string sets it to false.
     */
    static BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("chat");
            if (flag.equals("true")) {
                chat = true;
            } else {
                chat = false;
            }
        }
    };

    /**
     * Returns true when any running service's class name equals the given class's name. It asks
     * getRunningServices for up to Integer.MAX_VALUE entries, so the whole list is scanned.
     */
    private boolean isRunning(Context context, Class servicesClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (servicesClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
