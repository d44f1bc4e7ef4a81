/*
 * Holds one reported task event, of which only the photo URL can be read.
 */
package cn.com.teltalix.zeyi.task.entity;

/**
 * 任务上报事件，taskImage接口返回的data.events
 */
public class Event {
    //照片地址
    private String photourl;

    public String getPhotourl() {
        return photourl;
    }
}
