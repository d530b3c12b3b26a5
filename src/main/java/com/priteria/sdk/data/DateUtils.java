/*
 * Formats, parses and shifts dates and times with SimpleDateFormat and Calendar in the device's
 * default time zone and locale, and can show an Android alert dialog through the Context field set
 * by the constructor. Helpers that format or parse create a new SimpleDateFormat on each call, so
 * no formatter instance is shared between calls. Several helpers build on one another:
 * addDaysToString goes parseDate, then addDays (which uses daysToMillis), then
 * formatDateWithPatternObj. The weekday helpers use 1 for Monday through 7 for Sunday, as produced
 * by getDayOfWeek and read by weekdayName.
 */
package com.priteria.sdk.data;

import android.app.AlertDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * Read only by showMessageDialog; it stays null when the no-argument constructor is used.
	 */
	public Context context;
	/**
	 * Shared layout: formatDateTime and formatCalendar write it, and reformatDate expects its
	 * input in it.
	 */
	private static String datePattern = "yyyy-MM-dd HH:mm:ss";
    /**
     * 随机抖动分钟数的上限
     */
    private final static int minuteJitterLimit = 20;
    public DateUtils() {
	}
	public DateUtils(Context context) {
		this.context = context;
	}

	//将时间毫秒数转换成时间字符串
	//long类型毫秒数转换成  "yyyy-MM-dd HH:mm:ss"格式
	public static String formatDateTime(long timeMillis) {
		return new SimpleDateFormat(datePattern).format(new Date(timeMillis));
	}
	//弹出提示框
	public  void showMessageDialog(String message){
		// Needs the non-null context from the one-argument constructor; each call builds and shows
		// a new dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示：");
		builder.setMessage(message);
		// A null listener means the confirm button only dismisses the dialog.
		builder.setPositiveButton("确定", null);
		builder.create().show();
	}
	/**
	 * 时间毫秒数 ==> 星期几，以1-7的形式显示，1代表星期一，7代表星期日
	 *
	 * @param dateMillis
	 * @return
	 */
	private static int getDayOfWeek(long dateMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(dateMillis));
		int i = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 gives Monday 1 to
		// Saturday 6 and Sunday 0, which case 0 remaps to 7.
		switch (i - 1) {
		case 0:
			return 7;
		default:
			return i - 1;
		}
	}
	/**
	 * 获取设为当前时间的日历
	 * 
	 * @return
	 */
	private static Calendar getTodayCalendar() {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date(System.currentTimeMillis());
		calendar.clear();
		calendar.setTime(date);
		return calendar;
	}
	/**
	 * 获取当前日期
	 * @return
	 */
	private static String getCurrentDate(){
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
	/**
	 * 获取当前月-日  时:分
	 * @return
	 */
	private static String getCurrentMonthDayTime(){
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	}
	//将日期字符串转换为日期时间类型的数据
	private static Date parseDate(String dateString,String pattern){
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			// Any parse failure is swallowed here and becomes the null return below.
			return format.parse(dateString);
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * 传入一个新的格式返回这个新格式的日期
	 * 先将字符串解析为时间日期类型的数据，然后再将这个数据转换为对应格式的字符串
	 * @param dateString
	 * @param newPattern
	 * @return
	 */
	private static String reformatDate(String dateString,String newPattern){
		SimpleDateFormat format = new SimpleDateFormat(newPattern);
		try {
			// The input must be in datePattern layout; a newPattern of "yyyy-MM-dd" keeps only the
			// date part. On a mismatch the stack trace is printed and null is returned.
			return format.format(new SimpleDateFormat(datePattern).parse(dateString));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 根据日期字符串解析为日历日期类型的对象
	 * @param dateString 需要解析的字符串日期
	 * @param pattern 字符串的格式
	 * @return
	 */
	private static Calendar parseCalendar(String dateString,String pattern){
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// The Calendar is returned only when parsing succeeds; a failure yields null, not the
		// current time.
		Calendar calendar = Calendar.getInstance();
		try {
			Date date = format.parse(dateString);
			calendar.setTime(date);
			return calendar;
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * 根据时间毫秒数和传进来的date格式生成一个新的格式时间日期字符串
	 * @param timeMillis 时间毫秒数
	 * @param pattern 自定义返回的日期格式
	 * @return 返回定义格式的日期字符串
	 */
	private static String formatDateWithPattern(long timeMillis,String pattern){
		return new SimpleDateFormat(pattern).format(new Date(timeMillis));
	}
	/**
	 * 将天数转换成时间毫秒数
	 * @param days 天数
	 * @return
	 */
	private static long daysToMillis(int days){
		// 24L forces long arithmetic: 30 days is 2,592,000,000 ms, which is beyond the int range.
		return days * 24L * 60 * 60 * 1000;
	}
	/**
	 * 判断某个时间是否为未来时间
	 * @param realTime 传进来的时间毫秒数
	 * @return 
	 */
	private static boolean isFuture(long realTime){
		// Because of >=, an instant equal to the current millisecond counts as future.
		return realTime >= System.currentTimeMillis();
	}
	/**
	 * 两个时间之间的天数
	 * @param date1
	 * @param date2
	 * @return
	 */
	private static int  daysBetweenMillis(long date1,long date2){
		// Swapping makes the result non-negative whatever the argument order.
		if(date1 < date2){
			long temp = date1;
			date1 = date2;
			date2 = temp;
 		}
		long millisPerDays = 1*24*60*60*1000;
		long betweenMillis = date1 - date2;
		// Whole days, truncated: 47 hours apart gives 1.
		return (int)(betweenMillis / millisPerDays);
	}
	/**
	 * 计算指定日期之后第一个含有 dayOfMonth 日的月份中该日的日历，
	 * 若下个月的天数不足，则继续往后找。
	 * @param dayOfMonth
	 * @param currentDate
	 * @return
	 */
	private static Calendar getNextMonthCalendarForDay(int dayOfMonth, long currentDate) {	
		// The recursion moves one month at a time until a month has at least dayOfMonth days, so a
		// dayOfMonth above 31 never ends it. Example: from Jan 31 with 30, the add lands on
		// February's last day, which is too short, so the next call reaches March 28 and sets
		// March 30.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setTimeInMillis(currentDate);
		cal.add(Calendar.MONTH, 1);// 先加一个月
		int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);// 这个月的最大天数
		if (maxDay < dayOfMonth) {
			cal = getNextMonthCalendarForDay(dayOfMonth, cal.getTimeInMillis());// 用递归找到合适的下一个月
		} else {
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);// 将天数重新填充
		}
		return cal;
	}
	/**
	 * 从一维数组中找到大于等于一个值的下一个元素 若所有元素都比它小，就直接返回第一个元素
	 * @param array
	 * @param value
	 * @return
	 */
	private static int findNextAtLeast(int[] array, int value) {
		// The first qualifying element in array order is taken, which is the next value only if
		// the array is sorted ascending. 0 doubles as the not-found marker, so any result of 0 is
		// replaced by array[0]. Example: {2,5,9} with 5 gives 5, and with 10 it wraps to 2. An
		// empty array makes array[0] throw.
		int target = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i] >= value) {
				target = array[i];
				break;
			}
		}
		if (target == 0) {
			target = array[0];
		}
		return target;
	}
	/**
	 * 从数组中找到比这个值大的第一个数 若找不到比这个值大的数，则返回该数组的第一个元素
	 * @param array
	 * @param value
	 * @return
	 */
	private static int findNextGreater(int[] array, int value) {
		// Same as findNextAtLeast but strictly greater: {2,5,9} with 5 gives 9, and with 9 it
		// wraps to 2.
		int target = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i] > value) {
				target = array[i];
				break;
			}
		}
		if (target == 0) {
			target = array[0];
		}
		return target;
	}
	/**
	 * 从当前日期计算下一个星期几到相差几天
	 * @param currentDay
	 * @param nextDay
	 * @return
	 */
	private static int daysUntilWeekday(int currentDay, int nextDay) {
		// The result is 0 to 6 days ahead, wrapping across the week: current 5 (Friday) and next 2
		// (Tuesday) give 7 − 3 = 4.
		if (nextDay > currentDay) {
			return nextDay - currentDay;
		} else if (nextDay == currentDay) {
			return 0;
		} else {
			return 7 - (currentDay - nextDay);
		}
	}
	/**
	 * 计算两个日期之间相差的天数
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	private static int daysBetweenCalendars(Calendar date1, Calendar date2) {
		// Ordering first makes date2 the later date, so the per-year loop walks forward.
		if (date1.after(date2)) {
			Calendar tempCalendar = date1;
			date1 = date2;
			date2 = tempCalendar;
		}
		int days = 0;
		int year2 = date2.get(Calendar.YEAR);
		// Within one year the day-of-year difference is the answer. Across years it starts low and
		// the loop adds each full year from date1's year up to year2 − 1. Example: from day 365 of
		// a 365-day year to day 1 of the next gives 1 − 365 + 365 = 1. Time of day is ignored.
		days = date2.get(Calendar.DAY_OF_YEAR) - date1.get(Calendar.DAY_OF_YEAR);
		if (date1.get(Calendar.YEAR) != year2) {
			Calendar tempCalendar = (Calendar) date1.clone();
			do {
				days += tempCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
				tempCalendar.add(Calendar.YEAR, 1);
			} while (tempCalendar.get(Calendar.YEAR) != year2);
		}
		return days;
	}
	/**
	 * 计算一个月中的某天，若该天不小于本月的最大天数，则调为下一个月的day日
	 * @param currentDate
	 * @param day
	 * @param hour
	 * @param min
	 * @param sec
	 * @return
	 */
	private static long resolveMonthDayTime(long currentDate, int day,
			int hour, int min, int sec) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(currentDate);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The test is strict, so a day equal to the month's last day also moves on. In April (30
		// days), day 30 gives May 30, while day 15 stays in April.
		if (maxDay > day) {
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, min);
			calendar.set(Calendar.SECOND, sec);
	        calendar.set(Calendar.MILLISECOND, 0);
		} else {
			// The month is advanced first and the fields are set afterwards; under the default
			// lenient Calendar, a day beyond that month's length rolls into the following month.
			calendar.add(Calendar.MONTH, 1);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, min);
			calendar.set(Calendar.SECOND, sec);
	        calendar.set(Calendar.MILLISECOND, 0);
		}
		return calendar.getTimeInMillis();
	}
	/**
	 * 根据日如果在月份中大于该月则会自动调整为下一个月
	 * @param currentDate
	 * @param day
	 * @param hour
	 * @param min
	 * @param sec
	 * @return
	 */
	private static long setMonthDayTime(long currentDate, int day,
			int hour, int min, int sec) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(currentDate);
		// Under the default lenient Calendar, day 31 in a 30-day month becomes the 1st of the next
		// month, and day 0 becomes the previous month's last day.
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, sec);
        calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * 设定时分秒
	 * @param currentDate
	 * @param hour
	 * @param min
	 * @param sec
	 * @return
	 */
	private static long setTimeOfDay(long currentDate,int hour, int min, int sec) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(currentDate);
		// Keeps the date and replaces the time; under lenient rules an hour above 23 rolls into
		// later days.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, sec);
        calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	private static String weekdayName(int weekday) {
		// Returns null outside 1 to 7; the numbering matches getDayOfWeek, with 1 for Monday and 7
		// for Sunday.
		if (weekday > 7 || weekday <= 0)
			return null;
		String name = "";
		switch (weekday) {
		case 1:
			name += "星期一";
			break;
		case 2:
			name += "星期二";
			break;
		case 3:
			name += "星期三";
			break;
		case 4:
			name += "星期四";
			break;
		case 5:
			name += "星期五";
			break;
		case 6:
			name += "星期六";
			break;
		case 7:
			name += "星期日";
			break;
		}
		return name;
	}
	/**
	 * 格式化输出（只到一天）
	 * @param date
	 * @return
	 */
	private static String formatDayOnly(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
	/**
	 * 将日期按照特定格式返回
	 * @param date
	 * @return
	 */
	private static String formatDateWithPatternObj(Date date,String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 根据时间单位加N单位的时间，取得当前日期后N个时间，返回日期字符串
	 * unitType为null或"" 则返回null
	 * unitCounts 加的差数
	 * @return
	 */
    private static String shiftNowByUnit(String unitType, int unitCounts) {
    	// Only the case-sensitive codes "y", "M", "d" and "H" change the time; any other code
    	// leaves it as now. The output keeps only yyyy-MM-dd, so an "H" shift shows only when it
    	// crosses midnight: 5 hours from 21:00 gives tomorrow's date.
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(new Date());
    	if(unitType == null || unitType.equals("")){
    		return null;
    	}
    	if(unitType.equals("y")){
    		calendar.add(Calendar.YEAR, unitCounts);
    	}else if(unitType.equals("M")){
    		calendar.add(Calendar.MONTH, unitCounts);
    	}else if(unitType.equals("d")){
    		calendar.add(Calendar.DAY_OF_MONTH, unitCounts);
    	}else if(unitType.equals("H")){
    		calendar.add(Calendar.HOUR, unitCounts);
    	}
        return formatDayOnly(calendar.getTime());
    }
    /**
     * 根据日期，和时间类型，例如天数，月份这样去检索距离这个日期N个时间单位的日期，然后返回
     * @param byDate
     * @param unitType
     * @param unitCounts
     * @return
     */
	private static String shiftDateByUnit(Date byDate, String unitType,
			int unitCounts) {
    	// Unlike shiftNowByUnit, a null unitType is not checked and throws NullPointerException at
    	// equals; byDate must also be non-null.
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(byDate);
    	if(unitType.equals("")){
    		return null;
    	}
    	if(unitType.equals("y")){
    		calendar.add(Calendar.YEAR, unitCounts);
    	}else if(unitType.equals("M")){
    		calendar.add(Calendar.MONTH, unitCounts);
    	}else if(unitType.equals("d")){
    		calendar.add(Calendar.DATE, unitCounts);
    	}else if(unitType.equals("H")){
    		calendar.add(Calendar.HOUR, unitCounts);
    	}
        return formatDayOnly(calendar.getTime());
	}
	
	/**
	 * 获得指定日期的后一天
	 * @return
	 */
	private String nextDayOfString(String paramDate) throws ParseException{
		 // Throws ParseException unless paramDate starts in yyyy-MM-dd form. unitType and
		 // unitCounts are fixed to "d" and 1, so only the one-day add runs; the last day of a
		 // month becomes the first of the next.
		 Date date=new SimpleDateFormat("yyyy-MM-dd").parse(paramDate);
		String unitType = "d";
		int unitCounts = 1;
		String newDate = "";
		Calendar calendar = Calendar.getInstance();
    	calendar.setTime(date);
    	if(unitType.equals("")){
    		newDate = null;
    	}
    	if(unitType.equals("y")){
    		calendar.add(Calendar.YEAR, unitCounts);
    	}else if(unitType.equals("M")){
    		calendar.add(Calendar.MONTH, unitCounts);
    	}else if(unitType.equals("d")){
    		calendar.add(Calendar.DATE, unitCounts);
    	}else if(unitType.equals("H")){
    		calendar.add(Calendar.HOUR, unitCounts);
    	}
        newDate= formatDayOnly(calendar.getTime());
        //将newDate转为Date
        date=new SimpleDateFormat("yyyy-MM-dd").parse(newDate);
        
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");  
		String dateString = formatter.format(date); 
        
		return dateString;
	}
	
	/**
	 * 计算两个时间相隔天数
	 */
	private static int daysBetweenDates(Date date1,Date date2){
		// The result is signed and truncated toward zero: an earlier date2 gives a negative count,
		// and 23 hours apart gives 0.
		return (int)((date2.getTime()-date1.getTime())/(24*3600*1000));
	}
	
	/**
	 * 根据时间格式计算时间相隔天数
	 * 
	 */
	private static int daysBetweenStrings(String dateString1,String dateString2,String pattern){
		// parseDate returns null on a mismatch, so an unparsable string makes the getTime() call
		// below throw NullPointerException.
		Date date1= parseDate(dateString1,pattern);
		Date date2= parseDate(dateString2,pattern);
		
		return (int)((date2.getTime()-date1.getTime())/(24*3600*1000));
	}
	/**
	 * 格式化日历为时间日期字符串
	 * @param calendar
	 * @return
	 */
	private static String formatCalendar(Calendar calendar){
		  return new SimpleDateFormat(datePattern).format(calendar.getTime());
	}
	/**
	 * 把日期加上N天之后返回一个新的日期
	 * @param date
	 * @param day
	 * @return
	 */
	private static Date addDays(Date date, int day){
	 	// Adds exact multiples of 24 hours, so across a daylight-saving change the wall-clock hour
	 	// can shift.
	 	return new Date(date.getTime() + daysToMillis(day));
	}
	/**
	 * 根据pattern的格式返回加上天数之后的新日期
	 * @param nowDateString 需要被+N天的日期字符串
	 * @param day
	 * @param pattern
	 * @return
	 */
	private static String addDaysToString(String nowDateString, int day,String pattern){
		// An unparsable nowDateString makes addDays throw NullPointerException. The result is
		// written in the input pattern, so a day-only pattern stays day-only.
		Date nowDate = parseDate(nowDateString, pattern);
		Date addDate = addDays(nowDate, day);
		
		return formatDateWithPatternObj(addDate, pattern);
	}
	/**
	 * 将当前时间的时 设定为需要的时间
	 * 分钟随机取 0 ~ minuteJitterLimit 之间的值，
	 * 以降低后台流量峰值；若该小时已过则顺延到下一天
	 */
	private static Calendar setHourWithRandomMinute(Calendar nowCalendar,int needHour){
		// 引入随机分钟数作为系统当前时间的抖动
        final int minute = (int)(Math.random()*minuteJitterLimit);
        // Math.random() is below 1, so the minute is 0 to 19 for a limit of 20. The passed
        // calendar itself is mutated, and a null one is returned as null.
        if(nowCalendar != null){
        	// An hour already reached today moves to tomorrow. At 14:xx, needHour 14 gives
        	// tomorrow at 14:mm and needHour 15 gives today at 15:mm. Seconds and milliseconds
        	// keep their current values.
        	if(needHour <= nowCalendar.get(Calendar.HOUR_OF_DAY)){
        		nowCalendar.add(Calendar.DAY_OF_MONTH, 1); // 加一天
        	}
        	nowCalendar.set(Calendar.HOUR_OF_DAY, needHour);
        	nowCalendar.set(Calendar.MINUTE, minute);
        	// MONTH is Calendar's 0-based value, so January prints as 0.
        	System.out.println("tester-----    "+"定时发送流量时间：    "+nowCalendar.get(Calendar.YEAR)
        			+"  "+nowCalendar.get(Calendar.MONTH)
        			+"  "+nowCalendar.get(Calendar.DAY_OF_MONTH)
        			+"  "+nowCalendar.get(Calendar.HOUR_OF_DAY)
        			+"  "+nowCalendar.get(Calendar.MINUTE)
        			+"  "+nowCalendar.get(Calendar.SECOND)
        			+"  "+nowCalendar.get(Calendar.MILLISECOND));
        }
    
        
        return nowCalendar;
	}

}
