package com.pribevan.mars.region;

import android.icu.util.Region;

import java.util.Locale;

/**
 * Country codes as the billing server's country filter takes them.
 */
public class CountryCodes {
    /**
     * The ISO 3166 numeric code of an ISO 3166 region code ("TW" or "TWN" gives 158), or 0, the
     * value the four-argument InitGoogleIAB sends, for an empty or unknown code.
     */
    public static int toValue(String countryCode) {
        try {
            return Region.getInstance(countryCode.trim().toUpperCase(Locale.ROOT)).getNumericCode();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
