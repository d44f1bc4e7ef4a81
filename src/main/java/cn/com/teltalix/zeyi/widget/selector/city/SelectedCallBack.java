/*
 * Receives the chosen cities, or null after the id "0" province entry is tapped.
 */
package cn.com.teltalix.zeyi.widget.selector.city;

import cn.com.teltalix.zeyi.common.entity.City;

import java.util.List;

public interface SelectedCallBack {

    void callback(List<City> selectedCities);
}
