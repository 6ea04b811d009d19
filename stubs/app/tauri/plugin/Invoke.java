// Stand-in for Tauri's Android runtime (the host program): one call of the web
// page, its JSON arguments and its answer.
package app.tauri.plugin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class Invoke {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String args;

    /** The answer: resolved data, or the rejection's message; done once answered. */
    public volatile JSObject data;
    public volatile String error;
    public volatile boolean done;

    public Invoke(final String args) {
        this.args = args;
    }

    public <T> T parseArgs(final Class<T> type) {
        try {
            return MAPPER.readValue(args, type);
        } catch (final Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(final JSObject data) {
        this.data = data;
        done = true;
    }

    public void reject(final String message) {
        error = message;
        done = true;
    }
}
