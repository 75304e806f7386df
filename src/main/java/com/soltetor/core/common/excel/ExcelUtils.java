/*
 * Reads jxl workbooks into a cell map, and writes TableModel rows out as formatted .xls sheets,
 * either to a stream or as an HTTP download. Export first binds fonts and a header format to the
 * TableModel. It then pulls rows from TableModel.getDatalist, page after page while getIsHasNext
 * holds, and turns each row into one cell per ColModel through writeCell. Cell formats are built
 * lazily and cached on each ColModel, one for odd rows and one for even rows, so a column reuses
 * them for all later rows and sheets. A sheet holds a header row plus data rows up to MAX_ROW,
 * after which a new numbered sheet is opened.
 */
package com.soltetor.core.common.excel;

import com.soltetor.core.util.ValidatorUtils;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Record;
import com.jfinal.weixin.sdk.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jxl.Cell;
import jxl.CellView;
import jxl.Sheet;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.read.biff.BiffException;
import jxl.write.Border;
import jxl.write.BorderLineStyle;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 导出excel类
 *
 */
public class ExcelUtils {
    private static final Logger log = Logger.getLogger(ExcelUtils.class);

    /**
     * Lazily created shared instance; see getInstance.
     */
    private static ExcelUtils util = null;
    /*
     * 每个sheet最多写入的行数，超出后新建sheet
     */
    private final int MAX_ROW = 65530;

    /**
     * Autosize view applied to columns whose ColModel width is 0.
     */
    private CellView defaultView = new CellView();


    /**
     * Private, so instances come only from getInstance; autosize is switched on for defaultView
     * once here.
     */
    private ExcelUtils() {
        defaultView.setAutosize(true);
    }

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static ExcelUtils getInstance() {
        if (util == null) {
            util = new ExcelUtils();
        }

        return util;
    }

    /**
     * Returns null for a null stream. Otherwise it parses the stream into a new ExcelBean with
     * only the workbook set, closing the stream either way; BiffException and IOException from
     * parsing propagate to the caller.
     */
    public ExcelBean getExcelWorkbook(InputStream inputStream) throws BiffException, IOException {
        if (inputStream == null) {
            return null;
        }
        ExcelBean eb = new ExcelBean();
        // Workbook.getWorkbook parses the whole stream, so closing the stream afterwards leaves
        // the workbook readable. A stream that fails to parse is closed before the error goes on.
        Workbook wb = null;
        try {
            wb = Workbook.getWorkbook(inputStream);
        } finally {
            if (wb == null) inputStream.close();
        }
        eb.setWorkbook(wb);
        // This closes the stream after a successful parse, since the finally above closes it only
        // on failure; an exception thrown here yields null instead of the bean.
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            return eb;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null file gives null; a missing file surfaces as the FileNotFoundException thrown by
     * FileInputStream, which is an IOException.
     */
    public ExcelBean getExcelWorkbook(File file) throws BiffException, IOException {
        if (file == null) {
            return null;
        }
        // The stream opened here is closed by the InputStream overload.
        return getExcelWorkbook(new FileInputStream(file));
    }

    /**
     * 读execl对象
     *
     * @param filePath 文件路径
     * @return
     * @throws BiffException
     * @throws IOException
     */
    public ExcelBean getExcelWorkbook(String filePath) throws BiffException, IOException {
        // A null path gives null; otherwise the call goes through the File overload.
        if (filePath == null) {
            return null;
        }
        return getExcelWorkbook(new File(filePath));
    }

    /**
     * 从excel中读取数据
     *
     * @param eb Excel
     * @param i  读第几个表格
     * @return 返回数据集合 key "x,y"
     */
    public Map<String, String> getExcelData(ExcelBean eb, int i) {

        // Keys are "column,row" with zero-based indexes, so the cell in the third column of the
        // first row is "2,0". Every position inside the sheet's row and column counts gets an
        // entry. eb must hold a parsed workbook and i must be a valid sheet index.
        Map<String, String> mapData = new HashMap<>();

        Sheet s0 = eb.getWorkbook().getSheet(i);

        // 取得行数
        int row = s0.getRows();
        /** 取得第一行数据的列数，其它行的列数必须与其相等 **/
        int totalCells = s0.getColumns();

        for (int j = 0; j < row; j++) {
            for (int k = 0; k < totalCells; k++) {
                mapData.put(k + "," + j, getData(k, j, s0));
            }
        }

        return mapData;
    }

    /**
     * x is the column and y the row, matching jxl's getCell(column, row); null contents come back
     * as an empty string.
     */
    public String getData(int x, int y, Sheet sheet) {
        Cell cell = sheet.getCell(x, y);
        String contents = cell.getContents();
        return contents == null ? "" : contents;
    }

    /**
     * 关闭excel对象
     *
     * @param workbook Excel
     */
    public void close(Workbook workbook) {
        // A null workbook is ignored, and any exception from closing is swallowed.
        try {

            if (workbook != null) {
                workbook.close();
                workbook = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Null is ignored; failures in write or close are logged, not rethrown, so the caller cannot
     * tell whether the output completed.
     */
    public void close(WritableWorkbook workbook) {
        try {
            if (workbook != null) {
                // The cells are output by write(), so it has to come before close(), which runs
                // even when write() fails.
                try {
                    workbook.write();
                } finally {
                    workbook.close();
                }
                workbook = null;
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * 数字转换日期格式
     *
     * @param numStr
     * @return
     */
    public String num2DateString(String numStr) {
        // Treats numStr as an Excel day serial: it adds (serial - 2) days to 1900-01-01 in the
        // default time zone and formats the result as yyyy-MM-dd. For example, "43831" adds 43829
        // days and gives 2020-01-01, while "2" gives 1900-01-01. Null or non-integer text,
        // including "43831.5", falls into the catch and yields "1900-01-01".
        String rtn = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date baseDate = format.parse("1900-01-01");
            long seconds = baseDate.getTime();
            seconds = seconds / 1000 + (Long.parseLong(numStr) - 2) * 24 * 3600;
            baseDate.setTime(seconds * 1000L);
            rtn = format.format(baseDate);
        } catch (Exception e) {
            rtn = "1900-01-01";
        }
        return rtn;
    }

    /**
     * 导出Excel到浏览器端
     */
    public void exportExcel(HttpServletResponse response, TableModel table, String exportFilePath) {
        // reset clears headers and buffered output set earlier, so only the attachment header and
        // the workbook bytes are sent; exportFilePath serves only as the download filename. IO and
        // encoding errors print a stack trace, and the stream is closed and the table's data
        // released in every case.
        OutputStream os = null;
        try {
            response.reset();
            setResponseHeader(response, exportFilePath);
            os = response.getOutputStream();
            exportExcel(os, table);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                IOUtils.closeQuietly(os);
            }
            table.setDatalist(null);
        }
    }

    /**
     * 导出Excel到流
     */
    public void exportExcel(OutputStream os, TableModel table) {
        //给TableModel绑定一些私有的属性(格式)
        bindTableModel(table);

        WritableWorkbook workbook = null;
        try {
            // These settings make jxl buffer written cells in a temporary file under
            // java.io.tmpdir instead of holding them all in memory.
            WorkbookSettings wbSettings = new WorkbookSettings();
            File excelPath = new File(System.getProperty("java.io.tmpdir"));

            wbSettings.setUseTemporaryFileDuringWrite(true);
            wbSettings.setTemporaryFileDuringWriteDirectory(excelPath);

            workbook = Workbook.createWorkbook(os, wbSettings);
            // Sheet names are the title plus a page number starting at 1: "Orders1", and then
            // "Orders2" once the first sheet is full.
            int currSheetPage = 1;
            // Holds the row written last; -1 marks an empty sheet, so the next pre-increment
            // yields 0 and triggers the header.
            int writeRowNumber = -1;
            WritableSheet sheet = workbook.createSheet(table.getTitle() + currSheetPage, 0);
            setDefaultSheetSetting(sheet);

            // Runs once for a TableModel without paging SQL; in paging mode each pass pulls the
            // next page, and the loop continues while getIsHasNext reports another one. An empty
            // data list writes no rows at all, not even the header.
            do {
                List<Object> dataList = table.getDatalist();
                for (Object obj : dataList) {
                    boolean isWriteHeader = (++writeRowNumber) == 0;

                    List<ColModel> colModelList = table.getCols();

                    // The header takes row 0, using each ColModel alias; the counter then advances
                    // so the same data object lands on row 1.
                    if (isWriteHeader) {
                        //生成列头
                        for (int j = 0; j < colModelList.size(); j++) {
                            ColModel colModel = colModelList.get(j);

                            String labelName = colModel.getAlias();
                            int width = colModel.getWidth();
                            // A zero width lets the column autosize through defaultView.
                            if (width != 0) {
                                sheet.setColumnView(j, width);
                            } else {
                                sheet.setColumnView(j, defaultView);
                            }

                            writeCell(sheet, writeRowNumber, j, new Object[]{labelName}, table, colModel, isWriteHeader);
                        }
                        writeRowNumber++;
                    }

                    for (int j = 0; j < colModelList.size(); j++) {
                        ColModel colModel = colModelList.get(j);

                        // A column name may list several fields separated by commas, such as
                        // "firstName,lastName", which gives one value per field. Objects that are
                        // not a Record, Model or Map leave every value null and produce an empty
                        // cell.
                        String[] fieldNames = colModel.getName().split(",");

                        Object[] datas = new Object[fieldNames.length];
                        for (int k = 0; k < fieldNames.length; k++) {
                            String fieldName = fieldNames[k];
                            if (obj instanceof Record) {
                                Record item = (Record) obj;
                                datas[k] = item.get(fieldName);
                            } else if (obj instanceof Model) {
                                Model item = (Model) obj;
                                datas[k] = item.get(fieldName);
                            } else if (obj instanceof Map) {
                                Map item = (Map) obj;
                                datas[k] = item.get(fieldName);
                            }
                        }

                        writeCell(sheet, writeRowNumber, j, datas, table, colModel, false);
                    }

                    // The header at row 0 plus data through row 65529 make 65530 rows. After row
                    // 65529 is written, a fresh sheet starts, and the reset counter makes the next
                    // object write a new header first.
                    boolean isLastRow = writeRowNumber + 1 == MAX_ROW;
                    if (isLastRow) {
                        writeRowNumber = -1;
                        currSheetPage++;
                        sheet = workbook.createSheet(table.getTitle() + currSheetPage, 99);
                        setDefaultSheetSetting(sheet);
                    }
                }
            } while (table.getIsHasNext());

        } catch (IOException e) {
            // Write failures are only logged; the finally block still writes and closes the
            // workbook, closes the stream and drops the table's data list.
            log.error(e.getMessage(), e);
        } catch (WriteException e) {
            log.error(e.getMessage(), e);
        } finally {
            close(workbook);
            IOUtils.closeQuietly(os);
            os = null;
            table.setDatalist(null);
        }
    }

    /**
     * True for a null or empty array, or when every value is null or a blank string. For example,
     * {null, " "} counts as empty, while {null, 0} does not, because any non-null value that is
     * not a string counts as content.
     */
    private boolean isEmptyDatas(Object[] datas) {
        if (datas == null || datas.length == 0) {
            return true;
        }

        short emptyCount = 0;
        for (Object data : datas) {
            if (data == null) {
                emptyCount++;
            } else if (data instanceof String) {
                if (StrKit.isBlank((String) data)) {
                    emptyCount++;
                }
            }
        }

        if (emptyCount == datas.length) {
            return true;
        }
        return false;
    }

    /**
     * 写一个单元格
     */
    private void writeCell(WritableSheet sheet, int x, int y, Object datas[], TableModel tableModel, ColModel colModel, boolean isWriteHeader) throws WriteException {
        // x is the row and y the column, while jxl's Label, DateTime and Number take the column
        // first. Odd rows use the column's odd format and even rows, including header row 0, the
        // regular one, so data rows alternate white and light green.
        boolean isOdd = x % 2 != 0;
        WritableCellFormat cellFormat = isOdd ? colModel.getOddCellFormat() : colModel.getCellFormat();

        // Blank values become an empty label. A missing format comes from a separate empty-cell
        // cache, so empty cells never fix the typed format that a later Date or Number cell would
        // build; a blank alias in the header also lands here and gets a data-style format.
        if (isEmptyDatas(datas)) {
            if (cellFormat == null) {
                cellFormat = getDefaultEmptyCellFormat(tableModel, colModel, isOdd);
            }

            sheet.addCell(new Label(y, x, "", cellFormat));
            return;
        }

        // For data rows, a CellEval receives all field values; without one, a single field is used
        // as is and several are joined with commas, so {"Li","Ming"} becomes "Li,Ming". The header
        // always uses its single alias.
        Object data = null;
        if (!isWriteHeader) {
            CellEval evalFn = colModel.getCellEval();
            if (evalFn != null) {
                data = evalFn.eval(datas);
            } else if (datas.length == 1) {
                data = datas[0];
            } else {
                data = StringUtils.join(datas, ",");
            }
        } else {
            data = datas[0];
        }

        String dataStr = data.toString();

        // Whichever type first reaches a column on a given parity decides the format cached for
        // that parity. Later cells of that parity reuse it, so toFormat takes effect only when
        // that first format is built.
        String toFormat = colModel.getFormat();
        //判断类型
        if (data instanceof Date) {//检查时间类型
            // Without a column format, dates use the pattern yyyy-MM-dd HH:mm:ss.
            if (cellFormat == null) {
                cellFormat = new WritableCellFormat(new DateFormat(toFormat == null ? "yyyy-MM-dd HH:mm:ss" : toFormat));
                setDefaultCellFormat(tableModel, colModel, cellFormat, isOdd);
            }

            sheet.addCell(new DateTime(y, x, (Date) data, cellFormat));
        } else if (data instanceof Number) {//检查数字类型
            if (cellFormat == null) {
                cellFormat = toFormat == null ? new WritableCellFormat() : new WritableCellFormat(new NumberFormat(toFormat));
                setDefaultCellFormat(tableModel, colModel, cellFormat, isOdd);
            }

            // The value is reparsed from its text, so a BigDecimal 12.50 becomes 12.5. Without a
            // column format, text that ValidatorUtils.isIntNumber accepts is written through
            // intValue, so 42 is stored as 42 rather than 42.0.
            Double dbl = Double.parseDouble(data.toString());
            if (toFormat == null) {
                if (ValidatorUtils.isIntNumber(dataStr)) {
                    sheet.addCell(new jxl.write.Number(y, x, dbl.intValue(), cellFormat));
                } else {
                    sheet.addCell(new jxl.write.Number(y, x, dbl, cellFormat));
                }
            } else {
                sheet.addCell(new jxl.write.Number(y, x, dbl, cellFormat));
            }
        } else {
            // Header text always uses the table's headerCellFormat rather than the column cache;
            // other values are written as plain text labels.
            if (isWriteHeader) {
                sheet.addCell(new Label(y, x, dataStr, tableModel.headerCellFormat));
            } else {
                if (cellFormat == null) {
                    cellFormat = new WritableCellFormat();
                    setDefaultCellFormat(tableModel, colModel, cellFormat, isOdd);
                }

                sheet.addCell(new Label(y, x, dataStr, cellFormat));
            }
        }
    }

    /**
     * 设置服务器端返回头信息
     *
     * @param response
     * @param fileName
     * @throws UnsupportedEncodingException
     */
    private void setResponseHeader(HttpServletResponse response, String fileName) throws UnsupportedEncodingException {
        // The name's UTF-8 bytes are passed through as ISO-8859-1 characters, so the header
        // carries the raw UTF-8 bytes of non-ASCII names.
        response.setHeader("content-disposition", "attachment;filename=" + new String(fileName.getBytes("utf-8"), "ISO8859-1"));
    }

    /**
     * Applies the table's defaultFont, which bindTableModel must have set, together with centred
     * vertical alignment, left horizontal alignment and a thin black border.
     */
    private void setBasicCellFormat(TableModel tableModel, WritableCellFormat cellFormat) throws WriteException {
        cellFormat.setFont(tableModel.defaultFont);
        cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);//垂直居中
        cellFormat.setAlignment(Alignment.LEFT);//水平居左
        cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
    }

    /**
     * 非列头-列头使用headerCellFormat
     *
     * @param cellFormat
     * @throws WriteException
     */
    private WritableCellFormat getDefaultCellFormat(TableModel tableModel, WritableCellFormat cellFormat, boolean isOdd) throws WriteException {
        // Fills and returns the same format object: basic styling, plus a white background for odd
        // rows and light green for even rows.
        setBasicCellFormat(tableModel, cellFormat);

        if (isOdd) {
            cellFormat.setBackground(Colour.WHITE);
        } else {
            cellFormat.setBackground(Colour.LIGHT_GREEN);
        }

        return cellFormat;
    }

    /**
     * Applied to every sheet, including those opened when MAX_ROW is reached, so each sheet keeps
     * the row height and the frozen header.
     */
    private void setDefaultSheetSetting(Sheet sheet) {
        SheetSettings sheetSettings = sheet.getSettings();
        sheetSettings.setDefaultRowHeight(450);
        sheetSettings.setVerticalFreeze(1);//冻结第一行
    }

    /**
     * Builds new fonts and a sky-blue, centred, bordered header format on each export and stores
     * them on the table. A WriteException while styling is logged, and the partly styled format is
     * still used.
     */
    private void bindTableModel(TableModel tableModel) {
        WritableFont defaultFont = new WritableFont(WritableFont.createFont("微软雅黑"), 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE);
        WritableFont headerFont = new WritableFont(WritableFont.createFont("微软雅黑"), 12, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE);
        WritableCellFormat headerCellFormat = new WritableCellFormat();
        try {
            headerCellFormat.setBackground(Colour.SKY_BLUE);
            headerCellFormat.setFont(headerFont);
            headerCellFormat.setAlignment(Alignment.CENTRE);
            headerCellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            headerCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
        } catch (WriteException e) {
            log.error(e.getMessage(), e);
        }

        tableModel.initExcelFormat(headerCellFormat, defaultFont, headerFont);
    }

    /**
     * Caches the finished format on the column under its parity, so later cells in that column
     * reuse it instead of building a new one.
     */
    private void setDefaultCellFormat(TableModel tableModel, ColModel colModel, WritableCellFormat cellFormat, boolean isOdd) throws WriteException {
        if (isOdd) {
            colModel.setOddCellFormat(getDefaultCellFormat(tableModel, cellFormat, isOdd));
        } else {
            colModel.setCellFormat(getDefaultCellFormat(tableModel, cellFormat, isOdd));
        }
    }

    /**
     * Looks up the column's parity format, then the matching empty-cell format, and builds a
     * default only when both are missing, storing it as the empty-cell format. Keeping it apart
     * from the regular cache leaves the typed format to the first non-empty cell.
     */
    private WritableCellFormat getDefaultEmptyCellFormat(TableModel tableModel, ColModel colModel, boolean isOdd) throws WriteException {
        WritableCellFormat cellFormat = null;

        if (isOdd) {
            cellFormat = colModel.getOddCellFormat();
            if (cellFormat == null) {
                cellFormat = colModel.oddCellEmptyFormat;
            }
        } else {
            cellFormat = colModel.getCellFormat();
            if (cellFormat == null) {
                cellFormat = colModel.cellEmptyFormat;
            }
        }

        if (cellFormat != null) {
            return cellFormat;
        }

        cellFormat = getDefaultCellFormat(tableModel, new WritableCellFormat(), isOdd);

        if (isOdd) {
            colModel.oddCellEmptyFormat = cellFormat;
        } else {
            colModel.cellEmptyFormat = cellFormat;
        }

        return cellFormat;
    }
}
