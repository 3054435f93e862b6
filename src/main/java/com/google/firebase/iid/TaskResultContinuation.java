/*
 * Hands a finished Bundle task's result, together with the owning Registrar, to Registrar.tokenOf
 * as the next step of a task chain.
 */
package com.google.firebase.iid;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

final class TaskResultContinuation implements Continuation<Bundle, Object> {

    private final Registrar owner;

    TaskResultContinuation(Registrar owner) {
        this.owner = owner;
    }

    @Override
    public final Object then(@NonNull Task<Bundle> task) throws Exception {
        // getResult rethrows an IOException failure as is, so it reaches whatever waits on the
        // chained task.
        return Registrar.tokenOf(owner, task.getResult(IOException.class));
    }
}
