package com.valmetec.booking;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetec.AppTestCase;
import com.valmetec.R;
import com.valmetec.activity.PhoneChoiceUserActivity;
import com.valmetec.activity.PhoneConsultActivity;
import com.valmetec.data.Constant;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Booking screens as their callers start them; the app's static booking state is reset first. */
public abstract class BookingTestCase extends AppTestCase {

	@Before
	public void resetBookingState() throws Exception {
		Constant.is_vip_pay1 = false;
		Constant.shiyongyouhuiquan = true;
		for (String name : new String[] {"patient_id_form_phoneChoiceUserActivity", "patient_id_card"}) {
			java.lang.reflect.Field f = PhoneConsultActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** PhoneConsultActivity as a doctor's page opens it, once its price and coupons are shown. */
	protected static PhoneConsultActivity consult(String type, String doctorId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneConsultActivity.class);
		intent.putExtra("doctor_id", doctorId);
		intent.putExtra("consultType", type);
		PhoneConsultActivity a = Robolectric.buildActivity(PhoneConsultActivity.class, intent).setup().get();
		waitFor(() -> text(a, R.id.pay_money_how_much).startsWith("￥") && text(a, R.id.how_many_tickets).endsWith("张可用"));
		return a;
	}

	/** Taps the patient row, then the patient named in the list it opens. */
	protected static PhoneChoiceUserActivity pickPatient(PhoneConsultActivity a, String name) {
		a.findViewById(R.id.relative_consult_user).performClick();
		Intent intent = started(a, PhoneChoiceUserActivity.class);
		assertEquals("1", intent.getStringExtra("addPatientType"));
		PhoneChoiceUserActivity choice = Robolectric.buildActivity(PhoneChoiceUserActivity.class, intent).setup().get();
		ListView rows = (ListView) choice.findViewById(R.id.choice_user_listview);
		waitFor(() -> rows.getAdapter() != null);
		tapRow(rows, name, R.id.patient_choice_name);
		return choice;
	}

	/** Opens the time picker and takes the first time it offers. */
	protected static void pickTime(PhoneConsultActivity a) {
		a.findViewById(R.id.start_time).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.okBtn).performClick();
	}

	/** Taps the row of rows whose TextView field shows text. */
	protected static void tapRow(ListView rows, String text, int field) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			TextView shown = (TextView) row.findViewById(field);
			if (shown != null && text.equals(shown.getText().toString())) {
				rows.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}
}
