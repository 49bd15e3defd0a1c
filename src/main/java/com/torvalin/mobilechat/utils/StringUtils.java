/*
 * Static string helpers: emptiness checks that also treat the text "null" as empty, joining a list
 * with a one-character separator, and converting between numbers and display strings that show at
 * least two fraction digits.
 */
package com.torvalin.mobilechat.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    public static final String empty = "";
    public static final String nullString = "null";
    public static final String space = " ";

    /**
     * Also true for the text "null" in any letter case, through isNullOrEmpty, and for strings
     * that are only whitespace removed by trim.
     */
    public static boolean isNullOrWhiteSpace(String string){
        return (isNullOrEmpty(string) || string.trim().length()==0);
    }

    public static boolean isNullOrEmpty(String string){
        //Checks if string is null, empty or "null"
        return (string == null || string.equals(StringUtils.empty) || (string.toLowerCase().equals(StringUtils.nullString.toLowerCase())));
    }

    /**
     * Only the first character of delimiter is used, and an empty delimiter throws
     * StringIndexOutOfBoundsException. Example: join(", ", ["a", null, "b"]) gives "a,,b", because
     * null elements add nothing.
     */
    public static String join(final String delimiter, final List<String> stringList){
        return join(stringList.toArray(new String[stringList.size()]), delimiter.charAt(0));
    }

    /*
     * Joins a string array using a delimeter (seperator)
     * Takes in the full array and delimeter
     */
    private static String join(final Object[] array, final char delimiter) {
        if (array == null) {
            return null;
        }
        return join(array, delimiter, 0, array.length);
    }

    private static String join( final Object[] array, final char delimiter, final int startIndex, final int endIndex) {
        if (array == null) {
            return null;
        }
        // An empty range, or an end index before the start, yields an empty string.
        final int noOfItems = endIndex - startIndex;
        if (noOfItems <= 0) {
            return StringUtils.empty;
        }

        // Sizes the buffer at 16 characters per item; the builder grows if the items need more.
        final StringBuilder buf = new StringBuilder(noOfItems * 16);

        for (int i = startIndex; i < endIndex; i++) {
            if (i > startIndex) {
                buf.append(delimiter);
            }
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }

    /* Returns  formated BigDecimal string */
    public static String getFormatedNumber(BigDecimal number) {
        return getFormatedNumber(number, 2, true);
    }

    /* Returns  formated BigDecimal string */
    public static String getFormatedNumber(BigDecimal number, boolean delimiter) {
        return getFormatedNumber(number, 2, delimiter);
    }

    /*Returns formated BigDecimal string*/
    public static String getFormatedNumber(BigDecimal number, int frDigits, boolean isRequiredDelimiter){

        if(number == null) {
            return StringUtils.empty;
        }

        // Uses the device's default locale, so separators vary; for example, 1234.5 with grouping
        // gives "1,234.50" in an English locale.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());

        // At least two fraction digits are always shown; if frDigits is below 2, DecimalFormat
        // lowers the minimum to match the new maximum.
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(frDigits);

        if (isRequiredDelimiter){
            return decimalFormat.format(number.doubleValue());
        } else {
            // Drops the thousands separators, whatever the locale uses for them; the decimal mark
            // stays.
            decimalFormat.setGroupingUsed(false);
            return decimalFormat.format(number.doubleValue());
        }


    }

    /*Returns formated number string*/
    public static String getFormatedNumber(Number number, int frDigits, boolean isRequiredDelimiter){

        if(number == null) {
            return StringUtils.empty;
        }

        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());

        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(frDigits);

        if (isRequiredDelimiter){
            return decimalFormat.format(number);
        } else {
            decimalFormat.setGroupingUsed(false);
            return decimalFormat.format(number);
        }
    }

    /*Returns formated double string*/
    public static String getFormatedNumber(double number, int frDigits, boolean isRequiredDelimiter){

        // Unlike the overloads above, this one uses a fixed German locale: 1234.5 gives
        // "1.234,50", and without the delimiter the dots are stripped to give "1234,50".
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(frDigits);

        if (isRequiredDelimiter){
            return decimalFormat.format(number);
        } else {
            return decimalFormat.format(number).replace(".", StringUtils.empty);
        }
    }

    public static BigDecimal getBigDecimalFromString(String numberFormatedString){
        return getBigDecimalFromString(numberFormatedString, 2);
    }

    /*Parses a formated number string into a BigDecimal*/
    public static BigDecimal getBigDecimalFromString(String numberFormatedString, int frDigits){

        if(numberFormatedString == null) {
            return null;
        }

        // Expects German-style input: "1.234,50" loses its dots to become "1234,50", then the
        // comma turns into a point to give 1234.50. Text that BigDecimal cannot read throws
        // NumberFormatException.
        String defaultString = numberFormatedString.replace(".", StringUtils.empty).replace(",", ".");
        return new BigDecimal(defaultString);
    }
}
