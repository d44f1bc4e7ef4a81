package cn.com.teltalix.zeyi.task.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.NoAutoIncrement;
import com.chinaway.framework.swordfish.db.annotation.Table;

/**
 * 任务的经纬度（Task的送货地经纬度temp），以任务id为主键，存于自己的hyr_task_lnglat表
 */
@Table(name = "hyr_task_lnglat")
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
