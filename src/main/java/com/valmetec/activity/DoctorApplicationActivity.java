/*
 * Collects a patient's name and phone, an expert's name, department and hospital, plus an optional
 * consult date and method, then posts them as an appointment request. On submit, the widget text
 * is copied into the string fields at the bottom of the class. Only when every text field is
 * filled and the phone has 11 characters does a pay popup open, and its pay button makes
 * ApplyDoctor read those copied fields, so submit must come before pay. A status of "1" opens the
 * payment screen with the returned price, bill number and balance. The is_one flag blocks repeated
 * pay taps until close, onResume, a network failure or a JSON error clears it.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.dialog.ActionSheetDialog;
import com.valmetec.dialog.OnOperItemClickL;
import com.valmetec.dialog.T;
import com.valmetec.util.Log;
import com.valmetec.view.ConsultTimePickerView;
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorApplicationActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText treat_name;
	private EditText treat_phone;
	private EditText treat_doctor_name;
	private EditText treat_department;
	private EditText treat_hospital;
	private TextView treate_date;
	private TextView treate_consulting_method;
	private RelativeLayout treat_date_group;
	private RelativeLayout treat_consulting_method_group;
	private TitleBarView titlebar;
	private ScrollView scrollview;
	private Button bt_commit;
	/**
	 * Pay-tap guard: set true when a pay tap sends the request, and cleared by the close button,
	 * onResume, a network failure or a JSON parse error.
	 */
	boolean is_one = false;
	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy only while it
	 * still points at this instance, so an older instance finishing cannot wipe a newer one's
	 * reference.
	 */
	public static DoctorApplicationActivity instance =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		instance=this;
		// With no logged-in user the login screen is started, but this activity stays and keeps
		// running the rest of onCreate with uid left null.
		if (Constant.userInfo==null) 
		{
			Intent intent=new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		else 
		{
			uid=Constant.userInfo.getUid();
		}
		// The picker is bound to the date text view and seeded with the current time.
		start_time=new ConsultTimePickerView(this, treate_date);
		Time startTime=new Time();
		startTime.setToNow();
		start_time.init(this, treate_date, startTime);
		// ApplyDoctor compares against this exact placeholder text to decide whether to send
		// user_date.
		treate_date.setText("未选择");
		start_time.setOnChoiseListener(new ConsultTimePickerView.OnChoiseTimeListener() 
		{
			@Override
			public void onChoise(String old, String val, Time newDate) 
			{
				// The chosen time is copied and moved three hours ahead; normalize(true) carries
				// hour overflow into the date, so 22:00 plus 3 becomes 01:00 on the next day.
				Time t=new Time(newDate);
				t.hour+=3;
				t.normalize(true);
			}
		});
	}

	@Override
	protected void findViewById() 
	{
		scrollview=(ScrollView) findViewById(R.id.scrollview1);
		bt_commit=(Button) findViewById(R.id.bt_commit);
		treat_name=(EditText) findViewById(R.id.treat_name);
		treat_phone=(EditText) findViewById(R.id.treat_phone);
		treat_doctor_name=(EditText) findViewById(R.id.treat_doctor_name);
		treat_department=(EditText) findViewById(R.id.treat_department);
		treat_hospital=(EditText) findViewById(R.id.treat_hospital);
		treate_date=(TextView) findViewById(R.id.treate_date);
		treate_consulting_method=(TextView) findViewById(R.id.treate_consulting_method);
		treat_consulting_method_group=(RelativeLayout) findViewById(R.id.treat_consulting_method_group);
		treat_date_group=(RelativeLayout) findViewById(R.id.treat_date_group);
		// The date row, the method row and the submit button all route to this activity's onClick
		// switch.
		treat_date_group.setOnClickListener(this);
		treat_consulting_method_group.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
		titlebar=(TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle("医生申请");
		titlebar.setLeftImg(R.drawable.button_back);
		titlebar.setLeftImgListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}

	@Override
	protected void onResume() 
	{
		// Resetting the guard here, for example when coming back from the payment screen, lets pay
		// be tapped again; an open popup is closed and the dimmed window restored.
		is_one=false;
		if (popupWindow != null && popupWindow.isShowing()) 
		{
			popupWindow.dismiss();
			backgroundAlpha(1f);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		if (instance==this) 
		{
			instance=null;
		}
		super.onDestroy();
	}

	@Override
	protected void loadViewLayout() 
	{
		setContentView(R.layout.activity_doctor_application);
	}

	@Override
	protected void setListener() 
	{
	}

	@Override
	public void onClick(View v) 
	{
		// Besides the form views, the popup's close and pay views also land here because
		// showPopupWindow registers this activity as their listener.
		int id = v.getId();
		switch (id) 
		{
		case R.id.bt_commit://提交预约
			// The trimmed text is copied into fields because ApplyDoctor and its response callback
			// read these copies later, not the widgets.
			treat_name1=treat_name.getText().toString().trim();
			treat_phone1=treat_phone.getText().toString().trim();
			treat_doctor_name1=treat_doctor_name.getText().toString().trim();
			treat_department1=treat_department.getText().toString().trim();
			treat_hospital1=treat_hospital.getText().toString().trim();
			treate_date1=treate_date.getText().toString().trim();
			treate_consulting_method1=treate_consulting_method.getText().toString().trim();
			
			// Any other text, such as an unchosen prompt, leaves product_type as it was from an
			// earlier submit, or null if none set it.
			if (treate_consulting_method1.equals("面对面咨询")) 
			{
				product_type="2";
			}
			else if (treate_consulting_method1.equals("电话咨询")) 
			{
				product_type="1";
			}
			
			// Checks run in order name, phone, expert name, department, hospital, and the first
			// empty one shows its toast; date and method are not required. The phone length test
			// counts characters only, so a 10-digit entry is rejected and any 11-character entry
			// passes.
			if (treat_name1!=null&&!treat_name1.equals("")) 
			{
				if (treat_phone1!=null&&!treat_phone1.equals("")) 
				{
					if (treat_doctor_name1!=null&&!treat_doctor_name1.equals("")) 
					{
						if (treat_department1!=null&&!treat_department1.equals("")) 
						{
							if (treat_hospital1!=null&&!treat_hospital1.equals("")) 
							{
								if (treat_phone1.length()!=11) 
								{
									showToast("手机号码输入错误");
								}
								else 
								{
									showPopupWindow(v);
								}
							}
							else 
							{
								showToast("请输入专家所在医院");
							}
						}
						else 
						{
							showToast("请输入专家所在科室");
						}					
					}
					else 
					{
						showToast("请输入专家姓名");
					}					
				}
				else 
				{
					showToast("请输入您的手机号");
				}				
			}
			else 
			{	
				showToast("请输入您的姓名");
			}
			
			break;
		case R.id.iv_close:
			is_one=false;
			if (popupWindow != null && popupWindow.isShowing()) 
			{
				popupWindow.dismiss();
				backgroundAlpha(1f);
			}
			break;
		case R.id.tv_pay:
			// The first tap sends the request and sets the guard; later taps do nothing until the
			// guard is cleared.
			if (!is_one) 
			{
				ApplyDoctor();
				is_one=true;
			}
			break;
		case R.id.treat_date_group://预约日期
			setDialogPadding(0);
			showDialog(1, start_time);
			break;
		case R.id.treat_consulting_method_group://咨询方式
			ActionSheetDialogNoTitle();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Inflates the pay popup, wires its close and pay views to onClick, shows it focusable over
	 * the given view and dims the window to 0.8 alpha.
	 */
	private void showPopupWindow(View view) 
	{
		// 加载弹出框的布局
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_pay, null);
		iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
		tv_pay = (TextView) contentView.findViewById(R.id.tv_pay);
		ll_content=(TextView)contentView.findViewById(R.id.ll_content);
		// 关闭与支付
		iv_close.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Measuring with unspecified specs yields the content's natural width and height.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		// 得到contentView的高和宽
		int win_width = contentView.getMeasuredWidth();
		int win_hight = contentView.getMeasuredHeight();

		// 得到加载view的坐标
		int[] location = new int[2];

		popupWindow.setTouchable(true);
		view.getLocationOnScreen(location);
		popupWindow.showAtLocation(view,Gravity.CENTER, 0, 0);
		// Any touch inside the popup restores full window brightness; returning false lets the
		// popup still handle the event.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				backgroundAlpha(1f);
				return false;
			}
		});
		popupWindow.showAsDropDown(view);
		backgroundAlpha(0.8f);
	}
	

	/**
	 * Builds the request from the field copies made at submit time, so it must run after a submit
	 * has filled them.
	 */
	private void ApplyDoctor()//医生申请
	{
		AbRequestParams params = new AbRequestParams();
		params.put("user_name",treat_name1);
		params.put("user_mobile",treat_phone1);
		params.put("doctor_name",treat_doctor_name1);
		params.put("department_name",treat_department1);
		params.put("hospital_name",treat_hospital1);
		params.put("uid",uid);
		Log.v("DoctorApply", "params====="+params);
		// The picker text is turned into a dash form, so "YYYY 年 MM 月 DD 日" is sent as
		// "YYYY-MM-DD"; the placeholder means no date is sent.
		if (!treate_date1.equals("未选择")) 
		{
			String replace = treate_date1.replace(" 年 ", "-")
					.replace(" 月 ", "-").replace(" 日","");
			params.put("user_date",replace);
		}
		// product_type is sent only once a consulting method has set it.
		if (product_type!=null) 
		{
			params.put("product_type", product_type);
		}
		// The HTTP helper is created lazily on first use and reused afterwards.
		if (mAbhttpUtil==null) 
		{
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		String Apply_Doctor_URL = "https://mobileapi.medapp.example/mobile5/appointment";
		mAbhttpUtil.post(Apply_Doctor_URL, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {

						super.onSuccess(statusCode, content);
						// An empty or null body does nothing and leaves the guard set.
						if (content != null && content.length() != 0) 
						{
							try {
								JSONObject jo = new JSONObject(content);
								// Only "1" moves on to payment, and "0" and "-1" show a toast. Any
								// other status shows nothing and leaves the pay guard set. A JSON
								// error shows a toast and clears the guard.
								if (jo.getString("status").equals("1")) 
								{
									Intent intent = new Intent(
											DoctorApplicationActivity.this,
											ApplicationDoctorPayActivity.class);
									// getString throws JSONException when a key is absent, which
									// falls to the catch below and clears the guard.
									intent.putExtra("pay_price",jo.getString("pay_price"));
									intent.putExtra("billno", jo.getString("billno"));
									intent.putExtra("my_money",jo.getString("my_money"));
									intent.putExtra("treat_doctor_name",treat_doctor_name1);
									intent.putExtra("treat_hospital",treat_hospital1);
									intent.putExtra("uid", uid);
									intent.putExtra("pay_one", "1");
									intent.putExtra("keshi", treat_department1);
									// The method passed on falls back to "未定" when the text is
									// empty or still shows the selection prompt.
									if (!treate_consulting_method1.equals("")&&treate_consulting_method1!=null&&!treate_consulting_method1.equals("请选择咨询方式")) 
									{
										intent.putExtra("treate_consulting_method1", treate_consulting_method1);
									}
									else 
									{
										intent.putExtra("treate_consulting_method1","未定");
									}
									startActivity(intent);
								} 
								else if(jo.getString("status").equals("0"))
								{
									showToast("输入参数为空");
								}
								else if(jo.getString("status").equals("-1"))
								{
									showToast("提交预约失败");
								}
							} catch (JSONException e) 
							{
								e.printStackTrace();
								is_one=false;
								showToast("提交预约失败");
							}
						}
					}
					
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onFinish() {
						super.onFinish();					
					}

					@Override
					public void onFailure(int statusCode, String content,Throwable error) 
					{
						Log.v("DoctorApplyNet", "params====="+"111");
						is_one=false;
						showToast("请求网络失败");
						super.onFailure(statusCode, content, error);
					}
				});
	}
	
	
	private void ActionSheetDialogNoTitle() 
	{
		// The item order matches the product_type mapping in onClick: face-to-face gives "2",
		// phone gives "1".
		final String[] stringItems = {"面对面咨询","电话咨询" };
		final ActionSheetDialog dialog = new ActionSheetDialog(mContext, stringItems,null);
		dialog.isTitleShow(false).show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen label is shown as a short toast and written into the method text
				// view, which submit later reads.
				T.showShort(mContext, stringItems[position]);
				treate_consulting_method.setText(stringItems[position]);
				dialog.dismiss();
			}
		});
	}
	
	

	
	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Alpha 1f is full brightness; showPopupWindow passes 0.8f to dim the window behind the
		// popup.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
}
	private Context mContext = this;
	private ConsultTimePickerView start_time;
	private PopupWindow popupWindow;
	private ImageView iv_close;
	private TextView tv_pay;
	private TextView ll_content;
	/**
	 * Snapshots of the form taken on each submit; they stay null until the first submit.
	 */
	private String treat_name1;
	private String treat_phone1;
	private String treat_doctor_name1;
	private String treat_department1;
	private String treat_hospital1;
	private String treate_date1;
	private String treate_consulting_method1;
	private String uid;
	private String product_type;
}
