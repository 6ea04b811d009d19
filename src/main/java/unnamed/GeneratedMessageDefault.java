package unnamed;

public final class GeneratedMessageDefault extends GeneratedMessageBase {

	private static final GeneratedMessageDefault defaultInstance;

	static {
		GeneratedMessageDefault messageDefault = new GeneratedMessageDefault();

		defaultInstance = messageDefault;

		GeneratedMessageBase.registerDefaultInstance(GeneratedMessageDefault.class, messageDefault);
	}
	private int bitField0;
	private int memoizedHashCode = -1;
	private int memoizedIsInitialized = -1;
	private ProtoList unknownFields = EmptyListHolder.EMPTY;
	private ProtoMap extensions = EmptyMapHolder.EMPTY;
	private ProtoList emptyUnknownFields = unknownFields;


	// Dispatches on the requested operation, offset by one.
	@Override
	public final Object dynamicMethod(int methodToInvoke, GeneratedMessageBase arg1) {
		switch (methodToInvoke - 1) {
			case 0:
				return (byte)1;
			case 2:
				Object[] objects = { "", "", "", "", "", "" };
				return new MessageLayout(defaultInstance,
						"",
						objects);
			case 3:
				return new GeneratedMessageDefault();
			case 4:
				return new MessageParser(defaultInstance);
			case 5:
				return defaultInstance;
		}

		return null;
	}
}
