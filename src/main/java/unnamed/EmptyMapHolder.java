/*
 * Holds one shared empty ProtoMap, an anonymous class with no members.
 */
package unnamed;

public final class EmptyMapHolder {

	public static final ProtoMap EMPTY = new ProtoMap() {
	};
}
