/*
 * Shows the settings screen with three reminder switches and a logout button. Each switch reads
 * and writes its own boolean in shared preferences, and an unset switch counts as on. onCreate
 * sends the user to login when there is no user in Constant.userInfo. It then builds the item list
 * and hands it to MyAdapter, which binds each row's checkbox to the preference for that row's
 * position. Logout posts to the server through httpPost, and the screen closes once the request
 * finishes.
 */
package com.valmetec.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.SettingItem;
import com.valmetec.model.infodata.UserInfo;
import com.valmetec.util.SharedPreferencesUtil;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.NoScrollListView;
import com.valmetec.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	private Button btnLogout;
	private TitleBarView titlebar;

	private NoScrollListView setting_listview;
	private List<SettingItem> list;
	private MyAdapter adapter;
	private ProgressDialog dialog;

	// 提醒开关的存储键
	private final String REPLY = "reply";
	private final String CHANGE = "change";
	private final String STATE = "state";

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not end this method, so the list and adapter below are still built even
		// when the login screen has been opened.
		if (Constant.userInfo == null) {
			LoginActivity.showLoginActivity(this);
			finish();
		}
		initListViewData();
		dialog = new ProgressDialog(this);
		adapter = new MyAdapter(list, this);
		// setting_listview is not assigned here; this relies on super.onCreate having already run
		// findViewById.
		setting_listview.setAdapter(adapter);
	}

	@Override
	protected void findViewById() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(getResources().getString(R.string.setting));
		setting_listview = (NoScrollListView) findViewById(R.id.setting_listview);
		btnLogout = (Button) findViewById(R.id.setting_button);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void setListener() {

		titlebar.setLeftImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constant.userInfo == null) {
					LoginActivity
							.showLoginActivity(SettingActivity.this.getApplication());
				} else {
					// Passing null params sends the logout post with no form fields; the reply is
					// handled in httpPost.
					httpPost("http://mobileapi.example/mobile5//logout", null);
					// The stored user info is cleared right after the request is queued, whatever
					// the server later answers; the screen closes once the answer is in.
					UserInfo.clearStorUserInfo(SettingActivity.this
							.getApplication());
				}
			}
		});
	}

	/**
	 * 初始化设置列表数据
	 */
	private void initListViewData() {

		// Item order matters: the adapter maps positions 0, 1 and 2 to REPLY, CHANGE and STATE, so
		// reordering these blocks would attach switches to the wrong preferences.
		list = new ArrayList<SettingItem>();
		SettingItem item = new SettingItem();
		item.setLeftIcon(R.drawable.set_icon1);
		item.setItemId(0);
		item.setTitle(getResources().getString(R.string.doctor_reply_remind));
		// A key that was never saved reads as true, so every reminder starts switched on.
		item.setChecked(SharedPreferencesUtil.getBoolean(this, REPLY, true));
		list.add(item);

		SettingItem item1 = new SettingItem();
		item1.setLeftIcon(R.drawable.set_icon2);
		item1.setItemId(1);
		item1.setTitle(getResources().getString(R.string.order_change_remind));
		item1.setChecked(SharedPreferencesUtil.getBoolean(this, CHANGE, true));
		list.add(item1);

		SettingItem item2 = new SettingItem();
		item2.setLeftIcon(R.drawable.set_icon3);
		item2.setItemId(2);
		item2.setTitle(getResources()
				.getString(R.string.doctor_state_remind));
		item2.setChecked(SharedPreferencesUtil.getBoolean(this, STATE, true));
		list.add(item2);
	}

	/**
	 * 设置列表适配器
	 */
	public class MyAdapter extends BaseAdapter {

		private List<SettingItem> mList;
		private Context mContext;
		/**
		 * Copied from position in getView and used to pick which preference sets the checkbox. A
		 * position above 2 would keep the value left from the previous call.
		 */
		private int checkItem = 0;

		public MyAdapter(List<SettingItem> list, Context context) {
			mList = list;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder holder = null;

			if (null == convertView) {
				holder = new ViewHolder();
				convertView = ViewUtils.inflaterView(mContext, null,
						R.layout.setting_item);
				holder.img = (ImageView) convertView
						.findViewById(R.id.setting_item_leftIcon);
				holder.text = (TextView) convertView
						.findViewById(R.id.setting_item_title);
				holder.check = (CheckBox) convertView
						.findViewById(R.id.setting_item_rightIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.img.setBackgroundResource((mList.get(position)).getLeftIcon());
			holder.text.setText((mList.get(position)).getTitle());

			// 根据位置确定对应的提醒项
			if (position == 0) {
				checkItem = 0;
			} else if (position == 1) {
				checkItem = 1;
			} else if (position == 2) {
				checkItem = 2;
			}

			// The listener is attached before setChecked runs below. A recycled row still carries
			// the listener for its old position, and setting the state first would save the new
			// row's value under the old row's key. In this order, the programmatic check fires the
			// new listener, which only writes back the value it just read.
			holder.check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
													 boolean isChecked) {
							switch (position) {
								case 0:
									SharedPreferencesUtil.saveBoolean(mContext,
											REPLY, isChecked);
									break;
								case 1:
									SharedPreferencesUtil.saveBoolean(mContext,
											CHANGE, isChecked);
									break;
								case 2:
									SharedPreferencesUtil.saveBoolean(mContext,
											STATE, isChecked);
									break;
								default:
									break;
							}
						}
					});

			switch (checkItem) {
				case 0:
					holder.check.setChecked(SharedPreferencesUtil.getBoolean(
							mContext, REPLY, true));
					break;
				case 1:
					holder.check.setChecked(SharedPreferencesUtil.getBoolean(
							mContext, CHANGE, true));
					break;
				case 2:
					holder.check.setChecked(SharedPreferencesUtil.getBoolean(
							mContext, STATE, true));
					break;
				default:
					break;
			}
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView text;
			CheckBox check;
		}

	}

	/**
	 * Lazily gets the shared AbHttpUtil from the application context on first use. The listener
	 * then shows the progress dialog when the request starts and reports success or failure with a
	 * toast. It always dismisses the dialog and closes the screen in onFinish.
	 */
	public void httpPost(String urlString, AbRequestParams params) {

		if (mAbhttpUtil == null)
			mAbhttpUtil = AbHttpUtil.getInstance(this.getApplication());

		mAbhttpUtil.post(urlString, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject js = new JSONObject(content);
							// Only a state of 104 counts as a logout success and clears
							// Constant.userInfo. Any other state, or a reply that is not JSON with
							// an integer state, only shows a toast.
							int state = js.getInt("state");
							if (state == 104) {
								Toast.makeText(getApplicationContext(),
										"退出成功", Toast.LENGTH_SHORT).show();
								Constant.userInfo = null;
							} else {
								Toast.makeText(getApplicationContext(),
										"退出失败，请稍后重试", Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									"数据异常败，请稍后重试", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onStart() {
						dialog.setMessage("正在退出，请稍后...");
						dialog.show();
					}

					@Override
					public void onFailure(int statusCode, String content,
										  Throwable error) {
						Toast.makeText(getApplicationContext(), "退出失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
						finish();
					}
				});
	}
}
