/*
 * Loads a whole table into an in-memory Table. It builds a SELECT that lists every column, runs it
 * to collect each row as a RowMap keyed by upper-case column name, then attaches column metadata,
 * primary keys and, through a subclass, the table's logical name. The column list and the metadata
 * both come from the reader supplied by DBObjectFactory, so that reader is queried twice per
 * table. BLOB values are stored as an MD5 hex digest and CLOB values as text cut to a configured
 * length, which lets large values be compared by content. Subclasses supply the logical-name
 * lookup and the set of table names.
 */
package com.ixlelia.perfume.core.db;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.PerfumeException;
import com.ixlelia.perfume.core.model.ColumnMetaData;
import com.ixlelia.perfume.core.model.RowMap;
import com.ixlelia.perfume.core.model.Table;
import com.ixlelia.perfume.util.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractTableReader {

    private Log log = LogFactory.getLog(AbstractTableReader.class);

    /**
     * DBからtableNameのテーブルを読み込み、その内容を表すTable型のインスタンスとして返します。
     *
     * @param tableName 読み込むテーブルの物理名
     * @return 読み込んだテーブルの内容を表すTable型のインスタンス
     */
    public Table read(String tableName) {

        // Null and empty names are rejected; a name made only of spaces passes this check.
        if (StringUtils.isEmpty(tableName)) {
            throw new PerfumeException("テーブル名が設定されていません");
        }

        Table t = new Table();
        t.setPhysicalName(tableName);

        return readMain(t);
    }

    /**
     * 読み込み処理のエントリポイントになるメインメソッドです。
     *
     * @param t テーブル名（物理）が設定されたTableオブジェクト
     * @return 読み込んだテーブルの内容を表すTable型のインスタンス
     */
    private Table readMain(Table t) {
        // The SELECT is built first because it needs the column list; rows, metadata and keys are
        // then fetched separately, each through its own connection.
        String selectStatement = buildSelectStatement(t);

        t.setRows(getRows(selectStatement));
        AbstractColumnMetaDataReader cmdr = DBObjectFactory.getColumnMetaDataReader();
        t.setMetaData(cmdr.getColumnMetaData(t.getPhysicalName()));
        t.setPrimaryKeys(cmdr.getPrimaryKeys(t.getPhysicalName()));
        // A missing logical name is not fatal: an SQLException is logged at debug level and the
        // table is returned with everything else that was read.
        try {
            aquireLogicalName(t);
        } catch (SQLException e) {
            log.debug(Utility.toStackTrace(e));
        }
        return t;
    }

    /**
     * select文を実行し、各行を列名（大文字）をキーとするRowMapのリストとして返します。
     *
     * @param selectStatement 実行するselect文
     * @return 行番号が設定されたRowMapのリスト
     */
    private List<RowMap> getRows(String selectStatement) {
        List<RowMap> rowMapList = new ArrayList<RowMap>();
        Connection conn = DBConnectionManager.getConnection();
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(selectStatement);
            this.log.debug(selectStatement);
            ResultSet rs = ps.executeQuery();
            RowMap rowMap = null;
            String columnLabel = null;
            ResultSetMetaData rmd = rs.getMetaData();
            // Row indexes start at 1 and follow the order in which the result set returns rows.
            int index = 1;
            while (rs.next()) {
                rowMap = new RowMap();
                for (int i = 1; i <= rmd.getColumnCount(); i++) {
                    int type = rmd.getColumnType(i);
                    // The column type decides how a value is stored. BLOBs become a digest, CLOBs
                    // become text, and every other type is read with getString under its
                    // upper-cased column name. A null BLOB or CLOB puts no entry at all, while a
                    // null ordinary value is passed to put as null.
                    if(type == Types.BLOB) {
                        handleBLOB(i, rowMap, rmd, rs);
                    } else if(type == Types.CLOB) {
                        handleCLOB(i, rowMap, rmd, rs);
                    } else {
                        columnLabel = getColumnNameUpper(rmd, i);
                        rowMap.put(columnLabel, rs.getString(columnLabel));
                    }
                }
                rowMap.setIndex(index++);
                rowMapList.add(rowMap);
            }
            ps.close();
        } catch (SQLException e) {
            throw new PerfumeException(e);
        } finally {
            try {
                if (ps != null){
                    ps.close();
                }
            } catch (SQLException e) {}
            try {
                if (conn != null){
                    conn.close();
                }
            } catch (SQLException e) {}
        }
        return rowMapList;
    }

    /**
     * テーブルの内容を取得するselect文の作成を行います。
     *
     * @param t 物理名が設定されたTableオブジェクト
     * @return テーブルの全列の内容を取得するselect文
     */
    private String buildSelectStatement(Table t) {
        // Example: for columns ID and NAME of table ITEM, with the condition STATUS = 1 configured
        // for ITEM, the result is SELECT ID,NAME FROM ITEM WHERE STATUS = 1. With no condition, or
        // a blank one, the WHERE clause is left out.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        sb.append(buildSelectSentence(t));
        sb.append(" FROM ");
        sb.append(t.getPhysicalName());
        // イベントスコープの選択条件設定があれば、WHERE句とする
        Map<String, String> conditionMap = Container.getInstance().getConfig().getConditionMap();
        // The condition map is looked up by the physical name exactly as it was passed to read.
        String condition = conditionMap == null ? null : conditionMap.get(t.getPhysicalName());
        if (StringUtils.isNotBlank(condition)) {
            sb.append(" WHERE ");
            sb.append(condition);
        }
        return sb.toString();
    }

    /**
     * テーブルのカラム情報からSelect文のSELECT句とFROM句間の文字列を生成します。
     *
     * @param t テーブル名が設定されたTableオブジェクト
     * @return Select文のSELECT句とFROM句間に記述する文字列
     */
    private String buildSelectSentence(Table t) {
        StringBuffer sb = new StringBuffer();
        AbstractColumnMetaDataReader cmdr = DBObjectFactory.getColumnMetaDataReader();
        List<ColumnMetaData> columns = cmdr.getColumnMetaData(t.getPhysicalName());
        // The flag places a comma before every column except the first, giving a list such as
        // A,B,C.
        boolean first = true;
        for (ColumnMetaData cmd : columns) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(cmd.getPhysicalName());
        }
        return sb.toString();
    }

    /**
     * BLOB型のカラムの内容からMD5ハッシュ値の16進数表現を求め、RowMapに設定します。
     *
     * @param i 対象カラムの位置
     * @param rm 値を設定するRowMap
     * @param rsmd ResultSetMetaDataオブジェクト
     * @param rs ResultSetオブジェクト
     */
    protected void handleBLOB(int i, RowMap rm, ResultSetMetaData rsmd, ResultSet rs) {
        InputStream is = null;
        Blob blob = null;

        try {
            // The stored value is the hex digest followed by a marker suffix, so two rows with
            // equal BLOB content produce equal strings.
            blob = rs.getBlob(i);
            if (blob != null) {
                is = blob.getBinaryStream();
                String digest = calculateDigest(is);
                rm.put(getColumnNameUpper(rsmd, i), digest + "(blob message digest)");
            }
        } catch (Exception e) {
            // Any failure, including an MD5 algorithm that is not available, is rethrown as
            // PerfumeException. The finally block still frees the blob and closes the stream, and
            // ignores errors from either.
            throw new PerfumeException(e);
        } finally {
            if (blob != null) {
                try {
                    blob.free();
                } catch (SQLException e) {}
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {}
            }
        }
    }

    protected void handleCLOB(int i, RowMap rm, ResultSetMetaData rsmd, ResultSet rs) {
        // The text is rebuilt line by line with readLine, which drops the original line
        // terminators. println then rejoins the lines with the platform line separator, and no
        // separator is added after the last line.
        int maxlength = Container.getInstance().getConfig().getMaxClobLength();
        Clob clob = null;
        Reader r = null;
        BufferedReader br = null;

        try {
            clob = rs.getClob(i);
            if (clob != null) {
                r = clob.getCharacterStream();
                br = new BufferedReader(r);
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                String str;
                boolean firstLine = true;
                while ((str = br.readLine()) != null) {
                    if (!firstLine) {
                        pw.println();
                    }
                    pw.print(str);
                    firstLine = false;
                }
                pw.flush();
                String text = sw.toString();
                // Example: with a maximum of 5, the text abcdefgh becomes abcde followed by the
                // truncation marker; text of 5 characters or fewer is kept whole.
                if (maxlength < text.length()) {
                    text = text.substring(0, maxlength) + "...(and more clob contents)";
                }
                rm.put(getColumnNameUpper(rsmd, i), text);
            }
        } catch (Exception e) {
            throw new PerfumeException(e);
        } finally {
            if (clob != null) {
                try {
                    clob.free();
                } catch (SQLException e) {}
            }
            if(r!=null){
                try{
                    r.close();
                }catch(Exception e){}
            }
            if(br!=null){
                try {
                    br.close();
                } catch (IOException e) {}
            }
        }
    }

    private String calculateDigest(InputStream is) throws Exception {
        // The whole stream is copied into memory one byte at a time before hashing, so memory use
        // grows with the size of the BLOB.
        BufferedInputStream bis = new BufferedInputStream(is);
        MessageDigest digest = MessageDigest.getInstance("md5");
        int rawdata = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while ((rawdata = bis.read()) != -1) {
            baos.write(rawdata);
        }

        digest.update(baos.toByteArray());
        bis.close();

        byte[] bArray = digest.digest();

        StringBuffer buf = new StringBuffer();
        for (byte b : bArray) {
            // Each byte is written as two lower-case hex digits, so the 16-byte MD5 digest gives a
            // 32-character string.
            buf.append(String.format("%02x", b));
        }

        return buf.toString();
    }

    /**
     * データベーステーブルの論理名をDB上のメタ情報から取得します。
     *
     * @param t 物理名が設定されたTableオブジェクト
     */
    protected abstract void aquireLogicalName(Table t) throws SQLException ;

    /**
     * データベーステーブル名を全て取得します
     *
     * @return テーブル名のセット
     */
    public abstract Set<String> getTableNameSet();

    /**
     * Returns the upper-cased name of the column at the one-based index, or null when either the
     * metadata or the name is null.
     */
    private String getColumnNameUpper(ResultSetMetaData rsm, int index) throws SQLException{
        String ret = null;
        if(rsm != null) {
            ret = rsm.getColumnName(index);
        }
        if(ret != null) {
            return ret.toUpperCase();
        }
        return null;
    }
}
