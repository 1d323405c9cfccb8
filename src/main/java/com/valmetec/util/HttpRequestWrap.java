/*
 * Gives static access to an AbHttpUtil instance bound to a stored Context. init must run first
 * with a non-null Context; otherwise getHttpUtilInstances throws.
 */
package com.valmetec.util;

import android.content.Context;

import com.ab.http.AbHttpUtil;

public class HttpRequestWrap {
	private static Context mCon;
	
	/**
	 * The Context is kept in a static field for the whole process, and a later call replaces it.
	 */
	public static void init(Context con)
	{
		if(con == null)
		{
			throw new RuntimeException("Context 不能为null");
		}
		else
		{
			mCon = con;
		}
		
	}
	
	public static AbHttpUtil getHttpUtilInstances()
	{
		if(mCon == null)
		{
			throw new RuntimeException("HttpUtil 没有初始化！");
		}
		
		// Asks the library on every call and turns debug on each time before returning the result.
		AbHttpUtil instances = AbHttpUtil.getInstance(mCon);
		
		instances.setDebug(true);
		
		return instances;
		
	}
	
}
