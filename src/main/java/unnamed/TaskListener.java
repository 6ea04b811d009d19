package unnamed;

import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.text.Text;

// A task's success handed to its handler: 0 the scanner's IntentSender, 1 the recognized text.
public final class TaskListener implements OnSuccessListener<Object> {

	private final int which;
	private final Object handler;

	public TaskListener(int which, Object handler) {
		this.which = which;
		this.handler = handler;
	}

	@Override
	public void onSuccess(Object result) {
		if (which == 0) {
			((ScanResultHandler) handler).launch((IntentSender) result);
		} else {
			((TextResultHandler) handler).answer((Text) result);
		}
	}
}
