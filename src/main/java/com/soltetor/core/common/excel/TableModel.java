/*
 * Describes one export: a sheet title, ordered ColModel columns and the rows to write. The rows
 * come either as a fixed list or as paging SQL, which getDatalist runs one page per call.
 * ExcelUtils calls getDatalist, writes the rows, and asks getIsHasNext whether to call again,
 * while hasNext and currPage carry the paging position between those calls. Fonts and the header
 * format are attached by ExcelUtils through initExcelFormat before writing.
 */
package com.soltetor.core.common.excel;

import com.soltetor.core.util.SqlUtils;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.ArrayList;
import java.util.List;

import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;

public class TableModel {

    private String title;// Sheet名
    private ArrayList<ColModel> cols;
    private List datalist;
    private String tableName;
    private String selectSql;
    private String sqlExceptSelect;
    /**
     * Applied to every list getDatalist returns, paged or not; only the four-argument setPaging
     * sets it.
     */
    private ListFilter filter;
    private Object[] params;
    private boolean hasNext = true;//还有下一页数据？
    /**
     * Incremented before each query, so the first query asks for page 1 with PAGE_SIZE rows.
     */
    private int currPage = 0;
    private static final int PAGE_SIZE = 100;

    WritableCellFormat headerCellFormat;
    WritableFont defaultFont;
    WritableFont headerFont;

    public TableModel() {
        this.cols = new ArrayList<>();
    }

    /**
     * 添加一列
     *
     * @param col 列
     */
    public void addCol(ColModel col) {
        cols.add(col);
    }

    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ColModel> getCols() {
        return cols;
    }

    public void setCols(ArrayList<ColModel> cols) {
        this.cols = cols;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Paging applies only when both SQL parts are non-blank; otherwise the stored list is
     * returned, passed through the filter if one is set.
     */
    public List getDatalist() {

        //自动分页，并且还有更多分页
        if (isPaging()) {
            if (!hasNext) {
                return null;
            }

            currPage++;
            String pagingSql = SqlUtils.getPaginSql(selectSql, sqlExceptSelect, currPage, PAGE_SIZE, true);
            List<Record> recordList = Db.find(pagingSql, params);
            // A result longer than PAGE_SIZE signals another page: the extra last row is dropped
            // and hasNext stays true. For example, 101 rows give 100 to write plus another query,
            // while 100 or fewer end paging.
            if (recordList != null && recordList.size() > PAGE_SIZE) {
                recordList.remove(recordList.size() - 1);//把多出来的删除
            } else {
                hasNext = false;
            }

            // After the first page, the same list object is cleared and refilled, so an earlier
            // reference to it sees the new page.
            if (datalist == null) {
                datalist = recordList;
            } else {
                datalist.clear();
                datalist.addAll(recordList);
            }
        }

        if (filter != null) {
            datalist = filter.doFilter(datalist);
        }

        return datalist;
    }

    public void setDatalist(List datalist) {
        this.datalist = datalist;
    }

    public void setPaging(final String selectSql, final String sqlExceptSelect, final Object[] params) {
        this.sqlExceptSelect = sqlExceptSelect;
        this.selectSql = selectSql;
        this.params = params;
    }

    public void setPaging(final String selectSql, final String sqlExceptSelect, final Object[] params, final ListFilter filter) {
        setPaging(selectSql, sqlExceptSelect, params);
        this.filter = filter;
    }

    void initExcelFormat(WritableCellFormat headerCellFormat, WritableFont defaultFont, WritableFont headerFont) {
        this.headerCellFormat = headerCellFormat;
        this.defaultFont = defaultFont;
        this.headerFont = headerFont;
    }

    private boolean isPaging() {
        return StrKit.notBlank(selectSql) && StrKit.notBlank(sqlExceptSelect);
    }

    /**
     * Without paging SQL this is always false, so the export loop reads the list once.
     */
    public boolean getIsHasNext() {
        if (!isPaging()) {
            return false;
        }
        return hasNext;
    }
}
