/*
 * Reads PostgreSQL table metadata from the system catalogs: a table's comment becomes its logical
 * name, and the user table names are listed. Each method opens its own connection from
 * DBConnectionManager and closes it in finally.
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
 * Class for Postgres table meta data reading.<br/>
 * <br/>
 *
 */
public class TableReaderPostgres extends AbstractTableReader {

    private Log log = LogFactory.getLog(TableReaderPostgres.class);

    @Override
    protected void aquireLogicalName(Table t) throws SQLException {
        // Joins the comment catalog to the user-table statistics view on the table OID; OBJSUBID=0
        // picks the comment on the table itself rather than the comments on its columns.
        String query = "SELECT PD.DESCRIPTION AS LOGICAL_NAME FROM PG_DESCRIPTION PD "
                + "INNER JOIN PG_STAT_USER_TABLES PSUT "
                + "ON(PSUT.RELNAME=? AND PSUT.RELID=PD.OBJOID AND PD.OBJSUBID=0)";
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DBConnectionManager.getConnection();
            ps = con.prepareStatement(query);
            // RELNAME is compared with = so the match is case-sensitive against the stored name,
            // which is lowercase for unquoted identifiers.
            ps.setString(1, t.getPhysicalName());
            ResultSet rs = ps.executeQuery();
            String value = null;
            // Only the first matching comment is read, and a null one leaves the logical name as
            // it was.
            if (rs.next()) {
                value = rs.getString("LOGICAL_NAME");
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
        // pg_stat_user_tables covers user tables in every schema and gives bare names, so the same
        // name in two schemas appears once in the set.
        String sql = "select relname as TABLE_NAME from pg_stat_user_tables";
        Connection conn = DBConnectionManager.getConnection();

        Set<String> tableSet = new TreeSet<String>();
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            log.debug(sql);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                tableSet.add(rs.getString(1));
            }
            ps.close();
        } catch (SQLException e) {
            // Query failures are rethrown as PerfumeException; failures closing the statement or
            // connection are ignored.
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
