/*
 * Lazy singleton that holds no fields and keeps all settings in one private SharedPreferences
 * file. It stores a boolean switch that defaults to true when unset. It also keeps a search
 * history as a single string bounded by "|". Every method takes a Context and reads or writes the
 * file directly, with commit writing synchronously.
 */
package com.valmetec.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmetec.data.Constant;

public class SystemSetHelper {
	private static final String SYSTEM_SET_HELPER = "system_set_helper";
	private static final String ISOPEN = "isOpen";
	
	
	private SystemSetHelper()
	{
		
	}
	
	private static SystemSetHelper mSystemSetHelper;
	
	/**
	 * Lazy creation without synchronization; since the instance has no state, two racing calls at
	 * worst build two interchangeable objects.
	 */
	public static SystemSetHelper getInstances()
	{
		if(mSystemSetHelper == null)
		{
			mSystemSetHelper = new SystemSetHelper();
		}
		
		return mSystemSetHelper;
	}
	
	
	private SharedPreferences getPreferences(Context con)
	{
		return con.getSharedPreferences(SYSTEM_SET_HELPER, Context.MODE_PRIVATE);
	}
	
	/**
	 * 保存系统设置"仅wifi模式下接收消息"是否打开的信息
	 */
	public void saveIsOpen(Context con,boolean isOpen )
	{
		// commit writes synchronously and its success result is dropped.
		getPreferences(con).edit().putBoolean(ISOPEN, isOpen).commit();
	}
	
	/**
	 * 获取系统设置"仅wifi模式下接收消息"是否打开的信息,默认打开
	 */
	public boolean getIsOpen(Context con)
	{
		return getPreferences(con).getBoolean(ISOPEN, true);
	}
	
	
	/**
	 * 保存搜索记录
	 * @param key	要保存的搜索内容
	 */
	public void saveSearchRecord(Context con,String key){
		String oldRecord = getSearchRecord(con);
		//如果历史搜索记录里面没有该关键字，将该关键字保存
		if(!oldRecord.contains("|"+key+"|")){
			getPreferences(con).edit().putString("search_record", oldRecord+key+"|").commit();
		}
	}
	
	/**
	 * 获取历史搜索记录
	 * @return	所有历史搜索记录所拼成的字符串
	 */
	public String getSearchRecord(Context con){
		return getPreferences(con).getString("search_record", "|");
	}

	/**
	 * 清空历史搜索记录
	 */
	public void clearSearchRecord(Context con) {
		// Resets to "|", the same value the getter returns when unset, so the leading separator
		// the duplicate check relies on stays in place.
		getPreferences(con).edit().putString("search_record", "|").commit();
	}
	
}
