/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, sex and birthday.
 * Identity fields are read from the app-wide Constant.userInfo. The current profile is fetched to
 * fill the sex, birthday and avatar views. Tapping the avatar row opens a bottom popup offering
 * camera or gallery; the chosen picture comes back through onActivityResult, is compressed and
 * uploaded, and the returned URL is kept in my_pic and written into Constant.userInfo and local
 * storage. Saving validates the form, posts my_pic with nickname, sex and birthday, and closes the
 * screen when the server reports state "201".
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.FileUploadParams;
import com.byl.testdate.widget.WheelView;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.infodata.UserAccountInfo;
import com.valmetec.model.infodata.UserInfo;
import com.valmetec.util.Bimp;
import com.valmetec.util.GalleryImageFileUtils;
import com.valmetec.util.Utils;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TimePickerView1;
import com.valmetec.view.TitleBarView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：账户管理
 */
public class AccountManageActivity extends BaseActivity implements OnClickListener {
	private RoundImageView account_network_icon;// 用户头像显示
	private EditText nick_name; // 用户昵称
	private Button save_button;// 保存按钮
	private Button choice_edit_confirm;
	private TextView sex_text;// 性别标签
	
	private TextView choice_camera, choice_album;
	/**
	 * Static so the static setPhone can reach it; setPhone and the REQUESTCODE result branch both
	 * write to it, and setPhone skips the write while it is null.
	 */
	private static TextView phone;
	private PopupWindow mpopupWindow, mpopupWindowChiocePhoto;// 拍照和相册弹出窗体
	PopupWindow menuWindow;
	private View view; // 菜单界面
	private LayoutInflater inflater = null;
	/**
	 * Absolute path of the file the camera is told to write in takePicture; the camera result
	 * branch of onActivityResult reads it back to know which file to upload.
	 */
	private static String picFileFullName;
	private String realPath;
	private RelativeLayout iconGroup, sexGroup, birthdayGroup, securityGroup;
	private Button btn_choice_sex1, btn_choice_sex2, btn_choice_cancle;
	private String userid, cookie;
	private Intent intent;

	/**
	 * my_pic receives the uploaded avatar URL in upImageToService and is sent as the "my_pic"
	 * field on save; it is still null if nothing was uploaded while this screen was open.
	 */
	private String my_pic, mobile, nickName, e_mail, phone_number;
	/**
	 * The three request codes let onActivityResult tell camera, gallery and phone-number results
	 * apart; REQUESTCODE is public, the other two are private.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
	public static final int REQUESTCODE = 300;
	private AbHttpUtil mAbHttpUtil;
	private Bitmap bitmap;
	private File fileName, outFile, outDir;
	/**
	 * Holds the profile parsed from the center response; only sex, birthday and icon are shown
	 * from it.
	 */
	private UserAccountInfo uai = null;
	private TextView mStartTime;
	private TimePickerView1 start_time;
	private TitleBarView titleBar;
	private EditText email;
	private WheelView year;
	private WheelView month;
	private WheelView day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the shared user info is null, userid, cookie, nickName and mobile stay null for the
		// rest of the screen's life.
		if(Constant.userInfo!=null){//用户实体类不为空
			userid = Constant.userInfo.getUid(); // 用户Id
			cookie = Constant.userInfo.getCookie();// cookie值
			nickName = Constant.userInfo.getNick_name();// 用户昵称
			mobile = Constant.userInfo.getMobile();// 手机号码
		}
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The profile request runs first, then the row listeners are attached; both use views that
		// the findViewById override assigns.
		getDataFromService();
		setListener();
		// The birthday picker is bound to mStartTime, the birthday TextView, and starts at the
		// current time.
		start_time = new TimePickerView1(this, mStartTime);
		Time startTime = new Time();
		Log.i("ld", startTime.toString());
		startTime.setToNow();
		start_time.init(this, mStartTime, startTime);
		start_time.setOnChoiseListener(new TimePickerView1.OnChoiseListener(){
			@Override
			public void onChoise(String old, String val, Time old2, Time newDate) {
				if(Time.compare(old2, newDate)!=0){
					Time t = new Time(newDate);
					t.hour+=3;
					t.normalize(true);
				}
			}
			
		});
	}

	@Override
	protected void findViewById() {
		iconGroup = (RelativeLayout) findViewById(R.id.icon_click_group);// 点击头像
		account_network_icon = (RoundImageView) findViewById(R.id.account_network_icon);// 用户头像显示
		nick_name = (EditText) this.findViewById(R.id.nick_name);// 用户昵称
		save_button = (Button) this.findViewById(R.id.save_button);// 保存按钮
		sexGroup = (RelativeLayout) findViewById(R.id.sex_group);// 性别点击
		birthdayGroup = (RelativeLayout) findViewById(R.id.birthday_group);// 生日点击
		securityGroup = (RelativeLayout) findViewById(R.id.security_group);// 密保点击
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		sex_text = (TextView) findViewById(R.id.sex_text_1);// 性别
		mStartTime = (TextView) findViewById(R.id.birthday_text_1);// 生日

		// 设置 Activity 标题栏
		titleBar.setTitle(getString(R.string.account_manager));
		titleBar.setLeftImg(R.drawable.button_back);

		// 读取用户信息
		UserInfo.getStorUserInfo(this);
		// 从本地读取
		if(Constant.userInfo!=null){
			// Nickname comes from local user info, while sex and birthday are filled later from
			// the server response.
			if(Constant.userInfo.getNick_name()!=null){
				nick_name.setText(Constant.userInfo.getNick_name());
			}
			if(Constant.userInfo.getIcon()!=null){
				// Only an icon string shaped like an http, https, ftp or file URL is loaded; any
				// other value leaves the view's default image. The downloader requests a 50 by 50
				// image.
				if(Constant.userInfo.getIcon().matches("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")){
					AbImageDownloader mAbImageDownloader = new AbImageDownloader(AccountManageActivity.this);
					mAbImageDownloader.setHeight(50);
					mAbImageDownloader.setWidth(50);
					account_network_icon.setImageUrl(Constant.userInfo.getIcon(), mAbImageDownloader);
				}
			}
		}
		
		titleBar.setLeftImgListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden before finishing, so it does not stay up over the
				// previous screen.
				Utils.hideSoftInput(abApplication);
				finish();
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.activity_account_manage);
	}

	@Override
	protected void setListener() {
		// All five rows share the listener field; buttons inside the popups use the activity's own
		// onClick instead.
		iconGroup.setOnClickListener(listener);
		sexGroup.setOnClickListener(listener);
		birthdayGroup.setOnClickListener(listener);
		securityGroup.setOnClickListener(listener);
		save_button.setOnClickListener(listener);
	}
	
	/**
	 * 启动 AccountManageActivity
	 * 
	 * @param mContext
	 */
	public static void showAccountManageActivity(Context mContext) {
		// Static launcher; it only needs a Context, since the screen reads its user from
		// Constant.userInfo.
		Intent intent = new Intent(mContext, AccountManageActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 个人信息中心数据
	 */
	private void getDataFromService() {
		// Makes sure mAbHttpUtil exists before the post below.
		this.JudgeHttp();
		AbRequestParams params = new AbRequestParams();
		params.put("userid", userid);
		mAbHttpUtil.post("http://mobileapi.healthapp.example/mobile5/center", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// An empty or null body is ignored, so the views keep whatever text they
						// already had.
						if (content != null && content.length() != 0) {
							uai = new UserAccountInfo();
							Gson gson = new Gson();
							// Every quoted "my_pic" token is renamed to "icon" so Gson maps the
							// server's my_pic key onto UserAccountInfo's icon field; for example
							// {"my_pic":"a.jpg"} becomes {"icon":"a.jpg"}.
							String replace = content.replace("\"my_pic\"",
									"\"icon\"");
							uai = gson.fromJson(replace, UserAccountInfo.class);

							AbImageDownloader mAbImageDownloader = new AbImageDownloader(
									AccountManageActivity.this);
							mAbImageDownloader.setHeight(50);
							mAbImageDownloader.setWidth(50);
							String url = uai.getIcon();
							AccountManageActivity.this.account_network_icon.setImageUrl(url, mAbImageDownloader);
							// Sex and birthday come straight from the server; save later rejects
							// only the exact placeholder texts, so any server value passes
							// validation.
							sex_text.setText(uai.getSex());
							mStartTime.setText(uai.getBirthday());

						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the dialog opened in onStart is
						// always closed.
						removeProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Failure only defers to the parent; no message is shown and the views
						// keep their layout defaults.
						super.onFailure(statusCode, content, error);
					}

				});
	}

	/**
	 * 显示修改头像的弹窗
	 */
	@SuppressLint("NewApi")
	private void showPopMenu() {
		// The content view is inflated afresh on every call, while the PopupWindow itself is built
		// once and reused with the new content.
		view = ViewUtils.inflaterView(this, null, R.layout.activity_account_pop_choice_icon);
		choice_camera = (TextView) view.findViewById(R.id.choice_camera);//获取从摄像头获取
		choice_album = (TextView) view.findViewById(R.id.choice_album);//获取从相册获取
		choice_edit_confirm = (Button) view.findViewById(R.id.choice_edit_confirm);//取消
		choice_camera.setOnClickListener(this);
		choice_album.setOnClickListener(this);
		choice_edit_confirm.setOnClickListener(this);

		// A tap anywhere on the popup's own backdrop dismisses it.
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});

		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		RelativeLayout account_relative = (RelativeLayout) view.findViewById(R.id.account_relative);
		account_relative.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_bottom_in));

		// Full-screen, focusable and touchable outside; a background drawable is set because
		// PopupWindow needs one on older platform versions to dismiss on outside touch or back.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}

		mpopupWindow.setContentView(view);
		// 解决弹出框被输入法挡住的问题
		mpopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The window is shown at the bottom of the window that holds titleBar.
		mpopupWindow.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	@Override
	public void onClick(View v) {
		// Handles buttons from both popups. The sex buttons dismiss mpopupWindowChiocePhoto, which
		// showPopMenuSex creates before those buttons exist. Cancel resets the text to "必填", which
		// save then rejects.
		switch (v.getId()) {
		case R.id.choice_camera:// 拍照
			takePicture();
			mpopupWindow.dismiss();
			break;
		case R.id.choice_album:// 相册 访问相册中的照片
			openAlbum();
			mpopupWindow.dismiss();
			break;
		case R.id.choice_edit_confirm:// 拍照确认取消
			mpopupWindow.dismiss();
			break;
		case R.id.choice_sex_1:// 男
			mpopupWindowChiocePhoto.dismiss();
			sex_text.setText("男");
			break;
		case R.id.choice_sex_2:// 女
			mpopupWindowChiocePhoto.dismiss();
			sex_text.setText("女");
			break;
		case R.id.choice_sex_cancle:// 取消
			mpopupWindowChiocePhoto.dismiss();
			sex_text.setText("必填");
			break;
		default:
			break;
		}
	}

	/**
	 * 各条目点击处理事件
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.icon_click_group:
				showPopMenu();
				break;
			case R.id.sex_group:// 选择性别
				showPopMenuSex();
				break;
			case R.id.birthday_group://选择生日
				// Padding is cleared, then dialog id 1 is shown with the picker built in onCreate
				// around mStartTime.
				setDialogPadding(0);
				showDialog(1, start_time);
				break;
			case R.id.security_group://进入密保
				intent = new Intent(AccountManageActivity.this, SecurityActivity.class);
				startActivity(intent);
				break;
			case R.id.save_button:
				// Checks run in order and stop at the first failure: empty name, then length above
				// 8 (8 chars pass, 9 fail; each Chinese character counts as one), then the sex
				// placeholder, then the birthday placeholder.
				nickName = nick_name.getText().toString().trim();
				if(TextUtils.isEmpty(nickName)){
					showToast("您的用户名为空");
				} else if(nickName.length() > 8){
					showToast("姓名长度不能超过八位");
				} else if(sex_text.getText().toString().equals("必填")){
					showToast("请选择性别");
				} else if(mStartTime.getText().toString().equals("请选择出生日期")){
					showToast("请选择出生日期");
				} else {
					saveAccountManager();
				}
				break;
			}
		}
	};

	/**
	 * 打开相册
	 */
	public void openAlbum() {
		// A GET_CONTENT request for any openable image; the result returns under
		// PICK_IMAGE_ACTIVITY_REQUEST_CODE.
		intent = new Intent();
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * 通过摄像头拍照
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void takePicture() {
		// The camera path needs mounted external storage, because the photo is written to the
		// public Pictures directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断SD卡是否存在
			intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);//调用相机拍照

			outDir = Environment .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

			// The Pictures directory is created when missing or when the path is not a directory.
			if (!outDir.exists() || !outDir.isDirectory()) {
				outDir.mkdirs();
			}

			// The file name is the current time in milliseconds plus ".jpg", for example
			// 1234567890123.jpg.
			outFile = new File(outDir, System.currentTimeMillis() + ".jpg");//以当前时间命名
			// Stored in the static field so the result branch can upload the same file.
			picFileFullName = outFile.getAbsolutePath();

			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(outFile));//存储到指定的位置
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//设置视频的质量

			startActivityForResult(intent,CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);//启动摄像头
		} else {
			showToast("请确认已经插入SD卡");
		}
	}

	/*
	 * 处理拍照、相册选择和手机号返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result carries no path here; the photo was written to picFileFullName through
		// EXTRA_OUTPUT.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {//头像
			if (resultCode == RESULT_OK) {
				upImageToService(picFileFullName);
			} else {
				// A user cancel is silent; any other non-OK result shows a failure toast.
				if (resultCode != RESULT_CANCELED) {
					showToast("拍照失败");
				}
			}
		} else if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();// 获得用户选择图片的 URI
				if (uri != null) {
					// The content URI is turned into a file path; a null path means the picker's
					// source could not be resolved, and nothing is uploaded.
					realPath = GalleryImageFileUtils.getPath(this, uri);
					if (realPath == null) {
						showToast("您的相册异常，无法获取图片");
					} else {
						upImageToService(realPath);// 上传数据到服务器
					}
				} else {
					// With no URI the failure toast is shown, then a thumbnail Bitmap under the
					// "data" extra, if present, is displayed locally only and is not uploaded.
					showToast("从相册里面获取图片失败");
					Bundle extras = data.getExtras();// 取出返回的附加数据
					if (extras != null) {// 附加数据中可能带有缩略图
						Bitmap image = extras.getParcelable("data");
						if (image != null) {// 显示缩略图
							account_network_icon.setImageBitmap(image);
						}
					}
				}
			}
		} else if (requestCode == REQUESTCODE) {
			if (resultCode == RESULT_OK) {

				// The "phone_number" extra from the REQUESTCODE screen is copied into phone.
				phone_number = data.getStringExtra("phone_number");
				phone.setText(phone_number);
			}
		}
	}

	/**
	 * 读取选择的图片在 SD 卡中绝对路径
	 */
	public String getRealPathFromURI(Uri contentUri) {
		// Queries the MediaStore DATA column for the URI and reads the first row. Any exception,
		// such as a null cursor or missing column, falls back to the URI's own path, so a file URI
		// still yields its path.
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };//选择要的返回值
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);//查询
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception e) {
			// 查询失败时退回到 URI 自身的路径
			res = contentUri.getPath();
		}
		return res;
	}

	/**
	 * 读取图片 EXIF 信息中的旋转角度
	 * @return 0-360
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static int readPictureDegree(String path) {
		// Maps EXIF orientation to degrees: ROTATE_90 to 90, ROTATE_180 to 180, ROTATE_270 to 270.
		// Normal, flipped or missing tags give 0, and an unreadable file also returns 0 after
		// printing the trace.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 保存账户管理信息
	 */
	private void saveAccountManager() {
		this.JudgeHttp();
		
		// Fields are read from the views at send time; my_pic is whatever the last successful
		// upload stored, possibly null.
		AbRequestParams params = new AbRequestParams();
		params.put("uid", userid);
		params.put("my_pic", my_pic);
		params.put("nick_name", nickName);
		params.put("sex", sex_text.getText().toString());
		params.put("birthday", mStartTime.getText().toString());
		
		mAbHttpUtil.post("http://mobileapi.healthapp.example/mobile5/user_edit/update_user_info", params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {//链接服务器之前
				super.onStart();
				showProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {//链接服务成功
				super.onSuccess(statusCode, content);
				if (content != null && content.length() != 0) {
					JSONObject jo;
					try {
						jo = new JSONObject(content);
						// The server's "state" string picks the toast: "-1" name taken, "-209" bad
						// email, "-16" email taken, "-2" phone taken, "-201" failed, "201"
						// success. Each branch closes the dialog, and onFinish closes it again.
						if("-1".equals(jo.getString("state"))){
							showToast("用户名已经存在");
							removeProgressDialog();
						} else if("-209".equals(jo.getString("state"))){
							showToast("邮箱格式不正确");
							removeProgressDialog();
						} else if("-16".equals(jo.getString("state"))){
							showToast("邮箱已经存在");
							removeProgressDialog();
						}else if("-2".equals(jo.getString("state"))){
							showToast("手机号码已经存在");
							removeProgressDialog();
						}else if("-201".equals(jo.getString("state"))){
							showToast("保存失败");
							removeProgressDialog();
						}else if("201".equals(jo.getString("state"))){
							showToast("保存成功");
							
							// On success the nickname and, if set, the email are written into the
							// shared user info and persisted, then the screen closes.
							if (e_mail != null) {
								Constant.userInfo.setEmail(e_mail);
							}
							Constant.userInfo.setNick_name(nickName);
							UserInfo.storStorUserInfo(getApplicationContext(), Constant.userInfo);
							
							removeProgressDialog();
							finish();
						}else{
							// An unknown state shows a failure toast and keeps the screen open for
							// another try.
							showToast("保存失败");
						}
					} catch (JSONException e) {
						// A body that is not JSON, or lacks "state", only prints a trace; no toast
						// is shown.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {//链接服务之后
				super.onFinish();
				removeProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {//链接服务失败
				super.onFailure(statusCode, content, error);
			}

		});
	}

	/**
	 * 上传图片到服务器
	 * 
	 * @param path
	 *            文件绝对路径
	 */
	private void upImageToService(String path) {
		this.JudgeHttp();
		try {
			// The image is first resized, then compressed into fileName; an IOException aborts
			// before any network call.
			fileName = Bimp.compressImage(Bimp.revitionImageSize(path));//进行图片压缩处理
		} catch (IOException e1) {
			e1.printStackTrace();
			showToast("图片处理失败");
			return;
		}
		
		// The compressed file is posted with userid and the file type in the query string.
		FileUploadParams paramsFile = new FileUploadParams(fileName, null);//文件参数模型
		mAbHttpUtil.post("http://image.healthapp.example/upimg_api.php?userid="
				+ userid + "&file_type=.jpg&image_path_type=photo",
				paramsFile, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {//上传开始前
						super.onStart();
						showProgressDialog();
					}

					@Override
					public void onFinish() {//上传结束后
						super.onFinish();
						removeProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if (content != null && content.length() != 0) {
							JSONObject jo = null;
							try {
								jo = new JSONObject(content);
								// On "201" the response must also carry "img_url" and "newurl"; if
								// either is missing, getString throws and control jumps to the
								// catch with no toast.
								if ("201".equals(jo.getString("state"))) {
									AbImageDownloader mAbImageDownloader = new AbImageDownloader(AccountManageActivity.this);
									mAbImageDownloader.setHeight(50);
									mAbImageDownloader.setWidth(50);
									String img_url = jo.getString("img_url");
									jo.getString("newurl");
									// The URL is persisted to local user info at once, before the
									// user presses save, and is also sent with the next save.
									AccountManageActivity.this.my_pic = img_url;
									
									Constant.userInfo.setIcon(AccountManageActivity.this.my_pic);
									UserInfo.storStorUserInfo(AccountManageActivity.this, Constant.userInfo);
									
									AccountManageActivity.this.account_network_icon.setImageUrl(img_url, mAbImageDownloader);
									showToast("上传成功");
								} else if ("-201".equals(jo.getString("state"))) {
									showToast("上传失败");
								} else {
									showToast("上传错误");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
					}
				});
	}

	/**
	 * Lazily gets the AbHttpUtil instance on first use; every request method calls this before
	 * posting.
	 */
	private void JudgeHttp() {
		if (mAbHttpUtil == null) {
			mAbHttpUtil = AbHttpUtil.getInstance(this);
		}
	}

	/**
	 * Lets other code update the phone text without an activity reference; does nothing while
	 * phone is null.
	 */
	public static void setPhone(String num) {
		if (phone != null) {
			phone.setText(num);
		}
	}

	/**
	 * 性别选项弹窗
	 */
	private void showPopMenuSex() {
		// Built like showPopMenu, but inflated with the application context; the window is created
		// once and reused, with new content on each call.
		View view = ViewUtils.inflaterView(getApplicationContext(), null, R.layout.activity_choice_sex);

		btn_choice_sex1 = (Button) view.findViewById(R.id.choice_sex_1);// 男
		btn_choice_sex2 = (Button) view.findViewById(R.id.choice_sex_2);// 女
		btn_choice_cancle = (Button) view.findViewById(R.id.choice_sex_cancle);// 取消

		btn_choice_sex1.setOnClickListener(this);
		btn_choice_sex2.setOnClickListener(this);
		btn_choice_cancle.setOnClickListener(this);

		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tapping the backdrop dismisses without changing sex_text, unlike the cancel
				// button.
				mpopupWindowChiocePhoto.dismiss();
			}
		});

		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		RelativeLayout linear_choice_edit_user = (RelativeLayout) view.findViewById(R.id.line);
		linear_choice_edit_user.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));

		if (mpopupWindowChiocePhoto == null) {
			mpopupWindowChiocePhoto = new PopupWindow(this);
			mpopupWindowChiocePhoto.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindowChiocePhoto.setHeight(LayoutParams.MATCH_PARENT);
			mpopupWindowChiocePhoto.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindowChiocePhoto.setFocusable(true);
			mpopupWindowChiocePhoto.setOutsideTouchable(true);
		}

		mpopupWindowChiocePhoto.setContentView(view);
		mpopupWindowChiocePhoto.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mpopupWindowChiocePhoto.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
		// update() is called after showing so the reused window applies the settings made above.
		mpopupWindowChiocePhoto.update();

	}

	private void showPopwindow(View view) {
		menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 关闭后释放弹窗引用
			public void onDismiss() {
				menuWindow = null;
			}
		});
	}

}
