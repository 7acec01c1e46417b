package com.zalvavik.whitelabel.service;

// SKELETON: compiles only; its issue writes the real class.
import com.google.firebase.iid.FirebaseInstanceIdService;
public class AppFirebaseInstanceIdService extends FirebaseInstanceIdService {
    public static void submitNewTokenToServer() {
    }
}
