/*
 * Holds one review as text fields: the reviewer, the time, the first review and the reply. An
 * instance can also hold a list of other reviews. It is Serializable, and so is its ArrayList, so
 * a whole review list can be passed in one extra.
 */
package cn.com.talrenor.changxingbang.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A review with the shop's reply; an instance also serves as the holder of a whole review list.
 * Passed between screens as an extra.
 */
public class ReviewEntity implements Serializable {
	private String id;
	private String name;
	private String userName;
	private String timeStr;
	/**
	 * This is the text ShopRviewAdapter shows in each row.
	 */
	private String firstReview;
	private String twoReview;
	private String thirdReview;
	/**
	 * This starts empty but never null, so callers can add to it without a null check.
	 */
	private List<ReviewEntity> mReviewEntities = new ArrayList<ReviewEntity>();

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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public String getFirstReview() {
		return firstReview;
	}

	public void setFirstReview(String firstReview) {
		this.firstReview = firstReview;
	}

	public String getTwoReview() {
		return twoReview;
	}

	public void setTwoReview(String twoReview) {
		this.twoReview = twoReview;
	}

	public void setThirdReview(String thirdReview) {
		this.thirdReview = thirdReview;
	}

	/**
	 * This returns the live list, not a copy, so adding to the result changes this entity.
	 */
	public List<ReviewEntity> getmReviewEntities() {
		return mReviewEntities;
	}
}
