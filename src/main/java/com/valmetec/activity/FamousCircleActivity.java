/*
 * Shows a paged list of doctors and lets the user narrow it with three dropdown tabs: by region,
 * by hospital within a region, and by department. The "from" intent extra picks the first query
 * and the title. Each doctor query sends start and end, and its success handler passes the JSON to
 * setList. setList appends to docList, and updateListView moves start forward by 20. Each success
 * also records its query in refreshChoicePath, so pull-up loads the next page from the same
 * source. tabStateArr holds which tab is open, and onClick must set it before a popup is built,
 * because initPopuWindow reads it to decide which field receives the new popup.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.valmetec.R;
import com.valmetec.adapter.ChildAdapter;
import com.valmetec.adapter.DepartmentAdapter;
import com.valmetec.adapter.DoctorAdatper;
import com.valmetec.adapter.GroupAdapter;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.Department;
import com.valmetec.model.DepartmentParent;
import com.valmetec.model.Expert;
import com.valmetec.model.infodata.Children;
import com.valmetec.model.infodata.Diqu;
import com.valmetec.model.infodata.Hospital;
import com.valmetec.model.infodata.Zikeshi;
import com.valmetec.pop.DepartPopupWindow;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamousCircleActivity extends BaseActivity implements View.OnClickListener { 
	/**
	 * Filled from the display metrics in onCreate. initPopuWindow reads them to size every popup
	 * at full width and three fifths of the height.
	 */
	public static int screen_width = 0;
	public static int screen_height = 0;
	private TitleBarView titleBar;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	/**
	 * Set to an empty string when the extra is absent, so the equals checks in initView never see
	 * null and fall through to the last branch.
	 */
	private String from;
	private String title;
	private String type;
	private RelativeLayout departTilteContent;
	private DoctorAdatper doctorAdapter;
	/**
	 * Department id sent by getDocterData. It is null until the intent or a department click sets
	 * it, and pull-up sends an empty string while it is null.
	 */
	private String pnid;
	private String hid;
	private String city_name;// 城市名字
	private String doctor_type;
	private String uid;
	private ArrayList<Expert> docList;
	private String province_name;
	private String province_id;

	/**
	 * Names the query that last succeeded. The starting value "1" matches none of the four names
	 * checked in onPullUpToRefresh, so a pull-up does nothing until a load has succeeded.
	 */
	private String refreshChoicePath = "1";

	/**
	 * Offset of the next page to request. A new filter resets it to 0, and updateListView adds 20
	 * after each parsed page. Example: first load sends start=0, the counter becomes 20, and the
	 * next pull-up sends start=20.
	 */
	private int start = 0;
	private String TAG = "FamousCircleActivity";
	private ImageView areaImg;
	private ImageView WageImg;
	private ImageView classImg;
	private TextView areaText;
	private TextView wageText;
	private TextView classText;
	private LinearLayout areaLayout;
	private LinearLayout wageLayout;
	private LinearLayout classLayout;
	/*
	 * 与PopupWindow相关
	 */
	private DepartPopupWindow departPopupWindow;
	private ListView popWindowListview;
	public int position;
	/**
	 * Built in initView. It slides popup content vertically over 500 ms and is replayed each time
	 * a popup is shown.
	 */
	TranslateAnimation animation;
	boolean dianji = false;

	
	// 获取地区名称
	List<Diqu> list = new ArrayList<Diqu>();
	/**
	 * Region rows parsed by getName. Both the region popup and the hospital popup use them as
	 * their group list.
	 */
	List<Diqu> listDiqu = new ArrayList<Diqu>();
	// 医院列表
	List<Hospital> lists = new ArrayList<Hospital>();
	/**
	 * Hospitals for the current province. getHospital clears and refills it, and the hospital
	 * popup's child list shares this same list object.
	 */
	List<Department> departList = new ArrayList<Department>();
	List<Zikeshi> Zlist = new ArrayList<Zikeshi>();
	List<DepartmentParent> departmentParentlist = new ArrayList<DepartmentParent>();
	List<Department> departChildList = new ArrayList<Department>();
	/**
	 * Department groups, each holding its own child department list. getDepartment appends to it,
	 * and the department popup and its click handlers index into it.
	 */
	List<DepartmentParent> departParentList = new ArrayList<DepartmentParent>();
	Department department = new Department();
	/**
	 * Region code sent by getHospital. showPupupWindows resets it to this default each time the
	 * hospital popup opens.
	 */
	private String province = "110000";// 默认地区编码

	View showPupWindow = null;

	/**
	 * Assigned the same list object as list when a region or hospital popup opens, so rows added
	 * to list later show up after a notify.
	 */
	List<Diqu> GroupNameArray = new ArrayList<Diqu>();
	List<DepartmentParent> GroupNameArrayKeShi = new ArrayList<DepartmentParent>();
	List<String> Dlist = new ArrayList<String>();
	List<Children> childrenArray = new ArrayList<Children>();
	List<Hospital> childNameArray = new ArrayList<Hospital>();
	List<Department> childNameArrayKeShi = new ArrayList<Department>();

	ListView groupListView = null;
	ListView childListView = null;

	GroupAdapter groupAdapter = null;
	ChildAdapter childAdapter = null;
	DepartmentAdapter departmentAdapter = null;
	PopupWindow mPopupWindow = null;
	PopupWindow mPopupWindow_yiyuan = null;
	PopupWindow mPopupWindow_keshi = null;
	/**
	 * Index 0 is the region tab, 1 the hospital tab, 2 the department tab. True means that tab's
	 * dropdown is open, and onClick leaves at most one of them true.
	 */
	private boolean[] tabStateArr = new boolean[3];
	private int mark = 0;

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		docList = new ArrayList<Expert>();
		
		Intent intent = getIntent();
		from = intent.hasExtra("from") ? intent.getStringExtra("from") : "";
		super.onCreate(savedInstanceState);
		// Falls back to an empty uid when no user is stored, so the request parameters carry a
		// string and not null.
		if (Constant.userInfo == null) {
			uid = "";
		} else {
			uid = Constant.userInfo.getUid();
		}

		// The screen size has to be read before initView runs, because popups created later are
		// sized from it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;

		initView();

		// Both requests run in the background. A popup opened before its data arrives shows an
		// empty list; getDepartment rebinds the group list if the department tab is already open
		// when its data comes in.
		getName();// 地区名称
		getDepartment("4", uid);// 科室名称
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// 设置up上拉加载更多
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.famous_circle_listview);
		listView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setPullLoadEnabled(true);
		// Only pull-up paging is used; pull-down is turned off, so onPullDownToRefresh is not
		// expected to fire.
		pullToRefreshListView.setPullRefreshEnabled(false);
		departTilteContent = (RelativeLayout) findViewById(R.id.group_pop_title);
		// Without a "from" extra (名医汇) the last branch lists every doctor. Each consult
		// mode maps to a doctor_type sent to the server: face "2", video "3", telephone "1",
		// network "0", surgery "4".
		if (from.equals("face")) {
			titleBar.setTitle("面对面咨询");
			doctor_type = "2";
			getDocterDataByType(doctor_type);
		} else if (from.equals("video")) {
			titleBar.setTitle("视频咨询");
			doctor_type = "3";
			getDocterDataByType(doctor_type);
		
		} else if (from.equals("telephone")) {
			doctor_type = "1";
			titleBar.setTitle("电话咨询");
			getDocterDataByType(doctor_type);
		} else if (from.equals("network")) {
			doctor_type = "0";
			titleBar.setTitle("网络咨询");
			getDocterDataByType(doctor_type);
		} else if (from.equals("shoushu")) {
			// 手术预约从网络接口获取
			departTilteContent.setVisibility(View.GONE);
			doctor_type = "4";
			titleBar.setTitle("手术预约");
			getDocterDataByType(doctor_type);
		
		} else if (from.equals("hospital")) {
			titleBar.setTitle("按医院查找");
			// Hospital id from the intent. getYiYuanYS sends it, and pull-up reuses it on the
			// getYiYuanYS path.
			hid = getIntent().getStringExtra("hid");
			getYiYuanYS(hid);
		} else if (from.equals("doctor")) {
			titleBar.setTitle("按名医查找");
			getDocterData("");
		} else if (from.equals("department")) {
			titleBar.setTitle(getIntent().getStringExtra("p_name"));
			pnid = getIntent().getStringExtra("pnid");
			getDocterData(pnid);
		} else {
			titleBar.setTitle("名医汇");
			getDocterData("");
		}
		titleBar.setLeftImg(R.drawable.button_back);
		setListener();
		// 添加弹出框
		areaLayout = (LinearLayout) findViewById(R.id.area_layout);
		wageLayout = (LinearLayout) findViewById(R.id.wage_layout);
		classLayout = (LinearLayout) findViewById(R.id.class_layout);
		areaImg = (ImageView) findViewById(R.id.area_img);
		WageImg = (ImageView) findViewById(R.id.wage_img);
		classImg = (ImageView) findViewById(R.id.class_img);
		areaText = (TextView) findViewById(R.id.area_textView);
		wageText = (TextView) findViewById(R.id.wage_textView);
		classText = (TextView) findViewById(R.id.class_textView);

		areaLayout.setOnClickListener(this);
		wageLayout.setOnClickListener(this);
		classLayout.setOnClickListener(this);
		// The popup animation slides from 700 px above down to the screen y of areaLayout, as
		// reported at this point in onCreate.
		int[] location = new int[2];
		areaLayout.getLocationOnScreen(location);

		animation = new TranslateAnimation(0, 0, -700, location[1]);

		animation.setDuration(500);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_famous_circle_nofollow);
	}

	/**
	 * 设置监听
	 */
	protected void setListener() {
		// Wires the back button, doctor row taps and pull-up paging. It must run after initView
		// has looked up the views it checks for null.
		if (titleBar != null) {
			titleBar.setLeftImgListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();

				}
			});
		}
		if (listView != null) {
			// arg2 is used directly as an index into docList, the same list the adapter shows, so
			// row order matches list order.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					int headCount = docList.size();
					Intent intent = new Intent(FamousCircleActivity.this, ExpertHomeOnlySpecActivity.class);
					intent.putExtra("doctorUid", docList.get(arg2).getUid());
					intent.putExtra("doctorName", docList.get(arg2).getDoctor_name());
					startActivity(intent);
				}
			});
		}

		if (pullToRefreshListView != null) {
			pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 此种情况目前不会发生

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Replays the query that last succeeded, with the current start offset, to
					// load the next page. Each branch also ends the pull-up spinner right away,
					// without waiting for the response.
					if (refreshChoicePath.equals("getYiYuanYS")) {
						getYiYuanYS(hid);
						pullToRefreshListView.onPullUpRefreshComplete();
					} else if (refreshChoicePath.equals("getDiQuYS")) {
						getDiQuYS(province_id);
						pullToRefreshListView.onPullUpRefreshComplete();
					} else if (refreshChoicePath.equals("getDocterData")) {
						// pnid stays null on paths that never set it, such as the plain doctor
						// list, so an empty department id is sent there.
						if (pnid == null) {
							getDocterData("");
							pullToRefreshListView.onPullUpRefreshComplete();
						} else {
							getDocterData(pnid);
							pullToRefreshListView.onPullUpRefreshComplete();
						}
					} else if (refreshChoicePath.equals("getDocterDataByType")) {
						getDocterDataByType(doctor_type);
						pullToRefreshListView.onPullUpRefreshComplete();
					}

				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		// Each tab flips its own flag, clears the other two flags, dismisses their popups, and
		// then shows or hides its own popup. The flag has to be set before showing, because
		// initPopuWindow stores the popup in the field picked by the first true flag.
		switch (v.getId()) {
		case R.id.area_layout:
			tabStateArr[0] = !tabStateArr[0];
			this.tabStateArr[1] = false;
			setTabState(WageImg, wageText, tabStateArr[1]);
			if (mPopupWindow_yiyuan != null) {
				mPopupWindow_yiyuan.dismiss();
				setTabState(areaImg, areaText, false);
			}
			this.tabStateArr[2] = false;
			setTabState(classImg, classText, tabStateArr[2]);
			if (mPopupWindow_keshi != null) {
				mPopupWindow_keshi.dismiss();
				setTabState(areaImg, areaText, false);
			}
			setTabState(areaImg, areaText, tabStateArr[0]);
			if (tabStateArr[0]) {
				GroupNameArray = list;
				showPupupWindow();

			} else {
				// Reaching this branch means the tab was open, so an earlier show has already
				// assigned mPopupWindow.
				mPopupWindow.dismiss();
				setTabState(areaImg, areaText, false);
				tabStateArr[0] = false;
			}
			break;
		case R.id.wage_layout:
			tabStateArr[1] = !tabStateArr[1];
			this.tabStateArr[0] = false;
			setTabState(areaImg, areaText, tabStateArr[0]);
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				setTabState(areaImg, areaText, false);
			}
			this.tabStateArr[2] = false;
			setTabState(classImg, classText, tabStateArr[2]);
			if (mPopupWindow_keshi != null) {
				mPopupWindow_keshi.dismiss();
				setTabState(areaImg, areaText, false);
			}
			setTabState(WageImg, wageText, tabStateArr[1]);
			if (tabStateArr[1]) {
				// The hospital popup reuses the region list as its groups and the shared hospital
				// list as its children, which getHospital refills.
				GroupNameArray = list;
				childNameArray = lists;
				showPupupWindows();

			} else {
				mPopupWindow_yiyuan.dismiss();
				setTabState(WageImg, wageText, false);
				tabStateArr[1] = false;
			}
			break;
		case R.id.class_layout:
			tabStateArr[2] = !tabStateArr[2];
			this.tabStateArr[0] = false;
			setTabState(areaImg, areaText, tabStateArr[0]);
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				setTabState(areaImg, areaText, false);
			}
			this.tabStateArr[1] = false;
			setTabState(WageImg, wageText, tabStateArr[1]);
			if (mPopupWindow_yiyuan != null) {
				mPopupWindow_yiyuan.dismiss();
				setTabState(areaImg, areaText, false);
			}
			setTabState(classImg, classText, tabStateArr[2]);
			if (tabStateArr[2]) {
				// The child list starts with the first group's departments. If no groups have
				// loaded yet, childNameArrayKeShi keeps whatever it held before.
				GroupNameArrayKeShi = departParentList;
				if(departParentList.size()!=0){
					childNameArrayKeShi=departParentList.get(0).getDepartList();
				}
				showPupupWindowKeShi();
			} else {
				mPopupWindow_keshi.dismiss();
				setTabState(classImg, classText, false);
				tabStateArr[2] = false;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 设置顶部三个按钮（按地区、工资、按科室）的状态
	 * 
	 * @param img
	 * @param textView
	 * @param state
	 *            为true表示下拉状态，为false表示不是下拉状态
	 */
	private void setTabState(ImageView img, TextView textView, boolean state) {
		// True shows the up arrow and the pressed text colour; false restores the down arrow and
		// the normal colour.
		if (state) {
			img.setBackgroundResource(R.drawable.doctor_button_up);
			textView.setTextColor(getResources().getColor(R.color.tab_text_pressed_color));
		} else {
			img.setBackgroundResource(R.drawable.doctor_button_down);
			textView.setTextColor(getResources().getColor(R.color.tab_text_color));
		}
	}

	/**
	 * 创建PopupWindow，并按当前选中的标签保存
	 * 
	 * @param view
	 */
	public void initPopuWindow(View view) {
		// Builds a popup sized screen_width by screen_height / 5 * 3; the division happens first,
		// so a height of 1000 gives 600. The BitmapDrawable background lets a touch outside the
		// popup dismiss it, and the dismiss listener then resets whichever tab was open.
		showPupWindow.setFocusableInTouchMode(true);
		final PopupWindow p = new PopupWindow(view, screen_width, screen_height / 5 * 3);
		p.setBackgroundDrawable(new BitmapDrawable());
		p.update();
		p.setTouchable(true);
		p.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Only one flag is true while a popup is open, so this resets the tab that owns
				// the popup being dismissed.
				if (tabStateArr[0]==true) {
					mPopupWindow.dismiss();
					tabStateArr[0] = false;
					setTabState(areaImg, areaText, tabStateArr[0]);
				} else if (tabStateArr[1] == true) {
					mPopupWindow_yiyuan.dismiss();
					tabStateArr[1] = false;
					setTabState(WageImg, wageText, tabStateArr[1]);
				} else if (tabStateArr[2] == true) {
					mPopupWindow_keshi.dismiss();
					tabStateArr[2] = false;
					setTabState(classImg, classText, tabStateArr[2]);
				}
			}
		});
		p.setFocusable(true);
		p.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		// Stores the new popup in the field that matches the open tab. When neither the region nor
		// the hospital flag is true it defaults to the department popup. The dismiss call here
		// runs before the popup has been shown.
		if (tabStateArr[0]) {
			mPopupWindow = p;
			mPopupWindow.dismiss();
		} else if (tabStateArr[1]) {
			mPopupWindow_yiyuan = p;
			mPopupWindow_yiyuan.dismiss();
		} else {
			mPopupWindow_keshi = p;
			mPopupWindow_keshi.dismiss();
		}
	}

	/**
	 * 点击区域时弹出的PopupWindow布局
	 */
	private void showPupupWindow() {
		// Region popup: one list of regions, where a tap reloads doctors for that region through
		// MyItemClick.
		showPupWindow = (LayoutInflater.from(this)).inflate(R.layout.bottom_layout_one, null);
		initPopuWindow(showPupWindow);
		groupListView = (ListView) showPupWindow.findViewById(R.id.listView3);
		groupAdapter = new GroupAdapter<Diqu>(FamousCircleActivity.this, GroupNameArray);

		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new MyItemClick());
		showPupWindow.setAnimation(animation);
		showPupWindow.startAnimation(animation);
		// mPopupWindow was assigned by initPopuWindow just above, because tabStateArr[0] is true
		// on this path.
		mPopupWindow.showAsDropDown(areaLayout, -5, 0);
	}

	/**
	 * 点击工资时弹 出的PopupWindow布局
	 */
	private void showPupupWindows() {
		// Hospital popup: regions on the left and that region's hospitals on the right. It always
		// opens on the default region code and asks for that region's hospitals.
		showPupWindow = (LayoutInflater.from(this)).inflate(R.layout.bottom_layout, null);
		initPopuWindow(showPupWindow);
		groupListView = (ListView) showPupWindow.findViewById(R.id.listView1);
		childListView = (ListView) showPupWindow.findViewById(R.id.listView2);
		groupAdapter = new GroupAdapter<Diqu>(FamousCircleActivity.this, GroupNameArray);
		groupListView.setAdapter(groupAdapter);
		childAdapter = new ChildAdapter<Hospital>(FamousCircleActivity.this, childNameArray);
		childListView.setAdapter(childAdapter);
		groupListView.setOnItemClickListener(new wageOnclick());
		province = "110000";// 默认地区编码
		getHospital();

		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a hospital resets paging and clears the old doctors before loading that
				// hospital's doctors. It then refreshes the child list, closes the popup and
				// resets the tab.
				Hospital ho = (Hospital) parent.getItemAtPosition(position);
				hid = ho.getHid();
				start = 0;
				// 清楚集合
				docList.clear();
				getYiYuanYS(hid);
				Message msg = new Message();
				msg.what = FOR_CHILDGROUP;
				msg.arg1 = position;
				handler.sendMessage(msg);
				mPopupWindow_yiyuan.dismiss();
				tabStateArr[1] = false;
				setTabState(WageImg, wageText, tabStateArr[1]);
			}
		});

		showPupWindow.setAnimation(animation);
		showPupWindow.startAnimation(animation);
		mPopupWindow_yiyuan.showAsDropDown(wageLayout, -5, 0);
	}

	/**
	 * 点击科室时弹 出的PopupWindow布局
	 */
	private void showPupupWindowKeShi() {
		// Department popup: department groups on the left and the selected group's child
		// departments on the right.
		showPupWindow = (LayoutInflater.from(this)).inflate(R.layout.bottom_layout, null);
		initPopuWindow(showPupWindow);
		
		groupListView = (ListView) showPupWindow.findViewById(R.id.listView1);
		childListView = (ListView) showPupWindow.findViewById(R.id.listView2);
		groupAdapter = new GroupAdapter<DepartmentParent>(FamousCircleActivity.this, GroupNameArrayKeShi);
		groupListView.setAdapter(groupAdapter);
		childAdapter = new ChildAdapter<Department>(FamousCircleActivity.this, childNameArrayKeShi);
		childListView.setAdapter(childAdapter);
		groupListView.setOnItemClickListener(new KeShiOnclick());

		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Department   de = new Department();
				// Looks up the department through the group adapter's selected position, which
				// KeShiOnclick sets on a group tap, and the tapped child position within that
				// group.
				de =departParentList.get(groupAdapter.getSelectedPosition()).getDepartList().get(position);
				pnid = de.getPnid();
				// 清楚集合
				docList.clear();
				start = 0;

				// Paging was reset and docList cleared above, so this loads page one of the chosen
				// department into an empty list.
				getDocterData(pnid);

				mPopupWindow_keshi.dismiss();
				tabStateArr[2] = false;
				setTabState(classImg, classText, tabStateArr[2]);

			}
		});

		showPupWindow.setAnimation(animation);
		showPupWindow.startAnimation(animation);
		mPopupWindow_keshi.showAsDropDown(classLayout, -5, 0);
	}

	/**
	 * Fetches every region once, at startup. Each region_name and region_code pair is appended to
	 * list, and a parse error leaves whatever was added before it.
	 */
	private void getName() {
		String url = "http://mobileapi.medsearch.example/mobile5/by_city";
		mAbhttpUtil.post(url, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if (content != null && content.length() != 0) {
					try {

						JSONArray jarray = new JSONObject(content).getJSONArray("message");

						for (int i = 0; i < jarray.length(); i++) {
							Diqu diqu = new Diqu();
							String hospital = jarray.getJSONObject(i).getString("region_name");
							String province_id = jarray.getJSONObject(i).getString("region_code");
							diqu.setRegion_name(hospital);
							diqu.setRegion_code(province_id);
							list.add(diqu);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast("网络异常地区");
			}
		});
	}

	/**
	 * Sends its argument as city_name; MyItemClick passes the chosen region's code. One page of 20
	 * doctors starts at the current start.
	 */
	private void getDiQuYS(String city_name) {
		AbRequestParams params = new AbRequestParams();
		params.put("city_name", city_name);
		params.put("start", Integer.toString(start));
		params.put("end", "20");
		mAbhttpUtil.post("http://mobileapi.medsearch.example/mobile5/wap_city/city_doctor", params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Recording the path on success lets pull-up call this again with province_id for
				// the next page.
				refreshChoicePath = "getDiQuYS";
				setList(content);

			}

			@Override
			public void onStart() {
				showProgressDialog("正在加载...");
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast("网络异常地区");
			}
		});
	}

	private void getYiYuanYS(String hid) {
		AbRequestParams params = new AbRequestParams();
		params.put("hid", hid);
		params.put("start", Integer.toString(start));
		params.put("end", "20");

		mAbhttpUtil.post("http://mobileapi.medsearch.example/mobile5/hospital_doctor?", params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Clears doctors left over from a different query before adding these, so results
				// from two sources never mix. Pull-ups on this same path keep appending.
				if (!refreshChoicePath.equals("getYiYuanYS")) {
					docList.clear();
				}
				refreshChoicePath = "getYiYuanYS";
				setList(content);
			}

			@Override
			public void onStart() {
				showProgressDialog("正在加载...");
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast("网络异常地区");
			}
		});
	}



	// 将获取到的医生列表显示到ListView中

	private void setList(String content) {
		// Parses the "message" array into Expert objects with Gson and appends them. An empty page
		// turns off further pull-up loading. getJSONArray throws JSONException, and does not
		// return null, when "message" is missing or not an array; that goes to the catch below.
		if (content != null && content.length() != 0) {
			try {
				JSONObject object = new JSONObject(content);
				if (object.getJSONArray("message") != null) {
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<Expert>>() {
					}.getType();
					String docDataStr = object.getJSONArray("message").toString();
					ArrayList<Expert> datas = new ArrayList<Expert>();
					datas = gson.fromJson(docDataStr, listType);
					if (datas == null) {
						pullToRefreshListView.setHasMoreData(false);
					} else {
						if (datas.size() == 0) {
							pullToRefreshListView.setHasMoreData(false);
						}
					}
					// Appends and does not replace, so pages add up in docList until a filter
					// change clears it.
					docList.addAll(datas);
					updateListView();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
			} catch (JSONException e) {
				// With start at 0 nothing was ever shown, so the list is hidden and "no data" is
				// shown; otherwise earlier pages stay and only "end reached" is reported.
				if (start == 0) {
					listView.setVisibility(View.INVISIBLE);
					showToast("暂时没有数据！");
				} else {
					showToast("已加载到最后");
					pullToRefreshListView.setHasMoreData(false);
				}

				e.printStackTrace();
			}
		}
	}

	/*
	 * 获得所有医院的名字
	 */
	private void getHospital() {
		// Captures the province this request is for. Example: tap region A, then B; A's late
		// response has requested=A while province=B, so it returns early and never overwrites B's
		// hospitals.
		final String requested = province;
		AbRequestParams params = new AbRequestParams();
		params.put("province", province);
		String url = "http://mobileapi.medsearch.example/mobile5/by_hospital";
		mAbhttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if (content != null && content.length() != 0) {
					try {

						JSONArray jarray = new JSONObject(content).getJSONArray("message");
						if (!requested.equals(province)) {
							return;
						}
						// Cleared only once the response is known to be for the current province,
						// so a stale reply leaves the list untouched.
						lists.clear();
						for (int i = 0; i < jarray.length(); i++) {
							Hospital hos = new Hospital();
							String hospital = jarray.getJSONObject(i).getString("title");
							String hid = jarray.getJSONObject(i).getString("hid");
							hos.setTitle(hospital);
							hos.setHid(hid);
							lists.add(hos);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The child list and its adapter belong to the open hospital popup, so the
					// refresh is posted only while that tab is open.
					if (tabStateArr[1]) {
						Message msg = new Message();
						msg.what = FOR_CHILDGROUP;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast("网络异常医院");
			}
		});
	}

	/*
	 * 科室数据获取，科室指的是“内科”、“外科”等()
	 */
	private void getDepartment(String type, String uid) {
		// Gets the shared HTTP helper if BaseActivity has not set it yet; getDocterData and
		// getDocterDataByType guard the same way.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(this.getApplication());
		}
		AbRequestParams params = new AbRequestParams();
		params.put("attention_type", "4");
		params.put("uid", uid);
		params.put("doctor_type", "0");
		mAbhttpUtil.get("http://mobileapi.medsearch.example/mobile5/by_dempart/userdepart?", params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (content != null && content.length() != 0) {
					try {
						JSONObject object = new JSONObject(content);
						String state = object.getString("state");
						// Only a response with state "1" is parsed. Each parent gets its own
						// Gson-parsed child list, and departChildList is just reassigned on each
						// pass.
						if ("1".equals(state) && object.getJSONArray("message") != null) {
							Gson gson = new Gson();
							Type childlistType = new TypeToken<ArrayList<Department>>() {
							}.getType();
							Type parentlistType = new TypeToken<ArrayList<DepartmentParent>>() {
							}.getType();
							JSONArray parentArray = object.getJSONArray("message");
							for (int i = 0; i < parentArray.length(); i++) {

								DepartmentParent parent = new DepartmentParent();
								JSONObject chiObj = parentArray.getJSONObject(i);
								String childArrayStr = chiObj.getJSONArray("children").toString();

								departChildList = gson.fromJson(childArrayStr, childlistType);

								parent.setPnid(chiObj.getString("pnid"));
								parent.setTitle(chiObj.getString("title"));
								parent.setParent_id(chiObj.optString("parent_id"));
								parent.setIs_parent(chiObj.optString("is_parent"));
								parent.setDepartList(departChildList);
								departParentList.add(parent);

							}

							// When the department tab is already open, the group list is rebound
							// so the late-arriving groups appear.
							if (tabStateArr[2]) {
								groupAdapter = new GroupAdapter<DepartmentParent>(FamousCircleActivity.this, departParentList);

								if (groupListView != null) {
									groupListView.setAdapter(groupAdapter);
								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	
	/**
	 * Loads one page of 20 doctors at the current start. An empty pnid asks for doctors without a
	 * department filter.
	 */
	private void getDocterData(String pnid) {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(this.getApplication());
		}
		AbRequestParams params = new AbRequestParams();
		params.put("attention_type", "4");
		params.put("uid", uid);
		params.put("pnid", pnid);
		params.put("doctor_type", "0");
		params.put("start", Integer.toString(start));
		params.put("end", "20");
		mAbhttpUtil.get("http://mobileapi.medsearch.example/mobile5/by_dempart/searchdoctor?", params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("正在加载...");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				refreshChoicePath = "getDocterData";
				setList(content);
			}
		});

	}

	/**
	 * Loads one page of 20 doctors for a consult mode; pull-up repeats it with the same
	 * doctor_type.
	 */
	private void getDocterDataByType(String doctorType) {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(this.getApplication());
		}
		AbRequestParams params = new AbRequestParams();
		params.put("start", Integer.toString(start));
		params.put("end", "20");
		params.put("doctor_type", doctorType);
		mAbhttpUtil.get("http://mobileapi.medsearch.example/mobile5/doctor/by_type?", params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("正在加载...");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				refreshChoicePath = "getDocterDataByType";
				setList(content);
			}
		});

	}

	// 刷新ListView中的数据
	private void updateListView() {
		// The first call binds an adapter to docList itself, so later appends only need
		// notifyDataSetChanged. Either branch then adds 20 to start.
		listView.setVisibility(View.VISIBLE);
		if (doctorAdapter == null) {
			doctorAdapter = new DoctorAdatper(this, docList);
			listView.setAdapter(doctorAdapter);
			start = start + 20;
		} else {
			listView.requestLayout();
			doctorAdapter.notifyDataSetChanged();
			// start is 0 only right after a filter change, so a new result set scrolls back to the
			// top. Example: a region tap sets start to 0, the load scrolls to row 0, and start
			// becomes 20.
			if (start == 0) {
				listView.setSelection(0);
			}
			start = start + 20;
		}
	}

	/**
	 * Opens with no "from" extra, so initView takes the last branch and lists every doctor.
	 */
	public static void showFamousCircleActivity(Context con) {
		Intent intent = new Intent(con, FamousCircleActivity.class);
		con.startActivity(intent);
	}

	/*
	 * 地区列表的点击事件，点击后按所选地区重新加载医生列表
	 */
	class MyItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			groupAdapter.setSelectedPosition(position);
			Diqu dq = (Diqu) parent.getItemAtPosition(position);
			province_id = dq.getRegion_code();
			start = 0;
			// 在这里将前面加载出来的列表都清除掉
			docList.clear();
			getDiQuYS(province_id);
			Message msg = new Message();
			msg.what = FOR_GROUP;
			msg.arg1 = position; // ListView group的position
			handler.sendMessage(msg);
			mPopupWindow.dismiss();
			tabStateArr[0] = false;
			setTabState(areaImg, areaText, tabStateArr[0]);

		}
	}

	/**
	 * Region tap inside the hospital popup: stores the region code and empties the hospital list,
	 * then asks for that region's hospitals. Because tabStateArr[1] is true, getHospital's reply
	 * redraws the child list.
	 */
	class wageOnclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			groupAdapter.setSelectedPosition(position);
			Diqu dq = (Diqu) parent.getItemAtPosition(position);
			province = dq.getRegion_code();

			if (childAdapter == null) {
				childAdapter = new ChildAdapter<Hospital>(FamousCircleActivity.this, childNameArray);
				childListView.setAdapter(childAdapter);
			} else {
				childListView.setAdapter(childAdapter);
			}
			lists.clear();
			getHospital();

		}
	}

	// 带科室的
	class KeShiOnclick implements AdapterView.OnItemClickListener {

		/**
		 * Department group tap: points the child list at that group's departments and redraws both
		 * lists, so the later child tap in showPupupWindowKeShi matches this selection.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			groupAdapter.setSelectedPosition(position);
			childNameArrayKeShi=departParentList.get(position).getDepartList();
			childAdapter.setmChildArrs(childNameArrayKeShi);
			childAdapter.notifyDataSetChanged();
			groupAdapter.notifyDataSetChanged();
		}
	}

	class classOnclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			departmentAdapter.setSelectedPosition(position);
			Department itemAtPosition = (Department) parent.getItemAtPosition(position);
			if (childAdapter == null) {
				childAdapter = new ChildAdapter<Department>(FamousCircleActivity.this, (List<Department>) null);
				childListView.setAdapter(childAdapter);
			}
		}
	}

	/**
	 * Group tap that resets paging, clears the doctor list and rebinds the child adapter, creating
	 * it over null data if none exists.
	 */
	class MyItemClicks implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			groupAdapter.setSelectedPosition(position);
			// 在这里将前面加载出来的列表都清除掉
			start = 0;
			docList.clear();
			if (childAdapter == null) {
				childAdapter = new ChildAdapter<Hospital>(FamousCircleActivity.this, (List<Hospital>) null);
				childListView.setAdapter(childAdapter);
			} else {
				childListView.setAdapter(childAdapter);
			}
		}
	}

	/**
	 * Message codes for the handler below; it tells refresh requests apart only by these distinct
	 * values.
	 */
	final static int FOR_GROUP = 30;
	final static int FOR_CHILDGROUP = 20;
	final static int FOR_CHILDGROUP_KESHI = 40;

	/**
	 * Created on the main thread without a Looper argument, so it binds to the main looper and
	 * refreshes popup adapters from there. FOR_CHILDGROUP pushes childNameArray, the shared
	 * hospital list, into the child adapter.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case FOR_CHILDGROUP:

				if (childAdapter == null) {
					childAdapter = new ChildAdapter(FamousCircleActivity.this, childNameArray);
					childListView.setAdapter(childAdapter);
				}
				childAdapter.setChildData(childNameArray);
				childAdapter.notifyDataSetChanged();
				groupAdapter.notifyDataSetChanged();
				break;
			case FOR_GROUP:

				// Builds the group adapter only if none exists; otherwise the one already bound to
				// the popup is notified.
				if (groupAdapter == null) {
					groupAdapter = new GroupAdapter(FamousCircleActivity.this, GroupNameArray);
					groupListView.setAdapter(groupAdapter);

				}
				groupAdapter.notifyDataSetChanged();
				break;
			case FOR_CHILDGROUP_KESHI:
				if (childAdapter == null) {
					childAdapter = new ChildAdapter(FamousCircleActivity.this, childNameArrayKeShi);
					childListView.setAdapter(childAdapter);
				}
				childAdapter.setChildData(childNameArrayKeShi);
				childAdapter.notifyDataSetChanged();
				groupAdapter.notifyDataSetChanged();
				break;

			}
		}

	};

}
