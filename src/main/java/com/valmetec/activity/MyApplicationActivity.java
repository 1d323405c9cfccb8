/*
 * Shows the user's application list as a row of five text tabs above a container that holds one
 * MyApplicationFragment at a time. onCreate reads the account balance from the launching intent,
 * binds the views and opens tab 0. After that, each tab click goes through onClick to choiceItem,
 * which recolours the tabs and swaps in a fresh fragment. That fragment's arguments carry the
 * balance and the tab's type filter.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.fragment.MyApplicationFragment;
import com.valmetec.util.AppManager;
import com.valmetec.view.TitleBarView;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * 用户的寄行（我的申请单）
 * 
 */
public class MyApplicationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The five tabs, indexed 0 to 4 in the same order as the type codes choiceItem sends.
	 */
	private TextView item0, item1, item2, item3, item4;
	private LinearLayout framLayout;
	private String selectedTab;
	private TitleBarView titleBar;
	private String userid;//用户id
	private SharedPreferences sp;
	protected String accid;
	protected String token;
	private AbortableFuture<LoginInfo> loginRequest;
	/**用户账户钱数*/
	private String rest_money;
	AbHttpUtil mAbHttpUtil = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the intent has no money extra; it is passed on unchanged to every fragment
		// under the key rest_money.
		rest_money = getIntent().getStringExtra("money");
		// Set to "0" just before the chain below, so only the first branch runs and the screen
		// always opens on tab 0.
		selectedTab = "0"; //默认选中第一项
		// Views must be bound before choiceItem, which recolours the tab views and needs the
		// order_fragment container in place.
		findViewById();
		if (selectedTab.equals("0")) {
			choiceItem(0);
    	} else if (selectedTab.equals("1")) {
        	choiceItem(1);
    	} else if (selectedTab.equals("2")) {
    		choiceItem(2);
    	}else if (selectedTab.equals("3")) {
    		choiceItem(3);
    	}else if (selectedTab.equals("4")) {
    		choiceItem(4);
    	}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void findViewById() {
		item0 = (TextView) findViewById(R.id.my_order_item0);
		item1 = (TextView) findViewById(R.id.my_order_item1);
		item2 = (TextView) findViewById(R.id.my_order_item2);
		item3 = (TextView) findViewById(R.id.my_order_item3);
		item4 = (TextView) findViewById(R.id.my_order_item4);
		// Replaces whatever label the layout gives the third tab.
		item2.setText("待预约");
		framLayout = (LinearLayout) findViewById(R.id.order_fragment);
		titleBar = (TitleBarView) findViewById(R.id.my_order_titlebar);
		titleBar.setTitle("我的申请");
		titleBar.setLeftImg(R.drawable.button_back);
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				AppManager.getAppManager().finishActivity(MyApplicationActivity.this);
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
		// Maps each tab's view id to its index; clicks from any other view fall to default and do
		// nothing.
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
	 * Builds a new fragment on every call, even when the tab is already selected, so reselecting a
	 * tab swaps in a fresh instance.
	 */
	private void choiceItem(int item){
		MyApplicationFragment myApplicationFragment = new MyApplicationFragment();
		Bundle args = new Bundle();
		// Every tab gets the same balance; only the type value differs between the cases.
		args.putString("rest_money", rest_money);
		// An index outside 0 to 4 matches no case: the colours stay as they were and the new
		// fragment is never attached.
		switch (item) {
		case 0:			
			// Colours are ARGB ints: 0xff00907f marks the selected tab and 0xff747474 the others,
			// so exactly one tab is highlighted after each call.
			item0.setTextColor(0xff00907f);
			item1.setTextColor(0xff747474);
			item2.setTextColor(0xff747474);
			item3.setTextColor(0xff747474);
			item4.setTextColor(0xff747474);
			// Tab 0 sends a null type, while tabs 1 to 4 send their own index as a string; for
			// example, item 3 sends "3".
			args.putString("type", null);
			myApplicationFragment.setArguments(args);
			// replace removes the fragment already in order_fragment before adding this one, so
			// the container shows one list at a time.
			getSupportFragmentManager().beginTransaction().replace(R.id.order_fragment, myApplicationFragment).commit();
			break;
		case 1:
			item0.setTextColor(0xff747474);
			item1.setTextColor(0xff00907f);
			item2.setTextColor(0xff747474);
			item3.setTextColor(0xff747474);
			item4.setTextColor(0xff747474);
			args.putString("type", "1");
			myApplicationFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.order_fragment, myApplicationFragment).commit();
			break;
		case 2:
			item0.setTextColor(0xff747474);
			item1.setTextColor(0xff747474);
			item2.setTextColor(0xff00907f);
			item3.setTextColor(0xff747474);
			item4.setTextColor(0xff747474);
			args.putString("type", "2");
			myApplicationFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.order_fragment, myApplicationFragment).commit();
			break;
		case 3:
			item0.setTextColor(0xff747474);
			item1.setTextColor(0xff747474);
			item2.setTextColor(0xff747474);
			item3.setTextColor(0xff00907f);
			item4.setTextColor(0xff747474);
			args.putString("type", "3");
			myApplicationFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.order_fragment, myApplicationFragment).commit();
			break;
		case 4:
			item0.setTextColor(0xff747474);
			item1.setTextColor(0xff747474);
			item2.setTextColor(0xff747474);
			item3.setTextColor(0xff747474);
			item4.setTextColor(0xff00907f);
			args.putString("type", "4");
			myApplicationFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.order_fragment, myApplicationFragment).commit();
			break;
		}
	}

}
