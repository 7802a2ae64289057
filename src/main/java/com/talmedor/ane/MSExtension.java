/*
 * Entry point that gives the runtime a new MSContext on every createContext call, whatever the
 * context type.
 */
package com.talmedor.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MSExtension implements FREExtension {

	private static String TAG = "TalmedorANE";
	private MSContext extCtx;

	@Override
	public FREContext createContext(String contextType) {
		extCtx = new MSContext(TAG);
		return extCtx;
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void initialize() {

	}

}
