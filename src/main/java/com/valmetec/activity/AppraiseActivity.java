/*
 * Collects a star rating and a comment of 10 to 30 characters for a doctor and posts them to the
 * evaluation endpoint. On submit, checkInfo runs first and stores the text in content for
 * evaluation to send, so the two must run in that order. The doctor and question ids come from the
 * launching intent, and the user id comes from Constant.userInfo. The server's status code picks a
 * toast, and only code 100 closes the screen.
 */
package com.valmetec.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/** 评价 */
public class AppraiseActivity extends BaseActivity {

	private TitleBarView titleBar;
	private EditText editText;
	private TextView tv_Submit;
	private RatingBar ratingBar;//星星
	private String doctor_uid;//医生uid
	private String pfid;//主问问题id
	private String content;
	private static final String EVALUATION="evaluation";
	
	@Override
	protected void findViewById() {
		doctor_uid=getIntent().getStringExtra("doctor_uid");
		pfid=getIntent().getStringExtra("pfid");
		
		titleBar=(TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle("评价");
		titleBar.setLeftImg(R.drawable.button_back);
		editText=(EditText) findViewById(R.id.appraise_edittext);
		tv_Submit=(TextView) findViewById(R.id.btn_submit);
		ratingBar=(RatingBar) findViewById(R.id.ratingBar);
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_appraise);
	}

	@Override
	protected void setListener() {
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_Submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkInfo()){
					evaluation();
				}
			}
		});
	}
	
	/**
	 * Both bounds are inclusive: 9 characters are rejected, 10 and 30 are accepted, and 31 is
	 * rejected. Length counts UTF-16 units.
	 */
	protected boolean checkInfo(){
		boolean flag=false;
		content=editText.getText().toString();
		if(TextUtils.isEmpty(content)){
			showToast("请输入内容");
		}else{
			if(content.length()<10||content.length()>30){
				showToast("评论内容小于10个字或大于30个字");
			}else{
				flag=true;
			}
		}
		return flag;
	}
	/**
	 * 评价
	 */
	protected void evaluation(){
		AbRequestParams params=new AbRequestParams();
		params.put("obj_id", pfid);
		params.put("uid", Constant.userInfo.getUid());
		params.put("doctor_uid", doctor_uid);
		// The float rating is sent as text, so 3.5 becomes "3.5" and 4 becomes "4.0".
		float star=ratingBar.getRating();
		Log.i("info", "分数："+star);
		params.put("score", ""+star);
		params.put("content", content);
		Log.i("info", params.toString());
		mAbhttpUtil.post("https://mobileapi.clinic.example/mobile1/"+EVALUATION, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					// The content parameter shadows the field, so this parses the server reply and
					// not the comment text.
					JSONObject jsObj=new JSONObject(content);
					int status=jsObj.getInt("status");
					// Negative codes name the empty or invalid field, and -6 matches the local
					// length check. Unknown codes fall to default and show nothing.
					switch (status) {
					case -6:
						showToast("评论内容小于10个字或大于30个字");
						break;
					case -5:
						showToast("评论内容为空");
						break;
					case -4:
						showToast("分数为空");
						break;
					case -3:
						showToast("医生id为空");
						break;
					case -2:
						showToast("用户id为空");
						break;
					case -1:
						showToast("主问问题id为空");
						break;
					case -100:
						showToast("评论失败");
						break;
					case 100:
						showToast("评论成功");
						// On success it calls FreeConsultDetailsActivity.setTvAppriseGon
						// statically before closing this screen.
						FreeConsultDetailsActivity.setTvAppriseGon();
						finish();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
	}
	
}
