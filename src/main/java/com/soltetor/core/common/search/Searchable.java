package com.soltetor.core.common.search;

import java.util.List;
import java.util.Map;

public interface Searchable extends Comparable<Searchable> {
	
	static final String FN_TITLE = "title";
	static final String FN_DETAIL = "detail";

	long getId();
	void setId(long id);

	/**
	 * 要存储的字段
	 * 
	 * @return
	 */
	List<String/* 字段名称 */> storeFields();

	/**
	 * 要做为关键字索引的字段
	 * 
	 * @return
	 */
	List<String/* 字段名称 */> indexFields();

	/**
	 * 该对象在所有同类对象中的重要程度(建议使用[0,1])
	 * 
	 * @return
	 */
	float boost();

	/**
	 * 扩展字段存储
	 * 
	 * @return
	 */

	Map<String, String> extendStoreDatas();

	/**
	 * 扩展字段索引
	 * 
	 * @return
	 */

	Map<String, String> extendIndexDatas();
	
	/**
	 * 
	 * @param lastId 当前最大的ID
	 * @param count 一次提取的数目
	 * @return 长度为0或null表示提取完毕
	 */
	List<? extends Searchable> ListAfter(long lastId, int count);
}
