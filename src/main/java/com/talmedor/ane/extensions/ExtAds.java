/*
 * Exposes banner and interstitial advertising to AS3 through named native functions, which the
 * constructor stores in the ExtModel map. onInitialize must run before the ad calls act: it
 * restores the enable flag from persistent storage and creates the banner and interstitial objects
 * chosen by configuration. Until then both objects are null, so banner calls are skipped and
 * interstitial load or show report failure. The mEnable flag is shared by every handler: while it
 * is false, ad calls do nothing and query calls return null. Enabling and disabling write the flag
 * to storage, so it survives restarts, and they also reload or remove an existing banner.
 */
package com.talmedor.ane.extensions;

import android.graphics.Rect;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.talmedor.ane.TalmedorEnum;
import com.talmedor.ane.extensions.ads.Banner_Adview;
import com.talmedor.ane.extensions.ads.IBanner;
import com.talmedor.ane.extensions.ads.IInterstitial;
import com.talmedor.ane.extensions.ads.Interstitial_Adview;

public class ExtAds extends ExtModel{

	/**
	 * Key under which the enable flag is stored as a string; onInitialize treats any stored value
	 * other than exactly "false" as enabled.
	 */
	private static  String ADS_ENABLE_KEY = "ADS Enable";
	/**
	 * Starts true, is reset from storage in onInitialize, and is changed only by ads_enable and
	 * ads_disable.
	 */
	private boolean mEnable = true;
	
	/**
	 * Stays null unless the configured banner type is "Adview"; every banner handler checks for
	 * null first.
	 */
	private IBanner mBanner = null;
	private IInterstitial mInterstitial = null;
	
	/**
	 * Only registers handlers and creates no ad objects, so AS3 calls made before onInitialize
	 * meet the null checks in each handler.
	 */
	public ExtAds(FREContext context) {
		super(context);
		
		addNativeFunction("ads_is_support", new is_support());
		addNativeFunction("ads_enable", new ads_enable());
		addNativeFunction("ads_disable", new ads_disable());
		
		addNativeFunction("ads_Banner_show", new ads_Banner_show());
		addNativeFunction("ads_Banner_hide", new ads_Banner_hide());
		addNativeFunction("ads_Banner_remove", new ads_Banner_remove());
		addNativeFunction("ads_Banner_reload", new ads_Banner_reload());
		addNativeFunction("ads_Banner_setPositionAlpha", new ads_Banner_setPositionAlpha());
		
		addNativeFunction("ads_Banner_getRect", new ads_Banner_getRect());
		
		addNativeFunction("ads_Interstitial_load", new ads_Interstitial_load());
		addNativeFunction("ads_Interstitial_show", new ads_Interstitial_show());
		addNativeFunction("ads_Interstitial_isready", new ads_Interstitial_isready());	
		
		addNativeFunction("ads_Adwall_show", new ads_Adwall_show());
		
		
	}
	


	@Override
	public void onInitialize() {
		// Resetting to true first means a missing or unrecognized stored value leaves ads on.
		mEnable = true;
		String enable = getPersistentValue(ADS_ENABLE_KEY);
		if (enable == null) {	//第一次启动游戏
			// Writing the default now lets later launches read an explicit "true" instead of null.
			setPersistentValue(ADS_ENABLE_KEY, "true");
			
		} else {
			if (enable.equals("false")) {
				mEnable = false;
			}
		}

		
		// Only the exact value "Adview" creates a banner; any other configured type leaves mBanner
		// null.
		String adsType = readStringConfig(TalmedorEnum.CONFIG_KEY_ADS_BANNER_TYPE);
		if(adsType.equals("Adview")){
			mBanner = new Banner_Adview(this);			
		}

        adsType = readStringConfig(TalmedorEnum.CONFIG_KEY_ADS_INTERSTITIAL_TYPE);
		// Same rule for the interstitial: anything but "Adview" leaves mInterstitial null, so load
		// and show dispatch the failed event.
		if(adsType.equals("Adview")){
			mInterstitial = new Interstitial_Adview(this);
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
	 * Always answers true, or null if the AS3 Boolean cannot be created on this thread.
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
	
	private class ads_enable implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {
			// The flag is persisted before memory is updated, and an existing banner is reloaded
			// so it can appear again after ads_disable removed it.
			setPersistentValue(ADS_ENABLE_KEY, "true");
			mEnable = true;
			
			if(mBanner != null)
				mBanner.reload();
			return null;
		}
	}
	
	private class ads_disable implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {
			// Persists "false" so ads stay off after a restart, and calls remove on the banner.
			setPersistentValue(ADS_ENABLE_KEY, "false");
			mEnable = false;
	
			if(mBanner != null)
				mBanner.remove();
			
			return null;
		}
	}
	

	private class ads_Banner_show implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			if (mEnable && mBanner != null) {
				mBanner.show();	
			}
			return null;
		}
	}

	private class ads_Banner_hide implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {			
			if(mEnable && mBanner != null)
				mBanner.hide();	
			return null;
		}
	}

	private class ads_Banner_remove implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {			
			if(mEnable && mBanner != null)
				mBanner.remove();	
			return null;
		}
	}	
	private class ads_Banner_reload implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {			
			if(mEnable && mBanner != null)
				mBanner.reload();	
			return null;
		}
	}
	
	private class ads_Banner_setPositionAlpha implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {			
			if(mEnable && mBanner != null){
				try {

					// Arguments are positional. For example, AS3 args (10, 20, 0.5) pass x=10,
					// y=20 and alpha=0.5f; the double is narrowed to float.
					int x = args[0].getAsInt();
					int y = args[1].getAsInt();
					float alpha = (float)args[2].getAsDouble();
					mBanner.setPositionAlpha(x, y, alpha);
					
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
	
	private class ads_Banner_getRect implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			FREObject ret = null;
			// When ads are disabled the result is null, the same as when there is no banner.
			if(!mEnable) {
				ret = null;
			} else if(mBanner != null){

				Rect rc = mBanner.getRect();
				
				try {
					// Converts the Android Rect from edge form to origin-and-size form. For
					// example, Rect(left 10, top 20, right 330, bottom 70) becomes Rectangle(10,
					// 20, 320, 50).
					FREObject[] params = {
							FREObject.newObject(rc.left),
							FREObject.newObject(rc.top),
							FREObject.newObject(rc.width()),
							FREObject.newObject(rc.height())
							};
					String type = "flash.geom.Rectangle";
					ret = FREObject.newObject(type, params);

				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (FRETypeMismatchException e) {
					e.printStackTrace();
				} catch (FREInvalidObjectException e) {
					e.printStackTrace();
				} catch (FREASErrorException e) {
					e.printStackTrace();
				} catch (FRENoSuchNameException e) {
					e.printStackTrace();
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
				
				
			}
			return ret;
		}
	}
	
	private class ads_Interstitial_load implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {
			if(mEnable){
				// When ads are enabled but no interstitial exists, AS3 receives an
				// interstitial-failed status event; when ads are disabled nothing is sent.
				if(mInterstitial != null){
					mInterstitial.load();
				}
				else
					dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_ADS, TalmedorEnum.STATUS_EVENT_INTERSTITIAL_FAILED);
			}
			return null;
		}
	}
	
	private class ads_Interstitial_show implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {			
			// Follows the same rule as load: enabled without an interstitial dispatches the failed
			// event, and disabled does nothing.
			if(mEnable){
				if(mInterstitial != null)
					mInterstitial.show();
				else
					dispatchEvent(TalmedorEnum.STATUS_EVENT_CODE_ADS, TalmedorEnum.STATUS_EVENT_INTERSTITIAL_FAILED);
			}
			return null;
		}
	}
	
	private class ads_Interstitial_isready implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {			
			// Disabled yields null rather than false; enabled without an interstitial yields
			// false; otherwise the implementation's isReady result is wrapped.
			boolean ret = false;
			FREObject retObj = null;
			
			if(!mEnable)
				retObj = null;
			else {
				if(mInterstitial != null)
					ret = mInterstitial.isReady();
				
				try {
					retObj = FREObject.newObject(ret);
				} catch (FREWrongThreadException e) {

					e.printStackTrace();
				}
			}
			return retObj;
		}
	}
	
	private class ads_Adwall_show implements FREFunction {
		@Override
		public FREObject call(FREContext ctx, FREObject[] args) {			
			if(!mEnable)
				;
			return null;
		}
	}
	
	
	
	
}
