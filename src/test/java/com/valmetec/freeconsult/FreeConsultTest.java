/*
 * Drives the free consultation screens under Robolectric against the data held by standIn. It
 * covers asking a question for a patient chosen through the picker, following up on an answered
 * thread, rating an answer, browsing latest replies and active doctors, and the checks on question
 * length and the daily limit. Helpers build each screen from the intent a real caller would send
 * and return it once its list or dialog is ready, so tests can read rows and click through.
 * Questions live in standIn's "free_consults" list, which threads and thread read back to verify
 * what each screen stored. Tests also check that the consult path was not sent in clear.
 */
package com.valmetec.freeconsult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmetec.AppTestCase;
import com.valmetec.R;
import com.valmetec.activity.AppraiseActivity;
import com.valmetec.activity.DoctorsHomeOnlySpecActivity;
import com.valmetec.activity.FreeConsultDetailsActivity;
import com.valmetec.activity.LoginActivity;
import com.valmetec.activity.MainFragmentActivity;
import com.valmetec.activity.MainPage_FreeConsultActivity;
import com.valmetec.activity.PersonalCenterFreeConsultDetailActivity;
import com.valmetec.activity.PhoneChoiceUserActivity;
import com.valmetec.activity.PhysicanGroupActivity;
import com.valmetec.fragment.ActiveDoctorsFragment;
import com.valmetec.fragment.FreeConsultListFragment;
import com.valmetec.fragment.NewlyReplyFragment;
import com.valmetec.fragment.PersonalCenterFreeConsultFragment;
import com.valmetec.standin.StandIn;
import com.valmetec.view.TitleBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Free questions to doctors (ask, follow up, rate, latest replies, active doctors) and doctors by department. */
public class FreeConsultTest extends AppTestCase {

	/**
	 * At 25 characters this passes the 20-character minimum, and later steps append a suffix or a
	 * digit to keep each question distinct.
	 */
	private static final String QUESTION = "父亲咳嗽两个月了，痰里偶尔有血丝，需要做哪些检查？";

	/** User 1 with one of her patients (as the patient paths store them), logged in. */
	private void loginWithPatient() {
		// Each pair becomes a string property, numbers included; pid 501 is the same id askScreen
		// returns as ownerId, which ties the stored question to this patient.
		JsonObject patient = new JsonObject();
		for (String[] kv : new String[][] {{"pid", "501"}, {"uid", "1"}, {"patient_name", "李国庆"}, {"age", "66"},
				{"sex", "1"}, {"identity", ""}, {"is_use", "1"}, {"pic", ""}}) {
			patient.addProperty(kv[0], kv[1]);
		}
		// The patient is added before login, ahead of any screen that reads patients.
		standIn.list("patients").add(patient);
		login("13800000001");
	}

	/** The question screen as PhysicanGroupActivity opens it, with the patient picked as the picker returns him. */
	private static MainPage_FreeConsultActivity askScreen(Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// anything is clicked.
		MainPage_FreeConsultActivity ask = Robolectric.buildActivity(MainPage_FreeConsultActivity.class, intent).setup().get();
		// The patient row must start the picker for a result with addPatientType "0"; that intent
		// is reused below as the request being answered.
		ask.findViewById(R.id.choiceUser_RelativeLayout).performClick();
		Intent pick = shadowOf(ask).getNextStartedActivityForResult().intent;
		assertEquals(PhoneChoiceUserActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("0", pick.getStringExtra("addPatientType"));
		// receiveResult delivers the reply to the activity as if the user had chosen the patient,
		// with id, name, age, sex and an empty picture.
		shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("ownerId", "501")
				.putExtra("consult_user", "李国庆").putExtra("choice_user_age", "66").putExtra("choice_user_sex", "1")
				.putExtra("choice_user_img", ""));
		// Age "66" and sex "1" come back formatted into the label, which shows the picker result
		// was applied.
		assertEquals("李国庆(男,66岁)", text(ask.getWindow().getDecorView(), R.id.text_choice));
		return ask;
	}

	/**
	 * The title bar's right text is the send action; nothing waits here, so callers wait on the
	 * dialog or toast that follows.
	 */
	private static void send(MainPage_FreeConsultActivity ask, String question) {
		((EditText) ask.findViewById(R.id.content_edit)).setText(question);
		((TitleBarView) ask.findViewById(R.id.freeconsult_titlebar)).getRightText().performClick();
	}

	/** The dialog that asks whether to see my questions, once the question is stored. */
	private static AlertDialog asked() {
		// Both checks are needed because an older dialog may still be the latest one; the message
		// must match the prompt before the dialog is returned.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "是否查看问题列表?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private JsonArray threads() {
		return standIn.list("free_consults");
	}

	/**
	 * Linear search by pfid string, returning null when no thread matches.
	 */
	private JsonObject thread(String pfid) {
		for (JsonElement e : threads()) {
			if (pfid.equals(StandIn.str(e, "pfid"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Waits for the adapter rather than a count, because the thread fills the list after the
	 * screen starts.
	 */
	private static FreeConsultDetailsActivity details(String pfid) {
		FreeConsultDetailsActivity details = Robolectric.buildActivity(FreeConsultDetailsActivity.class,
				new Intent().putExtra("pfid", pfid)).setup().get();
		ListView list = (ListView) details.findViewById(R.id.free_consult_details_listView);
		waitFor(() -> list.getAdapter() != null);
		return details;
	}

	@Test
	public void iAskAQuestionForMyPatientAndLandOnMyQuestions() {
		loginWithPatient();
		// The main screen is built first so the assertions below can see it switch its pager once
		// the dialog is confirmed.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		PhysicanGroupActivity group = Robolectric.buildActivity(PhysicanGroupActivity.class).setup().get();
		group.findViewById(R.id.btn_consult).performClick();
		// started yields the intent the group screen launched, and the ask screen is built from it
		// just as the group would open it.
		MainPage_FreeConsultActivity ask = askScreen(started(group, MainPage_FreeConsultActivity.class));

		send(ask, QUESTION);
		AlertDialog done = asked();
		assertEquals("提交成功", shadowOf(done).getTitle().toString());
		// The consult request must not have been sent in clear text.
		assertFalse(standIn.sentInClear("/mobile1/free_consult"));
		// Confirming the dialog must finish both the ask screen and the group screen and leave the
		// main pager on index 2.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(ask.isFinishing());
		assertTrue(group.isFinishing());
		assertEquals(2, main.mViewPager.getCurrentItem());

		// Count 2 is the new question plus the answered thread already in the data; the newest
		// question is row 0.
		ListView list = myQuestions(main, 2);
		View asked = row(list, 0);
		assertEquals(QUESTION, text(asked, R.id.consult_textview));
		assertEquals("李国庆", text(asked, R.id.patient_name));
		assertEquals("未回复", text(asked, R.id.consult_state));
		// An unanswered question has no reply, so its reply area stays hidden.
		assertEquals(View.GONE, asked.findViewById(R.id.reply_content).getVisibility());
		View answered = row(list, 1);
		assertEquals("已回复", text(answered, R.id.consult_state));
		assertEquals("张建国", text(answered, R.id.doctor_name));
		// The new thread is the last element of the list, so its pid, nested patient and title
		// show what the screen sent.
		JsonObject stored = threads().get(threads().size() - 1).getAsJsonObject();
		assertEquals("501", StandIn.str(stored, "pid"));
		assertEquals("李国庆", StandIn.str(stored.get("patient"), "patient_name"));
		assertEquals(QUESTION, StandIn.str(stored, "question_title"));

		// A second question from a screen opened with an empty intent must land at the top and
		// raise the count to 3.
		MainPage_FreeConsultActivity again = askScreen(new Intent());
		send(again, QUESTION + "又发烧了");
		asked().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		ListView now = myQuestions(main, 3);
		assertEquals(QUESTION + "又发烧了", text(row(now, 0), R.id.consult_textview));
		// Drains every intent the main screen started earlier, so the next started call sees only
		// the one from the item click.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the main screen started before
		}
		// Row 1 now holds the first question, since the second one took row 0, and its pfid must
		// be passed to the details screen.
		shadowOf(now).performItemClick(1);
		assertEquals(StandIn.str(stored, "pfid"), started(main, FreeConsultDetailsActivity.class).getStringExtra("pfid"));
	}

	/** The list of my questions shown in the personal tab, once it holds count questions. */
	private static ListView myQuestions(MainFragmentActivity main, int count) {
		// A one-slot array carries the result out of the lambda, which may only capture
		// effectively final locals.
		ListView[] shown = new ListView[1];
		// Every poll rescans all fragments because the personal tab may be attached or shown
		// later. Only an added, visible PersonalCenterFreeConsultFragment counts, and the wait
		// ends once its list has an adapter and exactly count rows.
		waitFor(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f instanceof PersonalCenterFreeConsultFragment && f.isAdded() && !f.isHidden()) {
					shown[0] = (ListView) f.getView().findViewById(R.id.free_consult_listview);
				}
			}
			return shown[0] != null && shown[0].getAdapter() != null && shown[0].getCount() == count;
		});
		return shown[0];
	}

	@Test
	public void iFollowUpAnAnsweredQuestionFromEitherDetailScreen() {
		login("13800000001");
		FreeConsultDetailsActivity details = details("1");
		ListView list = (ListView) details.findViewById(R.id.free_consult_details_listView);
		// Thread 1 starts with two rows, the question and the answer, and its follow-up form is
		// shown.
		assertEquals(2, list.getCount());
		assertEquals("张建国", text(row(list, 1), R.id.free_consult_details_name));
		View form = details.findViewById(R.id.free_consult_details_rl);
		assertEquals(View.VISIBLE, form.getVisibility());

		((EditText) details.findViewById(R.id.free_consult_details_edittext)).setText("复查需要空腹吗？");
		// After sending, the list grows to three and the form hides, so this screen allows one
		// follow-up.
		details.findViewById(R.id.free_consult_details_button).performClick();
		waitFor(() -> list.getCount() == 3);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("复查需要空腹吗？", text(row(list, 2), R.id.free_consult_details_textview));
		assertEquals(View.GONE, form.getVisibility());
		// The follow-up is stored as the thread's first child and is marked unanswered with
		// is_reply "0".
		JsonObject followUp = thread("1").getAsJsonArray("children").get(0).getAsJsonObject();
		assertEquals("复查需要空腹吗？", StandIn.str(followUp, "question_title"));
		assertEquals("0", StandIn.str(followUp, "is_reply"));
		assertFalse(standIn.sentInClear("/mobile1/free_consult"));

		// the personal centre's older detail screen, opened with the extras its code reads
		PersonalCenterFreeConsultDetailActivity older = Robolectric.buildActivity(PersonalCenterFreeConsultDetailActivity.class,
				new Intent().putExtra("pfid", "1").putExtra("pid", "901")).setup().get();
		((EditText) older.findViewById(R.id.reply_edittext)).setText("需要带上次的片子吗？");
		// The second follow-up lands as children[1], after the one above, so both detail screens
		// write to the same thread.
		click(older, R.id.free_consult_reply, "回复成功");
		JsonArray children = thread("1").getAsJsonArray("children");
		assertEquals("需要带上次的片子吗？", StandIn.str(children.get(1), "question_title"));
	}

	@Test
	public void iRateTheAnswerOnceWith10To30Characters() {
		login("13800000001");
		FreeConsultDetailsActivity details = details("1");
		TextView appraise = (TextView) details.findViewById(R.id.appraise_tv);
		// The rate link is visible while the answer is unrated, and it passes doctor uid 101 and
		// pfid 1 to the rating screen.
		assertEquals(View.VISIBLE, appraise.getVisibility());
		appraise.performClick();
		Intent intent = started(details, AppraiseActivity.class);
		assertEquals("101", intent.getStringExtra("doctor_uid"));
		assertEquals("1", intent.getStringExtra("pfid"));

		AppraiseActivity rate = Robolectric.buildActivity(AppraiseActivity.class, intent).setup().get();
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
		EditText words = (EditText) rate.findViewById(R.id.appraise_edittext);
		// Two characters fall under the 10-character minimum, so the screen refuses with a toast
		// before sending anything.
		words.setText("很好");
		rate.findViewById(R.id.btn_submit).performClick();
		assertEquals("评论内容小于10个字或大于30个字", ShadowToast.getTextOfLatestToast());
		// These 15 characters fall inside the 10 to 30 range.
		words.setText("张医生解答得非常详细，很有帮助");
		rate.findViewById(R.id.btn_submit).performClick();
		// Success finishes the rating screen, hides the link on the details screen and stores
		// is_evaluation "1" with score 4.
		waitFor(rate::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, appraise.getVisibility());
		assertEquals("1", StandIn.str(thread("1"), "is_evaluation"));
		assertEquals(4.0, Double.parseDouble(StandIn.str(thread("1"), "score")), 0);

		// A second rating with a valid 12-character text is rejected by the store, which reports
		// failure and keeps the first contents.
		AppraiseActivity again = Robolectric.buildActivity(AppraiseActivity.class, intent).setup().get();
		((RatingBar) again.findViewById(R.id.ratingBar)).setRating(1);
		((EditText) again.findViewById(R.id.appraise_edittext)).setText("再评一次看看能不能成功呢");
		again.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("张医生解答得非常详细，很有帮助", StandIn.str(thread("1"), "contents"));
	}

	@Test
	public void theDoctorsGroupShowsLatestRepliesAndActiveDoctorsAndAsksAGuestToLogIn() {
		PhysicanGroupActivity group = Robolectric.buildActivity(PhysicanGroupActivity.class).setup().get();
		ListView replies = null;
		ListView doctors = null;
		// Both fragments use the same list id, so the fragment's type tells the two lists apart.
		for (Fragment f : group.getSupportFragmentManager().getFragments()) {
			ListView list = (ListView) f.getView().findViewById(R.id.list_famous_not_follow);
			replies = f instanceof NewlyReplyFragment ? list : replies;
			doctors = f instanceof ActiveDoctorsFragment ? list : doctors;
		}
		// Final copies are made so the lambda below can capture the lists.
		ListView latest = replies;
		ListView active = doctors;
		// Each tab shows two rows from the data.
		waitFor(() -> latest.getCount() == 2 && active.getCount() == 2);
		View first = row(latest, 0);
		// Names in latest replies come masked as a surname plus stars, and the time is formatted
		// with slashes.
		assertEquals("刘**", text(first, R.id.free_consult_details_name));
		assertEquals("2016/03/21 09:12:00", text(first, R.id.free_consult_details_time));
		assertEquals("王**", text(row(latest, 1), R.id.free_consult_details_name));

		((TextView) group.findViewById(R.id.rb_active_doctor)).performClick();
		// Clicking the active-doctors tab moves the pager to page 1.
		assertEquals(1, ((android.support.v4.view.ViewPager) group.findViewById(R.id.viewpager_expert_follow)).getCurrentItem());
		View top = row(active, 0);
		assertEquals("王志强", text(top, R.id.doctor_name));
		assertEquals("京华协和医院", text(top, R.id.doctor_hospital));
		assertEquals("心血管内科", text(top, R.id.doctor_department));
		// Row 1 opens the doctor's home with doctorUid and doctorName extras.
		shadowOf(active).performItemClick(1);
		Intent doctor = started(group, DoctorsHomeOnlySpecActivity.class);
		assertEquals("101", doctor.getStringExtra("doctorUid"));
		assertEquals("张建国", doctor.getStringExtra("doctorName"));

		// No one is logged in here, so the ask button sends the guest to the login screen.
		group.findViewById(R.id.btn_consult).performClick();
		started(group, LoginActivity.class);
	}

	@Test
	public void askingNeedsAPatientAndATextOf20To2000AndTheFourthQuestionOfADayIsRefused() {
		loginWithPatient();
		// Without a chosen patient the send is refused first, even though the question is valid.
		MainPage_FreeConsultActivity bare = Robolectric.buildActivity(MainPage_FreeConsultActivity.class).setup().get();
		send(bare, QUESTION);
		assertEquals("请先选择咨询用户", ShadowToast.getTextOfLatestToast());

		MainPage_FreeConsultActivity ask = askScreen(new Intent());
		send(ask, "咳嗽怎么办？");
		assertEquals("内容长度只能在20-2000个字之间", ShadowToast.getTextOfLatestToast());
		// The toast is reset so the next assertion reads the toast raised by the padded text
		// rather than the earlier one.
		ShadowToast.reset();
		send(ask, "咳嗽怎么办？              ");
		assertEquals("内容长度只能在20-2000个字之间", ShadowToast.getTextOfLatestToast());
		int before = threads().size();
		// Each question is made distinct by its number. Each dialog is dismissed with the negative
		// button so the screen stays open, and the dialog reset makes asked() wait for the new
		// dialog rather than the old one.
		for (int i = 1; i <= 3; i++) {
			ShadowAlertDialog.reset();
			send(ask, QUESTION + i);
			asked().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		ShadowToast.reset();
		// The fourth question of the day comes back with the daily-limit toast, and only three
		// threads were added.
		send(ask, QUESTION + 4);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前您已全部使用每天三次的提问机会，明日可继续向医生提问。", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 3, threads().size());
	}

	@Test
	public void theDoctorsByDepartmentListOpensADoctor() {
		login("13800000001");
		// A bare FragmentActivity hosts the fragment; commitNow attaches it at once, and the
		// visible hint marks it shown, as a pager would, before waiting for its 15 rows.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FreeConsultListFragment doctors = new FreeConsultListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, doctors).commitNow();
		doctors.setUserVisibleHint(true);
		ListView list = (ListView) doctors.getView().findViewById(R.id.list_famous_not_follow);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 15);
		View first = row(list, 0);
		assertEquals("张建国", text(first, R.id.doctor_name));
		assertEquals("肿瘤内科", text(first, R.id.doctor_department));
		// Row 2 opens the doctor with uid 103.
		shadowOf(list).performItemClick(2);
		assertEquals("103", started(host, DoctorsHomeOnlySpecActivity.class).getStringExtra("doctorUid"));
	}

	@Test
	public void myQuestionsSayThereAreNoneYet() {
		// Removing thread 1 before login leaves user 1 with no questions, so the fragment shows
		// its empty-state group.
		threads().remove(thread("1"));
		login("13800000001");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalCenterFreeConsultFragment())
				.commitNow();
		waitFor(() -> host.findViewById(R.id.no_data_group).getVisibility() == View.VISIBLE);
	}
}
