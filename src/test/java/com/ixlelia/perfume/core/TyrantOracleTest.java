/*
 * Runs the same merge-then-acquire round with the settings under stubs/oracle/setting, on an
 * upper-case ITEM table whose comments are set with COMMENT ON statements. The sheet names the
 * table in lower case as item, yet the rows reach ITEM and are read back from it. Unlike the
 * DECIMAL columns of the other types, NUMBER values come back without padding (120.5, 85, 300),
 * and the slash-separated timestamp input is written back dash-separated.
 */
package com.ixlelia.perfume.core;

import static com.ixlelia.perfume.TestSupport.load;
import static com.ixlelia.perfume.TestSupport.mergeThenAcquire;
import static com.ixlelia.perfume.TestSupport.sql;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 投入 and 取得 with the Oracle type, on the stand-in of stubs/oracle.
 */
public class TyrantOracleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mergeThenAcquireThroughTheOracleReaders() throws Exception {
        load("stubs/oracle/setting");
        sql("DROP TABLE IF EXISTS ITEM",
            "CREATE TABLE ITEM (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(40), PRICE NUMBER(10,2), UPDATED_AT TIMESTAMP)",
            "COMMENT ON TABLE ITEM IS '商品'",
            "COMMENT ON COLUMN ITEM.ID IS '商品ID'",
            "COMMENT ON COLUMN ITEM.NAME IS '商品名'",
            "INSERT INTO ITEM VALUES (1, 'りんご', 120.5, TIMESTAMP '2024-01-02 10:11:12'), (2, 'みかん', 80, NULL)");
        // The four-cell row for ID 2 leaves UPDATED_AT unset, so it reads back as <NULL>. ID 3
        // gains a timestamp from the slash form 2024/03/01 12:00:00.
        List<String> output = mergeThenAcquire(new File(tmp.getRoot(), "oracle.xls"), "item", new String[][] {
                {"TABLE", "item"}, {}, {"", "ID", "NAME", "PRICE", "UPDATED_AT"},
                {"1", "2", "夏みかん", "85"}, {"2", "3", "ぶどう", "300", "2024/03/01 12:00:00"}, {"END"}});

        assertEquals(List.of(
                "version 1.0.0",
                "TABLE|item|商品",
                // a column without a comment keeps the catalog name as its logical name
                "|商品ID|商品名|ORACLE-STANDIN|ORACLE-STANDIN",
                "|ID|NAME|PRICE|UPDATED_AT",
                "1|1|りんご|120.5|2024-01-02 10:11:12",
                "2|2|夏みかん|85|<NULL>",
                "3|3|ぶどう|300|2024-03-01 12:00:00",
                "END"), output);
    }
}
