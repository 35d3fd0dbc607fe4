// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase push-token service, which is
// not rebuilt here). getInstanceId() hands back an already completed Task with this install's
// token, so the app's token registration runs as it would with the real service.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(InstanceIdResult.INSTANCE);
    }
}
