/*
 * Delivers success or failure to an AsyncListener held weakly, and does nothing when the reference
 * or its listener is gone.
 */
package com.example.csmall.component;

import java.lang.ref.WeakReference;

public class AsyncListenerHelper {

    public static void returnSuccess(WeakReference<AsyncListener> wrlistener) {
        if (wrlistener != null) {
            // get() returns null once the listener has been collected, so results that arrive
            // after its owner is gone are dropped.
            AsyncListener listener = wrlistener.get();
            if (listener != null) {
                listener.onSucceed();
            }
        }
    }

    public static void returnFailure(WeakReference<AsyncListener> wrlistener, int statuCode, String msg) {
        if (wrlistener != null) {
            AsyncListener listener = wrlistener.get();
            if (listener != null) {
                listener.onFail(statuCode, msg);
            }

        }
    }
}
