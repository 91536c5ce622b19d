package com.ixlelia.perfume.core;

import static com.ixlelia.perfume.TestSupport.event;
import static com.ixlelia.perfume.TestSupport.load;
import static com.ixlelia.perfume.TestSupport.readSheet;
import static com.ixlelia.perfume.TestSupport.sql;
import static com.ixlelia.perfume.TestSupport.writeSheet;
import static org.junit.Assert.assertEquals;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.EventParameter.ActionPattern;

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
        File file = new File(tmp.getRoot(), "oracle.xls");
        writeSheet(file, "input", new String[][] {{"TABLE", "item"}, {}, {"", "ID", "NAME", "PRICE", "UPDATED_AT"},
                {"1", "2", "夏みかん", "85"}, {"2", "3", "ぶどう", "300", "2024/03/01 12:00:00"}, {"END"}});

        event(ActionPattern.REG_UPDATE, file);
        new Tyrant().write();
        event(ActionPattern.SELECT, file, "item");
        new Tyrant().aquire();

        assertEquals(Container.getInstance().getMessage(), Container.EventStatus.NORMAL_END,
                Container.getInstance().getEventStatus());
        assertEquals(List.of(
                "version 1.0.0",
                "TABLE|item|商品",
                // a column without a comment keeps the catalog name as its logical name
                "|商品ID|商品名|ORACLE-STANDIN|ORACLE-STANDIN",
                "|ID|NAME|PRICE|UPDATED_AT",
                "1|1|りんご|120.5|2024-01-02 10:11:12",
                "2|2|夏みかん|85|<NULL>",
                "3|3|ぶどう|300|2024-03-01 12:00:00",
                "END"), readSheet(file, "output"));
    }
}
