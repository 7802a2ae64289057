/*
 * Analytics contract: session hooks, events with optional parameters, online parameters and
 * feedback.
 */
package com.talmedor.ane.extensions.analysis;

import java.util.HashMap;

public interface IAnalyst {
	void appResumed();
	void appPaused();
	void sendEvent(String evtName, HashMap<String, String> args);
	String getOnlineParam(String name);
	void showFeedback();
}
