/*
 * Maps a dictionary city to hyr_city and lets it move between screens either as a Serializable or
 * as a Parcel. The Parcel form writes the four strings and then the province as a Serializable,
 * and CREATOR reads them back through the five-argument constructor. equals compares every stored
 * field but leaves the province to Province.equals, which looks only at its id.
 */
package cn.com.teltalix.zeyi.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.chinaway.framework.swordfish.db.annotation.Foreign;
import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.NoAutoIncrement;
import com.chinaway.framework.swordfish.db.annotation.Table;

import java.io.Serializable;

/**
 * A city of the city dictionary (system database), stored with its province's id in the column
 * pid and loaded back with its province. Two cities are equal when id, type, name, xnum and
 * province are, so copies passed between screens match the ones read from the database.
 */
@Table(name = "hyr_city")
public class City implements Serializable, Parcelable {

    /**
     * The id is stored as given; NoAutoIncrement stops the table from generating one.
     */
    @Id(column = "id")
    @NoAutoIncrement
    private String id;
    private String type;
    private String name;
    //排序
    private String xnum;

    @Foreign(column = "pid", foreign = "id")
    public Province province;

    public City() {
    }

    public City(String id, String type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public City(String id, String type, String name, String xnum, Province province) {
        this(id, type, name);
        this.xnum = xnum;
        this.province = province;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof City)) {
            return false;
        }
        City c = (City) o;
        // The province is compared by id alone. So a city whose province has fewer fields filled
        // in still equals a copy that carries a complete province.
        return eq(id, c.id) && eq(type, c.type) && eq(name, c.name) && eq(xnum, c.xnum) && eq(province, c.province);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses only id and name, both of which equals also compares, so equal cities always share
        // a hash. Cities that differ only in type or xnum collide but stay unequal.
        return (id == null ? 0 : id.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(xnum);
        dest.writeSerializable(province);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four readString calls take id, type,
            // name and xnum in the order writeToParcel wrote them.
            return new City(in.readString(), in.readString(), in.readString(), in.readString(),
                    (Province) in.readSerializable());
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
