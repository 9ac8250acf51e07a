/*
 * Stand-in for the Pure Data engine's PdDispatcher: keeps the listeners subscribed to each symbol
 * and hands each message sent to a symbol to its listeners.
 */
package org.puredata.core.utils;

import org.puredata.core.PdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdDispatcher {
    private final Map<String, List<PdListener>> listeners = new HashMap<>();

    public synchronized void addListener(String symbol, PdListener listener) {
        // Only recorded here, while libpd's dispatcher also subscribes the symbol in Pd for its
        // first listener.
        listeners.computeIfAbsent(symbol, s -> new ArrayList<>()).add(listener);
    }

    public void receiveFloat(String source, float x) {
        for (PdListener listener : listenersOf(source)) {
            listener.receiveFloat(source, x);
        }
    }

    public void receiveBang(String source) {
        for (PdListener listener : listenersOf(source)) {
            listener.receiveBang(source);
        }
    }

    protected synchronized List<PdListener> listenersOf(String symbol) {
        return new ArrayList<>(listeners.getOrDefault(symbol, new ArrayList<>()));
    }
}
