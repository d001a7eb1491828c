/*
 * Static helpers for the rest of the app: null-tolerant equality, parsing with fallbacks, string
 * joining and array concatenation, URL encoding and https prefixing, date and refresh-window
 * checks, price and SI-number formatting, defensive collection copies, random sampling and byte
 * conversion. The methods don't call each other except for the overloads that delegate, and the
 * only state is static final fields. Several of those fields, such as the millisecond spans, the
 * prefixes and the non-breaking space, feed the methods below. Bad arguments go to Preconditions,
 * which throws an unchecked exception at the caller. Most parse and encoding helpers instead
 * swallow errors and return a fallback, 0, null or their input.
 */
package com.melnevan.beam.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.Collator;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * General Java Util methods/constants
 */
public class JavaUtil {

    private final static String TAG = JavaUtil.class.getSimpleName();

    public static final long MIN_IN_MILLISECONDS = 60 * 1000;
    public static final long HOUR_IN_MILLISECONDS = MIN_IN_MILLISECONDS * 60;
    public static final long DAY_IN_MILLISECONDS = HOUR_IN_MILLISECONDS * 24;
    public static final long WEEK_IN_MILLISECONDS = DAY_IN_MILLISECONDS * 7;
    /**
     * A fixed 30-day month, unlike MAX_MONTH_DAYS_IN_MILLISECONDS below.
     */
    public static final long MONTH_IN_MILLISECONDS = DAY_IN_MILLISECONDS * 30;
    /**
     * 31 days, the longest calendar month; isDateWithinLastMonth measures against this span so any
     * whole calendar month fits inside it.
     */
    public static final long MAX_MONTH_DAYS_IN_MILLISECONDS = DAY_IN_MILLISECONDS * 31;

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * U+00A0, written in place of ordinary spaces by replaceSpacesWithNonBreakSpaces so text
     * doesn't wrap there.
     */
    public static final char NON_BREAKING_SPACE = (char) 0x00A0;

    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";

    /**
     * Both cases are checked by parseHexLong before it strips two characters.
     */
    public static final String HEX_PREFIX = "0x";
    public static final String HEX_PREFIX_UPPER = "0X";

    public static final Date MIN_DATE = new Date(100, 1, 1);
    /**
     * Placeholder that getSIFormattedNumber returns for exactly zero.
     */
    private static final String noValue = "--";

    /** A Runnable which does nothing. */
    public static final Runnable NO_OP = () -> {};

    /**
     * Takes the segment after the last dot of the binary name, so a nested class keeps its outer
     * prefix: com.example.Outer$Inner gives Outer$Inner.
     */
    public static String getShortClassName(Class type) {
        String[] parts = type.getName().split("\\.");
        return parts[parts.length - 1];
    }

    /** 2 Objects are either both null or equal */
    public static boolean objectsEqual(@Nullable Object o1, @Nullable Object o2) {
        // The same-reference test covers both-null and identical objects; otherwise equals is
        // asked only of a non-null o1, so a null o1 with a non-null o2 gives false.
        return (o1 == null && o2 == null) || o1 == o2 || (o1 != null && o1.equals(o2));
    }

    /** 2 Strings are either both null or equal */
    public static boolean stringsEqual(String str1, String str2) {
        return str1 == str2 || stringsEqualNonNull(str1, str2);
    }

    /** 2 Strings are both non-null and equal */
    public static boolean stringsEqualNonNull(String str1, String str2) {
        return str1 != null && str2 != null && str1.equals(str2);
    }

    /** 2 Strings are either both null or equal (case-insensitive) */
    public static boolean stringsEqualCaseInsensitive(String str1, String str2) {
        return str1 == str2 || stringsEqualNonNullCaseInsensitive(str1, str2);
    }

    /** 2 Strings are both non-null and equal (case-insensitive) */
    public static boolean stringsEqualNonNullCaseInsensitive(String str1, String str2) {
        return str1 != null && str2 != null && str1.equalsIgnoreCase(str2);
    }

    public static boolean tryParseBoolean(String str, boolean fallback) {
        boolean ret = fallback;
        try {
            // parseBoolean never throws and reads anything but "true" as false, so only the two
            // literals replace the fallback.
            if ("true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str)) {
                ret = Boolean.parseBoolean(str);
            }
        }
        catch (Exception t) {}
        return ret;
    }

    public static int tryParseInteger(String str, int fallback) {
        int ret = fallback;
        try {
            // Any parse failure, including null, blank or out-of-range text such as "2147483648",
            // leaves the fallback.
            ret = Integer.parseInt(str);
        }
        catch (Exception t) {}
        return ret;
    }

    public static long tryParseLong(String str, long fallback) {
        long ret = fallback;
        try {
            ret = Long.parseLong(str);
        }
        catch (Exception t) {}
        return ret;
    }

    public static double tryParseDouble(String str, double fallback) {
        double ret = fallback;
        try {
            // Double.parseDouble also accepts forms like " 1.5 ", "1e3" and "NaN", which replace
            // the fallback; null throws and keeps it.
            ret = Double.parseDouble(str);
        }
        catch (Exception t) {}
        return ret;
    }

    public static UUID tryParseUUID(String str, UUID fallback) {
        UUID ret = fallback;
        try {
            // Only IllegalArgumentException is caught, so a null string makes UUID.fromString
            // throw NullPointerException out of this method.
            ret = UUID.fromString(str);
        }
        catch (IllegalArgumentException e) {}
        return ret;
    }

    /** Supports hex strings of optional 0x or 0X prefix */
    public static long parseHexLong(String num) {
        // Null or empty text yields 0 without logging.
        if ( TextUtils.isEmpty(num) ) {
            return 0;
        }

        if ( num.startsWith(HEX_PREFIX) || num.startsWith(HEX_PREFIX_UPPER) ) {
            num = num.substring(2); // strip 0x prefix
        }

        long ret = 0;

        try {
            // Radix 16 after the optional prefix is gone: "0xFF" and "ff" both give 255, while bad
            // digits or a value outside the signed long range are logged and give 0.
            ret = Long.parseLong(num, 16);
        }
        catch (Exception e) {
            Log.e(TAG, "parseHexLong: failed to parse " + num);
        }

        return ret;
    }

    /**
     * Concatenates the non-empty strings of 3 strings with a delimiter followed by a space
     */
    public static String concatenateStringsWithDelimiter(String str1, String str2, String str3, @NonNull @Size(min = 1) String delim, boolean includeSpacesAroundDelim) {
        return concatenateStringsWithDelimiter(delim, includeSpacesAroundDelim, str1, str2, str3);
    }

    /**
     * Concatenates the non-empty strings of an arbitrary sized vector with a delimiter followed by a space,
     * optionally also preceded by a space
     */
    public static String concatenateStringsWithDelimiter(@NonNull @Size(min = 1) String delim, boolean includeSpacesAroundDelim, String...strings) {
        // Throws PreconditionException for a null or empty delimiter before any joining.
        Preconditions.nonEmpty(delim);

        // The delimiter always gets a trailing space and a leading one only on request: ","
        // becomes ", " or " , ".
        delim = (includeSpacesAroundDelim ? " " : "") + delim + " ";
        StringBuilder stringBuilder = new StringBuilder();

        if ( strings.length == 0 ) {
            return "";
        }

        // Null and empty entries are skipped and the delimiter goes only between kept strings, so
        // ("a", null, "", "b") with "," and no leading space gives "a, b".
        for (String str : strings) {
            if ( TextUtils.isEmpty(str) ) {
                continue;
            }

            if ( stringBuilder.length() > 0 ) {
                stringBuilder.append(delim);
            }

            stringBuilder.append(str);
        }

        return stringBuilder.toString();
    }

    /**
     * Primitive array concatenation methods
     */

    public static int[] concatenateArrays(int[]...arrays) {
        // A null varargs array yields an empty array; null elements are skipped in both passes.
        if ( arrays == null ) {
            return new int[0];
        }

        // The first pass sizes the result exactly and the second copies each array at the running
        // offset: {1,2}, null, {3} gives {1,2,3}.
        int totalSize = 0;

        for ( int[] array : arrays ) {
            if ( array == null ) {
                continue;
            }

            totalSize += array.length;
        }

        int[] ret = new int[totalSize];
        int i = 0;

        for ( int[] arr : arrays ) {
            if ( arr == null ) {
                continue;
            }

            System.arraycopy(arr, 0, ret, i, arr.length);
            i += arr.length;
        }

        return ret;
    }

    // region Encoding

    @NonNull
    public static String ensureUrlEncoding(String url, @NonNull Charset charset) {
        Preconditions.nonNull(charset);

        // Null or empty input returns "" rather than null.
        if ( TextUtils.isEmpty(url) ) {
            return "";
        }
        else {
            try {

                // encode & decode to ensure characters are properly encoded/escaped: must decode first or there will be double encodings in some cases
                url = URLDecoder.decode(url, charset.name());
                // URLEncoder applies form encoding to the whole string, escaping ':' and '/' and
                // turning spaces into '+': "a%20b" decodes to "a b" and re-encodes as "a+b".
                url = URLEncoder.encode(url, charset.name());
            }
            catch (UnsupportedEncodingException e) {
                // On an unsupported charset the result is whichever of the original or decoded
                // form was reached; an IllegalArgumentException from a malformed escape such as
                // "%zz" is not caught here.
                Log.e(TAG, "Failed to decode/encode URL: " + url);
            }
        }

        return url;
    }

    // endregion

    // region Dates

    public static Date convertToUTC(Date date) {
        Date newDate = null;

        if ( date != null ) {
            TimeZone tz = TimeZone.getDefault();
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Subtracts the default zone's offset at that instant, daylight saving included: in a
            // UTC+2 zone the result is two hours earlier, so shown in local time it reads as the
            // original's UTC wall time. A null date gives null.
            c.add(Calendar.MILLISECOND, -tz.getOffset(date.getTime()));
            newDate = c.getTime();
        }

        return newDate;
    }

    @NonNull
    public static String replaceSpacesWithNonBreakSpaces(@NonNull String text) {
        Preconditions.nonNull(text);
        // Only U+0020 is replaced; tabs, newlines and other whitespace stay as they are.
        return text.replace(' ', NON_BREAKING_SPACE);
    }

    // endregion

    // region Sorting

    /** Compare using the user's locale; empty strings sort last */
    public static int stringCompareUserLocale(@Nullable String str1, @Nullable String str2) {
        // Null and empty are treated alike and sort after any non-empty string, e.g. ("", "a")
        // gives 1; non-empty pairs use the default-locale Collator, which can order differently
        // from String.compareTo.
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return 0;
        }
        else if (TextUtils.isEmpty(str1)) {
            return 1;
        }
        else if (TextUtils.isEmpty(str2)) {
            return -1;
        }

        return Collator.getInstance().compare(str1, str2);
    }

    // endregion

    // region Time

    public static boolean isDateWithinLastMonth(Date date) {
        if ( date == null ) {
            return false;
        }

        // Elapsed milliseconds since date; a future date is negative and rejected, and the 31-day
        // bound is exclusive, so exactly 31 days ago gives false.
        long msAgo = (new Date()).getTime() - date.getTime();

        if ( msAgo < 0 ) {
            return false;
        }
        else {
            return msAgo < MAX_MONTH_DAYS_IN_MILLISECONDS;
        }
    }

    public static boolean isDateWithinLastWeek(Date date) {
        if ( date == null ) {
            return false;
        }

        // Same test as isDateWithinLastMonth with an exclusive seven-day bound.
        long msAgo = (new Date()).getTime() - date.getTime();

        if ( msAgo < 0 ) {
            return false;
        }
        else {
            return msAgo < JavaUtil.WEEK_IN_MILLISECONDS;
        }
    }

    public static boolean isDateWithinYesterday(Date date) {
        if ( date == null ) {
            return false;
        }

        // Compares calendar year and day-of-year in the default zone rather than a 24-hour span,
        // so a time minutes after midnight today is not yesterday. Calendar.add handles the year
        // turnover: on January 1, yesterday falls in the previous year.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);

        int yesterdayYear = yesterday.get(Calendar.YEAR);
        int yesterdayDoy = yesterday.get(Calendar.DAY_OF_YEAR);
        int calActivityYear = dateCalendar.get(Calendar.YEAR);
        int calActivityDoy = dateCalendar.get(Calendar.DAY_OF_YEAR);

        return yesterdayYear == calActivityYear && yesterdayDoy == calActivityDoy;
    }

    public static String dateToUrlFormat(Date value) {
        if ( value == null ) {
            return null;
        }

        // A new formatter on each call, so no formatter state is shared between calls; the GMT
        // output has no zone designator or milliseconds. A null value gives null.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(value);
    }

    // endregion

    // region Collections

    public static <T> boolean isNullOrEmpty(Iterable<T> collection) {
        // Emptiness is tested by asking a fresh iterator for a first element, so it works for any
        // Iterable without a size.
        return collection == null || !collection.iterator().hasNext();
    }

    public static <T> boolean isNullOrEmpty(T[] collection) {
        return (collection == null || collection.length == 0);
    }

    // endregion

    // region Refresh

    // in milliseconds
    public static boolean shouldRefresh(Date timeToRefresh, long timeUntilRefresh) {
        if ( timeToRefresh == null)
            return true;

        Date now = new Date();
        // Returns true when the date is null or strictly more than timeUntilRefresh ms have passed
        // since it: a date 10 minutes ago with 5 * MIN_IN_MILLISECONDS refreshes, one 3 minutes
        // ago logs and returns false. A future date gives a negative diff.
        long diff = now.getTime() - timeToRefresh.getTime();

        if ( diff > timeUntilRefresh) {
            return true;
        }
        else {
            Log.i(TAG, "less than lifetime, should not refresh");
            return false;
        }
    }

    // endregion

    // region Price

    /**
     * Given a price & currency code, produce a price string. handles when price or currency are blank.
     *
     * @param price - price
     * @param currency - 3-letter currency code
     * @return String with price + currency symbol
     */
    @NonNull
    public static String getPriceText(BigDecimal price, String currency) {
        // Special handling for null/empty 'unloaded' price
        if (price == null || TextUtils.isEmpty(currency) ) {
            // A null price or empty currency gives "" instead of formatted text.
            return "";
        }
        else {
            NumberFormat priceFormat = NumberFormat.getCurrencyInstance();
            // Currency.getInstance throws IllegalArgumentException for a code it doesn't know;
            // symbol placement and separators follow the default locale.
            priceFormat.setCurrency(Currency.getInstance(currency));
            return priceFormat.format(price);
        }
    }

    /** Converts a float to a BigDecimal rounded half-up to the given number of decimal places */
    @NonNull
    public static BigDecimal getBigDecimalFromFloat(float value, int decimalPlaces) {
        // new BigDecimal(float) widens to double and keeps its exact binary value, so 0.1f starts
        // as 0.100000001490116...; setScale then rounds HALF_UP, e.g. 1.5f with 0 places gives 2.
        BigDecimal ret = new BigDecimal(value);
        ret = ret.setScale(decimalPlaces, RoundingMode.HALF_UP);
        return ret;
    }

    // endregion

    // region Safe copies

    @NonNull
    public static <T> Collection<T> safeCopy(@Nullable Collection<T> collection) {
        // Null gives an immutable empty collection; otherwise a new mutable, shallow copy, so
        // later changes to the source aren't seen.
        return collection == null ? Collections.<T>emptyList() : new ArrayList<>(collection);
    }

    @NonNull
    public static <T> List<T> safeCopy(@Nullable List<T> list) {
        return list == null ? Collections.<T>emptyList() : new ArrayList<>(list);
    }

    @NonNull
    public static <K, V> Map<K, V> safeCopy(@Nullable Map<K, V> map) {
        return map == null ? Collections.<K, V>emptyMap() : new HashMap<>(map);
    }

    @NonNull
    public static <T> List<T> safeCopyWritable(@Nullable List<T> list) {
        // Unlike safeCopy(List), null yields a new ArrayList, so the result can always be written.
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    @NonNull
    public static <V> Set<V> safeCopy(@Nullable Set<V> set) {
        // Copies into a HashSet, so the source's iteration order, e.g. from a LinkedHashSet, is
        // not kept.
        return set == null ? Collections.<V>emptySet() : new HashSet<>(set);
    }

    // endregion

    @NonNull
    public static String ensureHttpsPrefix(@NonNull @Size(min = 1) String url) {
        Preconditions.nonEmpty(url);

        if ( !url.startsWith(HTTPS_PREFIX) && !url.startsWith(HTTP_PREFIX) ) {
            if ( url.startsWith("//") ) {
                url = HTTPS_PREFIX + url.substring(2);
            }
            else {
                url = HTTPS_PREFIX + url;
            }
        }

        return url;
    }

    /**
     * Selection of unique random n items from a list.
     *
     * @param source source collection to select elements from
     * @param n how many elements to select
     * @return unordered but unique random selection from source collection
     */
    public static <T> List<T> selectUniqueRandomN(List<T> source, int n) {
        Random random = new Random();
        Set<T> outcome = new HashSet<T>();
        // Duplicates are dropped by equals and hashCode first, so the result never repeats an
        // element.
        List<T> input = new ArrayList<T>(new HashSet<T>(source)); // Clean duplicates in input using Set
        int size = input.size();

        // With more distinct elements than n, each draw removes a random index from the shrinking
        // list, so n draws give n distinct items: [a, a, b, c] with n = 2 returns two of a, b, c.
        // Otherwise every distinct element is returned; n of zero or less gives an empty list.
        if (size > n) {
            while(outcome.size() < n) {
                // Select a random index
                int selection = random.nextInt(size);
                T selected = input.remove(selection);
                size--;
                outcome.add(selected);
            }
        } else
            outcome.addAll(source);

        // Order comes from the HashSet, not from the draws.
        return new ArrayList<T>(outcome);
    }

    public static String getSIFormattedNumber(double value, @IntRange(from = 0) int numDecimals) {
        // A negative numDecimals throws PreconditionException.
        Preconditions.intRangeFrom(0, numDecimals);

        String normalSuffix = "";
        String lower = "";
        double divisor = 1;
        String formatNoSuffix = "%.0f%s";
        String formatWithSuffix = "%." + numDecimals + "f%s";
        String format = formatNoSuffix;

        // Exactly zero, -0.0 included, returns "--".
        if ( value == 0 ) {
            return noValue;
        }

        //normal
        if ( value < 1000 ) {
            lower = normalSuffix;
            format = formatNoSuffix;
            divisor = 1;
        }
        //Kilo
        else if ( value >= 1000 && value < 1000000 ) {
            lower = "k";
            format = formatWithSuffix;
            divisor = 1000d;

        }
        //Mega
        else if ( value >= 1000000 && value < 1000000000 ) {
            lower = "M";
            format = formatWithSuffix;
            divisor = 1000000;

        }
        //Giga
        else if ( value >= 1000000000 && value < 1000000000000l ) {
            lower = "G";
            format = formatWithSuffix;
            divisor = 1000000000;

        }
        //Tera
        else {
            // Anything from 10^12 up uses the T suffix.
            lower = "T";
            format = formatWithSuffix;
            divisor = 1000000000000l;
        }

        value = value / divisor;

        // String.format uses the default locale, so 1500 with one decimal gives "1.5k" or "1,5k"
        // depending on it.
        return String.format(format, value, lower);
    }

    public static byte[] toByteArray(String value, Encoding encoding) {
        byte[] bytes = null;
        try {
            // Returns null if the runtime doesn't support the charset name. UTF16 goes through
            // Java's "UTF-16" encoder, which prepends a big-endian byte-order mark, while UTF16LE
            // writes none.
            bytes = value.getBytes(encoding.getName());
        }
        catch (UnsupportedEncodingException e) {}

        return bytes;
    }

    public static byte[] toByteArray(long value) {
        // Eight bytes, least significant first: 1 gives {1,0,0,0,0,0,0,0}.
        return ByteBuffer.allocate(Long.SIZE / 8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
    }

    /** Is flagTo0Xint in flagSum0XInt? */
    public static boolean containsFlag(int flagSum0XInt, int flagTo0Xint) {
        // True only if every bit of the flag is set in the sum: 0b0110 contains 0b0100 but not
        // 0b0101, and a zero flag is always contained.
        return ((flagSum0XInt & flagTo0Xint) == flagTo0Xint);
    }

    public static <T> T defaultIfNull(T val, T defaultVal) {
        return val != null ? val : defaultVal;
    }

    /**
     * Charset names that toByteArray passes to String.getBytes.
     */
    public enum Encoding {
        UTF8("UTF-8"),
        UTF16("UTF-16"),
        UTF16LE("UTF-16LE"); // LE = "little-endian"

        String valueName = null;

        Encoding(String encodingName) {
            valueName = encodingName;
        }

        public String getName() {
            return valueName;
        }
    }
}
