package org.cyberix.api.commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

import org.apache.commons.lang.math.NumberUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.DatePeriod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for date-related operations
 */
public class DateUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * The offset is written with XXX, so formatting gives "+01:00", or "Z" at zero offset.
     * parseDate tries this pattern first.
     */
    public static final String DATE_DEFAULT_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

    public static final String DATE_TIME_PATTERN = "dd/MM/yyyy HH:mm:ss";
    public static final String DATE_DEFAULT_PATTERN = "dd/MM/yyyy";

    private static final Logger log = LoggerFactory.getLogger(DateUtils.class);

    /**
     * Add given amount of years to date
     *
     * @param date  date to add
     * @param years amount of years to add
     * @return {@link Date} with new date
     */
    public static Date addYearsToDate(Date date, Integer years) {
        // Unlike addMonthsToDate, a null amount gives null rather than the date unchanged.
        // Calendar clamps the day, so 2024-02-29 plus one year is 2025-02-28.
        if (date != null && years != null) {
            // Calendar.getInstance works in the JVM default time zone and locale, so every field
            // operation in this class depends on them.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.YEAR, years);
            return calendar.getTime();
        }
        return null;
    }

    /**
     * Safely adds months to a date.
     *
     * @param date date to which months will be added
     * @param months number of months to add (can be negative)
     * @return new date with added months or null if input date is null
     */
    public static Date addMonthsToDate(Date date, Integer months) {
        if (date == null) {
            return null;
        }

        // A null amount counts as zero, giving a new Date at the same instant. The day is clamped:
        // 2024-01-31 plus one month is 2024-02-29.
        final int monthsToAdd = months != null ? months : 0;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, monthsToAdd);
        return calendar.getTime();
    }

    /**
     * Safely adds minutes to a date.
     *
     * @param date date to which minutes will be added.
     * @param minutes number of minutes to add (can be negative).
     * @return new date with added minutes or null if input date is null.
     */
    public static Date addMinutesToDate(Date date, Integer minutes) {
        if (date == null) {
            return null;
        }

        // A null amount counts as zero, as in addMonthsToDate.
        final int minutesToAdd = minutes != null ? minutes : 0;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutesToAdd);
        return calendar.getTime();
    }

    /**
     * Safely adds seconds to a date.
     *
     * @param date date to which seconds will be added.
     * @param seconds number of seconds to add (can be negative).
     * @return new date with added seconds or null if input date is null.
     */
    public static Date addSecondsToDate(Date date, Integer seconds) {
        if (date == null) {
            return null;
        }

        final int secondsToAdd = seconds != null ? seconds : 0;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, secondsToAdd);
        return calendar.getTime();
    }

    /**
     * Set time of date to zero
     *
     * @param date date to set time to zero
     * @return {@link Date}
     */
    public static Date truncateTime(Date date) {
        // On any failure the input date is returned as it is, whereas setTimeToZero returns null
        // in the same case.
        try {
            if (date == null) {
                return null;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTime();

        } catch (Exception e) {
            log.error("Error while truncating time from date [{}]: {}", date, e.getMessage(), e);
            return date;
        }
    }

    /**
     * Formats a date with a given pattern.
     *
     * @param value date to format.
     * @param pattern a valid datetime pattern.
     * @return formatted date string or empty string if input date is null or invalid.
     */
    public static String formatDateWithPattern(Date value, String pattern) {
        // A null date and an unusable pattern both yield "", so callers cannot tell them apart.
        if (value == null) {
            return "";
        }
        if (pattern == null || pattern.trim().isEmpty()) {
            log.error("Invalid date format pattern: [{}]", pattern);
            return "";
        }
        try {
            // SimpleDateFormat keeps mutable state, so a fresh instance per call avoids sharing
            // one across threads. A malformed pattern makes the constructor throw
            // IllegalArgumentException, caught below.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.format(value);
        } catch (IllegalArgumentException iae) {
            log.error("Invalid date format pattern [{}]: {}", pattern, iae.getMessage(), iae);
            return "";
        } catch (Exception e) {
            log.error("Unexpected error while formatting date [{}] with pattern [{}]: {}", value, pattern, e.getMessage(), e);
            return "";
        }
    }

    /**
     * Converts input value (epoch time, or date string) into {@link Date} instance
     *
     * @param dateValue either epoch time, or date string
     * @return {@link Date}
     */
    public static Date parseDate(Object dateValue) {
        try {
            // Numbers are taken as epoch milliseconds. Null or any other non-String type gives
            // null.
            if (dateValue instanceof Number) {
                return new Date(((Number) dateValue).longValue());

            } else if (!(dateValue instanceof String)) {
                return null;
            }

            // try to parse epoch time id (number)
            String dateStr = (String) dateValue;
            // Any all-digit string above zero is read as epoch milliseconds, so "20240115" becomes
            // a moment on 1970-01-01, never a yyyyMMdd date. "0", negative values and non-numeric
            // text fall through to the patterns.
            long time = NumberUtils.toLong(dateStr, -1);
            if (time > 0) {
                return new Date(time);
            }

            // try to parse as date object if not Id
            String configDateTimeFormat = safeGetConfigValue("cyberix.dateTimeFormat");
            // Missing or unreadable settings come back as null and are skipped by the pattern
            // loop.
            String configDateFormat = safeGetConfigValue("cyberix.dateFormat");

            // Parse date using possible formats
            String[] datePatterns = {DATE_DEFAULT_TIME_PATTERN, configDateTimeFormat, DATE_PATTERN, configDateFormat};
            return parseDate(dateStr, datePatterns);

        } catch (Exception e) {
            log.error("Failed to parse date value [{}]: {}", dateValue, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Retrieves property value from configuration safely
     *
     * @param key configuration property key
     * @return {@link String}
     */
    @SuppressWarnings("java:S2259")
    private static String safeGetConfigValue(String key) {
        if (key == null) {
            log.warn("Config key is null, returning null");
            return null;
        }

        try {
            // requireNonNull turns a missing ParamBean instance into an exception that is caught
            // below, so every failure yields null.
            return Objects.requireNonNull(ParamBean.getInstance()).getProperty(key, null);
        } catch (Exception e) {
            log.warn("Could not load config value for key [{}]: {}", key, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Parses date string with multiple possible date formats
     *
     * @param dateValue  date string to parse
     * @param datePatterns possible date formats
     * @return {@link Date} if can, null otherwise
     */
    public static Date parseDate(String dateValue, String[] datePatterns) {
        // Null or blank input, or a null pattern array, gives null without trying any pattern.
        if (dateValue == null || dateValue.trim().isEmpty()) {
            return null;
        }
        if (datePatterns == null) {
            return null;
        }

        for (String datePattern : datePatterns) {
            // Null or blank entries are skipped, so unset configured patterns can be passed as
            // they are.
            if (datePattern == null || datePattern.trim().isEmpty()) {
                continue;
            }
            try {
                // The first non-null result is returned, and later patterns are not tried.
                Date date = parseDateWithPattern(dateValue, datePattern);
                if (date != null) {
                    return date;
                }
            } catch (Exception e) {
                log.debug("Failed to parse [{}] with pattern [{}]: {}", dateValue, datePattern, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Parses a date string according to the given pattern.
     *
     * @param dateValue date string to parse.
     * @param pattern date pattern.
     * @return created {@link Date} if can or null.
     */
    public static Date parseDateWithPattern(String dateValue, String pattern) {
        if (StringUtils.isBlank(dateValue)) {
            return null;
        }
        if (StringUtils.isBlank(pattern)) {
            log.warn("Cannot parse date [{}]: invalid pattern [{}]", dateValue, pattern);
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            // Non-lenient parsing rejects out-of-range fields, so "2024-02-30" fails instead of
            // rolling over to 2024-03-01. Trailing text after a full match is still accepted.
            sdf.setLenient(false);
            return sdf.parse(dateValue);
        } catch (ParseException pe) {
            // A mismatch is expected while trying several patterns, hence debug level and null.
            log.debug("Failed to parse date [{}] with pattern [{}]: {}", dateValue, pattern, pe.getMessage());
            return null;
        } catch (IllegalArgumentException iae) {
            log.error("Invalid date pattern [{}]: {}", pattern, iae.getMessage(), iae);
            return null;
        } catch (Exception e) {
            log.error("Unexpected error parsing date [{}] with pattern [{}]: {}", dateValue, pattern, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Creates new {@link Date} instance with specified elements
     *
     * @param year   year value
     * @param month  month value
     * @param day    day value
     * @param hour   hour value
     * @param minute minute value
     * @param second second value
     * @return created {@link Date} instance
     */
    public static Date newDate(int year, int month, int day, int hour, int minute, int second) {
        try {
            // The month is zero-based as in Calendar: 0 is January, 11 is December. The year is
            // not checked.
            if (month < 0 || month > 11) {
                log.error("Invalid month value: {} (expected 0-11)", month);
                return null;
            }
            // These checks accept 31 for every month. An impossible date such as month 1, day 30
            // passes here, is rejected by the non-lenient calendar in getTime, and ends in the
            // catch with null.
            if (day < 1 || day > 31) {
                log.error("Invalid day value: {} (expected 1-31)", day);
                return null;
            }
            if (hour < 0 || hour > 23) {
                log.error("Invalid hour value: {} (expected 0-23)", hour);
                return null;
            }
            if (minute < 0 || minute > 59) {
                log.error("Invalid minute value: {} (expected 0-59)", minute);
                return null;
            }
            if (second < 0 || second > 59) {
                log.error("Invalid second value: {} (expected 0-59)", second);
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setLenient(false);
            calendar.set(year, month, day, hour, minute, second);
            // set(...) leaves the milliseconds of the current time from getInstance, so they are
            // cleared to make results repeatable.
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        } catch (Exception e) {
            log.error("Failed to create date with values [year={}, month={}, day={}, hour={}, minute={}, second={}]: {}",
                    year, month, day, hour, minute, second, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Formats date in format yyyy-MM-dd
     *
     * @param value to format
     * @return created date representation {@link String}
     */
    public static String formatAsDate(Date value) {
        return formatDateWithPattern(value, DATE_PATTERN);
    }

    /**
     * Formats date in format yyyy-MM-dd'T'HH:mm:ssXXX
     *
     * @param value to format
     * @return created date representation {@link String}
     */
    public static String formatAsTime(Date value) {
        return formatDateWithPattern(value, DATE_DEFAULT_TIME_PATTERN);
    }

    /**
     * Determines whether the given date falls within the specified range (start inclusive, end exclusive),
     * comparing days only.
     * 
     * @param date The date to be checked.
     * @param periodStart The starting boundary of the range. Can be null for an open lower bound.
     * @param periodEnd The ending boundary of the range. Can be null for an open upper bound.
     * @return true if the date is within the specified range or if the date is null, false otherwise.
     * @throws IllegalArgumentException if the start date is after the end date.
     */
    public static boolean isDateWithinPeriod(Date date, Date periodStart, Date periodEnd) {
        // A null date counts as inside any period, and having no bounds at all means no
        // restriction.
        if (date == null) {
            return true;
        }
        if (periodStart == null && periodEnd == null) {
            return true;
        }

        // Only whole days count. Bounds and date are cut to midnight, so start is inclusive and
        // end exclusive by day. With start 2024-01-10 15:00 and end 2024-01-12 08:00, 2024-01-11
        // 23:59 is inside and 2024-01-12 00:30 is not.
        final Date start = periodStart != null ? setDateToStartOfDay(periodStart) : null;
        final Date end = periodEnd != null ? setDateToStartOfDay(periodEnd) : null;

        // This throws only when start's day is after end's. Equal days are allowed, and then no
        // date matches.
        if (start != null && end != null && start.after(end)) {
            throw new IllegalArgumentException(String.format("Invalid period: start=%s is after end=%s", start, end));
        }

        final Date dateToCheck = setDateToStartOfDay(date);

        if (start != null && end != null) {
            return !dateToCheck.before(start) && dateToCheck.before(end);
        } else if (start != null) {
            return !dateToCheck.before(start);
        } else {
            // Here end is non-null, since two null bounds returned earlier.
            return dateToCheck.before(end);
        }
    }

    /**
     * Sets the time of a date to the start of the day (00:00:00.000).
     *
     * @param date the input date.
     * @return date at the start of its day or null if date is null.
     */
    public static Date setDateToStartOfDay(Date date) {
        if (date == null) {
            return null;
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Sets the time of a date to the end of the day (23:59:59.999).
     *
     * @param date the input date.
     * @return date at the end of its day or null if date is null.
     */
    public static Date setDateToEndOfDay(Date date) {
        if (date == null) {
            return null;
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // This is the last millisecond of the day in the default time zone, so an inclusive
        // comparison with it covers the whole day.
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Gets the overlapping part of two periods.
     *
     * @param oneStart start date of the first period.
     * @param oneEnd end date of the first period.
     * @param twoStart start date of the second period.
     * @param twoEnd end date of the second period.
     * @return {@link DatePeriod} with matching period or null if there is no overlap.
     */
    public static DatePeriod getPeriodOverlap(Date oneStart, Date oneEnd, Date twoStart, Date twoEnd) {
        try {
            final Date maxStart;
            final Date minEnd;

            // A null start or end stands for an open bound, so the overlap keeps the other
            // period's value. If both are null it stays null.
            if (oneStart == null) {
                maxStart = twoStart;
            } else if (twoStart == null) {
                maxStart = oneStart;
            } else {
                maxStart = oneStart.after(twoStart) ? oneStart : twoStart;
            }

            if (oneEnd == null) {
                minEnd = twoEnd;
            } else if (twoEnd == null) {
                minEnd = oneEnd;
            } else {
                minEnd = oneEnd.before(twoEnd) ? oneEnd : twoEnd;
            }

            // Periods that only touch, with maxStart equal to minEnd, still give a zero-length
            // period rather than null.
            if (maxStart != null && minEnd != null && maxStart.after(minEnd)) {
                return null;
            }

            return new DatePeriod(maxStart, minEnd);

        } catch (Exception e) {
            log.error("Error computing overlapping period for dates [{}-{}] and [{}-{}]: {}",
                    oneStart, oneEnd, twoStart, twoEnd, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Get days between two dates.
     *
     * @param start start date.
     * @param end end date.
     * @return number of days between start and end date.
     */
    public static double daysBetween(Date start, Date end) {
        if (start == null || end == null) {
            return 0d;
        }
        try {
            final Calendar startCal = Calendar.getInstance();
            startCal.setTime(start);
            final Calendar endCal = Calendar.getInstance();
            endCal.setTime(end);

            // Dates are rebuilt from calendar fields so that time of day and DST-shortened days do
            // not affect the count: 2024-01-01 23:00 to 2024-01-02 01:00 is 1. The result is
            // signed, negative when end is earlier, and always a whole number.
            final LocalDate startDate = LocalDate.of(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH));
            final LocalDate endDate = LocalDate.of(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1, endCal.get(Calendar.DAY_OF_MONTH));

            return ChronoUnit.DAYS.between(startDate, endDate);

        } catch (Exception e) {
            log.error("Error while calculating days between dates", e);
            return 0d;
        }
    }

    /**
     * Sets day of month.
     *
     * @param date input date.
     * @param day day of month.
     * @return input date with modified day of month if valid or null if input was invalid.
     */
    public static Date setDayToDate(Date date, Integer day) {
        if (date == null || day == null) {
            return null;
        }

        try {
            final Calendar calendar = Calendar.getInstance();
            // Non-lenient, so a day outside the month cannot roll into the next one.
            calendar.setLenient(false);
            calendar.setTime(date);

            // The day is checked against the date's own month: day 30 on any date in February 2023
            // gives null, as does day 0. The exception thrown here is caught below and logged.
            final int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            if (day < 1 || day > maxDay) {
                throw new IllegalArgumentException(
                        String.format("Invalid day value: %d for month=%d, year=%d", day, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR))
                );
            }

            calendar.set(Calendar.DAY_OF_MONTH, day);
            return calendar.getTime();

        } catch (Exception e) {
            log.error("Failed to set day [{}] on date [{}]: {}", day, date, e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * Adds a specified number of days to the given date and returns the new date.
     *
     * @param date the original date to modify
     * @param days the number of days to add
     * @return a new Date object with the days added, or null if input is null or an error occurs
     */
    public static Date addDaysToDate(Date date, Integer days) {
        // A null amount gives null, unlike addMonthsToDate. Days roll across month ends:
        // 2024-01-31 plus 1 is 2024-02-01. Wall-clock time is kept across DST changes.
        if (date == null || days == null) {
            return null;
        }
        
        try {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return calendar.getTime();
        } catch (Exception e) {
            log.error("Failed to add {} days to date [{}]: {}", days, date, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Sets time of date to zero.
     *
     * @param date date.
     * @return date with time set to 0.
     */
     public static Date setTimeToZero(Date date) {
	if (date == null) {
	    return null;
	}
	try {
	 // GregorianCalendar is built directly, so the result does not depend on a locale whose
	 // default calendar is not Gregorian, as Calendar.getInstance would. On failure this returns
	 // null, where truncateTime returns the input.
	 final GregorianCalendar gc = new GregorianCalendar();
	 gc.setTime(date);
	 gc.set(Calendar.HOUR_OF_DAY, 0);
	 gc.set(Calendar.MINUTE, 0);
	 gc.set(Calendar.SECOND, 0);
	 gc.set(Calendar.MILLISECOND, 0);
	 return gc.getTime();

	} catch (Exception e) {
	    log.error("Failed to set time to zero for date [{}]: {}", date, e.getMessage(), e);
	    return null;
	}
 }

	/**
     * Converts a date string from one format to another.
     *
     * @param dateValue date string to convert.
     * @param fromFormat the current format of the date string.
     * @param toFormat the format to which the date string should be converted.
     * @return converted date string or the original string if conversion fails.
     */
    public static String changeFormat(String dateValue, String fromFormat, String toFormat) {
        // Blank or null arguments, or a value not matching fromFormat, give back dateValue
        // unchanged. An unusable toFormat gives "" instead, because formatDateWithPattern does.
        if (StringUtils.isBlank(dateValue) || StringUtils.isBlank(fromFormat) || StringUtils.isBlank(toFormat)) {
            return dateValue;
        }

        try {
            final Date date = parseDateWithPattern(dateValue, fromFormat);
            if (date == null) {
                log.warn("Failed to parse date [{}] with pattern [{}]", dateValue, fromFormat);
                return dateValue;
            }

            return formatDateWithPattern(date, toFormat);

        } catch (Exception e) {
            log.error("Error converting date [{}] from format [{}] to [{}]: {}", dateValue, fromFormat, toFormat, e.getMessage(), e);
            return dateValue;
        }
    }

    /**
     * Calculates the number of calendar months between two dates, ignoring the day of month.
     *
     * @param firstDate first date.
     * @param secondDate second date.
     * @return number of calendar months between dates.
     */
    public static int monthsBetween(Date firstDate, Date secondDate) {
        if (firstDate == null || secondDate == null) {
            return 0;
        }

        try {
            final Date after;
            final Date before;

            // The dates are put in order first, so the result does not depend on argument order
            // and is never negative.
            if (firstDate.after(secondDate)) {
                after = firstDate;
                before = secondDate;
            } else {
                after = secondDate;
                before = firstDate;
            }

            final Calendar cal = Calendar.getInstance();

            cal.setTime(before);
            final int beforeMonth = cal.get(Calendar.MONTH);
            final int beforeYear = cal.get(Calendar.YEAR);

            cal.setTime(after);
            final int afterMonth = cal.get(Calendar.MONTH);
            final int afterYear = cal.get(Calendar.YEAR);

            // This counts calendar month boundaries and ignores days: 2023-11-30 to 2024-02-01 is
            // (2024*12+1) - (2023*12+10) = 3, and 2024-01-01 to 2024-01-31 is 0.
            return (afterYear * 12 + afterMonth) - (beforeYear * 12 + beforeMonth);

        } catch (Exception e) {
            log.error("Error calculating months between [{}] and [{}]: {}", firstDate, secondDate, e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Extracts the day of the month from a given date.
     *
     * @param date the input date.
     * @return the day of the month (1-31) or null if date is null.
     */
    public static Integer getDayFromDate(Date date) {
        if (date == null) {
            return null;
        }

        try {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.DAY_OF_MONTH);

        } catch (Exception e) {
            log.error("Error extracting day from date [{}]: {}", date, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Extracts the month from a given date (0-based: January = 0).
     *
     * @param date the input date.
     * @return the month (0 to 11) or null if date is null.
     */
    public static Integer getMonthFromDate(Date date) {
        if (date == null) {
            return null;
        }

        try {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Zero-based, as in Calendar.
            return calendar.get(Calendar.MONTH);

        } catch (Exception e) {
            log.error("Error extracting month from date [{}]: {}", date, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Checks if two dates fall within the same calendar month.
     *
     * @param firstDate first date.
     * @param secondDate second date.
     * @return true if both dates are in the same month and year, false otherwise.
     */
    public static boolean isSameMonth(Date firstDate, Date secondDate) {
        if (firstDate == null || secondDate == null) {
            return false;
        }

        final Calendar firstCalendar = Calendar.getInstance();
        final Calendar secondCalendar = Calendar.getInstance();
        firstCalendar.setTime(firstDate);
        secondCalendar.setTime(secondDate);

        // The year is compared too, so January 2023 and January 2024 differ.
        return (firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)
                && firstCalendar.get(Calendar.MONTH) == secondCalendar.get(Calendar.MONTH));
    }

    /**
     * Gets the end of the month date for a given date.
     *
     * @param date the input date.
     * @return the last day of the month or null if date is null.
     */
    public static Date getEndOfMonth(Date date) {
        if (date == null) {
            return null;
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Only the day changes and the time of day stays, so 2024-02-10 14:00 becomes 2024-02-29
        // 14:00.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * Checks if the given date period consists of whole months.
     *
     * @param startDate the start date.
     * @param endDate the end date.
     * @return true if the period covers whole months, false otherwise.
     */
    public static boolean isWholeMonthPeriod(Date startDate, Date endDate) {
        // Null dates give 0 months and return here, before setTime would fail on null. Start and
        // end may come in either order because monthsBetween is absolute.
        final int months = monthsBetween(startDate, endDate);
        if (months <= 0) {
            return false;
        }

        // For example, 2024-01-15 to 2024-03-15 is whole, and 2024-01-31 to 2024-02-29 passes as
        // two month ends. 2024-01-30 to 2024-02-29 is not whole.
        final Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        final Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        // Case 1: Same day of month
        if (start.get(Calendar.DAY_OF_MONTH) == end.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }

        // Case 2: Both dates at end of their respective months
        return start.get(Calendar.DAY_OF_MONTH) == start.getActualMaximum(Calendar.DAY_OF_MONTH)
                && end.get(Calendar.DAY_OF_MONTH) == end.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Checks if two dates represent the same day.
     *
     * @param date1 the first date.
     * @param date2 the second date.
     * @return true if both dates represent the same day, false otherwise.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }

        // The comparison is by calendar day in the default time zone.
        final Date day1 = truncateTime(date1);
        final Date day2 = truncateTime(date2);

        return Objects.equals(day1, day2);
    }

    /**
     * Returns later date of two date objects.
     *
     * @param date1 first date.
     * @param date2 second date.
     * @return later date or null if both of input dates are null.
     */
    public static Date maxDate(Date date1, Date date2) {
        if (date1 == null) {
            return date2;
        }
        if (date2 == null) {
            return date1;
        }
        // Equal instants return date2.
        return date1.after(date2) ? date1 : date2;
    }

    /**
     * Returns earlier date of two date objects.
     *
     * @param date1 first date.
     * @param date2 second date.
     * @return earlier date or null if both of input dates are null.
     */
    public static Date minDate(Date date1, Date date2) {
        if (date1 == null) {
            return date2;
        }
        if (date2 == null) {
            return date1;
        }
        // Equal instants return date2.
        return date1.before(date2) ? date1 : date2;
    }
}
