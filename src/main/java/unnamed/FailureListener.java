package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

import app.tauri.plugin.Invoke;

// A task's failure rejects the call: 0 the scanner, 1 the text recognition.
public final class FailureListener implements OnFailureListener {

	private final Invoke invoke;
	private final int which;

	public FailureListener(Invoke invoke, int which) {
		this.invoke = invoke;
		this.which = which;
	}

	@Override
	public void onFailure(Exception ex) {
		invoke.reject((which == 0 ? "Scanner indisponible : " : "Reconnaissance du texte impossible : ")
				+ ex.getMessage());
	}
}
