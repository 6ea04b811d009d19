// Stand-in for Tauri's Android runtime (the host program): a JSON array.
package app.tauri.plugin;

import java.util.Collection;

import org.json.JSONArray;

public class JSArray extends JSONArray {

    public JSArray() {
    }

    public JSArray(final Collection<?> values) {
        super(values);
    }
}
