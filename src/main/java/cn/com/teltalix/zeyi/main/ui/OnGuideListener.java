/*
 * Lets a screen ask its host to show a one-time guide overlay.
 */
package cn.com.teltalix.zeyi.main.ui;

public interface OnGuideListener {
    public void setGuideLayout(String classname, int position);
}
