/*
 * Collects shared helpers: constants, cursor and HTTP reply helpers, MD5 hex hashing, current-date
 * strings, file-name trimming, and instance methods that turn "yyyy-MM-dd HH:mm:ss" strings into
 * display text. dateTimeDisplay calls dateDisplay and timeDisplay. dateDisplay calls monthName or
 * monthNameMin, which read string resources through the Activity captured by the constructor. The
 * string from dateTimeBlank marks an unset value, and dateDisplay and dateTimeDisplay turn it into
 * an empty string.
 */
package com.dorvevan.serpentdriver.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dorvevan.serpentdriver.R;
import com.squareup.okhttp.Response;

import java.io.IOException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Func {
    /**
     * Log tag; closeBody logs its errors under it.
     */
    public static final String TAG = "testdebug";
    public static String VERSION = "1.0.1";
    public static String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static String API_URL = "https://shipping.example/api";
    public static String URL_UPDATE = "https://play.google.com/store/apps/details?id=com.dorvevan.serpentdriver";
    public static String API_URL_TEST = "https://shipping.example/api";
    public static String URL_BARCODE = "https://play.google.com/store/apps/details?id=com.google.zxing.client.android";

    /**
     * Null when the context given is not an Activity. getResourceId and the month and date
     * formatters read resources through it.
     */
    private Activity activity;
    private Context context;

    public  Func(Context c){
        context = c;
        activity = (c instanceof Activity) ? (Activity)c : null;
    }

    /**
     * Reads a column by name from the cursor's current row. A column name the cursor lacks makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static final String getCursor(Cursor c, String id) {
        return c.getString(c.getColumnIndexOrThrow(id));
    }

    /** Closes the body of a reply that is not read, so that its connection is released. */
    public static final void closeBody(Response response) {
        try {
            response.body().close();
        } catch (IOException e) {
            Log.e(TAG, "Error - " + e.getMessage());
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lower-case hex
     * digits. If MD5 is unavailable, it returns "".
     */
    public static final String md5(String s) {
        String hash = "";
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            // Masking with 0xFF turns a negative byte positive: -1 becomes 255, written "ff". The
            // loop pads single digits, so 10 becomes "0a", and each byte gives exactly two
            // characters.
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }

            hash = hexString.toString();
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static final String dateNow() {
        // A new formatter is built per call. It uses the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date());
    }

    public static final String today() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());
    }

    /**
     * Cuts the name at the first ".png", then at the first ".jpg". "logo.png" gives "logo", and
     * "a.jpg.png" gives "a". The index must be above 0, so a name that starts with the extension
     * is kept as is.
     */
    public static final String drawableId(String img) {
        if(img.indexOf(".png") > 0 ) {
            img = img.substring(0, img.indexOf(".png"));
        }
        if(img.indexOf(".jpg") > 0 ) {
            img = img.substring(0, img.indexOf(".jpg"));
        }
        return img;
    }

    /**
     * Sentinels for an unset date and date-time. The date formatters compare only against the
     * date-time one.
     */
    public static final String dateBlank() {
        return "0000-00-00";
    }

    public static final String dateTimeBlank() {
        return "0000-00-00 00:00:00";
    }

    /**
     * getIdentifier returns 0 when no resource matches. -1 comes back only when the call throws,
     * for example when activity is null because the context was not an Activity.
     */
    public int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        int id = -1;
        try {
            id = this.activity.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Maps the two-digit months "01" to "12" to their string resources. Any other input, such as
     * "1" or "13", gives "". Needs an instance built from an Activity.
     */
    public String monthName(String input) {
        String output = "";
        switch (input) {
            case "01":
                output = this.activity.getResources().getString(R.string.january);
                break;
            case "02":
                output = this.activity.getResources().getString(R.string.february);
                break;
            case "03":
                output = this.activity.getResources().getString(R.string.march);
                break;
            case "04":
                output = this.activity.getResources().getString(R.string.april);
                break;
            case "05":
                output = this.activity.getResources().getString(R.string.may);
                break;
            case "06":
                output = this.activity.getResources().getString(R.string.june);
                break;
            case "07":
                output = this.activity.getResources().getString(R.string.july);
                break;
            case "08":
                output = this.activity.getResources().getString(R.string.august);
                break;
            case "09":
                output = this.activity.getResources().getString(R.string.september);
                break;
            case "10":
                output = this.activity.getResources().getString(R.string.october);
                break;
            case "11":
                output = this.activity.getResources().getString(R.string.november);
                break;
            case "12":
                output = this.activity.getResources().getString(R.string.december);
                break;
            default:
                break;
        }
        return output;
    }

    /**
     * Same mapping as monthName, using the short month strings; unknown input also gives "".
     */
    public String monthNameMin(String input) {
        String output = "";
        switch (input) {
            case "01":
                output = this.activity.getResources().getString(R.string.jan);
                break;
            case "02":
                output = this.activity.getResources().getString(R.string.feb);
                break;
            case "03":
                output = this.activity.getResources().getString(R.string.mar);
                break;
            case "04":
                output = this.activity.getResources().getString(R.string.apr);
                break;
            case "05":
                output = this.activity.getResources().getString(R.string.mays);
                break;
            case "06":
                output = this.activity.getResources().getString(R.string.jun);
                break;
            case "07":
                output = this.activity.getResources().getString(R.string.jul);
                break;
            case "08":
                output = this.activity.getResources().getString(R.string.aug);
                break;
            case "09":
                output = this.activity.getResources().getString(R.string.sep);
                break;
            case "10":
                output = this.activity.getResources().getString(R.string.oct);
                break;
            case "11":
                output = this.activity.getResources().getString(R.string.nov);
                break;
            case "12":
                output = this.activity.getResources().getString(R.string.dec);
                break;
            default:
                break;
        }
        return output;
    }

    /**
     * Splits the date part of "yyyy-MM-dd ..." and formats it by style. For "2024-03-05 14:30:00",
     * style 1 gives "5 <month> 2024", style 3 gives year 24, style 5 gives 2567 and style 7 gives
     * 67. Even styles use the short month name. Style 9 gives "05/03/2024", keeping the zero
     * padding that styles 1 to 8 drop, and any other style returns "".
     */
    public String dateDisplay(String input, int style) {
        String output = "";
        if (!input.equals(Func.dateTimeBlank())) {
            String[] tmp = input.split(" ");
            // A first word without two dashes throws ArrayIndexOutOfBoundsException, and a
            // non-numeric day or year throws NumberFormatException. Only the full blank date-time
            // is skipped, so "0000-00-00" alone yields day 0, an empty month and year 0 under
            // style 1.
            String[] date = tmp[0].split("-");
            String year = date[0];
            String month = date[1];
            String day = date[2];
            int d = Integer.parseInt(day);
            int y = Integer.parseInt(year);

            switch (style) {
                case 1:
                    output = String.format("%d %s %d", d, this.monthName(month), y);
                    break;
                case 2:
                    output = String.format("%d %s %d", d, this.monthNameMin(month), y);
                    break;
                case 3:
                    output = String.format("%d %s %d", d, this.monthName(month), (y - 2000));
                    break;
                case 4:
                    output = String.format("%d %s %d", d, this.monthNameMin(month), (y - 2000));
                    break;
                case 5:
                    output = String.format("%d %s %d", d, this.monthName(month), (y + 543));
                    break;
                case 6:
                    output = String.format("%d %s %d", d, this.monthNameMin(month), (y + 543));
                    break;
                case 7:
                    output = String.format("%d %s %d", d, this.monthName(month), (y - 1957));
                    break;
                case 8:
                    output = String.format("%d %s %d", d, this.monthNameMin(month), (y - 1957));
                    break;
                case 9:
                    output = String.format("%s/%s/%s", day,month, year);
                    break;
                default:
                    break;
            }
        }
        return output;
    }

    /**
     * Needs a space followed by "HH:mm:ss"; with no space or fewer than three time parts it
     * throws. For "2024-03-05 14:30:00", style 1 gives "14:30" and style 2 gives "14:30:00", while
     * other styles give "". Unlike dateDisplay, it does not check for the blank value.
     */
    public String timeDisplay(String input, int style) {
        String output = "";
        String[] tmp = input.split(" ");
        String[] time = tmp[1].split(":");
        String hour = time[0];
        String minute = time[1];
        String second = time[2];
        switch (style) {
            case 1:
                output = String.format("%s:%s", hour, minute);
                break;
            case 2:
                output = String.format("%s:%s:%s", hour, minute, second);
                break;
            default:
                break;
        }
        return output;
    }

    /**
     * Joins both parts with ", ", e.g. "5 <month> 2024, 14:30" for styles 1 and 1. The blank check
     * here makes an unset value give "" rather than a formatted zero time.
     */
    public String dateTimeDisplay(String input, int style_date, int style_time) {
        String output = "";
        if (!input.equals(Func.dateTimeBlank())) {
            String date = this.dateDisplay(input, style_date);
            String time = this.timeDisplay(input, style_time);
            output = String.format("%s, %s", date, time);
        }
        return output;
    }

    /**
     * True when every char passes Character.isDigit, which also accepts digits from other scripts.
     * An empty string gives true.
     */
    public boolean isDigit(String str) {
        char[] chrs = str.toCharArray();
        boolean isDigit = true;
        for (char chr: chrs) {
            if (!Character.isDigit(chr)) {
                isDigit = false;
                break;
            }
        }
        return isDigit;
    }

    /**
     * Rejects only digits, so spaces, punctuation and "" all count: "ab-c" gives true and "a1"
     * gives false.
     */
    public boolean isAlpha(String str) {
        char[] chrs = str.toCharArray();
        boolean isAlpha = true;
        for (char chr: chrs) {
            if (Character.isDigit(chr)) {
                isAlpha = false;
                break;
            }
        }
        return isAlpha;
    }
}
