/*
 * Drives the patient screens under Robolectric against the standIn store: a patient is added,
 * edited and deleted through the list and form activities, bad or duplicate ID numbers are
 * refused, and a patient with no ID number cannot be chosen for a phone consultation. The helpers
 * open the list, fill and save the form, and accept a confirmation dialog. Each test logs in
 * first, then checks both what the screens show and what standIn has recorded. A new list activity
 * is built after each change, so every check reads a freshly loaded adapter.
 */
package com.valmetec.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.valmetec.R;
import com.valmetec.activity.AddNewUserActivity;
import com.valmetec.activity.PhoneChoiceUserActivity;
import com.valmetec.activity.PhoneConsultActivity;
import com.valmetec.standin.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Patients and the ID-number rules a booking rests on. */
public class PatientTest extends BookingTestCase {

	/** PhoneChoiceUserActivity as the personal centre opens it, once listed. */
	private static PhoneChoiceUserActivity patients() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneChoiceUserActivity.class);
		// The "4" extra is the same value the list passes on when it opens the add form, as the
		// first test asserts.
		intent.putExtra("addPatientType", "4");
		PhoneChoiceUserActivity a = Robolectric.buildActivity(PhoneChoiceUserActivity.class, intent).setup().get();
		ListView rows = (ListView) a.findViewById(R.id.choice_user_listview);
		// The adapter is set only once the patient list has arrived, so callers can read rows(a)
		// straight away.
		waitFor(() -> rows.getAdapter() != null);
		return a;
	}

	private static ListView rows(PhoneChoiceUserActivity a) {
		return (ListView) a.findViewById(R.id.choice_user_listview);
	}

	/** Fills AddNewUserActivity's form (sex through its pop-up) and saves. */
	private static void fill(AddNewUserActivity a, String name, String age, String identity) {
		((EditText) a.findViewById(R.id.add_patient_name2)).setText(name);
		// Sex has no text field: clicking it opens a popup, and the newest popup window is taken
		// from the application's shadow and its second choice clicked; the first test shows this
		// choice is stored as sex "0".
		a.findViewById(R.id.add_patient_sex).performClick();
		PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sex.getContentView().findViewById(R.id.choice_sex_2).performClick();
		((EditText) a.findViewById(R.id.add_patient_age2)).setText(age);
		((EditText) a.findViewById(R.id.add_patient_idCard2)).setText(identity);
		// Saving runs the form's checks; the outcome shows either as a toast or as a confirmation
		// dialog that confirm() accepts.
		a.findViewById(R.id.add_user_save).performClick();
	}

	/**
	 * Waits for a dialog whose message equals the expected text exactly, presses its positive
	 * button, then idles the main looper so work posted by that press, such as finishing the form,
	 * has run before the caller asserts.
	 */
	private static void confirm(String message) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPatientIsAddedEditedAndDeleted() {
		login("13800000001");
		PhoneChoiceUserActivity list = patients();
		// User 13800000001 starts with two patients, and the first row shows its ID card with the
		// middle digits masked.
		assertEquals(2, rows(list).getAdapter().getCount());
		android.view.View first = rows(list).getAdapter().getView(0, null, rows(list));
		assertEquals("1101051968****002X", ((android.widget.TextView) first.findViewById(R.id.patient_choice_idCard)).getText().toString());

		list.findViewById(R.id.choice_user_add_user).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals("4", add.getStringExtra("addPatientType"));
		// The form is built from the very intent the list started, so it gets the same extras.
		AddNewUserActivity form = Robolectric.buildActivity(AddNewUserActivity.class, add).setup().get();
		fill(form, "陈美玲", "34", "310104199001011233");
		confirm("新建患者成功");
		assertTrue(form.isFinishing());
		JsonObject patient = standIn.find("patients", "patient_name", "陈美玲");
		// The new record is owned by uid 1, the user logged in at the start of the test.
		assertEquals("1", StandIn.str(patient, "uid"));
		assertEquals("0", StandIn.str(patient, "sex"));
		assertEquals("34", StandIn.str(patient, "age"));
		assertEquals("310104199001011233", StandIn.str(patient, "identity"));

		// A new list activity is built so its adapter reloads; the added patient is now the third
		// row, index 2.
		list = patients();
		assertEquals(3, rows(list).getAdapter().getCount());
		rows(list).getAdapter().getView(2, null, rows(list)).findViewById(R.id.ll_edit).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		// Editing opens the same form with type "3" instead of the "4" used for adding, and the
		// form comes prefilled from the row.
		assertEquals("3", edit.getStringExtra("addPatientType"));
		form = Robolectric.buildActivity(AddNewUserActivity.class, edit).setup().get();
		assertEquals("陈美玲", ((EditText) form.findViewById(R.id.add_patient_name2)).getText().toString());
		assertEquals("310104199001011233", ((EditText) form.findViewById(R.id.add_patient_idCard2)).getText().toString());
		// Only the name and age change; the ID number is kept, and the record is found again by
		// its unchanged pid.
		fill(form, "陈美琳", "35", "310104199001011233");
		confirm("编辑患者成功");
		assertEquals("陈美琳", StandIn.str(standIn.find("patients", "pid", StandIn.str(patient, "pid")), "patient_name"));

		list = patients();
		// Delete asks first; the positive button sends the request, and the success toast arrives
		// asynchronously.
		rows(list).getAdapter().getView(2, null, rows(list)).findViewById(R.id.ll_del).performClick();
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除患者吗？", shadowOf(sure).getMessage().toString());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(standIn.find("patients", "patient_name", "陈美琳"));
		// list is reassigned above, so the lambda needs this effectively final copy; the open list
		// is expected to drop back to two rows without being rebuilt.
		PhoneChoiceUserActivity shown = list;
		waitFor(() -> rows(shown).getAdapter().getCount() == 2);
	}

	@Test
	public void anInvalidOrTakenIdNumberIsRefused() {
		login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewUserActivity.class);
		intent.putExtra("addPatientType", "4");
		AddNewUserActivity form = Robolectric.buildActivity(AddNewUserActivity.class, intent).setup().get();
		// This number differs from the valid one in the first test only in its last character, the
		// check digit, and is refused at once by the local check.
		fill(form, "陈美玲", "34", "310104199001011234");
		assertEquals("你输入的身份证不合法", ShadowToast.getTextOfLatestToast());
		// Here the birth-date digits give month 13, which the local check also refuses without
		// sending a request.
		fill(form, "陈美玲", "34", "310104199013011230");
		assertEquals("你输入的身份证不合法", ShadowToast.getTextOfLatestToast());
		// This number passes the local checks and is refused by the server as already taken, so
		// its toast has to be awaited.
		fill(form, "陈美玲", "34", "11010519680315002x");
		waitFor(() -> "身份证号已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		// The form stays open after all three refusals, and the store's patient count is asserted
		// at three.
		assertEquals(3, standIn.list("patients").size());
	}

	@Test
	public void aPatientWithoutAnIdNumberCannotBeBookedFor() {
		login("13800000001");
		// Submitting before any patient is chosen only shows a toast.
		PhoneConsultActivity a = consult("NET", "101");
		a.findViewById(R.id.phone_consult_submit).performClick();
		assertEquals("请选择咨询患者", ShadowToast.getTextOfLatestToast());
		// Choosing the patient who has no ID number shows a toast and leaves the chooser open, so
		// the consultation keeps its placeholder patient name.
		PhoneChoiceUserActivity choice = pickPatient(a, "李小宝");
		assertEquals("请为该患者添加身份证信息", ShadowToast.getTextOfLatestToast());
		assertFalse(choice.isFinishing());
		assertEquals("未选择", text(a, R.id.phone_user_name));
	}
}
