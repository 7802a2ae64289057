/*
 * Registers four game-center entry points with the AIR context and keeps no state. The support
 * check reports false, while the login, leaderboard show and leaderboard commit handlers return
 * null without further action, and the lifecycle hooks are empty.
 */
package com.talmedor.ane.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class ExtGameCenter extends ExtModel {

	public ExtGameCenter(FREContext context) {
		super(context);

		addNativeFunction("gc_is_support", new is_support());	
		addNativeFunction("gc_user_login", new user_login());	
		addNativeFunction("gc_leaderboard_show", new leaderboard_show());	
		addNativeFunction("gc_leaderboard_commit", new leaderboard_commit());	
	}

	@Override
	public void onInitialize() {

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
	 * Answers false, or null if the AS3 Boolean cannot be created on this thread.
	 */
	private class is_support implements FREFunction{
		public FREObject call(FREContext ctx, FREObject[] args) {

			FREObject resObj = null;
			 try{
				 resObj = FREObject.newObject(false);
			 } catch (FREWrongThreadException e) {
				 e.printStackTrace();
			 }
			return resObj;
		}
	}
	
	private class user_login implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {
			return null;
		}
	}
	
	private class leaderboard_show implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {			
			return null;
		}
	}
	
	private class leaderboard_commit implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {			
			return null;
		}
	}
	
	

	
}
