/*
 * Formats dates with three SimpleDateFormat instances (date only, 12-hour time, and date with
 * time), all set to the one time zone given to the constructor, and carries a page cache for
 * callers. getStartOfToday rounds the current time down to midnight in that zone by formatting and
 * reparsing with the date-only pattern.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateFormatter {

	// #region Fields

	private PageCache cache = new PageCache();

	private String timeZoneId = "GMT";
	private TimeZone timeZone;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * hh runs 1 to 12 with an AM/PM marker, so 13:05 prints as 01:05:00 PM.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");

	// #endregion

	// #region Getters

	public final SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	public final SimpleDateFormat getDateTimeFormat() {
		return dateTimeFormat;
	}

	public final String getTimeZoneId() {
		return timeZoneId;
	}

	// #endregion

	// #region Constructors

	public DateFormatter(final PageCache cache, final String timeZoneId) {

		this.cache = cache;

		this.timeZoneId = timeZoneId;
		// TimeZone.getTimeZone returns GMT for an unrecognized id, so a bad id formats in GMT
		// rather than failing.
		this.timeZone = TimeZone.getTimeZone(this.timeZoneId);

		dateTimeFormat.setTimeZone(timeZone);
		dateFormat.setTimeZone(timeZone);
		timeFormat.setTimeZone(timeZone);

	}

	// #endregion

	// #region Methods

	public final PageCache getCache() {
		return cache;
	}

	public final String formatDateTime(final java.util.Date date) {
		return dateTimeFormat.format(date);
	}

	public final String formatDate(final java.util.Date date) {
		return dateFormat.format(date);
	}

	public final String formatTime(final java.util.Date date) {
		return timeFormat.format(date);
	}

	public final long getStartOfToday() {

		long startOfToday = 0;

		try {

			// At 15:30 in the zone, formatting keeps only the day's date, and parsing it back
			// yields that day's 00:00 in the same zone as epoch millis.
			startOfToday = dateFormat.parse(dateFormat.format(new java.util.Date())).getTime();

		}
		catch(final Exception in) {

			// If parsing fails, the current time is returned instead of midnight.
			startOfToday = System.currentTimeMillis();

		}

		return startOfToday;
	}

	// #endregion

}
