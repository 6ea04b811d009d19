package unnamed;

import java.util.AbstractMap;
import java.util.Set;

public final class EmptyMapHolder {

	public static final ProtoMap EMPTY = new Empty();

	private static final class Empty extends AbstractMap<Object, Object> implements ProtoMap {

		@Override
		public Set<Entry<Object, Object>> entrySet() {
			return Set.of();
		}
	}
}
