/*
 * Holds a user or organisation profile as a serializable bean mapped to the hyr_user table, keyed
 * by orgcode. Almost every value is a string with a getter and setter. The exceptions are two byte
 * display flags and an int checkstatus that is marked @Transient and so left out of the table
 * mapping. Instances are filled through the full constructor, through the setters, or by
 * setUserInfo, which refreshes an existing object from another one.
 */
package cn.com.teltalix.zeyi.contact.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.NoAutoIncrement;
import com.chinaway.framework.swordfish.db.annotation.Table;
import com.chinaway.framework.swordfish.db.annotation.Transient;

import java.io.Serializable;

@Table(name = "hyr_user")
public class UserInfo implements Serializable{
	
	/**
	 * A fixed version id lets serialized instances keep deserializing after compatible changes,
	 * such as adding a field.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The key is not auto-incremented, so orgcode must come from the caller or the server data
	 * before the object can be identified in the table.
	 */
	@Id(column="orgcode")
	@NoAutoIncrement
	private String orgcode;
	private String orgname;
	private String phone;
	private String id_card;
	private String id_card_status;
	private String sign;
	private String is_favourite;
	private String type;
	private String status;
	private String message;
	private String company_type;
	private String company_type_name;
	private String city;
	private String city_name;
	private String activetime;
	private String about;
	private String isSelf;
	private String is_push;
	/**
	 * These two flags are bytes, not strings like the other flags. Neither the full constructor
	 * nor setUserInfo sets them, so they stay 0 until their setters are called.
	 */
	private byte   is_teamtruckshow;
	private byte   is_alltruckshow;
	private String is_share;
	private String teamTotal;
	private String share_type;
	private String isauth;
	private String unreadmsgnum;
	private String allTotal;
	/**
	 * This is excluded from the table mapping, so a value loaded from the database comes back as
	 * the int default 0 unless it is set again.
	 */
	@Transient
	private int checkstatus;


	/**
	 * Leaves every string field null and every numeric field 0; the setters or setUserInfo fill it
	 * afterwards.
	 */
	public UserInfo() {
		super();
	}

	/**
	 * The parameter order does not follow the field order. checkstatus sits between about and
	 * isSelf, and isauth, allTotal and unreadmsgnum come last, so callers must match arguments by
	 * position with care. The two byte show flags have no parameter and start at 0.
	 */
	public UserInfo(String orgcode, String orgname, String phone, String id_card,
			String id_card_status, String sign, String is_favourite, String type,String status,
			String message,String company_type, String company_type_name, String city,
			String city_name, String activetime, String about, int checkstatus,
			String isSelf, String is_push,String is_share, String teamTotal, String share_type, String isauth,
			String allTotal, String unreadmsgnum) {
		super();
		this.orgcode = orgcode;
		this.orgname = orgname;
		this.phone = phone;
		this.id_card = id_card;
		this.id_card_status = id_card_status;
		this.sign = sign;
		this.is_favourite = is_favourite;
		this.type = type;
		this.status = status;
		this.message = message;
		this.company_type = company_type;
		this.company_type_name = company_type_name;
		this.city = city;
		this.city_name = city_name;
		this.activetime = activetime;
		this.about = about;
		this.checkstatus = checkstatus;
		this.isSelf = isSelf;
		this.is_push = is_push;
		this.is_share = is_share;
		this.teamTotal = teamTotal;
		this.share_type = share_type;
		this.isauth=isauth;
		this.allTotal=allTotal;
		this.unreadmsgnum=unreadmsgnum;
		
	}
	//从另一个UserInfo复制字段（checkstatus、teamTotal、share_type及显示标志除外）
	public void setUserInfo(UserInfo userInfo) {
		// Reads every value through the source's getters, so a null argument throws at this first
		// line. The fields this method skips keep this object's current values rather than being
		// cleared. Only references are copied, and since String is immutable the two objects share
		// nothing that can change.
		this.orgcode = userInfo.getOrgcode();
		this.orgname = userInfo.getOrgname();
		this.phone = userInfo.getPhone();
		this.id_card = userInfo.getId_card();
		this.id_card_status = userInfo.getId_card_status();
		this.sign = userInfo.getSign();
		this.is_favourite = userInfo.getIs_favourite();
		this.type = userInfo.getType();
		this.status = userInfo.getStatus();
		this.message = userInfo.getMessage();
		this.company_type = userInfo.getCompany_type();
		this.company_type_name = userInfo.getCompany_type_name();
		this.city = userInfo.getCity();
		this.city_name = userInfo.getCity_name();
		this.activetime = userInfo.getActivetime();
		this.about = userInfo.getAbout();
		this.isSelf = userInfo.getIsSelf();
		this.is_push = userInfo.getIs_push();
		this.is_share = userInfo.getIs_share();
		this.isauth=userInfo.getIsauth();
		this.allTotal=userInfo.getAllTotal();
		this.unreadmsgnum=userInfo.getUnreadmsgnum();
	}

	public String getOrgcode() {
		return orgcode;
	}
	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}
	public String getOrgname() {
		return orgname;
	}
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getId_card() {
		return id_card;
	}
	public void setId_card(String id_card) {
		this.id_card = id_card;
	}
	public String getId_card_status() {
		return id_card_status;
	}
	public void setId_card_status(String id_card_status) {
		this.id_card_status = id_card_status;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getIs_favourite() {
		return is_favourite;
	}
	public void setIs_favourite(String is_favourite) {
		this.is_favourite = is_favourite;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getCompany_type() {
		return company_type;
	}
	public void setCompany_type(String company_type) {
		this.company_type = company_type;
	}
	public String getCompany_type_name() {
		return company_type_name;
	}
	public void setCompany_type_name(String company_type_name) {
		this.company_type_name = company_type_name;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public String getActivetime() {
		return activetime;
	}
	public void setActivetime(String activetime) {
		this.activetime = activetime;
	}
	public String getAbout() {
		return about;
	}
	public void setAbout(String about) {
		this.about = about;
	}
	/**
	 * Only set through this setter or the full constructor; setUserInfo leaves it untouched.
	 */
	public int getCheckstatus() {
		return checkstatus;
	}
	public void setCheckstatus(int checkstatus) {
		this.checkstatus = checkstatus;
	}
	public String getIsSelf() {
		return isSelf;
	}
	public void setIsSelf(String isSelf) {
		this.isSelf = isSelf;
	}
	public String getIs_push() {
		return is_push;
	}
	public void setIs_push(String is_push) {
		this.is_push = is_push;
	}
	public String getIs_share() {
		return is_share;
	}
	public void setIs_share(String is_share) {
		this.is_share = is_share;
	}
	/**
	 * Like share_type, this is set by the constructor or its setter but is kept unchanged when
	 * setUserInfo copies another object.
	 */
	public String getTeamTotal() {
		return teamTotal;
	}
	public void setTeamTotal(String teamTotal) {
		this.teamTotal = teamTotal;
	}
	public String getShare_type() {
		return share_type;
	}
	public void setShare_type(String share_type) {
		this.share_type = share_type;
	}
	public String getIsauth() {
		return isauth;
	}
	public void setIsauth(String isauth) {
		this.isauth = isauth;
	}

	public String getAllTotal() {
		return allTotal;
	}

	public void setAllTotal(String allTotal) {
		this.allTotal = allTotal;
	}

	public String getUnreadmsgnum() {
		return unreadmsgnum;
	}

	public void setUnreadmsgnum(String unreadmsgnum) {
		this.unreadmsgnum = unreadmsgnum;
	}

	/**
	 * Returns 0 when the flag was never set, because the byte field is never given another
	 * starting value.
	 */
	public byte getIs_teamtruckshow() {
		return is_teamtruckshow;
	}

	public void setIs_teamtruckshow(byte is_teamtruckshow) {
		this.is_teamtruckshow = is_teamtruckshow;
	}

	public byte getIs_alltruckshow() {
		return is_alltruckshow;
	}

	public void setIs_alltruckshow(byte is_alltruckshow) {
		this.is_alltruckshow = is_alltruckshow;
	}

}
