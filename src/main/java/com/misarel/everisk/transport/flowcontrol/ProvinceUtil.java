/*
 * Converts two kinds of location input into a six-digit province code string. It looks them up in
 * two static tables that are filled once in the class's static initializer. One lookup takes a
 * numeric city code string and matches it exactly against the city table. The other takes a
 * province name, keeps its first two characters and matches those against the name table. Every
 * value in the city table also appears in the name table, so both paths yield comparable codes.
 * Missing input returns UNKNOWN_CODE, while unmatched input or an exception returns OTHER_CODE, so
 * neither method returns null or throws.
 */
package com.misarel.everisk.transport.flowcontrol;

import android.text.TextUtils;

import com.misarel.everisk.util.EveriskLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, and all of its state lives in the two maps below. Callers use the
 * static methods directly, and results never depend on an instance.
 */
public final class ProvinceUtil {
    /**
     * Exact-match table from city code strings to province codes, where the city codes are two to
     * four digits with no padding. Many city keys point to one province. The map is written only
     * in the static block and only read afterwards, so lookups from any thread see the same fixed
     * contents once the class has been initialised.
     */
    private static final Map<String, String> cityCodeProvinceCodeMap = new HashMap();
    /**
     * Table from two-character province name prefixes to province codes, plus two entries whose
     * values equal UNKNOWN_CODE and OTHER_CODE. Every key must be exactly two characters long,
     * because getProvinceCodeFromProv cuts its input to two characters before the lookup, so a
     * longer key could never match.
     */
    private static final Map<String, String> provinceProvinceCodeMap = new HashMap();
    /**
     * Returned when input is present but matches no key, or when the lookup throws. For example,
     * city code "9021" lies just past the "9001" to "9020" run and so gets this value.
     */
    public static final String OTHER_CODE = "990000";
    /**
     * Returned only when the input itself is missing: a null city code, or a null or empty
     * province name.
     */
    public static final String UNKNOWN_CODE = "000000";

    /**
     * Works by exact string match with no trimming or number parsing. "131" gives "110000", while
     * " 131" or "0131" fall through to OTHER_CODE. Callers that need to tell missing input from
     * unrecognised input can compare the result with the two public constants.
     */
    public static String getProvinceCodeFromCityCode(String cityCode) {
        try {
            // Checked before the map is touched, so a missing code is reported as UNKNOWN_CODE. A
            // HashMap accepts a null key, so without this check null would simply miss and come
            // back as OTHER_CODE, mixed in with unrecognised codes.
            if (cityCode == null) {
                return UNKNOWN_CODE;
            }
            // Calling containsKey before get keeps the result non-null. Every stored value is a
            // non-null literal, so a key that is present always yields a real code.
            if (cityCodeProvinceCodeMap.containsKey(cityCode)) {
                return cityCodeProvinceCodeMap.get(cityCode);
            }
            // A non-null code that is absent from the table lands here, for example "9021" or any
            // code with surrounding spaces.
            return OTHER_CODE;
        } catch (Exception ex) {
            // Any exception is logged and mapped to OTHER_CODE, so callers need no try block of
            // their own around this call.
            EveriskLog.e(ex);
            return OTHER_CODE;
        }
    }

    /**
     * Only the first two characters of the name count. "广东省" is cut to "广东" and returns "440000",
     * and "黑龙江省" is cut to "黑龙" and returns "230000". Any text after the first two characters is
     * ignored, so two names sharing a prefix always get the same code.
     */
    public static String getProvinceCodeFromProv(String baiduProvince) {
        try {
            // TextUtils.isEmpty is true for both null and a zero-length string, so either case
            // yields UNKNOWN_CODE before substring can run.
            if (TextUtils.isEmpty(baiduProvince)) {
                return UNKNOWN_CODE;
            }
            // A one-character name makes substring(0, 2) throw StringIndexOutOfBoundsException.
            // The catch below logs that exception, and control then reaches the OTHER_CODE return
            // after the try.
            String prov = baiduProvince.substring(0, 2);
            // Logs the truncated prefix rather than the full input, so the log shows exactly the
            // key that is looked up.
            EveriskLog.d("getProvinceCodeFromProv method , baiduProvince = " + prov);
            // Unlike the city lookup, a miss here does not return inside the try. Control falls to
            // the single OTHER_CODE return after the catch, which also serves the exception path.
            if (provinceProvinceCodeMap.containsKey(prov)) {
                // Reached only after containsKey succeeds, so the result is one of the literal
                // codes stored in the static block, including "000000" or "990000" for the two
                // special name keys.
                return provinceProvinceCodeMap.get(prov);
            }
        } catch (Exception e) {
            // The exception is dropped after logging so callers always receive a code string.
            EveriskLog.e(e);
        }
        // Reached on a map miss and after any caught exception, but not on empty input, which
        // returned earlier.
        return OTHER_CODE;
    }

    static {
        // Fills both tables once, when the class is initialised and before any static method can
        // run; no other code writes to them. Entries are grouped by province code in ascending
        // order, but HashMap keeps no order, so the grouping only helps reading. A repeated key
        // keeps only its last value, so each new entry needs a key not already present.
        cityCodeProvinceCodeMap.put("131", "110000");
        cityCodeProvinceCodeMap.put("332", "120000");
        cityCodeProvinceCodeMap.put("148", "130000");
        cityCodeProvinceCodeMap.put("149", "130000");
        cityCodeProvinceCodeMap.put("150", "130000");
        cityCodeProvinceCodeMap.put("151", "130000");
        cityCodeProvinceCodeMap.put("191", "130000");
        cityCodeProvinceCodeMap.put("207", "130000");
        cityCodeProvinceCodeMap.put("208", "130000");
        cityCodeProvinceCodeMap.put("264", "130000");
        cityCodeProvinceCodeMap.put("265", "130000");
        cityCodeProvinceCodeMap.put("266", "130000");
        cityCodeProvinceCodeMap.put("307", "130000");
        cityCodeProvinceCodeMap.put("176", "140000");
        cityCodeProvinceCodeMap.put("237", "140000");
        cityCodeProvinceCodeMap.put("238", "140000");
        cityCodeProvinceCodeMap.put("290", "140000");
        cityCodeProvinceCodeMap.put("327", "140000");
        cityCodeProvinceCodeMap.put("328", "140000");
        cityCodeProvinceCodeMap.put("355", "140000");
        cityCodeProvinceCodeMap.put("356", "140000");
        cityCodeProvinceCodeMap.put("357", "140000");
        cityCodeProvinceCodeMap.put("367", "140000");
        cityCodeProvinceCodeMap.put("368", "140000");
        // City keys for one province are not contiguous. This group mixes two-digit and
        // three-digit keys, so a province cannot be inferred from a key range and each key must be
        // listed.
        cityCodeProvinceCodeMap.put("61", "150000");
        cityCodeProvinceCodeMap.put("62", "150000");
        cityCodeProvinceCodeMap.put("63", "150000");
        cityCodeProvinceCodeMap.put("64", "150000");
        cityCodeProvinceCodeMap.put("123", "150000");
        cityCodeProvinceCodeMap.put("168", "150000");
        cityCodeProvinceCodeMap.put("169", "150000");
        cityCodeProvinceCodeMap.put("229", "150000");
        cityCodeProvinceCodeMap.put("230", "150000");
        cityCodeProvinceCodeMap.put("283", "150000");
        cityCodeProvinceCodeMap.put("297", "150000");
        cityCodeProvinceCodeMap.put("321", "150000");
        cityCodeProvinceCodeMap.put("58", "210000");
        cityCodeProvinceCodeMap.put("59", "210000");
        cityCodeProvinceCodeMap.put("60", "210000");
        cityCodeProvinceCodeMap.put("166", "210000");
        cityCodeProvinceCodeMap.put("167", "210000");
        cityCodeProvinceCodeMap.put("184", "210000");
        cityCodeProvinceCodeMap.put("227", "210000");
        cityCodeProvinceCodeMap.put("228", "210000");
        cityCodeProvinceCodeMap.put("280", "210000");
        cityCodeProvinceCodeMap.put("281", "210000");
        cityCodeProvinceCodeMap.put("282", "210000");
        cityCodeProvinceCodeMap.put("319", "210000");
        cityCodeProvinceCodeMap.put("320", "210000");
        cityCodeProvinceCodeMap.put("351", "210000");
        cityCodeProvinceCodeMap.put("51", "220000");
        cityCodeProvinceCodeMap.put("52", "220000");
        cityCodeProvinceCodeMap.put("53", "220000");
        cityCodeProvinceCodeMap.put("54", "220000");
        cityCodeProvinceCodeMap.put("55", "220000");
        cityCodeProvinceCodeMap.put("56", "220000");
        cityCodeProvinceCodeMap.put("57", "220000");
        cityCodeProvinceCodeMap.put("165", "220000");
        cityCodeProvinceCodeMap.put("183", "220000");
        cityCodeProvinceCodeMap.put("38", "230000");
        cityCodeProvinceCodeMap.put("39", "230000");
        cityCodeProvinceCodeMap.put("40", "230000");
        cityCodeProvinceCodeMap.put("41", "230000");
        cityCodeProvinceCodeMap.put("42", "230000");
        cityCodeProvinceCodeMap.put("43", "230000");
        cityCodeProvinceCodeMap.put("44", "230000");
        cityCodeProvinceCodeMap.put("45", "230000");
        cityCodeProvinceCodeMap.put("46", "230000");
        cityCodeProvinceCodeMap.put("47", "230000");
        cityCodeProvinceCodeMap.put("48", "230000");
        cityCodeProvinceCodeMap.put("49", "230000");
        cityCodeProvinceCodeMap.put("50", "230000");
        // A province can have just one city key. Here only "289" maps to 310000.
        cityCodeProvinceCodeMap.put("289", "310000");
        cityCodeProvinceCodeMap.put("160", "320000");
        cityCodeProvinceCodeMap.put("161", "320000");
        cityCodeProvinceCodeMap.put("162", "320000");
        cityCodeProvinceCodeMap.put("223", "320000");
        cityCodeProvinceCodeMap.put("224", "320000");
        cityCodeProvinceCodeMap.put("276", "320000");
        cityCodeProvinceCodeMap.put("277", "320000");
        cityCodeProvinceCodeMap.put("315", "320000");
        cityCodeProvinceCodeMap.put("316", "320000");
        cityCodeProvinceCodeMap.put("317", "320000");
        cityCodeProvinceCodeMap.put("346", "320000");
        cityCodeProvinceCodeMap.put("347", "320000");
        cityCodeProvinceCodeMap.put("348", "320000");
        cityCodeProvinceCodeMap.put("178", "330000");
        cityCodeProvinceCodeMap.put("179", "330000");
        cityCodeProvinceCodeMap.put("180", "330000");
        cityCodeProvinceCodeMap.put("243", "330000");
        cityCodeProvinceCodeMap.put("244", "330000");
        cityCodeProvinceCodeMap.put("245", "330000");
        cityCodeProvinceCodeMap.put("292", "330000");
        cityCodeProvinceCodeMap.put("293", "330000");
        cityCodeProvinceCodeMap.put("294", "330000");
        cityCodeProvinceCodeMap.put("333", "330000");
        cityCodeProvinceCodeMap.put("334", "330000");
        cityCodeProvinceCodeMap.put("126", "340000");
        cityCodeProvinceCodeMap.put("127", "340000");
        cityCodeProvinceCodeMap.put("128", "340000");
        cityCodeProvinceCodeMap.put("129", "340000");
        cityCodeProvinceCodeMap.put("130", "340000");
        cityCodeProvinceCodeMap.put("188", "340000");
        cityCodeProvinceCodeMap.put("189", "340000");
        cityCodeProvinceCodeMap.put("190", "340000");
        cityCodeProvinceCodeMap.put("250", "340000");
        cityCodeProvinceCodeMap.put("251", "340000");
        cityCodeProvinceCodeMap.put("252", "340000");
        cityCodeProvinceCodeMap.put("253", "340000");
        cityCodeProvinceCodeMap.put("298", "340000");
        cityCodeProvinceCodeMap.put("299", "340000");
        cityCodeProvinceCodeMap.put("337", "340000");
        cityCodeProvinceCodeMap.put("358", "340000");
        cityCodeProvinceCodeMap.put("370", "340000");
        cityCodeProvinceCodeMap.put("133", "350000");
        cityCodeProvinceCodeMap.put("134", "350000");
        cityCodeProvinceCodeMap.put("192", "350000");
        cityCodeProvinceCodeMap.put("193", "350000");
        cityCodeProvinceCodeMap.put("194", "350000");
        cityCodeProvinceCodeMap.put("195", "350000");
        cityCodeProvinceCodeMap.put("254", "350000");
        cityCodeProvinceCodeMap.put("255", "350000");
        cityCodeProvinceCodeMap.put("300", "350000");
        cityCodeProvinceCodeMap.put("163", "360000");
        cityCodeProvinceCodeMap.put("164", "360000");
        cityCodeProvinceCodeMap.put("225", "360000");
        cityCodeProvinceCodeMap.put("226", "360000");
        cityCodeProvinceCodeMap.put("278", "360000");
        cityCodeProvinceCodeMap.put("279", "360000");
        cityCodeProvinceCodeMap.put("318", "360000");
        cityCodeProvinceCodeMap.put("349", "360000");
        cityCodeProvinceCodeMap.put("350", "360000");
        cityCodeProvinceCodeMap.put("364", "360000");
        cityCodeProvinceCodeMap.put("365", "360000");
        cityCodeProvinceCodeMap.put("124", "370000");
        cityCodeProvinceCodeMap.put("172", "370000");
        cityCodeProvinceCodeMap.put("173", "370000");
        cityCodeProvinceCodeMap.put("174", "370000");
        cityCodeProvinceCodeMap.put("175", "370000");
        cityCodeProvinceCodeMap.put("234", "370000");
        cityCodeProvinceCodeMap.put("235", "370000");
        cityCodeProvinceCodeMap.put("236", "370000");
        cityCodeProvinceCodeMap.put("286", "370000");
        cityCodeProvinceCodeMap.put("287", "370000");
        cityCodeProvinceCodeMap.put("288", "370000");
        cityCodeProvinceCodeMap.put("325", "370000");
        cityCodeProvinceCodeMap.put("326", "370000");
        cityCodeProvinceCodeMap.put("353", "370000");
        cityCodeProvinceCodeMap.put("354", "370000");
        cityCodeProvinceCodeMap.put("366", "370000");
        cityCodeProvinceCodeMap.put("372", "370000");
        cityCodeProvinceCodeMap.put("152", "410000");
        cityCodeProvinceCodeMap.put("153", "410000");
        cityCodeProvinceCodeMap.put("154", "410000");
        cityCodeProvinceCodeMap.put("155", "410000");
        cityCodeProvinceCodeMap.put("209", "410000");
        cityCodeProvinceCodeMap.put("210", "410000");
        cityCodeProvinceCodeMap.put("211", "410000");
        cityCodeProvinceCodeMap.put("212", "410000");
        cityCodeProvinceCodeMap.put("213", "410000");
        cityCodeProvinceCodeMap.put("214", "410000");
        cityCodeProvinceCodeMap.put("215", "410000");
        cityCodeProvinceCodeMap.put("267", "410000");
        cityCodeProvinceCodeMap.put("268", "410000");
        cityCodeProvinceCodeMap.put("269", "410000");
        cityCodeProvinceCodeMap.put("308", "410000");
        cityCodeProvinceCodeMap.put("309", "410000");
        cityCodeProvinceCodeMap.put("344", "410000");
        // Four-digit keys sit alongside three-digit ones. Because matching is by full string,
        // "1277" is unrelated to "127", which maps to 340000 instead.
        cityCodeProvinceCodeMap.put("1277", "410000");
        cityCodeProvinceCodeMap.put("122", "420000");
        cityCodeProvinceCodeMap.put("156", "420000");
        cityCodeProvinceCodeMap.put("157", "420000");
        cityCodeProvinceCodeMap.put("216", "420000");
        cityCodeProvinceCodeMap.put("217", "420000");
        cityCodeProvinceCodeMap.put("218", "420000");
        cityCodeProvinceCodeMap.put("270", "420000");
        cityCodeProvinceCodeMap.put("271", "420000");
        cityCodeProvinceCodeMap.put("310", "420000");
        cityCodeProvinceCodeMap.put("311", "420000");
        cityCodeProvinceCodeMap.put("362", "420000");
        cityCodeProvinceCodeMap.put("371", "420000");
        cityCodeProvinceCodeMap.put("373", "420000");
        cityCodeProvinceCodeMap.put("1293", "420000");
        cityCodeProvinceCodeMap.put("1713", "420000");
        cityCodeProvinceCodeMap.put("2654", "420000");
        cityCodeProvinceCodeMap.put("2734", "420000");
        cityCodeProvinceCodeMap.put("158", "430000");
        cityCodeProvinceCodeMap.put("159", "430000");
        cityCodeProvinceCodeMap.put("219", "430000");
        cityCodeProvinceCodeMap.put("220", "430000");
        cityCodeProvinceCodeMap.put("221", "430000");
        cityCodeProvinceCodeMap.put("222", "430000");
        cityCodeProvinceCodeMap.put("272", "430000");
        cityCodeProvinceCodeMap.put("273", "430000");
        cityCodeProvinceCodeMap.put("274", "430000");
        cityCodeProvinceCodeMap.put("275", "430000");
        cityCodeProvinceCodeMap.put("312", "430000");
        cityCodeProvinceCodeMap.put("313", "430000");
        cityCodeProvinceCodeMap.put("314", "430000");
        cityCodeProvinceCodeMap.put("363", "430000");
        cityCodeProvinceCodeMap.put("119", "440000");
        cityCodeProvinceCodeMap.put("137", "440000");
        cityCodeProvinceCodeMap.put("138", "440000");
        cityCodeProvinceCodeMap.put("139", "440000");
        cityCodeProvinceCodeMap.put("140", "440000");
        cityCodeProvinceCodeMap.put("141", "440000");
        cityCodeProvinceCodeMap.put("187", "440000");
        cityCodeProvinceCodeMap.put("197", "440000");
        cityCodeProvinceCodeMap.put("198", "440000");
        cityCodeProvinceCodeMap.put("199", "440000");
        cityCodeProvinceCodeMap.put("200", "440000");
        cityCodeProvinceCodeMap.put("201", "440000");
        cityCodeProvinceCodeMap.put("257", "440000");
        cityCodeProvinceCodeMap.put("258", "440000");
        cityCodeProvinceCodeMap.put("259", "440000");
        cityCodeProvinceCodeMap.put("301", "440000");
        cityCodeProvinceCodeMap.put("302", "440000");
        cityCodeProvinceCodeMap.put("303", "440000");
        cityCodeProvinceCodeMap.put("338", "440000");
        cityCodeProvinceCodeMap.put("339", "440000");
        cityCodeProvinceCodeMap.put("340", "440000");
        cityCodeProvinceCodeMap.put("142", "450000");
        cityCodeProvinceCodeMap.put("143", "450000");
        cityCodeProvinceCodeMap.put("144", "450000");
        cityCodeProvinceCodeMap.put("145", "450000");
        cityCodeProvinceCodeMap.put("202", "450000");
        cityCodeProvinceCodeMap.put("203", "450000");
        cityCodeProvinceCodeMap.put("204", "450000");
        cityCodeProvinceCodeMap.put("260", "450000");
        cityCodeProvinceCodeMap.put("261", "450000");
        cityCodeProvinceCodeMap.put("295", "450000");
        cityCodeProvinceCodeMap.put("304", "450000");
        cityCodeProvinceCodeMap.put("305", "450000");
        cityCodeProvinceCodeMap.put("341", "450000");
        cityCodeProvinceCodeMap.put("361", "450000");
        // This group mixes three-digit and four-digit keys. Since each key is matched as a whole
        // string, "121" and "1214" are separate keys that happen to give the same result, 460000.
        cityCodeProvinceCodeMap.put("120", "460000");
        cityCodeProvinceCodeMap.put("121", "460000");
        cityCodeProvinceCodeMap.put("125", "460000");
        cityCodeProvinceCodeMap.put("1214", "460000");
        cityCodeProvinceCodeMap.put("1215", "460000");
        cityCodeProvinceCodeMap.put("1216", "460000");
        cityCodeProvinceCodeMap.put("1217", "460000");
        cityCodeProvinceCodeMap.put("1218", "460000");
        cityCodeProvinceCodeMap.put("1498", "460000");
        cityCodeProvinceCodeMap.put("1515", "460000");
        cityCodeProvinceCodeMap.put("1641", "460000");
        cityCodeProvinceCodeMap.put("1642", "460000");
        cityCodeProvinceCodeMap.put("1643", "460000");
        cityCodeProvinceCodeMap.put("1644", "460000");
        cityCodeProvinceCodeMap.put("2031", "460000");
        cityCodeProvinceCodeMap.put("2032", "460000");
        cityCodeProvinceCodeMap.put("2033", "460000");
        cityCodeProvinceCodeMap.put("2358", "460000");
        cityCodeProvinceCodeMap.put("2359", "460000");
        cityCodeProvinceCodeMap.put("2634", "460000");
        cityCodeProvinceCodeMap.put("2757", "460000");
        cityCodeProvinceCodeMap.put("2758", "460000");
        // Another province with a single city key: only "132" maps to 500000.
        cityCodeProvinceCodeMap.put("132", "500000");
        cityCodeProvinceCodeMap.put("73", "510000");
        cityCodeProvinceCodeMap.put("74", "510000");
        cityCodeProvinceCodeMap.put("75", "510000");
        cityCodeProvinceCodeMap.put("76", "510000");
        cityCodeProvinceCodeMap.put("77", "510000");
        cityCodeProvinceCodeMap.put("78", "510000");
        cityCodeProvinceCodeMap.put("79", "510000");
        cityCodeProvinceCodeMap.put("80", "510000");
        cityCodeProvinceCodeMap.put("81", "510000");
        cityCodeProvinceCodeMap.put("185", "510000");
        cityCodeProvinceCodeMap.put("186", "510000");
        cityCodeProvinceCodeMap.put("239", "510000");
        cityCodeProvinceCodeMap.put("240", "510000");
        cityCodeProvinceCodeMap.put("241", "510000");
        cityCodeProvinceCodeMap.put("242", "510000");
        cityCodeProvinceCodeMap.put("248", "510000");
        cityCodeProvinceCodeMap.put("291", "510000");
        cityCodeProvinceCodeMap.put("329", "510000");
        cityCodeProvinceCodeMap.put("330", "510000");
        cityCodeProvinceCodeMap.put("331", "510000");
        cityCodeProvinceCodeMap.put("369", "510000");
        cityCodeProvinceCodeMap.put("146", "520000");
        cityCodeProvinceCodeMap.put("147", "520000");
        cityCodeProvinceCodeMap.put("205", "520000");
        cityCodeProvinceCodeMap.put("206", "520000");
        cityCodeProvinceCodeMap.put("262", "520000");
        cityCodeProvinceCodeMap.put("263", "520000");
        cityCodeProvinceCodeMap.put("306", "520000");
        cityCodeProvinceCodeMap.put("342", "520000");
        cityCodeProvinceCodeMap.put("343", "520000");
        cityCodeProvinceCodeMap.put("104", "530000");
        cityCodeProvinceCodeMap.put("105", "530000");
        cityCodeProvinceCodeMap.put("106", "530000");
        cityCodeProvinceCodeMap.put("107", "530000");
        cityCodeProvinceCodeMap.put("108", "530000");
        cityCodeProvinceCodeMap.put("109", "530000");
        cityCodeProvinceCodeMap.put("110", "530000");
        cityCodeProvinceCodeMap.put("111", "530000");
        cityCodeProvinceCodeMap.put("112", "530000");
        cityCodeProvinceCodeMap.put("113", "530000");
        cityCodeProvinceCodeMap.put("114", "530000");
        cityCodeProvinceCodeMap.put("115", "530000");
        cityCodeProvinceCodeMap.put("116", "530000");
        cityCodeProvinceCodeMap.put("177", "530000");
        cityCodeProvinceCodeMap.put("249", "530000");
        cityCodeProvinceCodeMap.put("336", "530000");
        cityCodeProvinceCodeMap.put("97", "540000");
        cityCodeProvinceCodeMap.put("98", "540000");
        cityCodeProvinceCodeMap.put("99", "540000");
        cityCodeProvinceCodeMap.put("100", "540000");
        cityCodeProvinceCodeMap.put("101", "540000");
        cityCodeProvinceCodeMap.put("102", "540000");
        cityCodeProvinceCodeMap.put("103", "540000");
        cityCodeProvinceCodeMap.put("170", "610000");
        cityCodeProvinceCodeMap.put("171", "610000");
        cityCodeProvinceCodeMap.put("231", "610000");
        cityCodeProvinceCodeMap.put("232", "610000");
        cityCodeProvinceCodeMap.put("233", "610000");
        cityCodeProvinceCodeMap.put("284", "610000");
        cityCodeProvinceCodeMap.put("285", "610000");
        cityCodeProvinceCodeMap.put("323", "610000");
        cityCodeProvinceCodeMap.put("324", "610000");
        cityCodeProvinceCodeMap.put("352", "610000");
        cityCodeProvinceCodeMap.put("33", "620000");
        cityCodeProvinceCodeMap.put("34", "620000");
        cityCodeProvinceCodeMap.put("35", "620000");
        cityCodeProvinceCodeMap.put("36", "620000");
        cityCodeProvinceCodeMap.put("37", "620000");
        cityCodeProvinceCodeMap.put("117", "620000");
        cityCodeProvinceCodeMap.put("118", "620000");
        cityCodeProvinceCodeMap.put("135", "620000");
        cityCodeProvinceCodeMap.put("136", "620000");
        cityCodeProvinceCodeMap.put("182", "620000");
        cityCodeProvinceCodeMap.put("196", "620000");
        cityCodeProvinceCodeMap.put("247", "620000");
        cityCodeProvinceCodeMap.put("256", "620000");
        cityCodeProvinceCodeMap.put("359", "620000");
        cityCodeProvinceCodeMap.put("65", "630000");
        cityCodeProvinceCodeMap.put("66", "630000");
        cityCodeProvinceCodeMap.put("67", "630000");
        cityCodeProvinceCodeMap.put("68", "630000");
        cityCodeProvinceCodeMap.put("69", "630000");
        cityCodeProvinceCodeMap.put("70", "630000");
        cityCodeProvinceCodeMap.put("71", "630000");
        cityCodeProvinceCodeMap.put("72", "630000");
        cityCodeProvinceCodeMap.put("181", "640000");
        cityCodeProvinceCodeMap.put("246", "640000");
        cityCodeProvinceCodeMap.put("322", "640000");
        cityCodeProvinceCodeMap.put("335", "640000");
        cityCodeProvinceCodeMap.put("360", "640000");
        cityCodeProvinceCodeMap.put("82", "650000");
        cityCodeProvinceCodeMap.put("83", "650000");
        cityCodeProvinceCodeMap.put("84", "650000");
        cityCodeProvinceCodeMap.put("85", "650000");
        cityCodeProvinceCodeMap.put("86", "650000");
        cityCodeProvinceCodeMap.put("88", "650000");
        cityCodeProvinceCodeMap.put("89", "650000");
        cityCodeProvinceCodeMap.put("90", "650000");
        cityCodeProvinceCodeMap.put("91", "650000");
        cityCodeProvinceCodeMap.put("92", "650000");
        cityCodeProvinceCodeMap.put("93", "650000");
        cityCodeProvinceCodeMap.put("94", "650000");
        cityCodeProvinceCodeMap.put("95", "650000");
        cityCodeProvinceCodeMap.put("96", "650000");
        cityCodeProvinceCodeMap.put("731", "650000");
        cityCodeProvinceCodeMap.put("770", "650000");
        cityCodeProvinceCodeMap.put("789", "650000");
        cityCodeProvinceCodeMap.put("792", "650000");
        // Twenty consecutive keys, "9001" through "9020", all give 710000. Each one must be
        // listed, because the lookup compares exact strings rather than testing a numeric range.
        cityCodeProvinceCodeMap.put("9001", "710000");
        cityCodeProvinceCodeMap.put("9002", "710000");
        cityCodeProvinceCodeMap.put("9003", "710000");
        cityCodeProvinceCodeMap.put("9004", "710000");
        cityCodeProvinceCodeMap.put("9005", "710000");
        cityCodeProvinceCodeMap.put("9006", "710000");
        cityCodeProvinceCodeMap.put("9007", "710000");
        cityCodeProvinceCodeMap.put("9008", "710000");
        cityCodeProvinceCodeMap.put("9009", "710000");
        cityCodeProvinceCodeMap.put("9010", "710000");
        cityCodeProvinceCodeMap.put("9011", "710000");
        cityCodeProvinceCodeMap.put("9012", "710000");
        cityCodeProvinceCodeMap.put("9013", "710000");
        cityCodeProvinceCodeMap.put("9014", "710000");
        cityCodeProvinceCodeMap.put("9015", "710000");
        cityCodeProvinceCodeMap.put("9016", "710000");
        cityCodeProvinceCodeMap.put("9017", "710000");
        cityCodeProvinceCodeMap.put("9018", "710000");
        cityCodeProvinceCodeMap.put("9019", "710000");
        cityCodeProvinceCodeMap.put("9020", "710000");
        // The last two city entries map one key each to 810000 and 820000. Both values also appear
        // in the name table, so either lookup path can produce them.
        cityCodeProvinceCodeMap.put("2912", "810000");
        cityCodeProvinceCodeMap.put("2911", "820000");
        // Name table entries start here. Each key is two characters long so that it can equal the
        // substring taken in getProvinceCodeFromProv.
        provinceProvinceCodeMap.put("北京", "110000");
        provinceProvinceCodeMap.put("天津", "120000");
        provinceProvinceCodeMap.put("河北", "130000");
        provinceProvinceCodeMap.put("山西", "140000");
        // Names longer than two characters are stored by their first two characters only. This key
        // therefore matches any input that begins with "内蒙".
        provinceProvinceCodeMap.put("内蒙", "150000");
        provinceProvinceCodeMap.put("辽宁", "210000");
        provinceProvinceCodeMap.put("吉林", "220000");
        // Stored as the two-character prefix "黑龙", so a full name such as "黑龙江省" still matches
        // after truncation.
        provinceProvinceCodeMap.put("黑龙", "230000");
        provinceProvinceCodeMap.put("上海", "310000");
        provinceProvinceCodeMap.put("江苏", "320000");
        provinceProvinceCodeMap.put("浙江", "330000");
        provinceProvinceCodeMap.put("安徽", "340000");
        provinceProvinceCodeMap.put("福建", "350000");
        provinceProvinceCodeMap.put("江西", "360000");
        provinceProvinceCodeMap.put("山东", "370000");
        provinceProvinceCodeMap.put("河南", "410000");
        provinceProvinceCodeMap.put("湖北", "420000");
        provinceProvinceCodeMap.put("湖南", "430000");
        provinceProvinceCodeMap.put("广东", "440000");
        provinceProvinceCodeMap.put("广西", "450000");
        provinceProvinceCodeMap.put("海南", "460000");
        provinceProvinceCodeMap.put("重庆", "500000");
        provinceProvinceCodeMap.put("四川", "510000");
        provinceProvinceCodeMap.put("贵州", "520000");
        provinceProvinceCodeMap.put("云南", "530000");
        provinceProvinceCodeMap.put("西藏", "540000");
        provinceProvinceCodeMap.put("陕西", "610000");
        provinceProvinceCodeMap.put("甘肃", "620000");
        provinceProvinceCodeMap.put("青海", "630000");
        provinceProvinceCodeMap.put("宁夏", "640000");
        provinceProvinceCodeMap.put("新疆", "650000");
        provinceProvinceCodeMap.put("台湾", "710000");
        provinceProvinceCodeMap.put("香港", "810000");
        provinceProvinceCodeMap.put("澳门", "820000");
        // These two entries map to the same values as UNKNOWN_CODE and OTHER_CODE. An input name
        // starting with "未知" or "其他" therefore returns those constants' values through a normal
        // successful lookup, not through the empty-input or miss branches.
        provinceProvinceCodeMap.put("未知", "000000");
        provinceProvinceCodeMap.put("其他", "990000");
    }
}
