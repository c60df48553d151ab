/*
 * Contract for processing messages dispatched by their what field.
 */
package com.velvara.kingdo.yw.base;

import android.os.Message;

public interface IMessageHandler {
	
	void handlerMessage(Message msg);
}
