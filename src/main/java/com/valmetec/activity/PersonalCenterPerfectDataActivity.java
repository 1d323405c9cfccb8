/*
 * Screen for adding supplementary material to an existing medical visit record and saving it back
 * to the server. onCreate loads the record by its billno and product type, fills the text fields,
 * and shows the record's existing images as thumbnails in two horizontal strips: inspection sheets
 * (field c4) and case data (field c5). New images come from two local album screens, both through
 * request code 2, and can be viewed full screen or deleted in a pager. Saving first uploads every
 * new local image, then adds the returned URLs ahead of the existing ones in c4 and c5, then posts
 * the whole record. Static counters in Constant and the album helper singletons carry image counts
 * between this screen and the album screens.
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
import android.text.format.Time;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valmetec.app.BaseApplication;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.Patient;
import com.valmetec.model.PatientData;
import com.valmetec.util.AppManager;
import com.valmetec.util.Bimp;
import com.valmetec.util.Log;
import com.valmetec.util.Utils;
import com.valmetec.view.LoadingDataView;
import com.valmetec.view.TimePickerView1;
import com.valmetec.view.TitleBarView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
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
 * 已有记录上传补充资料
 */

public class PersonalCenterPerfectDataActivity extends BaseActivity implements View.OnClickListener, MatrixImageView.OnSingleTapListener {
	private TextView recordTitle;// 标题
	private String billno;// 记录编号
	private EditText symptom_content;// 当前症状
	private EditText doctor_help;
	private TitleBarView titleBar;
	private EditText treatHospital;
	private ScrollView scrollview;
	private RelativeLayout treatDate_group;
	AbImageDownloader mAbImageDownloader;
	private WheelView year, month, day;
	private final static int  CHANGE_RECORD_NEED_TO_SAVE = 200;
	private EditText treatDepartment;
	private EditText treatTitle;
	private TextView changeCase;
	private TextView changeOther;
	DisplayImageOptions options;
	/** 键盘 */
	private InputMethodManager imm;
	/**
	 * Record returned by the detail request; getRecordDetail replaces it with the Gson-parsed
	 * object, and deleteImage and uploadImage rewrite its c4 and c5 comma lists in place.
	 */
	private PatientData data = new PatientData();
	private LoadingDataView loadingView;
	private String userid;
	private String pmid;
	private String cookie;
	private File fileName;
	private HorizontalScrollView otherHorlistview;

	private TextView picRemain; // 图片张数
	private TextView picRemain1;
	private ImageView add; // 添加图片标记标签
	private ImageView add1;
	private LinearLayout picContainer;
	private LinearLayout picContainer1;
	/**
	 * Number of images whose upload the server answered with state 201 during the current save;
	 * once it equals the size of fileUploadHashMap, the final record save starts.
	 */
	private int mCount = 0;
	/**
	 * Local inspection-sheet images picked in this session that are not uploaded yet; together
	 * with the remote list they make up the strip's total count.
	 */
	private List<LocalImageHelper.LocalFile> pictures = new ArrayList<LocalImageHelper.LocalFile>();
	/**
	 * Local case-data images picked in this session that are not uploaded yet, the c5 counterpart
	 * of pictures.
	 */
	private List<LocalImageHelpers.LocalFile> caseData = new ArrayList<LocalImageHelpers.LocalFile>();
	/**
	 * Comma list of full-size remote inspection-sheet URLs, made from c4 by removing the thumbnail
	 * suffix; empty until the record detail arrives.
	 */
	String fullPictureUrls = "";
	/**
	 * Raw thumbnail URL strings c4 and c5 as returned by the detail request; the delete dialogs
	 * use a non-empty value as the sign that the record already had images of that kind.
	 */
	String c4="";
	String c5="";
	String fullCaseDataUrls = "";
	/**
	 * Full-size remote inspection-sheet URLs, index-aligned with lists (the thumbnail URLs), so
	 * one index removes the same image from both.
	 */
	List<String> list;
	List<String> lists;
	
	/**
	 * Full-size and thumbnail remote case-data URLs, index-aligned like list and lists.
	 */
	List<String> caseDataList;
	List<String> caseDataLists;
	/**
	 * Upload queue for one save: the key is a resolved local file path and the value is "c4" or
	 * "c5", which tells which URL list the uploaded image joins. Using the path as the key means a
	 * path added twice gives one entry.
	 */
	private HashMap<String, String> fileUploadHashMap = new HashMap<String, String>();
	private final static int PICK_PHOTO_IMAGE_1 = 201;
	private final static int PICK_PHOTO_IMAGE_2 = 202;
	private final static int PICK_PHOTO_IMAGE_3 = 203;
 	private LayoutInflater inflater = null;
 	HorizontalScrollView scrollViews;
 	HorizontalScrollView scrollViews1;
 	private String type;
 	/** 病历类型 */
 	private String product_type;
 	boolean checkList=false;
 	boolean listCaseData=false;
	private Handler mHandler;
 	View editContainer;
 	 
 	View editContainer1;
	View mHeaderBar;
	View mHeaderBar1;
	TextView mCountView;
	TextView mCountViewCaseData;
	ImageView delete;
	ImageView caseDataDelete;
	AlbumViewPager viewpager;
	AlbumViewPagers viewpagers;
 
	/**
	 * False until the add button is first tapped; on the first tap the album gets the remote image
	 * count, and on later taps it gets Constant.tupianshumu. oneAdd1 does the same for case data.
	 */
	boolean oneAdd;
	boolean oneAdd1=false;
	
	boolean showWhichViewPager=false;

	
	View pagerContainer1;
	View pagerContainer;
	/**
	 * True while either full-screen pager is open; onBackPressed then closes the pagers instead of
	 * leaving the screen.
	 */
	boolean backViewPager = false;
	
	private static final String UPLOAD_MAX = "15";// 图片最大数量

	/**
	 * Instance reached through getInstance(); it is set only when an add button is tapped and
	 * cleared in onDestroy only if it still points at this activity.
	 */
	private static PersonalCenterPerfectDataActivity appContext = null;

	private Display display;
	
	PopupWindow menuWindow;
	/**
	 * Time of the last save that was allowed to start, in milliseconds; the save button uses it to
	 * ignore taps within 5 seconds.
	 */
	long time=0;
	//快速获取当前日期数据
	private TimePickerView1 start_time;
 	private TextView mStartTime;
	
	/**
	 * Returns the activity registered by an add-button tap, or null before any tap and after
	 * onDestroy.
	 */
	public static PersonalCenterPerfectDataActivity getInstance() {
		return appContext;
	}
	String cameraPath;
	/**
	 * 初始化图片加载及本地相册
	 *
	 */
	private void init() {
		// Prepares the image loader and the inspection-sheet album helper before the album opens,
		// and gets the default display once; later calls keep the display already found.
		initImageLoader(getApplicationContext());
		LocalImageHelper.init(BaseApplication.getInstance());
		if (display == null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			display=windowManager.getDefaultDisplay();
		}
	}
	/**
	 * Keeps the inspection pager's "current/total" label in step with the page: position 0 in an
	 * adapter of 5 shows "1/5", and "0/0" when no adapter is set yet.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (viewpager.getAdapter() != null) {
				String text = (position + 1) + "/"
						+ viewpager.getAdapter().getCount();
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
	 * Same as pageChangeListener, but for the case-data pager and its own counter label.
	 */
	private ViewPager.OnPageChangeListener pageChangeListenerCaseData = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (viewpagers.getAdapter() != null) {
				String text = (position + 1) + "/"
						+ viewpagers.getAdapter().getCount();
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
	 * Result code set after all new images are uploaded and the record save has been posted.
	 */
	private static final int CHANGE_IMAGE_NEED_TO_SAVE = 300;

	/**
	 * Thumbnail side length and right margin in pixels, read from dimension resources in initData;
	 * thumbnails created before initData runs would be 0 by 0.
	 */
	int size;
	int padding;

	
	/**
	 * Iterator over fileUploadHashMap for the current save. uploadImageToService drains it, so
	 * later calls from upload callbacks find nothing left to start.
	 */
	private Iterator iterator;

	/**
	 * Record request parameters shared by the whole save: saveRecord fills the text fields, and
	 * uploadImage later overwrites c4 and c5 with the merged URL lists before posting the same
	 * object.
	 */
	AbRequestParams params = new AbRequestParams();

	/**
	 * 初始化ImageLoader加载图片类
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Sets up the global Universal Image Loader. The memory cache may use a quarter of the
		// maximum heap (a 256 MB heap gives 64 MB), and the disk cache names files by MD5 of the
		// URL.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY);
		config.denyCacheImageMultipleSizesInMemory();
		config.memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 4));//缓存图片大小
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(100 * 1024 * 1024); // 100 MiB
		// LIFO runs the newest display requests first, so thumbnails just added to the strip load
		// before older queued ones.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// Connect and read timeouts of 5 seconds each for image downloads.
		config.imageDownloader(new BaseImageDownloader(context,5 * 1000, 5 * 1000));
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}
	
	/**
	 * Setup order matters: the layout must be set before views are looked up, views must exist
	 * before listeners are attached, and the record fetch fills views asynchronously once it
	 * returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadViewLayout();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.showImageForEmptyUri(R.drawable.dangkr_no_picture_small)
		.showImageOnFail(R. drawable.dangkr_no_picture_small)
		.showImageOnLoading(R. drawable.dangkr_no_picture_small)
		.bitmapConfig(Bitmap.Config. RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		// findViewById also creates mAbImageDownloader and sets the title-bar actions, so it must
		// run before getRecordDetail, whose success callback uses them.
		findViewById();
		initData();
		// Only billno and product_type are read from the extras; getExtras() must not be null, so
		// the screen is meant to be opened through showPersonalCenterPerfectData.
		Bundle bundle = getIntent().getExtras(); 
		//获得传递过来的值
		billno = bundle.getString("billno");
		product_type = bundle.getString("product_type"); 
		getRecordDetail(billno,product_type);
		mCount = 0;
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only when it still points at this instance, so a newer
		// instance that has registered itself is kept.
		if (appContext == this) {
			appContext = null;
		}
		super.onDestroy();
	}



	/**
	 * 初始化图片加载及病历资料相册
	 *
	 */
	private void inits() {
		// Case-data version of init: the same loader setup, but it prepares LocalImageHelpers for
		// the case-data album.
		initImageLoader(getApplicationContext());
		LocalImageHelpers.inits(BaseApplication.getInstance());
		if (display == null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			display=windowManager.getDefaultDisplay();
		}

	}
	/**
	 * Loads one record's detail by billno and type. The scroll view stays hidden behind the
	 * loading view from onStart until onFinish. On success it rebuilds data, builds both thumbnail
	 * strips from the returned URL lists, fills the text fields that have values, and creates the
	 * visit-time picker. An empty body leaves the screen blank, and a JSON error is only printed.
	 */
	public void getRecordDetail(String billno, String type) {
		  if(mAbhttpUtil == null) {
	          mAbhttpUtil = AbHttpUtil.getInstance(this);
	      }
	      AbRequestParams params = new AbRequestParams();
	      params.put("billno",billno);
	      params.put("type",type);
	      mAbhttpUtil.post("http://mobileapi.medrecord.example/mobile5/means/new_showmeans", params, new AbStringHttpResponseListener() {

	          public void onSuccess(int statusCode, String content) {
	              super.onSuccess(statusCode, content);
	              // An empty or null body skips all parsing; the fields keep their layout
	              // defaults.
	              if(null != content && 0 != content.length()) {
	                 try {
	                    checkList=false;
	                    listCaseData=false;
						// The body is read twice: as a JSONObject for the raw c4 and c5 strings,
						// and through Gson into PatientData for every field. getString throws if
						// c4 or c5 is missing, which skips everything below.
						JSONObject obj = new JSONObject(content);
						 Gson gson = new Gson();
	                    data=new PatientData();
					    data=gson.fromJson(content, PatientData.class);
					    c4=obj.getString("c4");
						c5=obj.getString("c5");
						 //由缩略图地址得到原图地址
						 fullPictureUrls =  c4.replace("_150X150.", ".");
						 fullCaseDataUrls =  c5.replace("_150X150.", ".");
						list = Utils.stringToList(fullPictureUrls, ",");
	                    lists = Utils.stringToList(c4, ",");
						caseDataList = Utils.stringToList(fullCaseDataUrls, ",");
						caseDataLists = Utils.stringToList(c5, ",");
	                  // The c4 strip is built only when the parsed record has a non-empty c4.
	                  if ("".equals(data.c4)||data.c4==null)
					  {

	                  }
					  else
					  {
						// The helper's result flag is set and then reset here; the album screen
						// uses the same flag for its own returns.
						LocalImageHelper.getInstance().setResultOk(true);
						  if (LocalImageHelper.getInstance().isResultOk())
						  {
							  Log.v("devlog", "走了ONactivityresult  if内方法");
							  LocalImageHelper.getInstance().setResultOk(false);
							  List<LocalImageHelper.LocalFile> files = LocalImageHelper.getInstance().getCheckedItems();

							  // Adds one thumbnail per remote image. Each is inserted just before
							  // the container's last child, which keeps that child at the end of
							  // the strip. The count label reads "n/15", and the add button is
							  // hidden once the strip holds 15.
							  for(int i = 0; i < list.size(); i ++) {
								  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
								  params.rightMargin = padding;
								  FilterImageView imageView = new FilterImageView(PersonalCenterPerfectDataActivity.this);
								  imageView.setLayoutParams(params);
								  imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
									  mAbImageDownloader.display(imageView, list.get(i));
								  imageView.setOnClickListener(PersonalCenterPerfectDataActivity.this);
								  if (list.size()==15) {
									  add.setVisibility(View.GONE);
								  }
								  else
								  {
									  add.setVisibility(View.VISIBLE);
								  }
								  picContainer.addView(imageView, picContainer.getChildCount() - 1);
								  picRemain.setText(list.size()+ "/15");
								  LocalImageHelper.getInstance().setCurrentSize(list.size());
							  }
							  files.clear();
							  // Stores the remote count in the shared Constant counter and in the
							  // helper, so the album knows how many slots are taken. The strip
							  // then scrolls to its right end after 50 ms, giving the new views
							  // time to be laid out.
							  Constant.tupianshumu=list.size();
							  LocalImageHelper.getInstance().setCurrentSize(Constant.tupianshumu);

                             //自动滚动至最右侧
							  new Handler().postDelayed(new Runnable() {

								  @Override
								  public void run() {
									  scrollViews.fullScroll(ScrollView.FOCUS_RIGHT);
								  }
							  }, 50);
						  }

					  }
					  // Same strip building for case data: c5 URLs go into picContainer1, and the
					  // count is stored in Constant.caseDataPicture.
					  if ("".equals(data.c5)||data.c5==null)
					  {


					  }
					  else
					  {
						  LocalImageHelpers.getInstance().setResultOk(true);
						  if (LocalImageHelpers.getInstance().isResultOk())
						  {
							  Log.v("devlog", "走了ONactivityresult  if内方法");
							  LocalImageHelpers.getInstance().setResultOk(false);
							  List<LocalImageHelpers.LocalFile> files = LocalImageHelpers.getInstance().getCheckedItems();

							  for(int i = 0; i < caseDataList.size(); i ++) {
								  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
								  params.rightMargin = padding;
								  FilterImageView imageView = new FilterImageView(PersonalCenterPerfectDataActivity.this);
								  imageView.setLayoutParams(params);
								  imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								  mAbImageDownloader.display(imageView, caseDataList.get(i));
								  imageView.setOnClickListener(PersonalCenterPerfectDataActivity.this);
								  if (caseDataList.size()==15) {
									  add1.setVisibility(View.GONE);
								  }
								  else
								  {
									  add1.setVisibility(View.VISIBLE);
								  }
								  picContainer1.addView(imageView, picContainer1.getChildCount() - 1);
								  picRemain1.setText(caseDataList.size()+ "/15");
								  LocalImageHelpers.getInstance().setCurrentSize(caseDataList.size());
							  }
							  files.clear();
							  Constant.caseDataPicture=caseDataList.size();
							  LocalImageHelpers.getInstance().setCurrentSize(Constant.caseDataPicture);

							  //自动滚动至最右侧
							  new Handler().postDelayed(new Runnable() {

								  @Override
								  public void run() {
									  scrollViews1.fullScroll(ScrollView.FOCUS_RIGHT);
								  }
							  }, 50);

						  }

					  }


					  //清空上一次添加的存储图片列表
				  LocalImageHelper.getInstance().getCheckedItems().clear();
						// Clears both helpers' selections so that images from an earlier album
						// visit are not counted again.
						LocalImageHelpers.getInstance().getCheckedItems().clear();

						//医院为空与否的判断
						if (data.c2!=null&&data.c2.length()!=0) {

							// Each text field is filled only when the record has a non-empty
							// value; hospital is also cleared explicitly when the record has none.
							treatHospital.setText(data.c2);
						}else{
							treatHospital.setText("");
						}
						//科室为空与否的判断
						if (data.c3!=null&&data.c3.length()!=0) {

							treatDepartment.setText(data.c3);
						}
						if (data.question!=null&&data.question.length()!=0) {

							doctor_help.setText(data.question);
						}
						if (data.c13!=null&&data.c13.length()!=0) {

							treatTitle.setText(data.c13);
						}
						if (data.c9!=null&&data.c9.length()!=0) {

							symptom_content.setText(data.c9);
						}
						//就诊时间为空与否的判断
						// 当前时间
						start_time = new TimePickerView1(PersonalCenterPerfectDataActivity.this, mStartTime);
						Time time = new Time();
						time.setToNow();
						start_time.init(PersonalCenterPerfectDataActivity.this,mStartTime, time);
						if (data.c1!=null&&data.c1.length()!=0) {

							mStartTime.setText(data.c1);
						}else{
							time.setToNow();
						}

						// The listener only compares the old and new picked times; the adjusted
						// copy it builds stays local.
						start_time.setOnChoiseListener(new TimePickerView1.OnChoiseListener() {

							@Override
							public void onChoise(String oldPos, String pos, Time oldTime, Time newTime) {
								if (Time.compare(oldTime, newTime) != 0) {
									Time returnTime = new Time(newTime);
									returnTime.hour += 3;//小时数加3
									returnTime.normalize(true);
								}
							}
						});
				  }
				    catch(JSONException ex) {
				    	ex.printStackTrace();
				    }
	              }
	          }

	          // Hides the form and shows the loading message (status 0) while the request runs.
	          public void onStart() {

					scrollview.setVisibility(View.GONE);
	          		loadingView.setCommentMessage(getString(R.string.loading_data_label));
					loadingView.setStatus(0);
					super.onStart();
	          }

	          // Runs after success or failure and shows the form again, with the loading view set
	          // to status 2.
	          public void onFinish() {
					super.onFinish();
					scrollview.setVisibility(View.VISIBLE);
					loadingView.setStatus(2);
	          }


	      });
	  }
	/**
	 * Looks up every view, attaches the click and pager listeners, and sets the title bar. The
	 * back arrow resets the inspection count and closes the screen, and the right "save" text
	 * checks the form before saving.
	 */
	@Override
	protected void findViewById() {
		mAbImageDownloader = new AbImageDownloader(this);
		//检查单照片的容器
		picContainer = (LinearLayout) this.findViewById(R.id.post_pic_container);
		//病历资料的容器
		picContainer1 = (LinearLayout) this.findViewById(R.id.post_pic_container1);
		// Each strip has its own count label, add button, horizontal scroller, full-screen pager,
		// header bar and delete button; fields ending in 1 or s belong to case data.
		picRemain = (TextView) this.findViewById(R.id.post_pic_remain);
		picRemain1 = (TextView) this.findViewById(R.id.post_pic_remain1);
		add = (ImageView) this.findViewById(R.id.post_add_pic);
		add1 = (ImageView) this.findViewById(R.id.post_add_pic1);
		//scrollView
		scrollViews = (HorizontalScrollView) this.findViewById(R.id.post_scrollview);
		scrollViews1 = (HorizontalScrollView) this.findViewById(R.id.post_scrollview1);
		//AlbumViewPager
		viewpager = (AlbumViewPager) findViewById(R.id.albumviewpager);
		viewpagers = (AlbumViewPagers) findViewById(R.id.albumviewpagers);
		// 照片数量
		mCountView = (TextView) findViewById(R.id.header_bar_photo_count);
		mCountViewCaseData = (TextView) findViewById(R.id.header_bar_photo_count1);
		// 顶部
		mHeaderBar = findViewById(R.id.album_item_header_bar);
		mHeaderBar1 = findViewById(R.id.album_item_header_bars);
		delete = (ImageView) findViewById(R.id.header_bar_photo_delete);
		caseDataDelete = (ImageView) findViewById(R.id.header_bar_photo_delete1);
		
		// 检查单添加容器的部分
		editContainer = (View) findViewById(R.id.post_edit_container);
		// 病历资料添加容器的部分
		editContainer1 = (View) findViewById(R.id.post_edit_container1);
		// 容器
		pagerContainer = findViewById(R.id.pagerview);
		pagerContainer1 = findViewById(R.id.pagerviews);
		
		delete.setVisibility(View.VISIBLE);
		caseDataDelete.setVisibility(View.VISIBLE);

		loadingView = (LoadingDataView) findViewById(R.id.order_loading_view);
		mStartTime = (TextView)findViewById(R.id.treate_date);

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		// Starts the form at the top and puts focus in the hospital field.
		scrollview.scrollTo(0, 0);
		treatDate_group = (RelativeLayout) findViewById(R.id.treat_date_group);
		treatHospital= (EditText) findViewById(R.id.treat_hospital);
		treatHospital.setFocusable(true);
		treatHospital.setFocusableInTouchMode(true);
		treatHospital.requestFocus();
		treatHospital.requestFocusFromTouch();
		treatDepartment= (EditText) findViewById(R.id.treat_department);
		treatTitle= (EditText) findViewById(R.id.treat);

		// Points at the same horizontal scroller as scrollViews.
		otherHorlistview = (HorizontalScrollView) findViewById(R.id.post_scrollview);


		//titlebar
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		symptom_content= (EditText) findViewById(R.id.symptom_content);
		doctor_help= (EditText) findViewById(R.id.doctor_help);
		// Both pagers close on a single tap through onSingleTap; the count labels and delete
		// buttons go through onClick.
		viewpager.setOnPageChangeListener(pageChangeListener);
	    viewpager.setOnSingleTapListener(this);
		viewpagers.setOnPageChangeListener(pageChangeListenerCaseData);
		viewpagers.setOnSingleTapListener(this);
		mCountView.setOnClickListener(this);
		mCountViewCaseData.setOnClickListener(this);
		add.setOnClickListener(this);
		add1.setOnClickListener(this);
		delete.setOnClickListener(this);
		caseDataDelete.setOnClickListener(this);

		
		
		titleBar.setTitle(getResources().getString(R.string.perfect_data));
		titleBar.setRightText("保存");
		// Leaving by the back arrow resets only the inspection-sheet counter, not the case-data
		// one.
		titleBar.setLeftImgListener(new View.OnClickListener() {

				@Override
				@SuppressLint("NewApi")
				public void onClick(View arg0) {
					Constant.tupianshumu=0;
					finish();
				}
		});
		// Save checks run in order: visit time, hospital, department and title must each be
		// non-empty (otherwise judge()); then the question and symptom texts must each be 20 to
		// 1000 characters (otherwise judge2()); then the 5-second throttle.
		titleBar.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//判断问题是否符合提交标准
					if(mStartTime.getText().toString().length()<1||treatHospital.getText().toString().length()<1||treatDepartment.getText().toString().length()<1||treatTitle.getText().toString().length()<1)
					{
						judge();
					}
					else
					{
						//当前症状和医生帮助的字数
						if (doctor_help.getText().toString().length()<20||doctor_help.getText().toString().length()>1000||symptom_content.getText().toString().length()<20||symptom_content.getText().toString().length()>1000) {
							// Lengths count characters, so 19 characters fail and 20 and 1000
							// pass.
							judge2();
						}
						else
						{
							//同一用户上传记录间的访问频率
							long currentTime=System.currentTimeMillis();
							// Throttle: with time 0 a tap at 10000 ms saves and records 10000; a
							// tap at 13000 ms only shows the "saving" toast, and one at 15001 ms
							// saves again.
							if (currentTime-time>5000)
							{
								time=currentTime;

								Log.v("devlog", "点击了保存");
								showProgressDialog("正在保存，请稍后");
								//保存记录的方法
								saveRecord();
							}
							else
							{
								Toast.makeText(PersonalCenterPerfectDataActivity.this, "正在保存中，请稍后", Toast.LENGTH_SHORT).show();
							}

						}
					}




				}

		});



	}

	/**
	 * Tells the user the first four fields are required; dismissing does nothing else.
	 */
	protected void judge() {
		AlertDialog.Builder builder=new AlertDialog.Builder(PersonalCenterPerfectDataActivity.this);
		builder.setTitle("前四项不能为空！");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});

		builder.create().show();

	}

	@Override
	protected void loadViewLayout() {

		setContentView(R.layout.personal_center_perfect_data);
	}

	@Override
	protected void setListener() {
		treatDate_group.setOnClickListener(this);
	}

	/**
	 * Tells the user the question and symptom lengths are outside the allowed range.
	 */
	protected void judge2() {
		AlertDialog.Builder builder=new AlertDialog.Builder(PersonalCenterPerfectDataActivity.this);
		builder.setTitle("当前症状和医生帮助内容字数应该大于等于20且小于1000");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});

		builder.create().show();

	}	public void saveRecord() {


		// Starts a save. It fills the shared params with the form fields, hides the keyboard,
		// resets both URL buffers, and then either uploads all new local images first (their
		// callbacks post the record at the end) or posts the record at once when no new images
		// exist.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}


		// Adds the record's pmid and title and the login cookie, so data must already hold the
		// fetched record.
		params.put("pmid",data.pmid);
		params.put("cookie",Constant.userInfo.getCookie());
		params.put("c2",treatHospital.getText().toString());
		// Turns the picker's label into a dash form: spaces are removed before 日 becomes a space,
		// so "Y年M月D日 H:m" becomes "Y-M-D H:m".
		params.put("c1",mStartTime.getText().toString().replace("年", "-").replace("月", "-").replace(" ", "").replace("日"," "));

		params.put("c3",treatDepartment.getText().toString());
		params.put("c13",treatTitle.getText().toString());

		params.put("pmid_title",data.pmid_title);
		params.put("c9",symptom_content.getText().toString());
		params.put("billno",billno);
		params.put("question",doctor_help.getText().toString());
		params.put("c4",data.c4);
		params.put("c5", data.c5);
		params.put("type",product_type);

		// Hides the keyboard for both long text fields before the progress dialog stays up.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(doctor_help.getWindowToken(), 0); //强制隐藏键盘
		imm.hideSoftInputFromWindow(symptom_content.getWindowToken(), 0); //强制隐藏键盘

		// Fresh buffers per save; uploadImage appends the new URLs for c4 and c5 to these.
		buffer = new StringBuffer();
		buffer1 = new StringBuffer();
		//病历资料和检查单都有图片的情况
		if (pictures.size() > 0 && caseData.size() > 0) {
			//先收集检查单，再收集病历资料，上传完成后保存记录
			getCheckList();
			// Inspection paths are queued first, then case-data paths, into the same map; mCount
			// is reset before uploads so only this save's successes are counted.
			mCount = 0;
			getCaseData();
			iterator = fileUploadHashMap.entrySet().iterator();
			mCount = 0;
			uploadImageToService(iterator);
		} else {
			if (caseData.size() > 0 && pictures.size() <= 0)//只上传了病历资料
			{
				getCaseData();
				iterator = fileUploadHashMap.entrySet().iterator();
				mCount = 0;
				uploadImageToService(iterator);
			} else {
				if (pictures.size() > 0 && caseData.size() <= 0)//只上传检查单资料
				{
					getCheckList();
					iterator = fileUploadHashMap.entrySet().iterator();
					mCount = 0;
					uploadImageToService(iterator);
				} else {
					// With nothing to upload, the record is posted with the c4 and c5 lists
					// unchanged, including any removed by deletions.
					if (pictures.size() <= 0 && caseData.size() <= 0)//没有新图片，直接保存
					{
						saveData(params);
						removeProgressDialog();
					} else {
						Log.v("devlog", "關閉了");

						removeProgressDialog();
						finish();
					}
				}

			}
		}
	}
	public void saveData(AbRequestParams params) {
		// Posts the full record. State "201" closes the screen, "-202" means the record id was
		// empty, and any other state or bad JSON shows an error toast. The progress dialog is
		// removed in onFinish.
		mAbhttpUtil.post("https://mobileapi.medrecord.example/mobile5/means/new_upload_means", params,new AbStringHttpResponseListener() {

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);

				if(null != content && 0 != content.length()) {
					try {
						JSONObject obj = new JSONObject(content);
						if("201".equals(obj.getString("state"))){
							finish();

						}
						else {
							if ("-202".equals(obj.getString("state"))) {
								showToast("就诊记录ID为空，保存失败");
							} else {
								showToast("数据错误，保存失败");
							}
						}

					}
					catch(JSONException ex) {
						ex.printStackTrace();
						showToast("连接服务器失败1，请稍后重试");
					}

				}
			}

			public void onStart() {
				super.onStart();
			}

			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}

			public void onFailure(int statusCode, String content, Throwable error) {
				removeProgressDialog();
				super.onFailure(statusCode, content, error);
				Toast.makeText(PersonalCenterPerfectDataActivity.this,"连接服务器失败，请稍后重试",Toast.LENGTH_SHORT).show();
				android.util.Log.v("netlog","error"+error.toString());
				// A network failure empties the upload queue, so the next save rebuilds it from
				// the local pictures.
				fileUploadHashMap.clear();

			}


		});
	}





	/**
	 * Opens this screen. Only billno and product_type are read back by onCreate; the record itself
	 * is fetched again from the server.
	 */
	public static void showPersonalCenterPerfectData(Context mContext, PatientData patientData, Patient patient, String billno, String product_type) {
		Intent mIntent = new Intent(mContext, PersonalCenterPerfectDataActivity.class);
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
		// With a pager open, Back closes both pagers. Otherwise it leaves, resets both shared
		// counters and clears both album selections so the next screen starts from zero.
		if (!backViewPager) {
			super.onBackPressed();

			Constant.tupianshumu = 0;
			Constant.caseDataPicture = 0;
			AppManager.getAppManager().finishActivity(activity);
			LocalImageHelper.getInstance().getCheckedItems().clear();
			LocalImageHelpers.getInstance().getCheckedItems().clear();

		} else {
			hideViewPager();
			caseDataHideViewPager();
		}
	}
	@SuppressLint("NewApi") 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the Back key is handled and reported as consumed; other keys return false without
		// reaching the superclass.
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			isExit = true;
		}
		return isExit;
	}
	/**
	 * Returns a new empty list on every call.
	 */
	public List<String> getArrayList()
	{
		List<String>list=new ArrayList<String>();
		return list;
	}
	/**
	 * Removes one thumbnail URL from data.c4 or data.c5 (imageType picks which) by splitting on
	 * commas, removing the first equal entry and joining again without a trailing comma. For
	 * example, "a,b,c" with "b" becomes "a,c", and "a" with "a" becomes "". Other imageType values
	 * change nothing. Only local state changes; the server sees the result on the next save.
	 */
	public void deleteImage(String del_image,String imageType)
	{
		if(mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}

		if (imageType.equals("c4")) {
			//数据还原化
			List<String> delList=new ArrayList<String>();
			for (String string:data.c4.split(",")) {
				delList.add(string);
			}
			if (delList!=null) {
				if (delList.contains(del_image)) {
					delList.remove(del_image);
				}
			}
			// Joins with a comma after each item, then removes the last comma when the result is
			// longer than one character.
			StringBuffer bf=new StringBuffer();
			for(int i=0;i<delList.size();i++){
				bf.append(delList.get(i));
				bf.append(",");
			}
			if (bf.length()>1) {
				data.c4=(String) bf.toString().subSequence(0, bf.length()-1);
			}else{
				data.c4=bf.toString();
			}
		}
		else {
			if (imageType.equals("c5")) {
				//数据还原化
				List<String> delList = new ArrayList<String>();
				for (String string : data.c5.split(",")) {
					delList.add(string);
				}
				if (delList != null) {
					if (delList.contains(del_image)) {
						delList.remove(del_image);
					}
				}
				StringBuffer bf = new StringBuffer();
				for (int i = 0; i < delList.size(); i++) {
					bf.append(delList.get(i));
					bf.append(",");
				}
				if (bf.length() > 1) {
					data.c5 = (String) bf.toString().subSequence(0, bf.length() - 1);
				} else {
					data.c5 = bf.toString();
				}
			}
		}
	}
	// 上传完后给data数据重新赋值
	public void uploadImageToService(Iterator iterator) {
		// Starts an upload for every remaining map entry; the requests are asynchronous, so this
		// loop starts them all without waiting for any to finish.
		while (iterator != null && iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			uploadImage((String) entry.getKey(), (String) entry.getValue());
		}

	}
	/**
	 * Uploads one image. imageType holds the local path (the map key) and file_type holds "c4" or
	 * "c5". The image is compressed first; on IOException the original file is sent. Each success
	 * adds the returned URL to the buffer for its field, and the last success merges and saves the
	 * record.
	 */
	public void uploadImage(final String imageType, final String file_type) {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		// User id, pmid and cookie are refreshed from the logged-in user and the loaded record on
		// each upload.
		userid=Constant.userInfo.getUid();
		pmid=data.pmid;
		cookie=Constant.userInfo.getCookie();
		//压缩图片
		File file = new File(imageType);
		try {
			file=Bimp.compressImage(Bimp.revitionImageSize(imageType));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The upload request carries only the file; the user id and a .jpg file type are sent in
		// the query string.
		FileUploadParams paramsFile = new FileUploadParams(file, null);
		mAbhttpUtil.post("https://image.medrecord.example/upimg_api.php?userid="+userid+"&file_type=.jpg", paramsFile, new AbStringHttpResponseListener() {
			public void onSuccess(int statusCode, String content) {


				super.onSuccess(statusCode, content);
				if(null != content && 0 != content.length()) {
					try {
						uploadedCount++;
						JSONObject obj = new JSONObject(content);
						// Only state "201" counts as uploaded; other states show a toast and leave
						// mCount short, so the record is never saved in this round.
						if("201".equals(obj.getString("state"))){
							if (file_type=="c4") {
								buffer.append(obj.getString("img_url"));
								buffer.append(",");
							}
							else if(file_type=="c5"){
									buffer1.append(obj.getString("img_url"));
								    buffer1.append(",");
								}
							// Completion is counted by successes, not by order, because uploads
							// can finish in any order.
							mCount++;
							if (mCount == fileUploadHashMap.size()) {
								// New URLs come first, followed by the existing list. For example,
								// new "u1,u2," and existing "e1" give "u1,u2,e1", where the last
								// comma is not at the end, so nothing is removed. Without existing
								// URLs, "u1,u2," loses its final comma and becomes "u1,u2".
								if (data.c4!=null) buffer.append(data.c4);
								if (data.c5!=null) buffer1.append(data.c5);
								if (data.c4!=null&&data.c4.length()!= 0) {
									if (buffer.lastIndexOf(",")>(buffer.length()-2)) {
										buffer.delete(buffer.length()-1, buffer.length());
									}
								}
								else {
									if(buffer!=null&&buffer.length()!=0)
									{
										buffer.delete(buffer.length()-1, buffer.length());
									}
								}
								if (data.c5!=null&&data.c5.length()!= 0) {
									if (buffer1.lastIndexOf(",")>(buffer1.length()-1)) {
										buffer1.delete(buffer1.length()-1, buffer1.length());
									}
								}
									else{
										if(buffer1!=null&&buffer1.length()!=0) {
											buffer1.delete(buffer1.length() - 1, buffer1.length());
										}
									}

								// The merged lists go into both data and the shared params before
								// the single record post.
								data.c4=buffer.toString();
								data.c5=buffer1.toString();
								params.put("c4", data.c4);
								params.put("c5", data.c5);
								saveData(params);
								removeProgressDialog();
								setResult(PersonalCenterPerfectDataActivity.CHANGE_IMAGE_NEED_TO_SAVE);
							} else {
								// The iterator was already drained by the first call, so this call
								// starts no more uploads.
								uploadImageToService(iterator);
							}
						}
						else {
							removeProgressDialog();
							showToast("上传图片失败，请稍后重试");
						}
					}
					catch(JSONException ex) {
						ex.printStackTrace();
						removeProgressDialog();
						showToast("连接服务器失败，请稍后重试");
					}

				}
			}

			public void onStart() {
				super.onStart();
			}

			public void onFinish() {
				super.onFinish();
				// The dialog is removed here only after the last upload; the final save's own
				// callbacks remove it again.
				if (mCount == fileUploadHashMap.size()) {
					removeProgressDialog();
				}
			}

			// A failed upload removes the dialog and shows a toast; mCount stays short, so the
			// record is not saved.
			public void onFailure(int statusCode, String content, Throwable error) {
				removeProgressDialog();
				super.onFailure(statusCode, content, error);
				Toast.makeText(PersonalCenterPerfectDataActivity.this,"连接服务器失败，请稍后重试",Toast.LENGTH_SHORT).show();
				Log.v("netlog","错误error=="+error.toString());
			}

		});

	}
	/**
	 * 将列表元素用逗号拼接成字符串，末尾不带逗号
	 * @param list
	 * @return
	 */
	public static String listToString(List list) {
		// Joins items with commas and no trailing comma: [a, b, c] gives "a,b,c", and a null or
		// empty list gives "".
		StringBuilder sb = new StringBuilder();
		if (list!=null&&list.size()>0) {
			for (int i = 0; i < list.size(); i++) {
				if (i<list.size()-1) {
					sb.append(list.get(i) + ",");
				}
				else {
					sb.append(list.get(i));
				}

			}
		}
		return sb.toString();

	}
	/**
	 * Converts the thumbnail size and margin from dimension resources to whole pixels, truncating
	 * any fraction.
	 */
	private void initData() {
		size = (int) getResources().getDimension(R.dimen.dim160);
		padding = (int) getResources().getDimension(R.dimen.dim20);
	}
	Button tv_date;
	int tupianshumu;
	/**
	 * Central click handler: the visit-time row opens the picker, header taps close a pager, the
	 * delete buttons confirm and remove the image on the current pager page, the add buttons open
	 * the matching album, and a thumbnail tap opens the pager at that thumbnail.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.treat_date_group:
				// Opens the picker stored in start_time, which getRecordDetail creates only after
				// the record detail arrives.
				setDialogPadding(0);

				showDialog(1, start_time);

				break;

			case R.id.header_bar_photo_count:
			case R.id.header_bar_photo_back1:
			case R.id.header_bar_photo_back:
				Log.v("devlog", "111走了退出大图显示");
				hideViewPager();
				break;

			case R.id.header_bar_photo_delete:
				// Pager page index for the inspection-sheet delete; it also indexes the thumbnail
				// strip, because both list images in the same order.
				final int index = viewpager.getCurrentItem();
				
				new AlertDialog.Builder(this)
				.setTitle("删除图片")
				.setMessage("确定删除这张图片吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							// When the record had remote inspection images, pager positions below
							// lists.size() are remote images and the positions after them are
							// local ones. With 3 remote and 2 local images, index 4 removes
							// pictures.get(1), and index 1 removes the second remote URL from
							// data.c4, lists and list.
							if (c4.length()>0) {
								if (pictures.size() > 0) {
									if (index >= lists.size()) {
										pictures.remove(index - lists.size());
									} else {
										deleteImage(lists.get(index), "c4");//从已有图片中移除
										lists.remove(index);//已有图片列表
										list.remove(index);
									}

									// The add button comes back as soon as the total drops below
									// 15.
									if (pictures.size() + list.size() == 15) {
										add.setVisibility(View.GONE);
									} else {
										add.setVisibility(View.VISIBLE);
									}
									if (list.size() == 0&&pictures.size()==0) {
										hideViewPager();
									}
									// Removes the matching thumbnail and refreshes the "n/15"
									// label and the pager counter, so the strip, the labels and
									// the adapter stay in step.
									picContainer.removeView(picContainer.getChildAt(index));
									picRemain.setText((list.size() + pictures.size()) + "/15");
									mCountView.setText((viewpager.getCurrentItem() + 1)+ "/" + (list.size() + pictures.size()));
									viewpager.getAdapter().notifyDataSetChanged();
									// Only the local count is given to the helper, because remote
									// images do not count as album selections.
									LocalImageHelper.getInstance().setCurrentSize(pictures.size());//删除一张图片后更新已选数量
								} else {
									deleteImage(lists.get(index), "c4");//从已有图片中移除
									lists.remove(index);//已有图片列表
									list.remove(index);
									if (list.size() == 15) {
										add.setVisibility(View.GONE);
									} else {
										add.setVisibility(View.VISIBLE);
									}
									if (list.size() == 0) {
										hideViewPager();
									}
									picContainer.removeView(picContainer.getChildAt(index));
									picRemain.setText((list.size()) + "/15");
									mCountView.setText((viewpager.getCurrentItem() + 1)+ "/" + (list.size()));
									viewpager.getAdapter().notifyDataSetChanged();
									LocalImageHelper.getInstance().setCurrentSize(list.size());//删除一张图片后更新已选数量
								}
							}
							else
							{
								// Without remote images, pager and strip positions map directly to
								// pictures.
								if (pictures.size()>0) {
									pictures.remove(index);
									//图片全部删除后退出大图模式
									if (pictures.size()==0) {
										hideViewPager();
									}
									picContainer.removeView(picContainer.getChildAt(index));
								    picRemain.setText((pictures.size()) + "/15");
									mCountView.setText((viewpager.getCurrentItem() + 1)+ "/" + (pictures.size()));
									viewpager.getAdapter().notifyDataSetChanged();
									LocalImageHelper.getInstance().setCurrentSize(pictures.size());

								}
							}
						}

					}
				)
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
					
				})
				.create().show();
				break;
			case R.id.header_bar_photo_count1:
				Log.v("devlog", "222走了退出大图显示");
				caseDataHideViewPager();
				break;

			case R.id.header_bar_photo_delete1:
				// Case-data delete, the same logic as the inspection-sheet branch, using
				// caseDataLists, caseDataList, caseData and data.c5.
				final int indexs = viewpagers.getCurrentItem();

				new AlertDialog.Builder(this)
						.setTitle("删除图片")
						.setMessage("确定删除这张图片吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int arg1) {
										if (c5.length()>0) {
											if (caseData.size() > 0) {
												// With 2 remote and 1 local case image, index 2
												// removes caseData.get(0), and index 0 removes the
												// first URL from data.c5.
												if (indexs >= caseDataLists.size()) {
													caseData.remove(indexs - caseDataLists.size());
												} else {
													deleteImage(caseDataLists.get(indexs), "c5");//从已有图片中移除
													caseDataLists.remove(indexs);//已有图片列表
													caseDataList.remove(indexs);
												}

												if (caseData.size() + caseDataList.size() == 15) {
													add1.setVisibility(View.GONE);
												} else {
													add1.setVisibility(View.VISIBLE);
												}
												if (caseDataList.size() == 0&&caseData.size()==0) {
													caseDataHideViewPager();
												}
												picContainer1.removeView(picContainer1.getChildAt(indexs));
												picRemain1.setText((caseDataList.size() + caseData.size()) + "/15");
												mCountViewCaseData.setText((viewpagers.getCurrentItem() + 1)+ "/" + (caseDataList.size() + caseData.size()));
												viewpagers.getAdapter().notifyDataSetChanged();
												LocalImageHelpers.getInstance().setCurrentSize(caseData.size());//删除一张图片后更新已选数量

											} else {
												deleteImage(caseDataLists.get(indexs), "c5");//从已有图片中移除
												caseDataLists.remove(indexs);//已有图片列表
												caseDataList.remove(indexs);
												if (caseDataList.size() == 15) {
													add1.setVisibility(View.GONE);
												} else {
													add1.setVisibility(View.VISIBLE);
												}
												if (caseDataList.size() == 0) {
													caseDataHideViewPager();
												}
												picContainer1.removeView(picContainer1.getChildAt(indexs));
												picRemain1.setText((caseDataList.size()) + "/15");
												mCountViewCaseData.setText((viewpagers.getCurrentItem() + 1)+ "/" + (caseDataList.size()));
												viewpagers.getAdapter().notifyDataSetChanged();
												LocalImageHelpers.getInstance().setCurrentSize(caseDataList.size());//删除一张图片后更新已选数量
											}
										}
										else
										{
											if (caseData.size()>0) {
												caseData.remove(indexs);
												if (caseData.size()==0) {
													caseDataHideViewPager();
												}
												picContainer1.removeView(picContainer1.getChildAt(indexs));
												picRemain1.setText((caseData.size()) + "/15");
												mCountViewCaseData.setText((viewpagers.getCurrentItem() + 1)+ "/" + (caseData.size()));
												viewpagers.getAdapter().notifyDataSetChanged();
												LocalImageHelpers.getInstance().setCurrentSize(caseData.size());
											}
										}
									}

								}
						)
						.setNegativeButton("取消", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}

						})
						.create().show();
				break;
			case R.id.post_add_pic:
				// Registers this instance for getInstance() and sets Constant.upload_pictures,
				// which onActivityResult uses to tell the two albums apart, since both use request
				// code 2.
				appContext = this;
				init();
				Constant.upload_pictures=true;
				Log.v("devlog", "点击了检查单增加按钮");

				Intent intent = new Intent(this, LocalAlbum.class);

				// On the first tap the album gets the number of remote images, or 0 when the
				// record had none; after that it gets the shared counter.
				if (!oneAdd) {
					oneAdd=true;
				if (fullPictureUrls.equals("")) {

					intent.putExtra("shumu", 0);

				} else {

					intent.putExtra("shumu", list.size());

				}

				}
				else
				{
				intent.putExtra("shumu", Constant.tupianshumu);
				}
			startActivityForResult(intent, 2);
			break;
				
			// Case-data add: like the inspection add, but it uses the case album helper, clears
			// the upload_pictures flag and sends caseDataNumber.
			case R.id.post_add_pic1:
				appContext = this;
				inits();
				Constant.upload_pictures=false;

				Intent intent1 = new Intent(this, LocalAlbums.class);
			if (!oneAdd1) {
				oneAdd1 = true;
				if (fullCaseDataUrls.equals("")) {
					Log.v("devlog", "第一次走了添加病历资料按钮");
					intent1.putExtra("caseDataNumber", 0);

				} else {

					intent1.putExtra("caseDataNumber", caseDataList.size());

				}

			}
			else
			{
				Log.v("devlog", "走了点击第二次");
				intent1.putExtra("caseDataNumber", Constant.caseDataPicture);
			}
			startActivityForResult(intent1, 2);
			break;
			default:
				// A thumbnail tap is matched by identity against the children of both strips, and
				// the matching pager opens at that child's index.
				if (view instanceof FilterImageView) {
					for(int i = 0; i < picContainer.getChildCount(); i ++) {
						if(view == picContainer.getChildAt(i)) {
							showViewPager(i);
						}
					}

					for(int i = 0; i < picContainer1.getChildCount(); i ++) {
						if(view == picContainer1.getChildAt(i)) {
							Log.v("devlog", "走了显示病历资料大图点击事件");
							showCaseDataViewPager(i);
						}
					}
				}
				break;
		}
	}
	/**
	 * Opens the inspection pager over the case pager, hides the edit strip and picks an adapter.
	 * With only local images (the strip holds exactly one child more than pictures), the local
	 * adapter is used. With only remote images, the URL adapter is used. With both, the mixed
	 * adapter is used. Otherwise the old adapter is kept. It then jumps to the tapped index and
	 * plays a zoom-and-fade-in.
	 */
	private void showViewPager(int index) {
		backViewPager = true;
		// 图集容器显示
		Log.v("devlog", "检查单走了显示大图方法");
		pagerContainer1.setVisibility(View.GONE);
		pagerContainer.setVisibility(View.VISIBLE);
		// 添加删除按钮的容器关闭
		editContainer.setVisibility(View.GONE);
		if (pictures.size()!=0&&picContainer.getChildCount()-1==pictures.size())
		{
			Log.v("devlog", "走了显示本地路径下大图图片");
			viewpager.setAdapter(viewpager.new LocalViewPagerAdapter(pictures));
			mCountView.setText((index + 1) + "/" + Constant.tupianshumu);
		}
		else {

			//当不存在上传的本地图片的时候，只显示网络图片
			if (pictures.size() == 0 && list.size() != 0) {
				// With no local images the pager shows the full-size remote URLs, and the counter
				// is out of list.size().
				Log.v("devlog", "走了显示显示网络图片下的图片");
				viewpager.setAdapter(viewpager.new ViewPagerAdapter(list));
				mCountView.setText((index + 1) + "/" + list.size());
			} else {
				// The mixed adapter gets the remote list and the local pictures, and the counter
				// totals both.
				if (picContainer.getChildCount() - 1 == pictures.size() || pictures.size() == 0) {
					Log.v("devlog", "以上三种显示图片方法都没走");
				} else {
					Log.v("devlog", "走了显示网络图片+本地图片");
					viewpager.setAdapter(viewpager.new ViewPagersAdapter(list, pictures));
					mCountView.setText((index + 1) + "/" + (pictures.size() + list.size()));
				}
			}
		}
			viewpager.setCurrentItem(index);
			// 设置动画
		AnimationSet set = new AnimationSet(true);
		// Grows from 90% to full size around the container's center while fading from 10% to full
		// opacity, both over 200 ms.
		ScaleAnimation scale = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
				pagerContainer.getWidth() / 2, pagerContainer.getHeight() / 2);
		scale.setDuration(200);
		set.addAnimation(scale);
		AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
		alpha.setDuration(200);
		set.addAnimation(alpha);

		pagerContainer.startAnimation(set);

		}
	/**
	 * Case-data version of showViewPager, using caseData, caseDataList and the case containers.
	 */
	private void showCaseDataViewPager(int index) {
		backViewPager = true;
		// 图集容器显示
		Log.v("devlog", "病历资料走了显示大图方法");
		pagerContainer1.setVisibility(View.VISIBLE);
		pagerContainer.setVisibility(View.GONE);
		// 添加删除按钮的容器关闭
		editContainer1.setVisibility(View.GONE);
		if (caseData.size()!=0&&picContainer1.getChildCount()-1==caseData.size())
		{
			Log.v("devlog", "走了显示本地路径下大图图片");
			viewpagers.setAdapter(viewpagers.new LocalViewPagerAdapter(caseData));
			mCountViewCaseData.setText((index + 1) + "/" + Constant.caseDataPicture);
		}
		else {

			//当不存在上传的本地图片的时候，只显示网络图片
			if (caseData.size() == 0 && caseDataList.size() != 0) {
				Log.v("devlog", "走了显示显示网络图片下的图片");
				viewpagers.setAdapter(viewpagers.new ViewPagerAdapter(caseDataList));

				mCountViewCaseData.setText((index + 1) + "/" + caseDataList.size());

			} else {
				if (picContainer1.getChildCount() - 1 == caseData.size() || caseData.size() == 0) {
					Log.v("devlog", "以上三种显示图片方法都没走");
				} else {
					viewpagers.setAdapter(viewpagers.new ViewPagersAdapter(caseDataList, caseData));

					mCountViewCaseData.setText((index + 1) + "/" + (caseData.size() + caseDataList.size()));

				}
			}
		}
		viewpagers.setCurrentItem(index);
		// 设置动画
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
				pagerContainer1.getWidth() / 2, pagerContainer1.getHeight() / 2);
		scale.setDuration(200);
		set.addAnimation(scale);
		AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
		alpha.setDuration(200);
		set.addAnimation(alpha);

		pagerContainer1.startAnimation(set);

	}
	/**
	 * Closes the inspection pager: clears the back-key flag, shows the edit strip again, and plays
	 * the reverse animation (shrink to 90% and fade out over 200 ms).
	 */
	private void hideViewPager() {
		backViewPager = false;
		Log.v("devlog", "检查单走了！！！！关闭！！！！！！显示大图方法");
		pagerContainer.setVisibility(View.GONE);
		editContainer.setVisibility(View.VISIBLE);

			AnimationSet set = new AnimationSet(true);
			ScaleAnimation scale = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
					pagerContainer.getWidth() / 2, pagerContainer.getHeight() / 2);
			scale.setDuration(200);
			set.addAnimation(scale);
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			alpha.setDuration(200);
			set.addAnimation(alpha);

			pagerContainer.startAnimation(set);

	}
	/**
	 * Closes the case-data pager, as hideViewPager does for inspection sheets.
	 */
	private void caseDataHideViewPager() {
		backViewPager = false;
		Log.v("devlog", "病历资料走了！！！！关闭！！！！！！显示大图方法");
		pagerContainer1.setVisibility(View.GONE);
		editContainer1.setVisibility(View.VISIBLE);

		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
				pagerContainer1.getWidth() / 2, pagerContainer1.getHeight() / 2);
		scale.setDuration(200);
		set.addAnimation(scale);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(200);
		set.addAnimation(alpha);

		pagerContainer1.startAnimation(set);

	}

	/**
	 * A single tap inside either pager closes both, since only one is visible at a time.
	 */
	@Override
	public void onSingleTap() {
		hideViewPager();
		caseDataHideViewPager();
	}
	/**
	 * Handles the return from either album. Constant.upload_pictures shows which album was opened,
	 * and the helper's result flag shows whether images were confirmed. Each confirmed image is
	 * added to the pending list, and a thumbnail is placed before the strip's last child.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode) {
			case 2:
				// Inspection-album return: confirmed files join pictures, and the "n/15" label
				// uses the shared counter rather than the list size.
				if (Constant.upload_pictures) {
				Log.v("devlog", "走了检查单");
					checkList = true;
					// Without a confirmed result nothing is added, but the selection is still
					// cleared below.
					if (LocalImageHelper.getInstance().isResultOk()) {
						Log.v("devlog", "接收到的图片数目===" + Constant.tupianshumu);
						LocalImageHelper.getInstance().setResultOk(false);
						List<LocalImageHelper.LocalFile> files = LocalImageHelper.getInstance().getCheckedItems();

						for(int i = 0; i < files.size(); i ++) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
							params.rightMargin = padding;
							FilterImageView imageView = new FilterImageView(PersonalCenterPerfectDataActivity.this);
							imageView.setLayoutParams(params);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							// Thumbnails load through Universal Image Loader from the local
							// thumbnail URI and are rotated by the image's stored orientation.
							ImageLoader.getInstance().displayImage(files.get(i).getThumbnailUri(),new ImageViewAware(imageView),options);imageView.setRotation(files.get(i).getOrientation());
							imageView.setOnClickListener(this);
							pictures.add(files.get(i));
							// The add button hides when the shared counter is 15.
							if (Constant.tupianshumu == 15) {
								add.setVisibility(View.GONE);
							} else {
								add.setVisibility(View.VISIBLE);
							}
							picContainer.addView(imageView, picContainer.getChildCount() - 1);
							picRemain.setText((Constant.tupianshumu) + "/15");
							LocalImageHelper.getInstance().setCurrentSize(Constant.tupianshumu);
						}
						files.clear();
						LocalImageHelper.getInstance().setCurrentSize(Constant.tupianshumu);

						//自动滚动至最右侧
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								scrollViews.fullScroll(ScrollView.FOCUS_RIGHT);
							}
						}, 50);
					}

					// Clears the selection after every return, so it is not added again on the
					// next return.
					LocalImageHelper.getInstance().getCheckedItems().clear();
				}
				else
				{
					Log.v("devlog", "走了病例资料");
					// Case-album return: confirmed files join caseData and go into the case strip,
					// and the label uses Constant.caseDataPicture.
					listCaseData=true;

					if (LocalImageHelpers.getInstance().isResultOk()) {
						LocalImageHelpers.getInstance().setResultOk(false);
						List<LocalImageHelpers.LocalFile> files = LocalImageHelpers.getInstance().getCheckedItems();

						for (int i = 0; i < files.size(); i++) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
							params.rightMargin = padding;
							FilterImageView imageView = new FilterImageView(PersonalCenterPerfectDataActivity.this);
							imageView.setLayoutParams(params);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							ImageLoader.getInstance().displayImage(files.get(i).getThumbnailUri(),new ImageViewAware(imageView),options);imageView.setRotation(files.get(i).getOrientation());
							imageView.setOnClickListener(this);
							caseData.add(files.get(i));
							if (Constant.caseDataPicture == 15) {
								add1.setVisibility(View.GONE);
							} else {
								add1.setVisibility(View.VISIBLE);
							}
							picContainer1.addView(imageView, picContainer1.getChildCount() - 1);
							picRemain1.setText((Constant.caseDataPicture) + "/15");
							LocalImageHelper.getInstance().setCurrentSize(Constant.caseDataPicture);
						}
						files.clear();
						LocalImageHelpers.getInstance().setCurrentSize(Constant.caseDataPicture);

						//自动滚动至最右侧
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
         * 根据Uri获取真实文件路径 
         *  
         * @param context 
         * @param imageUri 
         * @return 
         */  
    public static String getRealFilePath(Context context, Uri imageUri) {
          // Resolves a Uri to a file path: null gives null; no scheme or a file scheme gives the
          // Uri path; a content scheme gives the MediaStore DATA column of the first row. Any
          // other scheme, an empty cursor or a missing column gives null.
          if (null == imageUri)  
                return null;  
          final String scheme = imageUri.getScheme();  
          String imagePath = null;  
          if (scheme == null)  
                imagePath = imageUri.getPath();  
          else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                imagePath = imageUri.getPath();  
          } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // The cursor is closed after reading, whether or not a row was found.
                Cursor cursor = context.getContentResolver().query(imageUri,new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                if (null != cursor) {
                      if (cursor.moveToFirst()) {  
                            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (index > -1) {  
                                  imagePath = cursor.getString(index);  
                          }  
                    }  
                      cursor.close();  
                }  
          }  
          return imagePath;  
    }
	/** 图片类型 **/
	public String file_type = null;
	/**
	 * Queues the path held in Constant.tudiz as an inspection-sheet upload ("c4"); a null path is
	 * not queued.
	 */
	public void getCheckLists()
	{

		if (data != null) {
			filePath = Constant.tudiz;
		}
		file_type = "c4";
		if (filePath != null) {
			fileUploadHashMap.put(filePath, file_type);
		}

	}
	/**
	 * Queues the path held in Constant.tudiz as a case-data upload ("c5"); a null path is not
	 * queued.
	 */
	public void getCaseDatas()
	{

		if (data != null) {
			filePath = Constant.tudiz;
		}
		file_type = "c5";
		if (filePath != null) {
			fileUploadHashMap.put(filePath, file_type);
		}

	}



	/** 图片路径 */
	public  String filePath = null;
	/**
	 * URLs returned by uploads of the current save for c4 and c5, each followed by a comma until
	 * uploadImage merges and trims them.
	 */
	StringBuffer buffer = new StringBuffer();//c4
	StringBuffer buffer1 = new StringBuffer();//c5
	/**
	 * Comma-joined local paths collected for the upload queue; getCheckList keeps adding to it,
	 * while getCaseData starts it fresh for each file.
	 */
	StringBuffer buffer2 = new StringBuffer();//本地图片路径
	/**
	 * Counts every upload response body that arrives, successful or not; completion itself is
	 * decided by mCount.
	 */
	int uploadedCount=0;//已上传图片总数
	//检查单图片
	public void getCheckList(){
		// Resolves each local inspection picture to a file path and queues it as "c4". Because
		// buffer2 grows across iterations, each pass re-queues the earlier paths too, and the path
		// key keeps one entry per file. With p1 and p2, the first pass queues p1 and the second
		// queues p1 and p2, leaving 2 entries.
		for(LocalImageHelper.LocalFile file : pictures) {
			final String uri = file.getOriginalUri();
			Uri ur = Uri.parse(uri);

					    if (pictures.size() != 0) {
					    	Constant.tudiz = getRealFilePath(this, ur);
							buffer2.append(Constant.tudiz);
							buffer2.append(",");   
							//去除逗号
				    	   StringBuffer sb=new StringBuffer(buffer2.toString());

						   //判断倒数第二个位置是否是逗号
				    	   if (',' == sb.charAt(sb.length()-2)) {

				                // Removes a comma sitting just before the final one; the next line
				                // then cuts from the last comma to the end, leaving the paths
				                // without a trailing comma.
				                sb = sb.deleteCharAt(sb.length()-2);

				            }

						   sb.delete(sb.lastIndexOf(","), sb.length());
					       Constant.tudiz=sb.toString();
						   String tupian[] = Constant.tudiz.split(",");
								for (int i = 0; i < tupian.length; i++) {
									Constant.tudiz = tupian[i];
									getCheckLists();
								}
					    }
		}
	}
	//病历资料图片
	public void getCaseData(){
		// Resolves each local case-data image to a file path and queues it as "c5". buffer2 is
		// reset on each pass, so each split yields only the current file's path.
		for(LocalImageHelpers.LocalFile file : caseData) {
			final String uri = file.getOriginalUri();
			Uri ur = Uri.parse(uri);

			if (caseData.size() != 0) {
				Constant.tudiz = null;
				buffer2 = new StringBuffer();
				Constant.tudiz = getRealFilePath(this, ur);
				buffer2.append(Constant.tudiz);
				buffer2.append(",");
				//去除逗号
				StringBuffer sb = new StringBuffer(buffer2.toString());

				//判断倒数第二个位置是否是逗号
				if (',' == sb.charAt(sb.length() - 2)) {

					sb = sb.deleteCharAt(sb.length() - 2);

				}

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
