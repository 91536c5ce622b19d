/*
 * Checks how an output path gets a three-digit suffix: the number follows the highest sibling with
 * the same stem and extension, or the number already in the path if that is higher, and a suffix
 * past 999 throws.
 */
package com.ixlelia.perfume.util;

import static org.junit.Assert.assertEquals;

import com.ixlelia.perfume.PerfumeException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AutoNumberingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds an absolute path inside the per-test folder, so expected and returned paths compare
     * as equal strings.
     */
    private String path(String name) {
        return new File(tmp.getRoot(), name).getAbsolutePath();
    }

    @Test
    public void nextNumberFollowsTheHighestSiblingOrTheGivenNumber() throws Exception {
        assertEquals(path("out_001.xls"), AutoNumbering.getAddMaxNumberFilePath(path("out.xls")));
        assertEquals(path("out_000.xls"), AutoNumbering.getMaxNumberFilePath(path("out.xls")));

        // Only out_001 and out_007 match stem and extension, so out_tmp_050 and out_060.txt are
        // ignored; the highest is 7 and the next is 8.
        tmp.newFile("out_001.xls");
        tmp.newFile("out_007.xls");
        tmp.newFile("out_tmp_050.xls");
        tmp.newFile("out_060.txt");
        assertEquals(path("out_008.xls"), AutoNumbering.getAddMaxNumberFilePath(path("out.xls")));
        assertEquals(path("out_007.xls"), AutoNumbering.getMaxNumberFilePath(path("out_003.xls")));
        // A given 20 beats the highest sibling 7 and is kept without being incremented.
        assertEquals(path("out_020.xls"), AutoNumbering.getAddMaxNumberFilePath(path("out_020.xls")));
    }

    @Test(expected = PerfumeException.class)
    public void numberPast999IsRefused() throws Exception {
        // With 999 taken, the next suffix would need four digits, so the call throws.
        tmp.newFile("out_999.xls");
        AutoNumbering.getAddMaxNumberFilePath(path("out.xls"));
    }
}
