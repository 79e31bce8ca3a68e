/*
 * Static helpers for blank checks on strings and for reading, formatting and shifting dates held
 * as text, mostly as yyyy-MM-dd. Each method builds its own SimpleDateFormat or Calendar on every
 * call, and the class has no fields, so calls share no state. Most parsing methods catch a
 * ParseException and fall back to the current moment, so unreadable input yields today's values
 * instead of an error. getWeek and getStrToDate let the exception reach the caller instead.
 * getWeek chains getStrToDate, getFormatDateAdd and getFormatDateTime to step through the week one
 * day at a time.
 */
package com.daldedex.oa.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StringUtils {

    /**
     * 判断字符串是否为空
     *
     * @param input
     * @return
     */
    public static boolean isEmpty(String input) {
        // Null and the empty string are empty at once; any other string is decided by the
        // character scan below.
        if (input == null || "".equals(input))
            return true;

        // Only space, tab, CR and LF count as blank, so "  \t" gives true, while a string of other
        // whitespace, such as a form feed or a full-width space, is reported as not empty.
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * 字符串对象是否不为空
     *
     * @param str
     * @return
     */
    public static boolean isNotNullEmpty(String str) {
        // Unlike isEmpty, the literal text "null" in any letter case counts as empty, while
        // whitespace such as " " counts as not empty.
        return str != null && !str.equalsIgnoreCase("null") && !str.equalsIgnoreCase("");
    }

    /**
     * 字符串对象是否不为空或0
     *
     * @param str
     * @return
     */
    public static boolean isNotZero(String str) {
        // Zero is recognised only in the exact spellings "0", "0.0" and "0.00", so "00", "0.000"
        // and any non-numeric text all count as non-zero.
        return str != null && !str.equalsIgnoreCase("null") && !str.equalsIgnoreCase("") && !str.equalsIgnoreCase("0")
                && !str.equalsIgnoreCase("0.0") && !str.equalsIgnoreCase("0.00");
    }

    /**
     * 得到今天的时间:yyyy-mm-dd
     *
     * @return
     */
    public static String getToday() {
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String sDate = df.format(d);
        return sDate;
    }

    public static String getTodayCN() {
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Splitting the yyyy-MM-dd text on '-' gives year, month and day with their leading zeros
        // kept, so the result reads like yyyy年03月05日.
        String[] sDates = df.format(d).split("-");
        String sDate = sDates[0] + "年" + sDates[1] + "月" + sDates[2] + "日";
        return sDate;
    }

    /**
     * 格式化时间 yyyy-MM-dd HH:mm:ss
     *
     * @param dateStr
     * @return
     */
    public static Date formatString2YMDHMS(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            // Parsing is lenient by default, so out-of-range fields such as month 13 roll into the
            // next year. Text that cannot be read at all prints a stack trace and returns the
            // current date and time, which the caller cannot tell from a parsed value.
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * 格式化时间 yyyy-mm-dd
     *
     * @param dateStr
     * @return
     */
    public static Date formatString2YMD(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            // An unreadable string falls back to the current moment with its time of day, not to
            // midnight of today.
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * 得到现在时间:hh:mm:ss
     *
     * @return
     */
    public static String getNow() {
        Date d = new Date();
        // HH is the 24-hour clock, 00 to 23.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        String sDate = df.format(d);
        return sDate;
    }

    /**
     * 根据时间得到当前周的日期，返回格式是 yyyy-MM-dd
     *
     * @param dateSS
     * @return
     * @throws ParseException
     */
    public static String[] getWeek(String dateSS) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateSS;
        // Null or empty input means the week that contains today.
        if (dateSS == null || dateSS.equals("")) {
            Date dateTiem = new Date();
            dateStr = sdf.format(dateTiem);
        }
        String[] weeks = new String[7];
        Calendar cal = Calendar.getInstance(); // 用于取星期
        cal.setTime(sdf.parse(dateStr));
        // Calendar numbers Sunday as 1 through Saturday as 7. The array is filled Monday-first,
        // with Monday at index 0 and Sunday at index 6, whatever the locale's first day of week.
        int week = cal.get(Calendar.DAY_OF_WEEK);// 获得当前日期是一个星期的第几天
        // Sunday takes the last slot, so all six earlier slots are filled by stepping back one day
        // at a time from it.
        if (week == 1) { // 如果是周日那需要减6天
            weeks[6] = dateStr;
            for (int i = 5; i >= 0; i--) {
                weeks[i] = getFormatDateAdd(getStrToDate(dateStr, "yyyy-MM-dd"), -1, "yyyy-MM-dd");
                dateStr = weeks[i];
            }
            return weeks;
        }

        // Maps Monday (2) to index 0 through Saturday (7) to index 5. For a Wednesday, week is 4
        // and temp is 2, so slots 1 and 0 are filled backwards and slots 3 to 6 forwards.
        int temp = week - 2;
        weeks[temp] = dateStr;
        // 当前天的前一天
        for (int i = temp - 1; i >= 0; i--) {
            // Each slot is derived from the one before it, so dateStr must move to the new slot on
            // every pass.
            weeks[i] = getFormatDateAdd(getStrToDate(dateStr, "yyyy-MM-dd"), -1, "yyyy-MM-dd");
            dateStr = weeks[i];
        }
        // 当前天的后一天
        dateStr = weeks[temp];
        for (int i = temp + 1; i < 7; i++) {
            weeks[i] = getFormatDateAdd(getStrToDate(dateStr, "yyyy-MM-dd"), 1, "yyyy-MM-dd");
            dateStr = weeks[i];
        }
        return weeks;
    }

    /**
     * Adds amount whole days through Calendar, so month and year ends roll over. A negative amount
     * goes back.
     */
    public static String getFormatDateAdd(Date date, int amount, String format) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DATE, amount);
        return getFormatDateTime(cal.getTime(), format);
    }

    /**
     * 日期的格式转换
     *
     * @param date
     * @param format
     * @return
     */
    public static String getFormatDateTime(Date date, String format) {
        // format is any SimpleDateFormat pattern. An invalid pattern makes the constructor throw
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static Date getStrToDate(String date, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Unlike most methods here, a ParseException reaches the caller instead of turning into
        // today.
        return sdf.parse(date);
    }

    /**
     * 根据输入的时间，返回输入时间当月的第一天和最后一天
     *
     * @param data
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String getSEbyDate(String data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        // Null or empty input leaves cd at the current date. Unreadable input reaches the current
        // date through the catch, and the finally block then applies it.
        if (data != null && !data.equals("")) {
            Date date = null;
            try {
                date = sdf.parse(data);
            } catch (ParseException e) {
                date = new Date();
            } finally {
                cd.setTime(date);
            }
        }
        int m = cd.get(Calendar.MONTH) + 1;
        int allDay = 0;
        // Works out the day count of cd's month, for example 30 for month 4. February gets 29
        // whenever the year divides by four.
        switch (m) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                allDay = 31;
                break;
            case 2:
                if (cd.get(Calendar.YEAR) % 4 == 0) {
                    // 闰年
                    allDay = 29;
                } else {
                    // 平年
                    allDay = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                allDay = 30;
                break;

        }
        String sDate, eDate;
        if (data != null && !data.equals("")) {
            // With input, the year and month text are copied straight from the string, so
            // "yyyy-04-15" gives the start "yyyy-04-01" and the end "yyyy-04-30".
            String temp = data.split("-")[0] + "-" + data.split("-")[1];
            sDate = temp + "-01";
            eDate = temp + "-" + allDay;
        } else {
            Date d = new Date();
            // Without input, two copies of today's Date are moved to day 1 and to day allDay
            // through the deprecated setDate, which the annotation silences.
            d.setDate(1);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            sDate = df.format(d);

            Date d1 = new Date();
            d1.setDate(allDay);
            eDate = df.format(d1);
        }
        // Start and end are joined with '*' for the caller to split, as in yyyy-04-01*yyyy-04-30.
        return sDate + "*" + eDate;
    }

    /**
     * 以某时间为基准，对这个时间进行时，日，月，年的加减操作
     *
     * @param data          某时间
     * @param type          Calendar 的字段常量，如 Calendar.DATE；结果只精确到天
     * @param num：正数为加，负数为减
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String calculateData(String data, int type, int num) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt;
        // Null, empty and unreadable input all start from the current date.
        if (data != null && !data.equals("")) {
            try {
                dt = sdf.parse(data);
            } catch (ParseException e) {
                e.printStackTrace();
                dt = new Date();
            }
        } else {
            dt = new Date();
        }
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dt);
        // type is any Calendar field constant. Calendar.add clamps the day to the target month, so
        // adding one MONTH to day 31, when the next month has 30 days, gives day 30.
        rightNow.add(type, num);
        Date dt1 = rightNow.getTime();
        // Formatting back to yyyy-MM-dd drops the time of day, so an hour change only shows when
        // it crosses midnight. For example, adding 25 HOURs moves the date on by one day.
        String reStr = sdf.format(dt1);
        return reStr;
    }

    /**
     * 通过输入的时间，求其是一周的第几天
     *
     * @param data
     * @return
     */
    public static int getDayOfWeekInt(String data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = null;
        try {
            dt = sdf.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
            dt = new Date();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // Returns Calendar's numbering, 1 for Sunday through 7 for Saturday, not the Monday-first
        // order of getWeek.
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 根据输入的时间，得到相应月份："年-月"
     *
     * @param data
     * @return
     */
    public static String getMonth(String data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        if (data != null && !data.equals("")) {
            Date date = null;
            try {
                date = sdf.parse(data);
            } catch (ParseException e) {
                date = new Date();
            } finally {
                cd.setTime(date);
            }
        }
        int m = cd.get(Calendar.MONTH) + 1;
        int y = cd.get(Calendar.YEAR);
        // The month is not zero-padded, so month 3 gives "yyyy-3", not the yyyy-MM form used
        // elsewhere.
        return y + "-" + m;
    }

    /**
     * 根据输入的时间，得到相应季度："9999年第*"
     *
     * @param data
     * @return
     */
    public static String getQuarter(String data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        if (data != null && !data.equals("")) {
            Date date = null;
            try {
                date = sdf.parse(data);
            } catch (ParseException e) {
                date = new Date();
            } finally {
                cd.setTime(date);
            }
        }
        // Calendar.MONTH is zero-based. August is 7, 7 / 3 = 2, plus 1 gives quarter 3, returned
        // as the year followed by 年第3 with no further suffix.
        int m = cd.get(Calendar.MONTH) / 3 + 1;
        int y = cd.get(Calendar.YEAR);
        return y + "年第" + m;
    }

    /**
     * 根据输入的时间，得到相应年份
     *
     * @param data
     * @return
     */
    public static int getYear(String data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        if (data != null && !data.equals("")) {
            Date date = null;
            try {
                date = sdf.parse(data);
            } catch (ParseException e) {
                date = new Date();
            } finally {
                cd.setTime(date);
            }
        }
        // Empty or unreadable input gives the current year.
        return cd.get(Calendar.YEAR);
    }

    /**
     * 根据输入的时间，求其是一年的第几周
     *
     * @param dataStr
     * @return
     */
    public static int getWeekOfYearInt(String dataStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        Date dt;
        try {
            dt = sdf.parse(dataStr);
        } catch (ParseException e) {
            e.printStackTrace();
            dt = new Date();
        }
        cal.setTime(dt);
        // The number follows the default locale's first day of week and minimal days in the first
        // week, so the same date can give different week numbers on devices set to different
        // locales.
        int c = cal.get(Calendar.WEEK_OF_YEAR);
        return c;
    }

    /**
     * 根据输入的时间，求其是一月的第几周
     *
     * @param dataStr
     * @return
     */
    public static int getWeekOfMonthInt(String dataStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        Date dt;
        try {
            dt = sdf.parse(dataStr);
        } catch (ParseException e) {
            e.printStackTrace();
            dt = new Date();
        }
        cal.setTime(dt);
        // Depends on the default locale's week settings, as getWeekOfYearInt does.
        int c = cal.get(Calendar.WEEK_OF_MONTH);
        return c;
    }

    public static String getTomorrow() {
        String sDate;
        // 明天的时间
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        c.setTime(new Date());
        // Adding through Calendar rolls over month and year ends.
        c.add(Calendar.DATE, 1);
        Date d1 = c.getTime();
        sDate = df.format(d1);
        return sDate;
    }
}
