/*
 * Holds one static Context. init must be called with a non-null Context before
 * getHttpUtilInstances, which throws otherwise; each returned AbHttpUtil has debug turned on.
 */
package com.valmetec.http;

import android.content.Context;

import com.ab.http.AbHttpUtil;

public class HttpRequestWrap {

	private static Context mCon;
	
	public static void init(Context con){
		if(con == null){
			throw new RuntimeException("Context 不能为null");
		}
		mCon = con;
	}
	
	public static AbHttpUtil getHttpUtilInstances(){
		if(mCon == null){
			throw new RuntimeException("HttpUtil 没有初始化！");
		}
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(mCon);
		mAbHttpUtil.setDebug(true);
		return mAbHttpUtil;
	}
	
}
