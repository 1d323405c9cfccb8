/*
 * Exercises the personal records screens against standIn. openRecords() logs in and hosts
 * PersonalRecordFragment in a plain FragmentActivity. openDetail() clicks a row and builds the
 * detail from the started intent, and openEdit() follows the detail's title-bar action into the
 * edit screen, which is started for a result. setUp() writes a small JPEG and serves it through
 * the PickedPhoto provider, so the album and the picker find exactly one image. Static fields of
 * PersonalRecordFragment and Bimp are cleared first, because they would carry patients, records
 * and picked bitmaps from one test into the next.
 */
package com.valmetec.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valmetec.AppTestCase;
import com.valmetec.PickedPhoto;
import com.valmetec.R;
import com.valmetec.activity.AlbumActivity;
import com.valmetec.activity.BaseDataActivity;
import com.valmetec.activity.CompleteDataActivity;
import com.valmetec.activity.ImageViewActivity;
import com.valmetec.activity.PersonalCenterEditRecordActivity;
import com.valmetec.activity.PersonalCenterRecordDetailActivity;
import com.valmetec.activity.PhoneChoiceUserActivity;
import com.valmetec.fragment.PersonalRecordFragment;
import com.valmetec.listsuite.HorizontalListView;
import com.valmetec.standin.StandIn;
import com.valmetec.util.Bimp;
import com.valmetec.view.TitleBarView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Personal medical records (list, create with photos, view, edit, delete images). */
public class RecordsTest extends AppTestCase {

	/**
	 * Address prefix of the seed record's pictures, compared with stored c4 and c5 values and with
	 * viewer URLs.
	 */
	private static final String SEED = StandIn.IMG + "record/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Kept in a field so the helpers and the tests can read the host's started activities and
	 * pause and resume it.
	 */
	private ActivityController<FragmentActivity> host;

	@Before
	public void setUp() throws Exception {
		// A real 40×30 JPEG file, so screens that decode the picked photo get a readable image.
		File photo = folder.newFile("photo.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// PickedPhoto's static path, id and type are set before the provider is registered for the
		// "media" authority, and the provider's answers use them.
		PickedPhoto.path = photo.getPath();
		PickedPhoto.id = 1;
		PickedPhoto.type = "image/jpeg";
		Robolectric.setupContentProvider(PickedPhoto.class, "media");
		// Granted up front so reads of media images don't stop at a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		// A fresh start of the app: no patients or records read yet, no picture picked.
		PersonalRecordFragment.clearData();
		// The private static patientdata is also set to null, so the screen reads patients again.
		ReflectionHelpers.setStaticField(PersonalRecordFragment.class, "patientdata", null);
		Bimp.tempSelectBitmap.clear();
	}

	/** The records screen of a logged-in user, once the stand-in answered. */
	private ListView openRecords(String phone) {
		login(phone);
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalRecordFragment())
				.commitNow();
		// The list is looked up before settle(), and the same view later receives its adapter,
		// which tests keep polling.
		ListView list = (ListView) host.get().findViewById(R.id.my_record_listview);
		settle();
		return list;
	}

	/** The detail of record row of the list, opened as the list opens it. */
	private PersonalCenterRecordDetailActivity openDetail(ListView list, int row) {
		shadowOf(list).performItemClick(row);
		// Takes the intent the row click started and checks it targets the record detail before
		// building that screen.
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(PersonalCenterRecordDetailActivity.class.getName(), intent.getComponent().getClassName());
		PersonalCenterRecordDetailActivity detail = Robolectric.buildActivity(PersonalCenterRecordDetailActivity.class, intent)
				.setup().get();
		// The detail counts as loaded once its check-list pictures appear. The seed record has
		// two.
		waitFor(() -> images(detail, R.id.check_lists_horlistview) > 0);
		return detail;
	}

	/** The seed record (two check-list pictures, one case record) opened in the edit screen from its detail. */
	private PersonalCenterEditRecordActivity openEdit(PersonalCenterRecordDetailActivity detail) {
		title(detail, R.id.titlebar).getRightText().performClick();
		// The edit screen is started for a result. Its result code later reaches the detail
		// through receiveResult, which makes the detail reload.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(PersonalCenterEditRecordActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PersonalCenterEditRecordActivity.class, intent).setup().get();
	}

	private JsonObject record(String pmid) {
		return standIn.find("medical_records", "pmid", pmid);
	}

	/**
	 * Returns 0 while the view has no adapter, so waits can poll before the data arrives.
	 */
	private static int images(Activity a, int list) {
		HorizontalListView view = (HorizontalListView) a.findViewById(list);
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	private static TitleBarView title(Activity a, int id) {
		return (TitleBarView) a.findViewById(id);
	}

	@Test
	public void aRecordCreatedWithAPhotoShowsInTheListAndItsDetail() {
		ListView list = openRecords("13800000001");
		// User 1's patient starts with exactly one seed record.
		assertEquals(1, list.getAdapter().getCount());

		host.get().findViewById(R.id.add_new_record).performClick();
		Intent toBase = shadowOf(host.get()).getNextStartedActivity();
		// The new record is for patient "1", the first patient of user 1.
		assertEquals("1", toBase.getStringExtra("pid"));
		BaseDataActivity base = Robolectric.buildActivity(BaseDataActivity.class, toBase).setup().get();
		assertEquals("王秀兰", text(base, R.id.record_user_name));
		// The default date is kept to compare with the stored c1 and the shown date.
		String date = text(base, R.id.text_choice_time);
		((EditText) base.findViewById(R.id.text_choice_hospital)).setText("京西人民医院");
		((EditText) base.findViewById(R.id.text_choice_department)).setText("内分泌科");
		((EditText) base.findViewById(R.id.text_choice_diagnose)).setText("2型糖尿病");
		title(base, R.id.phone_consult_titlebar).getRightText().performClick();

		Intent toComplete = shadowOf(base).getNextStartedActivity();
		ActivityController<CompleteDataActivity> complete = Robolectric.buildActivity(CompleteDataActivity.class, toComplete)
				.setup();
		HorizontalListView checkLists = (HorizontalListView) complete.get().findViewById(R.id.check_menu_hor_listview);
		// Clicking the first check-list item opens the album rather than a picture.
		checkLists.performItemClick(null, 0, 0);
		Intent toAlbum = shadowOf(complete.get()).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), toAlbum.getComponent().getClassName());
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, toAlbum).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		// The album holds exactly one image, the file from setUp().
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		title(album, R.id.titlebar).getRightText().performClick();
		assertTrue(album.isFinishing());
		// Pausing and resuming makes the form show the chosen picture: the counter reads one of
		// five, and the list grows to two items.
		complete.pause().resume();
		assertEquals("(1/5)", text(complete.get(), R.id.count));
		waitFor(() -> checkLists.getAdapter().getCount() == 2);

		complete.get().findViewById(R.id.record_add_confirm).performClick();
		waitFor(() -> complete.get().isFinishing() && base.isFinishing());
		// The saved record gets pmid "2", after the seed's "1". Its title is the diagnosis and c1
		// and c2 hold the date and hospital.
		JsonObject stored = record("2");
		assertEquals("2型糖尿病", StandIn.str(stored, "pmid_title"));
		assertEquals(date, StandIn.str(stored, "c1"));
		assertEquals("京西人民医院", StandIn.str(stored, "c2"));
		// c4 holds one uploaded address of the form IMG + "up/<digits>.jpg". c5 stays empty, since
		// no case picture was added.
		assertTrue(StandIn.str(stored, "c4").matches("\\Q" + StandIn.IMG + "\\Eup/\\d+\\.jpg"));
		assertEquals("", StandIn.str(stored, "c5"));
		assertFalse(standIn.sentInClear("/mobile5/means/stream2Image"));

		// Pausing and resuming the host reloads the list, and the new record comes first.
		host.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 2);
		PersonalCenterRecordDetailActivity detail = openDetail(list, 0);
		assertEquals("2型糖尿病", text(detail, R.id.record_name));
		assertEquals("京西人民医院", text(detail, R.id.hospital_name_text));
		assertEquals("内分泌科", text(detail, R.id.department_name_text));
		assertEquals(date, text(detail, R.id.record_date_text));
		assertEquals(1, images(detail, R.id.check_lists_horlistview));
		assertEquals(0, images(detail, R.id.case_examination_horlistview));
		assertEquals(R.drawable.consult_icon_man,
				shadowOf(detail.findViewById(R.id.user_gender_icon).getBackground()).getCreatedFromResId());
		assertEquals("编辑", title(detail, R.id.titlebar).getRightText().getText().toString());
	}

	@Test
	public void editingSavesTheFieldsAndUploadsTheAddedPhoto() {
		// The seed record starts with two check-list pictures and its own hospital, which the edit
		// screen shows before it is changed.
		PersonalCenterRecordDetailActivity detail = openDetail(openRecords("13800000001"), 0);
		PersonalCenterEditRecordActivity edit = openEdit(detail);
		assertEquals("京华协和医院", ((EditText) edit.findViewById(R.id.treat_hospital)).getText().toString());
		assertEquals("2", text(edit, R.id.check_list_conut_change));
		((EditText) edit.findViewById(R.id.treat_hospital)).setText("京西人民医院");

		edit.findViewById(R.id.check_list_btn).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		// The picker answers with content URI id 1, served by PickedPhoto, which raises the count
		// from 2 to 3.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals("3", text(edit, R.id.check_list_conut_change));
		assertEquals(3, images(edit, R.id.check_list_hor_listview));

		title(edit, R.id.titlebar).getRightText().performClick();
		waitFor(edit::isFinishing);
		// Saving finishes the edit screen with result code 300. The stored c4 then lists three
		// addresses, the third one uploaded.
		assertEquals(300, shadowOf(edit).getResultCode());
		JsonObject stored = record("1");
		assertEquals("京西人民医院", StandIn.str(stored, "c2"));
		String[] checkLists = StandIn.str(stored, "c4").split(",");
		assertEquals(3, checkLists.length);
		assertTrue(checkLists[2].startsWith(StandIn.IMG + "up/"));
		assertFalse(standIn.sentInClear("/mobile1/means/stream2Image"));

		// Result code 300 makes the detail reload and show the new hospital and three pictures.
		shadowOf(detail).receiveResult(new Intent(detail, PersonalCenterEditRecordActivity.class), 300, null);
		waitFor(() -> images(detail, R.id.check_lists_horlistview) == 3);
		assertEquals("京西人民医院", text(detail, R.id.hospital_name_text));
	}

	@Test
	public void deletingAPictureRemovesItUnlessItIsAlreadyGone() {
		PersonalCenterRecordDetailActivity detail = openDetail(openRecords("13800000001"), 0);
		PersonalCenterEditRecordActivity edit = openEdit(detail);
		HorizontalListView checkLists = (HorizontalListView) edit.findViewById(R.id.check_list_hor_listview);
		// Deleting the first check-list picture leaves only 2.jpg in the stored c4.
		checkLists.getAdapter().getView(0, null, checkLists).findViewById(R.id.del_image_btn).performClick();
		waitFor(() -> "图片删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(SEED + "2.jpg", StandIn.str(record("1"), "c4"));
		assertEquals("1", text(edit, R.id.check_list_conut_change));

		// Back without other changes finishes at once, and the result code goes to the detail,
		// which reloads with one picture.
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		shadowOf(detail).receiveResult(new Intent(detail, PersonalCenterEditRecordActivity.class), shadowOf(edit).getResultCode(),
				null);
		waitFor(() -> images(detail, R.id.check_lists_horlistview) == 1);

		// Removed meanwhile on another device: the server refuses, the picture stays listed.
		edit = openEdit(detail);
		// c5 is emptied directly in standIn, so the server refuses to delete the case picture and
		// the screen reports the failure.
		record("1").addProperty("c5", "");
		HorizontalListView cases = (HorizontalListView) edit.findViewById(R.id.case_examination_hor_listview);
		cases.getAdapter().getView(0, null, cases).findViewById(R.id.del_image_btn).performClick();
		waitFor(() -> "图片删除失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRecordDatedWithoutDashesOpensForEditingAndBackAsksToSaveAnAddedPhoto() {
		// A date without dashes must still open in the edit screen.
		record("1").addProperty("c1", "20160302");
		PersonalCenterEditRecordActivity edit = openEdit(openDetail(openRecords("13800000001"), 0));
		edit.findViewById(R.id.check_list_btn).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// After adding a photo, back does not finish the screen but asks whether to save.
		edit.onBackPressed();
		assertFalse(edit.isFinishing());
		assertEquals("是否保存更改内容？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aPictureOfTheDetailOpensFullScreenFromItsOriginalAddress() {
		PersonalCenterRecordDetailActivity detail = openDetail(openRecords("13800000001"), 0);
		((HorizontalListView) detail.findViewById(R.id.case_examination_horlistview)).performItemClick(null, 0, 0);
		// The viewer gets the picture's stored address, SEED + "3.jpg", in its url extra.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(SEED + "3.jpg", intent.getStringExtra("url"));
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
		ImageViewTouch image = (ImageViewTouch) viewer.findViewById(R.id.image);
		waitFor(() -> image.getDrawable() instanceof FastBitmapDrawable);

		// the same picture at a secure web address
		intent.putExtra("url", SEED.replace("http://", "https://") + "3.jpg");
		ImageViewTouch secure = (ImageViewTouch) Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get().findViewById(R.id.image);
		waitFor(() -> secure.getDrawable() instanceof FastBitmapDrawable);
	}

	@Test
	public void theFormsRefuseMissingFieldsAndAFullPictureList() {
		Intent toBase = new Intent(RuntimeEnvironment.getApplication(), BaseDataActivity.class).putExtra("pid", "1")
				.putExtra("name", "王秀兰");
		login("13800000001");
		BaseDataActivity base = Robolectric.buildActivity(BaseDataActivity.class, toBase).setup().get();
		View next = title(base, R.id.phone_consult_titlebar).getRightText();
		// Each click reports only the first missing field, in the order hospital, department,
		// diagnosis, and no next screen starts.
		next.performClick();
		assertEquals("请填写医院", ShadowToast.getTextOfLatestToast());
		((EditText) base.findViewById(R.id.text_choice_hospital)).setText("京西人民医院");
		next.performClick();
		assertEquals("请填写就科室", ShadowToast.getTextOfLatestToast());
		((EditText) base.findViewById(R.id.text_choice_department)).setText("内分泌科");
		next.performClick();
		assertEquals("请填写初步诊断", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(base).getNextStartedActivity());

		// Five check-list pictures, the five the form's counter allows, so the add button refuses
		// with a toast instead of opening the picker.
		record("1").addProperty("c4", SEED + "1.jpg," + SEED + "2.jpg," + SEED + "4.jpg," + SEED + "5.jpg," + SEED + "6.jpg");
		PersonalCenterEditRecordActivity edit = openEdit(openDetail(openRecords("13800000001"), 0));
		shadowOf(edit).clearNextStartedActivities();
		edit.findViewById(R.id.check_list_btn).performClick();
		assertEquals("已达到上传上限", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.treat_hospital)).setText("");
		title(edit, R.id.titlebar).getRightText().performClick();
		waitFor(() -> "数据错误，保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("京华协和医院", StandIn.str(record("1"), "c2"));
	}

	@Test
	public void thePatientIconPicksAnotherPatientWhoseRecordsAreListed() {
		ListView list = openRecords("13800000001");
		assertEquals(1, list.getAdapter().getCount());
		host.get().findViewById(R.id.user_manage_icon).performClick();
		Intent pick = shadowOf(host.get()).getNextStartedActivityForResult().intent;
		PhoneChoiceUserActivity choice = Robolectric.buildActivity(PhoneChoiceUserActivity.class, pick).setup().get();
		ListView patients = (ListView) choice.findViewById(R.id.choice_user_listview);
		// User 1 has two patients. Item 1 picks the second one, and the choice screen finishes
		// with a result intent.
		waitFor(() -> patients.getAdapter() != null && patients.getCount() == 2);
		shadowOf(patients).performItemClick(1);
		assertTrue(choice.isFinishing());
		// The choice's result intent is passed to the host, which then lists that patient's
		// records.
		shadowOf(host.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
		waitFor(() -> list.getAdapter().getCount() == 0);
		// the chosen patient has no records yet, and a record added now is his
		waitFor(() -> host.get().findViewById(R.id.no_data_group).getVisibility() == View.VISIBLE);
		shadowOf(host.get()).clearNextStartedActivities();
		host.get().findViewById(R.id.add_new_record).performClick();
		// A new record is now started for patient "2", the chosen one.
		assertEquals("2", shadowOf(host.get()).getNextStartedActivity().getStringExtra("pid"));
	}

	@Test
	public void aUserWithoutPatientsIsAskedToAddOneFirst() {
		// User 2's only patient is removed, so the records screen has no patient.
		standIn.list("patients").remove(standIn.find("patients", "uid", "2"));
		ListView list = openRecords("13800000002");
		host.get().findViewById(R.id.add_new_record).performClick();
		assertEquals("请在用户管理中添加患者", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.get()).getNextStartedActivity());
		// The list was never given an adapter.
		assertNull(list.getAdapter());
	}
}
