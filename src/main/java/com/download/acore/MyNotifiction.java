/*
 * Builds and updates an ongoing progress notification drawn from a custom layout chosen by name
 * when the object is made. The constructor creates the Notification, its RemoteViews and a click
 * PendingIntent. The chainable setters then change the views, icon, flags or intent in place, and
 * nothing reaches the status bar until show() posts it. Every show() call uses the same id, so it
 * replaces the notification already shown instead of adding another, and cancel() removes it.
 */
package com.download.acore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.download.tools.Tools;

public class MyNotifiction {

    public NotificationManager manager;
    public Context context;
    public Notification notification;
    /**
     * Set from hashCode() in the constructor and used as both the notify/cancel id and the
     * PendingIntent request code, so each instance owns its own notification and its own click
     * intent.
     */
    public int notificationId = 0;

    @SuppressWarnings("deprecation")
    public MyNotifiction(Context context,String layoutName,String tickerText,Intent contentIntent,int smallicon) {
        this.context = context;
        notificationId = this.hashCode();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new Notification(smallicon, tickerText,System.currentTimeMillis());

        notification.flags |= Notification.FLAG_ONGOING_EVENT; //将此通知放到通知栏的"Ongoing"即"正在运行"组中
        notification.flags |= Notification.FLAG_NO_CLEAR;  //表明在点击了通知栏中的"清除通知"后，此通知不清除
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;  //通知时使用指示灯

        // 使用默认的灯光提示
        notification.defaults = Notification.DEFAULT_LIGHTS;

        // The layout id is looked up by name at runtime, and the setters below expect that layout
        // to hold views with the ids progressBar, iv_icon, content and title.
        notification.contentView = new RemoteViews(context.getPackageName(), context.getResources().getIdentifier(layoutName, "layout", context.getPackageName()));
        // The bar starts indeterminate with max and progress both 0 until setProgress supplies
        // real values.
        notification.contentView.setProgressBar(Tools.getResourceId(this.context, "id", "progressBar"), 0, 0, true);
        // 当用户点击通知的时候我们需要通过 PendingIntent 添加意图
        // 将 PendingIntent 实例设置通知
        notification.contentIntent = PendingIntent.getActivity(this.context, notificationId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public MyNotifiction setImageResource(int iconid){
        notification.contentView.setImageViewResource(Tools.getResourceId(context, "id", "iv_icon"), iconid);
        return this;
    }

    public MyNotifiction setProgress(int max,int progress,boolean indeterminate){
        notification.contentView.setProgressBar(Tools.getResourceId(context, "id", "progressBar"), max, progress, indeterminate);
        return this;
    }

    public MyNotifiction setContentIntent(Intent contentIntent){
        // Because notificationId is reused as the request code, FLAG_UPDATE_CURRENT replaces the
        // extras of the PendingIntent made in the constructor rather than creating a second one.
        notification.contentIntent = PendingIntent.getActivity(context, notificationId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return this;
    }

    public MyNotifiction setContentText(CharSequence info){
        notification.contentView.setTextViewText(Tools.getResourceId(context, "id", "content"), info);
        return this;
    }

    /**
     * Flags are only ORed in here, so a flag set earlier stays set whichever value is passed.
     */
    public MyNotifiction setAutoCancel(boolean autoCancel){
        if(autoCancel){
            notification.flags=(notification.flags | Notification.FLAG_AUTO_CANCEL);
        }else{
            notification.flags=(notification.flags | Notification.FLAG_NO_CLEAR);
        }
        return this;
    }

    public void cancel(){
        try {
            if (manager != null) {
                manager.cancel(notificationId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public MyNotifiction setSmallIcon(int smallIcon){
        notification.icon = smallIcon;
        return this;
    }

    public MyNotifiction setTitle(CharSequence title) {
        notification.contentView.setTextViewText(Tools.getResourceId(context, "id", "title"), title);
        return this;
    }

    public void show(){
        manager.notify(notificationId, notification);
    }
}
