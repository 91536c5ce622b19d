/*
 * Reads MySQL table metadata: the table comment becomes the table's logical name, and the set of
 * table names is listed. Each method takes its own connection from DBConnectionManager and closes
 * it before returning.
 */
package com.ixlelia.perfume.core.db;

import com.ixlelia.perfume.PerfumeException;
import com.ixlelia.perfume.core.model.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class for MySQL table meta data reading.<br/>
 * <br/>
 *
 */
public class TableReaderMySQL extends AbstractTableReader {

    private Log log = LogFactory.getLog(TableReaderMySQL.class);

    @Override
    protected void aquireLogicalName(Table t) throws SQLException {
        // The physical name is bound as a LIKE pattern, and only the first returned row's Comment
        // is read.
        String query = "SHOW TABLE STATUS LIKE ?";
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DBConnectionManager.getConnection();
            ps = con.prepareStatement(query);
            ps.setString(1, t.getPhysicalName());
            ResultSet rs = ps.executeQuery();
            String value = null;
            if (rs.next()) {
                value = rs.getString("Comment");
            }
            // If no row comes back or the Comment is null, the table keeps whatever logical name
            // it already had.
            if (value != null) {
                t.setLogicalName(value);
            }
        } finally {
            // Runs even when an earlier step failed; if getting the connection or preparing the
            // statement failed, they are still null here.
            if (ps != null) {
                ps.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    @Override
    public Set<String> getTableNameSet() {
        String sql = "SHOW TABLES";

        // The connection is taken outside the try block, so if getConnection throws, there is
        // nothing to close.
        Connection conn = DBConnectionManager.getConnection();

        // TreeSet keeps the names sorted and drops duplicates.
        Set<String> tableSet = new TreeSet<String>();
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            log.debug(sql);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                tableSet.add(rs.getString(1));
            }
            // The statement is closed again in finally; closing an already closed JDBC statement
            // has no effect.
            ps.close();
        } catch (SQLException e) {
            // Query failures surface as the unchecked PerfumeException, while close failures in
            // the finally block are ignored.
            throw new PerfumeException(e);
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
        return tableSet;
    }
}
