package com.bridania.master.retail;

import com.bridania.master.model.POI;
import com.bridania.master.util.NaturalOrderComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the POI list rests on: A-Z sections by name (a leading "The " ignored) and natural order of labels. */
@RunWith(RobolectricTestRunner.class)
public class RetailRulesTest {

    private static POI poi(String name) {
        POI poi = new POI();
        poi.mapPinName = name;
        return poi;
    }

    @Test
    public void nameSectionsFollowTheFirstLetterIgnoringAThe() {
        AlphaSectionBinder sections = new AlphaSectionBinder(RuntimeEnvironment.getApplication());
        assertFalse(sections.isSectionStart(poi("The Grill"), poi("grapes")));
        assertTrue(sections.isSectionStart(poi("Apple Stand"), poi("Bagels")));
        assertFalse(sections.isSectionStart(poi("7 Seas"), poi("99 Pies")));
        assertTrue(sections.isSectionStart(null, poi("Apple Stand")));
    }

    @Test
    public void labelsCompareWithTheirNumbersAsNumbers() {
        NaturalOrderComparator order = new NaturalOrderComparator();
        assertTrue(order.compareNatural("stand 2", "stand 10") < 0);
        assertTrue(order.compareNatural("stand 10", "stand 9") > 0);
        assertTrue(order.compareNatural("stand 02", "stand 2") == 0);
        assertTrue(order.compareNatural("stand", "stand 1") < 0);
    }
}
