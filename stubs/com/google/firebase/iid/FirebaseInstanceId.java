/*
 * Stand-in for Firebase Instance ID, which is not served in a form this pre-AndroidX app can use.
 * It hands out one device token per process, made here; no Firebase service is called.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
