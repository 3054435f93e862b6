// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage): an upload that
// copies a local file into the storage folder. The copy runs from a Runnable posted to the main
// looper, so listeners added right after putFile returns hear the progress and then the result.
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /** The state of an upload: how many bytes were copied so far, out of how many. */
    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private static final int CHUNK = 64 * 1024;

    private final Uri source;
    private final File target;
    private final TaskCompletionSource<TaskSnapshot> completion = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = completion.getTask();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private TaskSnapshot lastProgress; // guarded by progressListeners

    UploadTask(Uri source, File target) {
        this.source = source;
        this.target = target;
    }

    void start() {
        // The copy runs on the main thread in this stub, while the Firebase UploadTask does its
        // transfer in the background and only delivers callbacks to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TaskSnapshot done = copy();
                    completion.setResult(done);
                } catch (Exception e) {
                    completion.setException(e);
                }
            }
        });
    }

    /** Copies the file chunk by chunk, reporting progress after each chunk (at least once). */
    private TaskSnapshot copy() throws IOException {
        if (!"file".equals(source.getScheme()) || source.getPath() == null) {
            throw new FileNotFoundException("Only file:// Uris can be uploaded: " + source);
        }
        File file = new File(source.getPath());
        long total = file.length();
        File folder = target.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        InputStream in = new FileInputStream(file);
        try {
            // Bytes land in a local file rather than a Cloud Storage bucket, so no server metadata
            // or download URL is produced.
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[CHUNK];
                long copied = 0;
                int read;
                boolean reported = false;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    copied += read;
                    reportProgress(new TaskSnapshot(copied, total));
                    reported = true;
                }
                TaskSnapshot done = new TaskSnapshot(copied, total);
                if (!reported) {
                    reportProgress(done);
                }
                return done;
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private void reportProgress(TaskSnapshot snapshot) {
        List<OnProgressListener<? super TaskSnapshot>> listeners;
        synchronized (progressListeners) {
            lastProgress = snapshot;
            listeners = new ArrayList<>(progressListeners);
        }
        for (OnProgressListener<? super TaskSnapshot> listener : listeners) {
            listener.onProgress(snapshot);
        }
    }

    /** Listens to progress; a listener added after progress was reported hears the latest one. */
    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        final TaskSnapshot latest;
        synchronized (progressListeners) {
            progressListeners.add(listener);
            latest = lastProgress;
        }
        if (latest != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(latest);
                }
            });
        }
        return this;
    }

    // ---- everything else is the inner TaskCompletionSource task's ----

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        // This stub has no cancel, pause or resume, so an upload here never ends canceled, unlike
        // the Firebase task.
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        task.addOnCompleteListener(listener);
        return this;
    }
}
