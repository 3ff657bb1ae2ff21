/*
 * Keeps one static LogRingBuffer of recent messages and turns a LogRequest into a saved call log
 * record. log stamps each message with its level and tag, and adds the thread name off the main
 * looper. snapshotRequest records a cursor at the current head, so a later dispatch saves only
 * what was logged since. crashReport and currentLog dispatch with no cursor, which makes the
 * snapshot cover the whole buffer. dispatch writes device, version and calibration lines,
 * snapshots the buffer, sets the entry's span and hands both to the app's callLog.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.dortavan.intelliring.RingerApp;

import java.util.Calendar;

public class RingerLog {
	private static LogRingBuffer buffer = new LogRingBuffer();
	public static void log(final char level, final String tag, final String msg) {
		if (Looper.getMainLooper() == Looper.myLooper()) {
			// Main-thread messages read "level/tag/msg".
			buffer.append(System.currentTimeMillis(), new StringBuilder(String.valueOf(level)).append("/").append(tag).append("/").append(msg).toString());
		} else {
			// Other threads read "level/tag[**threadName]/msg".
			buffer.append(System.currentTimeMillis(), new StringBuilder(String.valueOf(level)).append("/").append(tag).append("[**").append(Thread.currentThread().getName()).append("]/").append(msg).toString());
		}
	}
	public static LogRequest snapshotRequest() {
		final LogRequest request = new LogRequest();
		request.cursor = buffer.cursor();
		request.entry = new CallLogEntry();
		// timeDate is taken when the request is made, not when it is dispatched.
		request.entry.timeDate = Calendar.getInstance();
		return request;
	}
	public static void crashReport() {
		final LogRequest request = new LogRequest();
		request.entry = new CallLogEntry();
		request.entry.timeDate = Calendar.getInstance();
		request.entry.eventType = EventType.CRASH;
		// With cursor left null, snapshot returns every entry the buffer holds.
		dispatch(request);
	}
	public static CallLogEntry currentLog() {
		final LogRequest request = new LogRequest();
		CallLogEntry entry = new CallLogEntry();
		request.entry = entry;
		request.entry.timeDate = Calendar.getInstance();
		request.entry.eventType = EventType.CURRENT_LOG;
		dispatch(request);
		// Returns the entry after dispatch has set its milisToSet and passed it to callLog.
		return entry;
	}
	public static void dispatch(final LogRequest request) {
		String version = null;
		try {
			// Any failure while reading package info is swallowed, so the report goes on without
			// the device and version line.
			final PackageInfo packageInfo = RingerApp.instance.getPackageManager().getPackageInfo(RingerApp.instance.getPackageName(), PackageManager.GET_META_DATA);
			version = new StringBuilder(String.valueOf(packageInfo.versionName)).append("(").append(packageInfo.versionCode).append(")").toString();
			final String release = Build.VERSION.RELEASE;
			final String model = Build.MODEL;
			// substring(13) drops the first 13 characters of the package name.
			RingerApp.log.write(new StringBuilder(String.valueOf(model)).append(", Android ").append(release).append(", ").append(RingerApp.instance.getPackageName().substring(13)).append(" v").append(version).toString());
		}
		catch (Exception ex){}
		RingerApp.log.write("ambient_device_calibration=" + RingerApp.instance.getSetting("AMBIENT_DEVICE_CALIB"));
		RingerApp.log.write("calibration=" + RingerApp.instance.getSetting("MIC_DATA_MUSIC"));
		RingerApp.log.write("calibrationOld=" + RingerApp.instance.getSetting("MIC_DATA_2"));
		final float lightCritical = (Float)RingerApp.instance.getSetting("LS_CRITICAL_FLOAT");
		final Integer ambientGain = (Integer)RingerApp.instance.getSetting("AMBIENT_GAIN_2");
		RingerApp.log.write("minv=" + RingerApp.instance.getVolMin() + " maxv=" + RingerApp.instance.getVolMax() + " gain=" + ambientGain + " notif=" + RingerApp.instance.notificationsEnabled() + " lsc=" + lightCritical);
		// Written before the snapshot, so the log line never carries the span.
		final String logString = request.getEntry().toLogString();
		RingerApp.log.write("RingerLogEntry: " + logString);
		final LogSnapshot snap = buffer.snapshot(request.cursor);
		// Stores -1 when the snapshot is empty.
		request.entry.milisToSet = snap.span();
		RingerApp.instance.callLog.addEntry(request.entry, snap);
		// After dispatch the request holds no cursor or entry, so getEntry returns null.
		request.cursor = null;
		request.entry = null;
	}
}
