/*
 * Fills in logical column names on PostgreSQL from the column comments stored in pg_description.
 * Comments are gathered into a map keyed by upper-case attribute name. They are then copied onto
 * each metadata entry whose physical name has a non-empty comment, and columns without a comment
 * keep their earlier logical name.
 */
package com.ixlelia.perfume.core.db;

import com.ixlelia.perfume.core.model.ColumnMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PostgreSQL用<code>AbstractColumnMetaDataReader</code>の実装クラス
 */
public class ColumnMetaDataReaderPostgres extends AbstractColumnMetaDataReader {

    Log log = LogFactory.getLog(ColumnMetaDataReaderPostgres.class);

    @Override
    protected void aquireLogicalName(List<ColumnMetaData> cmds, String tableName) throws SQLException {
        // PG_STAT_ALL_TABLES maps the relation name to its OID. OBJSUBID <> 0 keeps column
        // comments and drops the table's own comment, whose OBJSUBID is zero. The name is matched
        // without a schema and case as given, so same-named tables in several schemas all
        // contribute to the map.
        String query = "SELECT DISTINCT PA.ATTNAME AS PHYSICAL_NAME, PD.DESCRIPTION AS LOGICAL_NAME FROM PG_DESCRIPTION PD INNER JOIN PG_STAT_ALL_TABLES PSAT ON(PSAT.RELID=PD.OBJOID AND PSAT.RELNAME=? ) INNER JOIN PG_ATTRIBUTE PA ON(PD.OBJOID=PA.ATTRELID AND PD.OBJSUBID=PA.ATTNUM) WHERE PD.OBJSUBID <> 0";

        Connection con = DBConnectionManager.getConnection();
        PreparedStatement ps = null;
        Map<String, String> map = new HashMap<String, String>();
        try {
            ps = con.prepareStatement(query);
            ps.setString(1, tableName);
            ResultSet rs = ps.executeQuery();

            String key, value;
            while(rs.next()) {
                key = rs.getString("PHYSICAL_NAME").toUpperCase();
                value = rs.getString("LOGICAL_NAME");
                map.put(key, value);
            }
        } finally {
            if (ps != null) {
                ps.close();
            }
            con.close();
        }

        log.debug(map);

        // Attribute names are upper-cased above to match the upper-cased physical names.
        for(ColumnMetaData cmd: cmds) {
            String value = map.get(cmd.getPhysicalName());
            if(value != null && value.length() != 0) {
                cmd.setLogicalName(value);
            }
        }
    }
}
