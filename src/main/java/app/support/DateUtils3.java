/*
 * Static date helpers: formatting and parsing through a caller-supplied DateFormat, whole-minute
 * differences, month and weekday names, and a business-day calendar. getNextBusinessDays walks a
 * US/Central calendar forward and asks isBusinessDay about each day. isBusinessDay combines
 * isWeekday with isHoliday, which checks a three-day window against the fixed-date and rule-based
 * holiday tests. Those tests read only the month, day-of-month and day-of-week fields of the
 * calendar they are given.
 */
package app.support;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * DateUtils3 contains date utility static methods.
 */ 
public abstract class DateUtils3 {
	
	/**
	 * utility method to format a date object to string
	 * @param dateFormat
	 * @param date
	 * @return string representation of the date
	 */
	public static String formatDate(DateFormat dateFormat, Date date ) {	
		// A null date yields null without touching dateFormat, so dateFormat only needs to be
		// non-null when a date is given.
		if ( date != null ) {
			return dateFormat.format(date);
		} else {
			return null;
		}
	}
	
	/**
	 * return number of whole minutes between two dates represented by longs in ms.
	 * @param date0
	 * @param date1
	 * @return number of minutes between the two.
	 */
	public static double minutesBetween(long date0, long date1) {
		
		long between;
		// Subtracting the smaller value from the larger makes the result independent of argument
		// order and never negative.
		if ( date0 > date1 ) { 
			between = date0 - date1 ;
		} else {
			between = date1 - date0 ;
		}

		// ms between
		between =  between / 1000;
		
		// seconds between
		between =  between / 60;
		
		// minutes between
		return  between;
		
	}
	
	/**
	 * compute minutes between two dates, return -1 if one of them is null.
	 * @param date0
	 * @param date1
	 * @return minutes between dates, or -1 if either are null.
	 */
	public static double minutesBetweenDates(Date date0, Date date1){
		// -1 works as a sentinel because minutesBetween never returns a negative value.
		if (date0 == null || date1 == null ) {
			return -1;
		}
		return minutesBetween(date0.getTime(),date1.getTime());
		
	}
	
	public static String getMonthName(int month) {
		String[] sFullMonthNames = {"January", "February", "March",
                "April", "May", "June", "July", "August", "September",
                "October", "November", "December"};
		// The index is zero-based like Calendar.MONTH, so 0 gives January; any index outside 0 to
		// 11 throws ArrayIndexOutOfBoundsException.
		return sFullMonthNames[month];
	}
	
    /**
     * Returns ten dates, each at the current time of day, starting two or three days out in
     * US/Central time and skipping every day that isBusinessDay rejects.
     */
    public static List getNextBusinessDays(){
    	List dates = new ArrayList(10);
    	Calendar cal = Calendar.getInstance();
    	TimeZone cstTimeZone = TimeZone.getTimeZone("US/Central");
    	cal.setTimeZone(cstTimeZone);
    	
    	long milliTime = cal.getTimeInMillis(); 
    	
    	int dayOfMonth = -1;
    	// From 14:00 Central onward the start moves one day later: a Tuesday at 15:00 starts from
    	// Friday, while a Tuesday at 10:00 starts from Thursday.
    	if (cal.get(Calendar.HOUR_OF_DAY) > 13) {
    		dayOfMonth = cal.get(Calendar.DAY_OF_MONTH) + 3;
    	} else {
    		dayOfMonth = cal.get(Calendar.DAY_OF_MONTH) + 2;
    	}
    	// Adding a difference in days rather than setting DAY_OF_MONTH lets Calendar roll over
    	// month and year ends, so the 30th plus 3 lands in the next month.
    	cal.add(Calendar.DATE, dayOfMonth-cal.get(Calendar.DAY_OF_MONTH));

    	milliTime = cal.getTimeInMillis(); 
    	
    	while (dates.size() < 10) {
    		// The inner loop advances to the next accepted day, and the add after each date moves
    		// past the day just taken, so no date is added twice.
    		while (!isBusinessDay(cal)) {
    			cal.add(Calendar.DATE, 1);  
    	    	milliTime = cal.getTimeInMillis(); 
    		}
    		Date date = cal.getTime(); 
        	dates.add(date);
        	cal.add(Calendar.DATE, 1);  // number of days to add
    	}
    	
    	return dates;
    }

	/**
	 * Returns the name of a weekday, 0 being Sunday.
	 * @param day weekday index from 0 to 6
	 * @param abbreviated true for the two-letter form
	 * @return the day name, or null for any other index
	 */
	public static String getDayName(int day, boolean abbreviated) {
		String dayName;
		switch (day) {
		case 0:
			dayName = abbreviated ? "Su" : "Sunday";
			break;
		case 1:
			dayName = abbreviated ? "Mo" : "Monday";
			break;
		case 2:
			dayName = abbreviated ? "Tu" : "Tuesday";
			break;
		case 3:
			dayName = abbreviated ? "We" : "Wednesday";
			break;
		case 4:
			dayName = abbreviated ? "Th" : "Thursday";
			break;
		case 5:
			dayName = abbreviated ? "Fr" : "Friday";
			break;
		case 6:
			dayName = abbreviated ? "Sa" : "Saturday";
			break;
		default:
			dayName = null;
			break;
		}
		return dayName;
	}

    /**
     * Because isWeekday rejects Monday as well as Saturday and Sunday, only Tuesday to Friday
     * dates can pass, and isHoliday then also removes dates next to a holiday.
     */
    public static boolean isBusinessDay(Calendar cal) {
    	if ( isWeekday(cal)
    			&& !isHoliday(cal)
    			) {
    		
    		return true;
    	}
    	
    	return false;
    }
    
	public static boolean isBusinessDayDate(Date date) {
    	// The Date is read in US/Central, so a moment near midnight can fall on a different
    	// calendar day than in the device zone.
    	Calendar cal = Calendar.getInstance();
    	TimeZone cstTimeZone = TimeZone.getTimeZone("US/Central");
    	cal.setTimeZone(cstTimeZone);
    	cal.setTime(date); 
    	cal.getTimeInMillis();

    	return isBusinessDay(cal);
	}


    public static boolean isHoliday(Calendar cal) {
    	// Works on a copy in the caller's zone so that the passed calendar is not moved.
    	Calendar bDay = Calendar.getInstance();
    	bDay.setTimeZone(cal.getTimeZone());
    	bDay.setTime(cal.getTime());
    	
    	long milliTime = bDay.getTimeInMillis(); 
    	int dayOfMonth = bDay.get(Calendar.DAY_OF_MONTH) -1;

    	// dayOfMonth is one less than the current day, so this adds -1 and starts the window at
    	// yesterday, rolling back across a month start if needed.
    	bDay.add(Calendar.DATE, dayOfMonth - bDay.get(Calendar.DAY_OF_MONTH));  // number of days to add
    	milliTime = bDay.getTimeInMillis(); 

    	// check yesterday, today and tomorrow
    	boolean isHoliday = false;
    	int i = 0;
    	// Checks yesterday, today and tomorrow and stops at the first hit, so December 24 and
    	// December 26 count as holidays because December 25 is in their window.
    	while (i < 3 && !isHoliday ) {
    		dayOfMonth = bDay.get(Calendar.DAY_OF_MONTH);
    		if (isMemorialDay(bDay) || isIndependenceDay(bDay) || isLaborDay(bDay) || isThanksgiving(bDay) || isChristmasDay(bDay) || isNewYearsDay(bDay)) {
    			isHoliday = true;
    		}
    		// dayOfMonth was just read from bDay, so this always adds exactly one day.
    		bDay.add(Calendar.DATE, dayOfMonth + 1 - bDay.get(Calendar.DAY_OF_MONTH) );
    		milliTime = bDay.getTimeInMillis(); 
    		i++;
    	}
    	return isHoliday;
    }
    
    public static boolean isChristmasDay(Calendar cal) {
    	if (25 == cal.get(Calendar.DAY_OF_MONTH)
    			&& Calendar.DECEMBER == cal.get(Calendar.MONTH)
    			) {
    		return true;
    	}
    	
    	return false;
    }
    
    public static boolean isIndependenceDay(Calendar cal) {
    	if (4 == cal.get(Calendar.DAY_OF_MONTH)
    			&& Calendar.JULY == cal.get(Calendar.MONTH)
    			) {
    		return true;
    	}
    	return false;
    }

    public static boolean isLaborDay(Calendar cal) {
    	// A Monday within days 1 to 7 of September is the first Monday of that month.
    	if (cal.get(Calendar.DAY_OF_MONTH) < 8
    			&& Calendar.SEPTEMBER == cal.get(Calendar.MONTH)
    			&& Calendar.MONDAY == cal.get(Calendar.DAY_OF_WEEK)
    			) {
			return true;
    	}
    	
    	return false;
    }

    public static boolean isMemorialDay(Calendar cal) {
    	if (Calendar.MAY == cal.get(Calendar.MONTH)
    			&& Calendar.MONDAY == cal.get(Calendar.DAY_OF_WEEK)
    			&& cal.get(Calendar.DAY_OF_MONTH) > 23) {
			return true;
    	}
    	
    	return false;
    }

    public static boolean isNewYearsDay(Calendar cal) {
    	if (1 == cal.get(Calendar.DAY_OF_MONTH)
    			&& Calendar.JANUARY == cal.get(Calendar.MONTH)
    			) {
    		return true;
    	}
    	
    	return false;
    }

    // thanksgiving is the fourth Thursday of November
	public static boolean isThanksgiving(Calendar cal) {
		if (Calendar.THURSDAY == cal.get(Calendar.DAY_OF_WEEK)
				&& Calendar.NOVEMBER == cal.get(Calendar.MONTH)) {
			
			// Only reached for Thursdays in November; it builds November 1 of the same year in
			// US/Central to locate the fourth Thursday.
			Calendar thanksGiving = Calendar.getInstance();
	    	TimeZone cstTimeZone = TimeZone.getTimeZone("US/Central");
	    	thanksGiving.setTimeZone(cstTimeZone);
			thanksGiving.set(cal.get(Calendar.YEAR),Calendar.NOVEMBER, 1);

			long milliTime = thanksGiving.getTimeInMillis(); 
			
			int weekDay = thanksGiving.get(Calendar.DAY_OF_WEEK);
			// days from November 1 to the first Thursday
			int dayOfMonth = 0;
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each case gives the days from
			// November 1 to the first Thursday; a Tuesday (3) gives 2, so the first Thursday is
			// November 3.
			switch (weekDay) {
			case 1:
				dayOfMonth = 4;
				break;
			case 2:
				dayOfMonth = 3;
				break;
			case 3:
				dayOfMonth = 2;
				break;
			case 4:
				dayOfMonth = 1;
				break;
			case 5:
				dayOfMonth = 0;
				break;
			case 6:
				dayOfMonth = 6;
				break;
			case 7:
				dayOfMonth = 5;
				break;
			}

			// Three more weeks reach the fourth Thursday: November 3 plus 21 is November 24.
			thanksGiving.add(Calendar.DATE, dayOfMonth + 21);

			milliTime = thanksGiving.getTimeInMillis(); 
			
			// Only the day of month is compared, because the guard above has already limited cal
			// to a November date of the same year.
			if (cal.get(Calendar.DAY_OF_MONTH) == thanksGiving.get(Calendar.DAY_OF_MONTH)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
    public static boolean isWeekday(Calendar cal) {
    	int weekDay = cal.get(Calendar.DAY_OF_WEEK);
    	// Monday falls through with the weekend cases, so this returns true only for Tuesday to
    	// Friday.
    	switch (weekDay) {
    	case Calendar.SATURDAY:
    	case Calendar.SUNDAY:
    	case Calendar.MONDAY:
    		return false;
    	default: 
    		return true;
    	}
    }
    
    public static Date parseDate(DateFormat dateFormat, String dateString) throws ParseException {
    	// Null or empty input returns null without parsing; a non-empty string that cannot be
    	// parsed throws ParseException to the caller.
    	if (! TextUtils.isEmpty(dateString)) { 
	    	return dateFormat.parse(dateString);
    	} else {
    		return null;
    	}
    }
}
