/*
 * Implements IAnalyst with the Umeng SDKs. Construction creates a feedback agent, runs an update
 * check and calls appResumed right away, which starts a session, refreshes online config and syncs
 * feedback. appPaused ends the session. sendEvent logs an event with or without parameters, and
 * getOnlineParam reads from the fetched online config.
 */
package com.talmedor.ane.extensions.analysis;

import android.app.Activity;

import com.talmedor.ane.extensions.ExtModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

public class AnalystUmeng implements IAnalyst {
	private Activity mAct;
	private FeedbackAgent mFb;
	private Boolean mForceUpdate = false;
	public AnalystUmeng(ExtModel ext) {
		mAct = ext.getActivity();
		mFb = new FeedbackAgent(mAct);
		UmengUpdateAgent.update(mAct);
		appResumed();
	}
	@Override
	public void appResumed() {
		MobclickAgent.onResume(mAct);
		MobclickAgent.updateOnlineConfig(mAct);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		if (mForceUpdate) {
			UmengUpdateAgent.update(mAct);
        }
		mFb.sync();
	}
	@Override
	public void appPaused() {
		MobclickAgent.onPause(mAct);
	}
	@Override
	public void sendEvent(String evtName, HashMap<String, String> args) {
		// A null map logs the event with no parameters.
		if (args == null) {
			MobclickAgent.onEvent(mAct, evtName);
		} else {
			MobclickAgent.onEvent(mAct, evtName, args);
		}
	}
	@Override
	public String getOnlineParam(String name) {
		return MobclickAgent.getConfigParams(mAct, name);
	}
	@Override
	public void showFeedback() {
		mFb.startFeedbackActivity();
	}
}
