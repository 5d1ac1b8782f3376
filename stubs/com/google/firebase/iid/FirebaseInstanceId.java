package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase's instance-id service, a Google server that can't be reached here. It
 * issues a token of its own for each sender and scope and gives the same one on the next call.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final Map<String, String> tokens = new HashMap<>();

    public static FirebaseInstanceId getInstance() {
        FirebaseApp.getInstance();
        return instance;
    }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        String key = senderId + "/" + scope;
        if (!tokens.containsKey(key))
            tokens.put(key, UUID.randomUUID().toString().replace("-", ""));
        return tokens.get(key);
    }
}
