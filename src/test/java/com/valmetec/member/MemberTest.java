/*
 * Exercises the membership screens under Robolectric: the member area's level and name, applying
 * for a card, the checks on that application, a refused activation, the rule pages and the service
 * list. Most tests start from area(), which logs a user in. They then click a row through opens(),
 * which asserts which screen was started and hands its intent to open() to build that screen.
 * Results are read from views, from WebView URLs and from standIn's lists such as
 * "card_applications" and "users".
 */
package com.valmetec.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetec.AppTestCase;
import com.valmetec.R;
import com.valmetec.activity.MainFragmentActivity;
import com.valmetec.activity.MemberActivationActivity;
import com.valmetec.activity.MemberAreaActivity;
import com.valmetec.activity.MemberAssociationActivity;
import com.valmetec.activity.MemberBuyActivity;
import com.valmetec.activity.MemberBuyMessageActivity;
import com.valmetec.activity.MemberServiceContentActivity;
import com.valmetec.activity.MemberServiceContentShowActivity;
import com.valmetec.activity.MemberUpgradeRuleActivity;
import com.valmetec.activity.MemberUseRuleActivity;
import com.valmetec.activity.PicturnInTurnActivity;
import com.valmetec.data.Constant;
import com.valmetec.standin.StandIn;
import com.valmetec.view.TitleBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The member area, a card application, a card activation, the rules and the services. */
public class MemberTest extends AppTestCase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks a row and returns what it started, which must be the expected screen. */
	private static Intent opens(Activity a, int id, Class<?> expected) {
		// Only the next unread started intent is checked, so a click that starts nothing leaves
		// intent null.
		a.findViewById(id).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String page(Activity a, int webView) {
		// Returns the URL the WebView was last asked to load, or null before any load.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	private static MemberAreaActivity area(String phone) {
		// The cached user is cleared so a second call for another phone cannot show the previous
		// user's level; the wait ends once the level text is filled.
		Constant.userInfo = null;
		login(phone);
		MemberAreaActivity area = Robolectric.buildActivity(MemberAreaActivity.class).setup().get();
		waitFor(() -> !text(area, R.id.mumber_tv).isEmpty());
		return area;
	}

	@Test
	public void theMemberAreaShowsTheStoredUsersLevel() {
		// User 1 is stored as a gold member and user 2 as an ordinary one.
		MemberAreaActivity gold = area("13800000001");
		assertEquals("金卡会员", text(gold, R.id.mumber_tv));
		assertEquals("康复路上", text(gold, R.id.personal_name));
		assertEquals("普通会员", text(area("13800000002"), R.id.mumber_tv));
	}

	@Test
	public void aCardApplicationIsStored() {
		MemberAreaActivity area = area("13800000002");
		MemberBuyActivity buy = open(MemberBuyActivity.class, opens(area, R.id.personal_center_patient_vip_buy, MemberBuyActivity.class));
		// The fourth option maps to card_type "2", which the form receives and later stores.
		buy.findViewById(R.id.ll_vip4).performClick();
		Intent toForm = opens(buy, R.id.bt_commit, MemberBuyMessageActivity.class);
		assertEquals("2", toForm.getStringExtra("card_type"));

		MemberBuyMessageActivity form = open(MemberBuyMessageActivity.class, toForm);
		type(form, R.id.et_name, "王芳");
		type(form, R.id.et_phone, "13800000002");
		// A name and an 11-digit phone are accepted; the form returns to the main screen, and
		// exactly one application holds that name and card type.
		click(form, R.id.bt_commit, "申请已受理");
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, standIn.list("card_applications").size());
		assertEquals("王芳", StandIn.str(standIn.list("card_applications").get(0), "user_name"));
		assertEquals("2", StandIn.str(standIn.list("card_applications").get(0), "card_type"));
	}

	@Test
	public void theApplicationNeedsTheAgreementANameAndAnElevenDigitPhone() {
		MemberBuyActivity buy = Robolectric.buildActivity(MemberBuyActivity.class).setup().get();
		// The agreement toggle starts checked: one tap unchecks it and commit starts nothing, and
		// a second tap checks it again.
		buy.findViewById(R.id.iv_btn).performClick();
		buy.findViewById(R.id.bt_commit).performClick();
		assertNull(shadowOf(buy).getNextStartedActivity());
		buy.findViewById(R.id.iv_btn).performClick();
		Intent toForm = opens(buy, R.id.bt_commit, MemberBuyMessageActivity.class);
		// With no card chosen, card_type is "-1".
		assertEquals("-1", toForm.getStringExtra("card_type"));

		MemberBuyMessageActivity form = open(MemberBuyMessageActivity.class, toForm);
		// The name is checked before the phone: ten digits fail as malformed, an empty phone gets
		// its own prompt, and nothing is stored.
		type(form, R.id.et_phone, "13800000002");
		click(form, R.id.bt_commit, "请填写您的姓名");
		type(form, R.id.et_name, "王芳");
		type(form, R.id.et_phone, "1380000000");
		click(form, R.id.bt_commit, "请输入正确的手机号码");
		type(form, R.id.et_phone, "");
		click(form, R.id.bt_commit, "请填写您的手机号");
		assertEquals(0, standIn.list("card_applications").size());
	}

	@Test
	public void anActivationIsRefusedAsTheStandInHoldsNoValidCard() {
		MemberAreaActivity area = area("13800000001");
		MemberActivationActivity activation = open(MemberActivationActivity.class,
				opens(area, R.id.personal_center_patient_vip_activation, MemberActivationActivity.class));
		// A ten-digit phone is refused before any code is requested.
		type(activation, R.id.et_phone, "1380000000");
		click(activation, R.id.getcode_button, "请输入正确的手机号码");
		type(activation, R.id.et_phone, "13800000001");
		activation.findViewById(R.id.getcode_button).performClick();
		// The code is recorded by standIn, and the button disables itself once the code is sent.
		waitFor(() -> standIn.lastCode("13800000001") != null);
		waitFor(() -> !activation.findViewById(R.id.getcode_button).isEnabled());

		type(activation, R.id.et_member_nubmer, "VIP20160001");
		type(activation, R.id.et_activation_code, "12345678");
		String code = standIn.lastCode("13800000001");
		// Picks a wrong code that differs from the real one, whatever the real one is.
		type(activation, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		click(activation, R.id.ll_commit, "手机验证码不正确");
		type(activation, R.id.et_code, code);
		// The right code passes that check, but the card number and activation code match no card,
		// so nothing opens and user 1's identity stays "0".
		click(activation, R.id.ll_commit, "会员卡号或激活码不正确");
		assertNull(shadowOf(activation).getNextStartedActivity());
		assertEquals("0", StandIn.str(standIn.find("users", "uid", "1"), "user_identity"));
	}

	@Test
	public void theRulesPagesAndTheMembershipIntroductionAreShown() {
		MemberAreaActivity area = area("13800000001");
		// Each rule row opens its own screen, whose WebView loads a fixed page.
		assertEquals("http://mobileapi.vipclinic.example/mobile5/vipcenter/vipway", page(open(MemberAssociationActivity.class,
				opens(area, R.id.personal_center_myFreeConsult_rl, MemberAssociationActivity.class)), R.id.rule_webView));
		assertEquals("http://mobileapi.medical.example/mobile5/vipcenter/vipdetailed", page(open(MemberUseRuleActivity.class,
				opens(area, R.id.personal_center_patient_rl, MemberUseRuleActivity.class)), R.id.rule_webView));
		assertEquals("http://mobileapi.medical.example/mobile5/vipcenter/member_introduces", page(open(MemberUpgradeRuleActivity.class,
				opens(area, R.id.personal_center_member_rl, MemberUpgradeRuleActivity.class)), R.id.rule_webView));
		MemberBuyActivity buy = Robolectric.buildActivity(MemberBuyActivity.class).setup().get();
		// The member label on the purchase screen also opens the association page.
		opens(buy, R.id.tv_member, MemberAssociationActivity.class);

		// The screen is given a url extra, yet the page it loads equals member_url from standIn's
		// data, so the extra alone does not decide the page.
		Intent intro = new Intent(RuntimeEnvironment.getApplication(), PicturnInTurnActivity.class)
				.putExtra("url", "http://m.example/patient/member.html").putExtra("type", "0");
		PicturnInTurnActivity page = open(PicturnInTurnActivity.class, intro);
		waitFor(() -> page(page, R.id.rule_webView_picture) != null);
		assertEquals(StandIn.str(standIn.data(), "member_url"), page(page, R.id.rule_webView_picture));
	}

	@Test
	public void theMemberServicesAreListedAndEachOpensItsPage() {
		MemberAreaActivity area = area("13800000001");
		MemberServiceContentActivity services = open(MemberServiceContentActivity.class,
				opens(area, R.id.membership_service_content, MemberServiceContentActivity.class));
		ListView list = (ListView) services.findViewById(R.id.lv_member);
		waitFor(() -> list.getAdapter() != null);
		// Five services are listed; row 2 is built directly through the adapter to read its title.
		assertEquals(5, list.getAdapter().getCount());
		View second = list.getAdapter().getView(2, null, list);
		assertEquals("名医面诊预约", ((TextView) second.findViewById(R.id.member_health_manager_tv)).getText().toString());

		// Clicking the row passes its title to the show screen's title bar and loads that
		// service's page.
		shadowOf(list).performItemClick(2);
		Intent show = shadowOf(services).getNextStartedActivity();
		assertEquals(MemberServiceContentShowActivity.class.getName(), show.getComponent().getClassName());
		MemberServiceContentShowActivity page = open(MemberServiceContentShowActivity.class, show);
		assertEquals("名医面诊预约", ((TitleBarView) page.findViewById(R.id.titlebar)).getTitle().getText().toString());
		assertEquals("http://mobileapi.medical.example/standin/page/service2", page(page, R.id.rule_webView));
	}
}
