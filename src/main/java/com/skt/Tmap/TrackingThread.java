package com.skt.Tmap;

import java.util.Date;

/**
 * Runnable that recentres the map on its location point while tracking is on, at most once every
 * two seconds.
 */
public class TrackingThread implements Runnable {
	
	private TMapView view = null;
	private volatile boolean stopped = true;
	private volatile Thread currentThread = null;	
	private Date lastCheckTime = new Date();
	
	public TrackingThread(TMapView view){
		this.view = view;
	}
	
	public void run() {
		// startTracking already holds this worker; only a worker started some other way takes the slot
		if(this.currentThread == null) currentThread = Thread.currentThread();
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

		// a worker that was replaced leaves the newer one in place
		if(this.currentThread == Thread.currentThread()) this.currentThread = null;
	}	

	public void startTracking() {
		finishThread();
		this.stopped = false;
		if(this.currentThread == null){
			this.currentThread = new Thread(this);
			this.currentThread.start();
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
		// the old worker may be sleeping: interrupt it, or it sees stopped reset by startTracking
		if(this.currentThread != null) this.currentThread.interrupt();
		this.currentThread = null;
	}
}
