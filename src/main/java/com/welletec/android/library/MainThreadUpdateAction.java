/*
 * Action that updates the activity's view manager first, then calls Gateway.mainThreadUpdate.
 */
package com.welletec.android.library;

final class MainThreadUpdateAction extends ActionNotifier {

	@Override
	public final void Action() {
		Gateway.getActivity().viewManager.update();
		Gateway.mainThreadUpdate();
	}
	
}
