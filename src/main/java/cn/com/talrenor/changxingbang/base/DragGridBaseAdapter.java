/*
 * Contract for grid adapters that can reorder items and hide one position.
 */
package cn.com.talrenor.changxingbang.base;

public interface DragGridBaseAdapter {
    /**重新排列数据**/
	public abstract void reorderItems(int oldPosition, int newPosition);
	
	
	/**设置某个item隐藏**/
	public abstract void setHideItem(int hidePosition);
}
