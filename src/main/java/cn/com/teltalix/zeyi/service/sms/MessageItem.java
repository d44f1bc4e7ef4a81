/*
 * Mutable holder for one inbox SMS row. A query fills it field by field through the setters, and
 * only the body can be read back.
 */
package cn.com.teltalix.zeyi.service.sms;

/**
 * 收件箱中的一条短信
 */
public class MessageItem {
    private int id;
    private int type;
    private int protocol;
    //发信号码
    private String phone;
    private String body;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
