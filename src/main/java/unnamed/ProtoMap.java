package unnamed;

import java.util.Map;

// A message's map field.
public interface ProtoMap extends Map<Object, Object> {
}
