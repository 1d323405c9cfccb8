/*
 * Shows the current user's coupons, fetched from the server in `getDate` and parsed into
 * `TicketDate` rows for `TicketAdapter`. When the intent's `tag` is "0", the screen works as a
 * picker. Tapping a coupon sends it with the intent's `price` to `ticketCanUse`. On server state
 * 1, that method passes the coupon's value and id to `PhoneConsultActivity.setPrice` and closes.
 * Tapping the extra row after the coupons, which the adapter adds when
 * `Constant.shiyongyouhuiquan` is true, calls `setNoTicketPrice` and closes. With any other tag
 * the list is view-only.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.TicketDate;
import com.valmetec.util.AppManager;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券ListView
 *
 */
public class TicketsActivity extends BaseActivity implements View.OnClickListener {

	private TitleBarView titleBar;

	private ListView tickets_all;

	private TicketAdapter adapter;

	private List<TicketDate> list_ticket;

	private TicketDate td;
	private String s;// 优惠券面值
	private String id;
	private String price;// 付款价格
	/**
	 * The "0" default is replaced in `onCreate` by the intent's `tag` extra.
	 */
	private String tag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// `tag` must be read before `findViewById`, because the title chosen there depends on it.
		tag = getIntent().getStringExtra("tag");
		price = getIntent().getStringExtra("price");
		findViewById();
		// The request is asynchronous, so the list stays empty until the response arrives and
		// `onSuccess` sets the adapter.
		getDate();
		if (tag.equals("0")) {
			tickets_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// A position equal to the coupon count is the extra trailing row after the
					// last coupon, meaning no coupon is chosen.
					if (list_ticket.size() == position) {
						PhoneConsultActivity.setNoTicketPrice("0", null);
						finish();
					} else {
						// The coupon is not applied here; it is first checked against the payment
						// price by the server.
						ticketCanUse(list_ticket.get(position).getId(),
								list_ticket.get(position).getPrice());
					}
				}
			});
		}
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.tickets_titlebar);
		if (tag.equals("0")) {
			titleBar.setTitle("使用优惠券");
		} else {
			titleBar.setTitle("优惠券");
		}
		titleBar.setLeftImg(R.drawable.button_back);
		titleBar.setLeftImgListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Sets the slide animation used for this activity's closing transition.
				overridePendingTransition(R.anim.right_in, R.anim.right_out);

				AppManager.getAppManager().finishActivity(TicketsActivity.this);
			}
		});
		tickets_all = (ListView) findViewById(R.id.tickets_all);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_tickets);
	}

	@Override
	protected void setListener() {

	}




	/** 获取优惠券列表 */

	public void getDate() {
		AbRequestParams params = new AbRequestParams();

		// Needs `Constant.userInfo` to be set, meaning a logged-in user, before this screen opens.
		params.put("uid", Constant.userInfo.getUid());
		mAbhttpUtil.post("http://mobileapi.example/mobile5/coupons?", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						if (content != null && content.length() != 0) {
							// 获取数据成功会调用这里
							JSONObject object;
							try {
								object = new JSONObject(content);
								int state = object.getInt("state");
								// A state of 0 or below means there are no coupons, so only a
								// toast is shown and no adapter is set.
								if (state > 0) {
									list_ticket = new ArrayList<TicketDate>();
									String total = object.getString("total");
									// The server's `total` decides how many entries of `msg` are
									// read; if it exceeds the array length, `getJSONObject` throws
									// and the failure toast below is shown.
									int num = Integer.parseInt(total);
									for (int i = 0; i < num; i++) {
										td = new TicketDate();
										// 使用范围
										String price_ticket = object
												.getJSONArray("msg")
												.getJSONObject(i)
												.getString("money");
										// Drops the last three characters of the amount, for
										// example "50.00" becomes "50".
										s = price_ticket.substring(0,
												price_ticket.length() - 3);
										td.setPrice(s);
										// Only a face value of exactly "50" gets the
										// unrestricted-use text; every other value gets the
										// minimum-spend text.
										if (s.equals("50")) {
											td.setRange("使用范围:无限制");
										} else {
											td.setRange("使用范围:满1000元使用");
										}
										// 使用期限
										Long timestamp = Long.parseLong(object
												.getJSONArray("msg")
												.getJSONObject(i)
												.getString("end_date")) * 1000;
										// `end_date` is in seconds and is multiplied by 1000 to
										// get milliseconds. The date is formatted as yyyy.MM.dd in
										// the device's default time zone.
										String date = new SimpleDateFormat(
												"yyyy.MM.dd")
												.format(new java.util.Date(
														timestamp));
										td.setTime("使用期限:" + date);
										// Id
										id = object
												.getJSONArray("msg")
												.getJSONObject(i)
												.getString("id");
										td.setId(id);
										list_ticket.add(td);
									}
									adapter = new TicketAdapter(
											TicketsActivity.this,
											list_ticket);
									// A new adapter replaces any earlier one on each successful
									// load.
									tickets_all.setAdapter(adapter);
								} else {
									showToast("暂无优惠券");
								}
							} catch (Exception e) {
								// Any failure while parsing, including a bad number or a missing
								// key, ends in the same toast, and no partial list is shown.
								e.printStackTrace();
								showToast("优惠券数据获取失败");
							}
						}
					}

					// 开始执行前
					@Override
					public void onStart() {
						super.onStart();
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {

					}

					// 完成后调用，失败，成功，都要调用
					@Override
					public void onFinish() {
						super.onFinish();
					}
				});

	}

	// 优惠卷
	public void ticketCanUse(final String ticket_id, final String ticket_price) {
		AbRequestParams mParmas = new AbRequestParams();
		mParmas.put("uid", Constant.userInfo.getUid());
		// `price` is the payment amount from the intent; the server uses it with the coupon id to
		// decide whether the coupon applies.
		mParmas.put("price", price);
		mParmas.put("td_id", ticket_id);

		mAbhttpUtil.post("http://mobileapi.example/mobile5/coupons/use_coupons?", mParmas,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						if (content != null && content.length() != 0) {
							JSONObject object;
							try {
								object = new JSONObject(content);
								int state = object.getInt("state");
								// Only state 1 accepts the coupon. Any other state shows a toast
								// and keeps the list open, and a JSON error is only logged.
								if (1 == state) {
									PhoneConsultActivity.setPrice(ticket_price,
											ticket_id);
									finish();
								} else {
									showToast("优惠券不可用");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// 开始执行前
					@Override
					public void onStart() {
						super.onStart();
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
					}

					// 完成后调用，失败，成功，都要调用
					@Override
					public void onFinish() {
						super.onFinish();
					}
				});

	}

	/**
	 * Builds one row per coupon, plus a trailing button row when `Constant.shiyongyouhuiquan` is
	 * true.
	 */
	class TicketAdapter extends BaseAdapter {

		private Context context;

		private List<TicketDate> list;// 用于存放各个优惠券信息

		public TicketAdapter() {
			super();
		}

		public TicketAdapter(Context context, List<TicketDate> patientList) {
			super();
			this.context = context;
			this.list = patientList;
		}

		@Override
		public int getCount() {
			// With the flag on, three coupons give four rows: positions 0 to 2 are coupons and 3
			// is the button. An empty or null list gives zero rows, so the button row is not shown
			// either.
			int count = 0;
			if (Constant.shiyongyouhuiquan) {
				if (list == null || list.isEmpty()) {
					count = 0;
				} else {
					count = list.size() + 1;
				}
			} else {
				if (list == null || list.isEmpty()) {
					count = 0;
				} else {
					count = list.size();
				}
			}

			return count;

		}

		@Override
		public Object getItem(int position) {

			// Returns the integer 0 instead of a coupon when the list is empty or null.
			return (list == null || list.isEmpty()) ? 0 : list.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The position equal to the list size can exist only when `getCount` added the extra
			// row, so it is rendered as the button layout.
			if (position == list.size()) {
				View layout1 = ViewUtils.inflaterView(context, null,
						R.layout.activity_tickets_button);
				return layout1;
			} else {
				// A new row view is inflated on each call; `convertView` is not reused.
				View layout = ViewUtils.inflaterView(context, null,
						R.layout.ticket_view);
				TextView price_ticket = (TextView) layout
						.findViewById(R.id.tickets_1_price);
				TextView ticket_range = (TextView) layout
						.findViewById(R.id.tickets_range_1);
				TextView ticket_time = (TextView) layout
						.findViewById(R.id.tickets_time_1);
				TextView ticketId = (TextView) layout.findViewById(R.id.id);
				price_ticket.setText(list.get(position).getPrice());
				ticket_range.setText(list.get(position).getRange());
				ticket_time.setText(list.get(position).getTime());
				ticketId.setText(list.get(position).getId());

				return layout;
			}
		}

		class ViewHolder {

			TextView price;

			TextView id;

			TextView range;

			TextView time;

		}

	}

}
