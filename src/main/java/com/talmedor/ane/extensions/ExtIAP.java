/*
 * Routes AS3 in-app purchase calls to an IIAP implementation. onInitialize builds it only when the
 * configured publish channel is "Google Play", and passes it the configured publisher key.
 * Otherwise mIAP stays null, every handler but the support check does nothing, and value-returning
 * handlers give null. Product id lists and product details are returned as AS3 arrays and plain
 * objects, while purchase and restore always return null. onDispose forwards to the
 * implementation's own onDispose.
 */
package com.talmedor.ane.extensions;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREReadOnlyException;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.talmedor.ane.TalmedorEnum;
import com.talmedor.ane.extensions.iap.IAP_GooglePlay;
import com.talmedor.ane.extensions.iap.IIAP;

import java.util.ArrayList;

public class ExtIAP extends ExtModel {
	
	/**
	 * Null unless onInitialize matched the channel; every handler and onDispose check it before
	 * use.
	 */
	IIAP mIAP;
	
	public ExtIAP(FREContext context) {
		super(context);
		

		addNativeFunction("iap_is_support", new is_support());	
		addNativeFunction("iap_fectch_productId_list", new iap_fectch_productId_list());	
		addNativeFunction("iap_get_product_info", new iap_get_product_info());	
		addNativeFunction("iap_purchase_product", new iap_purchase_product());
		addNativeFunction("iap_restore_products", new iap_restore_products());
	}

	@Override
	public void onInitialize() {
		String channel = readStringConfig(TalmedorEnum.CONFIG_KEY_PUBLISH_CHANNEL);
		if(channel != null){
			if(channel.equals("Google Play")){
				
				// The publisher key is read only here and handed to the implementation at
				// construction.
				mIAP = new IAP_GooglePlay(this, readStringConfig(TalmedorEnum.CONFIG_KEY_PUBLISHER_KEY));		
			}
		}
	}

	@Override
	public void onDispose() {
		if(mIAP != null)
			mIAP.onDispose();

	}

	@Override
	public void onActive() {

	}

	@Override
	public void onDeactive() {

	}
	
	/**
	 * Reports true even when no purchase implementation exists for the channel.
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
	
	/**
	 * Returns null, not an empty array, when there is no implementation or the list is null or
	 * empty. For example, ["coins_100","no_ads"] becomes a two-element AS3 array in the same
	 * order.
	 */
	private class iap_fectch_productId_list implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {
			FREArray ret = null;
			if(mIAP != null){
				ArrayList<String> productIdList = mIAP.fetchProductIdList();
				int count = productIdList != null ? productIdList.size() : 0;
				if(productIdList != null && count > 0){
					
					try {
						ret = FREArray.newArray(count); 

						
						for(int i = 0; i < count; i++)
							ret.setObjectAt(i, FREObject.newObject(productIdList.get(i)));
						
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (FREASErrorException e) {
						e.printStackTrace();
					} catch (FREWrongThreadException e) {
						e.printStackTrace();
					} catch (FREInvalidObjectException e) {
						e.printStackTrace();
					} catch (FRETypeMismatchException e) {
						e.printStackTrace();
					}
				}
			}
			return ret;
		}
	}
	
	private class iap_get_product_info implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {
			FREObject ret = null;
			// Needs a product id argument. The result is null if the argument is null, if
			// getProductInfo returns null, or if creating the Object fails.
			if(mIAP != null && args[0] != null){
				try {
					
					String pId = args[0].getAsString();
					IIAP.ProductInfo pInfo = mIAP.getProductInfo(pId);
					
					if(pInfo != null){
						
						// Builds a plain AS3 Object with title, description and price properties;
						// if a later setProperty fails, the object keeps only the properties set
						// so far and is still returned.
						ret = FREObject.newObject("Object", null);
						ret.setProperty("title", FREObject.newObject(pInfo.getTitle()));
						ret.setProperty("description", FREObject.newObject(pInfo.getDescription()));
						ret.setProperty("price", FREObject.newObject(pInfo.getPrice()));
					}
					
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (FRETypeMismatchException e) {
					e.printStackTrace();
				} catch (FREInvalidObjectException e) {
					e.printStackTrace();
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				} catch (FREASErrorException e) {
					e.printStackTrace();
				} catch (FRENoSuchNameException e) {
					e.printStackTrace();
				} catch (FREReadOnlyException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}
	}
	
	private class iap_purchase_product implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {
			// The product id is converted and passed on, and the call returns null.
			if(mIAP != null && args[0] != null){
				try {
					String pId = args[0].getAsString();
					mIAP.purchase_product(pId);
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
	
	private class iap_restore_products implements FREFunction {
		public FREObject call(FREContext ctx, FREObject[] args) {
			// Forwards the restore request only when an implementation exists; the result is
			// always null.
			if(mIAP != null)
				mIAP.restore_products();
			return null;
		}
	}


	
}
