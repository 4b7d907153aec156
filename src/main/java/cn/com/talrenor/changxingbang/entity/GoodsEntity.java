/*
 * Holds one goods item as plain text fields read and written by getters and setters. No value is
 * parsed or checked here, so prices, sales counts and stock reach the screen exactly as they were
 * set.
 */
package cn.com.talrenor.changxingbang.entity;

/**
 * One goods row of the shop's list on the home screen.
 */
public class GoodsEntity {
	private String id;
	private String name;
	private String logo;
	private String brief;
	/**
	 * The old and new prices are text. Any comparison or discount arithmetic has to parse them
	 * first.
	 */
	private String priceOld;
	private String priceNew;
	/**
	 * Sales count and stock are also text, so "0" and "" are different values here.
	 */
	private String saleNum;
	private String stock;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getPriceOld() {
		return priceOld;
	}

	public void setPriceOld(String priceOld) {
		this.priceOld = priceOld;
	}

	public String getPriceNew() {
		return priceNew;
	}

	public void setPriceNew(String priceNew) {
		this.priceNew = priceNew;
	}

	public String getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(String saleNum) {
		this.saleNum = saleNum;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}
}
