/*
 * Keeps one shared, eagerly created instance that holds the truck list as a JSONArray plus the
 * current page number, so successive pages can be appended to one list.
 */
package cn.com.teltalix.zeyi.truck.entity;

import org.json.JSONArray;
import org.json.JSONException;

public class TruckListData {
    private static TruckListData truckListData = new TruckListData();
    private JSONArray truckArray;
    private int pageNumber;


    public static TruckListData getInstance() {
        return truckListData;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void pageNumberAdd() {
        this.pageNumber += 1;
    }

    public void setTruckArray(JSONArray truckArray) {
        this.truckArray = truckArray;

    }

    public JSONArray getTruckArray() {
        return truckArray;
    }

    /**
     * Appends each element of the given page to the stored array. setTruckArray must run first
     * because truckArray starts null. A JSONException on one element is printed and the loop
     * continues.
     */
    public void addTruck(JSONArray truckArray) {
        for (int i = 0; i < truckArray.length(); i++) {
            try {
                this.truckArray.put(truckArray.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


}
