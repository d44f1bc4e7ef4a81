/*
 * Read-only holder for one vehicle position. Coordinates, address and time all stay strings, so a
 * caller must parse them before doing any arithmetic.
 */
package cn.com.teltalix.zeyi.service.map;

/**
 * 车辆的一个定位点，坐标为未转换的GPS坐标
 */
public class MapPoint {
    private String lat;
    private String lng;
    //位置描述
    private String address;
    //定位时间
    private String gpstime;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }

    public String getGpstime() {
        return gpstime;
    }
}
