/*
 * Callback that turns one column's field values into the value written to its cell.
 */
package com.soltetor.core.common.excel;

/**
 * 单元格的值自定义回调
 */
public interface CellEval<T> {

    T eval(Object[] datas);
}
