/*
 * Holds one quote record as plain strings with getters only. price and isWinBid are text too, so
 * callers compare them with string equality, as QuoteListAdapter does with "1".
 */
package cn.com.teltalix.zeyi.bid.entity;

/**
 * 报价任务的一条报价记录（exchangeQuoteList返回）
 */
public class QuoteInfo {
    private String id;
    //报价单位
    private String orgname;
    //车牌号
    private String carnum;
    //电话
    private String phone;
    //报价金额
    private String price;
    //报价时间
    private String dealtime;
    // isWinBid --0是未中标 1是已中标
    private String isWinBid;

    public String getId() {
        return id;
    }

    public String getOrgname() {
        return orgname;
    }

    public String getCarnum() {
        return carnum;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrice() {
        return price;
    }

    public String getDealtime() {
        return dealtime;
    }

    public String getIsWinBid() {
        return isWinBid;
    }
}
