/*
 * Holds one chat message as a row of table hyr_chat_message, with the int id as its key column.
 * Unlike BaseModel, this @Id is not marked NoAutoIncrement. All other fields are strings. Besides
 * conversation, which has only a setter, each field has a getter and a setter.
 */
package cn.com.teltalix.zeyi.contact.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.Table;

/**
 * 一条聊天消息。conversation为对方单位编码加本方单位编码，按它查出一个会话的消息
 */
@Table(name = "hyr_chat_message")
public class ChatMessage {
    //自增主键，推送收到的消息没有id
    @Id(column = "id")
    private int id;
    //会话id
    private String conversation;
    //发送时间
    private String createtime;
    //发送方单位编码
    private String orgcode;
    //消息内容
    private String contents;
    //发送方单位名称
    private String name;
    //发送方业户类型
    private String company_type;
    /**
     * Kept alongside company_type with its own getter and setter.
     */
    private String company_type_name;
    //发送人姓名
    private String createuser_name;

    /**
     * conversation can be set but has no getter in this class.
     */
    public void setConversation(String conversation) {
        this.conversation = conversation;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getOrgcode() {
        return orgcode;
    }

    public void setOrgcode(String orgcode) {
        this.orgcode = orgcode;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getCreateuser_name() {
        return createuser_name;
    }

    public void setCreateuser_name(String createuser_name) {
        this.createuser_name = createuser_name;
    }
}
