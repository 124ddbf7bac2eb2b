/*
 * Validates an ID number in steps: null and any length other than 15 or 18 fail at once; next come
 * the digit pattern, the two-digit region prefix checked against a fixed list, and the birth date.
 * For 18 characters, a weighted sum over the first 17 digits must also select the final character.
 * Dates go through a strict parser and must lie between the code's lower bound and now.
 */
package com.privovia.workersign.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks mainland resident ID numbers: 15 digits (region, yyMMdd birth date of the 1900s,
 * sequence) or 18 (region, yyyyMMdd birth date, sequence, ISO 7064 MOD 11-2 check character).
 */
public class IdcardValidator {
    private static final String PROVINCE_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.length() == 15) {
            // The six date digits get the prefix 19 before checking, so a 15-digit number can only
            // carry a 1900s birth date.
            return idcard.matches("\\d{15}") && isValidRegion(idcard)
                    && isValidDate("19" + idcard.substring(6, 12));
        }
        if (idcard.length() == 18) {
            // Only the last character may be X, in either case.
            if (!idcard.matches("\\d{17}[0-9Xx]") || !isValidRegion(idcard)
                    || !isValidDate(idcard.substring(6, 14))) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
            }
            // sum % 11 indexes CHECK_CODES: a remainder of 2 requires X, and a remainder of 0
            // requires 1.
            return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
        }
        return false;
    }

    private static boolean isValidRegion(String idcard) {
        // Commas on both sides mean only a whole listed code matches, never a pair that straddles
        // two codes.
        return PROVINCE_CODES.contains("," + idcard.substring(0, 2) + ",");
    }

    /**
     * A real calendar date in yyyyMMdd, from 1900 up to today.
     */
    private static boolean isValidDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as month 13 instead of rolling them over.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date()) && !date.before(format.parse("19000101"));
        } catch (ParseException e) {
            return false;
        }
    }
}
