/*
 * Action that calls updateState on the given activity unless its destroyed flag is set, so it does
 * nothing after teardown.
 */
package com.welletec.android.library;

final class UpdateStateAction extends ActionNotifier {
	private FatAppActivity activity;
	
	UpdateStateAction(FatAppActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void Action() {
		if (!activity.destroyed) {
			activity.updateState();
		}
	}
}
