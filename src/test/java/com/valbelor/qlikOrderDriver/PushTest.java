/*
 * Tests of the Firebase messaging service: a new token is kept and later sent to the backend when
 * the main screen starts, and each data message posts a system notification whose intent depends
 * on the message type, plus a local "notify" broadcast. receive builds a RemoteMessage from a
 * bundle holding type and message, hands it straight to onMessageReceived, and reads the
 * notification under id 0, checking that its text is the one just sent. opened unwraps a
 * PendingIntent to the intent it would start.
 */
package com.valbelor.qlikOrderDriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.valbelor.qlikOrderDriver.Firebase.MyFirebaseMessagingService;
import com.valbelor.qlikOrderDriver.activities.MainActivity;
import com.valbelor.qlikOrderDriver.activities.NotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 16: the push token reaches the backend; messages post notifications and a "notify" broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own created service.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    private Notification receive(String type) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("message", "Order 503: " + type);
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reading id 0 after every message relies on each one being posted under that id, so this
        // always returns the latest.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Order 503: " + type, notification.extras.getString(Notification.EXTRA_TEXT));
        return notification;
    }

    private static Intent opened(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void newTokenIsStoredAndHandedToTheBackendByTheMainScreen() {
        // The token is handed over before anyone is logged in; it reaches the backend only once
        // MainActivity starts for a logged-in driver, and the backend stores it on the driver
        // whose empId matches the sent driver_id.
        service.onNewToken("token-42");
        logIn("E1001");
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> "token-42".equals(backend.drivers.get(0).get("device_token")));
        assertEquals("token-42", backend.drivers.get(0).get("device_token"));
    }

    @Test
    public void messagesPostNotificationsThatOpenTheRightScreenAndNotifyTheLists() {
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("notify"));

        // A reject message opens NotificationActivity from the notification itself.
        Intent reject = opened(receive("reject").contentIntent);
        assertEquals(NotificationActivity.class.getName(), reject.getComponent().getClassName());

        // Assign and autoassign messages open MainActivity through their first action button, with
        // whichTab "0" and "1" respectively.
        Intent assign = opened(receive("assign").actions[0].actionIntent);
        assertEquals(MainActivity.class.getName(), assign.getComponent().getClassName());
        assertEquals("0", assign.getStringExtra("whichTab"));

        Intent autoAssign = opened(receive("autoassign").actions[0].actionIntent);
        assertEquals("1", autoAssign.getStringExtra("whichTab"));

        // Local broadcasts are delivered on the main looper, so it is idled before counting; three
        // messages give three broadcasts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, broadcasts.size());
    }

    @Test
    public void aMessageOfNoOrAnUnknownTypeStillPostsItsNotification() {
        // A missing type and the unknown type "offer" both still post a notification whose first
        // action opens MainActivity.
        Intent none = opened(receive(null).actions[0].actionIntent);
        assertEquals(MainActivity.class.getName(), none.getComponent().getClassName());
        Intent unknown = opened(receive("offer").actions[0].actionIntent);
        assertEquals(MainActivity.class.getName(), unknown.getComponent().getClassName());
    }
}
