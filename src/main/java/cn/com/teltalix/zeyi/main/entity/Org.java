/*
 * Read-only description of a company. Location comes as province, city and district codes, each
 * paired with a display name, plus address, profile, invoice and tax settings. Every field is a
 * String with only a getter, so flags and numbers such as is_receipt and tax_ratio arrive as text
 * and must be converted by whoever reads them.
 */
package cn.com.teltalix.zeyi.main.entity;

/**
 * The company (organ) of a user, as the server sends it.
 */
public class Org {
    /**
     * SettingsFragment shows this as the company line.
     */
    private String name;
    private String province;
    private String province_name;
    private String city;
    private String city_name;
    private String district;
    private String district_name;
    private String address;
    private String about;
    //签名
    private String sign;
    //企业类型
    private String company_type;
    //是否开发票 "0"/"1"
    private String is_receipt;
    //税率
    private String tax_ratio;

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getCity() {
        return city;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getDistrict() {
        return district;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getAddress() {
        return address;
    }

    public String getAbout() {
        return about;
    }

    public String getSign() {
        return sign;
    }

    public String getCompany_type() {
        return company_type;
    }

    public String getIs_receipt() {
        return is_receipt;
    }

    public String getTax_ratio() {
        return tax_ratio;
    }
}
