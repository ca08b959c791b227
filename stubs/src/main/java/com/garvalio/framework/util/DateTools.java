/*
 * Stand-in for the maker's framework class com.garvalio.framework.util.DateTools (not served).
 */
package com.garvalio.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTools {

    /**
     * 按 yyyy-MM-dd 解析日期
     */
    public static Date strToDateByYmd(String str) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(str);
    }
}
