/*
 * Keeps an ordered, serializable list of Filter objects that callers build up and then pass to the
 * localize step. Every method that touches the list synchronizes on the chain. Additions are
 * validated and deduplicated by type plus key, and removal works either by object equality or by
 * type and key.
 */
package com.zenlalio.android.contacts.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterChain implements Serializable{
	
	private static final long serialVersionUID = 999595180314510402L;
	
	private List <Filter> filterList = new ArrayList<Filter>();
	
	private boolean autoFixPrivateFilter = true;

	/**
	 * 添加filter.
	 */
	public synchronized boolean addFilter(Filter filter){
		//空或验证不通过，均返回false
		if(filter == null || !filter.validate()){
			return false;
		}
		// A filter with the same type and key as one already present is not added but still
		// reports true, so true means the filter is in effect, not that the list grew.
		for(Filter itemFilter : filterList){
			if(itemFilter.getType() == filter.getType() && itemFilter.getFilterKey() == filter.getFilterKey()){
				return true;
			}
		}
		filterList.add(filter);
		return true;
	}
	
	/**
	 * 去除filter.
	 */
	public synchronized boolean removeFilter(Filter filter){
		if(filter != null){
			// Goes through List.remove, so matching depends on Filter.equals, and only the first
			// equal entry is dropped.
			return filterList.remove(filter);
		}
		return false;
	}
	
	/**
	 * 获取全部过滤器列表.
	 */
	public synchronized List <Filter> getFilterList(){
		// Returns the backing list rather than a copy, so changes made through it alter the chain
		// without holding its lock.
		return filterList;
	}
	
	/**
	 * 清除所有的过滤器.
	 */
	public synchronized void clear(){
		filterList.clear();
	}

	/**
	 * 根据类型和key删除过滤器.
	 */
    public synchronized void removeFilterByType(int type,long filterKey) {
        // The iterator's own remove lets every matching entry be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<Filter> iterator = filterList.iterator();
        while(iterator.hasNext()){
        	Filter filter = iterator.next();
        	if(filter.getType() == type && filter.getFilterKey() == filterKey){
        		iterator.remove();
        	}
        }
    }

	/**
	 * 获取过滤器的个数.
	 */
	public synchronized int getFilterCount(){
		return  filterList == null ? 0 : filterList.size(); 
	}
	
	/**
	 * 是否自动修正黑名单和私密/陌生号码的错误条件.
	 */
	public boolean isAutoFixPrivateFilter() {
		return autoFixPrivateFilter;
	}

	/**
	 * 设置是否自动修正黑名单和私密/陌生号码的错误条件.
	 */
	public void setAutoFixPrivateFilter(boolean autoFixPrivateFilter) {
		this.autoFixPrivateFilter = autoFixPrivateFilter;
	}

}
