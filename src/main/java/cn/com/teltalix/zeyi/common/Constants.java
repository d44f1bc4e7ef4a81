/*
 * Shared string constants: the app key for calls made without a logged-in user, and four relation
 * status codes that callers compare as strings from "0" to "3".
 */
package cn.com.teltalix.zeyi.common;

public class Constants {

    /**
     * app_key of the calls made without a logged-in user; they carry an empty sign.
     */
    public static final String DEAD_APP_KEY = "hyr_dead_app_key";

    //人脉关系状态：未合作
    public static final String RELATION_STATUS_NO_COOPERATION = "0";
    //申请中
    public static final String RELATION_STATUS_APPLYING = "1";
    //待我同意
    public static final String RELATION_STATUS_NEW_COOPERATION = "2";
    //已合作
    public static final String RELATION_STATUS_COOPERATED = "3";
}
