/*
 * Holds one truck record as a plain bean, bound to the hyr_truck table by the swordfish db
 * annotations and marked Serializable so it can travel in an Android Bundle, as the edit screen
 * does when it reads it back with getSerializable. Every instance field is a String except
 * checkStatus, so numbers such as weight, volume, coordinates and the unread count are kept as
 * text and must be parsed by callers. Values arrive either through the no-argument constructor
 * plus setters or through the long constructor, which fills most but not all fields. Fields and
 * accessors are declared in no particular order, so find them by name rather than by position.
 */
package cn.com.teltalix.zeyi.truck.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.NoAutoIncrement;
import com.chinaway.framework.swordfish.db.annotation.Table;

import java.io.Serializable;

@Table(name = "hyr_truck")
public class TruckInfo implements Serializable {

    /**
     * A fixed serialVersionUID lets instances serialized before a field was added or removed still
     * deserialize; changing it makes instances serialized with the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String city;

    private String cityname;

    /**
     * The unread count is kept as a String and, like city, cityname, truckid and uid, is not set
     * by the full constructor.
     */
    private String unReadMsgNum;

    private String truckid;

    /**
     * The only primitive field: it reads as 0 when never set, while every String field reads as
     * null.
     */
    private int checkStatus;

    private String uid;

    /**
     * 是不是自有车屏蔽按钮
     */
    private String is_btn;

    public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getUnReadMsgNum() {
		return unReadMsgNum;
	}

	public void setUnReadMsgNum(String unReadMsgNum) {
		this.unReadMsgNum = unReadMsgNum;
	}

	public String getTruckid() {
		return truckid;
	}

	public void setTruckid(String truckid) {
		this.truckid = truckid;
	}

	public int getCheckStatus() {
		return checkStatus;
	}

	/**
	 * length_code holds the dictionary code for the length, kept apart from the display text in
	 * length; the edit screen sends this code, not the text, under the request key "length".
	 */
	public String getLength_code() {
		return length_code;
	}

	public void setLength_code(String length_code) {
		this.length_code = length_code;
	}

	/**
	 * carriagetype_code pairs with carriagetype in the same way and is sent under the key
	 * "carriagetype".
	 */
	public String getCarriagetype_code() {
		return carriagetype_code;
	}

	public void setCarriagetype_code(String carriagetype_code) {
		this.carriagetype_code = carriagetype_code;
	}

	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getOftencity() {
		return oftencity;
	}

	public void setOftencity(String oftencity) {
		this.oftencity = oftencity;
	}

	/**
	 * Primary key mapped to column "id"; with NoAutoIncrement the database does not generate it,
	 * so it is expected to be set through setId or the full constructor before a write.
	 */
	@Id(column = "id")
    @NoAutoIncrement
    private String id;

    private String orgcode;

    private String orgcode_code;

    private String carriagetype;

    private String oftencity;

    private String phone;

    private String weight;

    private String remark;

    private String fromtype;

    private String createuser;

    /**
     * Leaves every String field null and checkStatus at 0; callers fill values through the
     * setters.
     */
    public TruckInfo() {
        super();
    }

    /**
     * getFromtype/setFromtype and getFromType/setFromType are two spellings over the same fromtype
     * field, so a value set through one is read back through the other.
     */
    public String getFromtype() {
		return fromtype;
	}

	public void setFromtype(String fromtype) {
		this.fromtype = fromtype;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGpstime() {
		return gpstime;
	}

	public void setGpstime(String gpstime) {
		this.gpstime = gpstime;
	}

	public String getGpstime_str() {
		return gpstime_str;
	}

	public void setGpstime_str(String gpstime_str) {
		this.gpstime_str = gpstime_str;
	}

	public String getCreatetime() {
		return createtime;
	}

    private String drivername;

    private String length;

    private String isauth;

    private String favourite;

    private String truck_owner_phone;

    private String truck_owner;

    private String orgroot;

    private String idcard;

    private String volume;

    private String carnum;

    private String createtime;

    //status	车辆状态
    private String status;
    //address	车辆地址
    private String address;
    //gpstime	位置上报时间戳
    private String gpstime;
    //gpstime_str	位置上报时间
    private String gpstime_str;
    private String length_code;
    private String carriagetype_code;

    /**
     * Copies its 30 arguments into the matching fields. The parameter order differs from the field
     * declaration order, and because all but checkStatus are Strings, two swapped arguments still
     * compile and silently land in the wrong fields. city, cityname, unReadMsgNum, truckid, uid,
     * is_btn, team_orgname, lat and lng are not among the parameters and stay null.
     */
    public TruckInfo(String id, String orgcode, String orgcode_code, String carriagetype, String phone, String weight,
					 String remark, String fromtype, String createuser, String drivername, String length, String isauth, String favourite,
					 String truck_owner_phone, String truck_owner, String orgroot, String idcard, String volume, String carnum,
					 String createtime, String oftencity, int checkStatus,String status, String address, String gpstime,
					 String gpstime_str, String length_code, String carriagetype_code,String follow_orgcode, String team_orgcode) {
        super();
        this.id = id;
        this.orgcode = orgcode;
        this.orgcode_code = orgcode_code;
        this.carriagetype = carriagetype;
        this.phone = phone;
        this.weight = weight;
        this.remark = remark;
        this.fromtype = fromtype;
        this.createuser = createuser;
        this.drivername = drivername;
        this.length = length;
        this.isauth = isauth;
        this.favourite = favourite;
        this.truck_owner_phone = truck_owner_phone;
        this.truck_owner = truck_owner;
        this.orgroot = orgroot;
        this.idcard = idcard;
        this.volume = volume;
        this.carnum = carnum;
        this.createtime = createtime;
        this.oftencity = oftencity;
        this.checkStatus = checkStatus;
        this.status = status;
        this.address = address;
        this.gpstime = gpstime;
        this.gpstime_str = gpstime_str;
        this.length_code = length_code;
        this.carriagetype_code = carriagetype_code;
        this.follow_orgcode = follow_orgcode;
        this.team_orgcode = team_orgcode;
    }

    public String getOrgcode() {
        return orgcode;
    }

    public void setOrgcode(String orgcode) {
        this.orgcode = orgcode;
    }

    public String getOrgcode_code() {
        return orgcode_code;
    }

    public void setOrgcode_code(String orgcode_code) {
        this.orgcode_code = orgcode_code;
    }

    public String getCarriagetype() {
        return carriagetype;
    }

    public void setCarriagetype(String carriagetype) {
        this.carriagetype = carriagetype;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFromType() {
        return fromtype;
    }

    public void setFromType(String fromtype) {
        this.fromtype = fromtype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateuser() {
        return createuser;
    }

    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getIsauth() {
        return isauth;
    }

    public void setIsauth(String isauth) {
        this.isauth = isauth;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public String getTruck_owner_phone() {
        return truck_owner_phone;
    }

    public void setTruck_owner_phone(String truck_owner_phone) {
        this.truck_owner_phone = truck_owner_phone;
    }

    public String getTruck_owner() {
        return truck_owner;
    }

    public void setTruck_owner(String truck_owner) {
        this.truck_owner = truck_owner;
    }

    public String getOrgroot() {
        return orgroot;
    }

    public void setOrgroot(String orgroot) {
        this.orgroot = orgroot;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getCarnum() {
        return carnum;
    }

    public void setCarnum(String carnum) {
        this.carnum = carnum;
    }

    public String getFollow_orgcode() {
        return follow_orgcode;
    }

    public void setFollow_orgcode(String follow_orgcode) {
        this.follow_orgcode = follow_orgcode;
    }

    /**
     * team_orgname is a separate field from team_orgcode and is filled only through this setter.
     */
    public String getTeam_orgname() {
        return team_orgname;
    }

    public void setTeam_orgname(String team_orgname) {
        this.team_orgname = team_orgname;
    }

    private String follow_orgcode;

    private String team_orgname;

    public String getIs_btn() {
        return is_btn;
    }

    public void setIs_btn(String is_btn) {
        this.is_btn = is_btn;
    }

    public String getTeam_orgcode() {
        return team_orgcode;
    }

    public void setTeam_orgcode(String team_orgcode) {
        this.team_orgcode = team_orgcode;
    }

    private String team_orgcode;

    /**
     * Coordinates are stored as text; callers that need numbers must parse them and handle null,
     * which is the value until setLat or setLng runs.
     */
    private String lat;

    private String lng;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
