/*
 * Callback an activity implements to receive fragment event codes and bundles.
 */
package com.velvara.kingdo.yw.base;

import android.os.Bundle;

public interface IEventHandler {
	
	void handleFragmentEvent(int msg, Bundle bundle);
}
