/*
 * Discards every log it is given: sendOne wraps the log in a one-element list and forwards it to
 * sendBatch, which does nothing and never calls the listener.
 */
package tortero.cache;

import app.logging2.LogCallback;
import app.logging2.LogReporter;

import java.util.Collection;
import java.util.Collections;

/**
 * 空实现。
 */
public class EmptyTorteRoReporter implements LogReporter {


    @Override
    public void sendOne(String log, LogCallback listener) {
        sendBatch(Collections.singletonList(log), listener);
    }

    @Override
    public void sendBatch(Collection<String> logs, LogCallback listener) {
        // NOP
    }
}
