/*
 * Collects shared string constants: one fixed marker text and a set of date and time pattern
 * strings that differ by separator and precision.
 */
package com.ixlelia.perfume;

/**
 * <p>
 * Constants for this tool.
 * </p>
 */
public class Constants {

    public static final String NULL_SYMBOL                               = "<NULL>";

    /**
     * Patterns use the letters of Java's date formatters: yyyy four-digit year, MM month, dd day,
     * HH hour of day 0 to 23, mm minute, ss second, SSS millisecond.
     */
    public static final String SLASH_YYYYMMDD                            = "yyyy/MM/dd";
    public static final String HYPHONE_YYYYMMDD                          = "yyyy-MM-dd";
    public static final String HYPHONE_YYMMDD                            = "yy-MM-dd";
    public static final String SLASH_YYYYMMDD_COLON_HHMMSS               = "yyyy/MM/dd HH:mm:ss";
    public static final String HYPHONE_YYYYMMDD_COLON_HHMMSS             = "yyyy-MM-dd HH:mm:ss";
    public static final String SLASH_YYYYMMDD_COLON_HHMMSS_DOT_SSS       = "yyyy/MM/dd HH:mm:ss.SSS";
    public static final String HYPHONE_YYYYMMDD_COLON_HHMMSS_DOT_SSS     = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String COLON_HHMMSS                              = "HH:mm:ss";
    public static final String HYPHONE_HHMMSS                            = "HH-mm-ss";
    public static final String COLON_HHMMSS_DOT_SSS                      = "HH:mm:ss.SSS";
    public static final String HYPHONE_HHMMSS_DOT_SSS                    = "HH-mm-ss.SSS";
    /**
     * Year-only patterns; yy keeps only the last two digits of the year.
     */
    public static final String YEAR_YY                                   = "yy";
    public static final String YEAR_YYYY                                 = "yyyy";

}
