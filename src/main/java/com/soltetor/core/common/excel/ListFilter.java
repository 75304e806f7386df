/*
 * Hook that receives a data list and returns the list to export in its place.
 */
package com.soltetor.core.common.excel;

import java.util.List;

/**
 * 列表数据进行过滤增加List
 *
 */
public interface ListFilter {
    List doFilter(List list);
}
