package com.ixlelia.perfume.core.db;

import com.ixlelia.perfume.Container;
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
 * MySQL用<code>AbstractColumnMetaDataReader</code>の実装クラス
 */
public class ColumnMetaDataReaderMySQL extends AbstractColumnMetaDataReader {

    Log log = LogFactory.getLog(ColumnMetaDataReaderMySQL.class);

    @Override
    protected void aquireLogicalName(List<ColumnMetaData> cmds, String tableName) throws SQLException {
        // Column names are upper-cased in SQL so they match the upper-cased physical names; an
        // empty comment leaves the existing logical name unchanged. The ordering column is selected
        // too, as MySQL's default mode refuses DISTINCT ordered by a column it does not select.
        String query = "SELECT DISTINCT UCASE(column_name) as PHYSICAL_NAME, column_comment as LOGICAL_NAME, ordinal_position "
                    + "FROM information_schema.columns "
                    + "WHERE table_schema = ? "
                    + "AND table_name = ? "
                    + "ORDER BY ordinal_position";

        Connection con = DBConnectionManager.getConnection();
        PreparedStatement ps = null;
        Map<String, String> map = new HashMap<String, String>();
        String schema = Container.getInstance().getConfig().getSchemaName();
        try {
            ps = con.prepareStatement(query);
            // The schema comes from the configuration, and the table name is matched exactly as
            // passed in.
            ps.setString(1, schema);
            ps.setString(2, tableName);
            ResultSet rs = ps.executeQuery();

            String key, value;
            while(rs.next()) {
                key = rs.getString("PHYSICAL_NAME");
                value = rs.getString("LOGICAL_NAME");
                map.put(key, value);
            }
        } finally {
            // If prepareStatement throws, ps is still null; the connection is closed even when
            // closing the statement fails.
            try {
                if (ps != null) {
                    ps.close();
                }
            } finally {
                con.close();
            }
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
