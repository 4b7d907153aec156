/*
 * Holds a settlement, or one deal in a settlement's detail, as text fields. The settlement list
 * reads the price, rate, received amount and time. The detail list reads the name, nickname, price
 * and, depending on sortBy, either time or time_cfm. Being Serializable lets it travel in an
 * Intent extra.
 */
package cn.com.talrenor.changxingbang.entity;

import java.io.Serializable;

/**
 * A settlement, or one deal of a settlement's detail list; passed between screens as an extra.
 */
public class JieSuanEntity implements Serializable {
	/**
	 * The id is parsed with Long.parseLong by both settlement adapters, so it must be numeric
	 * text.
	 */
	private String id;
	private String price;
	private String rePrice;
	/**
	 * Despite the name, this holds the service fee rate as a bare number, and JieSuanAdapter
	 * appends % to it.
	 */
	private String servicePrice;
	private String time;
	/**
	 * This is the use time, shown by JieSuanDetailAdapter whenever sortBy is not "times".
	 */
	private String time_cfm;
	private String name;
	private String nike;
	/**
	 * JieSuanDetailAdapter compares this with "times" to choose between the purchase time and the
	 * use time.
	 */
	private String sortBy;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRePrice() {
		return rePrice;
	}

	public void setRePrice(String rePrice) {
		this.rePrice = rePrice;
	}

	public String getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(String servicePrice) {
		this.servicePrice = servicePrice;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime_cfm() {
		return time_cfm;
	}

	public void setTime_cfm(String time_cfm) {
		this.time_cfm = time_cfm;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNike() {
		return nike;
	}

	public void setNike(String nike) {
		this.nike = nike;
	}

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}
}
