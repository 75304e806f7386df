/*
 * Describes one exported spreadsheet column: the source field name or names, the header text, the
 * width, an optional date or number format and an optional callback that computes the cell value.
 * It also holds jxl cell formats for even and odd rows, which start as null and are filled in
 * later by code outside this class.
 */
package com.soltetor.core.common.excel;

import jxl.write.WritableCellFormat;

/**
 * 导出的一列
 */
public class ColModel {

    private String name;// 字段名，多个字段用逗号分隔
    private String alias;// 列头
    private int width;// 列宽，0 为自动
    private String format;// 日期或数字格式
    private CellEval<?> cellEval;// 单元格的值自定义回调

    /**
     * 偶数行/奇数行的单元格格式，由 ExcelUtils 第一次写入时生成
     */
    private WritableCellFormat cellFormat;
    private WritableCellFormat oddCellFormat;

    /**
     * 偶数行/奇数行的空单元格格式
     */
    WritableCellFormat cellEmptyFormat;
    /**
     * These two empty-cell formats have no accessors, so only code in the same package can read or
     * set them.
     */
    WritableCellFormat oddCellEmptyFormat;

    /**
     * @param name 字段名，多个字段用逗号分隔
     * @param alias 列头
     */
    public ColModel(String name, String alias) {
        // A width of 0 means automatic width. This constructor chains down to the full constructor
        // with no format and no callback.
        this(name, alias, 0);
    }

    /**
     * @param width 列宽，0 为自动
     */
    public ColModel(String name, String alias, int width) {
        // Passes a null format and a null callback, so values are written without a pattern or
        // callback.
        this(name, alias, width, null, null);
    }

    /**
     * @param format 日期或数字格式，如 yyyy-MM-dd、0.00
     * @param cellEval 单元格的值自定义回调，多个字段时按顺序传入各字段的值
     */
    public ColModel(String name, String alias, int width, String format, CellEval<?> cellEval) {
        this.name = name;
        this.alias = alias;
        this.width = width;
        this.format = format;
        this.cellEval = cellEval;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public int getWidth() {
        return width;
    }

    public String getFormat() {
        return format;
    }

    public CellEval<?> getCellEval() {
        return cellEval;
    }

    public WritableCellFormat getCellFormat() {
        return cellFormat;
    }

    public void setCellFormat(WritableCellFormat cellFormat) {
        this.cellFormat = cellFormat;
    }

    public WritableCellFormat getOddCellFormat() {
        return oddCellFormat;
    }

    public void setOddCellFormat(WritableCellFormat oddCellFormat) {
        this.oddCellFormat = oddCellFormat;
    }
}
