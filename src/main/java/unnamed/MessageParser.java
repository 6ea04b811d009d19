package unnamed;

// A parser of a message type, bound to its default instance.
public final class MessageParser {

	final GeneratedMessageBase defaultInstance;

	public MessageParser(GeneratedMessageBase defaultInstance) {
		this.defaultInstance = defaultInstance;
	}
}
