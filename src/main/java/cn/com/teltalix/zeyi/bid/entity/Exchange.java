/*
 * Extends TaskBase with six extra values and lets the whole object travel through a Parcel.
 * writeToParcel has TaskBase write its fields first and then appends the extra ones. The Parcel
 * constructor reads them back in the same order, and CREATOR is the entry point Android uses to
 * rebuild an Exchange.
 */
package cn.com.teltalix.zeyi.bid.entity;

import android.os.Parcel;

import cn.com.teltalix.zeyi.scramble.TaskBase;

import com.chinaway.framework.swordfish.db.annotation.Table;

/**
 * 报价任务。除竞价列表本地筛选和排序所用的列外，字段都在TaskBase中，主键为TaskBase的id
 */
@Table(name = "hyr_exchange")
public class Exchange extends TaskBase {
    //报价有效时长（秒）
    private int seconds;
    //剩余报价时间（秒），大于0为进行中
    private int remaining_seconds;
    //发货城市名称
    private String fromcity;
    //目的城市名称
    private String tocity;
    //车长（多车为“多车”）
    private String length;
    //车型id
    private String carriagetype;

    public Exchange() {
    }

    /**
     * 先读TaskBase的字段，再读本类的字段，与writeToParcel的顺序一致
     */
    protected Exchange(Parcel in) {
        super(in);
        seconds = in.readInt();
        remaining_seconds = in.readInt();
        fromcity = in.readString();
        tocity = in.readString();
        length = in.readString();
        carriagetype = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the Parcel constructor at the same
        // position. Otherwise every later value is read into the wrong field.
        super.writeToParcel(dest, flags);
        dest.writeInt(seconds);
        dest.writeInt(remaining_seconds);
        dest.writeString(fromcity);
        dest.writeString(tocity);
        dest.writeString(length);
        dest.writeString(carriagetype);
    }

    public static final Creator<Exchange> CREATOR = new Creator<Exchange>() {
        @Override
        public Exchange createFromParcel(Parcel in) {
            return new Exchange(in);
        }

        @Override
        public Exchange[] newArray(int size) {
            // Only allocates the array; its elements stay null.
            return new Exchange[size];
        }
    };
}
