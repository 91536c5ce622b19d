/*
 * Checks DifferentialUtils.compareColumn one column type at a time, with a Configuration of type
 * Postgres put in the Container once for the class. Dates treat an empty string and null as equal,
 * and numbers compare by value (5 equals 5.0, 120.5 equals 120.50). INTEGER and CHAR treat an
 * empty string and null as different, and timestamps differ down to the millisecond. A column
 * marked as outside the comparison yields SKIPPED whatever its values.
 */
package com.ixlelia.perfume.core.compare;

import static org.junit.Assert.assertEquals;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.config.Configuration;
import com.ixlelia.perfume.core.compare.Differential.Status;
import com.ixlelia.perfume.core.model.ColumnMetaData;
import com.ixlelia.perfume.core.model.ColumnMetaData.Types;

import org.junit.BeforeClass;
import org.junit.Test;

public class DifferentialUtilsTest {

    @BeforeClass
    public static void postgresTypes() {
        Configuration config = new Configuration();
        config.setType("Postgres");
        Container.getInstance().setConfig(config);
    }

    /**
     * A bare ColumnMetaData with only its type set is enough for compareColumn to pick how the two
     * values are compared.
     */
    private static Status compare(Types type, Object yin, Object yang) {
        ColumnMetaData cmd = new ColumnMetaData();
        cmd.setType(type);
        return DifferentialUtils.compareColumn(cmd, yin, yang);
    }

    @Test
    public void eachTypeComparesByValue() {
        assertEquals(Status.MATCHED, compare(Types.DATE, "2024-01-02", "2024-01-02"));
        assertEquals(Status.MATCHED, compare(Types.DATE, "", null));
        assertEquals(Status.UNMATCHED, compare(Types.DATE, "2024-01-02", null));
        assertEquals(Status.MATCHED, compare(Types.TIMESTAMP, "2024-01-02 10:11:12.000", "2024-01-02 10:11:12.000"));
        assertEquals(Status.UNMATCHED, compare(Types.TIMESTAMP, "2024-01-02 10:11:12.000", "2024-01-02 10:11:12.001"));
        assertEquals(Status.MATCHED, compare(Types.INTEGER, "5", "5.0"));
        assertEquals(Status.UNMATCHED, compare(Types.INTEGER, "", null));
        assertEquals(Status.MATCHED, compare(Types.DECIMAL, "120.5", "120.50"));
        assertEquals(Status.UNMATCHED, compare(Types.DECIMAL, "120.5", "120.51"));
        assertEquals(Status.UNMATCHED, compare(Types.CHAR, "", null));
        assertEquals(Status.MATCHED, compare(Types.CHAR, null, null));
    }

    @Test
    public void columnOutsideTheComparisonIsSkipped() {
        ColumnMetaData cmd = new ColumnMetaData();
        cmd.setComparisonTarget(false);
        assertEquals(Status.SKIPPED, DifferentialUtils.compareColumn(cmd, "a", "b"));
    }
}
