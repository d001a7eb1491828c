/*
 * Checks the shared helpers by calling them directly with edge inputs: JavaUtil's collection,
 * string, number and date helpers; Preconditions and where its failures point; HashCoder and
 * EquatableWeakRef; Observable's observer set; and ReactNativeJsonUtils in both directions. Each
 * test stands alone, and the locale check restores the default locale it changes.
 */
package com.melnevan.beam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.melnevan.beam.utils.asynctask.AsyncResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The utilities the app's other code rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void javaUtilComparesCopiesAndFormats() {
        // Null and empty both count as empty, but an array holding one null element does not.
        assertTrue(JavaUtil.isNullOrEmpty((List<String>) null));
        assertTrue(JavaUtil.isNullOrEmpty(new ArrayList<String>()));
        assertFalse(JavaUtil.isNullOrEmpty(Collections.singleton(1)));
        assertTrue(JavaUtil.isNullOrEmpty(new String[0]));
        assertFalse(JavaUtil.isNullOrEmpty(new String[]{null}));

        // The copy keeps [a, b] after c is added to the source, a null source gives an empty list,
        // and the writable copy of null accepts an add.
        List<String> source = new ArrayList<>(Arrays.asList("a", "b"));
        List<String> copy = JavaUtil.safeCopy(source);
        source.add("c");
        assertEquals(Arrays.asList("a", "b"), copy);
        assertTrue(JavaUtil.safeCopy((List<String>) null).isEmpty());
        JavaUtil.safeCopyWritable((List<String>) null).add("x");

        assertTrue(JavaUtil.objectsEqual(null, null));
        assertFalse(JavaUtil.objectsEqual("a", null));
        assertTrue(JavaUtil.stringsEqualCaseInsensitive("AbC", "abc"));
        assertTrue(JavaUtil.stringsEqualCaseInsensitive(null, null));
        assertFalse(JavaUtil.stringsEqualCaseInsensitive("a", null));
        assertFalse(JavaUtil.stringsEqual("a", "A"));

        // The null piece is skipped and the delimiter gets a space after it. With the flag true,
        // the delimiter is spaced on both sides and the empty string is skipped as well.
        assertEquals("a, b", JavaUtil.concatenateStringsWithDelimiter("a", null, "b", ",", false));
        assertEquals("a , b , c", JavaUtil.concatenateStringsWithDelimiter(",", true, "a", "", "b", "c"));
        // "0xff" parses to 255, and text that is not hex gives 0 instead of an error.
        assertEquals(255, JavaUtil.parseHexLong("0xff"));
        assertEquals(0, JavaUtil.parseHexLong("zz"));
        // A scheme-relative address gains https, while an address that already says http keeps it.
        assertEquals("https://x.test", JavaUtil.ensureHttpsPrefix("//x.test"));
        assertEquals("http://x.test", JavaUtil.ensureHttpsPrefix("http://x.test"));
        // Zero prints as "--". 1500000 with two decimals is "1.50M". 999 is below the first
        // suffix, so it prints as it is.
        assertEquals("--", JavaUtil.getSIFormattedNumber(0, 1));
        assertEquals("1.50M", JavaUtil.getSIFormattedNumber(1500000, 2));
        assertEquals("999", JavaUtil.getSIFormattedNumber(999, 2));
        assertArrayEquals(new int[]{1, 2, 3}, JavaUtil.concatenateArrays(new int[]{1}, null, new int[]{2, 3}));
        // The existing %20 and the raw space both end up as a plus, so the text is not encoded
        // twice.
        assertEquals("a+b+c", JavaUtil.ensureUrlEncoding("a%20b c", StandardCharsets.UTF_8));
        // Every bit of the flag must be set: 0x6 & 0x3 is 0x2, not 0x3.
        assertTrue(JavaUtil.containsFlag(0x6, 0x2));
        assertFalse(JavaUtil.containsFlag(0x6, 0x3));
        // The repeated 1 counts once, and asking for 5 of 3 values returns all 3.
        assertEquals(2, JavaUtil.selectUniqueRandomN(Arrays.asList(1, 1, 2, 3), 2).size());
        assertEquals(3, JavaUtil.selectUniqueRandomN(Arrays.asList(1, 2, 3), 5).size());

        // Only a boolean literal replaces the fallback.
        assertTrue(JavaUtil.tryParseBoolean("yes", true));
        // Null also gives the fallback, and "FALSE" parses regardless of its case.
        assertTrue(JavaUtil.tryParseBoolean(null, true));
        assertFalse(JavaUtil.tryParseBoolean("FALSE", true));
        // Dates for URLs keep ASCII digits whatever the device's language.
        Locale locale = Locale.getDefault();
        try {
            // Egyptian Arabic is a locale whose usual digits are not ASCII; the finally block puts
            // the old default back for the tests that follow.
            Locale.setDefault(Locale.forLanguageTag("ar-EG"));
            assertEquals("1970-01-01T00:00:00", JavaUtil.dateToUrlFormat(new Date(0)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Compares the printed forms, so a failure shows both arrays in full.
     */
    private static void assertArrayEquals(int[] expected, int[] actual) {
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }

    @Test
    public void preconditionsThrowAtTheirCaller() {
        // Valid input returns quietly, and the bounds are inclusive: 3 in the range 1 to 3 passes,
        // and so does 0.0 from 0.
        Preconditions.nonNull("x");
        Preconditions.intRange(1, 3, 3);
        Preconditions.floatRangeFrom(0, 0.0);
        RuntimeException error = assertThrows(RuntimeException.class, () -> Preconditions.nonEmpty(""));
        // The message is the name of the check that failed. The top stack frame names the test
        // class that made the call, once the regex has stripped the lambda's nested-class suffix.
        assertEquals("nonEmpty", error.getMessage());
        assertEquals(UtilsTest.class.getName(), error.getStackTrace()[0].getClassName().replaceAll("\\$.*", ""));
        assertThrows(RuntimeException.class, () -> Preconditions.nonEmpty(Collections.emptyList()));
        // -1 falls below a lower bound of 0, and 1.5 lies above an upper bound of 1.
        assertThrows(RuntimeException.class, () -> Preconditions.intRangeFrom(0, -1));
        assertThrows(RuntimeException.class, () -> Preconditions.floatRange(0, 1, 1.5));
        assertThrows(RuntimeException.class, () -> Preconditions.isTrue(false));
        // JavaUtil's own checks report JavaUtil's caller's call.
        RuntimeException nested = assertThrows(RuntimeException.class, () -> JavaUtil.ensureHttpsPrefix(""));
        assertEquals(JavaUtil.class.getName(), nested.getStackTrace()[0].getClassName());
    }

    @Test
    public void hashCodesAgreeWithEquality() {
        // Booleans hash to 1 and 0, and null hashes to 0. A long folds its high half into its low
        // one: 1L << 32 gives 1 ^ 0 = 1, and -1L gives 0xFFFFFFFF ^ 0xFFFFFFFF = 0. The double 1.0
        // has bits 0x3FF0000000000000, which fold to 0x3FF00000. 0.0f and -0.0f differ in their
        // sign bit, so their hashes differ.
        assertEquals(1, HashCoder.hashCode(true));
        assertEquals(0, HashCoder.hashCode(false));
        assertEquals(0, HashCoder.hashCode((Object) null));
        assertEquals(1, HashCoder.hashCode(1L << 32));
        assertEquals(0, HashCoder.hashCode(-1L));
        assertEquals(0x3FF00000, HashCoder.hashCode(1.0));
        assertNotEquals(HashCoder.hashCode(0.0f), HashCoder.hashCode(-0.0f));
        assertEquals(HashCoder.hashCodeLowercase("AbC"), HashCoder.hashCodeLowercase("abc"));
        assertEquals(0, HashCoder.hashCodeLowercase(null));

        // new String makes distinct objects, so equality is checked by content, not identity.
        // value stays in a local so the weak referent stays reachable during the asserts. Equality
        // also holds against a SoftReference to an equal string, but not against the raw string or
        // a reference to a different string.
        String value = new String("v");
        EquatableWeakRef<String> ref = new EquatableWeakRef<>(value);
        assertEquals(ref, new EquatableWeakRef<>(new String("v")));
        assertEquals(ref, new java.lang.ref.SoftReference<>("v"));
        assertEquals(value.hashCode(), ref.hashCode());
        assertNotEquals(ref, "v");
        assertNotEquals(ref, new EquatableWeakRef<>("w"));
    }

    @Test
    public void observablesNotifyEachLiveObserverOnce() {
        Observable<String> observable = new Observable<String>() {
        };
        List<String> seen = new ArrayList<>();
        IObserver<String> observer = result -> seen.add(result.getResult());
        // Adding the same observer again returns false. After removal the second notification is
        // not seen, so seen holds only "first".
        assertTrue(observable.addObserver(observer));
        assertFalse(observable.addObserver(observer));
        observable.notifyObservers(new AsyncResult<>("first", this, null));
        assertTrue(observable.removeObserver(observer));
        observable.notifyObservers(new AsyncResult<>("second", this, null));
        assertEquals(Collections.singletonList("first"), seen);

        // Two distinct observers are both kept, and clearObservers drops them all.
        observable.addObserver(observer);
        observable.addObserver(result -> seen.add("other"));
        assertEquals(2, observable.getObservers().size());
        observable.clearObservers();
        assertTrue(observable.getObservers().isEmpty());
    }

    @Test
    public void reactNativeJsonUtilsConvertBothWays() throws Exception {
        // 12345678901 is beyond int range and comes back as the string "12345678901", while 3
        // stays an int. Nested arrays and maps keep their shape, and null as a map value or as an
        // array element reads as ReadableType.Null.
        JSONObject json = new JSONObject("{\"s\":\"x\",\"i\":3,\"d\":1.5,\"b\":true,\"l\":12345678901,"
                + "\"o\":{\"n\":[1,\"two\",[false],{\"k\":null},null]}}");
        WritableMap map = ReactNativeJsonUtils.convertJsonToMap(json);
        assertEquals("x", map.getString("s"));
        assertEquals(3, map.getInt("i"));
        assertEquals(1.5, map.getDouble("d"), 0);
        assertTrue(map.getBoolean("b"));
        assertEquals("12345678901", map.getString("l"));
        ReadableArray nested = map.getMap("o").getArray("n");
        assertEquals(ReadableType.Number, nested.getType(0));
        assertEquals("two", nested.getString(1));
        assertFalse(nested.getArray(2).getBoolean(0));
        assertEquals(ReadableType.Null, nested.getMap(3).getType("k"));
        assertEquals(ReadableType.Null, nested.getType(4));

        WritableMap back = new WritableNativeMap();
        back.putInt("n", 3);
        back.putNull("none");
        WritableArray list = new WritableNativeArray();
        list.pushString("a");
        list.pushNull();
        list.pushMap(new WritableNativeMap());
        back.putArray("list", list);
        // Going the other way, the int 3 becomes the double 3.0 and a map null becomes
        // JSONObject.NULL. An array null tests as null, and the empty map converts to an empty
        // object whose round trip has no keys.
        JSONObject converted = ReactNativeJsonUtils.convertMapToJson(back);
        assertEquals(3.0, converted.get("n"));
        assertEquals(JSONObject.NULL, converted.get("none"));
        JSONArray array = converted.getJSONArray("list");
        assertEquals(3, array.length());
        assertEquals("a", array.get(0));
        assertTrue(array.isNull(1));
        ReadableMap empty = ReactNativeJsonUtils.convertJsonToMap(array.getJSONObject(2));
        assertFalse(empty.keySetIterator().hasNextKey());
    }
}
