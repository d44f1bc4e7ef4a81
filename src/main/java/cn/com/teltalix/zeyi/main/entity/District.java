/*
 * Read-only district entry holding a code and a name. With no setters, its fields are filled only
 * by reflection.
 */
package cn.com.teltalix.zeyi.main.entity;

/**
 * 区县，由getDistricts接口按城市返回
 */
public class District {
    //区县编码，如"110105"
    private String id;
    //区县名称
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
