/*
 * Collects up to five pictures in each of three groups, then submits a record and uploads the
 * pictures one at a time. Each strip opens AlbumActivity after pointing the shared
 * Bimp.tempSelectBitmap and Bimp.max at that strip's list, and onResume copies them back into the
 * group named by type. The confirm button posts the intent's text extras. A "201" reply supplies
 * the pmid, sendImageTask queues every picture as an ImageUpLoad tagged c4, c5 or c7, and
 * uploadFile sends them in order, with myHandler starting the next one after each success. Once
 * the queue is done, or if nothing was selected, this activity and BaseDataActivity are finished.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.FileUploadParams;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.listsuite.HorizontalListView;
import com.valmetec.model.ImageUpLoad;
import com.valmetec.util.AppManager;
import com.valmetec.util.Bimp;
import com.valmetec.util.ImageItem;
import com.valmetec.util.PublicWay;
import com.valmetec.util.Res;
import com.valmetec.view.TitleBarView;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CompleteDataActivity extends BaseActivity {
	private static final String HOST = "";
	private TitleBarView titleBar;

	/**
	 * Shared across instances; onCreate sets it to the add-button drawable, and a picture picked
	 * from the gallery replaces it with a 120 by 120 copy.
	 */
	public static Bitmap bitmap;
	private HorizontalListView hListView;
	private HorizontalListView data_img_hor_listview;
	private HorizontalListView data_img_hor_listview1;
	/**
	 * 要显示的图片
	 */
	private ImageView check_list_img;
	private ImageView data_img, other_data;
	private Button phone_add_confirm;

	private DialogFragment mAlertDialog = null;
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
	private static String picFileFullName;
	private String realPath;

	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.phone_consult_titlebar);
		check_list_img = (ImageView) findViewById(R.id.check_list_img);
		data_img = (ImageView) findViewById(R.id.data_img);
		other_data = (ImageView) findViewById(R.id.other_data);
		phone_add_confirm = (Button) findViewById(R.id.record_add_confirm);
		hListView = (HorizontalListView) findViewById(R.id.check_menu_hor_listview);
		data_img_hor_listview = (HorizontalListView) findViewById(R.id.data_img_hor_listview);
		data_img_hor_listview1 = (HorizontalListView) findViewById(R.id.data_img_hor_listview1);
		// These labels show "(n/5)" for each group; onResume updates the label of the group just
		// edited.
		tv_count1 = (TextView) findViewById(R.id.count);
		tv_count2 = (TextView) findViewById(R.id.count2);
		tv_count3 = (TextView) findViewById(R.id.count3);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_comple_data);
	}

	@SuppressLint("NewApi")
	@Override
	protected void setListener() {
		titleBar.setTitle(getString(R.string.treat_records));
		titleBar.setLeftImg(R.drawable.button_back);
		// Back arrow sets the slide animation and then finishes this activity.
		titleBar.setLeftImgListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				finish();
			}
		});

	}

	public static List<Long> longlist = null;
	/**
	 * Record id from the launching intent, replaced by the id the server returns after the confirm
	 * post; uploadFile sends it with every picture.
	 */
	private String pmid;
	private HorizontalListViewAdapter adapter;
	private HorizontalListViewAdapter data_adapter,data_adapter1;
	private TextView tv_count1;
	private TextView tv_count2;
	private TextView tv_count3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		PublicWay.activityList.add(this);
		pmid = getIntent().getStringExtra("pmid");
		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.consult_button_add);

		// userid and cookie stay null when no user is logged in.
		if (Constant.userInfo != null) {
			userid = Constant.userInfo.getUid();
			cookie = Constant.userInfo.getCookie();
		}
		// Clears the three group lists, so each launch starts with empty strips.
		tempSelectBitmap.clear();
		tempSelectBitmap1.clear();
		tempSelectBitmap2.clear();
		hListView.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Bimp is re-pointed only when switching groups, so reopening the same strip keeps
				// the list and max Bimp already holds; because type starts at -1, the first click
				// on any strip always points it.
				if (type != 0) {
					Bimp.max = max;
					Bimp.tempSelectBitmap = tempSelectBitmap;
					type = 0;
				}
				Intent intent = new Intent(CompleteDataActivity.this,
						AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
			}
		});
		data_img_hor_listview.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same switch as the first strip, for group 1 and its own list and max.
				if (type != 1) {
					Bimp.max = max1;
					Bimp.tempSelectBitmap = tempSelectBitmap1;
					type = 1;
				}
				Intent intent1 = new Intent(CompleteDataActivity.this,
						AlbumActivity.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
			}
		});
		data_img_hor_listview1.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same switch for group 2.
				if (type != 2) {
					Bimp.max = max2;
					Bimp.tempSelectBitmap = tempSelectBitmap2;
					type = 2;
				}
				Intent intent1 = new Intent(CompleteDataActivity.this,
						AlbumActivity.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
			}
		});
		phone_add_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				AbHttpUtil mAbHttpUtil = AbHttpUtil
						.getInstance(getApplicationContext());
				AbRequestParams params = new AbRequestParams();
				// The cookie is sent as null when no user is logged in.
				params.put("cookie", Constant.userInfo != null ? Constant.userInfo.getCookie() : null);
				params.put("pmid_title",
						getIntent().getStringExtra("pmid_title"));
				params.put("c1", getIntent().getStringExtra("c1"));
				params.put("c2", getIntent().getStringExtra("c2"));
				params.put("c3", getIntent().getStringExtra("c3"));
				params.put("c13", getIntent().getStringExtra("c13"));
				params.put("patient_id",
						getIntent().getStringExtra("patient_id"));
				// showProgressDialog runs after post is called. Every outcome below removes the
				// dialog, except the picture path, where sendImageTask and the upload chain take
				// it over.
				mAbHttpUtil.post("http://api.example/mobile5/means/upload_means", params,
						new AbStringHttpResponseListener() {
							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								try {
									JSONObject object = new JSONObject(content);
									// "201" means the record was accepted; the returned pmid
									// replaces the intent's one, so later picture uploads send the
									// new id.
									if ("201".equals(object.getString("state"))) {
										pmid = object.getString("pmid");

										// Example: 2 + 0 + 3 selected gives 5, so the pictures are
										// uploaded; 0 in every group finishes both activities at
										// once.
										totleUpLoadSize = tempSelectBitmap
												.size()
												+ tempSelectBitmap1.size()
												+ tempSelectBitmap2.size();
										if (totleUpLoadSize > 0) {
											sendImageTask(v);
										} else {
											removeProgressDialog();
											AppManager.getAppManager()
													.finishActivity(
															BaseDataActivity.class);
											AppManager.getAppManager()
													.finishActivity(
															CompleteDataActivity.class);
										}

									} else if ("-201".equals(object.getString("state"))) {
										removeProgressDialog();
										showToast("提交失败");
									} else {
										removeProgressDialog();
										showToast("服务器返回异常");
									}

								} catch (JSONException e) {
									removeProgressDialog();
									e.printStackTrace();
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								super.onFailure(statusCode, content, error);
								removeProgressDialog();
							}
						});
				showProgressDialog();
			}
		});
		// This clears whichever list Bimp points to at this moment and resets Bimp.max, before the
		// adapters are built.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		// Each adapter keeps the list reference and max it is given; update runs loading, which
		// posts a refresh.
		adapter = new HorizontalListViewAdapter(this, tempSelectBitmap, max);
		hListView.setAdapter(adapter);
		adapter.update();
		data_adapter = new HorizontalListViewAdapter(this, tempSelectBitmap1,
				max1);
		data_img_hor_listview.setAdapter(data_adapter);
		data_adapter.update();
		
		data_adapter1=new HorizontalListViewAdapter(this, tempSelectBitmap2,
				max2);
		data_img_hor_listview1.setAdapter(data_adapter1);
		data_adapter1.update();
	}

	/**
	 * Created while the activity is built, so messages run on the main thread. Message 1 means the
	 * upload at index currentNum succeeded.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages 2 and 3 from uploadFile have no case here, so they change nothing.
			switch (msg.what) {
			case 1:
				currentNum++;
				// Example with three queued pictures: update uploads index 0. Its success makes
				// currentNum 1 and uploads index 1, then index 2. The third success makes
				// currentNum 3, equal to the size, which shows the success toast and finishes both
				// activities.
				if (tempImageUpLoads.size() > currentNum) {
					uploadFile(
							tempImageUpLoads.get(currentNum).getTypeString(),
							tempImageUpLoads.get(currentNum)
									.getmFileUploadParams());
				} else if (tempImageUpLoads.size() == currentNum) {
					showToast("上传成功");
					removeProgressDialog();
					AppManager.getAppManager().finishActivity(
							BaseDataActivity.class);
					AppManager.getAppManager().finishActivity(
							CompleteDataActivity.class);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * totleCount counts successful uploads; totleUpLoadSize is the number of pictures selected
	 * when the record was accepted.
	 */
	private int totleCount = 0;
	private int totleUpLoadSize = 0;

	/**
	 * 创建多线程 上传图片
	 * 
	 * @param v
	 */
	private void sendImageTask(View v) {

		// Counters and queue are reset, so a second submit starts again from the first picture.
		totleCount = 0;
		currentNum = 0;
		tempImageUpLoads.clear();
		AbTask mAbTaskThread = new AbTask();
		// 创建任务
		AbTaskItem item = new AbTaskItem();
		// get fills tempImageUpLoads and update starts the chain at index 0, so update relies on
		// get having run first.
		item.setListener(new AbTaskListener() {

			@Override
			public void update() {
				if (tempImageUpLoads.size() > 0) {
					showProgressDialog("文件上传中...");
					uploadFile(tempImageUpLoads.get(0).getTypeString(),
							tempImageUpLoads.get(0).getmFileUploadParams());
				} else {
					removeProgressDialog();
					showToast("上传失败");
				}
			}

			@Override
			public void get() {
				try {
					// Queue order is group 0 (c4), then group 1 (c5), then group 2 (c7); myHandler
					// walks it in that order.
					for (int i = 0; i < tempSelectBitmap.size(); i++) {
						tempImageUpLoads.add(new ImageUpLoad("c4",
								new FileUploadParams(tempSelectBitmap.get(i)
										.getFile(), null)));
					}
					for (int j = 0; j < tempSelectBitmap1.size(); j++) {
						tempImageUpLoads.add(new ImageUpLoad("c5",
								new FileUploadParams(tempSelectBitmap1.get(j)
										.getFile(), null)));
					}
					for (int q = 0; q < tempSelectBitmap2.size(); q++) {
						tempImageUpLoads.add(new ImageUpLoad("c7",
								new FileUploadParams(tempSelectBitmap2.get(q)
										.getFile(), null)));
					}

				} catch (Exception e) {
					e.printStackTrace();
					// If reading any file throws, the whole queue is dropped, so update shows the
					// failure toast instead of sending part of the set.
					tempImageUpLoads.clear();
				}
			}
		});
		mAbTaskThread.execute(item);

	}

	/**
	 * Each group pairs a list with the max handed to Bimp: group 0 belongs to hListView, groups 1
	 * and 2 to the two data strips.
	 */
	public int max = 0;
	public ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	public int max1 = 0;
	public ArrayList<ImageItem> tempSelectBitmap1 = new ArrayList<ImageItem>();

	public int max2 = 0;
	public ArrayList<ImageItem> tempSelectBitmap2 = new ArrayList<ImageItem>();

	/**
	 * Queue built by sendImageTask and walked by currentNum.
	 */
	public ArrayList<ImageUpLoad> tempImageUpLoads = new ArrayList<ImageUpLoad>();

	/**
	 * Which group Bimp currently points to: -1 for none yet, otherwise 0, 1 or 2. onResume and the
	 * adapters' handler both read it.
	 */
	private int type = -1;

	public void onResume() {
		super.onResume();
		// On return from AlbumActivity, the active group takes back Bimp's list and max; with
		// three pictures in group 1 the label reads "(3/5)". While type is -1 nothing is copied.
		if (type == 0) {
			max = Bimp.max;
			tempSelectBitmap = Bimp.tempSelectBitmap;
			adapter.update();
			tv_count1.setText("(" + tempSelectBitmap.size() + "/5)");
		} else if (type == 1) {
			max1 = Bimp.max;
			tempSelectBitmap1 = Bimp.tempSelectBitmap;
			data_adapter.update();
			tv_count2.setText("(" + tempSelectBitmap1.size() + "/5)");
		} else if (type == 2) {
			max2 = Bimp.max;
			tempSelectBitmap2 = Bimp.tempSelectBitmap;
			data_adapter1.update();
			tv_count3.setText("(" + tempSelectBitmap2.size() + "/5)");
		}
	}

	/**
	 * Adapter for one strip: it shows each picture in its list followed by an add tile, capped at
	 * five cells.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter {

		private boolean shape;

		private int selectedPosition = -1;

		/**
		 * Counter that loading moves one step toward the list size; it starts as the value given
		 * to the constructor.
		 */
		public int max = 0;

		public ArrayList<ImageItem> tempSelectBitmap = null;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			loading();
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		private LayoutInflater inflater;

		public HorizontalListViewAdapter(Context context,
				ArrayList<ImageItem> tempSelectBitmap, int max1) {
			this.inflater = LayoutInflater.from(context);
			this.max = max1;
			this.tempSelectBitmap = tempSelectBitmap;
		}

		@Override
		public int getCount() {
			// Example: 3 pictures give 4 cells, the last one being the add tile; 5 pictures give 5
			// cells and no add tile.
			if (tempSelectBitmap.size() == 5) {
				return 5;
			} else {
				return (tempSelectBitmap.size() + 1);
			}

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through ViewHolder, so inflating and looking up the ImageView
			// happen only for new rows.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_increase_imageview, null);
				holder = new ViewHolder();
				holder.check_list_img = (ImageView) convertView
						.findViewById(R.id.check_list_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cell just past the last picture is the add tile.
			if (position == tempSelectBitmap.size()) {
				holder.check_list_img.setImageBitmap(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.consult_button_add));
				if (position == 5) {
					holder.check_list_img.setVisibility(View.GONE);
				}
			} else {
				holder.check_list_img.setImageBitmap(tempSelectBitmap
						.get(position).getBitmap());
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView check_list_img;
		}

		/**
		 * On a new thread, max is raised by one if it differs from the list size; either way
		 * message 1 goes to handler, which does the view work.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					if (max == tempSelectBitmap.size()) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} else {
						max += 1;
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			}).start();
		}

		/**
		 * Created with the adapter, so its messages run on the thread that built it, the main
		 * thread in onCreate. It refreshes the adapter of the group named by the activity's type,
		 * which need not be this adapter, and refreshes nothing while type is -1.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (type == 0) {
						adapter.notifyDataSetChanged();
					} else if (type == 1) {
						data_adapter.notifyDataSetChanged();
					} else if (type == 2) {
						data_adapter1.notifyDataSetChanged();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				toast("获取图片成功");
				// Camera result: shows the picture at picFileFullName in both preview views.
				setImageView(picFileFullName);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				toast("您已经取消选择");
			} else {
				toast("拍照失败");
			}
		} else if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Gallery pick: resolves the content URI to a file path, shows it, then stores a
				// 120 by 120 copy in the static bitmap.
				Uri uri = data.getData();
				String realPath = getRealPathFromURI(uri);
				if (realPath == null) {
					toast("从相册里面获取图片失败");
					return;
				}
				toast("获取图片成功");
				setImageView(realPath);

				Bitmap bitMap = BitmapFactory.decodeFile(realPath);
				if (bitMap == null) {
					return;
				}
				int width = bitMap.getWidth();
				int height = bitMap.getHeight();
				int newWidth = 120;
				int newHeight = 120;
				Matrix matrix = new Matrix();
				// Scaling is done per axis, so the aspect ratio is not kept: a 1200 by 800 picture
				// uses the factors 0.1 and 0.15.
				matrix.postScale((float) newWidth / width, (float) newHeight / height);
				bitmap = Bitmap.createBitmap(bitMap, 0, 0, width, height,
						matrix, true);

				// createBitmap can return the source itself, for example for a source that is
				// already 120 by 120, so the original is recycled only when it is a different
				// object.
				if (bitMap != null && !bitMap.equals(bitmap)
						&& !bitMap.isRecycled()) {
					bitMap.recycle();
				}
			} else {
				// Any non-OK pick shows the failure toast, then still shows a thumbnail from the
				// "data" extra when the result carries one.
				toast("从相册里面获取图片失败");
				Bundle extras = data != null ? data.getExtras() : null;
				if (extras != null) {
					Bitmap image = extras.getParcelable("data");
					if (image != null) {
						check_list_img.setImageBitmap(image);
					}
				}
			}
		}
	}

	private int currentNum = 0;

	/**
	 * Decodes the file, turns it by its EXIF rotation and shows it in both data_img and
	 * other_data; a 90-degree tag yields a bitmap with width and height swapped.
	 */
	private void setImageView(String realPath) {
		Bitmap bitmap = BitmapFactory.decodeFile(realPath);
		int degrees = readPictureDegree(realPath);
		if (degrees <= 0) {
			data_img.setImageBitmap(bitmap);
			other_data.setImageBitmap(bitmap);
		} else {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			data_img.setImageBitmap(resizedBitmap);
			other_data.setImageBitmap(resizedBitmap);
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(5)
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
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
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	private Cursor cursor;
	private String filename;
	String userid = null;
	String cookie = null;

	@SuppressLint("NewApi")
	@TargetApi(11)
	public String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			return contentUri.getPath();
		}
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends one picture as the request body, with userid, cookie, pmid and the group tag in the
	 * query string. When mAlertDialog is set, it only shows that dialog and uploads nothing.
	 */
	private void uploadFile(String type, final FileUploadParams paramsFile) {
		if (mAlertDialog != null) {
			mAlertDialog.show(getFragmentManager(), "dialog");
		} else {
			String userid = null;
			String cookie = null;
			// These locals are read fresh from Constant.userInfo and shadow the fields; when no
			// user is logged in, string concatenation puts the text "null" into the URL.
			if (Constant.userInfo != null) {
				userid = Constant.userInfo.getUid();
				cookie = Constant.userInfo.getCookie();
			}
			if (mAbhttpUtil == null) {
				mAbhttpUtil = AbHttpUtil.getInstance(this);
			}
			mAbhttpUtil
					.post("https://api.example/mobile5/means/stream2Image?userid="
							+ userid
							+ "&file_type=.jpg&cookie="
							+ cookie
							+ "&pmid="
							+ pmid + "&image=" + type, paramsFile,
							new AbStringHttpResponseListener() {
								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(int statusCode,
										String content) {
									super.onSuccess(statusCode, content);
									System.out.println(content);
									// An empty reply, or one that is not JSON, sends no message,
									// so the next picture is not started.
									if (content == null
											|| content.length() == 0) {
										return;
									}
									try {
										JSONObject object = new JSONObject(
												content);
										// Only "201" advances the chain through myHandler; "-201"
										// and any other state show a toast and hide the dialog.
										if ("201"
												.equals(object
														.getString("state"))) {
											totleCount++;
											Message message = new Message();
											message.what = 1;
											myHandler.sendMessage(message);
										} else if ("-201".equals(object
												.getString("state"))) {
											showToast("上传失败");
											Message message = new Message();
											message.what = 2;
											myHandler.sendMessage(message);
											removeProgressDialog();
										} else {
											Message message = new Message();
											message.what = 3;
											myHandler.sendMessage(message);
											showToast("上传错误");
											removeProgressDialog();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFinish() {
									super.onFinish();
								}

								@Override
								public void onFailure(int statusCode,
										String content, Throwable error) {
									super.onFailure(statusCode, content, error);
									// A network failure ends the chain, and the remaining pictures
									// are not sent.
									showToast("上传失败");
									removeProgressDialog();
								}
							});
		}
	}

	/**
	 * The dialog's single button finishes both this activity and BaseDataActivity.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppManager.getAppManager().finishActivity(
								BaseDataActivity.class);
						AppManager.getAppManager().finishActivity(
								CompleteDataActivity.class);
					}
				}).show();
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100, replacing any file already at spath; returns
	 * false on any exception.
	 */
	public static boolean saveImage(Bitmap photo, String spath) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(spath, false));
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
