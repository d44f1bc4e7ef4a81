/*
 * Opens one of two named local databases with DbUtils, bound to the application instance held in
 * HyrApplication.hyrApplication.
 */
package cn.com.teltalix.zeyi.common.utils;

import cn.com.teltalix.zeyi.HyrApplication;

import com.chinaway.framework.swordfish.DbUtils;

/**
 * The two local databases: handle 0 is the system database (provinces, cities, dictionaries),
 * handle 1 the business cache (tasks, trucks, contacts, messages...).
 */
public class DbHelper {

    /**
     * Any handle other than 0, not only 1, opens hyr_business.
     */
    public static DbUtils getDbUtils(short handle) {
        return DbUtils.create(HyrApplication.hyrApplication, handle == 0 ? "hyr_system" : "hyr_business");
    }
}
