/*
 * Lets a signed-in user write a titled post, with up to five gallery pictures, for the topic whose
 * id arrives in the launching intent, and sends it to the server. The overrides of BaseActivity's
 * loadViewLayout, findViewById and setListener build the screen. Touching the title-bar submit
 * text runs check_info, and then mHandler drives a chain: each picture is shrunk, compressed and
 * uploaded one at a time, with its returned URL kept in upLoad_img_path. Once the last upload
 * succeeds, or at once when there are no pictures, submit_Topic posts the form. pics holds the
 * chosen file paths, itemData mirrors it plus a trailing add tile, and a static listener is told
 * when publishing succeeds.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.FileUploadParams;
import com.ab.util.AbViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valmetec.R;
import com.valmetec.adapter.MyListViewBaseAdapter;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.util.Bimp;
import com.valmetec.view.TitleBarView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布帖子
 * 
 */
public class PublishTopicActivity extends BaseActivity {

	private TitleBarView titleBar; // 自定义标题
	private EditText et_title; // 标题
	private EditText et_content; // 内容
	private GridView mGridView; // 图片显示
	private ImageButton ib_KeyBord; // 键盘按钮
	private FrameLayout ib_KeyBordFrame; // 键盘按钮外层
	private ImageButton ib_PhotoBtn; // 键盘右侧图片按钮
	private FrameLayout ib_PhotoBtnFrame; // 键盘右侧图片按钮外层
	private PhotoGridViewAdapter photoGridViewAdapter; // 帖子图片适配器
	private View root_view; // 最外层rootview

	private String title; // 标题
	private String content; // 内容
	/**
	 * Set to a third of the screen height in pixels, so a 1920 px screen gives 640. A root-view
	 * height change larger than this between layouts is read as the soft keyboard opening or
	 * closing.
	 */
	private int keyHeight; // 判断键盘弹出的高度阈值
	private String id; // 话题id

	/**
	 * Local file paths of the chosen pictures, in pick order. The upload chain's msg.arg1 is an
	 * index into this list.
	 */
	private ArrayList<String> pics = new ArrayList<String>(); // 图片地址
	/**
	 * Adapter data: the entries of pics followed by one empty string for the add-picture tile,
	 * rebuilt after each pick.
	 */
	private ArrayList<String> itemData = new ArrayList<String>(); // grideivew

	// 网路请求地址
	private static final String SUBMIT_TOPIC = "topic/release"; // 提交话题
	private static final String JOIN_STATE = "community/state"; // 查询状态
	private static final String UPLOAD_FILE = "upload_img"; // 上传图片

	/**
	 * Request code for the gallery pick, matched in onActivityResult. The two values below are
	 * mHandler message codes.
	 */
	private static final int SELECT_PICTURE = 100; // 选择图片
	private static final int UPLOAD_PHOTO = 1; // 开始上传图片
	private static final int SUMIT_MESSAGE_HANDEL = 2; // 用于提交信息

	/**
	 * Server URLs of the pictures uploaded so far, in upload order. submitMessage clears it so a
	 * second submit starts from an empty list.
	 */
	private ArrayList<String> upLoad_img_path = new ArrayList<String>();

	public interface PublishTopicListener {
		public abstract void onSuccess(); // 发布成功
	}

	/**
	 * Static, so it is shared across instances; set through setListener before launch and cleared
	 * in onDestroy.
	 */
	private static PublishTopicListener listener;

	@SuppressLint("NewApi")
	@Override
	protected void findViewById() {
		// getStringExtra gives null when the extra is absent, and that value is then sent as
		// theme_id.
		id = getIntent().getStringExtra("id"); // 得到传过来的id
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		et_title = (EditText) findViewById(R.id.publish_topic_title);
		et_content = (EditText) findViewById(R.id.publish_topic_cotent);
		mGridView = (GridView) findViewById(R.id.publish_topic_gridview);
		ib_KeyBord = (ImageButton) findViewById(R.id.publish_topic_keybord);
		ib_KeyBordFrame = (FrameLayout) findViewById(R.id.publish_topic_keybord_frame);
		ib_PhotoBtn = (ImageButton) findViewById(R.id.publish_topic_photo);
		ib_PhotoBtnFrame = (FrameLayout) findViewById(R.id.publish_topic_photo_frame);
		root_view = findViewById(R.id.activity_publish_topic_rootview);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		keyHeight = metric.heightPixels / 3;
		// With the image buttons not clickable, taps fall through to the enclosing frames, which
		// carry the click listeners.
		ib_KeyBord.setClickable(false); // 不可点击
		ib_PhotoBtn.setClickable(false); // 不可点击

		titleBar.setLeftImg(R.drawable.button_back); // 左上角返回按钮
		titleBar.setRightText("提交");
		titleBar.getRightText().setTextColor(0XFF00A48F); // 文字颜色
		titleBar.getRightText().setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.publish_info_submit)); // 文字大小
		titleBar.getRightText().setBackground(
				getResources().getDrawable(
						R.drawable.publish_topic_submit_selector)); // 文字背景
		titleBar.getRightText().setGravity(Gravity.CENTER);
		titleBar.getRightText().setPadding(20, 10, 20, 10); // 设置内间距

		// 图片GridVieiw
		photoGridViewAdapter = new PhotoGridViewAdapter(this, itemData);
		mGridView.setAdapter(photoGridViewAdapter);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_publish_topic);
	}

	@SuppressLint("NewApi")
	@Override
	protected void setListener() {
		// Compares the root view's new and old bottom edge. A zero on either side, as on the first
		// layout, is ignored. For example, with keyHeight 640, a bottom that drops from 1800 to
		// 1000 (800 > 640) marks the keyboard as shown.
		root_view.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if (bottom != 0 && oldBottom != 0
						&& oldBottom - bottom > keyHeight) {
					ib_KeyBord.setSelected(true); // 打开键盘
				}
				if (bottom != 0 && oldBottom != 0
						&& bottom - oldBottom > keyHeight) {
					ib_KeyBord.setSelected(false); // 关闭键盘
				}
			}
		});
		// 左上角返回按钮
		titleBar.setLeftImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 右上角提交按钮
		titleBar.getRightText().setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every event (return true) is what lets ACTION_UP arrive here; the
				// press colour is swapped on DOWN, and the submit fires only on UP.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					titleBar.getRightText().setSelected(true);
					titleBar.getRightText().setTextColor(0XFFDDEEEB);
					break;
				case MotionEvent.ACTION_UP:
					titleBar.getRightText().setSelected(false);
					titleBar.getRightText().setTextColor(0XFF00A48F);
					submitMessage();
					break;
				}
				return true;
			}
		});

		// 左下角键盘按钮
		ib_KeyBordFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard button's selected state is kept by the layout listener above, so it
				// picks which way to toggle.
				if (ib_KeyBord.isSelected()) // 打开键盘
					closeSoftInput(PublishTopicActivity.this);
				else
					// 关闭键盘
					showSoftInput(PublishTopicActivity.this);
			}
		});

		// 右下角图片按钮
		ib_PhotoBtnFrame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					ib_PhotoBtn.setSelected(false);
				} else {
					// Caps the post at five pictures; the same check guards the grid's add tile
					// below.
					if (pics != null && pics.size() < 5) { // 最多上传5张照片
						Intent intent = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, SELECT_PICTURE);
					} else {
						showToast("您最多可以上传5张照片");
					}
				}
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the last cell, the add tile, opens the picker; taps on photo cells do
				// nothing here.
				if (position == itemData.size() - 1) {
					if (pics != null && pics.size() < 5) { // 最多上传5张照片
						Intent intent = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, SELECT_PICTURE);
					} else {
						showToast("对不起，您最多可以上传5张照片");
					}
				}
			}
		});

	}

	/**
	 * 提交信息操作
	 */
	protected void submitMessage() {
		// Invalid input stops here, and check_info has already shown the reason.
		if (check_info()) {
			// 上传信息
			showProgressDialog("正在提交...");
			upLoad_img_path.clear();

			// With no pictures, the chain skips straight to submission; otherwise it starts
			// uploading at index 0.
			Message message = mHandler.obtainMessage();
			if (pics.size() == 0) { // 如果没有选择图片
				message.what = SUMIT_MESSAGE_HANDEL;
			} else {
				message.what = UPLOAD_PHOTO;
				message.arg1 = 0;
			}
			message.sendToTarget();
		}
	}

	/**
	 * 上传信息，提交到服务器 cookie,uid,theme_id,title,content
	 * 
	 */
	protected void submit_Topic() {
		// 得到上传的图片地址
		StringBuilder sb_pic = new StringBuilder();
		// Joins the URLs with commas and drops the trailing one, so ["a","b"] becomes "a,b," and
		// then "a,b".
		if (upLoad_img_path != null) {
			for (int i = 0; i < upLoad_img_path.size(); i++) {
				sb_pic.append(upLoad_img_path.get(i));
				sb_pic.append(",");
			}
		}
		String pic = sb_pic.toString();
		if (!TextUtils.isEmpty(pic)) {
			pic = pic.substring(0, pic.length() - 1);
		}

		AbRequestParams params = new AbRequestParams();
		params.put("cookie", Constant.userInfo.getCookie()); // 用户cookie
		params.put("uid", Constant.userInfo.getUid()); // 用户id
		params.put("theme_id", id); // 话题id
		params.put("title", title); // 帖子标题
		// Content is optional and goes out only when non-empty, as does pic.
		if (!TextUtils.isEmpty(content)) {
			params.put("content", content); // 帖子内容
		}
		if (!TextUtils.isEmpty(pic)) {
			params.put("pic", pic); // 帖子图片
		}
		mAbhttpUtil.post("http://mobileapi.example/mobile1/" + SUBMIT_TOPIC, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						removeProgressDialog(); // 移除进度条
						showToast("网络异常");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// The progress dialog ends before parsing, whatever the result.
						removeProgressDialog(); // 移除进度条
						try {
							JSONObject json = new JSONObject(content);
							int status = json.getInt("status");

							// Only status 1 counts as success: toast, notify the listener, close.
							// The listed error codes each show a message, and any other status
							// shows nothing.
							switch (status) {
							case 1:
								showToast("发布成功");
								if (listener != null) {
									listener.onSuccess();
								}
								finish();
								break;
							case -1001:
								showToast("cookie为空");
								break;
							case -1:
								showToast("用户id为空");
								break;
							case -2:
								showToast("社区id为空");
								break;
							case -4:
								showToast("对不起，您输入的信息包含敏感字");
								break;
							case -11:
								showToast("发布失败");
								break;
							}
						} catch (JSONException e) {
							showToast("数据异常");
							e.printStackTrace();
						}

						super.onSuccess(statusCode, content);
					}
				});
	}

	/**
	 * 上传图片
	 */
	protected void upload_Photo(String path, final int pos) {
		Bitmap bmp = null;
		File file = null;
		try {
			// Shrinks the picture through Bimp, then writes a compressed file. An IOException
			// leaves file null, which leads to the else branch below.
			bmp = Bimp.revitionImageSize(path);
			file = Bimp.compressImage(bmp);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (file != null) {
			FileUploadParams params = new FileUploadParams(file, null);
			// uid, cookie and file type travel in the query string, while the file goes in the
			// request body.
			mAbhttpUtil.post("http://mobileapi.example/mobile1/" + UPLOAD_FILE + "?uid="
					+ Constant.userInfo.getUid() + "&cookie="
					+ Constant.userInfo.getCookie() + "&file_type=.jpg",
					params, new AbStringHttpResponseListener() {
						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							super.onFailure(statusCode, content, error);
							removeProgressDialog(); // 移除进度条
							showToast("网络异常");
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								JSONObject json = new JSONObject(content);
								int status = json.getInt("status");
								switch (status) {
								// Status 201 means stored; the server's URL for the picture is
								// kept for the final post.
								case 201:
									final String img_url = json
											.getString("img_url");
									upLoad_img_path.add(img_url);
									// Decides whether the chain continues. With 3 pictures, pos 0
									// and pos 1 queue the next index, and pos 2 (2 + 1 == 3)
									// queues the topic submission.
									if (pos + 1 == pics.size()) {
										Message msg = mHandler
												.obtainMessage();
										msg.what = SUMIT_MESSAGE_HANDEL;
										msg.sendToTarget();
									} else {
										// 继续上传下一张图片
										Message message = mHandler
												.obtainMessage();
										message.what = UPLOAD_PHOTO;
										message.arg1 = pos + 1;
										message.sendToTarget();
									}
									break;
								// The failure cases end the chain and remove the dialog, so
								// nothing further is uploaded or posted.
								case -1:
									showToast("用户id为空");
									removeProgressDialog(); // 移除进度条
									break;
								case -201:
									showToast("上传失败");
									Log.v("info", "上传失败，没有接受到数据流");
									removeProgressDialog(); // 移除进度条
									break;
								case -1001:
									showToast("非法cookie");
									removeProgressDialog(); // 移除进度条
									break;
								}
							} catch (JSONException e) {
								showToast("数据异常");
								removeProgressDialog(); // 移除进度条
								e.printStackTrace();
							}
							super.onSuccess(statusCode, content);
						}
					});
		} else {
			removeProgressDialog(); // 移除进度条
			showToast("图片处理失败");
		}
	}

	/**
	 * 检查信息
	 */
	private boolean check_info() {
		// Checks run in order and stop at the first failure, which shows its own toast. They also
		// store the trimmed title and content that submit_Topic sends.
		boolean flag = false;
		if (Constant.userInfo == null) {
			showToast("请先登录");
			return flag;
		}
		title = et_title.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			showToast("请输入标题");
			return flag;
		}
		// The trimmed title must be 5 to 20 characters long, so "Hi" (2 characters) is rejected.
		if (title.length() > 20) {
			showToast("标题不能超过20个字");
			return flag;
		}
		if (title.length() < 5) {
			showToast("标题不能少于5个字");
			return flag;
		}
		content = et_content.getText().toString().trim();
		// The content may be empty; if present, it must be 5 to 300 characters long.
		if (!TextUtils.isEmpty(content)
				&& et_content.getText().toString().trim().length() > 300) {
			showToast("内容不能超过300个字");
			return flag;
		}
		if (!TextUtils.isEmpty(content) && content.length() < 5) {
			showToast("内容不能少于5个字");
			return flag;
		}
		flag = true;
		return flag;
	}

	/**
	 * 获取相册图片的返回信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the picked image's file path from the MediaStore DATA column of the returned URI.
		if (requestCode == SELECT_PICTURE && Activity.RESULT_OK == resultCode
				&& data != null) {
			Uri selectedImag = data.getData();
			String[] filePathColums = { Media.DATA };
			Cursor c = getContentResolver().query(selectedImag, filePathColums,
					null, null, null); // 查询内容提供者
			try {
				c.moveToFirst();
				int columIndex = c.getColumnIndex(filePathColums[0]);
				String picturePath = c.getString(columIndex);
				pics.add(picturePath);
				// Rebuilds itemData from pics and appends the add-tile placeholder, so the add
				// tile always stays last.
				itemData.clear();
				itemData.addAll(pics);
				itemData.add("");
				photoGridViewAdapter.notifyDataSetChanged();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
	}

	/**
	 * Serialises the upload chain: each reply posts the next step as a message instead of calling
	 * it directly. The arg1 bound check keeps a stale index from reading past pics.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_PHOTO:
				if (pics != null) {
					if (pics.size() > 0 && msg.arg1 < pics.size()) {
						upload_Photo(pics.get(msg.arg1), msg.arg1);
					}
				}
				break;
			case SUMIT_MESSAGE_HANDEL:
				submit_Topic();
				break;
			}
		}
	};

	/**
	 * 打开键盘
	 * 
	 * @param context
	 */
	public void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles rather than forces the keyboard, which relies on the selected state matching the
		// real keyboard.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param context
	 */
	public void closeSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the window token of a focused view; with nothing focused, the call is
		// skipped.
		if (null != imm && ((Activity) context).getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Binds itemData cells: the last cell shows the add icon with no delete button, and every
	 * other cell decodes its file through Bimp on each bind and shows a delete button.
	 */
	class PhotoGridViewAdapter extends MyListViewBaseAdapter<String> {

		public PhotoGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(
						R.layout.item_publish_topic_gridview, null);

			SimpleDraweeView iv_pic = AbViewHolder.get(convertView,
					R.id.item_publish_topic_iv);

			ImageView iv_delete = AbViewHolder.get(convertView,
					R.id.item_publish_topic_delete);

			// When the list holds only the placeholder, the image view is hidden.
			if (mList.size() == 1) { // 如果只是添加键
				iv_pic.setVisibility(View.GONE);
			} else {
				iv_pic.setVisibility(View.VISIBLE);
			}

			if (position == mList.size() - 1) {
				iv_pic.setImageResource(R.drawable.publish_topic_inc_pic);
				iv_delete.setVisibility(View.GONE);
			} else {
				try {
					iv_delete.setVisibility(View.VISIBLE);
					Bitmap bitmap = Bimp.revitionImageSize(mList.get(position));
					iv_pic.setImageBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 删除逻辑
			iv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the same index from both lists. This works because the first entries
					// of itemData match pics in order, with the placeholder only at the end.
					pics.remove(position); // 进行删除
					itemData.remove(position);
					notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}

	// 设置发布成功监听
	public static void setListener(PublishTopicListener l) {
		// Static, so the caller can register before this activity exists; only one listener is
		// kept at a time.
		listener = l;
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference so the listener is not held after the activity is gone.
		listener = null;
		super.onDestroy();
	}
}
