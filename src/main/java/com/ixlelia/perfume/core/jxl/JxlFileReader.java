/*
 * Turns one spreadsheet sheet into a Sayo holding tables of rows. Rows are read in blocks: a TABLE
 * row gives the physical and optional logical table name, the row two below it lists column names
 * from the second cell on, and later rows with a non-blank first cell are data. An END row, or the
 * end of the sheet, finishes the current table. Table names are checked against the database
 * through DBObjectFactory; unknown tables and columns are reported through Container messages and
 * skipped. Each cell value is converted by convertValue according to the column type from the
 * database metadata.
 */
package com.ixlelia.perfume.core.jxl;

import com.ixlelia.perfume.Constants;
import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.PerfumeException;
import com.ixlelia.perfume.core.db.AbstractColumnMetaDataReader;
import com.ixlelia.perfume.core.db.AbstractTableReader;
import com.ixlelia.perfume.core.db.DBObjectFactory;
import com.ixlelia.perfume.core.model.ColumnMetaData;
import com.ixlelia.perfume.core.model.RowMap;
import com.ixlelia.perfume.core.model.Sayo;
import com.ixlelia.perfume.core.model.Table;
import com.ixlelia.perfume.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.Sheet;
import jxl.biff.EmptyCell;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Excelファイルを読み込むクラスです。
 */
public class JxlFileReader {

    // /////////////////////////////////////////////////
    // ログ
    // /////////////////////////////////////////////////
    Log log = LogFactory.getLog(JxlFileReader.class);

    /**
     * Markers are compared after upper-casing the first cell, so "table" and "End" also match.
     */
    private static final String EXCEL_HEAD_TABLE = "TABLE";

    private static final String EXCEL_HEAD_END = "END";

    private static final String EXCEL_HEAD_BLANK = "";

    /**
     * コンストラクタ
     */
    public JxlFileReader() {}

    /**
     * Excel仕様書から入力仕様書の内容を読み取り、設定された佐代オブジェクトを返します。
     *
     * @param sheet シート
     * @return 設定された佐代オブジェクト
     */
    public Sayo readInput(Sheet sheet) {

        int i = 0;
        int j = 0;
        // Row numbers start at 1 within each table and restart at every accepted TABLE row.
        int rowMapIndex = 1;

        Sayo sayo = new Sayo();
        Table table = null;
        List<ColumnMetaData> dbMetaDataList = null;
        List<RowMap> rowMapList = null;
        List<String> excelMetaData = null;

        int rowCount = sheet.getRows();
        // Row of the last accepted TABLE marker; the header row is expected at tableAnchor + 2.
        // Since it starts at 0, sheet row 2 is read as a header even before any TABLE row.
        int tableAnchor = 0;
        AbstractTableReader reader = DBObjectFactory.getTableReader();
        Set<String> tableNames = reader.getTableNameSet();

        try {

            // loop rows
            boolean existsTable = false;
            // Shared by all tables in the sheet, so each missing column name is reported only once
            // per call.
            Set<String> nothingColumns = new TreeSet<String>();
            for (i = 0; i < rowCount; i++) {
                Cell row[] = sheet.getRow(i);
                // getRow returns no cells for an empty row; skipping it also keeps row[0] below
                // valid.
                if (row.length == 0) {
                    continue;
                }

                String excelHeadColumn = row[0].getContents();
                // 終端(END)
                if (EXCEL_HEAD_END.equals(excelHeadColumn.toUpperCase())) {
                    // The table in progress is added before returning, and any rows after END are
                    // never read.
                    if (table != null) {
                        table.setRows(rowMapList);
                        sayo.addTable(table);
                    }
                    return sayo;
                // 対象テーブル
                } else if (EXCEL_HEAD_TABLE.equals(excelHeadColumn
                .toUpperCase())) {
                    if (!Utility.containsIgnoreCase(tableNames, row[1].getContents())) {
                        Container container = Container.getInstance();
                        container.addMessage(row[1].getContents()
                                + " は、DBに存在しないテーブルのため、無視します。"
                                );
                        // Data rows are then skipped until the next accepted TABLE. The previous
                        // table stays in table and is added later.
                        existsTable = false;
                    } else {
                        existsTable = true;
                        // A new accepted TABLE row ends the previous table, which is added with
                        // its rows.
                        if (table != null) {
                            table.setRows(rowMapList);
                            sayo.addTable(table);
                        }
                        tableAnchor = i;
                        table = new Table();
                        table.setPhysicalName(row[1].getContents());
                        table.setLogicalName(row.length > 2 ? row[2].getContents() : EXCEL_HEAD_BLANK);

                        AbstractColumnMetaDataReader cmdr = DBObjectFactory
                        .getColumnMetaDataReader();

                        dbMetaDataList = cmdr.getColumnMetaData(table
                                .getPhysicalName());
                        table.setMetaData(dbMetaDataList);
                        table.setPrimaryKeys(cmdr.getPrimaryKeys(table
                                .getPhysicalName()));
                        rowMapList = new ArrayList<RowMap>();
                        rowMapIndex = 1;
                    }
                // Excelのメタデータ
                } else if (i == tableAnchor + 2) {
                    // Header names are upper-cased; the first cell is skipped because j starts at
                    // 1, matching the data loop.
                    excelMetaData = new ArrayList<String>();
                    for (j = 1; j < row.length; j++) {
                        excelMetaData.add(row[j].getContents().toUpperCase());
                    }
                // データ
                } else if (!EXCEL_HEAD_BLANK.equals(excelHeadColumn.trim())
                && existsTable) {
                    // Data rows need a non-blank first cell, but that cell is not stored, since
                    // columns start at index 1.
                    RowMap rowMap = new RowMap();
                    // j is offset by one from the header list so that row[j] lines up with
                    // excelMetaData[j-1]; getRow leaves out trailing empty cells, which read as
                    // blank cells.
                    for (j = 1; j < excelMetaData.size() + 1; j++) {
                        String key = excelMetaData.get(j - 1);
                        // An empty header cell means that column of every data row is ignored.
                        if (key == null || "".equals(key)) {
                            continue;
                        }
                        ColumnMetaData cmd = table.findColumnMetaData(key);
                        if ( cmd == null ) {
                            if (Utility.containsIgnoreCase(nothingColumns, key) == false) {
                                nothingColumns.add(key);
                                Container container = Container.getInstance();
                                container.addMessage(key + " は、"
                                        + table.getPhysicalName()
                                        + "に存在しないカラムのため、無視します。");
                            }
                            continue;
                        }
                        ColumnMetaData.Types type = cmd.getType();
                        Cell cell = j < row.length ? row[j] : new EmptyCell(j, i);
                        String value = this.convertValue(cell, type);

                        rowMap.put(key, value);
                    }
                    // Rows of a table are numbered 1, 2, 3 and so on, in sheet order.
                    rowMap.setIndex(rowMapIndex ++);
                    rowMapList.add(rowMap);
                }
            }
            // ファイルの終わりに来てENDタグがなかった
            // (checked after the loop, so a last row that is data or empty still keeps its table)
            if(table != null) {
                table.setRows(rowMapList);
                sayo.addTable(table);
            }
        } catch (Exception e) {
            // i and j are 0-based sheet positions, so both are raised by one for the message; i =
            // 4, j = 2 reports row 5, column 3. j keeps its last value when the failure is outside
            // a column loop.
            i ++;
            String message = "エラー発生　行：" + i + "　列：" + (j + 1);
            log.debug(message);
            throw new PerfumeException(message, e);
        }
        return sayo;
    }

    /**
     * Cellから値を取得し、指定されたメタデータに応じた内容に変換した値を返します。
     *
     * @param cell Excelから値を取得するためのセルオブジェクト
     * @param type メタデータに応じた設定値
     * @return メタデータに応じた変換された値
     */
    private String convertValue(Cell cell, ColumnMetaData.Types type) {

        String dest = null;
        String src = cell.getContents();

        // The null marker gives null for every column type, and is checked before any trimming.
        if (Constants.NULL_SYMBOL.equals(src)) {
            return null;
        }

        if (ColumnMetaData.Types.DECIMAL.equals(type)) {
            // DECIMAL is checked before the cell type, so even a date-formatted cell gives its
            // displayed text, trimmed.
            dest = src.trim();
        // 日付のセルを設定している場合
        } else if (CellType.DATE == cell.getType()) {
            // カラムの種類をDATEに設定している場合は日付→文字列に変換
            if (ColumnMetaData.Types.DATE.equals(type)) {
                SimpleDateFormat sdf = new SimpleDateFormat(Constants.HYPHONE_YYYYMMDD);
                Date date = ((DateCell) cell).getDate();
                dest = sdf.format(date);
            // カラムの種類をTIMESTAMPに設定している場合は日付→文字列に変換
            } else if (ColumnMetaData.Types.TIMESTAMP.equals(type)) {
                SimpleDateFormat sdf = new SimpleDateFormat(Constants.HYPHONE_YYYYMMDD_COLON_HHMMSS_DOT_SSS);
                // The calendar comes from the cell's date format; its zone is switched to the JVM
                // default and its time moved back by that zone's standard offset.
                Calendar cal = ((DateCell) cell).getDateFormat().getCalendar();

                cal.setTimeZone(TimeZone.getDefault());
                TimeZone tz = cal.getTimeZone();

                // デフォルトタイムゾーンの標準オフセットを差し引いて時刻を補正する
                cal.setTimeInMillis(cal.getTimeInMillis() - tz.getRawOffset());
                Date date = cal.getTime();

                dest = sdf.format(date);
            // カラムの種類がDATEもしくはTIMESTAMPでない場合は、日付→文字列の変換ができないため、そのまま文字として値を設定する。
            } else {
                // A date cell in any other column type keeps its displayed text.
                dest = src;
            }
        // カラムの種類をDATEに設定している場合は、文字列を日付の形式に変換する。
        } else if (ColumnMetaData.Types.DATE.equals(type)) {
            // Text in a DATE column goes through Utility.convertDate; when that gives null, it is
            // logged and the column is stored as null.
            dest = Utility.convertDate(src);
            if(dest == null) {
                log.info("\"" + src + "\"が日付に変換できません。");
            }
        // カラムの種類をTIMESTAMPに設定している場合は、文字列を時刻の形式に変換する。
        } else if (ColumnMetaData.Types.TIMESTAMP.equals(type)) {
            // Same handling for TIMESTAMP columns through Utility.convertTimestamp.
            dest = Utility.convertTimestamp(src);
            if(dest == null) {
                log.info("\"" + src + "\"が時刻に変換できません。");
            }
        } else {
            // All other types keep the cell text unchanged, without trimming.
            dest = src;
        }

        log.debug(src + " -> " + dest + " / "
                + cell.getClass().getName() + " / " + type.toString());
        return dest;
    }
}
