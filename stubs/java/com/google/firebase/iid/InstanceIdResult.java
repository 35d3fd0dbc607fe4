// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase push-token service, which is
// not rebuilt here). The token is a random UUID made once per process of this install.
package com.google.firebase.iid;

import java.util.UUID;

public class InstanceIdResult {

    static final InstanceIdResult INSTANCE = new InstanceIdResult(UUID.randomUUID().toString());

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
