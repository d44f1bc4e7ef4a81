/*
 * Converts a fixed set of seven company-type key strings into a Chinese label, a color resource
 * and a list of choices. All three methods repeat the same key strings, so adding or changing a
 * type means editing each method. Keys are compared with equals on the literal, so a null key is
 * treated as unknown.
 */
package cn.com.teltalix.zeyi.common.utils;

import android.content.Context;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;

import java.util.ArrayList;
import java.util.List;

public class CompanyTypeHelper {

    /**
     * Returns the matching label, or an empty string for an unknown or null key; context is not
     * read.
     */
    public static String getCompanyType(Context context, String key) {
        String companyType;

        if ("1599C7D84DCF6C383DFA3B006DB562A2".equals(key)) {
            companyType = "专线";
        } else if ("1E8271E9FF6E457449B58A3DE41A8E83".equals(key)) {
            companyType = "快递";
        } else if ("26C08CE9D09F77192CA87A2F3B1A3F12".equals(key)) {
            companyType = "快运";
        } else if ("AEFA3457E1C1A45F5F2BB3E9049356E7".equals(key)) {
            companyType = "车队";
        } else if ("B53AC4E78FF8CF3A76016F0782FDC4CE".equals(key)) {
            companyType = "三方";
        } else if ("F40775984A68021C01F93A15B0CC0F17".equals(key)) {
            companyType = "商贸";
        } else if ("0CEF6C6040A2C8FEA2008F498540056C".equals(key)) {
            companyType = "冷链";
        } else {
            companyType = "";
        }

        return companyType;
    }

    /**
     * Returns a color resource id, starting from company_type_color_other and replacing it only on
     * the six branches that assign a color.
     */
    public static int getCompanyTypeColor(String key) {
        int colorResId = R.color.company_type_color_other;

        if ("1599C7D84DCF6C383DFA3B006DB562A2".equals(key)) {           //专线
            colorResId = R.color.company_type_color_zhuanxian;
        } else if ("1E8271E9FF6E457449B58A3DE41A8E83".equals(key)) {    //快递
            colorResId = R.color.company_type_color_kuaidi;
        } else if ("26C08CE9D09F77192CA87A2F3B1A3F12".equals(key)) {    //快运
            colorResId = R.color.company_type_color_kuaiyun;
        } else if ("AEFA3457E1C1A45F5F2BB3E9049356E7".equals(key)) {    //车队
            colorResId = R.color.company_type_color_chedui;
        } else if ("B53AC4E78FF8CF3A76016F0782FDC4CE".equals(key)) {    //三方
            colorResId = R.color.company_type_color_sanfang;
        } else if ("F40775984A68021C01F93A15B0CC0F17".equals(key)) {    //商贸
            colorResId = R.color.company_type_color_shangmao;
        } else if ("0CEF6C6040A2C8FEA2008F498540056C".equals(key)) {    //冷链
        }

        return colorResId;
    }

    /**
     * Builds a new list on each call, in the same order as the other methods. The first SelectInfo
     * argument runs from 0 to 6 and the last is 0 in every entry.
     */
    public static List<SelectInfo> getCompanyTypeList() {
        List<SelectInfo> list = new ArrayList<>();
        list.add(new SelectInfo(0, "1599C7D84DCF6C383DFA3B006DB562A2", "专线", 0));
        list.add(new SelectInfo(1, "1E8271E9FF6E457449B58A3DE41A8E83", "快递", 0));
        list.add(new SelectInfo(2, "26C08CE9D09F77192CA87A2F3B1A3F12", "快运", 0));
        list.add(new SelectInfo(3, "AEFA3457E1C1A45F5F2BB3E9049356E7", "车队", 0));
        list.add(new SelectInfo(4, "B53AC4E78FF8CF3A76016F0782FDC4CE", "三方", 0));
        list.add(new SelectInfo(5, "F40775984A68021C01F93A15B0CC0F17", "商贸", 0));
        list.add(new SelectInfo(6, "0CEF6C6040A2C8FEA2008F498540056C", "冷链", 0));

        return list;
    }
}
