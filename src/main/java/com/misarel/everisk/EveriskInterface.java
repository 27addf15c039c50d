/*
 * Derives a single business URL and its host from the list ReflectManager supplies, using only the
 * first entry.
 */
package com.misarel.everisk;

import com.misarel.everisk.util.ReflectManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EveriskInterface {

    public EveriskInterface(){}

    public static String getSingleBusinessIP() {

        String businessurl = getSingleBusinessUrl();

        // Group 1 takes the text after the scheme up to the first whitespace, colon or slash, so
        // port and path are dropped; case-insensitive find() also accepts text before the scheme.
        String regex = "https?://([^\\s:/]+)";
        Pattern mPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher mMatcher = mPattern.matcher(businessurl);

        boolean found = mMatcher.find();

        if (found) {
            return mMatcher.group(1);
        }

        return "";
    }

    public static String getSingleBusinessUrl() {

        List<String> business = getBusinessUrls();

        // An empty list gives "", which then matches nothing, so getSingleBusinessIP also returns
        // "".
        if (!business.isEmpty()) {
            return business.get(0);
        }

        return "";
    }

    public static List<String> getBusinessUrls() {
        return ReflectManager.getBusinessUrl();
    }
}
