/*
 * A ListView that shows call log entries, one row per entry, through a SimpleAdapter built from
 * maps. setEntries turns each CallLogEntry into a map holding a title, a formatted time and date,
 * an icon resource and the entry itself. It then binds the first four of these to the row layout's
 * views through a custom view binder. A title comes from the entry's ringer mode and volume mode,
 * or from its event type when there is no ringer mode. sendLog is a static helper that offers an
 * entry's log as an email through a chooser, with the file both inlined and attached.
 */
package com.dortavan.intelliring.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dortavan.common.Preconditions;
import com.dortavan.intelliring.DrawableRes;
import com.dortavan.intelliring.IdRes;
import com.dortavan.intelliring.LayoutRes;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.StringRes;
import com.dortavan.intelliring.util.LogFileProvider;
import com.dortavan.intelliring.util.VolumeScale;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BeepType;
import unnamed.CallLogEntry;
import unnamed.EventType;
import unnamed.RingerMode;

public class RingerLogListView extends ListView {




    /**
     * Kept for string lookups and for building the date and time formats, which follow the
     * device's locale settings.
     */
    Context context;
    DateFormat
    dateFormat
    ,timeFormat
    ;
    SimpleAdapter adapter;


    public RingerLogListView(Context context) {
	this(context, null);
    }


    public RingerLogListView(Context context, AttributeSet attrs) {
	super(context, attrs);

	this.context=context;
	dateFormat=		android.text.format.DateFormat.getDateFormat(this.context);
	timeFormat=		android.text.format.DateFormat.getTimeFormat(this.context);

	this.setOnItemClickListener(new RingerLogItemClickListener(this));

    }

    public void setEntries(List<CallLogEntry> data) {
	// Each call replaces the old adapter with a new one. The key and id arrays pair by position,
	// so modeVolume fills entry_mode_volume, time fills entry_time, and so on.
	adapter=new SimpleAdapter(context, buildEntries(data)
		, LayoutRes.ringer_log_listitem
		, new String[]{"modeVolume","time","date","image"}
	, new int[]{IdRes.entry_mode_volume, IdRes.entry_time, IdRes.entry_date, IdRes.entry_image});

	adapter.setViewBinder(new RingerLogViewBinder(this));
	setAdapter(adapter);
    }

    private List<Map<String,Object>> buildEntries(List<CallLogEntry> data) {
	List<Map<String,Object>> entries=new ArrayList<Map<String,Object>>();
	boolean firstEntry=true;
	for(CallLogEntry entry : data) {
	    Map<String,Object> item=new HashMap<String,Object>();

	    // This writes the determinator's ringer mode back into the caller's entry, overriding any
	    // ringerMode it already held.
	    if(entry.determinator!=null) {
		entry.ringerMode=entry.determinator.getRingerMode();
	    }
	    String title;
	    if(entry.ringerMode!=null) {
		StringBuilder titleBuilder=new StringBuilder();
		titleBuilder.append(ringerModeLabel(entry.ringerMode));
		if(entry.volumeMode!=null) {
		    titleBuilder.append(" (").append(volumeModeLabel(entry.volumeMode));
		    titleBuilder.append(")");
		}
		titleBuilder.append(": ");
		// firstEntry clears only after an entry that has a ringer mode, so the volume word appears
		// on the first such row even when event rows come before it. The title reads: mode, an
		// optional volume mode in parentheses, a colon, then the level fraction.
		if(firstEntry)
		    titleBuilder.append(context.getString(StringRes.volume)).append(' ');
		titleBuilder.append(VolumeScale.getLevelFraction(entry.ringerVolume));
		firstEntry=false;
		title=titleBuilder.toString();
	    }
	    else
		if(entry.eventType==EventType.CRASH) {
		    title=context.getString(StringRes.activitylog_app_crash);
		}
		else
		    if(entry.eventType==EventType.CURRENT_LOG) {
			title=context.getString(StringRes.activitylog_manually_generated);
		    }
		    else
			if(entry.eventType==EventType.CALIBRATION) {
			    // For calibration events, ringerVolume holds the outcome: -1 means failed, 0 means
			    // cancelled, and any other value counts as success.
			    switch(entry.ringerVolume) {
			    case -1:
				title=context.getString(StringRes.activitylog_calibration_fail);
				break;
			    case 0:
				title=context.getString(StringRes.activitylog_calibration_cancelled);
				break;
			    default:
				title=context.getString(StringRes.activitylog_calibration_success);
				break;
			    }
			}
			else {
			    title="undetermined";
			}
	    item.put("modeVolume", title);

	    item.put("time", timeFormat.format(entry.timeDate.getTime()));
	    item.put("date", dateFormat.format(entry.timeDate.getTime()));
	    // A null event type and an incoming call share the ringer icon; any type not named here
	    // gets the dot.
	    item.put("image",
		    entry.eventType==null?DrawableRes.ic_ringer_vol_enabled
		    :entry.eventType==EventType.INCOMING_CALL?DrawableRes.ic_ringer_vol_enabled
			    :entry.eventType==EventType.NOTIFICATION?DrawableRes.ic_notification
				    :entry.eventType==EventType.CRASH?DrawableRes.ic_crash
					    :DrawableRes.ic_dot
	    );
	    // This key is not among the adapter's from-keys, so it is never bound to a view but stays
	    // in the row's map.
	    item.put("RingerLogEntry", entry);
	    entries.add(item);
	}

	return entries;
    }



    private String volumeModeLabel(BeepType volumeMode) {
	String label;
	switch(volumeMode) {
	case SYSTEM:
	    label=context.getString(StringRes.volume_mode_system);
	    break;
	case BEEP:
	    label=context.getString(StringRes.volume_mode_beep);
	    break;
	case MIN_VOLUME:
	    label=context.getString(StringRes.volume_mode_min_volume);
	    break;
	case MAX_VOLUME:
	    label=context.getString(StringRes.volume_mode_max_volume);
	    break;
	case AMBIENT:
	    label=context.getString(StringRes.volume_mode_ambient);
	    break;
	default:
	    // Each listed constant maps to its own string resource. Anything else reaches
	    // Preconditions.fail, and label is null only if that call returns.
	    Preconditions.fail();
	    label=null;
	}
	return label;
    }

    private String ringerModeLabel(RingerMode ringerMode) {
	String label;
	switch(ringerMode) {
	case SILENT:
	    label=context.getString(StringRes.ringer_mode_silent);
	    break;
	case MEETING_MODE:
	    label=context.getString(StringRes.ringer_mode_meeting_mode);
	    break;
	case POCKET_MODE:
	    label=context.getString(StringRes.ringer_mode_pocket_mode);
	    break;
	case ON_TABLE:
	    label=context.getString(StringRes.ringer_mode_on_table);
	    break;
	case FLAT_COVERED:
	    label=context.getString(StringRes.ringer_mode_flat_covered);
	    break;
	case HEADSET:
	    label=context.getString(StringRes.ringer_mode_headset);
	    break;
	case IN_DOCK:
	    label=context.getString(StringRes.ringer_mode_in_dock);
	    break;
	case CHARGER:
	    label=context.getString(StringRes.ringer_mode_charger);
	    break;
	case IN_USE:
	    label=context.getString(StringRes.ringer_mode_in_use);
	    break;
	case OTHER:
	    label=context.getString(StringRes.ringer_mode_other);
	    break;
	case OVERRIDE:
	    label=context.getString(StringRes.ringer_mode_override);
	    break;
	default:
	    Preconditions.fail();
	    label=null;
	}
	return label;
    }


    public static void sendLog(CallLogEntry entry, Context context) {
	// An entry whose log file name is NONE.txt has no log to send, so only a toast is shown.
	if("NONE.txt".equals(entry.logFilename)) {
	    Toast.makeText(RingerApp.instance, StringRes.sorry_no_log_associated, Toast.LENGTH_SHORT).show();
	    return;
	}

	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	emailIntent.setType("text/plain");
	emailIntent.putExtra(Intent.EXTRA_SUBJECT
		, context.getString(
			entry.eventType==EventType.CRASH?StringRes.mail_ringer_crash_report_subject
			:entry.eventType==EventType.CALIBRATION?StringRes.mail_ringer_calibration_report_subject
				:entry.eventType==EventType.CURRENT_LOG?StringRes.mail_ringer_current_log_subject
				:StringRes.mail_ringer_report_subject
		));
	emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});

	StringBuilder body=new StringBuilder();
	BufferedReader buf=null;
	try {
	    buf = new BufferedReader(new FileReader(RingerApp.instance.getCacheDir()+"/"+entry.logFilename));
	    String line;
	    // Reading stops at end of file or at the first line that would bring the text to 8192
	    // characters. The check ignores the appended newline, so a body of 8000 characters plus a
	    // 150-character line ends at 8151.
	    while( (line = buf.readLine()) != null && body.length()+line.length()<8192) {
		body.append(line).append("\n");
	    }
	}
	catch (FileNotFoundException e) {
	    // A missing file replaces the body with a single error line, and the email is still built
	    // with the attachment uri.
	    body.setLength(0);
	    body.append("404Error: unable to open "+entry.logFilename+"for reading..");
	}
	catch (IOException e) {
	    // the error message replaces whatever was read so far
	    body.setLength(0);
	    body.append("IOError: unable to read "+entry.logFilename);
	}
	finally {
	    if(buf!=null) {
		try{ buf.close(); }
		catch (IOException e) { }
	    }
	}


	emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(StringRes.mail_ringer_report_text)+"\n\n"+body.toString()+"\n");
	// The file is also attached through a content uri under the log provider's authority,
	// separately from the possibly shortened inline text.
	emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://"+LogFileProvider.getAuthority()+"/"+entry.logFilename));

	context.startActivity(Intent.createChooser(emailIntent, null));
    }

    public void addFooter(LayoutInflater inflater) {
	// The footer is inflated with no parent and added below the list rows.
	this.addFooterView(inflater.inflate(LayoutRes.ringer_log_footer, null));
    }


}
