/*
 * Checks form fields and reports each failure as a short toast made of the caller's label plus a
 * fixed suffix. validateCarNo, validateNumber and validatePhone first call validateEmpty, so an
 * empty value shows the empty-field toast instead of a format one, and the caller gets false.
 */
package cn.com.teltalix.zeyi.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Form checks. Each failed check toasts a message starting with the field's label. Note the
 * sense: validateEmpty returns true when the value is empty (a failure), the others return true
 * when the value is valid.
 */
public class HyrValidateUtils {

    public static boolean validateEmpty(Context context, String label, String value) {
        // null, "" and whitespace-only values such as "   " all count as empty.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
            ToastUtils.show(context, label + "不能为空");
            return true;
        }
        return false;
    }

    /**
     * 车牌号：省份简称 + 字母 + 5位字母或数字
     */
    public static boolean validateCarNo(Context context, String label, String value) {
        if (validateEmpty(context, label, value)) {
            return false;
        }
        // The value is trimmed but not upper-cased here, so lower-case letters fail. A match is
        // one CJK character, one capital letter, then five capitals or digits: seven characters in
        // all.
        if (!value.trim().matches("^[\u4e00-\u9fa5][A-Z][A-Z0-9]{5}$")) {
            ToastUtils.show(context, label + "格式不正确");
            return false;
        }
        return true;
    }

    public static boolean validateNumber(Context context, String label, String value) {
        if (validateEmpty(context, label, value)) {
            return false;
        }
        // Only unsigned decimals match. "12" and "3.5" pass; "-1", ".5" and "1." fail.
        if (!value.trim().matches("^\\d+(\\.\\d+)?$")) {
            ToastUtils.show(context, label + "必须为数字");
            return false;
        }
        return true;
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean validatePhone(Context context, String label, String value) {
        if (validateEmpty(context, label, value)) {
            return false;
        }
        // Exactly eleven digits starting with 1. Outer spaces are trimmed first, but inner spaces
        // or a +86 prefix fail.
        if (!value.trim().matches("^1\\d{10}$")) {
            ToastUtils.show(context, label + "格式不正确");
            return false;
        }
        return true;
    }
}
