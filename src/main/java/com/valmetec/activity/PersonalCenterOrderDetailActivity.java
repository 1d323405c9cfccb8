/*
 * Shows the details of one consultation order. onCreate reads the order number and consultation
 * type from the intent extras, labels the consultation kind, and posts both values to the
 * order-view endpoint. The response handler fills the doctor, time, price, patient and
 * order-number fields from the JSON "data" object. It also stores the payment state, which decides
 * where the info row leads, and the doctor's answer, which the advice row opens. The "trace" array
 * becomes a timeline list through the inner adapter. Leaving the screen, through the title-bar
 * back image or the back key, also runs closePayPage, which unwinds the payment screens when the
 * order was opened from the payment-success screen.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.OrderBean;
import com.valmetec.model.PatientData;
import com.valmetec.util.AppManager;
import com.valmetec.view.HomeListView;
import com.valmetec.view.LoadingDataView;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击个人中心 “我的订单” 中某一个item的详细界面
 */
public class PersonalCenterOrderDetailActivity extends BaseActivity {

	private TextView tv_perfect_data;
	private HomeListView lv_order_status;

	/**
	 * Created only when the response carries a non-empty trace list, so the list view has no
	 * adapter until then.
	 */
	private OrderStatusAdapter adapter;
	private RelativeLayout rl_perfect_info;
	private String pmid;
	private TextView order_number2;
	private TextView counseling_patient2;
	private TextView date_price;
	private TextView date_content22;
	private TextView content_consult;
	private TextView content_administrative;
	private TextView content_profession;
	private RoundImageView doctor_icon;
	private Button consult_clinical;
	private TextView doctor_name;
	private RelativeLayout rl_expert_advice;
	private LoadingDataView loadingView;
	private ScrollView scrollview;
	/**
	 * Filled by Gson from the response's "trace" array; the adapter reads its rows straight from
	 * this list by position.
	 */
	private ArrayList<OrderBean> OrderList;

	private PatientData data = new PatientData();
	
	private TitleBarView titleBar;
	private File fileName;
	private Handler mHandler;
	private int mCount = 0;
	private String cookie;
	private String add_date;
	/**
	 * Both flags start as "w" and are replaced by the server's "status" and "pay_success" strings.
	 * Until the response arrives, neither equals "0", so a click on the info row opens the
	 * view-data screen rather than the upload screen.
	 */
	private String status = "w";
	private String isPaySuccess = "w";
	/**
	 * Holds the server's "doctor_answer" string, passed unchanged to the advice screen; it stays
	 * null if the response never sets it.
	 */
	private String advice_content;
	public String billno;
	public String type;
	private int type1;
	private String type2;
	private String userid;
	private AbImageDownloader mAbImageDownloader;
	public String clinical_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setListener();
		findViewById();
		
		 mAbImageDownloader = new AbImageDownloader(this);
		 
		billno = getIntent().getExtras().getString("billno");
		
		type = getIntent().getExtras().getString("type");
		// When the "type" extra is missing or empty, the type defined by
		// ConfirmInfomationActivityaa is used instead, so the request and the label switch below
		// still get a value.
		if(type == null || type.equals("")){
			type = ConfirmInfomationActivityaa.successTypeString;
		}
		
		type2 = getIntent().getExtras().getString("type1");
		
		getOrderDetail(billno, type);
		
		mAbImageDownloader.setHeight(50);
		mAbImageDownloader.setWidth(50);

		Log.v("OrderDetail", "type"+type);
		// Integer.parseInt throws NumberFormatException for a non-numeric type. The response
		// handler reads type1 to choose which pair of time fields to show.
		type1 = Integer.parseInt(type);
		
		type2.equals("0");
		
		// Per the request's doc comment, 0 is an online consultation, 1 phone, 2 face-to-face, and
		// 3 video. Any other value leaves the label and both rows in their layout state.
		switch (type1) {
		case 0:
			//网络咨询
			content_consult.setText("网络咨询");
			// For online consultations the time row is made INVISIBLE, which keeps its space in
			// the layout, and the expert-advice row is shown. The other kinds hide the advice row
			// with GONE, which removes it from the layout.
			date_content22.setVisibility(View.INVISIBLE);
			rl_expert_advice.setVisibility(View.VISIBLE);
			
			rl_expert_advice.setVisibility(View.VISIBLE);
			break;

		case 1:
			//电话咨询
			content_consult.setText("电话咨询");
			rl_expert_advice.setVisibility(View.GONE);
			break;
		case 2:
			//面对面咨询
			content_consult.setText("面对面咨询");
			rl_expert_advice.setVisibility(View.GONE);
			break;
		case 3:
			//视频咨询
			content_consult.setText("视频咨询");
			rl_expert_advice.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
		list1 = new ArrayList<String>();
	}

	@Override
	protected void findViewById() {
		tv_perfect_data = (TextView) findViewById(R.id.tv_perfect_data);
		loadingView = (LoadingDataView) findViewById(R.id.order_loading_view);
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		doctor_icon = (RoundImageView) findViewById(R.id.doctor_icon);
		consult_clinical = (Button) findViewById(R.id.consult_clinical);
		content_profession = (TextView) findViewById(R.id.content_profession);
		content_administrative = (TextView) findViewById(R.id.content_administrative);
		content_consult = (TextView) findViewById(R.id.content_consult);
		date_content22 = (TextView) findViewById(R.id.date_content22);
		rl_perfect_info = (RelativeLayout) findViewById(R.id.rl_perfect_info);
		rl_expert_advice = (RelativeLayout) findViewById(R.id.rl_expert_advice);
		date_price = (TextView) findViewById(R.id.date_price);
		counseling_patient2 = (TextView) findViewById(R.id.counseling_patient2);
		order_number2 = (TextView) findViewById(R.id.order_number2);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle("订单详情");
		titleBar.setLeftImg(R.drawable.button_back);
		// Pressing the back image finishes this screen and then unwinds the payment screens, the
		// same path onBackPressed takes.
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				closePayPage();
			}
		});


		lv_order_status = (HomeListView) findViewById(R.id.lv_order_status);	
	}
	
	

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.activity_personal_center_check_consult);
	}

	@Override
	protected void setListener() {
		rl_expert_advice.setOnClickListener(listener);
		rl_perfect_info.setOnClickListener(listener);
	}

	/**
	 * One listener serves both clickable rows and tells them apart by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.rl_perfect_info:
				// If either the payment flag or the status is "0", the upload screen opens;
				// otherwise the view-data screen opens. Both receive the order number and the
				// consultation type.
				if(isPaySuccess.equals("0") || status.equals("0")){ //如果没有付过款,就进入上传资料界面
					Intent intent = new Intent(getApplicationContext(),PersonalCenterPerfectDataActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("billno", billno);
					bundle.putString("product_type",type);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{//如果付款了，就查看就诊资料
					Intent intent = new Intent(getApplicationContext(),PersonalCenterCheckDataActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("billno", billno);
					bundle.putString("product_type",type);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
				
			// Opens the advice screen with the doctor's answer that the response stored.
			case R.id.rl_expert_advice:
				Intent intent = new Intent(getApplicationContext(),DoctorAdviceContent.class);
				intent.putExtra("advicecontent", advice_content);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};


	public List<String> getArrayList(){
		List<String> tempList =new ArrayList<String>();
		
		return tempList;
	}
	List<String> list1 ;
	
	/**
	 * Joins the elements' string forms with commas and no trailing comma, so ["a","b","c"] gives
	 * "a,b,c". A null or empty list gives "".
	 */
	public static String listToString(List list) {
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
	
	/**
	 * 获取订单详细数据
	 * @param type  订单的类型 0 网络 1 电话 2 面对面;billno:订单编号
	 */
	public void getOrderDetail(String billno,String type) {

		// The HTTP helper is fetched lazily from AbHttpUtil.getInstance the first time a request
		// is made.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}

		AbRequestParams params = new AbRequestParams();
		params.put("billno", billno);
		params.put("type", type);
		mAbhttpUtil.post("http://mobileapi.example/mobile5/conorder/view_order", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						// While the request runs, the scroll content is hidden behind the loading
						// view; onFinish swaps them back.
						scrollview.setVisibility(View.GONE);
						loadingView.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onFinish() {
						scrollview.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						// An empty or null body leaves every field as laid out, with no message
						// shown.
						if (null == content || content.length() == 0) {
							// 如果成功返回为空
						} else {
							try {// 有数据时进行数据解析
								JSONObject object;
								object = new JSONObject(content);
								// State "-201" shows an error toast. Only state "201" fills the
								// screen. getString and getJSONObject throw JSONException for a
								// missing key, so one absent field ends parsing there, and the
								// catch below shows a parse-error toast.
								if ("-201".equals(object.getString("state"))) {
									showToast("-201数据错误");
								} else if ("201".equals(object.getString("state")) && object.getJSONObject("data") != null) {

									JSONObject j1 = object.getJSONObject("data");
								
									String pic = j1.getString("pic");
									doctor_icon.setImageUrl(pic, mAbImageDownloader);
									
									String doctor_name1 = j1.getString("doctor_name");
									// org.json returns the text "null" for a JSON null, so each
									// field is compared against that string and cleared instead of
									// showing the word.
									if(doctor_name1.equals("null")){
										doctor_name.setText("");
									}else{
										doctor_name.setText(doctor_name1);
									}
									
									String clinical_title = j1.getString("clinical_title");
									if(clinical_title.equals("null")){
										consult_clinical.setText("");
									}else{
										consult_clinical.setText(clinical_title);
									}
									
									String hospital = j1.getString("hospital_title");
									if(hospital.equals("null")){
										content_profession.setText("");
									}else{
										content_profession.setText(hospital);
									}
									
			
									String content_administrative1 = j1.getString("departments_name");
									if(content_administrative1.equals("null")){
										content_administrative.setText("");
									}else{
										content_administrative.setText(content_administrative1);
									}
									
									// Phone, face-to-face and video orders each read their own
									// start/end pair. A missing start shows the pending text, and
									// a missing end shows the start unchanged.
									if(type1 == 1){
										String user_tel_time_ok = j1.getString("tel_time");
										String tel_time_end = j1.getString("tel_time_end");
								
										if(user_tel_time_ok.equals("null") || user_tel_time_ok == null){
											date_content22.setText("待定");
										}else{
											if(tel_time_end.equals("null") || tel_time_end == null){
												date_content22.setText(user_tel_time_ok);
											}else{
												// With both ends present, seconds are cut from the
												// start, and the end keeps only the time after its
												// first space, minus seconds. For example, "day
												// 09:30:00" and "day 10:00:00" give "day
												// 09:30-10:00".
												int j = user_tel_time_ok.lastIndexOf(":");
												user_tel_time_ok = user_tel_time_ok.substring(0, j);
												
												tel_time_end = tel_time_end.substring(tel_time_end.indexOf(" ")+1);
												int i = tel_time_end.lastIndexOf(":");
												tel_time_end = tel_time_end.substring(0, i);
												date_content22.setText(user_tel_time_ok+"-"+tel_time_end);
											}
										}
									}
									else if(type1 == 2){
										String referral_date_user_ok = j1.getString("referral_date");
										String referral_date_end = j1.getString("referral_date_end");
									
										if(referral_date_user_ok.equals("null") || referral_date_user_ok == null){
											date_content22.setText("待定");
										}else{
											if(referral_date_end.equals("null") || referral_date_end == null){
												date_content22.setText(referral_date_user_ok);
											}else{
												int j = referral_date_user_ok.lastIndexOf(":");
												referral_date_user_ok = referral_date_user_ok.substring(0, j);
												
												referral_date_end = referral_date_end.substring(referral_date_end.indexOf(" ")+1);
												int i = referral_date_end.lastIndexOf(":");
												referral_date_end = referral_date_end.substring(0, i);
												date_content22.setText(referral_date_user_ok+"-"+referral_date_end);
											}
										}
									}else if(type1 == 3){
										String video_time = j1.getString("video_time");
										String video_time_end = j1.getString("video_time_end");
										
										if(video_time.equals("null") || video_time == null){
											date_content22.setText("待定");
										}else{
											if(video_time_end.equals("null") || video_time_end == null){
												date_content22.setText(video_time);
											}else{
												int j = video_time.lastIndexOf(":");
												video_time = video_time.substring(0, j);
												
												video_time_end = video_time_end.substring(video_time_end.indexOf(" ")+1);
												int i = video_time_end.lastIndexOf(":");
												video_time_end = video_time_end.substring(0, i);
												
												date_content22.setText(video_time+"-"+video_time_end);
											}
											
										}
									}
									
									// A price is shown behind the ￥ sign, so "50" becomes "￥50".
									String pay_price = j1.getString("pay_price");
									if(pay_price.equals("null")){
										date_price.setText("");
									}else{
										date_price.setText("￥"+pay_price);
									}
									
									// A null name clears the line, a null phone shows the name
									// alone, and otherwise the name and phone are joined by two
									// spaces.
									String patient_name = j1.getString("patient_name");
									String phone = j1.getString("phone");
									if(patient_name.equals("null")){
										counseling_patient2.setText("");
									}else if(phone.equals("null")){
										counseling_patient2.setText(patient_name);
									}else{
										counseling_patient2.setText(patient_name+"  "+phone);
									}
									
									String referral_date = j1.getString("c1");
									referral_date.equals("null");
									
									String c2 = j1.getString("c2");
									c2.equals("null");
									
									String departments_name = j1.getString("c3");
									departments_name.equals("null");
									
									String c13 = j1.getString("c13");
									c13.equals("null");
									
									// This local billno shadows the field, so the number shown
									// comes from the response while later clicks still use the
									// number from the intent.
									String billno = j1.getString("billno");
									if(billno.equals("null")){
										order_number2.setText("");
									}else{
										order_number2.setText(billno);//订单编号
									}
									
									 add_date = j1.getString("add_date");
									add_date.equals("null");
									
									String pay_date = j1.getString("pay_date");
									pay_date.equals("null");
									
									// The raw strings are kept for the info-row click. When both
									// are non-"0", the row's text changes to the view-history
									// label.
									status = j1.getString("status");
									isPaySuccess = j1.getString("pay_success");
									
									if (!isPaySuccess.equals("0") && !status.equals("0")) {
										tv_perfect_data.setText("查看历史就诊资料");
									}
									
									advice_content = j1.getString("doctor_answer");
									advice_content.equals("null");

									// getJSONArray throws JSONException if "trace" is not an
									// array. The array is then read again as text so Gson can map
									// it into OrderBean objects.
									if(j1.getJSONArray("trace") != null){
									
										String json= j1.getString("trace");
										
										OrderList = new ArrayList<OrderBean>();
						    			Gson gson = new Gson();
						    			Type listType = new TypeToken<ArrayList<OrderBean>>(){}.getType();
						    			
										OrderList = gson.fromJson(json, listType); 
										
										// An empty trace leaves the list without an adapter. A
										// non-empty one gets the adapter with no dividers and no
										// focus.
										if(OrderList.size() != 0){
											adapter = new OrderStatusAdapter();
											lv_order_status.setAdapter(adapter);
											lv_order_status.setDividerHeight(0);
											lv_order_status.setFocusable(false);
										}
										
									}
									
								}

							} catch (JSONException e) {
								e.printStackTrace();
								showToast("数据解析错误");
							}
						}
					}
				});

	}
	
    @Override  
    public void onBackPressed() {  
       super.onBackPressed();  
       // After the default back handling, the activity is also removed through AppManager before
       // the payment screens are unwound.
       AppManager.getAppManager().finishActivity(activity); 
       closePayPage();
    }
    
    /**
     * 关闭所有的支付界面
     */
    public void closePayPage(){
    	
    	// The unwinding runs only when the "from" extra equals "PaySuccessActivity". It finishes
    	// the two consultation screens and opens the order list with listType "2".
    	if(getIntent().getExtras().getString("from").equals("PaySuccessActivity")) {
        	AppManager.getAppManager().finishActivity(PhoneConsultActivity.class);
        	AppManager.getAppManager().finishActivity(ExpertHomeOnlySpecActivity.class);
        	
        	Intent intent = new Intent(this,MyOrderActivity.class);
        	intent.putExtra("listType", "2");
        	startActivity(intent);
		}
    }
    
	/**
	 * 适配器
	 */
	public class OrderStatusAdapter extends BaseAdapter{
		/**
		 * The row count comes straight from OrderList, which is non-empty whenever this adapter is
		 * set.
		 */
		@Override
		public int getCount() {
			return OrderList.size();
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
			// A new row is inflated on every call, and convertView is not reused.
			ViewHolder holder = new ViewHolder();
			View view = View.inflate(PersonalCenterOrderDetailActivity.this, R.layout.item_order_status, null);
			holder.order1_status = (TextView) view.findViewById(R.id.order1_status);
			holder.order1_time = (TextView) view.findViewById(R.id.order1_time);
			holder.view_top = view.findViewById(R.id.view_top);
			holder.view_bottom = view.findViewById(R.id.view_bottom);
			holder.icon_past_time1 = (ImageView) view.findViewById(R.id.icon_past_time1);
			
			holder.order1_status.setText(OrderList.get(position).getAction());
			holder.order1_time.setText(OrderList.get(position).getAdd_date());

			// The first row hides its top connector, so the timeline starts at its first dot.
			if(position == 0){
				holder.view_top.setVisibility(View.INVISIBLE);
			}
			// The last row, the newest state, hides its bottom connector, colours its texts
			// #00a48f and uses the current-state icon. Every other row keeps its bottom connector
			// and uses the past-time icon.
			if(position == OrderList.size()-1){
				holder.view_bottom.setVisibility(View.INVISIBLE);
				holder.order1_status.setTextColor(Color.parseColor("#00a48f"));
				holder.order1_time.setTextColor(Color.parseColor("#00a48f"));
				holder.icon_past_time1.setImageResource(R.drawable.icon_news_now);
			}else{
				holder.view_bottom.setVisibility(View.VISIBLE);
				holder.icon_past_time1.setImageResource(R.drawable.icon_past_time);
			}
			
			return view;
		}
		
	    class ViewHolder {
	        private ImageView icon_past_time1;
			private TextView order1_status;
	        private TextView order1_time;
	        private View view_top;
	        private View view_bottom;
	    }

	}
	
}
