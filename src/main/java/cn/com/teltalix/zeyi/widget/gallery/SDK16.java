/*
 * Static helper that calls View.postOnAnimation, an API 16 method, from a class annotated with
 * TargetApi for that level.
 */
package cn.com.teltalix.zeyi.widget.gallery;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 适配Android 4.1+方法
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation (View view, Runnable runnable){
		view.postOnAnimation(runnable);
	}
}
