/*
 * A translucent SurfaceView whose drawing runs on an EqualizerWidgetThread; a new thread is
 * started each time the surface is created and is stopped when the surface is destroyed. The
 * resumed and uiEnabled fields keep the requested state while no thread exists, so each new thread
 * starts paused or running, and enabled or not, as last asked.
 */
package com.dortavan.intelliring.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dortavan.intelliring.RingerApp;

public class EqualizerWidget extends SurfaceView implements SurfaceHolder.Callback {


    private EqualizerWidgetThread thread=null;
    private boolean
    resumed=false
    ,uiEnabled
    ;


    public EqualizerWidget(Context context, AttributeSet attrs) {
	super(context, attrs);

	// register our interest in hearing about changes to our surface
	SurfaceHolder holder = getHolder();
	holder.addCallback(this);
	holder.setFormat(PixelFormat.TRANSLUCENT);

	if(!isInEditMode()) {
	    this.setZOrderOnTop(true); 
	}

	this.uiEnabled =isInEditMode()||(RingerApp.instance.isAmbientEnabled()&&RingerApp.instance.isAppEnabled());
    }




    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
	thread.setSize(width, height);
    }




    @Override
    public void surfaceCreated(SurfaceHolder holder) {

	// A thread left over from an earlier surface is told to exit, detached from the holder and
	// given up to 500 ms to finish before it is replaced.
	if(thread!=null) {
	    if(thread.isAlive()) {
		thread.setState(DrawState.EXITING);
		thread.setSurfaceHolder(null);
		try {
		    thread.join(500);
		}
		catch (InterruptedException e) {}
	    }
	    thread=null;
	}
	thread = new EqualizerWidgetThread();

	thread.setSurfaceHolder(holder);
	thread.setState(resumed?DrawState.RUNNING:DrawState.PAUSED);
	thread.setEnabled(uiEnabled);

	thread.start();
    }




    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

	// Unlike in surfaceCreated, this join has no timeout. The reference is kept if the thread is
	// still alive, so a later surfaceCreated can stop it.
	thread.setState(DrawState.EXITING);
	thread.setSurfaceHolder(null);
	try {
	    thread.join();
	}
	catch (InterruptedException e) {}
	if(!thread.isAlive()) {
	    thread=null;
	}

    }


    public void resume() {
	resumed=true;
	// Only a PAUSED thread is switched, so an exiting thread is never set back to running.
	if(thread!=null && DrawState.PAUSED.equals(thread.currentState())) {
	    thread.setState(DrawState.RUNNING);
	}

    }

    public void pause() {
	resumed=false;
	if(thread!=null && DrawState.RUNNING.equals(thread.currentState())) {
	    thread.setState(DrawState.PAUSED);
	}
    }

    public void setUiEnabled(boolean isUiEnabled) {
	this.uiEnabled=isUiEnabled;
	if(thread!=null) {
	    thread.setEnabled(isUiEnabled);
	}   
    }


    public boolean isDrawing() {
	return thread==null?false:thread.isRegistered();
    }



}
