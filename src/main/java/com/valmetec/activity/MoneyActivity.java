/*
 * Shows the account balance passed in the "money" extra and a list of bills fetched for the
 * current user. onCreate looks up the views, starts the request, and then sets the visibility used
 * when bills exist: the balance area and list container shown, the no-money image and text hidden.
 * getData posts the user's uid. On status 1 it builds one Money_Cost per entry of the "msg" array
 * and displays them through showBills; on any other status it switches to the no-money views.
 * MoneyAdapter draws each bill with its price, optional content, formatted time and an icon chosen
 * by bill type.
 */
package com.valmetec.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.Money_Cost;
import com.valmetec.util.Utils;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyActivity extends BaseActivity {
	private TitleBarView titleBar;
	private TextView money_cost_text;
	private ListView money_cost_listview;
	private AbHttpUtil mAbHttpUtil = null;
	private MoneyAdapter adapter;
	/**
	 * Holds the "total" field of a status-1 reply; stays "-1" until such a reply is parsed.
	 */
	private String number = "-1";
	/**
	 * Shared by reference with MoneyAdapter through showBills; getData only appends to it.
	 */
	private List<Money_Cost> list = new ArrayList<Money_Cost>();
	private TextView money_money;
	private String rest_money;
	private TextView money_know;
	private TextView money_no_money_text;
	private ImageView money_no_money_image;
	private RelativeLayout money_rl;
	private RelativeLayout money_no_list;
	private TextView money_money2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a "money" extra this is null, and the label below then reads the currency sign
		// followed by "null".
		rest_money = getIntent().getStringExtra("money");
		// Called here directly because the lines below and getData's callbacks use the views it
		// assigns.
		findViewById();
		getData();
		money_rl.setVisibility(View.VISIBLE);
		money_money.setVisibility(View.VISIBLE);
		money_money.setText("￥" + rest_money);
		money_know.setVisibility(View.VISIBLE);
		money_money2.setVisibility(View.VISIBLE);
		money_no_list.setVisibility(View.VISIBLE);
		money_no_money_image.setVisibility(View.INVISIBLE);
		money_no_money_text.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar_money);
		titleBar.setTitle("账户余额");
		titleBar.setLeftImg(R.drawable.button_back);
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoneyActivity.this.overridePendingTransition(R.anim.right_in,
						R.anim.right_out);
				finish();
			}
		});
		money_rl = (RelativeLayout) findViewById(R.id.money_rl);
		money_no_list = (RelativeLayout) findViewById(R.id.money_no_list);
		money_cost_listview = (ListView) findViewById(R.id.money_cost_listview);
		money_cost_text = (TextView) findViewById(R.id.money_cost_text);
		money_money = (TextView) findViewById(R.id.money_money);
		money_money2 = (TextView) findViewById(R.id.money_money2);
		money_know = (TextView) findViewById(R.id.money_know);
		money_no_money_text = (TextView) findViewById(R.id.money_no_money_text);
		money_no_money_image = (ImageView) findViewById(R.id.money_no_money_image);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_money);
	}

	@Override
	protected void setListener() {

	}

	public void getData() {
		if (mAbHttpUtil == null) {
			mAbHttpUtil = AbHttpUtil.getInstance(this);
		}
		AbRequestParams params = new AbRequestParams();
		// Constant.userInfo must already be set, since its uid is read while the request is built.
		params.put("uid", Constant.userInfo.getUid());
		mAbHttpUtil.post("http://mobileapi.medical.example/mobile5/consumer_details", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if (content != null && content.length() != 0) {
							try {
								JSONObject jo = new JSONObject(content);
								// status arrives as a string and is parsed to a number; only 1
								// means bills follow.
								if (Integer.valueOf(jo.getString("status")) == 1) {
									number = jo.getString("total");
									for (int i = 0; i < jo
											.getJSONArray("msg").length(); i++) {
										// bill_type, pay_price and pay_time are required. A
										// missing one throws JSONException, which ends the loop;
										// entries already added stay in list and are shown by the
										// catch.
										Money_Cost mc = new Money_Cost(jo
												.getJSONArray("msg")
												.getJSONObject(i)
												.getString("bill_type"), jo
												.getJSONArray("msg")
												.getJSONObject(i)
												.getString("pay_price"), jo
												.getJSONArray("msg")
												.getJSONObject(i)
												.getString("pay_time"), null);
										try {
											// content is optional. If it is absent the exception
											// is ignored, content stays null, and the finally
											// block still adds the bill. Example: an entry with
											// bill_type, pay_price and pay_time but no content is
											// listed without content text.
											String conten = jo
													.getJSONArray("msg")
													.getJSONObject(i)
													.getString("content");
											mc.setContent(conten);
										} catch (Exception e) {

										} finally {

											list.add(mc);
										}

									}
									showBills();

								} else {
									// Any status other than 1 hides the balance area, second
									// balance label and list, and shows the no-money image and
									// text together with money_cost_text.
									money_rl.setVisibility(View.INVISIBLE);
									money_money2
											.setVisibility(View.INVISIBLE);
									money_no_list
											.setVisibility(View.INVISIBLE);
									money_no_money_image
											.setVisibility(View.VISIBLE);
									money_no_money_text
											.setVisibility(View.VISIBLE);
									money_cost_text
											.setVisibility(View.VISIBLE);
									money_cost_listview
											.setVisibility(View.INVISIBLE);
								}
							} catch (JSONException e) {
								// A reply missing status or msg also lands here; with list still
								// empty the visibility set in onCreate stays unchanged.
								e.printStackTrace();
								if (!list.isEmpty()) {
									showBills();
								}
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);

					}
				});
	}

	/**
	 * Reads from its own list field, which showBills sets to the activity's list; each position
	 * maps straight to a list index, with no header row.
	 */
	class MoneyAdapter extends BaseAdapter {

		private Context context;
		private List<Money_Cost> list;

		/**
		 * Leaves context and list null, so getCount returns 0 and no row is drawn.
		 */
		public MoneyAdapter() {
			super();
		}

		public MoneyAdapter(Context context, List<Money_Cost> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null && !list.isEmpty() ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null && !list.isEmpty() ? list.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = ViewUtils.inflaterView(context, null,
					R.layout.money_cost);

			ViewHolder vh;
			// A new view gets a fresh ViewHolder stored as its tag; a recycled convertView is used
			// instead, together with the holder already attached to it.
			if (convertView == null) {
				vh = new ViewHolder();

				vh.money = (TextView) view.findViewById(R.id.money_cost_money);
				vh.content = (TextView) view
						.findViewById(R.id.money_cost_content);
				vh.time = (TextView) view.findViewById(R.id.money_cost_time);
				vh.type = (ImageView) view.findViewById(R.id.money_cost_image);

				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}
			vh.money.setText(list.get(position).getPay_price());
			vh.content.setText(list.get(position).getContent());
			String time = list.get(position).getPay_time();

			// a time without "-" is a raw timestamp and still needs formatting
			if (!time.contains("-")) {
				// Example: "12345" has no dash and goes through Utils.getTime, while a value
				// containing a dash is shown as received.
				time = Utils.getTime(new Long(time));
			}

			vh.time.setText(time);
			// bill_type must be an integer string; values 0 to 5 each pick an icon, and any other
			// number leaves the image background unchanged.
			int x = Integer.parseInt(list.get(position).getBill_type());

			switch (x) {
			case 0:
				vh.type.setBackgroundResource(R.drawable.icon_internet);
				break;
			case 1:
				vh.type.setBackgroundResource(R.drawable.icon_phone);
				break;
			case 2:
				vh.type.setBackgroundResource(R.drawable.icon_facetoface);
				break;
			case 3:
				vh.type.setBackgroundResource(R.drawable.icon_general);
				break;
			case 4:
				vh.type.setBackgroundResource(R.drawable.icon_physical);
				break;
			case 5:
				vh.type.setBackgroundResource(R.drawable.icon_video1);
				break;
			}

			return view;
		}

		class ViewHolder {
			TextView time;
			ImageView type;
			TextView money;
			TextView content;
		}
	}

	/** Shows the bills read so far in the list. */
	private void showBills() {
		money_cost_text.setVisibility(View.INVISIBLE);
		money_cost_listview.setVisibility(View.VISIBLE);
		// A new adapter is built over the same list on each call, so the ListView redraws every
		// bill read so far.
		adapter = new MoneyAdapter(MoneyActivity.this, list);
		money_cost_listview.setAdapter(adapter);
	}
}
