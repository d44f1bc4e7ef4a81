/*
 * Maps a province row of hyr_province and is Serializable, so City can write it into a Parcel as
 * one object. Its identity is its id: equals and hashCode both use only id. Two copies with
 * different names or missing fields therefore still match.
 */
package cn.com.teltalix.zeyi.common.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.NoAutoIncrement;
import com.chinaway.framework.swordfish.db.annotation.Table;

import java.io.Serializable;

/**
 * A province of the city dictionary (system database). Provinces are grouped by areacode; the
 * entry with id "0" stands for the whole country. Two provinces are equal when their ids are.
 */
@Table(name = "hyr_province")
public class Province implements Serializable {

    @Id(column = "id")
    @NoAutoIncrement
    private String id;
    //区域编码
    private String areacode;
    private String name;
    //简称，如"京"
    private String abbreviation;
    //排序
    private String xnum;

    public Province() {
    }

    public Province(String id, String areacode, String name) {
        this.id = id;
        this.areacode = areacode;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getAreacode() {
        return areacode;
    }

    public String getName() {
        return name;
    }

    /**
     * The constructor sets only id, areacode and name; abbreviation and xnum are filled in through
     * these setters.
     */
    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setXnum(String xnum) {
        this.xnum = xnum;
    }

    @Override
    public boolean equals(Object o) {
        // A null id equals only another null id. Anything that is not a Province, including null,
        // is never equal.
        return o instanceof Province && (id == null ? ((Province) o).id == null : id.equals(((Province) o).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
