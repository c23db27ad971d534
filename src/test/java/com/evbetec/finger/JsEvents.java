/*
 * Records every JS call that the React context reports through a listener, then filters those
 * calls by event name. await repeatedly idles Robolectric's main looper until enough events of a
 * name have arrived. RecordingPromise keeps the last resolve or reject, so a test can wait on a
 * promise that is settled from another thread.
 */
package com.evbetec.finger;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what native code sends to JS through a React context, and a promise's outcome. */
public class JsEvents {
    /**
     * The copy-on-write list lets named iterate while the listener is still adding calls, without
     * a ConcurrentModificationException.
     */
    public final List<Object[]> calls = new CopyOnWriteArrayList<>();

    public JsEvents(ReactContext context) {
        context.addJSCallListener((method, args) -> calls.add(args));
    }

    /** The payloads of device events (emit) and view events (receiveEvent) of the given name. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> named(String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] args : calls) {
            // Two-argument calls carry the name first and the payload second. Three-argument calls
            // carry the name second and the payload third. A payload that is not a Map fails with
            // a ClassCastException when the caller reads it.
            if (args.length == 2 && name.equals(args[0])) out.add((Map<String, Object>) args[1]);
            if (args.length == 3 && name.equals(args[1])) out.add((Map<String, Object>) args[2]);
        }
        return out;
    }

    public List<Map<String, Object>> await(String name, int count) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep each, about 5 seconds in all. Idling the main
        // looper runs posted work that may send events. The method returns whatever has matched
        // even if there are fewer than count, so callers must check the size themselves.
        for (int i = 0; i < 500 && named(name).size() < count; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return named(name);
    }

    public static class RecordingPromise implements Promise {
        public volatile Object value;
        public volatile String code;
        public volatile String message;

        @Override public void resolve(Object value) { this.value = value; }
        @Override public void reject(String code, String message) { this.code = code; this.message = message; }
        /**
         * The Throwable is dropped; only the code and message are kept.
         */
        @Override public void reject(String code, String message, Throwable t) { reject(code, message); }

        public RecordingPromise await() throws InterruptedException {
            // Waits up to 3000 × 10 ms, about 30 seconds, and stops as soon as resolve or reject
            // sets a field. The volatile fields make writes from another thread visible to this
            // loop. A resolve with null looks the same as no answer, so it waits out the full
            // timeout.
            for (int i = 0; i < 3000 && value == null && code == null; i++) Thread.sleep(10);
            return this;
        }
    }
}
