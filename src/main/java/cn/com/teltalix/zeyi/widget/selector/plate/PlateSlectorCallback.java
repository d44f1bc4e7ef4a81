/*
 * Declares two host callbacks: refresh with the current plate text, and dismissPlateSelector to
 * close the selector.
 */
package cn.com.teltalix.zeyi.widget.selector.plate;

public interface PlateSlectorCallback {
    public void refresh(final String strPlate);
    public void dismissPlateSelector();
}
