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
 * 投入 and 取得 with the MySql type, on MariaDB.
 */
public class TyrantMySqlTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mergeThenAcquireThroughTheMySqlReaders() throws Exception {
        load("src/test/resources/settings/mysql");
        sql("DROP TABLE IF EXISTS item",
            "CREATE TABLE item (id INT PRIMARY KEY COMMENT '商品ID', name VARCHAR(40) COMMENT '商品名',"
                + " price DECIMAL(10,2), release_date DATE, updated_at DATETIME) COMMENT = '商品'",
            "INSERT INTO item VALUES (1, 'りんご', 120.5, '2024-01-02', '2024-01-02 10:11:12'), (2, 'みかん', 80, NULL, NULL)");
        File file = new File(tmp.getRoot(), "mysql.xls");
        writeSheet(file, "input", new String[][] {{"TABLE", "item"}, {}, {"", "ID", "NAME", "PRICE", "RELEASE_DATE", "UPDATED_AT"},
                {"1", "2", "夏みかん", "85"}, {"2", "3", "ぶどう", "300", "2024/03/01", "2024-03-01 12:00:00"}, {"END"}});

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
                "|商品ID|商品名|perfume_test|perfume_test|perfume_test",
                "|ID|NAME|PRICE|RELEASE_DATE|UPDATED_AT",
                "1|1|りんご|120.50|2024-01-02|2024-01-02 10:11:12",
                "2|2|夏みかん|85.00|<NULL>|<NULL>",
                "3|3|ぶどう|300.00|2024-03-01|2024-03-01 12:00:00",
                "END"), readSheet(file, "output"));
    }
}
