package cn.com.teltalix.zeyi.main.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.NoAutoIncrement;

/**
 * Base of the server entities: the server's id, which is also the key of cached rows.
 */
public class BaseModel {

    @Id(column = "id")
    @NoAutoIncrement
    private String id;

    public BaseModel() {
    }

    public BaseModel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
