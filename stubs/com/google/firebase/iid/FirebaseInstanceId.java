// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): getToken() answers the
// token cached in the Application's SharedPreferences "iid", null until registration has finished.
// The first call without a token starts registration through Registrar and TaskResultContinuation;
// its result is cached when the main looper runs the continuation.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {

    private static final String TAG = "FirebaseInstanceId";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;
    private static Application instanceApplication;

    private final Application application;
    private boolean registering; // main thread only

    private FirebaseInstanceId(Application application) {
        this.application = application;
    }

    /** The instance of the current Application (a new Application gets a new one). */
    public static synchronized FirebaseInstanceId getInstance() {
        Application current = ActivityThread.currentApplication();
        if (current == null) {
            throw new IllegalStateException("No running Application");
        }
        if (instance == null || instanceApplication != current) {
            instance = new FirebaseInstanceId(current);
            instanceApplication = current;
        }
        return instance;
    }

    /** The cached token, or null (and registration starts) when there is none yet. */
    public synchronized String getToken() {
        String token = preferences().getString(KEY_TOKEN, null);
        if (token == null && !registering) {
            registering = true;
            register();
        }
        return token;
    }

    private void register() {
        Registrar owner = new Registrar(application);
        Task<Bundle> registration = owner.register();
        Task<Object> token = registration.continueWith(new TaskResultContinuation(owner));
        token.addOnCompleteListener(new OnCompleteListener<Object>() {
            @Override
            public void onComplete(Task<Object> task) {
                synchronized (FirebaseInstanceId.this) {
                    registering = false;
                    if (task.isSuccessful() && task.getResult() != null) {
                        preferences().edit().putString(KEY_TOKEN, (String) task.getResult()).commit();
                    } else {
                        Log.w(TAG, "Registration failed", task.getException());
                    }
                }
            }
        });
    }

    private SharedPreferences preferences() {
        return application.getSharedPreferences(Registrar.PREFERENCES, Context.MODE_PRIVATE);
    }
}
