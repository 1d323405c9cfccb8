/*
 * Loads the signed-in user's booking applications and lists them. onCreate binds the title bar and
 * list, then posts the user id, and the reply's "message" array is turned into Bill objects shown
 * through a MyOperationAdapter.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.example.localalbum.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.adapter.MyOperationAdapter;
import com.valmetec.data.Constant;
import com.valmetec.model.Bill;
import com.valmetec.util.AppManager;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YuyueShenqingActivity extends BaseActivity {
	private TitleBarView shenqing_titlebar;
	/**
	 * Created on the first request and kept for later ones.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private ListView yuyue_listview;
	private MyOperationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoushuyuyue);
		shenqing_titlebar = (TitleBarView) findViewById(R.id.shenqin_consult_titlebar);
		setListener();
		yuyue_listview = (ListView) findViewById(R.id.yuyue_listview);
		// Constant.userInfo must already hold the signed-in user at this point.
		getYuYueSQ(Constant.userInfo.getUid());
	}

	protected void setListener() {
		shenqing_titlebar.setTitle("预约申请");
		shenqing_titlebar.setLeftImg(R.drawable.button_back);
		shenqing_titlebar.setLeftImgListener(new View.OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// The back arrow removes this screen through AppManager.
				AppManager.getAppManager().finishActivity(YuyueShenqingActivity.this);
			}
		});
	}

	public void getYuYueSQ(String userid) {
		if (mAbHttpUtil == null) {
			mAbHttpUtil = AbHttpUtil.getInstance(this);
		}
		AbRequestParams params = new AbRequestParams();
		params.put("uid", userid);
		mAbHttpUtil.post(
				"http://mobileapi.example/mobile5/operation/my_operation?",
				params, new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// An empty reply is ignored; a missing or non-array message throws
						// JSONException, which is only printed, so the list stays as it was.
						if (content != null && content.length() != 0) {
							try {
								JSONObject object = new JSONObject(content);
								if (object.getJSONArray("message") != null) {
								    String jsonStr = object.getString("message");

											List<Bill> billList = new ArrayList<Bill>();

											// The TypeToken carries the generic type so that Gson
											// builds a list of Bill objects rather than untyped
											// maps.
											Type listType = new TypeToken<ArrayList<Bill>>() {
											}.getType();

											Gson gson = new Gson();
											billList = gson.fromJson(jsonStr, listType);

									// Each successful reply replaces the list's adapter outright.
									adapter = new MyOperationAdapter(
											YuyueShenqingActivity.this, billList);
									yuyue_listview.setAdapter(adapter);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
