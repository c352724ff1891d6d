/*
 * Handles Firebase Cloud Messaging events for the driver app: new registration tokens are stored
 * locally through SessionManager, and each incoming data message becomes a high-priority system
 * notification plus a local broadcast. onMessageReceived reads the payload's type, sends reject
 * messages to sendRejectNotification and all others to sendNotification. Both build the same
 * notification on channel my_channel_01, play the default notification sound through a new
 * MediaPlayer, and post it under an id taken from offer_id. After either path, a "notify"
 * broadcast tells in-app receivers that a message arrived, using the broadcastManager that
 * onCreate sets up.
 */
package com.valbelor.qlikOrderDriver.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valbelor.qlikOrderDriver.R;
import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.activities.MainActivity;
import com.valbelor.qlikOrderDriver.activities.NotificationActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    /**
     * URI of the device's default notification sound, looked up again for each message before
     * playback.
     */
    Uri defaultRingtoneUri;
    MediaPlayer mMediaPlayer;
    /**
     * App-local broadcaster obtained in onCreate; the "notify" intent sent through it stays inside
     * this app's process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the player for the latest message; each message assigns a new MediaPlayer instance
     * here.
     */
    MediaPlayer mediaPlayer;

    /**
     * Called when Firebase issues or rotates this install's token; the token is logged and then
     * stored under token_id through SessionManager, replacing any earlier value.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.v("Refreshed Token Id",token);
        sendRegistrationToServer(token);
    }

    /**
     * Writes the token into the session preferences; SessionManager.logoutUser clears that whole
     * file, so a token saved here does not survive a logout.
     */
    public void sendRegistrationToServer(String tokenId) {

        SessionManager sessionManager = new SessionManager(this);
        sessionManager.saveTokenId(tokenId);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before onMessageReceived, which uses broadcastManager with no null check; the
        // service lifecycle calls onCreate first.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Action "notify" with the sender id from getFrom as the "data" extra, not the message
        // payload; it is broadcast only after the notification has been posted.
        Intent intent = new Intent("notify");
        intent.putExtra("data", remoteMessage.getFrom());
        Log.v("ChickenExpress", "Message Received... notification===");

        // A missing type gives null, which "reject".equalsIgnoreCase treats as no match, so
        // untyped messages take the sendNotification path.
        String type = remoteMessage.getData().get("type");

        if ("reject".equalsIgnoreCase(type)) {
            sendRejectNotification( remoteMessage.getData());
        }else{
        sendNotification(remoteMessage.getData());}
        broadcastManager.sendBroadcast(intent);

    }

    /**
     * Posts a notification whose body tap and "View Now" action both open NotificationActivity
     * through one shared PendingIntent; the text shown is the payload's message entry.
     */
    private void sendRejectNotification(Map<String, String> data) {
        Intent notificationIntent = new Intent(this, NotificationActivity.class);
        // CLEAR_TOP finishes any activities above an existing NotificationActivity in the task
        // instead of stacking them under a new copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Stays 0 below API 24; on API 26 and up, where the channel is actually created, it is
        // always IMPORTANCE_HIGH.
        int importance = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }

        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel settings apply only when this id is first created; later
            // createNotificationChannel calls with the same id leave its importance, lights and
            // vibration unchanged.
            mChannel = new NotificationChannel("my_channel_01", "Oreo_Channel", importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
        }

        // FLAG_ONE_SHOT cancels the PendingIntent after its first use, so once the body or the
        // action has launched, the other no longer does.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.qlik_order);
        NotificationCompat.Builder notificationBuilder =  new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.qlik_order)
                .setTicker(getString(R.string.app_name))
                .setWhen(0)
                .setLargeIcon(icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("message")))
                .setContentText(data.get("message"))
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setChannelId("my_channel_01")
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .addAction(R.drawable.ic_navigate_next_black_24dp, "View Now", contentIntent)
                .setContentIntent(contentIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up the channel must exist before notify, or the system drops the
            // notification.
            notificationManager.createNotificationChannel(mChannel);
        }

        // Playback failures are only printed; control still reaches the notify call below, so the
        // notification appears without the extra sound.
        try {
            // the previous player is released once it finishes playing
            mediaPlayer = new MediaPlayer();
            defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mediaPlayer.setDataSource(this, defaultRingtoneUri);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // offer_id is the notification id, so a later message with the same offer_id replaces this
        // one, e.g. "42" posts as id 42. Without offer_id every such message shares id 0 and
        // replaces the previous one. A non-numeric value makes parseInt throw
        // NumberFormatException before notify is reached.
        if (data.get("offer_id") != null) {
            notificationManager.notify(Integer.parseInt(data.get("offer_id")), notificationBuilder.build());
        } else {
            notificationManager.notify(0, notificationBuilder.build());
        }
    }


    /**
     * Builds the notification for non-reject messages with two targets: tapping the body opens
     * NotificationActivity, while the "View Now" action opens MainActivity with a whichTab extra
     * chosen from type.
     */
    private void sendNotification( Map<String, String> data) {
        Intent notificationIntent = new Intent(this, NotificationActivity.class);

        Intent notificationIntent2 = new Intent(this, MainActivity.class);
        // assign maps to tab "0" and autoassign to tab "1", case-insensitively; e.g. type
        // "AutoAssign" yields whichTab "1". Any other type, including null, leaves
        // notificationIntent2 with no extra and no flags.
        if ("assign".equalsIgnoreCase(data.get("type"))) {
            notificationIntent2.putExtra("whichTab", "0");
            notificationIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if ("autoassign".equalsIgnoreCase(data.get("type"))) {
            notificationIntent2.putExtra("whichTab", "1");
            notificationIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        } else if ("reject".equalsIgnoreCase(data.get("type"))) {
            // Only for type reject does the body intent get CLEAR_TOP; for the other types it
            // carries no flags.
            notificationIntent = new Intent(this, NotificationActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        int importance = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }

        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel("my_channel_01", "Oreo_Channel", importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
        }

        // Both PendingIntents use request code 0 but target different activities, so the system
        // keeps them as separate entries rather than one replacing the other.
        PendingIntent reqContentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        // UPDATE_CURRENT: the same intent with another whichTab would otherwise keep the old extra
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent2,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.qlik_order);
        // The body tap uses reqContentIntent and the action uses contentIntent; swapping them
        // swaps which screen each one opens.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.qlik_order)
                .setTicker(getString(R.string.app_name))
                .setWhen(0)
                .setLargeIcon(icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("message")))
                .setContentText(data.get("message"))
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setChannelId("my_channel_01")
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .addAction(R.drawable.ic_navigate_next_black_24dp, "View Now", contentIntent)
                .setContentIntent(reqContentIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(mChannel);
        }

        // Same sound playback as the reject path; a failure here is printed and the notification
        // is still posted.
        try {
            // the previous player is released once it finishes playing
            mediaPlayer = new MediaPlayer();
            defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mediaPlayer.setDataSource(this, defaultRingtoneUri);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Same id rule as the reject path, offer_id or 0, so a reject notification and another one
        // for the same offer_id replace each other.
        if (data.get("offer_id") != null) {
            notificationManager.notify(Integer.parseInt(data.get("offer_id")), notificationBuilder.build());
        } else {
            notificationManager.notify(0, notificationBuilder.build());
        }

    }
}
