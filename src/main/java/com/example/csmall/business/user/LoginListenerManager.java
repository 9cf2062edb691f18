/*
 * Keeps one process-wide list of weakly held login listeners and passes login and logout events to
 * each of them. LoginManager calls the notify methods, and each pass also drops references whose
 * listener has been collected.
 */
package com.example.csmall.business.user;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginListenerManager {
    private static List<WeakReference<LoginListener>> mList = new ArrayList<WeakReference<LoginListener>>();

    /**
     * Listeners are not deduplicated, so adding the same one twice gives two callbacks. The caller
     * must keep a strong reference, or the listener may be collected before it is notified.
     */
    public static synchronized void addListener(WeakReference<LoginListener> wListener) {
        if (wListener != null) {
            mList.add(wListener);
        }
    }

    /**
     * Runs under the class lock. A listener that calls addListener from inside onLogin changes the
     * list mid-iteration, and the ArrayList iterator then throws ConcurrentModificationException.
     */
    protected static synchronized void notifyLogin(LoginData data) {

        //this walk remove all null weak reference;
        Iterator<WeakReference<LoginListener>> it = mList.iterator();
        while (it.hasNext()) {
            WeakReference<LoginListener> wListener = it.next();
            LoginListener listener = wListener.get();

            if (listener == null) {
                it.remove();
            } else {
                listener.onLogin(data);
            }
        }
    }

    protected static synchronized void notifyLogout() {
        //this walk remove all null weak reference;
        Iterator<WeakReference<LoginListener>> it = mList.iterator();
        while (it.hasNext()) {
            WeakReference<LoginListener> wListener = it.next();
            LoginListener listener = wListener.get();

            if (listener == null) {
                it.remove();
            } else {
                listener.onLogout();
            }
        }
    }
}
