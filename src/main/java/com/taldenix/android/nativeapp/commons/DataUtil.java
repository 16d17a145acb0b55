package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rules for the data the app shows and checks: API dates (UTC, "yyyy-MM-dd HH:mm:ss") in local
 * time and relative form, name lengths (a CJK or other wide character counts 2, any other 1),
 * and the input patterns the forms accept.
 */
public class DataUtil {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private static final Pattern NUMBER_PATTERN = Pattern.compile("^\\d+$");

    private static final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^\\+?\\d{5,20}$");

    // letters (any script), digits and underscores
    private static final Pattern UNAME_PATTERN = Pattern.compile("^[\\p{L}\\d_]+$");

    // as a user name, and spaces, dots and hyphens inside
    private static final Pattern NNAME_PATTERN = Pattern
            .compile("^[\\p{L}\\d_]([\\p{L}\\d_ .-]*[\\p{L}\\d_])?$");

    private static final Pattern URL_PATTERN = Pattern
            .compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    private static final Pattern TALDENIX_URL_PATTERN = Pattern
            .compile("^https?://([\\w-]+\\.)*taldenix\\.com(:\\d+)?([/?#].*)?$");

    private static final long MINUTE = 60 * 1000L;

    private static final long HOUR = 60 * MINUTE;

    private static final long DAY = 24 * HOUR;

    public static String getAlternativeString(String preferred, String alternative) {
        return TextUtils.isEmpty(preferred) ? alternative : preferred;
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean compareStrings(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * This throws on null. For example, "ab中" is 1 + 1 + 2 = 4 units.
     */
    public static int calculateUnameLength(String name) {
        int length = 0;
        for (int i = 0; i < name.length(); i++) {
            length += unitsOf(name.charAt(i));
        }
        return length;
    }

    /**
     * The longest beginning of name that is at most length units long.
     */
    public static String cutUnameByLength(String name, int length) {
        int units = 0;
        for (int i = 0; i < name.length(); i++) {
            units += unitsOf(name.charAt(i));
            // A wide character is never split. For example, "ab中文" with length 4 sums 1, 2, 4, 6,
            // exceeds the length at index 3, and returns "ab中".
            if (units > length) {
                return name.substring(0, i);
            }
        }
        return name;
    }

    private static int unitsOf(char c) {
        // Every char from U+2E80 up counts 2, including each surrogate half, so a character
        // outside the BMP counts 4.
        return c < 0x2E80 ? 1 : 2;
    }

    public static boolean validateUname(String name) {
        return name != null && UNAME_PATTERN.matcher(name).matches();
    }

    public static boolean validateNname(String name) {
        return name != null && NNAME_PATTERN.matcher(name).matches();
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean validateNumber(String number) {
        return number != null && NUMBER_PATTERN.matcher(number).matches();
    }

    public static boolean validatePhoneNumber(String number) {
        // Spaces and hyphens are removed before matching. For example, "12 34-56" becomes
        // "123456", which has 6 digits and passes.
        return number != null && PHONE_NUMBER_PATTERN.matcher(number.replaceAll("[ -]", ""))
                .matches();
    }

    public static boolean isUrl(String text) {
        // This matches only when the whole text is a URL; use matchUrl with find() to locate URLs
        // inside text.
        return text != null && URL_PATTERN.matcher(text).matches();
    }

    public static boolean isTaldenixUrl(String url) {
        // The host must end in taldenix.com followed by the end, a port, or one of / ? #, so
        // "taldenix.com.example" fails.
        return url != null && TALDENIX_URL_PATTERN.matcher(url).matches();
    }

    public static Matcher matchUrl(String text) {
        return URL_PATTERN.matcher(text);
    }

    /**
     * An API date (UTC) as a local "yyyy-MM-dd HH:mm:ss", moved by offsetHours; the text is
     * returned unchanged when it is not such a date.
     */
    public static String toLocalDateTimeString(String utcDate, int offsetHours) {
        try {
            // The offset moves the instant, which is then shown in the device zone. For example,
            // "10:00:00" UTC with offset 2 on a UTC+1 device gives "13:00:00".
            long time = utcFormat().parse(utcDate).getTime() + offsetHours * HOUR;
            return localFormat(DATE_TIME_PATTERN).format(new Date(time));
        } catch (Exception e) {
            // Null or unparsable text comes back as it was given.
            return utcDate;
        }
    }

    public static String toLocalDateTimeStringWithSecond(String utcDate) {
        return toLocalDateTimeString(utcDate, 0);
    }

    /**
     * An API date (UTC) in milliseconds, or 0 when it is not such a date.
     */
    public static long dateStringToLong(String utcDate) {
        try {
            return utcFormat().parse(utcDate).getTime();
        } catch (Exception e) {
            // 0 is also the epoch, so it cannot be told apart from a real date at that instant.
            return 0;
        }
    }

    /**
     * A number of milliseconds, or a local "yyyy-MM-dd HH:mm:ss" date in milliseconds; 0 when the
     * text is neither.
     */
    public static long toLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                // The fallback parses in the device zone, unlike dateStringToLong, which parses in
                // UTC.
                return localFormat(DATE_TIME_PATTERN).parse(text).getTime();
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    /**
     * A local date as "5m" under an hour, "3h" under a day, "2d" under a week, else as
     * "yyyy-MM-dd HH:mm".
     */
    public static String toRelativeDateTime(String localDate) {
        long ago = ago(localDate);
        // Future dates and unparsable text (ago below 0) fall through to the short form.
        if (ago >= 0 && ago < DAY * 7) {
            String relative = toRelative(ago);
            // A null here means at least a day. Days are truncated, so 50 hours gives "2d".
            return relative != null ? relative : (ago / DAY) + "d";
        }
        return toShortDateTime(localDate);
    }

    /**
     * As toRelativeDateTime, with no day form: a day or more gives "yyyy-MM-dd HH:mm".
     */
    public static String toRelativeDateTimeNew(String localDate) {
        // Future and unparsable dates also get the short form.
        String relative = toRelative(ago(localDate));
        return relative != null ? relative : toShortDateTime(localDate);
    }

    private static String toRelative(long ago) {
        if (ago >= 0 && ago < HOUR) {
            // The value is truncated, so 150000 ms gives "2m" and anything under a minute gives
            // "0m".
            return (ago / MINUTE) + "m";
        }
        if (ago >= 0 && ago < DAY) {
            return (ago / HOUR) + "h";
        }
        return null;
    }

    private static long ago(String localDate) {
        try {
            return System.currentTimeMillis()
                    - localFormat(DATE_TIME_PATTERN).parse(localDate).getTime();
        } catch (Exception e) {
            // -1 keeps unparsable text out of every relative form, since all of them need ago >=
            // 0.
            return -1;
        }
    }

    private static String toShortDateTime(String localDate) {
        try {
            return localFormat("yyyy-MM-dd HH:mm").format(
                    localFormat(DATE_TIME_PATTERN).parse(localDate));
        } catch (Exception e) {
            return localDate;
        }
    }

    /**
     * A date as "yyyy-MM-dd"; month is 1 to 12.
     */
    public static String toDateString(int year, int month, int day) {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * A moment as local "MM-dd HH:mm", for "updated at" labels.
     */
    public static String toTaldenixDateString(Date date) {
        return localFormat("MM-dd HH:mm").format(date);
    }

    /**
     * A stay time as the bucket label the analytics events group by.
     */
    public static String toUmengStayTimeString(long millis) {
        long seconds = millis / 1000;
        // Each lower bound is inclusive: 9999 ms gives "0-10s" and 10000 gives "10-30s". Negative
        // values give "0-10s".
        if (seconds < 10) {
            return "0-10s";
        } else if (seconds < 30) {
            return "10-30s";
        } else if (seconds < 60) {
            return "30-60s";
        } else if (seconds < 180) {
            return "1-3min";
        } else if (seconds < 600) {
            return "3-10min";
        }
        return ">10min";
    }

    /**
     * The great-circle distance in metres between two points given in degrees.
     */
    public static int getDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // This is the haversine formula with a 6371 km mean Earth radius, rounded to the metre.
        // Half the circumference (about 20,015 km) still fits in an int.
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private static SimpleDateFormat utcFormat() {
        // A new format is made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static SimpleDateFormat localFormat(String pattern) {
        // The format uses the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.US);
    }
}
