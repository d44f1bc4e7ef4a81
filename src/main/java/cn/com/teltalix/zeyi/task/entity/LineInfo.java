/*
 * Describes one trunk line: its name, its type, the start and end site ids, run time, mileage, the
 * raw passinfo text and a list of stations, each with an address. Every value is kept as a string,
 * and the nested Markers and AddressComponent expose getters only. Passinfo is the only field with
 * a setter, so it is the one value a caller fills in after parsing.
 */
package cn.com.teltalix.zeyi.task.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 干线。Parcel只带基本字段，站点(markers)在选定后按id重新查询详情得到。
 * 嵌套类名不能含"Bean"，解析时的ExclusionStrategy会跳过这样的类
 */
public class LineInfo implements Parcelable {
    private String id;
    //线路名称
    private String name;
    //线路类型
    private String select1;
    //起始站点id
    private String startsiteid;
    //终点站点id
    private String endsiteid;
    //运行时间（分钟）
    private String runtime;
    //总里程
    private String totalmileage;
    //途经站点的JSON数组原文，解析时跳过，由调用方另行设置
    private String passinfo;
    //全部站点
    private List<Markers> markers;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSelect1() {
        return select1;
    }

    public String getStartsiteid() {
        return startsiteid;
    }

    public String getEndsiteid() {
        return endsiteid;
    }

    public String getRuntime() {
        return runtime;
    }

    public String getTotalmileage() {
        return totalmileage;
    }

    public String getPassinfo() {
        return passinfo;
    }

    public void setPassinfo(String passinfo) {
        this.passinfo = passinfo;
    }

    /**
     * Returns null on an object rebuilt from a parcel, because writeToParcel never writes the
     * markers.
     */
    public List<Markers> getMarkers() {
        return markers;
    }

    /**
     * 站点
     */
    public static class Markers {
        private String siteid;
        private AddressComponent addressComponent;

        public String getSiteid() {
            return siteid;
        }

        public AddressComponent getAddressComponent() {
            return addressComponent;
        }
    }

    /**
     * 站点地址
     */
    public static class AddressComponent {
        //地址编码
        private String adcode;
        private String address;
        private String province;
        private String city;
        private String district;

        public String getAdcode() {
            return adcode;
        }

        public String getAddress() {
            return address;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }
    }

    public LineInfo() {
    }

    /**
     * Must read the strings in exactly the order writeToParcel writes them. A new field has to go
     * at the same place in both methods, or every later field shifts into the wrong slot.
     */
    protected LineInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        select1 = in.readString();
        startsiteid = in.readString();
        endsiteid = in.readString();
        runtime = in.readString();
        totalmileage = in.readString();
        passinfo = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(select1);
        dest.writeString(startsiteid);
        dest.writeString(endsiteid);
        dest.writeString(runtime);
        dest.writeString(totalmileage);
        dest.writeString(passinfo);
    }

    /**
     * Android uses this to rebuild LineInfo objects and arrays from a parcel.
     */
    public static final Creator<LineInfo> CREATOR = new Creator<LineInfo>() {
        @Override
        public LineInfo createFromParcel(Parcel in) {
            return new LineInfo(in);
        }

        @Override
        public LineInfo[] newArray(int size) {
            return new LineInfo[size];
        }
    };
}
