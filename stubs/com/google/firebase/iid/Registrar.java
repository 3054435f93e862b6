// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): the registration owner that
// TaskResultContinuation calls. It answers a Bundle holding this install's token (made once at
// random, kept in the Application's SharedPreferences "iid"), and tokenOf reads the token back out
// of such a Bundle.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.security.SecureRandom;

final class Registrar {

    static final String PREFERENCES = "iid";
    private static final String INSTALL_TOKEN = "install_token";
    private static final String KEY_TOKEN = "registration_id";
    private static final String KEY_ERROR = "error";

    private final SharedPreferences preferences;

    Registrar(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Registers this install: the Task's Bundle holds the install's token under "registration_id". */
    Task<Bundle> register() {
        TaskCompletionSource<Bundle> source = new TaskCompletionSource<>();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TOKEN, installToken());
        source.setResult(bundle);
        return source.getTask();
    }

    /** The token of this install, made at random the first time. */
    private synchronized String installToken() {
        String token = preferences.getString(INSTALL_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            token = hex.toString();
            preferences.edit().putString(INSTALL_TOKEN, token).commit();
        }
        return token;
    }

    /** The token held by a registration result; IOException when the result holds none. */
    static String tokenOf(Registrar owner, Bundle result) throws IOException {
        if (result == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String token = result.getString(KEY_TOKEN);
        if (token == null) {
            String error = result.getString(KEY_ERROR);
            throw new IOException(error != null ? error : "INVALID_REGISTRATION_RESULT");
        }
        return token;
    }
}
