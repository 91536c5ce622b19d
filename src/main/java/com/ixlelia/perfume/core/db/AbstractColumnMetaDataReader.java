/*
 * Reads column descriptions and primary keys for a named table over pooled JDBC connections.
 * getColumnMetaData takes physical names and types from the metadata of a query that returns no
 * rows, then lets a subclass overwrite the logical names. Failure in that second step is only
 * logged, while failure in the first is rethrown as PerfumeException. getPrimaryKeys asks the
 * driver's DatabaseMetaData and picks the table-name case and schema argument from the Oracle and
 * Postgres flags, which must be set through their setters before either method is called.
 */
package com.ixlelia.perfume.core.db;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.PerfumeException;
import com.ixlelia.perfume.config.Configuration;
import com.ixlelia.perfume.core.model.ColumnMetaData;
import com.ixlelia.perfume.util.TypeUtil;
import com.ixlelia.perfume.util.Utility;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractColumnMetaDataReader {

    Log log = LogFactory.getLog(AbstractColumnMetaDataReader.class);

    /**
     * Entries follow result-set column order, from index 1 to getColumnCount. Physical names are
     * upper-cased, and subclasses match logical names against that form.
     */
    public List<ColumnMetaData> getColumnMetaData(String tableName) {
        List<ColumnMetaData> metaDatas = new ArrayList<ColumnMetaData>();
        try {
            ResultSetMetaData rmd = getResultSetMetaData(tableName);

            for(int i=1; i<=rmd.getColumnCount(); i++) {
                ColumnMetaData metaData = new ColumnMetaData();

                metaData.setPhysicalName(rmd.getColumnName(i).toUpperCase());
                // The catalog name only serves as the initial logical name; aquireLogicalName may
                // replace it with a column comment.
                metaData.setLogicalName(rmd.getCatalogName(i));

                String dbTypeName = rmd.getColumnTypeName(i);
                // TypeUtil translates the database's type name into the column type the model
                // uses.
                metaData.setType(TypeUtil.getSayoColumnType(dbTypeName));

                metaDatas.add(metaData);
            }
        } catch (SQLException e) {
            throw new PerfumeException(e);
        }
        // Logical names are optional: an SQLException from the subclass lookup is only logged at
        // debug level, and the columns keep their catalog-derived names.
        try {
            aquireLogicalName(metaDatas, tableName);
        } catch (SQLException e) {
            log.debug(Utility.toStackTrace(e));
        }
        return metaDatas;
    }

    /**
     * The condition 1 = 2 is false for every row, so the query returns column structure only,
     * whatever the table's size.
     */
    private ResultSetMetaData getResultSetMetaData(String tableName) throws SQLException {
        Connection con = DBConnectionManager.getConnection();
        Statement stmt = con.createStatement();
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ");
        query.append(tableName);
        query.append(" WHERE 1 = 2");
        ResultSetMetaData rmd = null;
        try {
            ResultSet rs = stmt.executeQuery(query.toString());
            rmd = rs.getMetaData();
        } finally {
            // On Oracle the statement and its connection are left open, presumably because the
            // metadata is read after this method returns; other databases close them here, which
            // also ends the transaction that the query began.
            if(!isOracle()) {
                stmt.close();
                con.close();
            }
        }

        return rmd;
    }

    /**
     * 指定されたテーブルのプライマリキーを取得します。
     *
     * @param tableName テーブル名
     * @return プライマリキーのリスト（0件の場合があります）
     */
    public List<String> getPrimaryKeys(String tableName) {
        List<String> primaryKeys = new ArrayList<String>();
        try {
            Connection con = DBConnectionManager.getConnection();
            DatabaseMetaData dmd = con.getMetaData();
            Configuration conf = Container.getInstance().getConfig();
            String schema = conf.getSchemaName();
            ResultSet rs = null;
            // Oracle passes no schema and an upper-cased name, Postgres passes the configured
            // schema with a lower-cased name, and other databases pass the schema and the name
            // unchanged. For example, a table requested as Orders is looked up as ORDERS on Oracle
            // and as orders on Postgres.
            if(isOracle()) {
                rs = dmd.getPrimaryKeys(null, null, tableName.toUpperCase());
            } else if(isPostgres()) {
                rs = dmd.getPrimaryKeys(null, schema, tableName.toLowerCase());
            } else {
                rs = dmd.getPrimaryKeys(null, schema, tableName);
            }
            while(rs.next()) {
                // Key names are upper-cased so they compare equal to the physical names built by
                // getColumnMetaData.
                primaryKeys.add(rs.getString("COLUMN_NAME").toUpperCase());
            }
            rs.close();
            con.close();
            return primaryKeys;
        } catch (SQLException e) {
            throw new PerfumeException(e);
        }
    }

    protected abstract void aquireLogicalName(List<ColumnMetaData> cmds, String tableName) throws SQLException ;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ColumnMetaDataReader [getClass()=");
        builder.append(getClass());
        builder.append(", hashCode()=");
        builder.append(hashCode());
        builder.append(", toString()=");
        builder.append(super.toString());
        builder.append("]");
        return builder.toString();
    }

    public boolean isOracle() {
        return isOracle;
    }

    public void setOracle(boolean value) {
        this.isOracle = value;
    }

    public void setPostgres(boolean value) {
        this.isPostgres = value;
    }

    public boolean isPostgres() {
        return isPostgres;
    }

    /**
     * Both flags default to false, so an instance whose setters are never called uses the generic
     * branch in getPrimaryKeys and closes its statement in getResultSetMetaData.
     */
    private boolean isOracle = false;
    private boolean isPostgres = false;
}
