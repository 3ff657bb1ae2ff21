/*
 * Holds one recorded ringer event and converts it to and from a flat JSON string. toJson writes
 * only the fields that are set, skipping null references and the -1 markers, and fromJson reads
 * back only the keys present, so absent keys keep the defaults. The timestamp goes through
 * formatDate and parseDate as a dash-separated string. describe builds the readable text behind
 * toString and, without the file name and span, behind toLogString.
 */
package unnamed;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import com.dortavan.common.Preconditions;

public class CallLogEntry {

	public Determinator determinator;

	public RingerMode ringerMode;

	public BeepType volumeMode;

	public EventType eventType;

	/**
	 * Ringer volume at the time of the event.
	 */
	public int ringerVolume = -1;

	/**
	 * Filename of the call log dump.
	 */
	public String logFilename;

	/**
	 * Timestamp of the event.
	 */
	public Calendar timeDate;
	
	/**
	 * Time span of the attached log snapshot, in milliseconds.
	 */
	public int milisToSet = -1;

	/**
	 * Both timeDate and logFilename go through Preconditions.checkNotNull before anything is
	 * written; enums are stored by their constant names so fromJson's valueOf can read them back.
	 */
	public static String toJson(final CallLogEntry entry) {
		Preconditions.checkNotNull(entry.timeDate);
		Preconditions.checkNotNull(entry.logFilename);
		final JSONObject jo = new JSONObject();
		try {
			if (entry.determinator != null){
				jo.put("determinator", entry.determinator.toString());
			}
			if(entry.ringerMode != null) jo.put("ringerMode", entry.ringerMode.toString());
			if(entry.volumeMode != null) jo.put("volumeMode", entry.volumeMode.toString());
			if(entry.eventType != null) jo.put("eventType", entry.eventType.toString());
			// -1 is the unset marker for ringerVolume and milisToSet, so such values are left out,
			// and fromJson then keeps the -1 field default.
			if(entry.ringerVolume != -1) jo.put("ringerVolume", entry.ringerVolume);
			if(entry.logFilename != null) jo.put("logFilename", entry.logFilename);
			if(entry.timeDate != null) jo.put("timeDate", formatDate(entry.timeDate));
			if(entry.milisToSet != -1){
				jo.put("milisToSet", entry.milisToSet);
			}
		} catch (JSONException e) {
			// JSONException is rethrown unchecked, so callers get a RuntimeException with this
			// message instead of a checked exception.
			throw new RuntimeException("problem while saving call log entry", e);
		}
		return jo.toString();
	}

	public static CallLogEntry fromJson(final String json) {
		try {
			final JSONObject jo = new JSONObject(json);
			final CallLogEntry e = new CallLogEntry();
			if(jo.has("determinator")){
				try{
					// Any unknown name other than SCREEN_ON is swallowed here and leaves
					// determinator null.
					e.determinator = Determinator.valueOf(jo.getString("determinator"));
				}catch (IllegalArgumentException ex){
					// older entries used SCREEN_ON for what is now USER_PRESENT
					if("SCREEN_ON".equalsIgnoreCase(jo.getString("determinator"))){
						e.determinator = Determinator.USER_PRESENT;
					}
				}
			}
			// Unlike determinator, an unknown name for these enums makes valueOf throw
			// IllegalArgumentException, which is not caught here.
			if(jo.has("ringerMode")) e.ringerMode = RingerMode.valueOf(jo.getString("ringerMode"));
			if(jo.has("volumeMode")) e.volumeMode = BeepType.valueOf(jo.getString("volumeMode"));
			if(jo.has("eventType")) e.eventType = EventType.valueOf(jo.getString("eventType"));
			if(jo.has("ringerVolume")) e.ringerVolume = jo.getInt("ringerVolume");
			if(jo.has("logFilename")) e.logFilename = jo.getString("logFilename");
			if(jo.has("timeDate")) e.timeDate = parseDate(jo.getString("timeDate"));
			if(jo.has("milisToSet")) e.milisToSet = jo.getInt("milisToSet");
			return e;
		} catch (JSONException e) {
			throw new RuntimeException("problem while reading call log entry", e);
		}
	}
	/**
	 * Values are unpadded and seconds are dropped, so a round trip keeps only minute precision.
	 */
	private static final String formatDate(final Calendar cal) {
		// Month is shifted to one-based and nothing is zero-padded, e.g. MONTH 0 is written as 1
		// and hour 9, minute 7 as "9-7".
		return new StringBuilder(String.valueOf(cal.get(Calendar.YEAR))).append("-").append(cal.get(Calendar.MONTH) + 1).append("-").append(cal.get(Calendar.DAY_OF_MONTH)).append("-").append(cal.get(Calendar.HOUR_OF_DAY)).append("-").append(cal.get(Calendar.MINUTE)).toString();
	}
	private static final Calendar parseDate(final String str) {
		final String[] parts = str.split("-");
		// Exactly five dash-separated fields are required, in formatDate's year, month, day, hour,
		// minute order.
		Preconditions.checkTrue(parts.length == 5);
		final Calendar cal = Calendar.getInstance();
		// clear drops the current time that getInstance filled in, so seconds and milliseconds end
		// up zero.
		cal.clear();
		cal.set(Calendar.YEAR, Integer.valueOf(parts[0]));
		// formatDate stores the month one-based
		cal.set(Calendar.MONTH, Integer.valueOf(parts[1]) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(parts[2]));
		cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(parts[3]));
		cal.set(Calendar.MINUTE, Integer.valueOf(parts[4]));
		return cal;
	}
	@Override
	public String toString() {
		// The full form, including logFilename and milisToSet.
		return describe(true, true);
	}
	/**
	 * withLogFilename and withMillisToSet add logFilename and milisToSet; formatDate requires timeDate to
	 * be set.
	 */
	private String describe(final boolean withLogFilename, final boolean withMillisToSet) {
		return new StringBuilder("determinator=").append(determinator)
		.append(", ringerMode=").append(ringerMode)
		.append(", volumeMode=").append(volumeMode)
		.append(", eventType=").append(eventType)
		.append(", ringerVolume=").append(ringerVolume)
		.append(!withLogFilename ? "" : ", logFilename=" + logFilename)
		.append(", timeDate=").append(formatDate(timeDate))
		.append(!withMillisToSet ? "" : ", milisToSet=" + milisToSet).toString();
	}
	public String toLogString() {
		// Omits logFilename and milisToSet; RingerLog.dispatch writes this before it has computed
		// the span.
		return describe(false, false);
	}
}
