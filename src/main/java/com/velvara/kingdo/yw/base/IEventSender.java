/*
 * Contract for sending an event code and optional bundle to the host activity.
 */
package com.velvara.kingdo.yw.base;

import android.os.Bundle;

public interface IEventSender {
	
	void sendToActivity(int msg, Bundle bundle);
}
