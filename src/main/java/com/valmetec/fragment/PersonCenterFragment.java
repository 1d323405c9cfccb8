/*
 * Shows the signed-in user's personal center: name, avatar, membership tier, balance, coupon count
 * and badge counts for three kinds of pending orders. onCreateView inflates the layout, looks up
 * the widgets and wires taps to other screens. onResume reads the global Constant.userInfo and,
 * when a user is present, calls getDataFromService, which sends two POST requests whose callbacks
 * fill those widgets. The balance from the first reply is kept in the static rest_money and passed
 * to the money and application screens. The coupon count on screen decides whether the coupons
 * screen opens at all.
 */
package com.valmetec.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.activity.AccountManageActivity;
import com.valmetec.activity.BaseTabHostFragment;
import com.valmetec.activity.MemberAreaActivity;
import com.valmetec.activity.MoneyActivity;
import com.valmetec.activity.MyApplicationActivity;
import com.valmetec.activity.MyOrderActivity;
import com.valmetec.activity.PhoneChoiceUserActivity;
import com.valmetec.activity.TicketsActivity;
import com.valmetec.activity.YuyueShenqingActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.infodata.UserAccountInfo;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterFragment extends BaseTabHostFragment{
	/**
	 * Index handed to changeTab; it starts at 0 and grows by one on each ChangeFreeConsult call.
	 */
	private int freeConsultTabs;
	private RelativeLayout myApply,patient,member,shoushuyuyue,item1,item2,item3,item4,personal_background;
	private AbHttpUtil mAbHttpUtil = null;
	private RoundImageView userIcon;
	private TextView username, accountManger,mumber_tv,allOrder,num1,num2,num3;
	private TextView haoManyTickets;
	private TextView money;
	View view = null;
	private LinearLayout money_ll,personal_center_money_ll;
	/**
	 * Shared by every click handler, each of which assigns a fresh Intent before starting its
	 * screen.
	 */
	private Intent intent;
	/**
	 * Set in onResume just before getDataFromService posts it as the "userid" parameter.
	 */
	private String userid;
	private LinearLayout tickets_ll;

	/**
	 * Static, so it is shared by every instance: it holds the last "my_money" string from the
	 * center reply and stays null until a reply succeeds.
	 */
	public static String rest_money;
	public static final int REQUESTCODE = 200;
	
	@Override
	public void onResume() {
		super.onResume();
		// With no user, nothing is refreshed and no request is sent, so the views keep what the
		// layout or an earlier reply gave them.
		if(Constant.userInfo!=null){
			// A nick name that is null, empty or the literal text "null" counts as missing, and
			// the prompt to edit the account is shown instead.
			if(Constant.userInfo.getNick_name()!=null&&!"".equals(Constant.userInfo.getNick_name())&&!"null".equals(Constant.userInfo.getNick_name())){
				username.setText(Constant.userInfo.getNick_name());
			}else{
				username.setText("点击头像编辑账号");
			}
			if(Constant.userInfo!=null){
				// userid must be assigned before getDataFromService, because the first request
				// reads this field.
				userid=Constant.userInfo.getUid();
				getDataFromService();
			}
		}
		
	}
    
	@Override
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_personal_center_btn);
		
		myApply = (RelativeLayout) view.findViewById(R.id.personal_center_myapply_rl);
		mumber_tv = (TextView) view.findViewById(R.id.mumber_tv);
		// Shows a default tier icon until the server reply picks the real tier.
		Drawable img = getResources().getDrawable(
				R.drawable.icon_member_v2);
		// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
		// would have zero size.
		img.setBounds(0, 0, img.getMinimumWidth(), img
				.getMinimumHeight());
		mumber_tv.setCompoundDrawables(img, null, null, null);
		mumber_tv.setCompoundDrawablePadding(10);
		// Same view id as personal_center_money_ll below, so both fields point to one view, and
		// the listener set later replaces this one's.
		money_ll = (LinearLayout) view.findViewById(R.id.personal_center_money_ll);
		userIcon = (RoundImageView) view.findViewById(R.id.personal_icon);
		username = (TextView) view.findViewById(R.id.personal_name);
		haoManyTickets = (TextView) view.findViewById(R.id.personal_center_tickets_num);
		allOrder = (TextView) view.findViewById(R.id.personal_center_more_more_text);
		accountManger = (TextView) view.findViewById(R.id.personal_center_account_mannager);
		patient = (RelativeLayout) view.findViewById(R.id.personal_center_patient_rl);
		member = (RelativeLayout) view.findViewById(R.id.personal_center_member_rl);
		shoushuyuyue = (RelativeLayout) view.findViewById(R.id.personal_center_shoushuyuyue_rl);
		money = (TextView) view.findViewById(R.id.personal_center_money_num);
		item1 = (RelativeLayout) view.findViewById(R.id.personal_center_item1);
		item2 = (RelativeLayout) view.findViewById(R.id.personal_center_item2);
		item3 = (RelativeLayout) view.findViewById(R.id.personal_center_item3);
		item4 = (RelativeLayout) view.findViewById(R.id.personal_center_item4);
		num1 = (TextView) view.findViewById(R.id.personal_center_item1_num);
		num2 = (TextView) view.findViewById(R.id.personal_center_item2_num);
		num3 = (TextView) view.findViewById(R.id.personal_center_item3_num);
		personal_background = (RelativeLayout) view.findViewById(R.id.personal_background);
		shoushuyuyue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(getActivity(),YuyueShenqingActivity.class);
				startActivity(intent);
			}
		});
		
		myApply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(getActivity(),MyApplicationActivity.class);
				intent.putExtra("money", rest_money);
				startActivity(intent);
			}
		});
		
		// The background, account label, name and avatar all open AccountManageActivity.
		personal_background.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(getActivity(),AccountManageActivity.class);
				startActivity(intent);
			}
		});
		
		tickets_ll = (LinearLayout) view.findViewById(R.id.personal_center_tickets);
		personal_center_money_ll = (LinearLayout) view.findViewById(R.id.personal_center_money_ll);
		accountManger.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(getActivity(),AccountManageActivity.class);
				startActivity(intent);

			}
		});
		money_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(getActivity(),AccountManageActivity.class);
				startActivity(intent);
			}
		});
		username.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(getActivity(),AccountManageActivity.class);
				startActivity(intent);

			}
		});
		userIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(getActivity(),AccountManageActivity.class);
				startActivity(intent);				
			}
		});
		// Each tap clears the global Constant.shiyongyouhuiquan flag, whether or not the coupons
		// screen opens.
		tickets_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Constant.shiyongyouhuiquan = false;
				// Compares the displayed text, so before the coupon reply arrives the layout's own
				// text decides; the coupon callback writes "0" when the server reports no coupons.
				if(haoManyTickets.getText().toString().equals("0")){
					Toast.makeText(getActivity(), "暂无优惠券", Toast.LENGTH_SHORT).show();
				}else {
					intent = new Intent();
					intent.setClass(getActivity(),TicketsActivity.class);
					intent.putExtra("tag", "1");
					intent.putExtra("price", "0");
					startActivity(intent);
				}
				
			}
		});
		// This listener replaces the one set on money_ll, so a tap on the balance opens
		// MoneyActivity with rest_money, which may still be null.
		personal_center_money_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(getActivity(),MoneyActivity.class);
				intent.putExtra("money", rest_money);
				startActivity(intent);				
			}
		});
		// Opens the patient chooser with addPatientType "4".
		patient.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent();
				intent.setClass(getActivity(), PhoneChoiceUserActivity.class);
				intent.putExtra("addPatientType", "4");
				startActivity(intent);
			}
		});
		member.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent(getActivity(), MemberAreaActivity.class);
				startActivity(intent);
			}
		});
		// Each order entry passes its list code; rows 1 to 3 match the badges num1 to num3 filled
		// from the center reply.
		allOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMyOrderActivity("0");
			}
		});
		item1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMyOrderActivity("1");
			}
		});
		item2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMyOrderActivity("2");
			}
		});
		item3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMyOrderActivity("3");
			}
		});
		item4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMyOrderActivity("4");	
			}
		});
		return view;
	}
	
	public void getDataFromService(){
		// Created on the first call and reused on later resumes.
		if (mAbHttpUtil == null) {
			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		}
		
		AbRequestParams params = new AbRequestParams();
		params.put("userid", userid);
		
		// The two requests are sent one after the other, and nothing here orders their replies, so
		// each callback updates only its own widgets.
		mAbHttpUtil.post("http://api.app.example/mobile5/center", params, new AbStringHttpResponseListener() {
			
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				
				// A fragment no longer attached has no resources to show the answer with.
				if(content == null || content.length() == 0 || !isAdded()){
					return;
				}
				
				try {
					JSONObject json = new JSONObject(content);
					// getString throws if "mobile" is absent, which jumps to the catch and skips
					// the tier, balance and badge updates as well; the avatar only loads for a
					// non-empty mobile.
					if(!"".equals(json.getString("mobile"))){
						UserAccountInfo uai = new UserAccountInfo();
						Gson gson = new Gson();
						// Plain text replacement renames the reply's "my_pic" key to "icon" so
						// Gson fills the icon field of UserAccountInfo; any value that contains
						// the same quoted text is changed too.
						String jsonString = content.replace("\"my_pic\"", "\"icon\"");
						uai = gson.fromJson(jsonString, UserAccountInfo.class);
						AbImageDownloader mAbImageDownloader = new AbImageDownloader(getActivity());
						// The avatar is fetched at 50 by 50.
						mAbImageDownloader.setHeight(50);
						mAbImageDownloader.setWidth(50);
						String url = uai.getIcon();
						userIcon.setImageUrl(url,mAbImageDownloader);	
					}
					/*会员等级*/
					Drawable img = getResources().getDrawable(R.drawable.icon_member_v0);
					String user_identity = json.getString("user_identity");
					if(user_identity.equals("-2")){
						img = getResources().getDrawable(R.drawable.icon_member_v0);
						mumber_tv.setText("普通会员");
					}else if(user_identity.equals("-1")){
						img = getResources().getDrawable(R.drawable.icon_member_v1);
						mumber_tv.setText("银卡会员");
					}else if(user_identity.equals("0")){
						img = getResources().getDrawable(R.drawable.icon_member_v2);
						mumber_tv.setText("金卡会员");
					}else if(user_identity.equals("1")){
						img = getResources().getDrawable(R.drawable.icon_member_v3);
						mumber_tv.setText("铂金卡会员");
					}else if(user_identity.equals("2")){
						img = getResources().getDrawable(R.drawable.icon_member_v4);
						mumber_tv.setText("钻石卡会员");
					}else if(user_identity.equals("3")){
						img = getResources().getDrawable(R.drawable.icon_member_v5);
						mumber_tv.setText("至尊卡会员");
					}
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					mumber_tv.setCompoundDrawables(img, null, null, null);
					mumber_tv.setCompoundDrawablePadding(10);
					
					money.setText(json.getString("my_money"));
					// Kept for the click handlers that pass the balance on to other screens.
					rest_money = json.getString("my_money");
					// Counts arrive as strings and a badge hides only on exactly "0"; for example
					// p_pay "3" shows "3" on item1, while "0" removes that badge from the layout.
					String num_list_1 = json.getJSONObject("total").getString("p_pay"); // 待付款
					String num_list_2 = json.getJSONObject("total").getString("p_consultation"); // 待就诊
					String num_list_3 = json.getJSONObject("total").getString("p_evaluation"); // 待评价
					
					if("0".equals(num_list_1)){
						num1.setVisibility(View.GONE);
					}else{
						num1.setText(num_list_1);
						num1.setVisibility(View.VISIBLE);
					}
					
					if("0".equals(num_list_2)){
						num2.setVisibility(View.GONE);
					}else{
						num2.setText(num_list_2);
						num2.setVisibility(View.VISIBLE);
					}
					
					if("0".equals(num_list_3)){
						num3.setVisibility(View.GONE);
					}else{
						num3.setText(num_list_3);
						num3.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// Only logged, so widgets already set before the failing key keep their new
					// values and the rest keep their old ones.
					e.printStackTrace();
				}
			}
			// 开始执行前
			@Override
			public void onStart() {
				super.onStart();		
							
			}
			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				super.onFinish();

			}

			// 返回数据失败，即服务器错误
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
			}

		});

		AbRequestParams params1 = new AbRequestParams();
		// Uses Constant.userInfo directly rather than the userid field, which is safe to read here
		// only because onResume checks it for null first.
		params1.put("uid", Constant.userInfo.getUid());
		mAbHttpUtil.post("http://api.app.example/mobile5/coupons?", params1, new AbStringHttpResponseListener() {

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {

				if (content == null || content.length() == 0) {
					return;
				}
				try {
					JSONObject json = new JSONObject(content);
					int state = json.getInt("state");
					// A positive state shows the server's total; anything else shows "0", which
					// makes a coupon tap show the "no coupons" toast.
					if(state > 0){
						haoManyTickets.setText(json.getString("total"));						
					}else{
						haoManyTickets.setText("0");
					}
				} catch (Exception e) {
				// Any exception, including a missing "state" or "total" key, ends here, and the
				// count keeps its previous text.
				Toast.makeText(getActivity(), "获取优惠券失败，请稍后重试", Toast.LENGTH_SHORT).show();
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
			public void onFailure(int statusCode, String content, Throwable error) {
			}
		});
	}

	/**
	 * 切换到我的预约单界面
	 * 
	 * @param listType
	 * 0表示全部订单，1待付款，2待就诊，3待评价
	 */
	private void goToMyOrderActivity(String listType) {
		// The listType codes are listed in the comment above.
		intent = new Intent();
		intent.setClass(getActivity(), MyOrderActivity.class);
		intent.putExtra("listType",listType);
		startActivity(intent);
	}


	/**
	 * 提问成功后在个人中心显示“我的问题”列表
	 */
	public void ChangeFreeConsult() {
		// changeTab会移除之前显示的列表，所以每次新建一个，同时加载刚提交的问题
		addTab(R.id.personal_content, new PersonalCenterFreeConsultFragment(), "freeConsult");
		// The post-increment passes the value before the increase, so the first call passes 0, the
		// second 1, and so on.
		changeTab(freeConsultTabs++);
	}

}
