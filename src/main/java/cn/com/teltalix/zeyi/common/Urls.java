/*
 * The property is read on every call, so a value set later applies to the next request built.
 */
package cn.com.teltalix.zeyi.common;

/**
 * Server addresses. All calls go through one gateway; its URL comes from the system property
 * hyr.mop.url and defaults to this machine.
 */
public class Urls {

    public static String getMopHostUrl() {
        return System.getProperty("hyr.mop.url", "http://127.0.0.1:18080/router");
    }
}
