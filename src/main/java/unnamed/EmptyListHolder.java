package unnamed;

import java.util.AbstractList;

public final class EmptyListHolder {

	public static final ProtoList EMPTY = new Empty();

	private static final class Empty extends AbstractList<Object> implements ProtoList {

		@Override
		public Object get(int index) {
			throw new IndexOutOfBoundsException(index);
		}

		@Override
		public int size() {
			return 0;
		}
	}
}
