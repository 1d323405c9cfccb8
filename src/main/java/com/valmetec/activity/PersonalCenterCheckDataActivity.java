/*
 * Loads one saved record by bill number and product type and shows its text fields and two
 * horizontal thumbnail strips, one built from the comma-separated "c4" string and one from "c5".
 * Tapping a thumbnail opens a full-screen pager over that strip, where entries can be deleted; a
 * deleted server image is also removed from the matching string on data. Local images picked
 * through LocalAlbum or LocalAlbums come back in onActivityResult into pictures or caseData.
 * saveRecord maps those files to paths in fileUploadHashMap and uploads each one; once every
 * upload has succeeded, the returned URLs are merged into c4/c5 and sent with saveData. Counts
 * kept in Constant and in the LocalImageHelper/LocalImageHelpers singletons are shared with the
 * album screens and are reset when the user leaves through the back key.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.FileUploadParams;
import com.byl.testdate.widget.WheelView;
import com.example.localalbum.common.LocalImageHelper;
import com.example.localalbum.common.LocalImageHelpers;
import com.example.localalbum.ui.LocalAlbum;
import com.example.localalbum.ui.LocalAlbums;
import com.example.localalbum.widget.AlbumViewPager;
import com.example.localalbum.widget.AlbumViewPagers;
import com.example.localalbum.widget.FilterImageView;
import com.example.localalbum.widget.MatrixImageView;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.Patient;
import com.valmetec.model.PatientData;
import com.valmetec.util.AppManager;
import com.valmetec.util.Bimp;
import com.valmetec.util.Utils;
import com.valmetec.view.LoadingDataView;
import com.valmetec.view.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the counters, delete icons, add icons and every
 * thumbnail, and its own single-tap listener for both pagers, so onClick tells sources apart by
 * view id or by container membership.
 */
public class PersonalCenterCheckDataActivity extends BaseActivity implements
		View.OnClickListener, MatrixImageView.OnSingleTapListener {
	private TitleBarView titleBar;

	private TextView treatHospital;
	private RelativeLayout treatDate_group;
	private TextView treatDepartment;
	private TextView treatTitle;
	private TextView symptom_content;
	private TextView doctor_help;
	/**
	 * Replaced on every detail response, so it is never null after construction. deleteImage and
	 * uploadImage rewrite its c4/c5 strings, and saveRecord sends them.
	 */
	private PatientData data = new PatientData();
	private InputMethodManager imm;
	private TextView mStartTime;
	/**
	 * False until the first tap on the first add icon. That tap sends list.size() as the existing
	 * count, and later taps send Constant.tupianshumu instead.
	 */
	boolean oneAdd;
	private ScrollView scrollview;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	ImageView delete;
	TextView mCountView;
	TextView mCountViewCaseData;
	/**
	 * Counts successful uploads in the current save; the final merge-and-save step runs only when
	 * it equals fileUploadHashMap.size().
	 */
	private int mCount = 0;
	View mHeaderBar;
	View mHeaderBar1;
	private ImageView add;
	private ImageView add1;
	/**
	 * Local files picked for the first strip and not yet uploaded. The pager shows them after the
	 * server images, so pager index i maps to pictures[i - lists.size()] once i passes the server
	 * entries.
	 */
	private List<LocalImageHelper.LocalFile> pictures = new ArrayList<LocalImageHelper.LocalFile>();
	private List<LocalImageHelpers.LocalFile> caseData = new ArrayList<LocalImageHelpers.LocalFile>();
	/**
	 * Key is a local file path, value is "c4" or "c5". Because keys are unique, a path picked
	 * twice is uploaded once, and the type from the last put wins.
	 */
	private HashMap<String, String> fileUploadHashMap = new HashMap<String, String>();
	private LayoutInflater inflater = null;
	private TextView picRemain;
	private TextView picRemain1;
	private LinearLayout picContainer;
	private LinearLayout picContainer1;
	HorizontalScrollView scrollViews;
	HorizontalScrollView scrollViews1;
	AbImageDownloader mAbImageDownloader;
	AlbumViewPager viewpager;
	AlbumViewPagers viewpagers;
	DisplayImageOptions options;
	/**
	 * Thumbnail edge length and right margin in pixels, taken from dimension resources in initData
	 * before any thumbnail is built.
	 */
	int size;
	int padding;
	View editContainer;
	View editContainer1;
	View pagerContainer;
	View pagerContainer1;
	private LoadingDataView loadingView;
	private String billno;
	private String product_type;

	ImageView caseDataDelete;
	/**
	 * Shared cursor over fileUploadHashMap entries, created in saveRecord and handed to
	 * uploadImageToService.
	 */
	private Iterator iterator;
	PopupWindow menuWindow;
	private Handler mHandler;
	Button tv_date;
	String cameraPath;
	int tupianshumu;
	private String type;

	private static final int PICK_PHOTO_IMAGE_1 = 201;
	private static final int PICK_PHOTO_IMAGE_2 = 202;
	private static final int PICK_PHOTO_IMAGE_3 = 203;
	private static final int CHANGE_RECORD_NEED_TO_SAVE = 200;// 你按病历需要保存
	private static final int CHANGE_IMAGE_NEED_TO_SAVE = 300;
	private static final String UPLOAD_MAX = "15";
	/**
	 * list holds the full-size URLs and lists holds the raw c4 entries. Both are split from the
	 * same string, so one index refers to the same image in each, and deletions remove that index
	 * from both.
	 */
	List<String> list;
	List<String> lists;

	/**
	 * Same pairing as list/lists, for the c5 string.
	 */
	List<String> caseDataList;
	List<String> caseDataLists;
	String fullSizePictures;
	String fullSizeCaseDataPictures;
	/**
	 * Raw "c4"/"c5" strings from the last detail response. The delete dialogs read their length,
	 * so they must be set by a successful load before a delete is confirmed.
	 */
	String c4;
	String c5;
	private TextView recordTitle;
	private String pmid;

	private String cookie;
	private String userid;
	private File fileName;
	private HorizontalScrollView otherHorlistview;
	private TextView changeCase;

	private TextView changeOther;
	/**
	 * Set to true in onActivityResult when the first or second album returns, and reset to false
	 * at the start of each detail response.
	 */
	boolean checkList = false;
	boolean listCaseData = false;
	boolean oneAdd1 = false;
	boolean showWhichViewPager = false;
	/**
	 * True while either pager is showing. onBackPressed then closes the pagers instead of leaving
	 * the screen.
	 */
	boolean backViewPager = false;
	private boolean isSave = false;
	/**
	 * Request parameters shared across the save path: saveRecord fills them, uploadImage
	 * overwrites c4/c5 with the merged lists, then saveData sends them.
	 */
	AbRequestParams params = new AbRequestParams();
	/**
	 * buffer collects returned URLs for c4 and buffer1 for c5, each followed by a comma. buffer2
	 * collects resolved local paths in getCheckList.
	 */
	StringBuffer buffer = new StringBuffer();
	StringBuffer buffer1 = new StringBuffer();
	StringBuffer buffer2 = new StringBuffer();
	int uploadedCount = 0;
	/**
	 * Keeps the first pager's counter as "current/total". Selecting position 2 of 5 pages gives
	 * "3/5", and with no adapter it shows "0/0".
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (viewpager.getAdapter() != null) {
				String text = new StringBuilder()
						.append(position + 1)
						.append("/")
						.append(viewpager.getAdapter().getCount()).toString();
				mCountView.setText(text);
			} else {
				mCountView.setText("0/0");
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	/**
	 * Same counter logic for the second pager and its own counter view.
	 */
	private ViewPager.OnPageChangeListener pageChangeListenerCaseData = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (viewpagers.getAdapter() != null) {
				String text = new StringBuilder()
						.append(position + 1)
						.append("/")
						.append(viewpagers.getAdapter().getCount()).toString();
				mCountViewCaseData.setText(text);
			} else {
				mCountViewCaseData.setText("0/0");
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	/**
	 * Scratch values that getCheckLists and getCaseDatas fill just before adding one entry to
	 * fileUploadHashMap.
	 */
	String filePath=null;
	String file_type=null;
	/**
	 * Order matters: the layout must be set before views are looked up, and size/padding must
	 * exist before the detail response builds thumbnails. The launching intent must carry extras
	 * with "billno" and "product_type", as showPersonalCenterPerfectData supplies; getExtras would
	 * return null otherwise.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadViewLayout();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(false)
				.showImageForEmptyUri(R.drawable.dangkr_no_picture_small)
				.showImageOnFail(R.drawable.dangkr_no_picture_small)
				.showImageOnLoading(R.drawable.dangkr_no_picture_small)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		findViewById();
		initData();
		Bundle bundle = getIntent().getExtras();
		billno = bundle.getString("billno");
		product_type=bundle.getString("product_type");
		getRecordDetail(billno,product_type);
		mCount = 0;
		setListener();
		
	}

	/**
	 * 获取病历详情
	 *
	 * @param billno
	 * @param type
	 */
	public void getRecordDetail(String billno,String type) {
		// The HTTP helper is created lazily, so any request method can run first.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(this);
		}
		// A fresh local parameter set for the query, separate from the shared params field used
		// for saving.
		AbRequestParams params = new AbRequestParams();
		params.put("billno", billno);
		params.put("type",type);
		
		mAbhttpUtil.post("http://mobileapi.clinic.example/mobile5/means/new_showmeans", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if (content == null || content.length() == 0) {
							return;
						}
						try {
							// Marks the strips as showing only server data until an album returns.
							checkList = false;
							listCaseData = false;
							JSONObject jobject = new JSONObject(content);
							Gson gson = new Gson();
							data = new PatientData();
							data = gson.fromJson(content, PatientData.class);
							// getString throws if either key is missing; the catch below then
							// leaves the strips and text fields untouched.
							c4 = jobject.getString("c4");
							c5 = jobject.getString("c5");
							// Removes the size marker to get full-size URLs, for example
							// "a_150X150.jpg,b_150X150.jpg" becomes "a.jpg,b.jpg". The unmodified
							// string is kept as well so deletions can match the raw entries.
							fullSizePictures = c4.replace("_150X150.", ".");
							fullSizeCaseDataPictures = c5.replace("_150X150.", ".");
							list = Utils.stringToList(fullSizePictures, ",");
							lists = Utils.stringToList(c4, ",");
							caseDataList = Utils.stringToList(
									fullSizeCaseDataPictures, ",");
							caseDataLists = Utils.stringToList(c5, ",");
							int n = 0;
							if (!"".equals(data.c4) && data.c4 != null) {
								// The flag is set and then read straight back, so this block runs
								// whenever data.c4 is non-empty; it ends with the flag cleared
								// again.
								LocalImageHelper.getInstance().setResultOk(true);
								if (LocalImageHelper.getInstance()
										.isResultOk()) {
									LocalImageHelper.getInstance()
											.setResultOk(false);
									List<LocalImageHelper.LocalFile> tempList = LocalImageHelper
											.getInstance().getCheckedItems();

									// Each full-size URL becomes a thumbnail inserted just before
									// the container's last existing child, so that child stays at
									// the end. The counter text and helper size are rewritten on
									// every pass, ending at list.size().
									for (n = 0; n < list.size(); n++) {
										LayoutParams params = new LayoutParams(size,
												size);
										params.rightMargin = padding;
										FilterImageView imageView = new FilterImageView(
												PersonalCenterCheckDataActivity.this);
										imageView.setLayoutParams(params);
										imageView
												.setScaleType(ScaleType.CENTER_CROP);
										mAbImageDownloader.display(imageView,
												list.get(n));
										imageView.setOnClickListener( PersonalCenterCheckDataActivity.this);
										picContainer.addView(imageView,
												picContainer.getChildCount() - 1);
										picRemain.setText(list.size() + "/15");
										LocalImageHelper.getInstance()
												.setCurrentSize(list.size());
									}
									tempList.clear();
									// Recorded so later album launches and the pager's
									// single-source branch know how many images the first strip
									// already holds.
									Constant.tupianshumu = list.size();
									LocalImageHelper.getInstance()
											.setCurrentSize(Constant.tupianshumu);
									// The 50 ms delay lets the new thumbnails be laid out before
									// scrolling, so fullScroll sees the full width and ends on the
									// newest item.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											scrollViews.fullScroll(ScrollView.FOCUS_RIGHT);
										}
									}, 50);
								}
							}
							if (!"".equals(data.c5) && data.c5 != null) {
								LocalImageHelpers.getInstance().setResultOk(true);
								if (LocalImageHelpers.getInstance()
										.isResultOk()) {
									LocalImageHelpers.getInstance()
											.setResultOk(false);
									List<LocalImageHelpers.LocalFile> tempList = LocalImageHelpers
											.getInstance().getCheckedItems();

									for (n = 0; n < caseDataList.size(); n++) {
										LayoutParams params = new LayoutParams(size,
												size);
										params.rightMargin = padding;
										FilterImageView imageView = new FilterImageView(
												PersonalCenterCheckDataActivity.this);
										imageView.setLayoutParams(params);
										imageView
												.setScaleType(ScaleType.CENTER_CROP);
										mAbImageDownloader.display(imageView,
												caseDataList.get(n));
										imageView.setOnClickListener( PersonalCenterCheckDataActivity.this);
										picContainer1.addView(imageView,
												picContainer1.getChildCount() - 1);
										picRemain1.setText(caseDataList.size()
												+ "/15");
										LocalImageHelpers.getInstance()
												.setCurrentSize(caseDataList.size());
									}
									tempList.clear();
									Constant.caseDataPicture = caseDataList.size();
									LocalImageHelpers.getInstance()
											.setCurrentSize(Constant.caseDataPicture);
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											scrollViews1.fullScroll(ScrollView.FOCUS_RIGHT);
										}
									}, 50);
								}
							}
							// Clears any selection left in either helper so it is not added again
							// by the next album result.
							LocalImageHelper.getInstance().getCheckedItems().clear();
							LocalImageHelpers.getInstance().getCheckedItems().clear();
							// Hospital and date are blanked when empty, while the other fields
							// keep their layout text when the response has no value.
							if (data.c2 != null && data.c2.length() != 0) {
								treatHospital.setText(data.c2);
							} else {
								treatHospital.setText("");
							}
							if (data.c3 != null && data.c3.length() != 0) {
								treatDepartment.setText(data.c3);
							}
							if (data.question != null && data.question.length() != 0) {
								doctor_help.setText(data.question);
							}
							if (data.c13 != null && data.c13.length() != 0) {
								treatTitle.setText(data.c13);
							}
							if (data.c9 != null && data.c9.length() != 0) {
								symptom_content.setText(data.c9);
							}
							if (data.c1 != null && data.c1.length() != 0) {
								mStartTime.setText(data.c1);
							} else {
								mStartTime.setText("");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onStart() {
						// Hides the form and shows the loading state while the request runs.
						// onFinish shows it again whether the call succeeded or failed.
						scrollview.setVisibility(View.GONE);
						loadingView.setCommentMessage(getString(R.string.loading_data_label));
						loadingView.setStatus(0);
						super.onStart();
					}
					@Override
					public void onFinish() {
						super.onFinish();
						scrollview.setVisibility(View.VISIBLE);
						loadingView.setStatus(2);
					}
				});
	}
	@Override
	protected void findViewById() {
		// Overrides the base hook that binds views. The add icons are hidden and both delete icons
		// start invisible, but their click listeners stay wired.
		mAbImageDownloader = new AbImageDownloader(this);
		picRemain = (TextView) findViewById(R.id.post_pic_remain);
		picRemain1 = (TextView) findViewById(R.id.post_pic_remain1);
		add = (ImageView) findViewById(R.id.post_add_pic);
		add1 = (ImageView) findViewById(R.id.post_add_pic1);
		add.setVisibility(View.GONE);
		add1.setVisibility(View.GONE);
		picContainer = (LinearLayout) findViewById(R.id.post_pic_container);
		picContainer1 = (LinearLayout) findViewById(R.id.post_pic_container1);
		scrollViews = (HorizontalScrollView) findViewById(R.id.post_scrollview);
		scrollViews1 = (HorizontalScrollView) findViewById(R.id.post_scrollview1);
		viewpager = (AlbumViewPager) findViewById(R.id.albumviewpager);
		viewpagers = (AlbumViewPagers) findViewById(R.id.albumviewpagers);
		mCountView = (TextView) findViewById(R.id.header_bar_photo_count);
		mCountViewCaseData = (TextView) findViewById(R.id.header_bar_photo_count1);
		mHeaderBar = (View) findViewById(R.id.album_item_header_bar);
		mHeaderBar1 = (View) findViewById(R.id.album_item_header_bars);
		delete = (ImageView) findViewById(R.id.header_bar_photo_delete);
		delete.setVisibility(View.INVISIBLE);
		caseDataDelete = (ImageView) findViewById(R.id.header_bar_photo_delete1);
		caseDataDelete.setVisibility(View.INVISIBLE);
		editContainer = (View) findViewById(R.id.post_edit_container);
		editContainer1 = (View) findViewById(R.id.post_edit_container1);

		pagerContainer = (View) findViewById(R.id.pagerview);
		pagerContainer1 = (View) findViewById(R.id.pagerviews);
		loadingView = (LoadingDataView) findViewById(R.id.order_loading_view);
		mStartTime = (TextView) findViewById(R.id.treate_date);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.scrollTo(0, 0);
		treatDate_group = (RelativeLayout) findViewById(R.id.treat_date_group);
		treatHospital = (TextView) findViewById(R.id.treat_hospital);
		// A TextView must be focusable in touch mode for requestFocus to take effect while the
		// screen is being touched, so both flags are set before focus is requested.
		treatHospital.setFocusable(true);
		treatHospital.setFocusableInTouchMode(true);
		treatHospital.requestFocus();
		treatHospital.requestFocusFromTouch();
		treatDepartment = (TextView) findViewById(R.id.treat_department);
		treatTitle = (TextView) findViewById(R.id.treat);
		// Same view as scrollViews, looked up a second time under another name.
		otherHorlistview = (HorizontalScrollView) findViewById(R.id.post_scrollview);

		titleBar = (TitleBarView) findViewById(R.id.titlebar);

		symptom_content = (TextView) findViewById(R.id.symptom_content);
		doctor_help = (TextView) findViewById(R.id.doctor_help);
		viewpager.setOnPageChangeListener(pageChangeListener);
		viewpager.setOnSingleTapListener(this);
		viewpagers.setOnPageChangeListener(pageChangeListenerCaseData);
		viewpagers.setOnSingleTapListener(this);
		mCountView.setOnClickListener(this);
		mCountViewCaseData.setOnClickListener(this);
		delete.setOnClickListener(this);
		caseDataDelete.setOnClickListener(this);

		titleBar.setTitle("查看历史就诊资料");
		// The title-bar back arrow only resets Constant.tupianshumu before finishing. The system
		// back path in onBackPressed also resets caseDataPicture and clears both helper
		// selections.
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				Constant.tupianshumu = 0;
				finish();
			}
		});
	}
	protected void judge() {
		// One-button alert whose button only dismisses it, shown with a fixed validation message.
		new AlertDialog.Builder(PersonalCenterCheckDataActivity.this)
				.setTitle("前四项不能为空！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_personal_center_check_data);
	}

	@Override
	protected void setListener() {
		// Only the date row is registered here; onClick has no case for its id, so a tap on it
		// reaches the default branch, which ignores views that are not FilterImageView.
		treatDate_group.setOnClickListener(this);
	}


	protected void judge2() {
		// Same one-button alert pattern with a length-rule message.
		new AlertDialog.Builder(PersonalCenterCheckDataActivity.this)
				.setTitle("当前症状和医生帮助内容字数应该大于等于20且小于1000")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).create().show();

	}

	public void saveRecord() {
		// Builds the save request from the current field text and the current data values, then
		// either uploads the picked images first or saves at once.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		params.put("pmid", data.pmid);
		params.put("cookie", Constant.userInfo.getCookie());
		params.put("c2", treatHospital.getText().toString());
		// Converts the shown date text to a dashed form. For example, "X年Y月Z日 hh:mm" becomes
		// "X-Y-Z hh:mm": spaces are removed before 日 is replaced, so the only space left is the
		// one that 日 becomes.
		params.put(
				"c1",
				mStartTime.getText().toString().replace("年", "-")
						.replace("月", "-").replace(" ", "").replace("日", " "));
		params.put("c3", treatDepartment.getText().toString());
		params.put("c13", treatTitle.getText().toString());
		params.put("pmid_title", data.pmid_title);
		params.put("c9", symptom_content.getText().toString());

		params.put("billno", billno);
		params.put("question", doctor_help.getText().toString());

		// These already reflect any deletions made through deleteImage. When uploads run,
		// uploadImage replaces both with the merged lists before saving.
		params.put("c4", data.c4);
		params.put("c5", data.c5);
		params.put("type", product_type);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Closes the soft keyboard for both long text fields before the screen may finish.
		imm.hideSoftInputFromWindow(doctor_help.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(symptom_content.getWindowToken(), 0);
		// The three reachable branches differ only in which picked list is turned into map
		// entries. mCount is reset before each upload round so the completion check counts only
		// this save's successes.
		if (pictures.size() > 0 && caseData.size() > 0) {
			getCheckList();
			mCount = 0;
			getCaseData();
			iterator = fileUploadHashMap.entrySet().iterator();
			mCount = 0;
			uploadImageToService(iterator);
		} else if (caseData.size() > 0 && pictures.size() <= 0) {
			getCaseData();
			iterator = fileUploadHashMap.entrySet().iterator();
			mCount = 0;
			uploadImageToService(iterator);
		} else if (pictures.size() > 0 && caseData.size() <= 0) {

			getCheckList();
			iterator = fileUploadHashMap.entrySet().iterator();
			mCount = 0;
			uploadImageToService(iterator);
		} else if (pictures.size() <= 0 && caseData.size() <= 0) {
			// With nothing to upload, the save request is sent and the screen finishes without
			// waiting for its response; the listener's callbacks still run afterwards.
			saveData(params);
			removeProgressDialog();
			finish();
		} else {
			removeProgressDialog();
			finish();
		}
	}

	public void saveData(AbRequestParams params) {
		// Response "state" "201" means saved and shows nothing, "-202" and any other state each
		// show an error toast, and unparsable content shows a connection toast. onFinish dismisses
		// the progress dialog in every case.
		mAbhttpUtil.post("http://mobileapi.clinic.example/mobile5/means/new_upload_means", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if (content == null || content.length() == 0) {
							return;
						}
						try {
							JSONObject jobject = new JSONObject(content);
							if ("201".equals(jobject.getString("state"))) { // 保存成功
							} else if ("-202".equals(jobject.getString("state"))) {
								showToast("就诊记录ID为空，保存失败");
							} else {
								Log.i("ceshi",
										"此处得到的状态"
												+ jobject.getString("state"));
								Log.i("ceshi", "此处得到的字符串" + content);
								Log.i("ceshi", "此处得到的订单号" + billno);

								showToast("数据错误，保存失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("连接服务器失败1，请稍后重试");
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
										  Throwable error) {
						super.onFailure(statusCode, content, error);
						Toast.makeText(PersonalCenterCheckDataActivity.this,
								"连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 查看晒出个人中心完善资料页面
	 */
	public static void showPersonalCenterPerfectData(Context mContext,
													 PatientData patientData, Patient patient, String billno, String product_type) {
		// onCreate reads only the two strings from this bundle; the two serializable extras are
		// carried along as well.
		Intent mIntent = new Intent(mContext,
				PersonalCenterCheckDataActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("patientdata", patientData);
		mBundle.putSerializable("patient", patient);
		mBundle.putString("billno", billno);
		mBundle.putString("product_type", product_type);
		mIntent.putExtras(mBundle);
		mContext.startActivity(mIntent);
	}

	@Override
	public void onBackPressed() {
		// Leaving the screen resets both shared image counters and clears both helper selections,
		// so the album screens start from zero next time.
		if (!backViewPager) {
			super.onBackPressed();
			Constant.tupianshumu = 0;
			Constant.caseDataPicture = 0;
			AppManager.getAppManager().finishActivity(activity);
			LocalImageHelper.getInstance().getCheckedItems().clear();
			LocalImageHelpers.getInstance().getCheckedItems().clear();
		} else {
			// While a pager is open, back closes the pagers instead of leaving the screen.
			hideViewPager();
			caseDataHideViewPager();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through onBackPressed and consumed; any other key returns false without
		// going to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return false;
	}

	public List<String> getArrayList() {
		// Always returns a new empty list.
		List<String> tempList = new ArrayList<String>();

		return tempList;
	}

	/**
	 * c4,c5删除时调用
	 *
	 * @param del_image
	 * @param imageType
	 */
	public void deleteImage(String del_image, String imageType) {

		// Removes one raw entry from data.c4 or data.c5 and joins the rest back with commas.
		// Callers pass the raw value from lists or caseDataLists, because the full-size URL would
		// not match. imageType must be non-null.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		if (imageType.equals("c4")) {
			List<String> delList = new ArrayList<String>();
			String[] parts = data.c4.split(",");
			for (String string : parts) {
				delList.add(string);
			}

			// List.remove(Object) drops only the first equal entry, so a duplicated URL loses just
			// one copy.
			if (delList != null && delList.contains(del_image)) {
				delList.remove(del_image);
			}

			StringBuffer bf = new StringBuffer();

			for (int i = 0; i < delList.size(); i++) {
				bf.append(delList.get(i));
				bf.append(",");
			}
			// Trims the trailing comma. For example, "a,b,c" minus "b" gives "a,c," and then
			// "a,c"; removing the only entry leaves an empty buffer, so the string becomes "".
			if (bf.length() > 1) {
				data.c4 = (String) bf.toString().subSequence(0,
						bf.length() - 1);
			} else {
				data.c4 = bf.toString();
			}
		} else if (imageType.equals("c5")) {
			List<String> delList = new ArrayList<String>();
			String[] parts = data.c5.split(",");
			for (String string : parts) {
				delList.add(string);
			}

			if (delList != null && delList.contains(del_image)) {
				delList.remove(del_image);
			}

			StringBuffer bf = new StringBuffer();
			for (int i = 0; i < delList.size(); i++) {
				bf.append(delList.get(i));
				bf.append(",");
			}
			if (bf.length() > 1) {
				data.c5 = (String) bf.toString().subSequence(0,
						bf.length() - 1);
			} else {
				data.c5 = bf.toString();
			}
		}


	}
	/**
	 * Drains the iterator, starting one upload per entry. Each post is asynchronous, so every
	 * request is sent before any response arrives.
	 */
	public void uploadImageToService(Iterator iterator) {
		while (iterator != null && iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			uploadImage((String) entry.getKey(), (String) entry.getValue());
		}
	}
	/**
	 * 压缩并上传一张图片，全部上传完成后保存资料
	 */
	public void uploadImage(final String filePath, final String file_type) {
		// Compresses one local image, posts it with the user id, and records the returned URL
		// under its "c4" or "c5" type. The upload that brings mCount to the map size merges the
		// lists, saves, and closes the screen.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		userid = Constant.userInfo.getUid();
		pmid = data.pmid;
		cookie = Constant.userInfo.getCookie();
		// Default file if compression throws: the last path stored in Constant.tudiz, not
		// filePath.
		File file = new File(Constant.tudiz);
		try {
			file = Bimp.compressImage(Bimp.revitionImageSize(filePath));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileUploadParams paramsFile = new FileUploadParams(file, null);

		mAbhttpUtil
				.post("http://image.clinic.example/upimg_api.php?userid=" + userid + "&file_type=.jpg",
						paramsFile, new AbStringHttpResponseListener() {
							@Override
							public void onSuccess(int statusCode,
												  String content) {
								super.onSuccess(statusCode, content);
								if (content == null || content.length() == 0) {
									return;
								}
								try {
									// uploadedCount counts every non-empty response, while mCount
									// below counts only those whose state is "201".
									uploadedCount++;
									JSONObject jobject = new JSONObject(content);
									if ("201".equals(jobject.getString("state"))) { // 保存成功
										if (file_type == "c4") {
											buffer = buffer.append(jobject
													.getString("img_url")
													+ ",");
										} else if (file_type == "c5") {
											buffer1 = buffer1
													.append(jobject
															.getString("img_url")
															+ ",");
										}

										mCount++;
										// Merges new URLs ahead of existing ones. For example,
										// with uploads returning u1 and u2 and data.c4 "a,b",
										// buffer becomes "u1,u2,a,b", which has no trailing comma
										// to trim. With data.c4 "" it becomes "u1,u2," and the
										// else branch trims it to "u1,u2".
										if (mCount == fileUploadHashMap.size()) {

											buffer.append(data.c4);
											buffer1.append(data.c5);
											if (data.c4 != null && data.c4.length() != 0) {
												if (buffer.lastIndexOf(",") > (buffer
														.length() - 2)) {
													buffer.delete(
															buffer.length() - 1,
															buffer.length());
												}
											} else {
												if (buffer != null && buffer.length() != 0) {
													buffer.delete(buffer.length() - 1,
															buffer.length());
												}
											}
											if (data.c5 != null && data.c5.length() != 0) {
												if (buffer1.lastIndexOf(",") > (buffer1
														.length() - 1)) {
													buffer1.delete(
															buffer1.length() - 1,
															buffer1.length());
												}
											} else {
												if (buffer1 != null && buffer1.length() != 0) {
													buffer1.delete(buffer1.length() - 1,
															buffer1.length());
												}
											}
											// The merged strings replace data's values and the
											// shared params, then the save runs and the result
											// code tells the caller that images changed.
											data.c4 = buffer.toString();
											data.c5 = buffer1.toString();
											params.put("c4", data.c4);
											params.put("c5", data.c5);
											saveData(params);
											removeProgressDialog();
											setResult(CHANGE_IMAGE_NEED_TO_SAVE);
											finish();
										} else {
											uploadImageToService(iterator);

										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								// Dismisses the progress dialog only after the last expected
								// success, so earlier finishes leave it showing.
								if (mCount == fileUploadHashMap.size()) {
									removeProgressDialog();
								}
							}

							@Override
							public void onFailure(int statusCode,
												  String content, Throwable error) {
								// 刷新失败，也同样放开等待操作
								isSave = false;
								Toast.makeText(PersonalCenterCheckDataActivity.this,
										"连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();

							}
						});

	}


	/**
	 * 拼接字符串用来保存数据
	 *
	 * @param list
	 * @return
	 */

	public static String listToString(List list) {
		// Joins the items with commas and no trailing comma, for example [a, b, c] gives "a,b,c";
		// a null or empty list gives "".
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i < list.size() - 1) {
					sb.append(list.get(i) + ",");
				} else {
					sb.append(list.get(i));
				}
			}
		}
		return sb.toString();
	}

	private void initData() {
		// getDimension returns pixels, which the cast truncates to int for LayoutParams.
		size = (int) getResources().getDimension(R.dimen.dim160);
		padding = (int) getResources().getDimension(R.dimen.dim20);
	}

	@Override
	public void onClick(View view) {
		// Shared loop index for the default branch.
		int i;
		switch (view.getId()) {
			case R.id.header_bar_photo_count:
				hideViewPager();
				break;

			case R.id.header_bar_photo_delete:
				// The index is captured before the dialog opens, so the confirm handler acts on
				// the page that was showing when delete was tapped.
				final int index = viewpager.getCurrentItem();
				new AlertDialog.Builder(PersonalCenterCheckDataActivity.this)
						.setTitle("删除图片")
						.setMessage("确定删除这张图片吗？")
						.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														 int arg1) {
										// First strip with server images. An index past the server
										// entries removes a picked file; for example, with 3
										// server entries and 2 picks, index 4 removes pictures[1].
										// A smaller index removes the server entry from data.c4
										// and from both URL lists.
										if (c4.length() > 0) {
											if (pictures.size() > 0) {
												if (index >= lists.size()) {
													pictures.remove(index
															- lists.size());
												} else {
													deleteImage(
															lists.get(index),
															"c4");
													lists.remove(index);
													list.remove(index);
												}
												if (list.size() == 0 && pictures.size() == 0) {
													hideViewPager();

												}

												// Thumbnails were added server-first and then picks
												// in the same order as the pager, so the child at
												// the pager index is the matching thumbnail.
												picContainer.removeView(picContainer
														.getChildAt(index));
												picRemain.setText(list.size()
														+ pictures.size()
														+ "/15");
												mCountView.setText(viewpager
														.getCurrentItem()
														+ 1
														+ "/"
														+ (list.size()+pictures.size()));
												viewpager.getAdapter()
														.notifyDataSetChanged();
												LocalImageHelper.getInstance()
														.setCurrentSize(pictures
																.size());
											} else {

												// No picked files: only server entries can be
												// deleted, and the pager closes when the last one
												// goes.
												deleteImage(lists.get(index), "c4");
												lists.remove(index);
												list.remove(index);
												if (list.size() == 0) {
													hideViewPager();

												}

												picContainer.removeView(picContainer
														.getChildAt(index));
												picRemain.setText(list.size()+"/15");
												mCountView.setText(viewpager
														.getCurrentItem()
														+ 1
														+ "/"
														+ list.size());
												viewpager.getAdapter()
														.notifyDataSetChanged();
												LocalImageHelper.getInstance()
														.setCurrentSize(list.size());
											}
										} else {
											// No server images: the index maps straight into
											// pictures.
											if (pictures.size() > 0) {
												pictures.remove(index);
												if (pictures.size() == 1) {
													hideViewPager();

												}
												picContainer.removeView(picContainer
														.getChildAt(index));
												picRemain.setText(pictures.size()
														+ "/15");
												mCountView.setText(viewpager
														.getCurrentItem()
														+ 1
														+ "/"
														+ pictures.size());
												viewpager.getAdapter()
														.notifyDataSetChanged();
												LocalImageHelper.getInstance()
														.setCurrentSize(pictures
																.size());
											}
										}

									}
								})
						.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														 int arg1) {
										dialog.dismiss();

									}
								}).create().show();
				break;
			case R.id.header_bar_photo_count1:
				caseDataHideViewPager();
				break;
			case R.id.header_bar_photo_delete1:
				final int indexs = viewpagers.getCurrentItem();

				new AlertDialog.Builder(PersonalCenterCheckDataActivity.this)
						.setTitle("删除图片")
						.setMessage("确定删除这张图片吗？")
						.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														 int arg1) {
										// Second strip, same index mapping as above: an index at
										// or past caseDataLists.size() removes a picked file, and
										// a smaller one removes a server entry through deleteImage
										// with "c5".
										if (c5.length() > 0) {
											if (caseData.size() > 0) {
												if (indexs >= caseDataLists.size()) {
													caseData.remove(indexs
															- caseDataLists.size());
												} else {
													deleteImage(
															caseDataLists
																	.get(indexs),
															"c5");
													caseDataLists.remove(indexs);
													caseDataList.remove(indexs);
												}

												if (caseDataList.size() == 0
														&& caseData.size() == 0) {
													caseDataHideViewPager();
												}

												picContainer1.removeView(picContainer1
														.getChildAt(indexs));
												picRemain1.setText(caseDataList
														.size()
														+ caseData.size() + "/15");
												mCountViewCaseData
														.setText(viewpagers
																.getCurrentItem()
																+ 1
																+ "/"
																+ (caseDataList.size()+caseData.size()));
												viewpagers.getAdapter()
														.notifyDataSetChanged();
												LocalImageHelpers.getInstance()
														.setCurrentSize(caseData
																.size());
											} else {

												deleteImage(caseDataLists
														.get(indexs), "c5");
												caseDataLists.remove(indexs);
												caseDataList.remove(indexs);
												if (caseDataList.size() == 0) {
													caseDataHideViewPager();

												}

												picContainer1.removeView(picContainer1
														.getChildAt(indexs));
												picRemain1.setText(caseDataList.size()
														+ "/15");
												mCountViewCaseData
														.setText(viewpagers
																.getCurrentItem()
																+ 1
																+ "/"
																+ caseDataList.size());
												viewpagers.getAdapter()
														.notifyDataSetChanged();
												LocalImageHelpers.getInstance()
														.setCurrentSize(caseDataList
																.size());
											}
										} else {
											if (caseData.size() > 0) {
												caseData.remove(indexs);
												if (caseData.size() == 0) {
													caseDataHideViewPager();
												}
												picContainer1.removeView(picContainer1
														.getChildAt(indexs));
												picRemain1.setText(caseData.size()
														+ "/15");
												mCountViewCaseData
														.setText(viewpagers
																.getCurrentItem()
																+ 1
																+ "/"
																+ caseData.size());
												viewpagers.getAdapter()
														.notifyDataSetChanged();
												LocalImageHelpers.getInstance()
														.setCurrentSize(caseData
																.size());
											}
										}

									}
								})
						.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														 int arg1) {
										dialog.dismiss();
									}
								}).create().show();
				break;
			// 病历读取
			case R.id.post_add_pic:
				// Sets the shared flag so onActivityResult puts the returned images into the first
				// strip; both albums use request code 2. "shumu" tells the album how many images
				// are already present: list.size() on first use (0 when the full-size string is
				// empty), Constant.tupianshumu afterwards.
				Constant.upload_pictures = true;
				Intent intentTemp = new Intent(this, LocalAlbum.class);
				if (!oneAdd) {

					oneAdd = true;
					if(fullSizePictures.equals("")){
						intentTemp.putExtra("shumu",0);
					}else {

						intentTemp.putExtra("shumu", list.size());
					}
				} else {
					intentTemp.putExtra("shumu", Constant.tupianshumu);

				}
				startActivityForResult(intentTemp, 2);
				break;
			// 就诊资料
			case R.id.post_add_pic1:
				// Clears the shared flag so the result goes to the second strip; the count logic
				// mirrors the first add icon.
				Constant.upload_pictures = false;
				Intent intent1Temp = new Intent(this, LocalAlbums.class);
				if (!oneAdd1) {
					oneAdd1 = true;
					if(fullSizeCaseDataPictures.equals("")){
						intent1Temp.putExtra("caseDataNumber", 0);

					}else {
						intent1Temp.putExtra("caseDataNumber", caseDataList.size());
					}
				} else {
					intent1Temp.putExtra("caseDataNumber", Constant.caseDataPicture);
				}
				startActivityForResult(intent1Temp, 2);
				break;


			default: {
				// A thumbnail tap opens the pager whose container holds that view, at its child
				// index. Both containers are scanned, but a view sits in only one of them.
				if (view instanceof FilterImageView) {
					for (i = 0; i < picContainer.getChildCount(); i++) {
						if (view == picContainer.getChildAt(i)) {
							showViewPager(i);
						}
					}
					for (i = 0; i < picContainer1.getChildCount(); i++) {
						if (view == picContainer1.getChildAt(i)) {
							showCaseDataViewPager(i);
						}
					}
				}
			}
			break;
		}
	}

	private void showViewPager(int index) {
		// Picks an adapter by what the strip holds. Server only, for example 3 URLs and no picks,
		// gives "i+1/3". Server plus picks, for example 3 and 2, gives a combined adapter and
		// "i+1/5". Exactly one server URL with picks shows only the picks and takes its total from
		// Constant.tupianshumu. If both lists are empty, the previous adapter is kept.
		backViewPager = true;
		pagerContainer1.setVisibility(View.GONE);
		pagerContainer.setVisibility(View.VISIBLE);
		editContainer.setVisibility(View.GONE);
		if (list.size() == 1 && pictures.size() !=0) {
			viewpager.setAdapter(viewpager. new LocalViewPagerAdapter(pictures));
			mCountView.setText(index + 1 + "/" + Constant.tupianshumu);
		} else if (pictures.size() == 0 &&list.size()!=0) {
			viewpager.setAdapter(viewpager.new ViewPagerAdapter (list)) ;
			mCountView.setText(index + 1 + "/" + list.size());
		} else if (list.size()!=1 && pictures.size()!=0){

			viewpager.setAdapter(viewpager.new ViewPagersAdapter (list,pictures)) ;
			mCountView.setText(index + 1 + "/" + (pictures.size() + list.size()));
		}
		viewpager.setCurrentItem(index);
		// Entry animation: scales from 90% to full size around the container's centre while fading
		// in from 10% opacity, both over 200 ms.
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(0.9f, 1, 0.9f, 1,
				pagerContainer.getWidth() / 2, pagerContainer.getHeight() / 2);
		scale.setDuration(200);
		set.addAnimation(scale);
		AlphaAnimation alpha = new AlphaAnimation(0.1f, 1f);
		alpha.setDuration(200);
		set.addAnimation(alpha);
		pagerContainer.startAnimation(set);
	}

	private void showCaseDataViewPager(int index) {
		// Same adapter choice and animation as showViewPager, applied to the second strip's lists
		// and its own counter.
		backViewPager = true;
		pagerContainer1.setVisibility(View.VISIBLE);
		pagerContainer.setVisibility(View.GONE);
		editContainer1.setVisibility(View.GONE);
		if (caseDataList.size() == 1&&caseData.size()!=0) {
			viewpagers.setAdapter(viewpagers. new LocalViewPagerAdapter(caseData));
			mCountViewCaseData.setText(index + 1 + "/" + Constant.caseDataPicture);
		} else if (caseData.size() == 0&&caseDataList.size()!=0) {
			viewpagers.setAdapter(viewpagers.new ViewPagerAdapter (caseDataList)) ;
			mCountViewCaseData.setText(index + 1 + "/" + caseDataList.size());
		} else if (caseDataList.size()!=1 && caseData.size()!=0){
			viewpagers.setAdapter(viewpagers.new ViewPagersAdapter (caseDataList,caseData)) ;
			mCountViewCaseData.setText(index + 1 + "/" + (caseData.size() + caseDataList.size()));
		}
		viewpagers.setCurrentItem(index);
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(0.9f, 1, 0.9f, 1,
				pagerContainer1.getWidth() / 2, pagerContainer1.getHeight() / 2);
		scale.setDuration(200);
		set.addAnimation(scale);
		AlphaAnimation alpha = new AlphaAnimation(0.1f, 1f);
		alpha.setDuration(200);
		set.addAnimation(alpha);
		pagerContainer1.startAnimation(set);
	}

	private void hideViewPager() {
		// Clears the back-key flag and shows the edit container again, with the reverse scale and
		// fade.
		backViewPager = false;
		pagerContainer.setVisibility(View.GONE);
		editContainer.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1, 0.9f, 1, 0.9f,
				pagerContainer.getWidth() / 2, pagerContainer.getHeight() / 2);
		scale.setDuration(200);
		set.addAnimation(scale);
		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		alpha.setDuration(200);
		set.addAnimation(alpha);
		pagerContainer.startAnimation(set);
	}

	private void caseDataHideViewPager() {
		backViewPager = false;
		pagerContainer1.setVisibility(View.GONE);
		editContainer1.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1, 0.9f, 1, 0.9f,
				pagerContainer1.getWidth() / 2, pagerContainer1.getHeight() / 2);
		scale.setDuration(200);
		set.addAnimation(scale);
		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		alpha.setDuration(200);
		set.addAnimation(alpha);
		pagerContainer1.startAnimation(set);
	}

	@Override
	public void onSingleTap() {

		hideViewPager();
		caseDataHideViewPager();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent mIntent) {
		// Both albums return with request code 2, so Constant.upload_pictures decides the target
		// strip; resultCode is not checked. Images are added only when the album helper reports a
		// result, which is then cleared.
		switch (requestCode) {
			case 2:
				if (Constant.upload_pictures) {
					checkList = true;
					if (LocalImageHelper.getInstance().isResultOk()) {
						LocalImageHelper.getInstance().setResultOk(false);
						List<LocalImageHelper.LocalFile> tempList = LocalImageHelper
								.getInstance().getCheckedItems();

						// Each picked file gets a thumbnail loaded from its thumbnail URI with the
						// memory-only options, rotated to its recorded orientation, and appended
						// to pictures so pager indexes stay in step with the strip.
						for (int n = 0; n < tempList.size(); n++) {
							LayoutParams params = new LayoutParams(size,
									size);
							params.rightMargin = padding;
							FilterImageView imageView = new FilterImageView(
									PersonalCenterCheckDataActivity.this);
							imageView.setLayoutParams(params);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							ImageLoader.getInstance().displayImage(
									tempList.get(n).getThumbnailUri(),
									new ImageViewAware(imageView), options);
							imageView.setRotation(tempList.get(n)
											.getOrientation());

							imageView
									.setOnClickListener(PersonalCenterCheckDataActivity.this);
							pictures.add(tempList.get(n));
							picContainer.addView(imageView,
									picContainer.getChildCount() - 1);
							picRemain.setText(Constant.tupianshumu + "/15");
							LocalImageHelper.getInstance().setCurrentSize(
									Constant.tupianshumu);
						}
						tempList.clear();
						LocalImageHelper.getInstance().setCurrentSize(
								Constant.tupianshumu);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								scrollViews.fullScroll(ScrollView.FOCUS_RIGHT);
							}
						}, 50);

					}
					LocalImageHelper.getInstance().getCheckedItems().clear();
				} else {
					// Second strip: the same steps, storing the picked files in caseData and the
					// thumbnails in picContainer1.
					listCaseData = true;
					if (LocalImageHelpers.getInstance().isResultOk()) {
						LocalImageHelpers.getInstance().setResultOk(false);
						List<LocalImageHelpers.LocalFile> tempList = LocalImageHelpers
								.getInstance().getCheckedItems();

						for (int n = 0; n < tempList.size(); n++) {
							LayoutParams params = new LayoutParams(size,
									size);
							params.rightMargin = padding;
							FilterImageView imageView = new FilterImageView(
									PersonalCenterCheckDataActivity.this);
							imageView.setLayoutParams(params);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							ImageLoader.getInstance().displayImage(
									tempList.get(n).getThumbnailUri(),
									new ImageViewAware(imageView), options);
							imageView.setRotation(tempList.get(n)
											.getOrientation());

							imageView
									.setOnClickListener(PersonalCenterCheckDataActivity.this);
							caseData.add(tempList.get(n));
							picContainer1.addView(imageView,
									picContainer1.getChildCount() - 1);
							picRemain1.setText(Constant.caseDataPicture + "/15");
							LocalImageHelper.getInstance().setCurrentSize(
									Constant.caseDataPicture);
						}
						tempList.clear();
						LocalImageHelpers.getInstance().setCurrentSize(
								Constant.caseDataPicture);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								scrollViews1.fullScroll(ScrollView.FOCUS_RIGHT);
							}
						}, 50);
					}
					LocalImageHelper.getInstance().getCheckedItems().clear();

				}
				break;

			default:
				break;
		}
	}

	/**
	 * 获取绝对路径
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getRealFilePath(final Context context, final Uri uri ) {
		// Turns a URI into a file path: no scheme or a file scheme returns the path part, and a
		// content scheme reads the DATA column of the first row and then closes the cursor. A null
		// URI, any other scheme, or an empty query result returns null.
		if ( null == uri ) return null;
		final String scheme = uri.getScheme();
		String data = null;
		if ( scheme == null )
			data = uri.getPath();
		else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
			data = uri.getPath();
		} else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{ MediaStore.Images.ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
					if ( index > -1 ) {
						data = cursor.getString( index );
					}
				}
				cursor.close();
			}
		}
		return data;
	}
	public void getCheckLists() {
		// Registers Constant.tudiz as a "c4" upload. A null path adds nothing, and a path already
		// in the map has its type overwritten.
		if (data != null) {
			filePath =  Constant.tudiz;
		}
		file_type = "c4";
		if(filePath!=null){
		fileUploadHashMap.put(filePath, file_type);
		}
	}


	public void getCaseDatas() {
		// Registers Constant.tudiz as a "c5" upload. saveRecord calls the c4 collection first, so
		// a path present in both strips ends up typed "c5".
		if (data != null) {
			filePath =  Constant.tudiz;
		}
		file_type = "c5";
		if(filePath!=null){
		fileUploadHashMap.put(filePath, file_type);
		}
	}

	public void getCheckList() {
		// buffer2 is not reset between files, so each pass re-registers every path so far. With p1
		// then p2, the first pass puts p1 and the second puts p1 again and p2; the map keeps one
		// entry per path. Constant.tudiz is left holding the last path.
		for (LocalImageHelper.LocalFile file : pictures) {	//获得选中图片的信息
			String uri = file.getOriginalUri();
			Uri ur = Uri.parse(uri);
			if(pictures.size()!=0) {
				Constant.tudiz = getRealFilePath(this, ur);
				buffer2 = buffer2.append(Constant.tudiz + ",");
				StringBuffer sb = new StringBuffer(buffer2.toString());
				// An empty resolved path leaves a doubled comma, for example "p1,,", which this
				// step collapses to "p1," before the trailing comma is cut.
				if (',' == sb.charAt(sb.length() - 2))
					sb = sb.deleteCharAt(sb.length() - 2);
				sb.delete(sb.lastIndexOf(","), sb.length());
				Constant.tudiz = sb.toString();
				String tupian[] = Constant.tudiz.split(",");
				for(int i=0;i<tupian.length;i++)
				{
					Constant.tudiz = tupian[i];
					getCheckLists();
				}
			}

		}
	}
	public void getCaseData() {

		for (LocalImageHelpers.LocalFile file : caseData) {	//获得选中图片的信息
			String uri = file.getOriginalUri();
			Uri ur = Uri.parse(uri);
			if(caseData.size()!=0) {
				// Unlike getCheckList, buffer2 is reset for every file, so each pass registers
				// only that file's path, with type "c5".
				Constant.tudiz = null;
				this.buffer2 = new StringBuffer();
				Constant.tudiz = getRealFilePath(this, ur);
				buffer2 = buffer2.append(Constant.tudiz + ",");
				StringBuffer sb = new StringBuffer(buffer2.toString());
				if (',' == sb.charAt(sb.length() - 2))
					sb = sb.deleteCharAt(sb.length() - 2);

				sb.delete(sb.lastIndexOf(","), sb.length());
				Constant.tudiz = sb.toString();
				String tupian[] = Constant.tudiz.split(",");
				for (int i = 0; i < tupian.length; i++) {
					Constant.tudiz = tupian[i];
					getCaseDatas();
				}
			}
		}
	}

}
