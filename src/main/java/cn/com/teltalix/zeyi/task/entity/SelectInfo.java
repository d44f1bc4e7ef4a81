/*
 * One item of a selection list, carrying its position, id, name and a checked flag. It can travel
 * both as a Parcelable and as a Serializable, so both forms must carry the same fields. The parcel
 * form writes index, id, name and status, and CREATOR reads them back in that order through the
 * four-argument constructor.
 */
package cn.com.teltalix.zeyi.task.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 选择列表中的一项。放入Intent时作为Parcelable，SelectActivity以Serializable回传结果
 */
public class SelectInfo implements Parcelable, Serializable {
    /**
     * A fixed value lets serialized copies stay readable as long as the fields keep compatible
     * types and names.
     */
    private static final long serialVersionUID = 1L;
    //在列表中的位置
    private int index;
    private String id;
    private String name;
    //1 选中，0 未选中
    private int status;

    public SelectInfo() {
    }

    public SelectInfo(int index, String id, String name, int status) {
        this.index = index;
        this.id = id;
        this.name = name;
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(status);
    }

    public static final Creator<SelectInfo> CREATOR = new Creator<SelectInfo>() {
        @Override
        public SelectInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order: index,
            // id, name, then status.
            return new SelectInfo(in.readInt(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public SelectInfo[] newArray(int size) {
            return new SelectInfo[size];
        }
    };
}
