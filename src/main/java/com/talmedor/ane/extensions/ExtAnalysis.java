/*
 * Bridges AS3 analytics calls to an IAnalyst that onInitialize selects from configuration, where
 * only the type "Umeng" creates one. Every handler except the support check first tests mAnalyst.
 * With no analyst those handlers do nothing, and get_onlineParam returns null. send_event zips
 * event parameters from two parallel AS3 arrays into a string map before forwarding them.
 */
package com.talmedor.ane.extensions;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.talmedor.ane.TalmedorEnum;
import com.talmedor.ane.extensions.analysis.AnalystUmeng;
import com.talmedor.ane.extensions.analysis.IAnalyst;

import java.util.HashMap;

public class ExtAnalysis extends ExtModel {

	/**
	 * Null until onInitialize finds a recognized analyst type; shared by all handlers.
	 */
	IAnalyst mAnalyst = null;

	public ExtAnalysis(FREContext context) {
		super(context);
		
		addNativeFunction("analysis_is_support", new is_support());	
		addNativeFunction("analysis_app_resumed", new app_resumed());	
		addNativeFunction("analysis_app_paused", new app_paused());	
		addNativeFunction("analysis_get_onlineParam", new get_onlineParam());	
		addNativeFunction("analysis_send_event", new send_event());	
		addNativeFunction("analysis_show_feedback", new show_feedback());	
	}
	
	@Override
	public void onInitialize() {
		String analystType = readStringConfig(TalmedorEnum.CONFIG_KEY_ANALYST_TYPE);
		// A missing or unrecognized configured type leaves mAnalyst null rather than failing.
		if(analystType != null){
			
			if(analystType.equals("Umeng")){
				mAnalyst = new AnalystUmeng(this);
			}
		}
	}

	@Override
	public void onDispose() {

	}

	@Override
	public void onActive() {

	}

	@Override
	public void onDeactive() {

	}

	/**
	 * Reports true whether or not an analyst was created.
	 */
	private class is_support implements FREFunction{
		public FREObject call(FREContext ctx, FREObject[] args) {

			FREObject resObj = null;
			 try{
				 resObj = FREObject.newObject(true);
			 } catch (FREWrongThreadException e) {
				 e.printStackTrace();
			 }
			return resObj;
		}
	}
	
	private class app_resumed implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {
			if(mAnalyst != null)
				mAnalyst.appResumed();
			return null;
		}
	}

	private class app_paused implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {
			if(mAnalyst != null)
				mAnalyst.appPaused();
			return null;
		}
	}
	
	private class get_onlineParam implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {			
			// Returns the named parameter as an AS3 string, or null when there is no analyst, when
			// the analyst returns null, or when argument conversion fails.
			if(mAnalyst != null){
				try {
					
					String paramName = args[0].getAsString();
					String paramVal = mAnalyst.getOnlineParam(paramName);
					if(paramVal != null){
						return FREObject.newObject(paramVal);
					}
					
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (FRETypeMismatchException e) {
					e.printStackTrace();
				} catch (FREInvalidObjectException e) {
					e.printStackTrace();
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
			}	
			return null;
		}
	}
	
	private class send_event implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {
			if(mAnalyst != null){
				try {
					
					HashMap<String, String> map = null;
					String evtName = args[0].getAsString();
					// The argument count chooses the form: exactly three arguments treat args[1]
					// and args[2] as key and value arrays, while any other count sends the event
					// with a null map.
					int count = args.length;				
					if(count == 3){
						FREArray keyArray = (FREArray)args[1];
						FREArray valArray = (FREArray)args[2];
						// The key array's length drives the loop, and each value is read at its
						// key's index. For example, keys ["level","mode"] with values ["5","hard"]
						// give {level=5, mode=hard}; extra values are ignored, and a repeated key
						// keeps its last value.
						long Len = keyArray.getLength();
						map = new HashMap<String, String>((int)Len);
						for(long i = 0; i < Len; i++){
							String key = keyArray.getObjectAt(i).getAsString();
							String val = valArray.getObjectAt(i).getAsString();
							map.put(key, val);
						}		
					}
					mAnalyst.sendEvent(evtName, map);
					
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (FRETypeMismatchException e) {
					e.printStackTrace();
				} catch (FREInvalidObjectException e) {
					e.printStackTrace();
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
			}	
			return null;
		}
	}
	
	private class show_feedback implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {
			if(mAnalyst != null)
				mAnalyst.showFeedback();
			return null;
		}
	}

	
}
