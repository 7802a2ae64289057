/*
 * Extension context that owns five feature modules and exposes their functions to the AIR runtime.
 * The constructor builds the modules. getFunctions registers initializeANEModels, then lets each
 * module add entries to the same map. The modules' onInitialize runs only when that function is
 * called, and dispose forwards to each module's onDispose in creation order.
 */
package com.talmedor.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.talmedor.ane.extensions.ExtAds;
import com.talmedor.ane.extensions.ExtAnalysis;
import com.talmedor.ane.extensions.ExtGameCenter;
import com.talmedor.ane.extensions.ExtIAP;
import com.talmedor.ane.extensions.ExtModel;
import com.talmedor.ane.extensions.ExtSysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MSContext extends FREContext {

	private String TAG = null;
	private static final String CTX_NAME = "ExtensionContext";
	private ArrayList<ExtModel> mExtModels;

	public MSContext(String extName) {
		// For extName "ext" the identifier is "ext.ExtensionContext".
		TAG = extName + "." + CTX_NAME;
		mExtModels = new ArrayList<ExtModel>(32);
		mExtModels.add(new ExtAds(this));
		mExtModels.add(new ExtAnalysis(this));
		mExtModels.add(new ExtGameCenter(this));
		mExtModels.add(new ExtIAP(this));
		mExtModels.add(new ExtSysUtils(this));
		mExtModels.trimToSize();
	}

	public String getIdentifier() {
		return TAG;
	}

	@Override
	public void dispose() {
		int len = mExtModels.size();
		for (int i = 0; i < len; i++) {
			mExtModels.get(i).onDispose();
		}
	}

	private class initializeANEModels implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			int len = mExtModels.size();
			for (int i = 0; i < len; i++) {
				mExtModels.get(i).onInitialize();
			}
			return null;
		}

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> funcs = new HashMap<String, FREFunction>();
		funcs.put("initializeANEModels", new initializeANEModels());
		int len = mExtModels.size();
		for (int i = 0; i < len; i++) {
			// Later modules overwrite earlier entries with the same name, initializeANEModels
			// included.
			mExtModels.get(i).putFunctions(funcs);
		}
		return funcs;
	}

}
