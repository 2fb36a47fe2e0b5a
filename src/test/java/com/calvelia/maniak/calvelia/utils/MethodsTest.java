/*
 * Pins the text and numbers the date helpers in Methods produce for stored timestamps, building
 * times a given number of seconds in the past with AppTestSupport.ago.
 */
package com.calvelia.maniak.calvelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvelia.maniak.calvelia.AppTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MethodsTest {


    @Test
    public void dateHelpers() throws Exception {
        // getTimeAgo: the stored last-read time of a card as the card list shows it
        assertEquals("Just now", Methods.getTimeAgo(Methods.getCurrentDateTime()));
        assertEquals("30 seconds ago", Methods.getTimeAgo(AppTestSupport.ago(30)));
        // The singular forms carry a leading space and the plural forms do not; the expected
        // strings keep that.
        assertEquals(" A minute ago", Methods.getTimeAgo(AppTestSupport.ago(90)));
        assertEquals("5 minutes ago", Methods.getTimeAgo(AppTestSupport.ago(300)));
        assertEquals(" An hour ago", Methods.getTimeAgo(AppTestSupport.ago(5400)));
        assertEquals("3 hours ago", Methods.getTimeAgo(AppTestSupport.ago(3 * 3600 + 60)));
        assertEquals(" 1 day ago", Methods.getTimeAgo(AppTestSupport.ago(86400 + 60)));
        assertEquals("3 days ago", Methods.getTimeAgo(AppTestSupport.ago(3 * 86400 + 60)));
        // Eight days already reads as one week.
        assertEquals(" 1 week ago", Methods.getTimeAgo(AppTestSupport.ago(8 * 86400)));
        assertEquals("3 weeks ago", Methods.getTimeAgo(AppTestSupport.ago(22 * 86400)));
        // 29 days already counts as a month, not as weeks.
        assertEquals(" 1 month ago", Methods.getTimeAgo(AppTestSupport.ago(29 * 86400)));
        assertEquals("", Methods.getTimeAgo(null));
        assertEquals("", Methods.getTimeAgo(""));

        // differenceBetweenDateTime: seconds between two stored times (the 120 s and 3 day rules)
        assertEquals(121, Methods.differenceBetweenDateTime("2024-03-01 23:59:00.000000", "2024-03-02 00:01:01.000000"));
        // An end before the start gives a negative count: 3 days plus 1 s is 3 × 86400 + 1 =
        // 259201.
        assertEquals(-259201, Methods.differenceBetweenDateTime("2024-03-04 10:00:01.000000", "2024-03-01 10:00:00.000000"));

        // compareBeforeDates: a web purchase's expiry against now, by day
        assertTrue(Methods.compareBeforeDates("2020-07-15T10:00:00.000Z", Methods.getCurrentDate()));
        assertFalse(Methods.compareBeforeDates("2099-12-31T00:00:00.000Z", Methods.getCurrentDate()));
        // The same day is not before itself, so only a strictly earlier day gives true.
        assertFalse(Methods.compareBeforeDates(Methods.getCurrentDate(), Methods.getCurrentDate()));

        // dateFormat: a purchase's expiry as the account status shows it
        assertEquals("Dec 31, 2099", Methods.dateFormat("2099-12-31T00:00:00.000Z"));
        assertEquals("Jul 05, 2020", Methods.dateFormat("2020-07-05T23:30:00.000Z"));
        // A date without its time and zone part formats to an empty string, as null does.
        assertEquals("", Methods.dateFormat("2099-12-31"));
        assertEquals("", Methods.dateFormat(null));
    }
}
