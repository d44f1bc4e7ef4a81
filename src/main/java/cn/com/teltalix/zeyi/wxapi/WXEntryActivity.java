/*
 * An activity that adds nothing to Umeng's WXCallbackActivity and inherits all of its behavior.
 */
package cn.com.teltalix.zeyi.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
