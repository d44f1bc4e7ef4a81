/*
 * One saved quick-input template row in hyr_quick_input. Callers set the type, text, creation time
 * and user before saving, and only the text can be read back. The id is never set here and is left
 * to the auto-increment key.
 */
package cn.com.teltalix.zeyi.task.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.Table;

/**
 * 快速输入模板，按用户(userid)和输入类型(type)保存在本地
 */
@Table(name = "hyr_quick_input")
public class QuickInput {
    //自增主键
    @Id(column = "id")
    private int id;
    //输入类型
    private String type;
    //模板内容
    private String context;
    private String createtime;
    //用户的单位编码
    private String userid;

    public void setType(String type) {
        this.type = type;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
