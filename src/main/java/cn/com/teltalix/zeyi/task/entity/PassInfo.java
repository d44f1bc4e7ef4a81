/*
 * Mutable description of one stop on a task route: region names, street address, address code and
 * site id. A caller can build it field by field.
 */
package cn.com.teltalix.zeyi.task.entity;

/**
 * 途经站点，任务的passinfo字段是它的JSON数组
 */
public class PassInfo {
    //省
    private String province;
    //市
    private String city;
    //区县
    private String district;
    //详细地址
    private String address;
    //地址编码
    private String addr_code;
    //站点id
    private String siteid;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddr_code() {
        return addr_code;
    }

    public void setAddr_code(String addr_code) {
        this.addr_code = addr_code;
    }

    /**
     * There is no matching getter, so siteid cannot be read back through this class's methods.
     */
    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }
}
