/*
 * Maps a scramble task onto the hyr_scramble table. All fields and all Parcel reading come from
 * TaskBase, so this class only adds its constructors and CREATOR.
 */
package cn.com.teltalix.zeyi.scramble;

import android.os.Parcel;

import com.chinaway.framework.swordfish.db.annotation.Table;

/**
 * 抢单任务。字段都在TaskBase中，主键为TaskBase的id
 */
@Table(name = "hyr_scramble")
public class Scramble extends TaskBase {

    public Scramble() {
    }

    protected Scramble(Parcel in) {
        super(in);
    }

    /**
     * Android uses this to rebuild a Scramble from a Parcel, and TaskBase's constructor does the
     * actual field reads.
     */
    public static final Creator<Scramble> CREATOR = new Creator<Scramble>() {
        @Override
        public Scramble createFromParcel(Parcel in) {
            return new Scramble(in);
        }

        @Override
        public Scramble[] newArray(int size) {
            return new Scramble[size];
        }
    };
}
