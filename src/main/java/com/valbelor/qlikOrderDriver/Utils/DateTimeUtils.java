/*
 * Converts date strings from one pattern to another, or into a relative phrase, parsing with
 * US-locale SimpleDateFormat and returning an empty string when parsing fails.
 */
package com.valbelor.qlikOrderDriver.Utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Parses with the input pattern, then formats with the output pattern; e.g. "14:30" with
     * "HH:mm" and "hh:mm a" gives "02:30 PM".
     */
    public static String parseDateTime(String mInputString, String mInputFormat, String mOutputFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(mInputFormat, Locale.US);
        Date inputDate = null;
        try {
            inputDate = dateFormat.parse(mInputString);
            // Write it to string
            dateFormat = new SimpleDateFormat(mOutputFormat, Locale.US);
            return dateFormat.format(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getRelativeTimeSpan(String mInputString, String mInputFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(mInputFormat, Locale.US);
        Date inputDate = null;
        String result = null;

        try {
            inputDate = dateFormat.parse(mInputString);
            // Measures the span against the current time, giving phrases such as "5 minutes ago".
            result = DateUtils.getRelativeTimeSpanString(inputDate.getTime()).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result == null ? "" : result;
    }


}
