package unnamed;

// A message's list of unknown fields.
public interface ProtoList {
}
