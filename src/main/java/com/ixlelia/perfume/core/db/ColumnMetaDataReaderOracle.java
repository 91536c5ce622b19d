/*
 * Fills in logical column names on Oracle from the column comments of tables in the connected
 * user's own schema. The query results are gathered into a map from upper-case column name to
 * comment. Each metadata entry whose physical name has a non-empty comment then takes that comment
 * as its logical name.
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
 * Oracle用<code>AbstractColumnMetaDataReader</code>の実装クラス
 */
public class ColumnMetaDataReaderOracle extends AbstractColumnMetaDataReader {

    Log log = LogFactory.getLog(ColumnMetaDataReaderOracle.class);

    /**
     * The inner join with USER_TAB_COLUMNS limits the results to real columns of the table and
     * supplies COLUMN_ID for ordering.
     */
    private static final String QUERY = "SELECT UCC.COLUMN_NAME AS PHYSICAL_NAME, UCC.COMMENTS AS LOGICAL_NAME FROM USER_TAB_COLUMNS UTC INNER JOIN USER_COL_COMMENTS UCC ON UTC.TABLE_NAME = UCC.TABLE_NAME AND UTC.COLUMN_NAME = UCC.COLUMN_NAME WHERE UTC.TABLE_NAME = ? ORDER BY COLUMN_ID";

    @Override
    protected void aquireLogicalName(List<ColumnMetaData> cmds, String tableName) throws SQLException {
        Connection con = DBConnectionManager.getConnection();
        PreparedStatement ps = null;
        Map<String, String> map = new HashMap<String, String>();
        // Oracle stores unquoted identifiers in upper case, so the name is upper-cased to match; a
        // null name becomes empty and matches no table.
        tableName = tableName == null ? "" : tableName.toUpperCase();
        try {
            ps = con.prepareStatement(QUERY);
            ps.setString(1, tableName);
            ResultSet rs = ps.executeQuery();

            String key, value;
            while(rs.next()) {
                // カラム名を大文字に揃える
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

        for(ColumnMetaData cmd: cmds) {
            String value = map.get(cmd.getPhysicalName());
            if(value != null && value.length() != 0) {
                cmd.setLogicalName(value);
            }
        }
    }
}
