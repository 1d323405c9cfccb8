/*
 * Shows the user's orders under five tabs, each backed by its own fragment class. It also logs the
 * user in to the nimlib messaging service whenever the screen starts. onCreate picks the first tab
 * from the listType intent extra and opens the loginpat preferences. onStart reads the stored
 * userid; when one exists, loginAppserver posts it to the user_cloud endpoint to get an accid and
 * token, which login then passes to the nimlib AuthService. The accid and token fields are shared
 * between these two steps, and the accid is saved in DemoCache once login succeeds.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.avchat.activity.DemoCache;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.fragment.PersonCenterCancelOrRefundFragment;
import com.valmetec.fragment.PersonCenterObligationFragment;
import com.valmetec.fragment.PersonCenterShowAllFragment;
import com.valmetec.fragment.PersonCenterToConsultFragment;
import com.valmetec.fragment.PersonCenterToEvaluateFragment;
import com.valmetec.model.infodata.UserInfo;
import com.valmetec.util.AppManager;
import com.valmetec.view.TitleBarView;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.json.JSONObject;

/**
 * 用户订单
 * 
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
	private TextView item0, item1, item2, item3, item4;
	private LinearLayout framLayout;
	/**
	 * Tab index as text, "0" to "4", taken from the launching intent.
	 */
	private String listType;
	private TitleBarView titleBar;
	
	private String userid;//用户id
	private SharedPreferences sp; //保存用户的uid
	/**
	 * Cloud account and token returned by user_cloud; they are kept here so login's success
	 * callback can read accid.
	 */
	protected String accid;
	protected String token;
	/**
	 * Handle of the pending login; it is reassigned on each login call.
	 */
	private AbortableFuture<LoginInfo> loginRequest;
	/**
	 * Created on the first loginAppserver call and reused after that.
	 */
	AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the extra is missing, and then the equals call below throws. A value other
		// than "0" to "4" matches no branch and leaves the order container empty.
		listType = getIntent().getStringExtra("listType");
		findViewById();
		if (listType.equals("0")) {
			choiceItem(0);
    	} else if (listType.equals("1")) {
        	choiceItem(1);
    	} else if (listType.equals("2")) {
    		choiceItem(2);
    	}else if (listType.equals("3")) {
    		choiceItem(3);
    	}else if (listType.equals("4")) {
    		choiceItem(4);
    	}
		// Opened after the first tab is chosen but before onStart, which runs after onCreate and
		// reads userid from it.
		sp = getSharedPreferences("loginpat", 0);
	}

	@Override
	protected void onStart() {
		// Runs on every start, so each return to this screen repeats the login chain; an absent or
		// empty userid skips it.
		userid = sp.getString("userid", "");
		if (!userid.equals("")) {
			loginAppserver(userid);  //登录至云信服务器
		}
		super.onStart();
	}
	
	@Override
	protected void findViewById() {
		item0 = (TextView) findViewById(R.id.my_order_item0);
		item1 = (TextView) findViewById(R.id.my_order_item1);
		item2 = (TextView) findViewById(R.id.my_order_item2);
		item3 = (TextView) findViewById(R.id.my_order_item3);
		item4 = (TextView) findViewById(R.id.my_order_item4);
		framLayout = (LinearLayout) findViewById(R.id.order_fragment);
		titleBar = (TitleBarView) findViewById(R.id.my_order_titlebar);
		titleBar.setTitle("我的订单");
		titleBar.setLeftImg(R.drawable.button_back);
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				AppManager.getAppManager().finishActivity(MyOrderActivity.this);
			}
		});
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_order_activity);
	}
	
	@Override
	protected void setListener() {
		item0.setOnClickListener(this);
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Maps tab view ids to indexes; clicks from other ids do nothing.
		switch (v.getId()) {
		case R.id.my_order_item0:
			choiceItem(0);
			break;		
		case R.id.my_order_item1:
			choiceItem(1);
			break;	
		case R.id.my_order_item2:
			choiceItem(2);
			break;	
		case R.id.my_order_item3:
			choiceItem(3);
			break;
		case R.id.my_order_item4:
			choiceItem(4);
			break;
		default:
			break;
		}
	}


	/**
	 * Each call highlights one tab with 0xff00907f and greys the rest with 0xff747474. It then
	 * replaces the container with a new instance of that tab's fragment class, in the order of the
	 * class names: all, obligation, to consult, to evaluate, cancel or refund. An index outside 0
	 * to 4 changes nothing.
	 */
	private void choiceItem(int item){
		switch (item) {
		case 0:			
			item0.setTextColor(0xff00907f);
			item1.setTextColor(0xff747474);
			item2.setTextColor(0xff747474);
			item3.setTextColor(0xff747474);
			item4.setTextColor(0xff747474);
			PersonCenterShowAllFragment personCenterShowAllFragment = new PersonCenterShowAllFragment();
			// replace drops the fragment currently in order_fragment, so one list is attached at a
			// time; commit schedules the change rather than running it at once.
			getSupportFragmentManager().beginTransaction().replace(R.id.order_fragment, personCenterShowAllFragment).commit();
			break;
		case 1:
			item0.setTextColor(0xff747474);
			item1.setTextColor(0xff00907f);
			item2.setTextColor(0xff747474);
			item3.setTextColor(0xff747474);
			item4.setTextColor(0xff747474);
			PersonCenterObligationFragment personCenterObligationFragment = new PersonCenterObligationFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.order_fragment, personCenterObligationFragment).commit();
			break;
		case 2:
			item0.setTextColor(0xff747474);
			item1.setTextColor(0xff747474);
			item2.setTextColor(0xff00907f);
			item3.setTextColor(0xff747474);
			item4.setTextColor(0xff747474);
			PersonCenterToConsultFragment personCenterToConsultFragment = new PersonCenterToConsultFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.order_fragment, personCenterToConsultFragment).commit();
			break;
		case 3:
			item0.setTextColor(0xff747474);
			item1.setTextColor(0xff747474);
			item2.setTextColor(0xff747474);
			item3.setTextColor(0xff00907f);
			item4.setTextColor(0xff747474);
			PersonCenterToEvaluateFragment personCenterToEvaluateFragment = new PersonCenterToEvaluateFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.order_fragment, personCenterToEvaluateFragment).commit();
			break;
		case 4:
			item0.setTextColor(0xff747474);
			item1.setTextColor(0xff747474);
			item2.setTextColor(0xff747474);
			item3.setTextColor(0xff747474);
			item4.setTextColor(0xff00907f);
			PersonCenterCancelOrRefundFragment personCenterCancelOrRefundFragment = new PersonCenterCancelOrRefundFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.order_fragment, personCenterCancelOrRefundFragment).commit();
			break;
		}
	}
	
	//登录至云信服务器
	public void loginAppserver(String userid) {
		  // Lazy creation lets onStart call this repeatedly without building a new client each
		  // time.
		  if (mAbHttpUtil == null) {
			  mAbHttpUtil = AbHttpUtil.getInstance(getApplication());
		  }
		  AbRequestParams params = new AbRequestParams();
		 
		  // The user is sent as uid, and the reply is read below as a JSON object holding token
		  // and accid.
		  params.put("uid", userid);
		  mAbHttpUtil.post("http://mobileapi.clinic.example/user_cloud", params,
				new AbStringHttpResponseListener() {
			  @Override
			  public void onSuccess(int statusCode,
					String content) {
				super.onSuccess(statusCode, content);
				// An empty body ends here with no message to the user.
				if (content != null && content.length() != 0) {							  
					try {
						JSONObject object = new JSONObject(content); //最外层的JSONObject对象
						// getString throws when a key is missing. The catch then shows a "login
						// failed, try again later" toast, and login is never called.
						token = object.getString("token");
						accid = object.getString("accid");
						// accid and token are stored in fields before this call, because login's
						// success callback reads this.accid rather than its parameter.
						login(accid, token); 
					}catch(Exception e) {
						e.printStackTrace();
						Toast.makeText(MyOrderActivity.this, "登陆失败，请稍后重试", Toast.LENGTH_SHORT).show();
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
				// Dismisses the progress dialog once the request ends.
				removeProgressDialog();
				UserInfo userInfo = Constant.userInfo;
		      }
			  @Override
			  public void onFailure(int statusCode,
					String content, Throwable error) {
				// A failed request only shows a "cannot reach server" toast; the nimlib login is
				// not attempted.
				Toast.makeText(MyOrderActivity.this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
 			  }
		  });

	}
	
	//登录云信服务器
	private void login(String accid, String token) {
		// Starts an asynchronous login; the result arrives through the callback set next.
		loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(accid, token));
		loginRequest.setCallback(new RequestCallback<LoginInfo>() {
			@Override
			public void onSuccess(LoginInfo param) {
				Log.e("zzy", "=====成功登录云信服务器=====");			            
				// Saves the accid field, which loginAppserver set just before calling login.
				DemoCache.setAccount(MyOrderActivity.this.accid);  //保存当前账号accid
			}

			@Override
			public void onFailed(int code) {
				// Codes 302 and 404 log a bare failure message; any other code is logged with its
				// value.
				if (code == 302 || code == 404) {
					Log.e("zzy", "登录失败");
				} else {
					Log.e("zzy", "登录失败: " + code);
				}
			}

			@Override
			public void onException(Throwable exception) {
				// Exceptions are only logged, and nothing is shown to the user.
				Log.i("zzy", "onException");
			}
		});
	}

}
