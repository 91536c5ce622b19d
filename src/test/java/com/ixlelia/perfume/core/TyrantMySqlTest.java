/*
 * Runs one merge-then-acquire round through TestSupport against the mysql settings. The item table
 * is recreated with column and table comments and two rows, then a sheet of two rows is merged and
 * the table is acquired back into the output sheet of the same file. The expected sheet pins how
 * the MySql readers render DECIMAL with two places, DATE and DATETIME values, absent values as
 * <NULL>, and comments as logical names.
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
        // Sheet row 1 updates ID 2 with only four cells, so its RELEASE_DATE and UPDATED_AT come
        // back as <NULL>. Sheet row 2 inserts ID 3 with a slash-separated date that is read back
        // as 2024-03-01. The output still holds ID 1, which shows that the run merged rather than
        // replaced.
        List<String> output = mergeThenAcquire(new File(tmp.getRoot(), "mysql.xls"), "item", new String[][] {
                {"TABLE", "item"}, {}, {"", "ID", "NAME", "PRICE", "RELEASE_DATE", "UPDATED_AT"},
                {"1", "2", "夏みかん", "85"}, {"2", "3", "ぶどう", "300", "2024/03/01", "2024-03-01 12:00:00"}, {"END"}});

        assertEquals(List.of(
                "version 1.0.0",
                "TABLE|item|商品",
                // a column without a comment keeps the catalog name as its logical name
                "|商品ID|商品名|perfume_test|perfume_test|perfume_test",
                "|ID|NAME|PRICE|RELEASE_DATE|UPDATED_AT",
                "1|1|りんご|120.50|2024-01-02|2024-01-02 10:11:12",
                "2|2|夏みかん|85.00|<NULL>|<NULL>",
                "3|3|ぶどう|300.00|2024-03-01|2024-03-01 12:00:00",
                "END"), output);
    }
}
