package com.skt.Tmap;

import java.util.Date;

/**
 * Runnable that recentres the map on its location point while tracking is on, at most once every
 * two seconds.
 */
public class TrackingThread implements Runnable {
	
	private TMapView view = null;
	private volatile boolean stopped;
	private volatile Thread currentThread = null;	
	private Date lastCheckTime = new Date();
	
	public TrackingThread(TMapView view){
		this.view = view;
	}
	
	public void run() {
		currentThread = Thread.currentThread();
		// Any exception, including an interrupt while sleeping, ends the loop silently.
		try{
			while(!this.stopped){
				Thread.sleep(1000);
				Date nowCheckTime = new Date();
				long timeDiff = (nowCheckTime.getTime() - lastCheckTime.getTime())/1000;
				// Integer division truncates, so 1999 ms counts as 1 second and is skipped. The
				// view only moves once two whole seconds have passed.
				if(timeDiff < 2) continue;
				this.view.setCenterPoint(this.view.getLocationPoint().getLongitude(), this.view.getLocationPoint().getLatitude());
				lastCheckTime = new Date();
			}
		}catch (Exception e) {
			//ignore
		}		

		this.currentThread = null;
	}	

	public void startTracking() {
		finishThread();
		this.stopped = false;
		if(this.currentThread == null){
			new Thread(this).start();
		}
	}

	public void stopTracking() {
		finishThread();
	}
	
	public boolean isTracking() {		
		return !this.stopped;
	}	
	
	public void finishThread() {
		this.stopped = true;
		this.currentThread = null;
	}
}
