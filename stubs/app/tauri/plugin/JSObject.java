// Stand-in for Tauri's Android runtime (the host program): a JSON object whose put chains.
package app.tauri.plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    public JSObject() {
    }

    public JSObject(final String json) throws JSONException {
        super(json);
    }

    @Override
    public JSObject put(final String name, final int value) {
        return put(name, (Object) value);
    }

    @Override
    public JSObject put(final String name, final double value) {
        return put(name, (Object) value);
    }

    @Override
    public JSObject put(final String name, final boolean value) {
        return put(name, (Object) value);
    }

    @Override
    public JSObject put(final String name, final Object value) {
        try {
            super.put(name, value);
            return this;
        } catch (final JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }
}
