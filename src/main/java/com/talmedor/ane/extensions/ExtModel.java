package com.talmedor.ane.extensions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.talmedor.ane.ANEUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for one feature area: collects its AS3-callable functions by name and wraps config,
 * persistence and event dispatch.
 */
public abstract class ExtModel {

	protected FREContext mCtx;
	protected HashMap<String, FREFunction> mNativeFuncs;

	public ExtModel(FREContext context){
		mCtx = context;
		mNativeFuncs = new HashMap<String, FREFunction>(10);
	}
	
	/**
	 * 把Native function注册到map中
	 * @param map 需要注册的集合
	 */
	public void putFunctions(Map<String, FREFunction> map) {
		// Names already in map are overwritten, so function names must stay unique across all
		// feature areas.
		map.putAll(mNativeFuncs);
	}
	
	/**
	 * 获取当前的Activity
	 * @return
	 */
	public Activity getActivity(){
		return mCtx.getActivity();
	}
	
	/**
	 * 添加函数到集合中
	 * @param name 函数名称
	 * @param as3 AS3中对应的函数实体
	 */
	protected void addNativeFunction(String name, FREFunction as3) {
		mNativeFuncs.put(name, as3);
	}
	
	/**
	 * 读取字符串配置
	 * @param key configuration key
	 * @return value
	 */
	public String readStringConfig(String key){
		// The cast throws ClassCastException if the stored value is not a String.
		return (String) ANEUtils.readConfig(mCtx.getActivity(), key);
	}
	
	/**
	 * 读取布尔配置
	 * @param key configuration key
	 * @return value
	 */
	public boolean readBooleanConfig(String key){
		// Unboxing throws NullPointerException if the key is missing, and the cast fails if the
		// value is not a Boolean.
		return (Boolean) ANEUtils.readConfig(mCtx.getActivity(), key);
	}
	
	/**
	 * 读取数组配置
	 * @param key configuration key
	 * @return value
	 */
	public ArrayList<Object> readArrayConfig(String key){
		return ANEUtils.readArrayConfig(mCtx.getActivity(), key);
	}
	
	/**
	 * 保存数据
	 * @param field key
	 * @param val value
	 */
	protected void setPersistentValue(String field, String val)
	{
		ANEUtils.setPersistentValue(mCtx, field, val);
	}
	
	/**
	 * 获取数据
	 * @param field key
	 * @return value
	 */
	protected String getPersistentValue(String field)
	{
		return ANEUtils.getPersistentValue(mCtx, field);
	}
	
	/**
	 * 初始化，完成扩展涉及实体的成员变量生成
	 */
	public abstract void onInitialize();

	/**
	 * 销毁，资源回收
	 */
	public abstract void onDispose();
	
	/**
	 * Application激活
	 */
	public abstract void onActive();
	
	/**
	 * Application反激活
	 */
	public abstract void onDeactive();
	
	/**
	 * Android原生状态通知到AS3顶层
	 * @param eventCode
	 * @param status
	 */
	public void dispatchEvent(String eventCode, String status){
		mCtx.dispatchStatusEventAsync(eventCode, status);
	}
	
	/**
	 * Android原生状态通知到AS3顶层,支持额外参数
	 * @param eventCode
	 * @param status
	 * @param params
	 */
	public void dispatchEvent(String eventCode, String status, String params){
		if(params == null)
			dispatchEvent(eventCode, status);
		else{
			// Wraps status and params unescaped, so any markup characters in either one change the
			// XML that AS3 receives.
			String retXML = "<MsgData><msg>" + status + "</msg><data>" + params + "</data></MsgData>";
			dispatchEvent(eventCode, retXML);
		}
	}

}
