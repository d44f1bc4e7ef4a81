/*
 * Holds one dictionary entry as a plain mutable bean. The id is kept by BaseModel. The entry also
 * carries a parent id, a per-level numbering string, a sibling ordering counter, a level, a table
 * name, a display name, a code and an options string. The only constructor sets every field at
 * once. Each getter and setter reads or writes one field with no checks or conversion, so nulls
 * pass straight through.
 */
package cn.com.teltalix.zeyi.main.entity;

public class Dict extends BaseModel {
    /**
     * 父id
     */
    private String		pid;
    /**
     * 根据层级编号
     */
    private String		pids;
    /**
     * 同级别最大顺序id
     */
    private	Integer		lastid;
    /**
     * 字典层级
     */
    private	String		level;
    /**
     * 实体表名
     */
    private	String		tbname;
    /**
     * 字典名称
     */
    private String		name;
    /**
     * Code string of the entry, stored and returned exactly as given.
     */
    private String		dictcode;
    /**
     * 所属其他类型
     */
    private String		options;


    /**
     * Hands id to the BaseModel constructor and stores the other eight arguments unchanged. Since
     * no other constructor is declared, code building a Dict must supply all nine values, nulls
     * included.
     */
    public Dict(String id, String pid, String pids, Integer lastid, String level, String tbname,
                String name, String dictcode, String options) {
        super(id);
        this.pid = pid;
        this.pids = pids;
        this.lastid = lastid;
        this.level = level;
        this.tbname = tbname;
        this.name = name;
        this.dictcode = dictcode;
        this.options = options;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPids() {
        return pids;
    }

    public void setPids(String pids) {
        this.pids = pids;
    }

    /**
     * Boxed Integer, so this can return null, and a caller that unboxes it to int would then throw
     * NullPointerException.
     */
    public Integer getLastid() {
        return lastid;
    }

    public void setLastid(Integer lastid) {
        this.lastid = lastid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTbname() {
        return tbname;
    }

    public void setTbname(String tbname) {
        this.tbname = tbname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDictcode() {
        return dictcode;
    }

    public void setDictcode(String dictcode) {
        this.dictcode = dictcode;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }
}
