/*
 * Every server call goes through one of three private request overloads, which all end in
 * RequestUtils.createRequest with the gateway URL from Urls. The map-plus-listener-pair overload
 * is the core. The DataSyncListener overload turns one object into both the success and the error
 * listener, and the varargs overload builds the parameter map from alternating keys and values.
 * The public methods only pick the method name and, for the calls with fixed fields, the key names
 * that are sent.
 */
package cn.com.teltalix.zeyi.common.net;

import android.content.Context;

import cn.com.teltalix.zeyi.common.Urls;
import cn.com.teltalix.zeyi.common.utils.RequestUtils;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's server calls. Each method sends its parameters to the gateway as the server method
 * "hyr.mobile.<method name>" (sendRequest and taskCreate take the name from the caller) and hands
 * the raw JSON reply to the listener on the main thread.
 */
public class DataSync {

    private static final String METHOD_PREFIX = "hyr.mobile.";

    /**
     * Passed to RequestUtils for every request this instance builds.
     */
    private Context mContext;

    public DataSync(Context context) {
        mContext = context;
    }

    /**
     * onResponse receives the reply body as a String.
     */
    public interface DataSyncListener extends Response.Listener<Object>, Response.ErrorListener {
    }

    /**
     * Every call ends here. Only relationList hands the returned StringRequest back to its caller;
     * the others drop it.
     */
    private StringRequest request(String method, Map<String, String> params, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        return RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), method, true, params, true, listener, errorListener);
    }

    /**
     * Wraps the listener in a String listener and passes the same listener again as the error
     * listener, so failures reach its onErrorResponse.
     */
    private void request(String method, Map<String, String> params, final DataSyncListener listener) {
        request(method, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, listener);
    }

    /**
     * Builds the parameters from alternating keys and values.
     */
    private void request(String method, DataSyncListener listener, String... keysAndValues) {
        // A repeated key keeps its last value, and null values are stored as given.
        Map<String, String> params = new HashMap<String, String>();
        // Keys sit at even indexes and values at odd ones, so ("follow_orgcode", code) makes one
        // entry. An odd count fails with ArrayIndexOutOfBoundsException on the last key, before
        // any request is built.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        request(method, params, listener);
    }

    /**
     * The method name is sent exactly as given; the hyr.mobile. prefix is not added here.
     */
    public void sendRequest(String method, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(method, params, listener, errorListener);
    }

    public void sendRequest(String method, Map<String, String> params, DataSyncListener listener) {
        request(method, params, listener);
    }

    /**
     * Works like sendRequest but takes params before the method name. The prefix is not added here
     * either.
     */
    public void taskCreate(Map<String, String> params, String method, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(method, params, listener, errorListener);
    }

    // ---- 任务 ----

    public void taskList(Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // From here on each method sends the prefix plus its own name; for example taskList sends
        // hyr.mobile.taskList.
        request(METHOD_PREFIX + "taskList", params, listener, errorListener);
    }

    public void scrambleList(Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(METHOD_PREFIX + "scrambleList", params, listener, errorListener);
    }

    public void taskShow(Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(METHOD_PREFIX + "taskShow", params, listener, errorListener);
    }

    public void dispatchTask(Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(METHOD_PREFIX + "dispatchTask", params, listener, errorListener);
    }

    public void getPostLines(Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(METHOD_PREFIX + "getPostLines", params, listener, errorListener);
    }

    public void getPostLinesInfo(Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(METHOD_PREFIX + "getPostLinesInfo", params, listener, errorListener);
    }

    public void taskFinish(Map<String, String> params, DataSyncListener listener) {
        // From taskFinish on, task calls take a single DataSyncListener for both outcomes instead
        // of a listener pair.
        request(METHOD_PREFIX + "taskFinish", params, listener);
    }

    public void taskImage(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "taskImage", params, listener);
    }

    public void assignDriver(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "assignDriver", params, listener);
    }

    public void submitBid(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "submitBid", params, listener);
    }

    public void confirmPanicBill(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "confirmPanicBill", params, listener);
    }

    // ---- 车辆 ----

    public void truckList(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "truckList", params, listener);
    }

    public void truckCreate(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "truckCreate", params, listener);
    }

    public void truckDelete(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "truckDelete", params, listener);
    }

    public void truckShow(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "truckShow", params, listener);
    }

    public void truckCollect(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "truckCollect", params, listener);
    }

    public void truckAuth(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "truckAuth", params, listener);
    }

    // ---- 消息 ----

    public void sendMessage(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "sendMessage", params, listener);
    }

    public void sendMessageS(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "sendMessageS", params, listener);
    }

    public void getMessageList(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "getMessageList", params, listener);
    }

    public void messageCreate(String contents, String contactuser, String contactphone, String contacttel,
                              String appFlag, String followOrgcode, DataSyncListener listener) {
        // Java names become snake_case keys: appFlag is sent as app_flag and followOrgcode as
        // follow_orgcode.
        request(METHOD_PREFIX + "messageCreate", listener, "contents", contents, "contactuser", contactuser,
                "contactphone", contactphone, "contacttel", contacttel, "app_flag", appFlag, "follow_orgcode", followOrgcode);
    }

    public void pushRegister(Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Unlike the other message calls, pushRegister takes a listener pair.
        request(METHOD_PREFIX + "pushRegister", params, listener, errorListener);
    }

    // ---- 人脉 (follow_orgcode is always the other company) ----

    public StringRequest relationList(Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The only call that returns its StringRequest, so the caller can hold on to it.
        return request(METHOD_PREFIX + "relationList", params, listener, errorListener);
    }

    public void relationShow(String followOrgcode, DataSyncListener listener) {
        // Each relation call sends follow_orgcode with the other company's code, plus any extra
        // keys listed after it.
        request(METHOD_PREFIX + "relationShow", listener, "follow_orgcode", followOrgcode);
    }

    public void relationApply(String followOrgcode, String message, String source, String subSource, DataSyncListener listener) {
        // subSource is sent as sub_source. A null message or source is put into the map as null.
        request(METHOD_PREFIX + "relationApply", listener, "follow_orgcode", followOrgcode, "message", message,
                "source", source, "sub_source", subSource);
    }

    public void relationApplyCancel(String followOrgcode, DataSyncListener listener) {
        request(METHOD_PREFIX + "relationApplyCancel", listener, "follow_orgcode", followOrgcode);
    }

    public void relationAgree(String followOrgcode, DataSyncListener listener) {
        request(METHOD_PREFIX + "relationAgree", listener, "follow_orgcode", followOrgcode);
    }

    public void relationReject(String followOrgcode, DataSyncListener listener) {
        request(METHOD_PREFIX + "relationReject", listener, "follow_orgcode", followOrgcode);
    }

    public void relationCancel(String followOrgcode, DataSyncListener listener) {
        request(METHOD_PREFIX + "relationCancel", listener, "follow_orgcode", followOrgcode);
    }

    /**
     * @param favourite "1" 收藏, "0" 取消收藏
     */
    public void relationFavourite(String followOrgcode, String favourite, DataSyncListener listener) {
        request(METHOD_PREFIX + "relationFavourite", listener, "follow_orgcode", followOrgcode, "favourite", favourite);
    }

    /**
     * @param shieldStatus "1" 接收消息, "0" 屏蔽消息 (the contact's is_push)
     */
    public void isShieldMessage(String followOrgcode, String shieldStatus, DataSyncListener listener) {
        // The parameter named shieldStatus goes out under the key is_push.
        request(METHOD_PREFIX + "isShieldMessage", listener, "follow_orgcode", followOrgcode, "is_push", shieldStatus);
    }

    public void getContactRecommend(Map<String, String> params, DataSyncListener listener) {
        // getContactRecommend through getTotalCarNum take a ready-made map, so their keys are
        // chosen by the caller.
        request(METHOD_PREFIX + "getContactRecommend", params, listener);
    }

    public void getOwnTrucks(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "getOwnTrucks", params, listener);
    }

    public void toShareAllCar(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "toShareAllCar", params, listener);
    }

    public void getTotalCarNum(Map<String, String> params, DataSyncListener listener) {
        request(METHOD_PREFIX + "getTotalCarNum", params, listener);
    }

    // ---- 用户 ----

    public void userLogin(Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // userLogin and captchaCreate take a listener pair rather than a DataSyncListener.
        request(METHOD_PREFIX + "userLogin", params, listener, errorListener);
    }

    public void captchaCreate(Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        request(METHOD_PREFIX + "captchaCreate", params, listener, errorListener);
    }

    /**
     * 注册。loginname is the phone number and password the SMS code; fileid is the uploaded ID
     * card photo.
     */
    public void userCreate(String realname, String loginname, String password, String orgname, String orgaddress,
                           String orgabout, String province, String city, String district, String email,
                           String fileid, DataSyncListener listener) {
        // All eleven fields are always put into the map, null ones included. The HashMap does not
        // keep the order in which they are listed.
        request(METHOD_PREFIX + "userCreate", listener, "realname", realname, "loginname", loginname,
                "password", password, "orgname", orgname, "orgaddress", orgaddress, "orgabout", orgabout,
                "province", province, "city", city, "district", district, "email", email, "fileid", fileid);
    }

    /**
     * 完善资料, with the same fields as userCreate.
     */
    public void completeUser(String realname, String loginname, String password, String orgname, String orgaddress,
                             String orgabout, String province, String city, String district, String email,
                             String fileid, DataSyncListener listener) {
        // Sends exactly the keys of userCreate, so a new field has to be added to both lists.
        request(METHOD_PREFIX + "completeUser", listener, "realname", realname, "loginname", loginname,
                "password", password, "orgname", orgname, "orgaddress", orgaddress, "orgabout", orgabout,
                "province", province, "city", city, "district", district, "email", email, "fileid", fileid);
    }

    /**
     * 编辑资料, with userCreate's keys for the same fields.
     */
    public void editUserInfo(String realname, String orgname, String orgaddress, String orgabout, String province,
                             String city, String district, String email, String idCardPic, DataSyncListener listener) {
        // idCardPic is sent as fileid. This call sends neither loginname nor password.
        request(METHOD_PREFIX + "editUserInfo", listener, "realname", realname, "orgname", orgname,
                "orgaddress", orgaddress, "orgabout", orgabout, "province", province, "city", city,
                "district", district, "email", email, "fileid", idCardPic);
    }

    /**
     * 修改个人及企业信息; the keys are the user's and organ's JSON names.
     */
    public void userEdit(String provinceCode, String cityCode, String companyName, String companyType, String realName,
                         String idCard, String isReceipt, String taxRatio, String department, String sign,
                         String about, DataSyncListener listener) {
        // Java names map to snake_case keys: companyType to company_type, idCard to id_card,
        // isReceipt to is_receipt and taxRatio to tax_ratio.
        request(METHOD_PREFIX + "userEdit", listener, "province", provinceCode, "city", cityCode,
                "orgname", companyName, "company_type", companyType, "realname", realName, "id_card", idCard,
                "is_receipt", isReceipt, "tax_ratio", taxRatio, "department", department, "sign", sign,
                "about", about);
    }

    public void getOrgInfo(String orgcode, DataSyncListener listener) {
        // Sends orgcode as its only parameter.
        request(METHOD_PREFIX + "getOrgInfo", listener, "orgcode", orgcode);
    }

    public void getDistricts(String cityCode, DataSyncListener listener) {
        // The city code goes out under the key city, the same key userCreate uses.
        request(METHOD_PREFIX + "getDistricts", listener, "city", cityCode);
    }
}
