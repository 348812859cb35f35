package com.obnotix;

import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners told of each finished network operation; one per listener class. */
final class ListenerRegistry {
    private static final CopyOnWriteArrayList<NetCompleteListener> LISTENERS =
            new CopyOnWriteArrayList<NetCompleteListener>();

    private ListenerRegistry() {
    }

    /** Replaces a listener of the same class. */
    static synchronized void register(NetCompleteListener listener) {
        for (NetCompleteListener old : LISTENERS) {
            if (old.getClass() == listener.getClass()) {
                LISTENERS.remove(old);
            }
        }
        LISTENERS.add(listener);
    }

    static void notifyCompleted() {
        for (NetCompleteListener listener : LISTENERS) {
            try {
                listener.onNetCompleted();
            } catch (Throwable t) {
                ErrorLogger.log(t, "ListenerRegistry", "notifyCompleted");
            }
        }
    }
}
