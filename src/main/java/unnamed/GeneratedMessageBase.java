package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Base of the lite messages: each registers its default instance and answers dynamicMethod by operation.
public abstract class GeneratedMessageBase {

	private static final Map<Class<?>, GeneratedMessageBase> defaultInstances = new ConcurrentHashMap<>();

	protected static void registerDefaultInstance(Class<?> type, GeneratedMessageBase instance) {
		defaultInstances.put(type, instance);
	}

	public abstract Object dynamicMethod(int methodToInvoke, GeneratedMessageBase arg1);
}
