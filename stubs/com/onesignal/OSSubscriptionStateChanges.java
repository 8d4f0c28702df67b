// Stand-in for the push service SDK: no push service can be reached here.
package com.onesignal;

public class OSSubscriptionStateChanges {
    private final OSSubscriptionState from, to;

    public OSSubscriptionStateChanges(OSSubscriptionState from, OSSubscriptionState to) {
        this.from = from;
        this.to = to;
    }

    public OSSubscriptionState getFrom() {
        return from;
    }

    public OSSubscriptionState getTo() {
        return to;
    }
}
