/*
 * Holds the content URI of the Android SMS provider for queries made elsewhere.
 */
package cn.com.teltalix.zeyi.service.sms;

import android.net.Uri;

/**
 * 短信内容提供者
 */
public class MessageConstant {
    public static final Uri CONTENT_URI = Uri.parse("content://sms/");
}
