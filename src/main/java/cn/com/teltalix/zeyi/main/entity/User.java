/*
 * Holds the logged-in user along with its company (Org) and license data. SplashActivity rebuilds
 * it from the saved JSON and hands it to HyrApplication. RequestUtils reads id and token from it
 * to sign calls, and SplashActivity and SettingsFragment read orgroot, realname, phone and organ.
 * Only id, token, orgcode, phone and organ have setters; any other change means parsing a new
 * object.
 */
package cn.com.teltalix.zeyi.main.entity;

/**
 * The logged-in user: the data object of the login reply (Gson maps the JSON names onto the
 * fields). id is the app_key and token the signing secret of signed requests.
 */
public class User {
    /**
     * A null id makes RequestUtils send the fallback app_key and an empty sign.
     */
    private String id;
    /**
     * Appended as the secret in SignGenerator; null counts as empty.
     */
    private String token;
    private String orgcode;
    //机构根编码，"2000ZE"为泽易
    private String orgroot;
    private String realname;
    private String phone;
    private String tel;
    private String email;
    private String id_card;
    private String department;
    /**
     * May be null, in which case SettingsFragment shows an empty company name.
     */
    private Org organ;
    private License license;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOrgcode() {
        return orgcode;
    }

    public void setOrgcode(String orgcode) {
        this.orgcode = orgcode;
    }

    public String getOrgroot() {
        return orgroot;
    }

    public String getRealname() {
        return realname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public String getId_card() {
        return id_card;
    }

    public String getDepartment() {
        return department;
    }

    public Org getOrgan() {
        return organ;
    }

    public void setOrgan(Org organ) {
        this.organ = organ;
    }

    public License getLicense() {
        return license;
    }

    /**
     * 证件信息
     */
    public static class License {
        //身份证照片
        private String id_card_pic;

        public String getId_card_pic() {
            return id_card_pic;
        }
    }
}
