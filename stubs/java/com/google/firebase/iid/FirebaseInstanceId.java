/*
 * Stand-in for Firebase's instance id (push messaging is a service that is not rebuilt): the token
 * is an id made on this device once per process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * This is a random UUID made on the device and never null, unlike Firebase's server-issued
     * token.
     */
    public String getToken() {
        return token;
    }
}
