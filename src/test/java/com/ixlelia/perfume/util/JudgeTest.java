/*
 * Checks Judge.includes against the exclusion list held by the Container singleton: entries can
 * drop a column in any table, one table's column or a whole table, matched ignoring case, and a
 * pattern covering everything is refused.
 */
package com.ixlelia.perfume.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.EventParameter;
import com.ixlelia.perfume.PerfumeException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JudgeTest {

    /**
     * Replaces the list on the shared singleton, so each test must call this before asking Judge.
     */
    private void exclude(String... entries) {
        EventParameter ep = new EventParameter();
        ep.setNoCompareTableColumnName(new ArrayList<String>(List.of(entries)));
        Container.getInstance().setEventParameter(ep);
    }

    @Test
    public void wildcardFormsExcludeColumnsAndTablesIgnoringCase() {
        // The empty entry causes no exclusion in any assertion below.
        exclude("*.UPDATED_AT", "item.memo", "log.*", "");

        assertFalse(Judge.includes("other", "updated_at"));
        assertFalse(Judge.includes("ITEM", "MEMO"));
        // memo is excluded only for item, so another table keeps it.
        assertTrue(Judge.includes("other", "memo"));
        assertFalse(Judge.includes("log", "id"));
        assertFalse(Judge.includes("LOG"));
        assertTrue(Judge.includes("item"));
    }

    @Test(expected = PerfumeException.class)
    public void everythingWildcardIsRejected() {
        // The entry *.* throws even though a valid entry comes first.
        exclude("item.memo", "*.*");
        Judge.includes("item");
    }
}
