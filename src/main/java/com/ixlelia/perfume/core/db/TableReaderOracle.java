/*
 * Reads Oracle table metadata through the data dictionary views of the connected user: the table
 * comment becomes the logical name, and the owned table names are listed. Each method opens its
 * own connection and closes it in finally.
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
 * Class for Oracle table meta data reading.<br/>
 * <br/>
 *
 */
public class TableReaderOracle extends AbstractTableReader {

    /** Query for table comments string */
    private static final String QUERY_TABLE_COMMENTS = " SELECT COMMENTS FROM USER_TAB_COMMENTS" +
            " WHERE TABLE_NAME = ?";

    /** Query for table name string */
    private static final String QUERY_TABLE_NAME = "SELECT TABLE_NAME FROM USER_TABLES";

    private Log log = LogFactory.getLog(TableReaderOracle.class);

    @Override
    protected void aquireLogicalName(Table t) throws SQLException {
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DBConnectionManager.getConnection();
            ps = con.prepareStatement(QUERY_TABLE_COMMENTS);
            // Oracle keeps unquoted identifiers in uppercase in its dictionary, so the name is
            // uppercased to match; a null physical name is bound as an empty string instead of
            // calling toUpperCase on null.
            String physicalName = t.getPhysicalName() == null ? "" : t.getPhysicalName().toUpperCase(); 
            ps.setString(1, physicalName);
            ResultSet rs = ps.executeQuery();
            String value = null;
            // Only the first comment row is read; a null COMMENTS value leaves the logical name
            // unchanged.
            if (rs.next()) {
                value = rs.getString("COMMENTS");
            }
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
        // This is obtained before the try, so a failure here propagates as-is with nothing to
        // close.
        Connection conn = DBConnectionManager.getConnection();

        Set<String> tableSet = new TreeSet<String>();
        PreparedStatement ps = null;
        try {
            // USER_TABLES lists only tables owned by the connected schema, so tables reachable
            // only through grants or synonyms are not included.
            ps = conn.prepareStatement(QUERY_TABLE_NAME);
            log.debug(QUERY_TABLE_NAME);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Names are collected exactly as the dictionary stores them, and the TreeSet sorts
                // them.
                tableSet.add(rs.getString(1));
            }
            ps.close();
        } catch (SQLException e) {
            // SQLException is wrapped in the unchecked PerfumeException; errors while closing in
            // finally are swallowed.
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
