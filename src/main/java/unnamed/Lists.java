package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class Lists {

	// A copy: the caller empties its own list afterwards.
	public static <T> List<T> toList(ArrayList<T> list) {
		return new ArrayList<>(list);
	}
}
