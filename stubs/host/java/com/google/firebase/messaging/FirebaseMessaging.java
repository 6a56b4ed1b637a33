/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging), which cannot start under
 * Robolectric, the app's host here: no Firebase project to register with, no Play services, no network. The
 * registration token, the device's opaque push id, is made once per app process from a random UUID and handed
 * back through a Task, as the real getToken() does when registration is over.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
