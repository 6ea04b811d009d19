/*
 * Holds one shared empty ProtoList, an anonymous class with no members.
 */
package unnamed;

public final class EmptyListHolder {

	public static final ProtoList EMPTY = new ProtoList() {
	};
}
