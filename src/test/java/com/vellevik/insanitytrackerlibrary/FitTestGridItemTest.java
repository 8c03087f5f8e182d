/*
 * Checks FitTestGridItem with no Android context (each constructor gets null). It covers how a
 * value splits into a whole part and a quarter-step decimal part, how the two picker listeners set
 * those parts, the JSON it saves, and the measurement labels and maximum, which depend on the
 * title.
 */
package com.vellevik.insanitytrackerlibrary;

import static org.junit.Assert.assertEquals;

import domainobjects.FitTestGridItem;

import org.junit.Test;

public class FitTestGridItemTest {

    @Test
    public void valuesAreReadAsAWholeAndADecimalPart() {
        FitTestGridItem item = new FitTestGridItem(null, "Switch Kicks");
        item.setValue("12.75");
        assertEquals(12, item.getIntValue());
        assertEquals("12.75", item.getStringValue());
        // A value with no decimal part replaces only the whole part, so the earlier .75 stays:
        // "14" after "12.75" gives "14.75". A null value then leaves it unchanged.
        item.setValue("14");
        assertEquals("14.75", item.getStringValue());
        item.setValue((String) null);
        assertEquals("14.75", item.getStringValue());

        FitTestGridItem whole = new FitTestGridItem(null, "Low Plank");
        whole.setValue("30");
        assertEquals("30", whole.getStringValue());
        // A whole value displays as "30" but is saved with one decimal place, as "30.0".
        assertEquals("{\"title\":\"Low Plank\",\"value\":\"30.0\"}", whole.getSavedJson().toString());
    }

    @Test
    public void theDecimalPickerStepsByQuarters() {
        FitTestGridItem item = new FitTestGridItem(null, "Power Jacks");
        item.getListener().onValueChange(null, 0, 41);
        // Decimal index 3 gives .75 because each step is a quarter: 41 + 3 × 0.25 = 41.75.
        item.getDecimalListener().onValueChange(null, 0, 3);
        assertEquals("41.75", item.getStringValue());
        assertEquals("{\"title\":\"Power Jacks\",\"value\":\"41.75\"}", item.getSavedJson().toString());
    }

    @Test
    public void measurementLabelsStepByFifthsAndWeightReachesFurther() {
        FitTestGridItem item = new FitTestGridItem(null, "Weight");
        String[] labels = item.getValues();
        // Labels start at 5.0 and step by 0.2: index 5 is 5.0 + 5 × 0.2 = 6.0, and index 74 is 5.0
        // + 74 × 0.2 = 19.8.
        assertEquals(75, labels.length);
        assertEquals("5.0", labels[0]);
        assertEquals("5.8", labels[4]);
        assertEquals("6.0", labels[5]);
        assertEquals("19.8", labels[74]);
        assertEquals(500, item.getMaxValue());
        assertEquals(250, new FitTestGridItem(null, "Neck").getMaxValue());
    }
}
