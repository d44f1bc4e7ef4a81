/*
 * Read-only holder for one left message. Its private fields have getters but no setters or
 * constructor, so they can only be filled by reflection, for example by a JSON parser.
 */
package cn.com.teltalix.zeyi.contact.entity;

/**
 * 一条留言
 */
public class Message {
    //留言内容
    private String contents;
    //联系人
    private String contactuser;
    //留言时间
    private String sendtime;
    //联系人手机
    private String contactphone;
    //联系人座机
    private String contacttel;

    public String getContents() {
        return contents;
    }

    public String getContactuser() {
        return contactuser;
    }

    public String getSendtime() {
        return sendtime;
    }

    public String getContactphone() {
        return contactphone;
    }

    public String getContacttel() {
        return contacttel;
    }
}
