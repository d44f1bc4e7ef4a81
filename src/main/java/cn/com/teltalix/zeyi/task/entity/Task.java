/*
 * Holds one row of the "hyr_task" table as plain text fields: driver and truck, bid settings,
 * route line, origin and destination addresses, the latest site report, audit users and times, and
 * organization codes. Callers fill it with setters and read it with getters. Every accessor only
 * stores or returns its field, with no checks, conversions or defaults, so unset fields read back
 * as null. All values are Strings except the delivery coordinates held in a TaskLnglat. Numbers
 * and times must therefore be parsed by whoever uses them.
 */
package cn.com.teltalix.zeyi.task.entity;

import cn.com.teltalix.zeyi.main.entity.BaseModel;

import com.chinaway.framework.swordfish.db.annotation.Table;

/**
 * The annotation binds the class to the "hyr_task" table, and further mapped state comes from
 * BaseModel. Renaming a field here may break any mapping between field names and table columns, so
 * change names together with the table.
 */
@Table(name = "hyr_task")
public class Task extends BaseModel {
    //司机ID
    private String driver_id;
    //司机姓名
    private String driver_name;
    //司机电话
    private String driver_phone;
    //车辆ID
    private String truck_id;
    //车辆牌照
    private String truck_num;
    //调度员ID
    private String manager_id;
    //运费
    private String money;
    //行驶里程
    private String mileage;
    //车辆长度
    private String truck_length;
    //车辆类型
    private String truck_type;
    //车辆可装载重量
    private String truck_load;
    //车辆可装载体积
    private String truck_volume;
    //货物预算
    private String budget;
    //计划发车时间
    private String schedule_depart_at;
    //竟价截至时间
    private String expired_at;
    //联系人
    private String contact;
    //联系电话
    private String contact_phone;
    //竟价是否分配司机标志
    private String isset_driver;
    //竟价类型
    private String bid_type;
    //竟价车型
    private String bid_carriage_type;
    //竟价车长
    private String bid_truck_length;
    //竟价运输公司
    private String bid_company;
    //竟价状态位
    private String bid_status;
    //竟价ID
    private String bid_id;
    //车辆路线ID
    private String line_id;
    //客户
    private String customer_name;
    //运单类型
    private String line_type;
    //运单名称
    private String line_name;
    //状态
    private String status;
    //类型
    private String type;
    //站点数量
    private String site_count;
    //经过的点信息
    private String passinfo;
    //最后一个站点ID
    private String current_site_report_id;
    //起点省份
    private String from_province;
    //起点城市
    private String from_city;
    //起点县/区
    private String from_district;
    //起点详细地址
    private String from_address;
    //起点地址的行政区编码
    private String from_addr_code;
    //起始点对应的上游提供的ID
    private String from_site_id;
    //终点省份
    private String to_province;
    //终点城市
    private String to_city;
    //终点县/区
    private String to_district;
    //终点详细地址
    private String to_address;
    //终点地址的行政区编码
    private String to_addr_code;
    //终点对应的上游提供的ID
    private String to_site_id;
    //开始时间
    private String starttime;
    //结束时间
    private String finishtime;
    //创建时间
    private String createtime;
    //更新时间
    private String updatetime;
    //创建人ID
    private String createuser;
    //创建人名称
    private String createusername;
    //最后更新人ID
    private String updateuser;
    //最后更新人名称
    private String updateusername;
    //竟价创建时间
    private String bid_createtime;
    //竟价更新时间
    private String bid_updatetime;
    //竟价创建人ID
    private String bid_createuser;
    //竟价创建人名称
    private String bid_createusername;
    //竟价最后更新人ID
    private String bid_updateuser;
    //竟价最后更新人名称
    private String bid_updateusername;
    //站点名称
    private String site_report_name;
    //站点报备ID
    private String site_report_id;
    //站点报备类型
    private String site_report_type;
    //站点报备顺序
    private String site_report_order;
    //站点进出标志
    private String site_report_in_or_out;
    //站点经度
    private String site_report_lng;
    //站点纬度
    private String site_report_lat;
    //站点所在省份
    private String site_report_province;
    //站点所在城市
    private String site_report_city;
    //站点所在县
    private String site_report_district;
    //站点所在地区代码
    private String site_report_addr_code;
    //站点详细地址
    private String site_report_address;
    //站点报备时间
    private String site_report_time;
    //送货地经纬度
    private TaskLnglat temp;
    //根机构
    private String orgroot;
    //组织code
    private String orgcode;

    /**
     * Accessors do not follow the order of the field list, so search by name rather than by
     * position. This one returns the destination city exactly as stored, null if never set.
     */
    public String getTo_city() {
        return to_city;
    }

    public void setTo_city(String to_city) {
        this.to_city = to_city;
    }

    /**
     * Returns the same TaskLnglat object that was stored, not a copy. Changing it through this
     * reference changes the task's coordinates too.
     */
    public TaskLnglat getTemp() {
        return temp;
    }

    /**
     * Stores the caller's object by reference. Later changes the caller makes to that TaskLnglat
     * show up in this task, and passing null clears the coordinates.
     */
    public void setTemp(TaskLnglat temp) {
        this.temp = temp;
    }

    /**
     * orgroot and orgcode are kept as opaque text. Nothing in this class ties them to each other
     * or to any other field.
     */
    public String getOrgroot() {
        return orgroot;
    }

    public void setOrgroot(String orgroot) {
        this.orgroot = orgroot;
    }

    public String getOrgcode() {
        return orgcode;
    }

    public void setOrgcode(String orgcode) {
        this.orgcode = orgcode;
    }

    /**
     * The customer name is free text with no length or format check here.
     */
    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    /**
     * line_id, line_type and line_name describe the route line independently. Setting one does not
     * update or validate the others.
     */
    public String getLine_id() {
        return line_id;
    }

    public void setLine_id(String line_id) {
        this.line_id = line_id;
    }

    public String getLine_type() {
        return line_type;
    }

    public void setLine_type(String line_type) {
        this.line_type = line_type;
    }

    public String getLine_name() {
        return line_name;
    }

    public void setLine_name(String line_name) {
        this.line_name = line_name;
    }

    /**
     * The six from_* fields form the origin address. Each is set separately, so a caller can leave
     * a task with a province but no city; consistency is up to the writer.
     */
    public String getFrom_province() {
        return from_province;
    }

    public void setFrom_province(String from_province) {
        this.from_province = from_province;
    }

    public String getFrom_city() {
        return from_city;
    }

    public void setFrom_city(String from_city) {
        this.from_city = from_city;
    }

    public String getFrom_district() {
        return from_district;
    }

    public void setFrom_district(String from_district) {
        this.from_district = from_district;
    }

    public String getFrom_address() {
        return from_address;
    }

    public void setFrom_address(String from_address) {
        this.from_address = from_address;
    }

    /**
     * The area code is held as text, so it is kept character for character as supplied and never
     * converted to a number.
     */
    public String getFrom_addr_code() {
        return from_addr_code;
    }

    public void setFrom_addr_code(String from_addr_code) {
        this.from_addr_code = from_addr_code;
    }

    /**
     * The origin site ID is a separate value from the address fields. Nothing here checks that the
     * two describe the same place.
     */
    public String getFrom_site_id() {
        return from_site_id;
    }

    public void setFrom_site_id(String from_site_id) {
        this.from_site_id = from_site_id;
    }

    /**
     * The to_* fields mirror the from_* group for the destination, with the same lack of
     * cross-field checks.
     */
    public String getTo_province() {
        return to_province;
    }

    public void setTo_province(String to_province) {
        this.to_province = to_province;
    }

    public String getTo_district() {
        return to_district;
    }

    public void setTo_district(String to_district) {
        this.to_district = to_district;
    }

    public String getTo_address() {
        return to_address;
    }

    public void setTo_address(String to_address) {
        this.to_address = to_address;
    }

    public String getTo_addr_code() {
        return to_addr_code;
    }

    public void setTo_addr_code(String to_addr_code) {
        this.to_addr_code = to_addr_code;
    }

    public String getTo_site_id() {
        return to_site_id;
    }

    public void setTo_site_id(String to_site_id) {
        this.to_site_id = to_site_id;
    }


    /**
     * passinfo is a single string. Any structure inside it is not parsed or checked by this class.
     */
    public String getPassinfo() {
        return passinfo;
    }

    public void setPassinfo(String passinfo) {
        this.passinfo = passinfo;
    }

    /**
     * site_count is text, so a reader must convert it. For example, Integer.parseInt("3") gives 3,
     * while parseInt on null or on an empty string throws NumberFormatException.
     */
    public String getSite_count() {
        return site_count;
    }

    public void setSite_count(String site_count) {
        this.site_count = site_count;
    }


    /**
     * Reads schedule_time. The field is declared just below these accessors, which Java allows
     * because member order does not affect access within a class.
     */
    public String getSchedule_time() {
        return schedule_time;
    }

    public void setSchedule_time(String schedule_time) {
        this.schedule_time = schedule_time;
    }

    /**
     * The only field declared after accessors. It is separate from schedule_depart_at, and neither
     * is derived from the other.
     */
    private String schedule_time;

    /**
     * Mileage is stored as text, so the unit and decimal format depend entirely on what the writer
     * put in.
     */
    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    /**
     * The truck_* capacity fields are independent strings. Nothing compares them with the
     * bid_truck_length or bid_carriage_type requirements.
     */
    public String getTruck_length() {
        return truck_length;
    }

    public void setTruck_length(String truck_length) {
        this.truck_length = truck_length;
    }

    public String getTruck_type() {
        return truck_type;
    }

    public void setTruck_type(String truck_type) {
        this.truck_type = truck_type;
    }

    public String getTruck_load() {
        return truck_load;
    }

    public void setTruck_load(String truck_load) {
        this.truck_load = truck_load;
    }

    public String getTruck_volume() {
        return truck_volume;
    }

    public void setTruck_volume(String truck_volume) {
        this.truck_volume = truck_volume;
    }

    /**
     * budget and money are separate fields. Neither is computed from or checked against the other.
     */
    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    /**
     * Times are strings, so comparing them with String.compareTo orders them by characters. That
     * matches time order only when both share one fixed-width format: "9:00" compared with "10:00"
     * puts "10:00" first because '1' sorts before '9'.
     */
    public String getSchedule_depart_at() {
        return schedule_depart_at;
    }

    public void setSchedule_depart_at(String schedule_depart_at) {
        this.schedule_depart_at = schedule_depart_at;
    }

    public String getExpired_at() {
        return expired_at;
    }

    /**
     * expired_at is only stored. Nothing here acts when that moment passes.
     */
    public void setExpired_at(String expired_at) {
        this.expired_at = expired_at;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    /**
     * status and type accept any string. Allowed values and transitions are not enforced by this
     * class.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * bid_id links the task to a bid only by value. Setting it does not fill or clear the other
     * bid_* fields.
     */
    public String getBid_id() {
        return bid_id;
    }

    public void setBid_id(String bid_id) {
        this.bid_id = bid_id;
    }

    /**
     * The create and update user fields are filled only by whoever calls these setters. Nothing in
     * this class stamps them automatically.
     */
    public String getCreateuser() {
        return createuser;
    }

    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    public String getCreateusername() {
        return createusername;
    }

    public void setCreateusername(String createusername) {
        this.createusername = createusername;
    }

    public String getUpdateuser() {
        return updateuser;
    }

    public void setUpdateuser(String updateuser) {
        this.updateuser = updateuser;
    }

    public String getUpdateusername() {
        return updateusername;
    }

    public void setUpdateusername(String updateusername) {
        this.updateusername = updateusername;
    }

    /**
     * createtime and updatetime are plain strings. Setting one does not touch the other, so
     * updatetime can end up earlier than createtime if a writer sets it that way.
     */
    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * driver_id, driver_name and driver_phone are set separately. A new driver ID leaves the old
     * name and phone in place until those are set too.
     */
    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    /**
     * truck_id and truck_num can likewise drift apart, since each setter updates only its own
     * field.
     */
    public String getTruck_id() {
        return truck_id;
    }

    public void setTruck_id(String truck_id) {
        this.truck_id = truck_id;
    }

    public String getManager_id() {
        return manager_id;
    }

    public void setManager_id(String manager_id) {
        this.manager_id = manager_id;
    }

    /**
     * money is text. Arithmetic needs a conversion first, for example new
     * java.math.BigDecimal("12.50"), which throws on null or non-numeric input.
     */
    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * isset_driver is a flag kept as a string, so its true and false spellings depend on the
     * writer. This class does not check them.
     */
    public String getIsset_driver() {
        return isset_driver;
    }

    public void setIsset_driver(String isset_driver) {
        this.isset_driver = isset_driver;
    }

    /**
     * bid_type selects the kind of bid. Its values are not interpreted here.
     */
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

    /**
     * bid_status is separate from status, and changing one does not affect the other.
     */
    public String getBid_status() {
        return bid_status;
    }

    public void setBid_status(String bid_status) {
        this.bid_status = bid_status;
    }

    /**
     * current_site_report_id and site_report_id are distinct fields. Setting one leaves the other
     * unchanged, so they can differ.
     */
    public String getCurrent_site_report_id() {
        return current_site_report_id;
    }

    public void setCurrent_site_report_id(String current_site_report_id) {
        this.current_site_report_id = current_site_report_id;
    }

    /**
     * starttime and finishtime carry no ordering check. A finish earlier than the start is stored
     * as given.
     */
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

    /**
     * The bid_* audit fields record the bid's own create and update history, separate from the
     * task's createtime, createuser and related fields.
     */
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

    /**
     * The site_report_* fields flatten one site report into the task. Each setter changes a single
     * field, so replacing the report means setting every one of them.
     */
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

    /**
     * site_report_order is text. Sorting reports by it with compareTo puts "10" before "2", so
     * parse it with Integer.parseInt first for numeric order.
     */
    public String getSite_report_order() {
        return site_report_order;
    }

    public void setSite_report_order(String site_report_order) {
        this.site_report_order = site_report_order;
    }

    /**
     * The in-or-out marker is stored as given. Its allowed values are not checked here.
     */
    public String getSite_report_in_or_out() {
        return site_report_in_or_out;
    }

    public void setSite_report_in_or_out(String site_report_in_or_out) {
        this.site_report_in_or_out = site_report_in_or_out;
    }

    /**
     * Longitude is text. Double.parseDouble("116.40") yields 116.4, and null or a non-numeric
     * string throws, so readers must handle a missing value.
     */
    public String getSite_report_lng() {
        return site_report_lng;
    }

    public void setSite_report_lng(String site_report_lng) {
        this.site_report_lng = site_report_lng;
    }

    /**
     * Latitude follows the same rules as longitude. The two are set separately and never
     * range-checked here.
     */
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

    /**
     * The site area code is held as text, like from_addr_code and to_addr_code, so it is stored
     * exactly as supplied.
     */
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

    /**
     * The report time is a plain string. Nothing here checks it against starttime or finishtime.
     */
    public String getSite_report_time() {
        return site_report_time;
    }

    public void setSite_report_time(String site_report_time) {
        this.site_report_time = site_report_time;
    }
}
