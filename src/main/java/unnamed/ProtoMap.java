package unnamed;

// A message's extensions.
public interface ProtoMap {
}
