/*
 * Holds one transport task together with its bid, assigned driver and truck, and latest site
 * report, all as strings, and lets it travel between Android components through a Parcel. Plain
 * getters and setters fill and read the fields with no checks, so any of them may be null or hold
 * text that is not a valid number. writeToParcel and the Parcel constructor handle every field one
 * after another, and the two lists must stay in the same order, because a Parcel keeps no field
 * names. CREATOR is the hook the framework uses to rebuild an instance from that stream.
 */
package cn.com.teltalix.zeyi.scramble;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field, including counts, distances, prices, times and coordinates, is a String, so nothing
 * is parsed or checked when data is stored, and the class has 76 fields in total.
 */
public class TaskBase implements Parcelable {
    private String id;// 主键
    private String orgroot;// 公司
    private String orgcode;// 部门
    private String customer_name;// 客户名称
    private String line_id;// 干线主键
    private String line_type;// 业务类型
    private String line_name;// 干线名称
    /**
     * The from_* group and the to_* group mirror each other, each with province, city, district,
     * address, address code and site key, for the two ends of the route.
     */
    private String from_province;// 起始地点所属省份P
    private String from_city;// 起始地点所属城市c
    private String from_district;// 起始地点所属郊区
    private String from_address;// 起始地点的具体地址
    private String from_addr_code;// 起始地点的编码
    /**
     * The existing note says this is empty in global mode. Whether that arrives as null or as an
     * empty string depends on the data source, so callers should treat both the same.
     */
    private String from_site_id;// 起始地从站点模式下的站点主键（如果是全局模式则为空）
    private String to_province;// 终点地点所属省份P
    private String to_city;// 终点地点所属城市C
    private String to_district;// 终点地点所属郊区
    private String to_address;// 终点地点的具体地址
    private String to_addr_code;// 终点地点的编码
    private String to_site_id;// 终点地点从站点模式下的站点主键（如果是全局模式则为空）
    private String passinfo;// 过境信息（说明）
    /**
     * Held as text like the other numeric-looking fields (mileage, truck_length, truck_load,
     * truck_volume, budget, money). Integer.parseInt or Double.parseDouble on null or "" throws,
     * so parse with a guard where a number is needed.
     */
    private String site_count;// 站点数量
    private String schedule_time;// 调度时间
    private String mileage;// 里程
    private String truck_length;// 车长（米）
    private String truck_type;// 厢型
    private String truck_load;// 载重（吨
    private String truck_volume;// 容积
    private String budget;// 预算运费
    /**
     * The planned start here, the deadline in expired_at, and starttime and finishtime further
     * down are all kept as raw strings. Ordering or comparing them depends on the format the
     * sender uses.
     */
    private String schedule_depart_at;// 计划起始时间
    private String expired_at;// 限定完成时间
    private String contact;// 发货联系人
    private String contact_phone;// 发货联系人电话
    private String status;// 状态
    private String type;// 竞价类型
    private String bid_id;// 竞价主键
    private String createuser;// 创建人
    private String createusername;// 创建人名字
    private String updateuser;// 更新人
    private String updateusername;// 更新人名字
    private String createtime;// 发起竞价时间
    private String updatetime;// 更新时间
    private String driver_id;// 司机id
    private String truck_id;// 车辆id
    private String manager_id;// 车队id
    private String money;// 竞标报价
    private String isset_driver;//是否绑定司机
    /**
     * Has no note. Together with the bid_* fields below, it carries the bid record that sits
     * beside the task's own createuser and updatetime set.
     */
    private String bid_type;
    /**
     * driver_phone, driver_name and truck_num carry display details that go with driver_id and
     * truck_id above. The setters do not keep the two sets in step.
     */
    private String driver_phone;
    private String driver_name;
    private String truck_num;
    private String bid_carriage_type;//车厢类型
    private String bid_truck_length;//车长
    private String bid_company;//车队公司

    /**
     * The bid_* audit fields from here to bid_updateusername mirror the task-level createuser and
     * createtime fields. They are a separate set, so updating one set leaves the other unchanged.
     */
    private String bid_status;//竞价状态
    private String current_site_report_id;//当前竞价任务最新一条回传任务id
    private String starttime;//实际开始时间
    private String finishtime;//实际完成时间
    private String bid_createtime;
    private String bid_updatetime;
    private String bid_createuser;
    private String bid_createusername;
    private String bid_updateuser;
    private String bid_updateusername;

    /**
     * The site_report_* fields describe a single report: its place (province to address),
     * coordinates and time. They can be compared with current_site_report_id, but nothing in this
     * class ties the two together.
     */
    private String site_report_name;
    private String site_report_id;
    private String site_report_type;
    private String site_report_order;
    private String site_report_in_or_out;
    /**
     * Longitude and latitude are kept as strings, so any map code must parse them and handle null
     * before it builds a coordinate.
     */
    private String site_report_lng;
    private String site_report_lat;
    private String site_report_province;
    private String site_report_city;
    private String site_report_district;
    private String site_report_addr_code;
    private String site_report_address;
    private String site_report_time;


    /**
     * Leaves all 76 fields null. Callers fill them through the setters, and any field never set is
     * still parceled as null.
     */
    public TaskBase() {
    }

    /**
     * 获取主键
     *
     * @return
     */
    public String getId() {
        // Returned as stored, with no default. A task built with the no-argument constructor and
        // no setId call returns null here.
        return id;
    }

    /**
     * 设置主键
     *
     * @param id
     */
    public void setId(String id) {
        // Accepts null or duplicate values as they are. Identity is not enforced here, and neither
        // equals nor hashCode uses this key.
        this.id = id;
    }

    /**
     * 获取公司
     *
     * @return
     */
    public String getOrgroot() {
        return orgroot;
    }

    /**
     * 设置公司
     *
     * @param orgroot
     */
    public void setOrgroot(String orgroot) {
        this.orgroot = orgroot;
    }

    /**
     * 获取部门
     *
     * @return
     */
    public String getOrgcode() {
        return orgcode;
    }

    /**
     * 设置部门
     *
     * @param orgcode
     */
    public void setOrgcode(String orgcode) {
        this.orgcode = orgcode;
    }

    /**
     * 获取客户名称
     *
     * @return
     */
    public String getCustomer_name() {
        return customer_name;
    }

    /**
     * 设置客户名称
     *
     * @param customer_name
     */
    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    /**
     * 获取干线主键
     *
     * @return
     */
    public String getLine_id() {
        return line_id;
    }

    /**
     * 设置干线主键
     *
     * @param line_id
     */
    public void setLine_id(String line_id) {
        this.line_id = line_id;
    }

    /**
     * 获取业务类型
     *
     * @return
     */
    public String getLine_type() {
        return line_type;
    }

    /**
     * 设置业务类型
     *
     * @param line_type
     */
    public void setLine_type(String line_type) {
        this.line_type = line_type;
    }

    /**
     * 获取干线名称
     *
     * @return
     */
    public String getLine_name() {
        return line_name;
    }

    /**
     * 设置干线名称
     *
     * @param line_name
     */
    public void setLine_name(String line_name) {
        this.line_name = line_name;
    }

    /**
     * 获取起始地点所属省份
     *
     * @return
     */
    public String getFrom_province() {
        // Returns the raw text. Joining the from_* parts into one address is left to callers, who
        // should expect any part to be null.
        return from_province;
    }

    /**
     * 设置起始地点所属省份
     *
     * @param from_province
     */
    public void setFrom_province(String from_province) {
        this.from_province = from_province;
    }

    /**
     * 获取起始地点所属城市
     *
     * @return
     */
    public String getFrom_city() {
        return from_city;
    }

    /**
     * 设置起始地点所属城市
     *
     * @param from_city
     */
    public void setFrom_city(String from_city) {
        this.from_city = from_city;
    }

    /**
     * 获取起始地点所属郊区
     *
     * @return
     */
    public String getFrom_district() {
        return from_district;
    }

    /**
     * 设置起始地点所属郊区
     *
     * @param from_district
     */
    public void setFrom_district(String from_district) {
        this.from_district = from_district;
    }

    /**
     * 获取起始地点的具体地址
     *
     * @return
     */
    public String getFrom_address() {
        return from_address;
    }

    /**
     * 设置起始地点的具体地址
     *
     * @param from_address
     */
    public void setFrom_address(String from_address) {
        this.from_address = from_address;
    }

    /**
     * 获取起始地点的编码
     *
     * @return
     */
    public String getFrom_addr_code() {
        return from_addr_code;
    }

    /**
     * 设置起始地点的编码
     *
     * @param from_addr_code
     */
    public void setFrom_addr_code(String from_addr_code) {
        this.from_addr_code = from_addr_code;
    }

    /**
     * 获取起始地从站点模式下的站点主键（如果是全局模式则为空）
     *
     * @return
     */
    public String getFrom_site_id() {
        return from_site_id;
    }

    /**
     * 设置起始地从站点模式下的站点主键（如果是全局模式则为空）
     *
     * @param from_site_id
     */
    public void setFrom_site_id(String from_site_id) {
        this.from_site_id = from_site_id;
    }

    /**
     * 获取终点地点所属省份
     *
     * @return
     */
    public String getTo_province() {
        return to_province;
    }

    /**
     * 设置终点地点所属省份
     *
     * @param to_province
     */
    public void setTo_province(String to_province) {
        this.to_province = to_province;
    }

    /**
     * 获取终点地点所属城市
     *
     * @return
     */
    public String getTo_city() {
        return to_city;
    }

    /**
     * 设置终点地点所属城市
     *
     * @param to_city
     */
    public void setTo_city(String to_city) {
        this.to_city = to_city;
    }

    /**
     * 获取终点地点所属郊区
     *
     * @return
     */
    public String getTo_district() {
        return to_district;
    }

    /**
     * 设置终点地点所属郊区
     *
     * @param to_district
     */
    public void setTo_district(String to_district) {
        this.to_district = to_district;
    }

    /**
     * 获取终点地点的具体地址
     *
     * @return
     */
    public String getTo_address() {
        return to_address;
    }

    /**
     * 设置终点地点的具体地址
     *
     * @param to_address
     */
    public void setTo_address(String to_address) {
        this.to_address = to_address;
    }

    /**
     * 获取终点地点的编码
     *
     * @return
     */
    public String getTo_addr_code() {
        return to_addr_code;
    }

    /**
     * 设置终点地点的编码
     *
     * @param to_addr_code
     */
    public void setTo_addr_code(String to_addr_code) {
        this.to_addr_code = to_addr_code;
    }

    /**
     * 获取终点地点从站点模式下的站点主键（如果是全局模式则为空）
     *
     * @return
     */
    public String getTo_site_id() {
        return to_site_id;
    }

    /**
     * 设置终点地点从站点模式下的站点主键（如果是全局模式则为空）
     *
     * @param to_site_id
     */
    public void setTo_site_id(String to_site_id) {
        this.to_site_id = to_site_id;
    }

    /**
     * 获取过境信息（说明）
     *
     * @return
     */
    public String getPassinfo() {
        return passinfo;
    }

    /**
     * 设置过境信息（说明）
     *
     * @param passinfo
     */
    public void setPassinfo(String passinfo) {
        this.passinfo = passinfo;
    }

    /**
     * 获取站点数量
     *
     * @return
     */
    public String getSite_count() {
        // Returns text such as "3". A caller that needs the count must parse it, and parsing null
        // or "" throws NumberFormatException.
        return site_count;
    }

    /**
     * 设置站点数量
     *
     * @param site_count
     */
    public void setSite_count(String site_count) {
        this.site_count = site_count;
    }

    /**
     * 获取调度时间
     *
     * @return
     */
    public String getSchedule_time() {
        return schedule_time;
    }

    /**
     * 设置调度时间
     *
     * @param schedule_time
     */
    public void setSchedule_time(String schedule_time) {
        this.schedule_time = schedule_time;
    }

    /**
     * 获取里程
     *
     * @return
     */
    public String getMileage() {
        // Returns the stored string unchanged. Any unit or number of decimals is whatever the
        // sender supplied.
        return mileage;
    }

    /**
     * 设置里程
     *
     * @param mileage
     */
    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    /**
     * 获取车长（米）
     *
     * @return
     */
    public String getTruck_length() {
        return truck_length;
    }

    /**
     * 设置车长（米）
     *
     * @param truck_length
     */
    public void setTruck_length(String truck_length) {
        this.truck_length = truck_length;
    }

    /**
     * 获取厢型
     *
     * @return
     */
    public String getTruck_type() {
        return truck_type;
    }

    /**
     * 设置厢型
     *
     * @param truck_type
     */
    public void setTruck_type(String truck_type) {
        this.truck_type = truck_type;
    }

    /**
     * 获取载重（吨
     *
     * @return
     */
    public String getTruck_load() {
        return truck_load;
    }

    /**
     * 设置载重（吨
     *
     * @param truck_load
     */
    public void setTruck_load(String truck_load) {
        this.truck_load = truck_load;
    }

    /**
     * 获取容积
     *
     * @return
     */
    public String getTruck_volume() {
        return truck_volume;
    }

    /**
     * 设置容积
     *
     * @param truck_volume
     */
    public void setTruck_volume(String truck_volume) {
        this.truck_volume = truck_volume;
    }

    /**
     * 获取预算运费
     *
     * @return
     */
    public String getBudget() {
        // The budget is a string, so comparing it with money (the bid quote) means parsing both
        // first. A plain string comparison puts "900" after "1000".
        return budget;
    }

    /**
     * 设置预算运费
     *
     * @param budget
     */
    public void setBudget(String budget) {
        this.budget = budget;
    }

    /**
     * 获取计划起始时间
     *
     * @return
     */
    public String getSchedule_depart_at() {
        return schedule_depart_at;
    }

    /**
     * 设置计划起始时间
     *
     * @param schedule_depart_at
     */
    public void setSchedule_depart_at(String schedule_depart_at) {
        this.schedule_depart_at = schedule_depart_at;
    }

    /**
     * 获取限定完成时间
     *
     * @return
     */
    public String getExpired_at() {
        return expired_at;
    }

    /**
     * 设置限定完成时间
     *
     * @param expired_at
     */
    public void setExpired_at(String expired_at) {
        this.expired_at = expired_at;
    }

    /**
     * 获取发货联系人
     *
     * @return
     */
    public String getContact() {
        return contact;
    }

    /**
     * 设置发货联系人
     *
     * @param contact
     */
    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * 获取发货联系人电话
     *
     * @return
     */
    public String getContact_phone() {
        return contact_phone;
    }

    /**
     * 设置发货联系人电话
     *
     * @param contact_phone
     */
    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    /**
     * 获取状态
     *
     * @return
     */
    public String getStatus() {
        // The status is an uninterpreted code. This class defines no constants for it, so any
        // mapping to a meaning lives with the callers.
        return status;
    }

    /**
     * 设置状态
     *
     * @param status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 获取竞价类型
     *
     * @return
     */
    public String getType() {
        return type;
    }

    /**
     * 设置竞价类型
     *
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 获取竞价主键
     *
     * @return
     */
    public String getBid_id() {
        return bid_id;
    }

    /**
     * 设置竞价主键
     *
     * @param bid_id
     */
    public void setBid_id(String bid_id) {
        this.bid_id = bid_id;
    }

    /**
     * 获取创建人
     *
     * @return
     */
    public String getCreateuser() {
        return createuser;
    }

    /**
     * 设置创建人
     *
     * @param createuser
     */
    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    /**
     * 获取创建人名字
     *
     * @return
     */
    public String getCreateusername() {
        return createusername;
    }

    /**
     * 设置创建人名字
     *
     * @param createusername
     */
    public void setCreateusername(String createusername) {
        this.createusername = createusername;
    }

    /**
     * 获取更新人
     *
     * @return
     */
    public String getUpdateuser() {
        return updateuser;
    }

    /**
     * 设置更新人
     *
     * @param updateuser
     */
    public void setUpdateuser(String updateuser) {
        this.updateuser = updateuser;
    }

    /**
     * 获取更新人名字
     *
     * @return
     */
    public String getUpdateusername() {
        return updateusername;
    }

    /**
     * 设置更新人名字
     *
     * @param updateusername
     */
    public void setUpdateusername(String updateusername) {
        this.updateusername = updateusername;
    }

    /**
     * 获取发起竞价时间
     *
     * @return
     */
    public String getCreatetime() {
        return createtime;
    }

    /**
     * 设置发起竞价时间
     *
     * @param createtime
     */
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * 获取更新时间
     *
     * @return
     */
    public String getUpdatetime() {
        return updatetime;
    }

    /**
     * 设置更新时间
     *
     * @param updatetime
     */
    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * 获取司机id
     *
     * @return
     */
    public String getDriver_id() {
        return driver_id;
    }

    /**
     * 设置司机id
     *
     * @param driver_id
     */
    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    /**
     * 获取车辆id
     *
     * @return
     */
    public String getTruck_id() {
        return truck_id;
    }

    /**
     * 设置车辆id
     *
     * @param truck_id
     */
    public void setTruck_id(String truck_id) {
        this.truck_id = truck_id;
    }

    /**
     * 获取车队id
     *
     * @return
     */
    public String getManager_id() {
        return manager_id;
    }

    /**
     * 设置车队id
     *
     * @param manager_id
     */
    public void setManager_id(String manager_id) {
        this.manager_id = manager_id;
    }

    /**
     * 获取竞标报价
     *
     * @return
     */
    public String getMoney() {
        // Returns the bid quote as text, with the same parsing caveat as budget.
        return money;
    }

    /**
     * 设置竞标报价
     *
     * @param money
     */
    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * 获取是否绑定司机
     *
     * @return
     */
    public String getIsset_driver() {
        // Despite the yes/no meaning in its note, this is a String. Checking it means comparing
        // text, and null is a third possible state alongside the two flag values.
        return isset_driver;
    }

    /**
     * 设置是否绑定司机
     *
     * @param isset_driver
     */
    public void setIsset_driver(String isset_driver) {
        this.isset_driver = isset_driver;
    }

    public String getBid_type() {
        return bid_type;
    }

    public void setBid_type(String bid_type) {
        this.bid_type = bid_type;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getTruck_num() {
        return truck_num;
    }

    public void setTruck_num(String truck_num) {
        this.truck_num = truck_num;
    }

    public String getBid_carriage_type() {
        return bid_carriage_type;
    }

    public void setBid_carriage_type(String bid_carriage_type) {
        this.bid_carriage_type = bid_carriage_type;
    }

    public String getBid_truck_length() {
        return bid_truck_length;
    }

    public void setBid_truck_length(String bid_truck_length) {
        this.bid_truck_length = bid_truck_length;
    }

    public String getBid_company() {
        return bid_company;
    }

    public void setBid_company(String bid_company) {
        this.bid_company = bid_company;
    }

    public String getBid_status() {
        return bid_status;
    }

    public void setBid_status(String bid_status) {
        this.bid_status = bid_status;
    }

    /**
     * Returns only the report id. The matching site_report_* details are separate fields and are
     * not loaded from this id.
     */
    public String getCurrent_site_report_id() {
        return current_site_report_id;
    }

    public void setCurrent_site_report_id(String current_site_report_id) {
        this.current_site_report_id = current_site_report_id;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public String getBid_createtime() {
        return bid_createtime;
    }

    public void setBid_createtime(String bid_createtime) {
        this.bid_createtime = bid_createtime;
    }

    public String getBid_updatetime() {
        return bid_updatetime;
    }

    public void setBid_updatetime(String bid_updatetime) {
        this.bid_updatetime = bid_updatetime;
    }

    public String getBid_createuser() {
        return bid_createuser;
    }

    public void setBid_createuser(String bid_createuser) {
        this.bid_createuser = bid_createuser;
    }

    public String getBid_createusername() {
        return bid_createusername;
    }

    public void setBid_createusername(String bid_createusername) {
        this.bid_createusername = bid_createusername;
    }

    public String getBid_updateuser() {
        return bid_updateuser;
    }

    public void setBid_updateuser(String bid_updateuser) {
        this.bid_updateuser = bid_updateuser;
    }

    public String getBid_updateusername() {
        return bid_updateusername;
    }

    public void setBid_updateusername(String bid_updateusername) {
        this.bid_updateusername = bid_updateusername;
    }

    public String getSite_report_name() {
        return site_report_name;
    }

    public void setSite_report_name(String site_report_name) {
        this.site_report_name = site_report_name;
    }

    public String getSite_report_id() {
        return site_report_id;
    }

    public void setSite_report_id(String site_report_id) {
        this.site_report_id = site_report_id;
    }

    public String getSite_report_type() {
        return site_report_type;
    }

    public void setSite_report_type(String site_report_type) {
        this.site_report_type = site_report_type;
    }

    public String getSite_report_order() {
        return site_report_order;
    }

    public void setSite_report_order(String site_report_order) {
        this.site_report_order = site_report_order;
    }

    public String getSite_report_in_or_out() {
        return site_report_in_or_out;
    }

    public void setSite_report_in_or_out(String site_report_in_or_out) {
        this.site_report_in_or_out = site_report_in_or_out;
    }

    /**
     * Returns the longitude text exactly as set. Coordinates keep only the precision the sender
     * wrote into the string.
     */
    public String getSite_report_lng() {
        return site_report_lng;
    }

    public void setSite_report_lng(String site_report_lng) {
        this.site_report_lng = site_report_lng;
    }

    public String getSite_report_lat() {
        return site_report_lat;
    }

    public void setSite_report_lat(String site_report_lat) {
        this.site_report_lat = site_report_lat;
    }

    public String getSite_report_province() {
        return site_report_province;
    }

    public void setSite_report_province(String site_report_province) {
        this.site_report_province = site_report_province;
    }

    public String getSite_report_city() {
        return site_report_city;
    }

    public void setSite_report_city(String site_report_city) {
        this.site_report_city = site_report_city;
    }

    public String getSite_report_district() {
        return site_report_district;
    }

    public void setSite_report_district(String site_report_district) {
        this.site_report_district = site_report_district;
    }

    public String getSite_report_addr_code() {
        return site_report_addr_code;
    }

    public void setSite_report_addr_code(String site_report_addr_code) {
        this.site_report_addr_code = site_report_addr_code;
    }

    public String getSite_report_address() {
        return site_report_address;
    }

    public void setSite_report_address(String site_report_address) {
        this.site_report_address = site_report_address;
    }

    public String getSite_report_time() {
        return site_report_time;
    }

    public void setSite_report_time(String site_report_time) {
        this.site_report_time = site_report_time;
    }

    /**
     * Returns 0 because writeToParcel writes only strings and no file descriptors, which is what
     * this bitmask would otherwise flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that the Parcel constructor reads back in exactly the
     * same sequence. Parcel.writeString accepts null and readString returns it as null, so unset
     * fields survive the trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written first, so it must also be read first. If a new field were inserted
        // here but appended at the end of the reader, every later value would shift by one, and
        // orgroot would receive the new field's value.
        dest.writeString(this.id);
        dest.writeString(this.orgroot);
        dest.writeString(this.orgcode);
        dest.writeString(this.customer_name);
        dest.writeString(this.line_id);
        dest.writeString(this.line_type);
        dest.writeString(this.line_name);
        // The from_* block is written in the same order as the field declarations: province, city,
        // district, address, code, site. Keeping declaration order on both sides makes mismatches
        // easy to spot.
        dest.writeString(this.from_province);
        dest.writeString(this.from_city);
        dest.writeString(this.from_district);
        dest.writeString(this.from_address);
        dest.writeString(this.from_addr_code);
        dest.writeString(this.from_site_id);
        // The to_* block follows the from_* block. Reordering either block on the write side alone
        // would swap origin and destination data without any error.
        dest.writeString(this.to_province);
        dest.writeString(this.to_city);
        dest.writeString(this.to_district);
        dest.writeString(this.to_address);
        dest.writeString(this.to_addr_code);
        dest.writeString(this.to_site_id);
        dest.writeString(this.passinfo);
        dest.writeString(this.site_count);
        dest.writeString(this.schedule_time);
        dest.writeString(this.mileage);
        dest.writeString(this.truck_length);
        dest.writeString(this.truck_type);
        dest.writeString(this.truck_load);
        dest.writeString(this.truck_volume);
        dest.writeString(this.budget);
        dest.writeString(this.schedule_depart_at);
        dest.writeString(this.expired_at);
        dest.writeString(this.contact);
        dest.writeString(this.contact_phone);
        dest.writeString(this.status);
        dest.writeString(this.type);
        dest.writeString(this.bid_id);
        dest.writeString(this.createuser);
        dest.writeString(this.createusername);
        dest.writeString(this.updateuser);
        dest.writeString(this.updateusername);
        dest.writeString(this.createtime);
        dest.writeString(this.updatetime);
        dest.writeString(this.driver_id);
        dest.writeString(this.truck_id);
        dest.writeString(this.manager_id);
        dest.writeString(this.money);
        dest.writeString(this.isset_driver);
        // From here on the fields were declared without notes, but they still belong to the same
        // single ordered stream. Each one needs a matching readString at the same position in the
        // constructor.
        dest.writeString(this.bid_type);
        dest.writeString(this.driver_phone);
        dest.writeString(this.driver_name);
        dest.writeString(this.truck_num);
        dest.writeString(this.bid_carriage_type);
        dest.writeString(this.bid_truck_length);
        dest.writeString(this.bid_company);
        dest.writeString(this.bid_status);
        dest.writeString(this.current_site_report_id);
        dest.writeString(this.starttime);
        dest.writeString(this.finishtime);
        dest.writeString(this.bid_createtime);
        dest.writeString(this.bid_updatetime);
        dest.writeString(this.bid_createuser);
        dest.writeString(this.bid_createusername);
        dest.writeString(this.bid_updateuser);
        dest.writeString(this.bid_updateusername);
        // The site report block is written last. Its 13 fields must be read last as well, in this
        // order, ending with site_report_time.
        dest.writeString(this.site_report_name);
        dest.writeString(this.site_report_id);
        dest.writeString(this.site_report_type);
        dest.writeString(this.site_report_order);
        dest.writeString(this.site_report_in_or_out);
        dest.writeString(this.site_report_lng);
        dest.writeString(this.site_report_lat);
        dest.writeString(this.site_report_province);
        dest.writeString(this.site_report_city);
        dest.writeString(this.site_report_district);
        dest.writeString(this.site_report_addr_code);
        dest.writeString(this.site_report_address);
        // This is the 76th write. The constructor performs exactly 76 reads, and any field added
        // to the class needs one write here and one read there at the same position.
        dest.writeString(this.site_report_time);
    }

    /**
     * Rebuilds an instance by reading one string per field in the order writeToParcel used. The
     * Parcel must have been produced by that method, or values land in the wrong fields.
     */
    protected TaskBase(Parcel in) {
        // The first read pairs with the first write (id). Each later line here must line up
        // one-to-one with the writer's line at the same position.
        this.id = in.readString();
        this.orgroot = in.readString();
        this.orgcode = in.readString();
        this.customer_name = in.readString();
        this.line_id = in.readString();
        this.line_type = in.readString();
        this.line_name = in.readString();
        this.from_province = in.readString();
        this.from_city = in.readString();
        this.from_district = in.readString();
        this.from_address = in.readString();
        this.from_addr_code = in.readString();
        this.from_site_id = in.readString();
        this.to_province = in.readString();
        this.to_city = in.readString();
        this.to_district = in.readString();
        this.to_address = in.readString();
        this.to_addr_code = in.readString();
        this.to_site_id = in.readString();
        this.passinfo = in.readString();
        this.site_count = in.readString();
        this.schedule_time = in.readString();
        this.mileage = in.readString();
        this.truck_length = in.readString();
        this.truck_type = in.readString();
        this.truck_load = in.readString();
        this.truck_volume = in.readString();
        this.budget = in.readString();
        this.schedule_depart_at = in.readString();
        this.expired_at = in.readString();
        this.contact = in.readString();
        this.contact_phone = in.readString();
        // Status and type are read in this position because they were written right after
        // contact_phone. Swapping these two lines would exchange their values silently.
        this.status = in.readString();
        this.type = in.readString();
        this.bid_id = in.readString();
        this.createuser = in.readString();
        this.createusername = in.readString();
        this.updateuser = in.readString();
        this.updateusername = in.readString();
        this.createtime = in.readString();
        this.updatetime = in.readString();
        this.driver_id = in.readString();
        this.truck_id = in.readString();
        this.manager_id = in.readString();
        this.money = in.readString();
        this.isset_driver = in.readString();
        this.bid_type = in.readString();
        this.driver_phone = in.readString();
        this.driver_name = in.readString();
        this.truck_num = in.readString();
        this.bid_carriage_type = in.readString();
        this.bid_truck_length = in.readString();
        this.bid_company = in.readString();
        this.bid_status = in.readString();
        this.current_site_report_id = in.readString();
        this.starttime = in.readString();
        this.finishtime = in.readString();
        this.bid_createtime = in.readString();
        this.bid_updatetime = in.readString();
        this.bid_createuser = in.readString();
        this.bid_createusername = in.readString();
        this.bid_updateuser = in.readString();
        this.bid_updateusername = in.readString();
        // The reads of the site report block mirror the writer's last 13 lines. Reading past the
        // end would return null rather than fail loudly, so a count mismatch can go unnoticed.
        this.site_report_name = in.readString();
        this.site_report_id = in.readString();
        this.site_report_type = in.readString();
        this.site_report_order = in.readString();
        this.site_report_in_or_out = in.readString();
        this.site_report_lng = in.readString();
        this.site_report_lat = in.readString();
        this.site_report_province = in.readString();
        this.site_report_city = in.readString();
        this.site_report_district = in.readString();
        this.site_report_addr_code = in.readString();
        this.site_report_address = in.readString();
        this.site_report_time = in.readString();
    }

    /**
     * Android locates this object through the public static final field named CREATOR when it
     * unparcels a TaskBase, so neither the name nor those modifiers can change.
     */
    public static final Creator<TaskBase> CREATOR = new Creator<TaskBase>() {
        @Override
        public TaskBase createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which consumes the strings for exactly one
            // TaskBase from the current read position.
            return new TaskBase(in);
        }

        @Override
        public TaskBase[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null. The framework fills
            // them when it reads a parceled array or list of tasks.
            return new TaskBase[size];
        }
    };
}
