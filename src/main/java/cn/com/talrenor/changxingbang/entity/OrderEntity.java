/*
 * Holds one order as text fields, plus two boolean flags that default to false. OrderMsgAdapter
 * reads the id, number, name, nickname, price and, depending on orderBy, either time or cr_time.
 * The class is not Serializable, so it cannot be put into an Intent extra as it stands.
 */
package cn.com.talrenor.changxingbang.entity;

/**
 * An order: a row of the order list, or an order found by a check code.
 */
public class OrderEntity {
	/**
	 * OrderMsgAdapter parses this with Long.parseLong for item ids, so it must be numeric text.
	 */
	private String id;
	private String orderNum;
	private String dealId;
	private String name;
	private String nick;
	private String price;
	/**
	 * This is the purchase time, shown only when orderBy is "times".
	 */
	private String time;
	/**
	 * This is the use time, shown whenever orderBy is anything other than "times", including null
	 * or "".
	 */
	private String cr_time;
	private String orderBy;
	/**
	 * Both flags start false until a setter changes them.
	 */
	private boolean selected;
	private boolean effective;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCr_time() {
		return cr_time;
	}

	public void setCr_time(String cr_time) {
		this.cr_time = cr_time;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEffective() {
		return effective;
	}

	public void setEffective(boolean effective) {
		this.effective = effective;
	}
}
