// Stand-in for Firebase Instance ID's InstanceIdResult (firebase-iid, not in this build): the token that
// FirebaseInstanceId.getInstanceId() completes with.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
