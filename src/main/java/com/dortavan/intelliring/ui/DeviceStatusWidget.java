/*
 * Draws seven text labels in a row, each centred in an equal-width column just above the bottom
 * edge, and colours each one by device state. startListening seeds five boolean flags from the
 * monitor list and registers listeners on those monitors and on the shared orientation hub;
 * stopListening removes those listeners. In onDraw a label takes the accent colour when the
 * current Determinator matches it, the text colour when its flag is set, and gray otherwise. Every
 * colour is dimmed while the view is disabled.
 */
package com.dortavan.intelliring.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;

import com.dortavan.intelliring.ColorResources;
import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingerApp;
import com.dortavan.intelliring.StringRes;

import java.util.List;

import unnamed.Determinator;
import unnamed.MonitorListener;
import unnamed.ObservableMonitor;
import unnamed.OrientationMonitor;

public class DeviceStatusWidget extends View {

    static final IntelliLogger LOG=new IntelliLogger("DeviceStatusWidget");

    boolean
    powerOn
    ,tableOn
    ,meetingOn
    ,silentOn
    ,dockOn
    ,headphonesOn
    ,screenOn
    ,registered
    ;
    
    private int
    width
    ,columnWidth
    ,baseline
    ;
    
    /**
     * Read by index in startListening: entries 0 to 4 feed the power, silent, dock, headphones and
     * screen flags, in that order.
     */
    private @SuppressWarnings("unchecked") List<ObservableMonitor> sensors=new DeviceStatusList(this, 10);
    private OrientationMonitor hub=OrientationMonitor.getInstance();
    private MonitorListener hubListener=new FlatStatusListener(this);
    private MonitorListener sensorListener=new DeviceStatusListener(this);
    private Determinator determinator;

    private int
    textColor
    ,accentColor
    ,grayColor
    ,disabledColor
    ,darkGrayColor
    ,lightGrayColor
    ;
    private Paint
    textPaint
    ,grayPaint
    ,bluePaint
    ,redPaint
    ;
    private String
    labelPower
    ,labelTable
    ,labelMeeting
    ,labelSilent
    ,labelDock
    ,labelHeadphones
    ,labelScreen
    ;



    public DeviceStatusWidget(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);



	Resources r=context.getResources();                
	textColor=r.getColor(ColorResources.holo_fg_text);
	accentColor=r.getColor(ColorResources.holo_blue);
	grayColor=r.getColor(ColorResources.holo_gray);
	disabledColor=r.getColor(ColorResources.holo_gray);
	lightGrayColor=r.getColor(ColorResources.holo_gray_light);
	darkGrayColor=r.getColor(ColorResources.holo_gray_dark);

	// The other paints are copies of this one, so they share its 8 dp text size and centre
	// alignment and differ only in the colour set in onDraw; at density 1.5 the text is 12 px.
	textPaint=new Paint(Paint.SUBPIXEL_TEXT_FLAG|Paint.DITHER_FLAG|Paint.ANTI_ALIAS_FLAG);
	textPaint.setTextSize(8*RingerApp.density);
	textPaint.setTextAlign(Align.CENTER);
	grayPaint=new Paint(textPaint);
	bluePaint=new Paint(textPaint);
	redPaint=new Paint(bluePaint);

	labelPower=r.getString(StringRes.led_power);
	labelTable=r.getString(StringRes.led_table);
	labelMeeting=r.getString(StringRes.led_meeting);
	labelSilent=r.getString(StringRes.led_silent);
	labelDock=r.getString(StringRes.led_dock);
	labelHeadphones=r.getString(StringRes.led_headphones);
	labelScreen=r.getString(StringRes.led_screen);


    }



    public DeviceStatusWidget(Context context, AttributeSet attrs) {
	this(context, attrs, android.R.style.Widget); 
    }




    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	this.width=w;
	// One column per label: the five monitors plus table and meeting from the hub. The division is
	// integer, so the width is truncated before the 0.5 is added: e.g. width 480 over 7 columns
	// gives 68, not 68.57.
	columnWidth=(int)(width/(sensors.size()+2)+0.5);
	// The baseline sits 10 dp above the bottom, rounded: height 100 at density 2 gives 80.5,
	// stored as 80.
	baseline=(int)(h-10*RingerApp.density+0.5);
    }



    public void setDeterminator(Determinator det) {
	this.determinator=det;
	this.invalidate();
    }




    @Override
    protected void onDraw(Canvas canvas) {
	// Colours are picked on every draw, so a change to isEnabled shows on the next redraw without
	// rebuilding the paints.
	textPaint.setColor(isEnabled()?textColor:disabledColor);

	grayPaint.setColor(isEnabled()?grayColor:darkGrayColor);
	bluePaint.setColor(isEnabled()?accentColor:lightGrayColor);
	redPaint.setColor(isEnabled()?Color.RED:disabledColor);

	int halfwidth=columnWidth/2
	;

	// With centre alignment, x is the middle of column i: at a column width of 68, column 3 is
	// centred at 204 + 34 = 238. The determinator test comes first, so a matching determinator
	// wins over the on flag.
	canvas.drawText(labelPower, 	columnWidth*0  + halfwidth, baseline, determinator==Determinator.PLUGGED_CABLE?bluePaint:powerOn?textPaint:grayPaint);
	canvas.drawText(labelTable, 	columnWidth*1  + halfwidth, baseline, determinator==Determinator.ON_TABLE?bluePaint:tableOn?textPaint:grayPaint);

	canvas.drawText(labelMeeting, 	columnWidth*2  + halfwidth, baseline, determinator==Determinator.FACE_DOWN?bluePaint:meetingOn?textPaint:grayPaint);
	canvas.drawText(labelSilent, 	columnWidth*3  + halfwidth, baseline, determinator==Determinator.PHONE_IN_SILENT_MODE?bluePaint:silentOn?textPaint:grayPaint);

	canvas.drawText(labelDock, 	columnWidth*4  + halfwidth, baseline, determinator==Determinator.DOCKED?bluePaint:dockOn?textPaint:grayPaint);
	canvas.drawText(labelHeadphones, columnWidth*5 +halfwidth, baseline, determinator==Determinator.PLUGGED_HEADSET?bluePaint:headphonesOn?textPaint:grayPaint);

	// The screen label has no gray case: it is either highlighted or drawn in the text colour,
	// whatever screenOn holds.
	canvas.drawText(labelScreen, 	columnWidth*6 + halfwidth, baseline, determinator==Determinator.USER_PRESENT?bluePaint:textPaint);

    }





    public void startListening() {

	// Values are read before the listeners are added, so the labels start from each monitor's
	// current state instead of waiting for its first change.
	powerOn=		(Boolean)sensors.get(0).computeValue();
	silentOn=		(Boolean)sensors.get(1).computeValue();
	dockOn=			(Boolean)sensors.get(2).computeValue();
	headphonesOn=		(Boolean)sensors.get(3).computeValue();
	screenOn=		(Boolean)sensors.get(4).computeValue();

	for(ObservableMonitor s : sensors) {
	    s.addListener(sensorListener);
	}

	// Unlike the other flags, the table flag is not read here and is reset to off.
	tableOn=false;
	hub.addListener(hubListener);


	registered=true;
    }


    public void stopListening() {

	// This mirrors startListening by removing the same listener objects from every monitor and
	// from the hub, so each start should be paired with one stop.
	registered=false;
	for(ObservableMonitor s : sensors) {
	    s.removeListener(sensorListener);
	}
	hub.removeListener(hubListener);
    }


}
