/*
 * Describes one APK download: its name and address, an id, a size, a count and a progress,
 * together with the notification that reports it. It is Serializable, so it can be sent to the
 * update service, but only the plain fields survive that trip. The notification and its manager
 * exist only in the process that created them.
 */
package com.android.travelorange.net;

import android.app.Notification;
import android.app.NotificationManager;

import java.io.Serializable;

/** An APK download the update service runs; the notification parts stay in this process. */
public class UpdateAppModel implements Serializable {

    private String apkName;
    private String apkUrl;
    private int id;
    private int appSize;
    private int count;
    private int progress;
    /**
     * Transient, so a deserialized copy has this null and the receiver must set it before posting.
     */
    private transient Notification notification;
    /**
     * Also transient, so it is likewise null after deserialization.
     */
    private transient NotificationManager notificationManager;

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppSize() {
        return appSize;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public void setNotificationManager(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

}
