/*
 * Base for app notifications tied to one notification id. Subclasses supply notify(). show()
 * stores the message and driver condition before passing them to notify(), and hide() cancels the
 * posted notification.
 */
package com.miroro.tmobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public abstract class AbstractNotification extends Notification {
	private Context context;
	private int id;
	private String msg;
	private String driverCondition;
	
	public AbstractNotification (Context context, int id) {
		this.context = context;
		this.id = id;
	}
	
	protected abstract void notify(Context context, String msg, String driverCondition);
	
	public void hide() {
		NotificationManager notificationManager;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
		notificationManager.cancel(0);
	}
	
	/**
	 * Remembers the arguments so that the no-argument show() can repost the same content later;
	 * before the first call that content is null.
	 */
	public void show(String msg, String driverCondition) {
		this.msg = msg;
		this.driverCondition = driverCondition;
		this.notify(context, msg, driverCondition);
	}
	
	public void show() {
		this.show(this.msg, this.driverCondition);
	}
}
