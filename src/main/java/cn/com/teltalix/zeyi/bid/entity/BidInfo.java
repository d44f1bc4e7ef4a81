/*
 * Holds one bid on a shipment as plain strings: the bidder's contact and type, the bid amount and
 * time, the truck and its organisation, a win flag, the origin and destination, and the load and
 * arrival times. Getters and setters read and replace each field with no checks or conversion.
 * writeToParcel and CREATOR.createFromParcel flatten and rebuild an instance through an Android
 * Parcel, so it can be passed in Intents or Bundles. Both walk the same 24 fields in the same
 * fixed order, which differs from the declaration order, so any added or removed field must change
 * both methods together.
 */
package cn.com.teltalix.zeyi.bid.entity;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("serial")
public class BidInfo implements Parcelable {
	//id
	private String id;
	//电话
	private String phone;
	//用户类别
	private String user_type;
	//托运人（运单编号、电商ID）
	private String shipper;
	//竞价金额
	private String price;
	//竞价时间
	private String dealtime;
	///////////////////////////////////////
	
	//车辆id
	private String truckid;
	//车牌号
	private String carnum;
	//车型代码
	private String carriagetype;
	//车型名称
	private String carriagetype_name;
	//车长代码
	private String length;
	// 单位编码
	private String orgcode;
	// 部门
	private String orgname;
	// 业户类型
	private String company_type;
	/**
	 * This name string has no link to company_type in this class; both are set and parcelled
	 * separately, so they can disagree.
	 */
	private String company_type_name;
	
	// isWinBid --0是未中标 1是已中标
	private String isWinBid;
	
	// 发货地ID
	private String fromcity;
	// 发货地名称
	private String fromcity_name;
	// 发货地区ID
	private String fromarea;
	
	// 目的地ID
	private String tocity;
	// 目的地名称
	private String tocity_name;
	// 目的地区ID
	private String toarea;

	//装货时间
	private String loadtime;
	//期望运抵时间
	private String transittime;
	
	public String getId() {
		return id;
	}

	/**
	 * Each setter in this class stores the value as given, null included, with no trimming or
	 * validation. An unset field stays null until a setter or createFromParcel assigns it.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getShipper() {
		return shipper;
	}

	public void setShipper(String shipper) {
		this.shipper = shipper;
	}

	/**
	 * The bid amount is kept as text and never parsed here, so a non-numeric value is stored and
	 * parcelled unchanged.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDealtime() {
		return dealtime;
	}

	public void setDealtime(String dealtime) {
		this.dealtime = dealtime;
	}

	public String getTruckid() {
		return truckid;
	}

	public void setTruckid(String truckid) {
		this.truckid = truckid;
	}

	public String getCarnum() {
		return carnum;
	}

	public void setCarnum(String carnum) {
		this.carnum = carnum;
	}

	public String getCarriagetype() {
		return carriagetype;
	}

	public void setCarriagetype(String carriagetype) {
		this.carriagetype = carriagetype;
	}

	public String getCarriagetype_name() {
		return carriagetype_name;
	}

	public void setCarriagetype_name(String carriagetype_name) {
		this.carriagetype_name = carriagetype_name;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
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

	/**
	 * Returns the raw string rather than a boolean, so callers must compare it with "1" or "0"
	 * themselves. Null or any other value passes through as is.
	 */
	public String getIsWinBid() {
		return isWinBid;
	}

	public void setIsWinBid(String isWinBid) {
		this.isWinBid = isWinBid;
	}

	public String getFromcity() {
		return fromcity;
	}

	public void setFromcity(String fromcity) {
		this.fromcity = fromcity;
	}

	public String getFromcity_name() {
		return fromcity_name;
	}

	public void setFromcity_name(String fromcity_name) {
		this.fromcity_name = fromcity_name;
	}

	public String getFromarea() {
		return fromarea;
	}

	public void setFromarea(String fromarea) {
		this.fromarea = fromarea;
	}

	public String getTocity() {
		return tocity;
	}

	public void setTocity(String tocity) {
		this.tocity = tocity;
	}

	public String getTocity_name() {
		return tocity_name;
	}

	public void setTocity_name(String tocity_name) {
		this.tocity_name = tocity_name;
	}

	public String getToarea() {
		return toarea;
	}

	public void setToarea(String toarea) {
		this.toarea = toarea;
	}

	/**
	 * The load time and the expected arrival time are stored as opaque strings. No date format is
	 * enforced and the two are never compared, so an arrival before loading is accepted.
	 */
	public String getLoadtime() {
		return loadtime;
	}

	public void setLoadtime(String loadtime) {
		this.loadtime = loadtime;
	}

	public String getTransittime() {
		return transittime;
	}

	public void setTransittime(String transittime) {
		this.transittime = transittime;
	}

	/**
	 * Zero declares that the flattened data holds no file descriptors, which holds because every
	 * field is written as a string.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags argument is ignored; the output is the same whether or not the parcel is a return
	 * value. writeString accepts null, and readString gives null back for it, so unset fields
	 * survive the round trip as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(truckid);
		dest.writeString(carnum);
		dest.writeString(carriagetype);
		dest.writeString(carriagetype_name);
		dest.writeString(company_type);
		dest.writeString(company_type_name);
		dest.writeString(dealtime);
		dest.writeString(fromcity);
		dest.writeString(fromcity_name);
		dest.writeString(fromarea);
		dest.writeString(tocity);
		dest.writeString(tocity_name);
		dest.writeString(toarea);
		dest.writeString(isWinBid);
		dest.writeString(length);
		dest.writeString(orgcode);
		dest.writeString(orgname);
		dest.writeString(phone);
		dest.writeString(price);
		dest.writeString(user_type);
		dest.writeString(shipper);
		dest.writeString(loadtime);
		dest.writeString(transittime);
	}
	
	/**
	 * Android finds this public static field by its name, CREATOR, when it rebuilds a BidInfo from
	 * a parcel, so the field must keep that name and stay static.
	 */
	public static final Parcelable.Creator<BidInfo> CREATOR= new Parcelable.Creator<BidInfo>() {  

		@Override
		public BidInfo createFromParcel(Parcel source) {
			// The nested creator can assign the private fields directly, skipping the setters.
			// Each readString must match the writeString at the same position: reading two values
			// in swapped order would silently put, for example, the price into the phone field.
			BidInfo biddbinfo = new BidInfo();  
	        biddbinfo.id = source.readString();
	        biddbinfo.truckid = source.readString();
	        biddbinfo.carnum = source.readString();
	        biddbinfo.carriagetype = source.readString();
	        biddbinfo.carriagetype_name = source.readString();
	        biddbinfo.company_type = source.readString();
	        biddbinfo.company_type_name = source.readString();
	        biddbinfo.dealtime = source.readString();
	        biddbinfo.fromcity = source.readString();
	        biddbinfo.fromcity_name = source.readString();
	        biddbinfo.fromarea = source.readString();
	        biddbinfo.tocity = source.readString();
	        biddbinfo.tocity_name = source.readString();
	        biddbinfo.toarea = source.readString();
	        biddbinfo.isWinBid = source.readString();
	        biddbinfo.length = source.readString();
	        biddbinfo.orgcode = source.readString();
	        biddbinfo.orgname = source.readString();
	        biddbinfo.phone = source.readString();
	        biddbinfo.price = source.readString();
	        biddbinfo.user_type = source.readString();
	        biddbinfo.shipper = source.readString();
	        biddbinfo.loadtime = source.readString();
	        biddbinfo.transittime = source.readString();
	        return biddbinfo;  
		}

		@Override
		public BidInfo[] newArray(int size) {
			return new BidInfo[size];  
		}  

	};  

}
