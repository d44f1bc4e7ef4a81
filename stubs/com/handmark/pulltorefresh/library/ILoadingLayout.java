// Stand-in for Android-PullToRefresh's ILoadingLayout: the texts of the loading row.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /** Shown under the loading text, e.g. the time of the last refresh. */
    void setLastUpdatedLabel(CharSequence label);
}
