/*
 * Exercises the four Tyrant jobs, write, aquire, compare and aquireNdCompare, against the pg
 * settings. Each job is driven through the Container the way TestSupport.event fills it. The
 * tables are created once per class; before each test, setUp reloads the settings, resets item to
 * IDs 1 to 3 (ID 3 with price -1) and empties ng_table. Input sheets are built by input() around
 * the fixed TABLE and HEADER rows. Results are checked by querying item or by reading the sheet
 * the job wrote.
 */
package com.ixlelia.perfume.core;

import static com.ixlelia.perfume.TestSupport.assertStatus;
import static com.ixlelia.perfume.TestSupport.event;
import static com.ixlelia.perfume.TestSupport.load;
import static com.ixlelia.perfume.TestSupport.query;
import static com.ixlelia.perfume.TestSupport.readSheet;
import static com.ixlelia.perfume.TestSupport.sql;
import static com.ixlelia.perfume.TestSupport.writeSheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.EventParameter;
import com.ixlelia.perfume.EventParameter.ActionPattern;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs on PostgreSQL, run through Tyrant as the window runs them.
 */
public class TyrantPostgresTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * TABLE holds the marker, the physical name and the logical name; the blank first cell of
     * HEADER sits over the row-number column.
     */
    private static final String[] TABLE = {"TABLE", "item", "商品"};
    private static final String[] HEADER = {"", "ID", "NAME", "PRICE", "RELEASE_DATE", "UPDATED_AT", "ACTIVE", "CODE", "MEMO"};
    /**
     * Ordering by id lets the query result be compared as a list.
     */
    private static final String SELECT = "SELECT id, name, price, release_date, updated_at, active, code, memo FROM item ORDER BY id";

    /**
     * JUnit makes a new test instance for each test, so each test gets its own Tyrant.
     */
    private Tyrant tyrant = new Tyrant();

    /** Tables are made once a JVM; each test starts from the same rows. */
    @BeforeClass
    public static void createTables() throws Exception {
        load("src/test/resources/settings/pg");
        sql("DROP TABLE IF EXISTS item",
            "CREATE TABLE item (id integer PRIMARY KEY, name varchar(40), price numeric(10,2), release_date date,"
                + " updated_at timestamp, active bool, code char(3), memo varchar(100))",
            "COMMENT ON TABLE item IS '商品'",
            "COMMENT ON COLUMN item.id IS '商品ID'",
            "COMMENT ON COLUMN item.name IS '商品名'",
            "COMMENT ON COLUMN item.price IS '価格'",
            "DROP TABLE IF EXISTS ng_table",
            "CREATE TABLE ng_table (id integer PRIMARY KEY)");
    }

    @Before
    public void setUp() throws Exception {
        // Reloading puts a fresh Configuration in the Container, and event() reads the exclusion
        // list from it.
        load("src/test/resources/settings/pg");
        // ID 3 has price -1, so the settings' condition price >= 0 keeps it out of every acquire.
        sql("DELETE FROM item",
            "INSERT INTO item VALUES (1, 'りんご', 120.5, '2024-01-02', '2024-01-02 10:11:12', true, 'A01', 'm1'),"
                + " (2, 'みかん', 80, '2024-02-03', NULL, false, 'B02', NULL), (3, 'ぶどう', -1, NULL, NULL, NULL, NULL, NULL)",
            "DELETE FROM ng_table");
    }

    private File input(String[]... rows) throws Exception {
        // newFile followed by delete gives a unique path with no file on it, so writeSheet creates
        // a new workbook instead of opening an empty file as one.
        File file = tmp.newFile("data.xls");
        file.delete();
        // The layout is TABLE at index 0, a blank row, HEADER at index 2, data from index 3 and
        // END last. With two rows the sheet has six rows and END sits at index 5.
        String[][] sheet = new String[rows.length + 4][];
        sheet[0] = TABLE;
        sheet[1] = new String[0];
        sheet[2] = HEADER;
        System.arraycopy(rows, 0, sheet, 3, rows.length);
        sheet[rows.length + 3] = new String[] {"END"};
        writeSheet(file, "input", sheet);
        return file;
    }

    /** A sheet as the program writes it: the version, the heading rows of item, the given rows, END. */
    private static List<String> written(String... rows) {
        // Only ID, NAME and PRICE carry comments, so the logical-name row ends in five empty cells
        // for the other five columns.
        List<String> sheet = new ArrayList<String>(List.of("version 1.0.0", "TABLE|item|商品", "|商品ID|商品名|価格|||||",
                "|ID|NAME|PRICE|RELEASE_DATE|UPDATED_AT|ACTIVE|CODE|MEMO"));
        sheet.addAll(List.of(rows));
        sheet.add("END");
        return sheet;
    }

    @Test
    public void mergeUpdatesByKeyAndInsertsTheRestWithTrailingBlanksAsNull() throws Exception {
        // Row 1 updates ID 1 and stops after ACTIVE, so CODE and MEMO become null and "false" is
        // stored as f. Row 2 inserts ID 4, whose empty date cells become null. IDs 2 and 3 are
        // left as they were.
        File file = input(
                new String[] {"1", "1", "りんご改", "130", "2024/01/05", "2024-01-05 08:00:00", "false"},
                new String[] {"2", "4", "なし", "50", "", "", "true", "D04", "新"});
        event(ActionPattern.REG_UPDATE, file).setMode(EventParameter.RegMode.MERGE);

        tyrant.write();

        assertStatus(Container.EventStatus.NORMAL_END);
        assertEquals(List.of(
                "1|りんご改|130.00|2024-01-05|2024-01-05 08:00:00|f|null|null",
                "2|みかん|80.00|2024-02-03|null|f|B02|null",
                "3|ぶどう|-1.00|null|null|null|null|null",
                "4|なし|50.00|null|null|t|D04|新"), query(SELECT));
    }

    @Test
    public void replaceDeletesEveryRowThenInserts() throws Exception {
        // One row mixes formats: the dotted two-digit-year date 24.03.01 is read as 2024-03-01,
        // the timestamp keeps its milliseconds, "1" is stored as true and <NULL> as SQL null.
        // After REPLACE, ID 9 is the one row left.
        File file = input(new String[] {"1", "9", "もも", "300", "24.03.01", "2024/03/01 12:00:00.250", "1", "E09", "<NULL>"});
        event(ActionPattern.REG_UPDATE, file).setMode(EventParameter.RegMode.REPLACE);

        tyrant.write();

        assertStatus(Container.EventStatus.NORMAL_END);
        assertEquals(List.of("9|もも|300.00|2024-03-01|2024-03-01 12:00:00.25|t|E09|null"), query(SELECT));
    }

    @Test
    public void aSheetWithoutEndKeepsItsLastTable() throws Exception {
        File file = tmp.newFile("noend.xls");
        file.delete();
        // With no END row, the rows after the last header are still registered; here only ID and
        // NAME are given.
        writeSheet(file, "input", new String[][] {TABLE, {}, {"", "ID", "NAME"}, {"1", "7", "かき"}});
        event(ActionPattern.REG_UPDATE, file).setMode(EventParameter.RegMode.MERGE);

        tyrant.write();

        assertStatus(Container.EventStatus.NORMAL_END);
        assertEquals(List.of("7|かき"), query("SELECT id, name FROM item WHERE id = 7"));
    }

    @Test
    public void acquireWritesLogicalNamesNullsAndAppliesTheSelectCondition() throws Exception {
        File file = new File(tmp.getRoot(), "out.xls");
        // ID 3 is missing from the expected sheet because its price of -1 fails the configured
        // condition price >= 0. Nulls are written as <NULL>.
        event(ActionPattern.SELECT, file, "item");

        tyrant.aquire();

        assertStatus(Container.EventStatus.NORMAL_END);
        assertEquals(written(
                "1|1|りんご|120.50|2024-01-02|2024-01-02 10:11:12|t|A01|m1",
                "2|2|みかん|80.00|2024-02-03|<NULL>|f|B02|<NULL>"), readSheet(file, "output"));
    }

    @Test
    public void acquireWithAutoNumberingWritesTheNextNumberedFile() throws Exception {
        File base = new File(tmp.getRoot(), "out.xls");
        // The base name itself is not written. Each run takes the next suffix, first out_001.xls
        // and then out_002.xls.
        event(ActionPattern.SELECT, base, "item").setAutoNumber(true);
        tyrant.aquire();
        tyrant.aquire();

        assertStatus(Container.EventStatus.NORMAL_END);
        assertFalse(base.exists());
        assertTrue(new File(tmp.getRoot(), "out_001.xls").exists());
        assertTrue(new File(tmp.getRoot(), "out_002.xls").exists());
    }

    @Test
    public void compareReportsInsertDeleteAndUpdateButNotExcludedColumns() throws Exception {
        // The settings exclude *.updated_at, item.code and item.memo. Row 1 therefore differs only
        // in NAME as far as the compare is concerned, and XXX against A01 and changed against m1
        // go unreported.
        File file = input(
                new String[] {"1", "1", "りんご", "120.5", "2024-01-02", "", "t", "XXX", "changed"},
                new String[] {"2", "2", "みかん", "80", "", "", "f"});
        writeSheet(file, "output", new String[][] {TABLE, {}, HEADER,
                {"1", "1", "青りんご", "120.50", "2024-01-02", "2024-01-02 10:11:12", "t", "A01", "m1"},
                {"2", "3", "ぶどう", "-1", "<NULL>", "<NULL>", "<NULL>", "<NULL>", "<NULL>"},
                {"END"}});
        event(ActionPattern.COMPARE, file);

        tyrant.compare();

        assertStatus(Container.EventStatus.NORMAL_END);
        // An UPDATE line carries the output sheet's row, and the line below it carries the input's
        // value only in the column that differs. A DELETE line is an input row with no output row
        // of the same ID; an INSERT line is an output row with no input match. Input blanks print
        // as <NULL> in the date and timestamp columns but stay empty in the char columns.
        assertEquals(written(
                "UPDATE|1|青りんご|120.50|2024-01-02|2024-01-02 10:11:12.000|t|A01|m1",
                "||りんご",
                "DELETE|2|みかん|80|<NULL>|<NULL>|f||",
                "INSERT|3|ぶどう|-1|<NULL>|<NULL>|<NULL>|<NULL>|<NULL>"), readSheet(file, "compare"));
    }

    @Test
    public void compareReportsATableMissingFromTheOutputSheetAsDeleted() throws Exception {
        File file = tmp.newFile("deleted.xls");
        file.delete();
        // compare does not consult the NG tables
        writeSheet(file, "input", new String[][] {{"TABLE", "ng_table"}, {}, {"", "ID"}, {"1", "5"}, {"END"}});
        // An output sheet holding only END has no tables, so every input row of ng_table is
        // reported as DELETE. The table has no comments, so its logical-name row is entirely empty
        // and readSheet drops it.
        writeSheet(file, "output", new String[][] {{"END"}});
        event(ActionPattern.COMPARE, file);

        tyrant.compare();

        assertStatus(Container.EventStatus.NORMAL_END);
        assertEquals(List.of("version 1.0.0", "TABLE|ng_table|", "|ID", "DELETE|5", "END"), readSheet(file, "compare"));
    }

    @Test
    public void acquireAndCompareComparesTheInputWithWhatWasJustAcquired() throws Exception {
        File file = input(
                new String[] {"1", "1", "りんご", "120.5", "2024-01-02", "2024-01-02 10:11:12", "t", "A01", "m1"},
                new String[] {"2", "2", "みかん", "99", "2024-02-03", "<NULL>", "f", "B02", "<NULL>"});
        // SELECT_COMPARE acquires item and compares the input against it. 120.5 matches 120.50 and
        // the timestamps match, so the one difference is ID 2's price: 80.00 acquired against 99
        // given, shown as one UPDATE.
        event(ActionPattern.SELECT_COMPARE, file, "item");

        tyrant.aquireNdCompare();

        assertStatus(Container.EventStatus.NORMAL_END);
        assertEquals(written("UPDATE|2|みかん|80.00|2024-02-03|<NULL>|f|B02|<NULL>", "|||99"), readSheet(file, "compare"));
    }

    @Test
    public void ngTablesEndAbnormallyAndNothingIsWrittenOrRead() throws Exception {
        File file = tmp.newFile("ng.xls");
        file.delete();
        writeSheet(file, "input", new String[][] {{"TABLE", "ng_table"}, {}, {"", "ID"}, {"1", "5"}, {"END"}});
        // Registering into ng_table ends abnormally with a message naming the table, and the query
        // shows that no row was inserted. Acquiring item together with ng_table then fails before
        // any file is written, so item is not exported either.
        event(ActionPattern.REG_UPDATE, file);

        tyrant.write();

        assertStatus(Container.EventStatus.ABNORMAL_END);
        assertTrue(Container.getInstance().getMessage().contains("接続不可テーブルが含まれています。テーブル名：ng_table"));
        assertEquals(List.of(), query("SELECT id FROM ng_table"));

        File out = new File(tmp.getRoot(), "ng_out.xls");
        event(ActionPattern.SELECT, out, "item", "ng_table");
        tyrant.aquire();

        assertStatus(Container.EventStatus.ABNORMAL_END);
        assertFalse(out.exists());
    }
}
