/*
 * Turns yyyy-MM-dd strings and Date values into calendar parts (year, quarter, month, week, day)
 * and into the first and last dates of weeks, months, quarters and years, mostly formatted back as
 * yyyy-MM-dd. String inputs go through base, so an unparseable date means today. Week bounds start
 * on Monday and put Sunday in the week begun six days earlier. Quarter and year bounds are built
 * on the month helpers, and WEEK_OF_YEAR and WEEK_OF_MONTH follow the default locale's week rules.
 */
package com.daldedex.oa.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class DateTools {
	
	/**获取日期所在的Calendar，无法解析时取当前时间
	 * 
	 * @param date // yyyy-mm-dd
	 * @return
	 */
    private static Calendar base(String date) {
        // Parsing is lenient by default, so out-of-range parts such as month 13 roll over instead
        // of failing; only a ParseException falls back to the current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar cd = Calendar.getInstance();
        try {
            cd.setTime(sdf.parse(date));
        } catch (ParseException e) {
            cd.setTime(new Date());
        }
        return cd;
    }
    
    /**获取日期所在的年
     * 
     * @param date // yyyy-mm-dd
     * @return 
     */
    public static int getYear(String date){
        int year = base(date).get(Calendar.YEAR);
        return year;
    }
    
    /**获取日期所在的季度
     * 
     * @param date // yyyy-mm-dd
     * @return
     */
    public static int getQuarter(String date){
    	// Divides the month by three and rounds up: month 5 gives 1 with remainder 2, so quarter
    	// 2, while month 3 gives exactly 1.
    	int quarter = getMonth(date) / 3;
    	if (getMonth(date) % 3 != 0) {
    		quarter += 1;
    	}
    	return quarter;
    }
    
    /**获取日期所在的月份
     * 
     * @param date // yyyy-mm-dd
     * @return
     */
    public static int getMonth(String date){
    	int month = base(date).get(Calendar.MONTH) + 1;
    	return month;
    }

    /**获取日期所在的周
     * 
     * @param date // yyyy-mm-dd
     * @return
     */
    public static int getWeek(String date){
        int week = base(date).get(Calendar.WEEK_OF_YEAR);
        return week;
    }
    
    /**获取日期所在周，格式为yyyy,周
     * 
     * @param date // yyyy-mm-dd
     * @return
     */
    public static String getYearAndWeek(String date){
    	Calendar cd = base(date);
    	int week = cd.get(Calendar.WEEK_OF_YEAR);
    	int year = cd.get(Calendar.YEAR);
    	String yearAndWeek;
    	//日期在12月而周数为1时，属于下一年的第1周
    	if (cd.get(Calendar.MONTH) == Calendar.DECEMBER && week == 1) {
    		yearAndWeek = (year + 1) + "," + week;
    	} else {
    		yearAndWeek = year + "," + week;
    	}
    	return yearAndWeek;
    }
    /**获取日期所在周的周一和周日
     * 
     * @param date // yyyy-mm-dd
     * @return
     */
	public static String getWeekAboutDay(String date) {
		Calendar cal = base(date);
		int dayWeek = cal.get(Calendar.DAY_OF_WEEK);// 获得当前日期是一个星期的第几天
		// Sunday (1) is moved back to Saturday so it lands in the week started by the preceding
		// Monday.
		if (1 == dayWeek) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		cal.setFirstDayOfWeek(Calendar.MONDAY);// 设置一个星期的第一天
		int day = cal.get(Calendar.DAY_OF_WEEK);// 获得当前日期是一个星期的第几天
		// Adding Monday(2) minus the weekday reaches Monday: for Wednesday 2024-05-15 (4) it adds
		// -2, giving 2024.05.13, and the end is 05.19, so the result is (2024.05.13-05.19).
		cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);// 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
		String beginDt = StringUtils.getFormatDateTime(cal.getTime(), "yyyy.MM.dd");// yyyy.MM.dd
		cal.add(Calendar.DATE, 6);//日历加6天
		String endDt = StringUtils.getFormatDateTime(cal.getTime(), "MM.dd");// MM.dd
		return "("+beginDt + "-" + endDt+")";
	}
    /**获取日期所在的天
     * 
     * @param date // yyyy-mm-dd
     * @return
     */
    public static int getDay(String date){
        int day = base(date).get(Calendar.DAY_OF_MONTH);
        return day;
    }
    /**获取今天d的yyyy-mm-dd日期
     * @return
     */
    public static String getToday(){
    	Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);// 设置日期格式
        String sDate = df.format(d);
        return sDate;
    }
    /**获取任意时间是当前年月的第几周
     * @return
     */
    public static HashMap<String,String> getWeekNoOfMonthByDate(Date date) {
       
        Calendar c = new GregorianCalendar();
        String result;
        int weekNo;   
        HashMap<String, String> revMap = new HashMap<String, String>();

        //取当月1号
        c.setTime(date);
        c.set(Calendar.DATE, 1);
        //获取第一天是周几
        int firstDayWeek = c.get(Calendar.DAY_OF_WEEK);
        //取日期在当月的第几周
        c.setTime(date);
        // A 1st that falls on Sunday (1) or Monday (2) opens the month with a counted week;
        // otherwise the partial opening week is dropped. With Sunday-first weeks and a Wednesday
        // 1st, the 1st to 4th get 0 and Monday the 6th gets 1.
        if((firstDayWeek == 2) || (firstDayWeek == 1)){
        	weekNo = c.get(Calendar.WEEK_OF_MONTH);
        }else {
        	weekNo = c.get(Calendar.WEEK_OF_MONTH) - 1;
        }
        int lastDayWeek = c.get(Calendar.DAY_OF_WEEK);
        //星期天归属于上一周
        if(lastDayWeek == 1) {
        	weekNo --;
        }
        // Zero means the date belongs to the last week of the previous month. Rolling DATE back
        // from the 1st wraps to that month's last day, its WEEK_OF_MONTH is taken, and the same
        // partial-week reduction is applied, so MonthNo then reports the previous month.
        if(weekNo <= 0){
        	//查找上月最后一周是第几周
        	c.add(Calendar.MONTH,-1);
        	c.set(Calendar.DATE, 1);
        	//取上月最后一天
        	c.roll(Calendar.DATE,-1);
        	//获取上月最后一周
        	weekNo = c.get(Calendar.WEEK_OF_MONTH);
        	c.set(Calendar.DATE, 1);
        	//再次获取上月1号是周几
        	firstDayWeek = c.get(Calendar.DAY_OF_WEEK);
        	if((firstDayWeek != 2) && (firstDayWeek != 1)){
            	weekNo = weekNo - 1;
            }
        }
        revMap.put("MonthNo", String.valueOf(c.get(Calendar.MONTH) + 1));
        result = String.valueOf(weekNo);
        revMap.put("WeekNo", result);
        
        
        return revMap;
    }
    
    
    
    
    /**获取当年某一周的周一日期，格式为 yyyy-MM-dd
     * 
     * @param nowYear // yyyy
     * @param week    // 周数
     * @return
     */
	public static String getDateSEByWeek(int nowYear, int week) {
		Calendar c = new GregorianCalendar();
		c.set(Calendar.YEAR, nowYear);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		c.set(Calendar.DATE, 1);
		Calendar cal = (GregorianCalendar) c.clone();
		// Counts whole weeks from January 1 and then snaps to that week's Monday, so week 1 of
		// 2025 (January 1 is a Wednesday) gives 2024-12-30 and week 2 gives 2025-01-06.
		cal.add(Calendar.DATE, (week - 1) * 7);
		Date data = getFirstDayOfWeek(cal.getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String frist = sdf.format(data);
		return frist;
	}
	
	/**获取日期某一天所在周的周一日期
     * 
     * @param date // date 日期时间格式
     * @return
     */
	public static String getDateSEByWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int day = c.get(Calendar.DAY_OF_WEEK);
		if( day == 7){
			c.add(Calendar.DAY_OF_MONTH,-1 );
		}
		// getFirstDayOfWeek maps a Sunday back six days, so any day from Monday to Sunday yields
		// the Monday that opens its week.
		Date firstDayOfWeek = getFirstDayOfWeek(c.getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String frist = sdf.format(firstDayOfWeek);
		return frist;
	}

	/**获取当年某一周的周日日期，格式为 yyyy-MM-dd
	 * 
     * @param nowYear // yyyy
     * @param week  //周数
	 * @return
	 */
	public static String getDateEndByWeek(int nowYear, int week) {
		Calendar c = new GregorianCalendar();
		c.set(Calendar.YEAR, nowYear);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		c.set(Calendar.DATE, 1);
		Calendar cal = (GregorianCalendar) c.clone();
		cal.add(Calendar.DATE, (week - 1) * 7);
		// Uses the same week counting as the Monday version, ending six days after that Monday.
		Date data = getLastDayOfWeek(cal.getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String frist = sdf.format(data);
		return frist;
	}

    /**获取日期所在周的周一日期，周日算作上一周，日期为空时取当前时间
     * 
     * @param data
     * @return
     */
    public static String getWeeksMonday(Date data) {
		Calendar cd = Calendar.getInstance();
		if (data != null){
			cd.setTime(data);
		}
		// This calendar keeps the default first day of week, so setting Monday on a Sunday could
		// move forward; stepping back one week first makes a Sunday give the Monday six days
		// earlier.
		if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ){
			cd.add(Calendar.WEEK_OF_YEAR, -1);
		}
		cd.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Date date = cd.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String frist = sdf.format(date);
		return frist;
	}
	
	/**该周的开始日期(以周一为开始时间) 
	 * @param date
	 * @return
	 */
	public static Date getFirstDayOfWeek(Date date) {
		Calendar c = new GregorianCalendar();
		// Monday must be set as the first day before DAY_OF_WEEK is set, so the jump stays inside
		// a Monday-to-Sunday week and a Sunday goes back six days.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(date);
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek()); // Monday
		return c.getTime();
	}
	
	
	/**该周的结束日期(以周日为结束时间)
	 * @param date
	 * @return
	 */
	public static Date getLastDayOfWeek(Date date) {
		Calendar c = new GregorianCalendar();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(getFirstDayOfWeek(date));
		c.add(Calendar.DATE, 6);
		return c.getTime();
	}
    /**获取当年某一月的第一天日期，格式为 yyyy-MM-dd
     * 
     * @param nowYear  //yyyy
     * @param month    //月数
     * @return
     */
	public static String getDateSEByMonth(int nowYear, int month) {// 日期
		Calendar cd = Calendar.getInstance();
		cd.set(Calendar.YEAR, nowYear);
		// The month is 1-based for callers and is converted to Calendar's 0-based value; the
		// current time of day stays but is dropped by the format.
		cd.set(Calendar.MONTH, month - 1);
		cd.set(Calendar.DATE, 1);
		Date data = cd.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String frist = sdf.format(data);
		return frist;
	}

	public static String getDateEndByMonth(int nowYear, int month) {// 日期
		Calendar cd = Calendar.getInstance();
		cd.set(Calendar.YEAR, nowYear);
		// Passing the 1-based month as the 0-based field selects the following month, and day 1
		// minus one day is the target month's last day. For example, (2024, 2) gives 2024-02-29,
		// and month 12 rolls leniently into the next January, giving December 31.
		cd.set(Calendar.MONTH, month);
		cd.set(Calendar.DATE, 1);
		cd.add(Calendar.DATE, -1);
		Date data = cd.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String frist = sdf.format(data);
		return frist;
	}
    /**获取当年某一季的指定时间日期，格式为 yyyy-MM-dd
     * 
     * @param nowYear //yyyy
     * @param quarter //季度
     * @return
     */
	public static String getDateSEByQuarter(int nowYear, int quarter) {// 日期
		// Quarter q starts at month 3q-2 and ends at month 3q, so quarter 2 spans 04-01 to 06-30.
		return getDateSEByMonth(nowYear, quarter *3 - 2);
	}

	public static String getDateEndByQuarter(int nowYear, int quarter) {// 日期
		return getDateEndByMonth(nowYear, quarter * 3);
	}
    /**获取当年某一年的指定时间日期，格式为 yyyy-MM-dd
     * 
     * @param nowYear //yyyy
     * @return
     */
	public static String getDateSEByYear(int nowYear) {// 日期
		// Year bounds are January 1 here and, through month 12, December 31 in getDateEndByYear.
		return getDateSEByMonth(nowYear, 1);
	}

	public static String getDateEndByYear(int nowYear) {// 日期
		return getDateEndByMonth(nowYear, 12);
	}
}
