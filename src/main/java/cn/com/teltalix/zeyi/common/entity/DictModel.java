/*
 * Maps one dictionary value to a row of hyr_dict, keyed by an id supplied from outside rather than
 * generated. Only id and value have getters; type and updatetime are set through the four-argument
 * constructor and stored with the row.
 */
package cn.com.teltalix.zeyi.common.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.NoAutoIncrement;
import com.chinaway.framework.swordfish.db.annotation.Table;

/**
 * One value of a data dictionary (system database). type is the dictionary's setkey, e.g.
 * "hyr_truck.length"; all dictionaries share the table, so ids are unique across types.
 */
@Table(name = "hyr_dict")
public class DictModel {

    @Id(column = "id")
    @NoAutoIncrement
    private String id;
    private String type;
    private String value;
    private String updatetime;

    /**
     * Leaves every field null until it is filled in.
     */
    public DictModel() {
    }

    public DictModel(String id, String type, String value, String updatetime) {
        this.id = id;
        this.type = type;
        this.value = value;
        this.updatetime = updatetime;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
