package com.ixlelia.perfume;

import com.ixlelia.perfume.config.Configuration;
import com.ixlelia.perfume.config.ConfigurationLoader;
import com.ixlelia.perfume.core.Tyrant;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Loads a test settings directory into the Container and fills the event parameter as
 * PerfumeFrame.startPerfume does; reads and writes sheets and runs SQL for the tests.
 */
public class TestSupport {

    public static Configuration load(String settingDir) {
        Configuration config = ConfigurationLoader.getInstance().loadConfiguration(settingDir);
        // The config goes into the Container because connect() and event() read it from there.
        Container.getInstance().setConfig(config);
        return config;
    }

    /** A run as the window starts it: the exclusion list comes from the settings. */
    public static EventParameter event(EventParameter.ActionPattern act, File file, String... tables) {
        Container container = Container.getInstance();
        EventParameter ep = new EventParameter();
        ep.setAct(act);
        ep.setFileName(file.getPath());
        // Wrapped in an ArrayList so the event's table list stays changeable; List.of rejects a
        // null name.
        ep.setIncludeTableName(new ArrayList<String>(List.of(tables)));
        // A copy, so changing the event's exclusion list leaves the configuration's list as it
        // was.
        ep.setNoCompareTableColumnName(new ArrayList<String>(container.getConfig().getNoCompareTableColumnList()));
        container.setEventParameter(ep);
        // Reset so the status or message of an earlier run cannot carry into assertStatus.
        container.setEventStatus(Container.EventStatus.NORMAL_END);
        container.setMessage("");
        return ep;
    }

    /** 投入 (merge) of an input sheet, then 取得 of the table into the same file: the output sheet. */
    public static List<String> mergeThenAcquire(File file, String table, String[][] input) throws Exception {
        writeSheet(file, "input", input);
        // No tables are named for 投入; the input sheet names them.
        event(EventParameter.ActionPattern.REG_UPDATE, file);
        new Tyrant().write();
        assertStatus(Container.EventStatus.NORMAL_END);
        // The same file is named, so 取得 writes its output sheet next to the input sheet.
        event(EventParameter.ActionPattern.SELECT, file, table);
        new Tyrant().aquire();
        assertStatus(Container.EventStatus.NORMAL_END);
        return readSheet(file, "output");
    }

    /** The run's status, with the Container's messages shown when it differs. */
    public static void assertStatus(Container.EventStatus expected) {
        // The Container's message is the assertion text, so a failed run shows why it failed.
        assertEquals(Container.getInstance().getMessage(), expected, Container.getInstance().getEventStatus());
    }

    /** Copies the named files of a settings directory into dir, with one text replaced in each. */
    public static String copySettings(String from, File dir, String text, String replacement, String... names) throws Exception {
        for (String name : names) {
            // Files are read and written as UTF-8, and every occurrence of text is replaced; files
            // not named are not copied.
            String xml = new String(Files.readAllBytes(new File(from, name).toPath()), StandardCharsets.UTF_8);
            Files.write(new File(dir, name).toPath(), xml.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        }
        return dir.getPath();
    }

    public static void sql(String... statements) throws Exception {
        // JDBC connections auto-commit by default, so each statement is committed as it runs and
        // an error stops the rest without undoing the earlier ones.
        try (Connection con = connect(); Statement st = con.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** The rows of a query, each as its columns joined by "|". */
    public static List<String> query(String select) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (Connection con = connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(select)) {
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // A SQL NULL comes back from getString as null and is appended as "null", as
                    // the tests expect.
                    sb.append(i == 1 ? "" : "|").append(rs.getString(i));
                }
                rows.add(sb.toString());
            }
        }
        return rows;
    }

    private static Connection connect() throws Exception {
        Configuration c = Container.getInstance().getConfig();
        // Connects straight through DriverManager with the configured URL and user, not through
        // the program's pool.
        return DriverManager.getConnection(c.getUrl(), c.getUsername(), c.getPassword());
    }

    /** Adds a sheet of text cells to the file, creating the file if it does not exist. */
    public static void writeSheet(File file, String name, String[][] rows) throws Exception {
        WritableWorkbook book;
        if (file.exists()) {
            // jxl cannot add a sheet to a file in place: the workbook is copied into a writable
            // one over the same file, keeping its sheets.
            Workbook in = Workbook.getWorkbook(file);
            book = Workbook.createWorkbook(file, in);
            in.close();
        } else {
            book = Workbook.createWorkbook(file);
        }
        // The new sheet goes after the existing ones.
        WritableSheet sheet = book.createSheet(name, book.getNumberOfSheets());
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                // Every cell is a text Label, so numbers and dates reach the program as strings;
                // an empty row writes no cells.
                sheet.addCell(new Label(c, r, rows[r][c]));
            }
        }
        book.write();
        book.close();
    }

    /** The non-empty rows of a sheet, each as its cells joined by "|". */
    public static List<String> readSheet(File file, String name) throws Exception {
        List<String> rows = new ArrayList<String>();
        Workbook book = Workbook.getWorkbook(file);
        Sheet sheet = book.getSheet(name);
        for (int r = 0; r < sheet.getRows(); r++) {
            StringBuilder sb = new StringBuilder();
            for (Cell cell : sheet.getRow(r)) {
                // Column 0 gets no separator, and empty cells inside a row still add one, e.g.
                // "|商品ID|商品名|価格|||||".
                sb.append(cell.getColumn() == 0 ? "" : "|").append(cell.getContents());
            }
            // A row is dropped only when all its cells are empty, such as the blank line after
            // TABLE.
            if (sb.toString().replace("|", "").length() > 0) {
                rows.add(sb.toString());
            }
        }
        book.close();
        return rows;
    }
}
