/*
 * Holds one record mapped by the db annotations to the hyr_user table, the same table name
 * UserInfo uses. It is keyed by dictId and carries total and typename strings through plain
 * getters and setters.
 */
package cn.com.teltalix.zeyi.contact.entity;

import com.chinaway.framework.swordfish.db.annotation.Id;
import com.chinaway.framework.swordfish.db.annotation.NoAutoIncrement;
import com.chinaway.framework.swordfish.db.annotation.Table;

import java.io.Serializable;

@Table(name = "hyr_user")
public class OwnTruck implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Marked as not auto-incremented, so the key is whatever the caller sets rather than a value
	 * generated by the database.
	 */
	@Id(column = "dictId")
	@NoAutoIncrement
	private String dictId;
	
	private String total;
	private String typename;

	public String getDictId() {
		return dictId;
	}

	public void setDictId(String dictId) {
		this.dictId = dictId;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

}
