package com.draranor.arabica.Utils;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Small helpers shared by the screens.
 */
public class CommonFunctions {

    private static final String LOGGED_IN_TOPIC = "LoggedInUsers";
    private static final String GUESTS_TOPIC = "GuestUsers";

    /** Puts the device on the push topic of logged-in members and off the guests' one, or the reverse. */
    public void UserStatusTopic(boolean loggedIn) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        if (loggedIn) {
            messaging.subscribeToTopic(LOGGED_IN_TOPIC);
            messaging.unsubscribeFromTopic(GUESTS_TOPIC);
        } else {
            messaging.subscribeToTopic(GUESTS_TOPIC);
            messaging.unsubscribeFromTopic(LOGGED_IN_TOPIC);
        }
    }
}
