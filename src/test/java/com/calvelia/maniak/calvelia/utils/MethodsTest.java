package com.calvelia.maniak.calvelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MethodsTest {

    /** A time `seconds` ago, as the app stores last-read and last-login times. */
    private static String ago(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void dateHelpers() throws Exception {
        // getTimeAgo: the stored last-read time of a card as the card list shows it
        assertEquals("Just now", Methods.getTimeAgo(Methods.getCurrentDateTime()));
        assertEquals("30 seconds ago", Methods.getTimeAgo(ago(30)));
        assertEquals(" A minute ago", Methods.getTimeAgo(ago(90)));
        assertEquals("5 minutes ago", Methods.getTimeAgo(ago(300)));
        assertEquals(" An hour ago", Methods.getTimeAgo(ago(5400)));
        assertEquals("3 hours ago", Methods.getTimeAgo(ago(3 * 3600 + 60)));
        assertEquals(" 1 day ago", Methods.getTimeAgo(ago(86400 + 60)));
        assertEquals("3 days ago", Methods.getTimeAgo(ago(3 * 86400 + 60)));
        assertEquals(" 1 week ago", Methods.getTimeAgo(ago(8 * 86400)));
        assertEquals("3 weeks ago", Methods.getTimeAgo(ago(22 * 86400)));
        assertEquals(" 1 month ago", Methods.getTimeAgo(ago(29 * 86400)));
        assertEquals("", Methods.getTimeAgo(null));
        assertEquals("", Methods.getTimeAgo(""));

        // differenceBetweenDateTime: seconds between two stored times (the 120 s and 3 day rules)
        assertEquals(121, Methods.differenceBetweenDateTime("2024-03-01 23:59:00.000000", "2024-03-02 00:01:01.000000"));
        assertEquals(-259201, Methods.differenceBetweenDateTime("2024-03-04 10:00:01.000000", "2024-03-01 10:00:00.000000"));

        // compareBeforeDates: a web purchase's expiry against now, by day
        assertTrue(Methods.compareBeforeDates("2020-07-15T10:00:00.000Z", Methods.getCurrentDate()));
        assertFalse(Methods.compareBeforeDates("2099-12-31T00:00:00.000Z", Methods.getCurrentDate()));
        assertFalse(Methods.compareBeforeDates(Methods.getCurrentDate(), Methods.getCurrentDate()));

        // dateFormat: a purchase's expiry as the account status shows it
        assertEquals("Dec 31, 2099", Methods.dateFormat("2099-12-31T00:00:00.000Z"));
        assertEquals("Jul 05, 2020", Methods.dateFormat("2020-07-05T23:30:00.000Z"));
        assertEquals("", Methods.dateFormat("2099-12-31"));
        assertEquals("", Methods.dateFormat(null));
    }
}
