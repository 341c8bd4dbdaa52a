/*
 * Checks two rules of the scanning module. The first is PcGenerator's protocol control word, whose
 * top five bits count the EPC's 16-bit words, rounded up. The second is that ScannedTag is
 * identified by its label and ordered by signal strength.
 */
package com.ixrarel.commons.android.modules.scanning;

import static org.junit.Assert.assertEquals;

import com.ixrarel.commons.android.modules.scanning.support.ScannedTag;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanningRulesTest {

    /**
     * The word count is hex digits times 4 over 16, rounded up: 24 digits give 6, 25 digits give
     * 100 bits and so 7, and 32 digits give 8.
     */
    @Test
    public void pcCountsWordsRoundedUp() {
        // 96-bit EPC: 6 words -> 00110 + 11 zero bits
        assertEquals("3000", PcGenerator.generatePc("3074257bf7194e4000001a85"));
        // 25 hex digits need a seventh word
        assertEquals("3800", PcGenerator.generatePc("3074257bf7194e4000001a85f"));
        // 128 bits: 8 words
        assertEquals("4000", PcGenerator.generatePc("3074257bf7194e4000001a8500000000"));
    }

    @Test
    public void tagsAreOneByLabelAndOrderedByStrength() {
        // weak and again share label A, so the hash set keeps only one of them even though their
        // strengths differ.
        ScannedTag weak = tag("A", -70f), strong = tag("B", -40f), again = tag("A", -30f);
        Set<ScannedTag> set = new HashSet<>(Arrays.asList(weak, strong, again));
        assertEquals(2, set.size());
        // The TreeSet puts -70 before -40, in ascending strength, so the weaker tag comes first.
        List<ScannedTag> sorted = Arrays.asList(new TreeSet<ScannedTag>(Arrays.asList(strong, weak)).toArray(new ScannedTag[0]));
        assertEquals(Arrays.asList(weak, strong), sorted);
    }

    private static ScannedTag tag(String label, float strength) {
        ScannedTag tag = new ScannedTag();
        tag.setLabel(label);
        tag.setStrength(strength);
        return tag;
    }
}
