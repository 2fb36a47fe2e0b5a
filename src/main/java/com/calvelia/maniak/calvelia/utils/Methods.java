/*
 * Gathers helpers used across the app: date formatting, parsing and differences, navigation to
 * activities and fragments, dialogs, HTML and email intents, string casing, page and size
 * conversions, and a database file backup. The date helpers share the sdfDateTime and sdfDate
 * factories, so a string from getCurrentDateTime parses back in differenceBetweenDateTime and
 * getTimeAgo. Fragment helpers replace the content of R.id.content_frame and cast the context to
 * AppCompatActivity, so they need an activity of that kind hosting that container. getGradient,
 * redirectToMain, redirectToPhysicalCard, transformPage and dp2px are instance methods and need a
 * Methods object; the rest are static.
 */
package com.calvelia.maniak.calvelia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvelia.maniak.calvelia.MainActivity;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.purchaseContent.PhysicalCardFragment;
import com.calvelia.maniak.calvelia.purchaseContent.PurchaseContentActivity;
import com.calvelia.maniak.calvelia.quiz.QuizFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Methods {

    /**
     * Copies the database file byte for byte into the app's external downloads folder under a
     * timestamped name, only when that folder is writable and the database exists; any failure is
     * only printed.
     */
    public static void copyDB(Context context) {
        try {
            File sdCard = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            Date today = new Date();

            File currentDB = context.getDatabasePath("CalveLia.db");
            final String receiver = "CalveLia_" + sdfDateTime().format(today) + ".db";
            File backupDB = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator, receiver);

            if (sdCard.canWrite()) {
                if (currentDB.exists()) {
                    // try-with-resources closes both channels even when the transfer throws.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh formatter per call keeps threads from sharing one SimpleDateFormat, which keeps
     * mutable state while parsing or formatting.
     */
    private static SimpleDateFormat sdfDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.getDefault());
    }

    private static SimpleDateFormat sdfDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    //  GET DATE TIME
    public static String getCurrentDateTime() {
        Date c = new Date();
        return sdfDateTime().format(c);
    }

    public static String getCurrentDate() {
        Date c = new Date();
        return sdfDateTime().format(c);
    }

    public static void redirectToUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static String getMacAddress(Context context) {
        String wifiMac = "";
        WifiManager wifiMan = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        wifiMac = wifiInfo.getMacAddress();
        return wifiMac;
    }

    //  DATE TIME DIFFERENSE
    public static long differenceBetweenDates(String begin, String end) throws
            ParseException {
        // Both dates are read at day precision, so dates one day apart give 86400 when no clock
        // change falls between them, and an end before the begin gives a negative value.
        Date d1 = null;
        d1 = sdfDate().parse(begin);
        Date d2 = null;
        d2 = sdfDate().parse(end);
        //in milliseconds
        long diff = d2.getTime() - d1.getTime();
        long diffSeconds = diff / 1000;
        return diffSeconds;
    }

    //  DATE TIME DIFFERENSE
    public static long differenceBetweenDateTime(String begin, String end)
            throws ParseException {
        // Same as differenceBetweenDates but with the full date-time pattern; the millisecond
        // difference is divided by 1000 and truncated toward zero, so 1500 ms gives 1 and -1500 ms
        // gives -1.
        Date d1 = null;
        d1 = sdfDateTime().parse(begin);
        Date d2 = null;
        d2 = sdfDateTime().parse(end);
        //in milliseconds
        long diff = d2.getTime() - d1.getTime();
        return diff / 1000;
    }

    public static boolean compareBeforeDates(String fDate, String lDate) throws
            ParseException {
        // Only the day is compared, so two times on the same day give false.
        Date d1 = sdfDate().parse(fDate);
        Date d2 = sdfDate().parse(lDate);
        return d1.before(d2);
    }

    public static int getPercent(int total, int result) {
        // Multiplying before dividing keeps the fraction: 2 of 3 gives 66.67, rounded to 67. With
        // total 0 the float division yields infinity, which rounds to Integer.MAX_VALUE for a
        // positive result, or NaN, which rounds to 0, when result is also 0.
        float value = (float) (100 * result) / total;
        return Math.round(value);
    }

    public static boolean isValidEmail(String target) {
        // Empty or null input is rejected before the pattern runs.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public GradientDrawable getGradient(int fColor, int eColor) {
        // The first color sits at the top-left corner and blends into the second at the
        // bottom-right.
        GradientDrawable g = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{fColor, eColor});
        g.setCornerRadius(0f);
        g.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return g;
    }

    public static String dateFormat(String date) {
        try {
            // The 'Z' is matched as literal text, so the timestamp is read in the formatter's
            // default time zone; on a parse failure the method returns an empty string.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            Date dateInput = input.parse(date);
            SimpleDateFormat output = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            return output.format(dateInput);
        } catch (Exception e) {
            Log.e("dateFormat", e.toString());
            return "";
        }
    }


    //  redirecting to the Main Activity
    public void redirectToMain(Context context) {
        // CLEAR_TASK together with NEW_TASK ends the existing task so MainActivity starts as the
        // only activity in a new one.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void createDialog(Context context, String title, String message, String negativeText) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, null)
                .show();
    }

    /**
     * The context must be an Activity, since the negative button casts it and finishes it.
     */
    public static void createFinishDialog(Context context, String title, String message, String negativeText) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, (i, j) -> ((Activity) context).finish())
                .show();
    }

    // Capitalizes the first character of each word and lowercases the rest
    public static String toCamelCase(String inputString) {
        // Only a plain space starts a new word: "hELLO wORLD" becomes "Hello World", while a
        // letter after a tab or hyphen is lowercased.
        StringBuilder result = new StringBuilder();

        if (inputString.length() == 0) {
            return "";
        }

        char firstChar = inputString.charAt(0);
        char firstCharToUpperCase = Character.toUpperCase(firstChar);
        result.append(firstCharToUpperCase);

        for (int i = 1; i < inputString.length(); i++) {

            char currentChar = inputString.charAt(i);
            char previousChar = inputString.charAt(i - 1);

            if (previousChar == ' ') {

                char currentCharToUpperCase = Character.toUpperCase(currentChar);
                result.append(currentCharToUpperCase);
            } else {
                char currentCharToLowerCase = Character.toLowerCase(currentChar);
                result.append(currentCharToLowerCase);
            }
        }
        return result.toString();
    }

    //  Opening the quiz fragment for the product and optional category
    public static void redirectToSelectMode(Context context, Product product, Category c) {

        // The category is only added when given, so QuizFragment otherwise receives a bundle
        // without that key.
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        if (c != null) {
            bundle.putSerializable("category", c);
        }
        Fragment fragment = new QuizFragment();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // Adding to the back stack lets the back button return to the fragment that was replaced.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void redirectToPhysicalCard(Context c, Product p) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", p);

        Fragment fragment = new PhysicalCardFragment();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = ((AppCompatActivity) c).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static void redirectToPurchaseContent(Context c, Product p) {
        Intent intent = new Intent(c, PurchaseContentActivity.class);
        intent.putExtra("product", p);
        // NEW_TASK allows a non-activity context; CLEAR_TOP removes activities stacked above an
        // existing PurchaseContentActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
    }

    // This method converts an HTML string into styled text
    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY from API 24 on keeps the parsing of the older one-argument call
        // used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    //  GET STRING OF THE TIME PASSED
    public static String getTimeAgo(String date) {
        Date pastDate, currentDate;
        try {
            if (!date.equals("")) {
                // Formatting then parsing the current time runs it through the same pattern as the
                // stored date.
                String cDate = sdfDateTime().format(new Date());
                currentDate = sdfDateTime().parse(cDate);
                pastDate = sdfDateTime().parse(date);

                Long diffTime = currentDate.getTime() - pastDate.getTime();

                long dSeconds = diffTime / 1000;
                long dMinutes = diffTime / (60 * 1000);
                long dHours = diffTime / (60 * 60 * 1000);
                long dDays = diffTime / (24 * 60 * 60 * 1000);
                long dWeeks = dDays / 7;
                // The first matching band wins: 90 s gives dMinutes 1 and " A minute ago"; 125 min
                // gives dHours 2 and "2 hours ago"; a future date gives a negative difference and
                // "Just now". From 35 days on no band matches and the empty string is returned.
                if (dSeconds < 3)
                    return "Just now";

                else if (dSeconds < 60)
                    return Long.toString(dSeconds).concat(" seconds ago");

                else if (dMinutes < 2)
                    return " A minute ago";

                else if (dMinutes < 60)
                    return Long.toString(dMinutes).concat(" minutes ago");

                else if (dHours == 1)
                    return " An hour ago";

                else if (dHours < 24)
                    return Long.toString(dHours).concat(" hours ago");

                else if (dDays == 1)
                    return " 1 day ago";

                else if (dDays < 7)
                    return Long.toString(dDays).concat(" days ago");

                else if (dWeeks < 2)
                    return " 1 week ago";

                else if (dWeeks < 4)
                    return Long.toString(dWeeks).concat(" weeks ago");

                else if (dWeeks == 4)
                    return " 1 month ago";
            }

        } catch (Exception e) {
            Log.e("getTimeAgo", e.toString());
        }
        return "";
    }

    /**
     * Returns false when starting the chooser throws, such as when no activity handles the intent;
     * true only means the chooser was started.
     */
    public static boolean sendEmail(Context c, String email, String subject, String body) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // The mailto: scheme with ACTION_SENDTO limits the choices to apps that handle that
            // scheme.
            emailIntent.setData(Uri.parse(GeneralInfo.TYPE));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            c.startActivity(Intent.createChooser(emailIntent, ""));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //  ZOOM VIEWPAGER CARDS
    public void transformPage(View view, float position, float nextScale) {
        // Pages further left than -1 are collapsed to zero height. Pages from -1 to 1 get full
        // height and nextScale width. Pages beyond 1 are shifted 800 px left at 0.9 scale.
        if (position < -1) {
            // Far-left pages keep whatever translation and X scale they last had; only their
            // height collapses.
            view.setScaleY(0);

        } else if (position <= 1) {
            // Resetting the translation brings back a page that earlier got the -800 px shift.
            view.setTranslationX(0f);
            view.setScaleY(1);
            view.setScaleX(nextScale);
            view.setElevation(10);

        } else {
            view.setTranslationX(-800f);
            view.setScaleX(0.9f);
            view.setScaleY(0.9f);
        }

    }

    public int dp2px(Context c, int dps) {
        // Scales by display density and truncates: 16 dp at density 2.0 gives 32 px, and 11 dp at
        // 1.5 gives 16.5, cut to 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, c.getResources().getDisplayMetrics());
    }


}
