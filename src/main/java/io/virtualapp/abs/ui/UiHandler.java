/*
 * Runs code on the Android main thread in two ways: a static, fire-and-forget delayed post, and an
 * instance post that reports its outcome as a jdeferred Promise.
 */
package io.virtualapp.abs.ui;

import android.os.Handler;
import android.os.Looper;

import org.jdeferred2.Deferred;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;

public class UiHandler {
    private static final UiHandler INSTANCE = new UiHandler();

    public static UiHandler get() {
        return INSTANCE;
    }

    /**
     * The promise resolves after the runnable returns and rejects with whatever it throws. Callers
     * therefore learn of failures without the exception escaping on the main thread.
     */
    public Promise<Void, Throwable, Void> post(Runnable runnable) {
        Deferred<Void, Throwable, Void> deferred = new DeferredObject<>();
        postDelayed(0, () -> {
            try {
                runnable.run();
                deferred.resolve(null);
            } catch (Throwable e) {
                deferred.reject(e);
            }
        });
        return deferred.promise();
    }

    public static void postDelayed(long millis, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, millis);
    }
}
