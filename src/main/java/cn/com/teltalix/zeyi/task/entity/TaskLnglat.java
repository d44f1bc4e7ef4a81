package cn.com.teltalix.zeyi.task.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.NoAutoIncrement;
import com.chinaway.framework.swordfish.db.annotation.Table;

/**
 * 任务车辆最后的位置（未转换的GPS坐标），以任务id为主键。
 * 与TruckLngLat同用hyr_lnglat表：任务地图按任务id写入TruckLngLat，再按任务id读出本类
 */
@Table(name = "hyr_lnglat")
public class TaskLnglat {
    //任务id
    @Id(column = "id")
    @NoAutoIncrement
    private String id;
    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
