/*
 * Checks Func's date and time text, its MD5, digit and letter tests, and its resource-name helpers
 * against fixed inputs.
 */
package com.dorvevan.serpentdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvevan.serpentdriver.main.Func;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FuncTest extends ApiTest {

    /**
     * Built for each test from a launched activity, since Func's constructor takes one.
     */
    private final Func func = new Func(Robolectric.buildActivity(MainActivity.class).setup().get());

    @Test
    public void dateDisplayWritesEachStyleWithTheMonthNames() {
        String input = "2026-05-03 08:09:10";
        // May is the same in full and short form, so each pair of styles matches here. Styles 3
        // and 4 cut the year to two digits, styles 5 to 8 add 543 (2026 gives 2569, cut to 69),
        // and style 9 is zero-padded dd/MM/yyyy.
        String[] expected = {"3 May 2026", "3 May 2026", "3 May 26", "3 May 26",
                "3 May 2569", "3 May 2569", "3 May 69", "3 May 69", "03/05/2026"};
        for (int style = 1; style <= 9; style++) {
            assertEquals("style " + style, expected[style - 1], func.dateDisplay(input, style));
        }
        String[] names = {"January", "February", "March", "April", "May", "June", "July",
                "August", "September", "October", "November", "December"};
        // Odd style 1 writes the full month name and even style 2 its first three letters.
        for (int month = 1; month <= 12; month++) {
            // Day 31 is used for every month, including shorter ones, and is written as given.
            String date = String.format("2025-%02d-31", month);
            assertEquals("31 " + names[month - 1] + " 2025", func.dateDisplay(date, 1));
            assertEquals("31 " + names[month - 1].substring(0, 3) + " 2025", func.dateDisplay(date, 2));
        }
        // A blank date and an unknown style, 10, both give "".
        assertEquals("", func.dateDisplay(Func.dateTimeBlank(), 1));
        assertEquals("", func.dateDisplay(input, 10));
    }

    @Test
    public void timesAndDateTimes() {
        assertEquals("08:09", func.timeDisplay("2026-05-03 08:09:10", 1));
        assertEquals("08:09:10", func.timeDisplay("2026-05-03 08:09:10", 2));
        // dateTimeDisplay joins date style 2 and time style 1 with ", ".
        assertEquals("3 Oct 2026, 23:59", func.dateTimeDisplay("2026-10-03 23:59:00", 2, 1));
        assertEquals("", func.dateTimeDisplay(Func.dateTimeBlank(), 2, 1));
    }

    @Test
    public void md5DigitAndLetterChecksAndResourceIds() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Func.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Func.md5("abc"));
        assertTrue(func.isDigit("0123"));
        assertFalse(func.isDigit("12a"));
        assertTrue(func.isAlpha("abc"));
        assertFalse(func.isAlpha("ab1"));
        // drawableId drops the .png or .jpg extension.
        assertEquals("truck", Func.drawableId("truck.png"));
        assertEquals("truck", Func.drawableId("truck.jpg"));
        assertEquals(R.string.mays, func.getResourceId("mays", "string", "com.dorvevan.serpentdriver"));
    }
}
