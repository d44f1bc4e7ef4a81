/*
 * Parcelable holder for one bid. Its eight String fields are read from the bid list reply, exposed
 * through getters only, and passed between screens in a Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, because a Parcel carries no field names.
 * Adding a field means adding it to both at the same position. CREATOR is the static entry Android
 * uses to rebuild a Bidder from a Parcel.
 */
package cn.com.teltalix.zeyi.scramble;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 竞价任务的一条出价（getBidList返回），选中后作为Parcelable传给派车确认页
 */
public class Bidder implements Parcelable {
    //出价主键
    private String id;
    //出价的车队公司
    private String bid_company;
    private String truck_num;
    private String truck_length;
    private String carriage_type;
    private String driver_name;
    private String driver_phone;
    //出价金额
    private String money;

    public String getId() {
        return id;
    }

    public String getBid_company() {
        return bid_company;
    }

    public String getTruck_num() {
        return truck_num;
    }

    public String getTruck_length() {
        return truck_length;
    }

    public String getCarriage_type() {
        return carriage_type;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public String getMoney() {
        return money;
    }

    /**
     * Leaves every field null.
     */
    public Bidder() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, from id to money; a null that was written
     * reads back as null.
     */
    protected Bidder(Parcel in) {
        id = in.readString();
        bid_company = in.readString();
        truck_num = in.readString();
        truck_length = in.readString();
        carriage_type = in.readString();
        driver_name = in.readString();
        driver_phone = in.readString();
        money = in.readString();
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are among the fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(bid_company);
        dest.writeString(truck_num);
        dest.writeString(truck_length);
        dest.writeString(carriage_type);
        dest.writeString(driver_name);
        dest.writeString(driver_phone);
        dest.writeString(money);
    }

    public static final Creator<Bidder> CREATOR = new Creator<Bidder>() {
        @Override
        public Bidder createFromParcel(Parcel in) {
            return new Bidder(in);
        }

        @Override
        public Bidder[] newArray(int size) {
            // Only allocates the array; its elements stay null until filled.
            return new Bidder[size];
        }
    };
}
