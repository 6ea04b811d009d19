package unnamed;

// A message's layout: its default instance, its field info string and the objects that string names.
public final class MessageLayout {

	final GeneratedMessageBase defaultInstance;
	final String info;
	final Object[] objects;

	public MessageLayout(GeneratedMessageBase defaultInstance, String info, Object[] objects) {
		this.defaultInstance = defaultInstance;
		this.info = info;
		this.objects = objects;
	}
}
