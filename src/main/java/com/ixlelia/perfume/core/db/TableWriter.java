/*
 * Writes a Table's rows into its database table on one connection and commits once, using the mode
 * from the event parameters. REPLACE mode deletes every existing row and then inserts each one;
 * any other mode updates each row by primary key and inserts it when no row was updated. The
 * INSERT and UPDATE texts list only columns that are writable and present in the first row, and
 * bindRow binds values in the same metadata order, so every row must contain the same columns as
 * the first. bindEach converts the string values according to each column's ColumnMetaData type.
 */
package com.ixlelia.perfume.core.db;

import com.ixlelia.perfume.Constants;
import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.EventParameter.RegMode;
import com.ixlelia.perfume.PerfumeException;
import com.ixlelia.perfume.core.model.ColumnMetaData;
import com.ixlelia.perfume.core.model.ColumnMetaData.Types;
import com.ixlelia.perfume.core.model.RowMap;
import com.ixlelia.perfume.core.model.Table;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class for table writing.<br/>
 * <br/>
 *
 */
public class TableWriter {
    
    private Log log = LogFactory.getLog(TableWriter.class);

    /**
     * 指定されたテーブルに属するデータをデータベースに登録します。
     *
     * @param t テーブル
     */
    public void write(Table t) {
        
        log.debug("テーブル名：" + t.getLogicalName());
        Connection conn = DBConnectionManager.getConnection();

        try {
            RegMode mode = Container.getInstance().getEventParameter().getMode();
            log.debug("mode" + mode);
            // Any mode other than REPLACE, null included, takes the merge path.
            if (mode == RegMode.REPLACE) {
                doReplaceMode(t, conn);
                conn.commit();
            } else {
                doMergeMode(t, conn);
                conn.commit();
            }
        } catch (SQLException e) {
            throw new PerfumeException(e);
        } finally {
            try {
                // Whatever a failed row left uncommitted is rolled back before the connection is
                // closed; after the commit there is nothing left to roll back. A failure here is
                // rethrown and replaces any exception already thrown from the try block.
                conn.rollback();
                // Closing comes only after rollback, so a rollback failure skips the close and is
                // rethrown.
                conn.close();
            } catch (SQLException e) {
                throw new PerfumeException(e);
            }
        }
    }

    /**
     * 洗い替えモードの登録処理です。
     *
     * @param t 登録対象のテーブルデータ
     * @param conn DBコネクション
     * @throws SQLException SQLエラー発生時
     */
    private void doReplaceMode(Table t, Connection conn) throws SQLException {
        List<RowMap> rows = t.getRows();
        log.debug("行数：" + rows.size());
        
        String deleteStatement = buildDeleteStatement(t);
        log.debug(deleteStatement);
        
        Statement stmt = conn.createStatement();
        // The DELETE has no WHERE clause and runs before the empty check, so a Table with no rows
        // still empties the database table in this mode.
        int deleteResult = stmt.executeUpdate(deleteStatement);
        log.debug("delete result [" + deleteResult + "]");
        stmt.close();
        
        // This return also keeps buildInsertStatement from reading row 0 of an empty list.
        if (t.getRows().size() == 0) {
            return;
        }
        
        String insertClause = buildInsertStatement(t);
        log.debug(insertClause);
        List<ColumnMetaData> columns = t.getMetaData();
        PreparedStatement ps = conn.prepareStatement(insertClause);

        for (RowMap row : rows) {
            // One prepared INSERT is reused for every row; clearParameters resets it so no value
            // carries over to the next row.
            bindRow(ps, row, columns);
            boolean result = ps.execute();
            log.debug("insert result[" + result + "]");
            ps.clearParameters();
        }
        ps.close();
    }

    /**
     * マージモードの登録処理です。
     *
     * @param t 登録対象のテーブルデータ
     * @param conn DBコネクション
     * @throws SQLException SQLエラー発生時
     */
    private void doMergeMode(Table t, Connection conn) throws SQLException {
        List<RowMap> rows = t.getRows();
        log.debug("行数：" + rows.size());
        
        // An empty Table changes nothing in merge mode; this return also protects the get(0) calls
        // in the statement builders.
        if (rows.size() == 0) {
            return;
        }
        
        String updateStatement = buildUpdateStatement(t);
        String insertStatement = buildInsertStatement(t);
        log.debug("マージモードのUPDATE文:" + updateStatement);
        log.debug("マージモードのINSERT文:" + insertStatement);
        List<ColumnMetaData> columns = t.getMetaData();
        
        PreparedStatement psUpdate = conn.prepareStatement(updateStatement);
        PreparedStatement psInsert = conn.prepareStatement(insertStatement);

        for (RowMap row : rows) {
            bindRow(psUpdate, row, columns);
            // UPDATE placeholders hold the SET values first and the primary key values after them,
            // so the WHERE values must be bound after bindRow.
            bindRowWhereClause(psUpdate, t, row);
            int updateCount = psUpdate.executeUpdate();
            // Exactly one updated row means the row already existed; zero means it is inserted;
            // more than one logs a warning and the row is neither inserted nor rolled back here.
            switch (updateCount) {
            case 1:
                continue;
            case 0:
                bindRow(psInsert, row, columns);
                boolean insertResult = psInsert.execute();
                log.debug("insertResult:" + insertResult);
                break;
            default:
                log.warn("PrimaryKEYが不正？" + t);
            }
        }
        psUpdate.clearParameters();
        psInsert.clearParameters();
        psUpdate.close();
        psInsert.close();
    }

    /**
     * Builds delete statement string.<br/>
     * <br/>
     * @param t Table
     * @return delete statement string
     */
    private String buildDeleteStatement(Table t) {
        StringBuffer sb = new StringBuffer();
        sb.append("DELETE FROM ");
        // The physical name is concatenated straight into the SQL text rather than bound.
        sb.append(t.getPhysicalName());
        return sb.toString();
    }
    
    /**
     *　指定されたテーブルのINSERT文を構築します。
     *
     * @param t テーブル
     * @return insert文
     */
    private String buildInsertStatement(Table t) {
        StringBuffer sb = new StringBuffer();

        sb.append("INSERT INTO ");
        sb.append(t.getPhysicalName());
        sb.append(" (");
        List<ColumnMetaData> columns = t.getMetaData();
        boolean first = true;
        for (ColumnMetaData columnMetaData : columns) {

            // Example: metadata A, B, C with C not writable, and a first row holding A and C,
            // gives "INSERT INTO T (A) VALUES (?)".
            if (t.getRows().get(0).contains(columnMetaData.getPhysicalName()) && columnMetaData.isWritableColumn()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(columnMetaData.getPhysicalName());
            }
        }
        sb.append(") VALUES (");
        first = true;
        // The same test is repeated, so there is exactly one "?" for each column named in the
        // first loop.
        for (int i = 0; i < columns.size(); i++) {
            ColumnMetaData columnMetaData = columns.get(i);

            if (t.getRows().get(0).contains(columnMetaData.getPhysicalName()) && columnMetaData.isWritableColumn()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append("?");
            }
        }
        sb.append(")");
        
        return sb.toString();
    }

    /**
     * 指定されたテーブルのUPDATE文を構築します
     *
     * @param t テーブル
     * @return update文
     */
    private String buildUpdateStatement(Table t) {
        StringBuffer sb = new StringBuffer();
        
        sb.append("UPDATE ");
        sb.append(t.getPhysicalName());
        
        List<ColumnMetaData> columns = t.getMetaData();
        boolean first = true;
        for (ColumnMetaData cmd : columns) {
            if (t.getRows().get(0).contains(cmd.getPhysicalName()) && cmd.isWritableColumn()) {
                if (first) {
                    sb.append(" SET ");
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(cmd.getPhysicalName());
                sb.append(" = ?");
            }
        }
        // Primary keys appear in getPrimaryKeys order, which bindRowWhereClause follows when it
        // binds them.
        sb.append(" WHERE ");
        List<String> pks = t.getPrimaryKeys();
        first = true;
        for (String pk : pks) {
            if (first) {
                first = false;
            } else {
                sb.append(" AND ");
            }
            sb.append(pk);
            sb.append("=?");
        }
        return sb.toString();
    }

    /**
     * インサート文、アップデート文のwhere以外の句をバインドします。
     *
     * @param ps prepareStatement
     * @param row データ行
     * @param columns カラム一覧
     * @throws SQLException SQL実行時に問題が発生したとき
     */
    private void bindRow(PreparedStatement ps, RowMap row, List<ColumnMetaData> columns) throws SQLException {
        // Placeholder indexes are 1-based and count only the columns that are bound; with A in the
        // row, B absent and C present, A goes to 1 and C to 2.
        int bindIndex = 0;
        for (int j = 0; j < columns.size(); j++) {
            ColumnMetaData column = columns.get(j);
            if (row.contains(column.getPhysicalName()) && column.isWritableColumn()) {
                Object bindee = row.get(column.getPhysicalName());
                log.debug("bind " + column + "←" + bindee);
                bindEach(bindIndex + 1, ps, column, bindee);
                bindIndex++;
            }
        }
    }

    /**
     * アップデート文のwhere句をバインドします。
     *
     * @param ps PrepareStatement
     * @param t テーブル
     * @param row データ行
     * @throws SQLException SQL実行時に問題が発生したとき
     */
    private void bindRowWhereClause(PreparedStatement ps, Table t, RowMap row) throws SQLException {
        List<String> pks = t.getPrimaryKeys();
        List<ColumnMetaData> columns = t.getMetaData();
        // The SET placeholders are counted with the same test as bindRow, so the keys start right
        // after them; three SET columns and two keys give key indexes 4 and 5.
        int columnCount = 0;
        for (ColumnMetaData column : columns) {
            if (row.contains(column.getPhysicalName()) && column.isWritableColumn()) {
                columnCount++;
            }
        }
        for (int i = 0; i < pks.size(); i++) {
            String pk = pks.get(i);
            // Key values are bound even when the key column is also in the SET list, because the
            // WHERE placeholders are separate ones.
            bindEach(columnCount + i + 1, ps, t.findColumnMetaData(pk), row.get(pk));
        }
    }

    /**
     * バインドの実処理です。
     *
     * @param index バインド対象のインデックス
     * @param ps プレースホルダ
     * @param cmd カラムメタデータ
     * @param bindee 値
     * @throws SQLException SQLの実行に失敗したとき
     */
    private void bindEach(int index, PreparedStatement ps, ColumnMetaData cmd, Object bindee) throws SQLException {
        // A null value or one whose string form is empty is bound as SQL NULL before any type
        // conversion; this also keeps the converters below from seeing empty input.
        if (bindee == null || bindee.toString().length() == 0) {
            ps.setObject(index, null);
        }
        else if (Types.BOOLEAN == cmd.getType()) {
            // The typed branches cast the value to String, so any other value type throws
            // ClassCastException here.
            ps.setBoolean(index, toBooleanValue((String) bindee));
        } else if (Types.DATE == cmd.getType()) {
            ps.setDate(index, toDate((String) bindee));
        } else if (Types.TIMESTAMP == cmd.getType()) {
            ps.setTimestamp(index, toTimestamp((String) bindee));
        } else if (Types.DECIMAL == cmd.getType()) {
            // The value is trimmed before parsing; text that is not a number throws
            // NumberFormatException without PerfumeException wrapping.
            ps.setBigDecimal(index, new BigDecimal(((String) bindee).trim()));
        } else if (Types.INTEGER == cmd.getType()) {
            // Every INTEGER column is bound as a long; text such as "1.5" throws
            // NumberFormatException.
            ps.setLong(index, Long.parseLong(((String) bindee).trim()));
        } else if (Types.CHAR == cmd.getType()) {
            // CHAR values are bound untrimmed, unlike the numeric, date and boolean conversions.
            ps.setString(index, (String) bindee);
        } else if (Types.CLOB == cmd.getType() || Types.BLOB == cmd.getType()) {
            // CLOB and BLOB values are not bound
        } else {
            // Types not matched above are bound with setObject exactly as they are.
            ps.setObject(index, bindee);
        }
    }

    /**
     * 文字列からDate型オブジェクトを作成します。
     *
     * @param src 変換元の文字列
     * @return Date型のオブジェクト
     */
    private Date toDate(String src) {
        if (src == null || src.length() == 0) {
            return null;
        }

        // A new formatter is made for each call; SimpleDateFormat is lenient by default, so
        // out-of-range fields roll over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.HYPHONE_YYYYMMDD);
        java.util.Date date;
        try {
            date = sdf.parse(src.trim());
        } catch (ParseException e) {
            throw new PerfumeException(e);
        }
        // The parsed instant, taken in the JVM's default time zone, is wrapped as a java.sql.Date.
        return new Date(date.getTime());
    }

    /**
     * 文字列からTimestamp型オブジェクトを作成します。
     *
     * @param src 変換元の文字列
     * @return Timestamp型のオブジェクト
     */
    private Timestamp toTimestamp(String src) {
        if (src == null || src.length() == 0) {
            return null;
        }

        // Values need seconds and milliseconds, as the sheet reader writes them; a value with only
        // a date fails with PerfumeException.
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.HYPHONE_YYYYMMDD_COLON_HHMMSS_DOT_SSS);
        java.util.Date date;
        try {
            date = sdf.parse(src.trim());
        } catch (ParseException e) {
            throw new PerfumeException(e);
        }
        // Precision stops at milliseconds because it comes from java.util.Date.getTime.
        return new Timestamp(date.getTime());
    }

    /**
     * 文字列からBoolean型オブジェクトを作成します。
     *
     * @param src 変換元の文字列
     * @return Boolean型のオブジェクト
     */
    private Boolean toBooleanValue(String src) {
        // Unlike toDate and toTimestamp, empty input throws here instead of returning null.
        if (src == null || src.length() == 0)  {
            throw new PerfumeException("Boolean型に変換できない文字が設定されています。値：" + src);
        }
        
        String trimmed = src.trim();
        // The comparison is exact and case-sensitive: "TRUE" and "true" are accepted, but "True"
        // falls through to the exception.
        if (trimmed.equals("TRUE") ||
            trimmed.equals("t") ||
            trimmed.equals("true") ||
            trimmed.equals("y") ||
            trimmed.equals("yes") ||
            trimmed.equals("1")) {
            return Boolean.TRUE;
        }
        else if (
            trimmed.equals("FALSE") ||
            trimmed.equals("f") ||
            trimmed.equals("false") ||
            trimmed.equals("n") ||
            trimmed.equals("no") ||
            trimmed.equals("0")) {
            return Boolean.FALSE;
        }
        else {
            throw new PerfumeException("Boolean型に変換できない文字が設定されています。値：" + src);
        }
    }
}
