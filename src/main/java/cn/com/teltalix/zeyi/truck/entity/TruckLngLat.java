/*
 * Row of hyr_lnglat keyed by the vehicle id. The caller must set the id, because the key is not
 * auto-incremented. Latitude and longitude are stored and read back as strings.
 */
package cn.com.teltalix.zeyi.truck.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.NoAutoIncrement;
import com.chinaway.framework.swordfish.db.annotation.Table;

/**
 * 车辆最后的位置（未转换的GPS坐标），以车辆id为主键：车辆地图在这里缓存，离线时读回
 */
@Table(name = "hyr_lnglat")
public class TruckLngLat {
    @Id(column = "id")
    @NoAutoIncrement
    private String id;
    private String lat;
    private String lng;

    public void setId(String id) {
        this.id = id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
