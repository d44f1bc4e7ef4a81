/*
 * Row of hyr_photo that links a task id to a local photo path. A row built with the two-argument
 * constructor leaves id at 0 for the auto-increment key.
 */
package cn.com.teltalix.zeyi.task.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.Table;

/**
 * 任务的本地照片，离线时按taskid查出照片路径
 */
@Table(name = "hyr_photo")
public class PhotoInfo {
    //自增主键
    @Id(column = "id")
    private int id;
    //任务id
    private String taskid;
    //本地文件路径
    private String path;

    public PhotoInfo() {
    }

    public PhotoInfo(String taskid, String path) {
        this.taskid = taskid;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
