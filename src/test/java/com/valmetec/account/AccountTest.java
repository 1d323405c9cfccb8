/*
 * Runs each account flow end to end against the standIn data: screens are built with open, filled
 * with type and submitted with click, and each outcome is checked in up to three places, namely
 * the toast text, the standIn record that user(phone) finds, and the login held in
 * Constant.userInfo or read back through UserInfo.getStorUserInfo. SMS flows go through code,
 * which presses a send button and reads the sent code back from standIn, and expireCode, which
 * dates a phone's codes out so a later submit can be checked for refusal. Constant.userInfo is
 * static and shared across screens, so tests set it to null to end one login before starting
 * another. Register, login, password change and bind requests are also checked with sentInClear,
 * which must report false for each.
 */
package com.valmetec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmetec.AppTestCase;
import com.valmetec.R;
import com.valmetec.activity.AboutUsActivity;
import com.valmetec.activity.AccountChangePhoneActivity;
import com.valmetec.activity.AccountChangePwdActivity;
import com.valmetec.activity.AccountManageActivity;
import com.valmetec.activity.BindActivity;
import com.valmetec.activity.FeedBackActivity;
import com.valmetec.activity.FindPwdActivity;
import com.valmetec.activity.HotLineActivity;
import com.valmetec.activity.LoginActivity;
import com.valmetec.activity.MainFragmentActivity;
import com.valmetec.activity.MoneyActivity;
import com.valmetec.activity.RegisterActivity;
import com.valmetec.activity.RuleActivity;
import com.valmetec.activity.SecurityActivity;
import com.valmetec.activity.SettingActivity;
import com.valmetec.activity.ThirdLoginActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.infodata.UserInfo;
import com.valmetec.standin.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Log in, register, reset and change the password, profile, phone, balance, settings, feedback. */
public class AccountTest extends AppTestCase {

	/**
	 * setup() takes the activity through create, start, postCreate, resume and visible, so each
	 * returned screen is resumed with its views in place.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Types into a field, which takes the focus as a tap would. */
	private static void type(Activity a, int id, String text) {
		// Both calls are needed: requestFocus moves the view's focus, and setCurrentFocus makes
		// getCurrentFocus return this field under Robolectric.
		a.findViewById(id).requestFocus();
		shadowOf(a).setCurrentFocus(a.findViewById(id));
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the users record whose mobile equals phone; the tests read null as no account, as
	 * after a refused registration or a phone change.
	 */
	private JsonObject user(String phone) {
		return standIn.find("users", "mobile", phone);
	}

	/** Asks for a code with the button and waits until the stand-in has sent it. */
	private String code(Activity a, int button, String phone) {
		// The wait is on standIn's record, not on the screen, so it passes at once if a code for
		// that phone was already recorded earlier in the test, and the return value is the last
		// code recorded.
		a.findViewById(button).performClick();
		waitFor(() -> standIn.lastCode(phone) != null);
		settle();
		return standIn.lastCode(phone);
	}

	private void expireCode(String phone) {
		// Every code stored for the phone gets expires 0, so a code typed back afterwards is out
		// of date; codes for other numbers are left alone.
		for (JsonElement code : standIn.list("sms_codes")) {
			if (phone.equals(StandIn.str(code, "mobile"))) {
				code.getAsJsonObject().addProperty("expires", 0);
			}
		}
	}

	@Test
	public void aNewUserRegistersWithAnSmsCodeAndIsLoggedIn() {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.titlebar_right).performClick();
		RegisterActivity register = open(RegisterActivity.class, started(login, RegisterActivity.class));
		type(register, R.id.registration_phoneedit, "13900000009");
		String code = code(register, R.id.getcode_button, "13900000009");
		// Once a code has gone out, the send button must be disabled.
		assertFalse(register.findViewById(R.id.getcode_button).isEnabled());
		type(register, R.id.registration_vercodeedit, code);
		type(register, R.id.registration_passedit, "abc123");
		((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
		register.findViewById(R.id.reg_button).performClick();

		// Registration ends asynchronously, so the test waits for the in-memory login before
		// checking the stored password, uid and cookie.
		waitFor(() -> Constant.userInfo != null);
		assertEquals("13900000009", Constant.userInfo.getMobile());
		assertEquals("abc123", StandIn.str(user("13900000009"), "password"));
		// Neither the register nor the login request may carry the password in plain form.
		assertFalse(standIn.sentInClear("/mobile5/register") || standIn.sentInClear("/mobile5//login"));
		assertEquals(Constant.userInfo.getUid(), UserInfo.getStorUserInfo(register).getUid());
		assertEquals(StandIn.str(user("13900000009"), "cookie"), UserInfo.getStorUserInfo(register).getCookie());
		// the main screen below the login screen comes back, so back does not show the login screen again
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(register, MainFragmentActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void registrationNeedsTheAgreementAPasswordOf6To16AndARightFreshCode() {
		RegisterActivity register = open(RegisterActivity.class);
		register.findViewById(R.id.reg_agreement).performClick();
		RuleActivity rule = open(RuleActivity.class, started(register, RuleActivity.class));
		assertEquals("http://mobileapi.health-service.example/mobile5/useragreement",
				shadowOf((WebView) rule.findViewById(R.id.rule_webView)).getLastLoadedUrl());

		type(register, R.id.registration_phoneedit, "13800000002");
		// A phone that already has an account is refused before any code is sent.
		click(register, R.id.getcode_button, "该手机号已被注册");
		type(register, R.id.registration_phoneedit, "13900000009");
		String code = code(register, R.id.getcode_button, "13900000009");
		type(register, R.id.registration_vercodeedit, code);
		// Passwords of 5 and 17 characters lie just outside the 6 to 16 range, and both are
		// refused with the same message.
		type(register, R.id.registration_passedit, "abc12");
		((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
		click(register, R.id.reg_button, "请输入长度为6至16位密码");
		type(register, R.id.registration_passedit, "abcdefghijk123456");
		click(register, R.id.reg_button, "请输入长度为6至16位密码");
		type(register, R.id.registration_passedit, "abc123");
		((CheckBox) register.findViewById(R.id.checkbox)).setChecked(false);
		click(register, R.id.reg_button, "请确认您已同意用户注册协议");
		((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
		// The wrong code always differs from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(register, R.id.registration_vercodeedit, code.equals("000000") ? "111111" : "000000");
		click(register, R.id.reg_button, "验证码输入有误");
		// Once expired, even the right code gets the same refusal as a wrong one here.
		expireCode("13900000009");
		type(register, R.id.registration_vercodeedit, code);
		click(register, R.id.reg_button, "验证码输入有误");
		// After all the refusals no account exists for the number and nobody is logged in.
		assertNull(user("13900000009"));
		assertNull(Constant.userInfo);
	}

	@Test
	public void theGuestIsSentToLogInAWrongPasswordIsRefusedAndThePersonalTabShowsTheAccount() {
		// A guest tapping the personal tab is sent to log in and the pager stays on page 0.
		MainFragmentActivity main = open(MainFragmentActivity.class);
		main.findViewById(R.id.personal).performClick();
		started(main, LoginActivity.class);
		assertEquals(0, main.mViewPager.getCurrentItem());

		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_phoneedit, "13800000001");
		type(login, R.id.login_passedit, "654321");
		// A wrong password leaves the login screen open with no user set.
		click(login, R.id.login_button, "用户名或密码不正确");
		assertNull(Constant.userInfo);
		assertFalse(login.isFinishing());
		type(login, R.id.login_passedit, "123456");
		click(login, R.id.login_button, "登录成功");
		assertTrue(login.isFinishing());
		assertEquals("1", UserInfo.getStorUserInfo(login).getUid());
		assertFalse(standIn.sentInClear("/mobile5//login"));
		// After a successful login the password must not be kept in the user_info preferences.
		assertFalse(login.getSharedPreferences("user_info", 0).contains("password"));

		main.findViewById(R.id.personal).performClick();
		assertEquals(2, main.mViewPager.getCurrentItem());
		// Account details arrive after the tab is shown, so the wait is on the member level text;
		// the balance reads 800.00 and the first item's count is hidden.
		waitFor(() -> "金卡会员".equals(text(main, R.id.mumber_tv)));
		assertEquals("康复路上", text(main, R.id.personal_name));
		assertEquals("800.00", text(main, R.id.personal_center_money_num));
		assertEquals(View.GONE, main.findViewById(R.id.personal_center_item1_num).getVisibility());

		// the main screen closed before the account's answer is in
		ActivityController<MainFragmentActivity> left = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// The test passes only if nothing throws while settle() delivers the answer to the
		// destroyed screen.
		left.get().findViewById(R.id.personal).performClick();
		left.pause().stop().destroy();
		settle();
	}

	@Test
	public void theSettingsKeepTheRemindersAndLogOutEndsTheLogin() {
		// A guest opening the settings has the screen finish at once and is sent to log in.
		SettingActivity guest = open(SettingActivity.class);
		assertTrue(guest.isFinishing());
		started(guest, LoginActivity.class);

		login("13800000001");
		SettingActivity settings = open(SettingActivity.class);
		ListView rows = (ListView) settings.findViewById(R.id.setting_listview);
		assertEquals(3, rows.getAdapter().getCount());
		// getView is called on the adapter directly, so the row's checkbox can be read without the
		// list laying it out.
		CheckBox reply = (CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.setting_item_rightIcon);
		assertTrue(reply.isChecked());
		// Unchecking the first reminder must be kept: a new SettingActivity shows it off while the
		// second one stays on.
		reply.performClick();
		SettingActivity again = open(SettingActivity.class);
		ListView rows2 = (ListView) again.findViewById(R.id.setting_listview);
		assertFalse(((CheckBox) rows2.getAdapter().getView(0, null, rows2).findViewById(R.id.setting_item_rightIcon)).isChecked());
		assertTrue(((CheckBox) rows2.getAdapter().getView(1, null, rows2).findViewById(R.id.setting_item_rightIcon)).isChecked());

		again.findViewById(R.id.setting_button).performClick();
		// the screen stays under its dialog until the answer is in
		assertFalse(again.isFinishing());
		// After the logout answer both the in-memory and the stored user are gone, and the
		// personal tab asks for a login again.
		waitFor(again::isFinishing);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertNull(Constant.userInfo);
		assertNull(UserInfo.getStorUserInfo(again));
		MainFragmentActivity main = open(MainFragmentActivity.class);
		main.findViewById(R.id.personal).performClick();
		started(main, LoginActivity.class);
	}

	@Test
	public void aForgottenPasswordIsResetWithAnSmsCode() {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.login_findpwd).performClick();
		FindPwdActivity find = open(FindPwdActivity.class, started(login, FindPwdActivity.class));
		type(find, R.id.findpwd_phoneedit, "13800000002");
		String code = code(find, R.id.findpwd_getcode_button, "13800000002");
		type(find, R.id.findpwd_vercodeedit, code);
		type(find, R.id.findpwd_passedit, "newpass1");
		click(find, R.id.findpwd_button, "密码修改成功");
		assertTrue(find.isFinishing());
		assertEquals("newpass1", StandIn.str(user("13800000002"), "password"));
		// The reset password is stored by standIn and, as with a login, is not kept in the
		// user_info preferences.
		assertFalse(find.getSharedPreferences("user_info", 0).contains("password"));
	}

	@Test
	public void aResetNeedsARegisteredPhoneARightFreshCodeAndAPasswordOf6To16() {
		FindPwdActivity find = open(FindPwdActivity.class);
		type(find, R.id.findpwd_phoneedit, "13911112222");
		// A number without an account is refused and the send button stays enabled for another
		// try.
		click(find, R.id.findpwd_getcode_button, "输入的手机号没有注册账号");
		assertTrue(find.findViewById(R.id.findpwd_getcode_button).isEnabled());

		type(find, R.id.findpwd_phoneedit, "13800000002");
		String code = code(find, R.id.findpwd_getcode_button, "13800000002");
		type(find, R.id.findpwd_vercodeedit, code);
		type(find, R.id.findpwd_passedit, "12345");
		click(find, R.id.findpwd_button, "请输入长度为6至16位密码");
		type(find, R.id.findpwd_passedit, "newpass1");
		type(find, R.id.findpwd_vercodeedit, code.equals("000000") ? "111111" : "000000");
		click(find, R.id.findpwd_button, "验证码不正确");
		expireCode("13800000002");
		type(find, R.id.findpwd_vercodeedit, code);
		// Unlike registration, an expired code gets its own message here, and the password stays
		// at its old value.
		click(find, R.id.findpwd_button, "验证码已经过期请重新获取");
		assertEquals("123456", StandIn.str(user("13800000002"), "password"));
	}

	@Test
	public void aChangedPasswordReplacesTheOldOne() {
		login("13800000001");
		SecurityActivity security = open(SecurityActivity.class);
		assertEquals("13800000001", text(security, R.id.security_phone_num));
		security.findViewById(R.id.security_change_password).performClick();
		Intent toChange = started(security, AccountChangePwdActivity.class);

		AccountChangePwdActivity change = open(AccountChangePwdActivity.class, toChange);
		type(change, R.id.current_pwd_edit, "123456");
		type(change, R.id.new_pwd_edit, "abcdef");
		// A confirmation that differs from the new password is refused before the current password
		// is checked.
		type(change, R.id.confirm_pwd_edit, "abcdeg");
		click(change, R.id.change_phone_button, "新密码和确认密码不一致,请重新填写");
		// A wrong current password is refused and the screen stays open.
		type(change, R.id.current_pwd_edit, "000000");
		type(change, R.id.confirm_pwd_edit, "abcdef");
		click(change, R.id.change_phone_button, "原密码输入不正确");
		assertFalse(change.isFinishing());

		// A new screen is opened from the same intent for the attempt that succeeds.
		change = open(AccountChangePwdActivity.class, toChange);
		type(change, R.id.current_pwd_edit, "123456");
		type(change, R.id.new_pwd_edit, "abcdef");
		type(change, R.id.confirm_pwd_edit, "abcdef");
		click(change, R.id.change_phone_button, "修改成功");
		assertTrue(change.isFinishing());
		assertEquals("abcdef", StandIn.str(user("13800000001"), "password"));
		assertFalse(standIn.sentInClear("/mobile5/updatepass"));

		// Clearing Constant.userInfo ends the login in memory so the login screen can be tried
		// with the old and the new password.
		Constant.userInfo = null;
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_phoneedit, "13800000001");
		type(login, R.id.login_passedit, "123456");
		click(login, R.id.login_button, "用户名或密码不正确");
		type(login, R.id.login_passedit, "abcdef");
		click(login, R.id.login_button, "登录成功");
		assertNotNull(Constant.userInfo);
	}

	@Test
	public void thePhoneIsChangedWithACodeSentToTheNewNumber() {
		login("13800000001");
		// The controller is kept so the bind screen can be sent to the back and brought forward
		// again later.
		ActivityController<BindActivity> shown = Robolectric.buildActivity(BindActivity.class).setup();
		BindActivity bind = shown.get();
		assertEquals("绑定的手机号:13800000001", text(bind, R.id.bind_text));
		bind.findViewById(R.id.bind_button).performClick();
		AccountChangePhoneActivity change = open(AccountChangePhoneActivity.class, started(bind, AccountChangePhoneActivity.class));
		type(change, R.id.findpwd_phoneedit, "13800000002");
		// A number already tied to another account is refused.
		click(change, R.id.findpwd_getcode_button, "用户已绑定");

		type(change, R.id.findpwd_phoneedit, "13912345678");
		String code = code(change, R.id.findpwd_getcode_button, "13912345678");
		type(change, R.id.findpwd_vercodeedit, code.equals("000000") ? "111111" : "000000");
		// A wrong code gets this message and the screen stays open.
		click(change, R.id.change_phone_button, "更改失败,输入参数可能为空");
		assertFalse(change.isFinishing());
		type(change, R.id.findpwd_vercodeedit, code);
		click(change, R.id.change_phone_button, "手机号更换成功!");
		assertEquals("13912345678", Constant.userInfo.getMobile());
		assertEquals("13912345678", UserInfo.getStorUserInfo(change).getMobile());
		// After pausing, stopping and restarting, the bind screen must show the new number.
		shown.pause().stop().restart().start().resume();
		assertEquals("绑定的手机号:13912345678", text(bind, R.id.bind_text));
		// The account keeps uid 1 under its new mobile, and the old number no longer finds a
		// record.
		assertEquals("1", StandIn.str(user("13912345678"), "uid"));
		assertNull(user("13800000001"));
	}

	@Test
	public void theProfileIsEditedAndAnAvatarUploaded() throws Exception {
		login("13800000001");
		AccountManageActivity account = open(AccountManageActivity.class);
		waitFor(() -> "女".equals(text(account, R.id.sex_text_1)));
		assertEquals("1968-05-12", text(account, R.id.birthday_text_1));
		assertEquals("康复路上", text(account, R.id.nick_name));

		account.findViewById(R.id.icon_click_group).performClick();
		PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choice.getContentView().findViewById(R.id.choice_album).performClick();
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = File.createTempFile("avatar", ".png");
		// An 80 by 80 PNG in a temp file serves as the picked picture, handed back as the result's
		// data URI.
		ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "png", picture);
		// Resetting the toasts first means the wait can only end on the upload's own toast.
		ShadowToast.reset();
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String avatar = Constant.userInfo.getIcon();
		assertTrue(avatar, avatar.startsWith(StandIn.IMG + "up/"));
		// The camera choice is taken with external storage mounted; the test writes a 60 by 60
		// JPEG to the EXTRA_OUTPUT path and returns a result with no data intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account.findViewById(R.id.icon_click_group).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choice_camera).performClick();
		Intent camera = shadowOf(account).getNextStartedActivityForResult().intent;
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(shot.getPath()));
		ShadowToast.reset();
		shadowOf(account).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// Arguments are evaluated left to right, so the old avatar is compared with the new one
		// and the new one is then kept for the later check.
		assertNotEquals(avatar, avatar = Constant.userInfo.getIcon());

		// A nine-character nickname is over the eight limit, and a name another user has is
		// refused.
		type(account, R.id.nick_name, "九个字的昵称太长了");
		click(account, R.id.save_button, "姓名长度不能超过八位");
		type(account, R.id.nick_name, "健康达人");
		click(account, R.id.save_button, "用户名已经存在");
		// Choosing choice_sex_1 must store 男, and the saved record keeps the avatar uploaded
		// above.
		account.findViewById(R.id.sex_group).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choice_sex_1).performClick();
		type(account, R.id.nick_name, "新昵称");
		click(account, R.id.save_button, "保存成功");
		JsonObject stored = user("13800000001");
		assertEquals("新昵称", StandIn.str(stored, "nick_name"));
		assertEquals("男", StandIn.str(stored, "sex"));
		assertEquals(avatar, StandIn.str(stored, "my_pic"));
		assertEquals("新昵称", UserInfo.getStorUserInfo(account).getNick_name());
		// The stored user's email must be an empty string rather than null.
		assertEquals("", UserInfo.getStorUserInfo(account).getEmail());
	}

	@Test
	public void theBalanceAndItsRecordsAreShown() {
		login("13800000001");
		MainFragmentActivity main = open(MainFragmentActivity.class);
		main.findViewById(R.id.personal).performClick();
		waitFor(() -> "800.00".equals(text(main, R.id.personal_center_money_num)));
		main.findViewById(R.id.personal_center_money_ll).performClick();
		MoneyActivity money = open(MoneyActivity.class, started(main, MoneyActivity.class));
		assertEquals("￥800.00", text(money, R.id.money_money));
		ListView records = (ListView) money.findViewById(R.id.money_cost_listview);
		// The records adapter is set only when the records arrive, so the wait is on the adapter
		// not being null.
		waitFor(() -> records.getAdapter() != null);
		assertEquals(2, records.getAdapter().getCount());
		View first = records.getAdapter().getView(0, null, records);
		assertEquals("会员年费", ((TextView) first.findViewById(R.id.money_cost_content)).getText().toString());
		assertEquals("200.00", ((TextView) first.findViewById(R.id.money_cost_money)).getText().toString());
		assertEquals("2016-03-01 09:30:00", ((TextView) first.findViewById(R.id.money_cost_time)).getText().toString());
		View second = records.getAdapter().getView(1, null, records);
		assertTrue(((TextView) second.findViewById(R.id.money_cost_time)).getText().toString().startsWith("2016-03-0"));

		// A second user with a 0.00 balance sees the no-money text while the list is made
		// INVISIBLE.
		Constant.userInfo = null;
		login("13800000002");
		MoneyActivity none = open(MoneyActivity.class, new Intent().putExtra("money", "0.00"));
		waitFor(() -> none.findViewById(R.id.money_no_money_text).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, none.findViewById(R.id.money_cost_listview).getVisibility());
	}

	@Test
	public void feedbackIsSentWithAPhoneNumber() {
		FeedBackActivity feedback = open(FeedBackActivity.class);
		// Empty content is refused first; a seven-digit phone is then refused and nothing reaches
		// the feedback list.
		click(feedback, R.id.feedback_commit, "请您输入反馈内容");
		type(feedback, R.id.feedback_content, "希望增加夜间咨询");
		type(feedback, R.id.feedback_phoneedit, "1380000");
		click(feedback, R.id.feedback_commit, "您输入的手机号码有误");
		assertEquals(0, standIn.list("feedback").size());
		type(feedback, R.id.feedback_phoneedit, "13800000002");
		click(feedback, R.id.feedback_commit, "您的反馈已经提交成功");
		assertTrue(feedback.isFinishing());
		assertEquals("希望增加夜间咨询", StandIn.str(standIn.list("feedback").get(0), "content"));
		assertEquals("13800000002", StandIn.str(standIn.list("feedback").get(0), "phone"));
	}

	@Test
	public void aThirdPartySignInIsBoundToAPhoneAndLogsIn() {
		// The extras play the part of a finished third-party sign-in, with userType 2 choosing the
		// label shown.
		Intent signedIn = new Intent(RuntimeEnvironment.getApplication(), ThirdLoginActivity.class)
				.putExtra("userType", "2").putExtra("tUid", "wx-42").putExtra("userNickName", "微信用户")
				.putExtra("userIconUrlStr", StandIn.IMG + "user/wx.png");
		ThirdLoginActivity bind = open(ThirdLoginActivity.class, signedIn);
		assertEquals("微信", text(bind, R.id.tips1_change));
		assertEquals("微信用户", text(bind, R.id.username));
		type(bind, R.id.login_phoneedit, "13800000002");
		String code = code(bind, R.id.getcode_button, "13800000002");
		type(bind, R.id.registration_vercodeedit, code.equals("000000") ? "111111" : "000000");
		click(bind, R.id.thirdlogin_button, "验证码输入有误");
		type(bind, R.id.registration_vercodeedit, code);
		click(bind, R.id.thirdlogin_button, "账号绑定成功");
		// The sign-in is bound to the existing account for that phone, kept in a third_ field
		// named after userType, and the screen returns RESULT_OK.
		assertEquals("2", Constant.userInfo.getUid());
		assertEquals("wx-42", StandIn.str(user("13800000002"), "third_2"));
		assertFalse(standIn.sentInClear("/mobile5/login/bind"));
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
	}

	@Test
	public void aboutUsShowsItsPageAndTheHotLineItsNumber() {
		// The hotline screen shows its number as a dialog title; the positive button dials and
		// finishes the screen, and the negative button also finishes it.
		AboutUsActivity about = open(AboutUsActivity.class);
		assertEquals("http://mobileapi.doctorapp.example/mobile5/useragreement/about_us",
				shadowOf((WebView) about.findViewById(R.id.rule_webView)).getLastLoadedUrl());
		HotLineActivity hotLine = open(HotLineActivity.class);
		assertEquals("4000000000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent dial = shadowOf(hotLine).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		assertTrue(hotLine.isFinishing());
		hotLine = open(HotLineActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(hotLine.isFinishing());
	}
}
