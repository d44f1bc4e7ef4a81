/*
 * Row of hyr_task_lnglat keyed by the task id. The caller must set the id, because the key is not
 * auto-incremented. Latitude and longitude are stored and returned as strings.
 */
package cn.com.teltalix.zeyi.task.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.NoAutoIncrement;
import com.chinaway.framework.swordfish.db.annotation.Table;

/**
 * 任务车辆的经纬度，以任务id为主键：TaskMapActivity存入最后位置，离线时读出；Task的temp也是本类
 */
@Table(name = "hyr_task_lnglat")
public class TaskLnglat {
    //任务id
    @Id(column = "id")
    @NoAutoIncrement
    private String id;
    private String lat;
    private String lng;

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
