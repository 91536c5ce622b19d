/*
 * Checks that ConfigurationLoader turns the pg settings directory into one Configuration, and how
 * variants of it change the result. Each variant copies tool.xml and project.xml into a fresh
 * temporary folder with one text replaced. Because event.xml is not in these copies, the
 * event-level values fall back to their defaults. The variants cover the readonly flag, NG-schema
 * detection by ConfigurationChecker, the driver fallback reached through DBConnectionManager, and
 * a failing load when project.xml is absent.
 */
package com.ixlelia.perfume.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.EventParameter;
import com.ixlelia.perfume.PerfumeException;
import com.ixlelia.perfume.TestSupport;
import com.ixlelia.perfume.core.ConfigurationChecker;
import com.ixlelia.perfume.core.db.DBConnectionManager;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationLoaderTest {

    private static final String PG = "src/test/resources/settings/pg";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The loader comes from getInstance, so every test uses the same loader and differs only in
     * the directory it passes.
     */
    private final ConfigurationLoader loader = ConfigurationLoader.getInstance();

    /** The pg settings copied, with one text of the project file replaced and the event file left out. */
    private String copyWithProject(String from, String to) throws Exception {
        return TestSupport.copySettings(PG, tmp.newFolder(), from, to, "tool.xml", "project.xml");
    }

    @Test
    public void allFourScopesAreReadAndTheExclusionListsMerged() {
        Configuration c = loader.loadConfiguration(PG);

        assertEquals("1.0.0", c.getVersion());
        assertEquals(1000, c.getMaxClobLength());
        assertEquals("Dialog", c.getDisplayFont());
        assertEquals(List.of("ng_table"), c.getNgTableNames());
        assertEquals("compare", c.getCompareSheetName());
        assertEquals("jdbc:postgresql://localhost:5432/perfume_test", c.getUrl());
        assertEquals("connectTimeout=10", c.getConnectionProperties());
        // The password is masked in toString, so the assertion looks for the asterisks between the
        // neighbouring field separators.
        assertTrue(c.toString().contains(", password=********,"));
        assertEquals("Postgres", c.getType());
        assertFalse(c.isReadonly());
        assertEquals(EventParameter.ActionPattern.SELECT, c.getActionPattern());
        assertEquals(EventParameter.RegMode.REPLACE, c.getRegMode());
        assertTrue(c.getOutputFileAutoNumbering());
        assertEquals(List.of("item", "ng_table"), c.getSelectTableList());
        // item.code comes from event.xml. The readonly variant, which has no event.xml, lacks it
        // but still has *.updated_at and item.memo from the other scopes.
        assertEquals(List.of("*.updated_at", "item.code", "item.memo"), c.getNoCompareTableColumnList());
        assertEquals(Map.of("item", "price >= 0"), c.getConditionMap());
    }

    @Test
    public void readonlyProjectWithoutEventFileKeepsTheEventDefaults() throws Exception {
        // The copy sets the flag as upper-case TRUE, and isReadonly still reports true for that
        // value.
        Configuration c = loader.loadConfiguration(copyWithProject("<readonly>false", "<readonly>TRUE"));

        assertTrue(c.isReadonly());
        // With no event file, the action pattern is REG_UPDATE and the mode is MERGE, while the
        // select-table list and the condition map stay null rather than empty.
        assertEquals(EventParameter.ActionPattern.REG_UPDATE, c.getActionPattern());
        assertEquals(EventParameter.RegMode.MERGE, c.getRegMode());
        assertNull(c.getSelectTableList());
        assertNull(c.getConditionMap());
        assertEquals(List.of("*.updated_at", "item.memo"), c.getNoCompareTableColumnList());
    }

    @Test
    public void schemaListedAsNgIsDisconnected() throws Exception {
        // With schema public the pg settings are not disconnected; renaming the schema to
        // production in the copy makes disconnectSchema report true.
        assertFalse(new ConfigurationChecker(loader.loadConfiguration(PG)).disconnectSchema());

        Configuration ng = loader.loadConfiguration(copyWithProject("<schema_name>public", "<schema_name>production"));
        ConfigurationChecker checker = new ConfigurationChecker(ng);
        assertTrue(checker.disconnectSchema());
        // disconnectTable is checked against the NG table list: ng_table is on it, item is not.
        assertTrue(checker.disconnectTable("ng_table"));
        assertFalse(checker.disconnectTable("item"));
    }

    @Test
    public void projectWithoutDriverTakesTheBuiltInTestConnection() throws Exception {
        // Blanking the driver class name in the project file makes the connection manager supply
        // one. The assertion after the try block reads org.postgresql.Driver back from the same
        // Configuration, whether or not the connect succeeded.
        Configuration c = loader.loadConfiguration(copyWithProject("org.postgresql.Driver", ""));
        Container.getInstance().setConfig(c);
        try {
            DBConnectionManager.getConnection().close();
        } catch (PerfumeException e) {
            // the pool is built; only the connect fails, as the built-in test database is not here
            assertTrue(e.getCause() instanceof SQLException);
        }
        assertEquals("org.postgresql.Driver", c.getDriverClassName());
    }

    @Test(expected = PerfumeException.class)
    public void missingProjectFileFailsTheLoad() throws Exception {
        // The settings are copied as they are, and project.xml is then deleted, so
        // loadConfiguration has to throw PerfumeException.
        String dir = copyWithProject("", "");
        new File(dir, "project.xml").delete();
        loader.loadConfiguration(dir);
    }
}
