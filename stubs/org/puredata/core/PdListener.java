/*
 * Stand-in for the Pure Data engine's PdListener: what a dispatcher hands a symbol's messages to.
 */
package org.puredata.core;

public interface PdListener {
    void receiveFloat(String source, float x);

    void receiveBang(String source);

    class Adapter implements PdListener {
        @Override
        public void receiveFloat(String source, float x) {}

        @Override
        public void receiveBang(String source) {}
    }
}
