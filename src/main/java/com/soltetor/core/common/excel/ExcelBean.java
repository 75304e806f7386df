/*
 * Carries a spreadsheet read through jxl: a name, the parsed Workbook and a current sheet index.
 * The workbook field is transient, so a serialized bean comes back without it.
 */
package com.soltetor.core.common.excel;

import java.io.Serializable;

import jxl.Workbook;

public class ExcelBean implements Serializable {
    private String excelName;

    /**
     * Set by ExcelUtils.getExcelWorkbook after the stream has been fully parsed.
     */
    private transient Workbook workbook;

    private int currentSheetIndex = -1;

    public String getExcelName() {
        return excelName;
    }

    public void setExcelName(String excelName) {
        this.excelName = excelName;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }

    public int getCurrentSheetIndex() {
        return currentSheetIndex;
    }

    public void setCurrentSheetIndex(int currentSheetIndex) {
        this.currentSheetIndex = currentSheetIndex;
    }
}
