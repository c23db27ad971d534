/*
 * Checks that BodyFitManager reports empty strings until setBasicInfo succeeds, then gives
 * visceral fat and body age as strings, including when the weight is in pounds. Out-of-range age
 * or height returns a non-zero code.
 */
package com.ellelor.communication.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BodyFitManagerTest {

    @Test
    public void givesVisceralFatAndBodyAgeOnceTheBasicInfoIsSet() {
        BodyFitManager manager = BodyFitManager.instance();
        assertEquals("", manager.getHtVFAL());
        assertEquals("", manager.getHtBodyAge());

        assertEquals(0, manager.setBasicInfo(1, 30, 175, 70.0, 0));
        assertEquals("11", manager.getHtVFAL());
        assertEquals("31", manager.getHtBodyAge());
        // The same person weighed in pounds.
        assertEquals(0, manager.setBasicInfo(1, 30, 175, 154.3, 1));
        assertEquals("11", manager.getHtVFAL());

        // Out-of-range input: the result code says which, and nothing is computed.
        assertEquals(1, manager.setBasicInfo(1, 150, 175, 70.0, 0));
        assertEquals(3, manager.setBasicInfo(0, 30, 300, 70.0, 0));
        // After a rejected call, the visceral fat reads "0" rather than keeping the earlier "11".
        assertEquals("0", manager.getHtVFAL());
    }
}
