// Stand-in for the push service SDK: no push service can be reached here; ids and notifications come only from this process.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneSignal {
    public interface NotificationHandler {
        void onReceived(JSONObject data, String title, String body);

        void onOpened(JSONObject data, String title, String body);
    }

    private static String userId;
    private static NotificationHandler handler;
    private static final List<OSSubscriptionObserver> observers = new ArrayList<>();

    /** Gives this device a subscription id (once per process) and tells the observers registered so far. */
    public static void init(Context context, NotificationHandler notificationHandler) {
        handler = notificationHandler;
        if (userId != null)
            return;
        // The id is a random UUID made in this process, where the service gets the id from its
        // server after registering the device.
        userId = UUID.randomUUID().toString();
        OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(
                new OSSubscriptionState(false, null), new OSSubscriptionState(true, userId));
        for (OSSubscriptionObserver observer : new ArrayList<>(observers))
            observer.onOSSubscriptionChanged(changes);
    }

    /** Observers hear only later changes; one added while already subscribed gets nothing. */
    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(userId != null, userId));
    }

    /** Hands a received notification to the handler (a run's or test's own call; nothing is sent by itself). */
    public static void receive(JSONObject data, String title, String body) {
        if (handler != null)
            handler.onReceived(data, title, body);
    }

    /** Hands an opened (tapped) notification to the handler. */
    public static void open(JSONObject data, String title, String body) {
        if (handler != null)
            handler.onOpened(data, title, body);
    }

    /** For tests: forget the id, the observers and the handler. */
    public static void reset() {
        userId = null;
        handler = null;
        observers.clear();
    }
}
