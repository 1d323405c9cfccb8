/*
 * Holds the user's profile and session fields and keeps part of them in a local preferences store
 * named "user_info". storStorUserInfo writes the id, name, email, type, cookie and mobile;
 * getStorUserInfo rebuilds an instance from those keys; clearStorUserInfo removes them all. The
 * same key constants are used on both the write side and the read side. checkLoginStatus is
 * separate from the store and decides from Constant.userInfo.
 */
package com.valmetec.model.infodata;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.valmetec.R;
import com.valmetec.activity.LoginActivity;
import com.valmetec.data.Constant;

/**
 * 本地化保存UserInfo
 */
public class UserInfo {

	/**
	 * Every static method here opens this one store, so renaming it leaves data saved under the
	 * old name unread.
	 */
	private static final String LOGIN_STOR_NAME = "user_info";

	/**
	 * Each field is written and read under these same keys; if one side used a different key, that
	 * value would read back as null.
	 */
	private static final String store_key_userId = "userId";
	private static final String store_key_userName = "userName";
	private static final String store_key_email = "email";
	private static final String store_key_mobile = "mobile";
	private static final String store_key_cookie = "cookie";
	private static final String store_key_password = "password";
	private static final String store_key_userType = "user_type";


	private String uId;//ID
	private String nick_name;//用户昵称
	private String icon;//用户头像地址
	private String user_type;//用户类型
	private String email;
	/**
	 * The confirm fields are never written to the store; on load they are copied from email and
	 * mobile.
	 */
	private String email_confirm;
	private String mobile;
	private String mobile_confirm;
	private String cookie;
	private String password;

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUid() {
		return uId;
	}

	public void setUid(String uid) {
		this.uId = uid;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail_confirm() {
		return email_confirm;
	}

	public void setEmail_confirm(String email_confirm) {
		this.email_confirm = email_confirm;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile_confirm() {
		return mobile_confirm;
	}

	public void setMobile_confirm(String mobile_confirm) {
		this.mobile_confirm = mobile_confirm;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 保存用户登录信息
	 * 
	 * @param context
	 * @param info
	 */
	public static void storStorUserInfo(Context context, UserInfo info) {
		// A null info leaves the store unchanged.
		if (info != null) {
			SharedPreferences.Editor editor = Constant.getSimpleStorEdit(
					context, LOGIN_STOR_NAME);
			// Each put returns the same editor and only queues a change; nothing is written until
			// commit. A null value removes that key, so saving a user with a null cookie makes a
			// later getStorUserInfo return null.
			editor = editor.putString(store_key_userId, info.getUid());
			editor = editor.putString(store_key_userName, info.getNick_name());
			editor = editor.putString(store_key_email, info.getEmail());
			editor = editor.putString(store_key_userType, info.getUser_type());
			editor = editor.putString(store_key_cookie, info.getCookie());
			// The password is not kept on the device; one stored before is removed.
			editor = editor.remove(store_key_password);
			// commit writes every queued change at once and blocks until the write finishes.
			editor.putString(store_key_mobile, info.mobile).commit();
		}
	}

	/**
	 * 获取保存在本地的用户登录信息
	 * 
	 * @return
	 */
	public static UserInfo getStorUserInfo(Context context) {
		// Stays null unless both the id and the cookie are found.
		UserInfo info = null;
		SharedPreferences share = Constant.getSimpleStorSharePre(context,
				LOGIN_STOR_NAME);
		// 获取单个信息项.
		String cookieString = share.getString(store_key_cookie, null);
		String emailString = share.getString(store_key_email, null);
		String mobileString = share.getString(store_key_mobile, null);
		String passwordString = share.getString(store_key_password, null);
		String userIdString = share.getString(store_key_userId, null);
		String userNameString = share.getString(store_key_userName, null);
		String userType = share.getString(store_key_userType, null);

		// Example: a store with userId "12" but no cookie yields null, the same as a store with no
		// user at all.
		if (userIdString != null && cookieString != null) {
			info = new UserInfo();
			info.setNick_name(userNameString);
			info.setUid(userIdString);
			info.setUser_type(userType);
			info.setEmail(emailString);
			info.setEmail_confirm(emailString);
			info.setMobile(mobileString);
			info.setMobile_confirm(mobileString);
			info.setCookie(cookieString);
			// The password key is only ever removed by this class, so passwordString is null once
			// storStorUserInfo, updatePassword or clearStorUserInfo has run.
			info.setPassword(passwordString);
		}
		return info;
	}

	/**
	 * 清除本地保存的用户登录信息
	 */
	public static void clearStorUserInfo(Context context) {
		SharedPreferences.Editor share = Constant.getSimpleStorEdit(context,
				LOGIN_STOR_NAME);
		// Removing userId and cookie makes getStorUserInfo return null afterwards.
		share.remove(store_key_userId);
		share.remove(store_key_cookie);
		share.remove(store_key_userName);
		share.remove(store_key_mobile);
		share.remove(store_key_password);
		share.remove(store_key_email);
		share.remove(store_key_userType);
		// The removals above are only queued; without this commit every key would stay in the
		// store.
		share.commit();
	}

	/**
	 * 修改密码
	 */
	public static void updatePassword(Context context, String newPassWord) {
		SharedPreferences.Editor share = Constant.getSimpleStorEdit(context,
				LOGIN_STOR_NAME);
		// The new password is not kept on the device either: only a stored one is removed.
		share.remove(store_key_password);
		share.commit();
	}

	/**
	 * 检查登录状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkLoginStatus(Context context) {
		boolean res = true;
		// Only the in-memory Constant.userInfo is checked, so a user saved in preferences but not
		// loaded into it is still sent to login.
		if (Constant.userInfo == null) {
			Toast.makeText(context,
					context.getString(R.string.personcenter_login_tips),
					Toast.LENGTH_LONG).show();
			res = false;
			// The toast appears and the login screen opens before false is returned, so callers
			// only need to stop their own action.
			LoginActivity.showLoginActivity(context);
		}
		return res;
	}

}
