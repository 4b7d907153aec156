package cn.com.talrenor.changxingbang.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture (id, url, delete mark); an instance also serves as the holder of a whole picture list.
 */
public class PicListEntity {
	private String id;
	private String url;
	private boolean del;
	/**
	 * Never null: it starts empty and the getter returns this same list, so callers fill it in
	 * place.
	 */
	private List<PicListEntity> mPicEntities = new ArrayList<PicListEntity>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

	public List<PicListEntity> getmPicEntities() {
		return mPicEntities;
	}
}
