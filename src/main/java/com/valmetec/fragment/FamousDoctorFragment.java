/*
 * Shows a paged list of doctors that the user can narrow by area, by a hospital within an area, or
 * by department. Each of the three tabs opens a popup whose lists are loaded over HTTP. Choosing
 * an entry resets the paging offset, clears docList and calls one loader. Every loader sends its
 * response to setList, which appends the parsed doctors, and updateListView then moves the offset
 * on by 20. refreshChoicePath records which loader last succeeded, so a pull-up repeats that
 * loader for the next page. tabStateArr marks the open tab; the popup code reads it to decide
 * which popup field a new window belongs to.
 */
package com.valmetec.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.valmetec.R;
import com.valmetec.activity.ExpertHomeOnlySpecActivity;
import com.valmetec.activity.FamousCircleActivity;
import com.valmetec.adapter.ChildAdapter;
import com.valmetec.adapter.DepartmentAdapter;
import com.valmetec.adapter.DoctorAdatper;
import com.valmetec.adapter.GroupAdapter;
import com.valmetec.data.Constant;
import com.valmetec.model.Department;
import com.valmetec.model.DepartmentParent;
import com.valmetec.model.Expert;
import com.valmetec.model.infodata.Children;
import com.valmetec.model.infodata.Diqu;
import com.valmetec.model.infodata.Hospital;
import com.valmetec.model.infodata.Zikeshi;
import com.valmetec.pop.DepartPopupWindow;
import com.valmetec.util.ViewUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamousDoctorFragment extends Fragment implements View.OnClickListener{
	/**
	 * Set from the display metrics in onCreateView and read in initPopuWindow, so they must be
	 * filled before any popup is built.
	 */
	public static int screen_width = 0;
	public static int screen_height = 0;
	private LinearLayout areaLayout;
	private TextView areaText;
	private ImageView areaImg;
	private LinearLayout wageLayout;
	private TextView wageText;
	private ImageView WageImg;
	private LinearLayout classLayout;
	private TextView classText;
	private ImageView classImg;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	DoctorAdatper doctorAdapter;
	protected AbHttpUtil mAbhttpUtil;
	/**
	 * Areas filled by getName; the area popup and the left list of the hospital popup both point
	 * GroupNameArray at this same list object.
	 */
	List<Diqu> list = new ArrayList<Diqu>();
	List<Diqu> listDiqu = new ArrayList<Diqu>();
	/**
	 * Hospitals of the current province, replaced by each getHospital response; the hospital popup
	 * shows this list through childNameArray.
	 */
	List<Hospital> lists = new ArrayList<Hospital>();
	List<Department> departList = new ArrayList<Department>();
	List<Zikeshi> Zlist = new ArrayList<Zikeshi>();
	List<DepartmentParent> departmentParentlist = new ArrayList<DepartmentParent>();
	List<Department> departChildList = new ArrayList<Department>();
	/**
	 * Department parents, each carrying its child departments, rebuilt by getDepartment; the
	 * department popup reads it directly by position.
	 */
	List<DepartmentParent> departParentList = new ArrayList<DepartmentParent>();
	/**
	 * Id of the department last chosen; null until then, so a pull-up falls back to an empty pnid.
	 */
	private String pnid;
	Department department = new Department();
	/**
	 * Region code sent to the hospital request; wageOnclick sets it to the tapped area's code and
	 * showPupupWindows resets it to this initial value.
	 */
	private String province = "110000";
	private String province_name;
	private String city_name;
	/**
	 * Region code of the area last tapped in the area popup; getDiQuYS receives it on selection
	 * and again on each pull-up.
	 */
	private String province_id;
	TranslateAnimation animation;
	private  String title;
	/**
	 * Name of the loader whose response last reached onSuccess. Its initial value matches no
	 * branch in onPullUpToRefresh, so a pull-up does nothing until a load succeeds.
	 */
	private String refreshChoicePath = "1";
	View showPupWindow = null;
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
	 * Index 0 is the area tab, 1 the hospital tab and 2 the department tab; true while that tab's
	 * popup is meant to be open.
	 */
	private boolean[] tabStateArr = new boolean[3];
	private String uid;
	/**
	 * Paging offset sent as "start" with a fixed "end" of 20. updateListView adds 20 after each
	 * appended page and every new selection sets it back to 0, so after two pages it is 40.
	 */
	private int start;
	private int mark = 0;
	/**
	 * Hospital id last chosen, passed again by the pull-up handler.
	 */
	private String hid = null;
	/**
	 * Rows behind doctorAdapter; loaders append to it, and the item click indexes into it by row
	 * position.
	 */
	private ArrayList<Expert> docList = new ArrayList<Expert>();
	private String type;
	String TAG = "FamousCircleActivity";
	/**
	 * Sent as arg1 in getHospital's message; the handler does not read arg1.
	 */
	public int position;
	boolean dianji = false;
	private DepartPopupWindow departPopupWindow;
	private ListView popWindowListview;
	private RelativeLayout departTilteContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps one HTTP client for the fragment when the view is created again.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
		}
		View view = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_famous_circle);
		initView(view);
		// Users who are not signed in send an empty uid.
		if(Constant.userInfo==null){
			uid = "";
		}else{
			uid = Constant.userInfo.getUid();
		}
		// Loads the first page of doctors from all departments, so refreshChoicePath becomes
		// "getDocterData" once it succeeds.
		getDocterData("");
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Read in pixels; popups are as wide as the screen and three fifths of its height.
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		setListener();
		getName();
		// Loads the department tree in the background so it is ready when the department tab is
		// tapped.
		getDepartment("4",uid);
		return view;
	}

	private void initView(View view) {
		departTilteContent=(RelativeLayout) view.findViewById(R.id.group_pop_title);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.famous_circle_listview);
		// The inner ListView of the pull-to-refresh wrapper; pull-down is off and pull-up is used
		// only for paging.
		listView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setPullRefreshEnabled(false);
		// Built on docList, which updateListView notifies after every append.
		doctorAdapter = new DoctorAdatper(getActivity(), docList);
		listView.setAdapter(doctorAdapter);
		setListener();
		areaLayout = (LinearLayout) view.findViewById(R.id.area_layout);
		wageLayout = (LinearLayout) view.findViewById(R.id.wage_layout);
		classLayout = (LinearLayout) view.findViewById(R.id.class_layout);
		areaImg = (ImageView) view.findViewById(R.id.area_img);
		WageImg = (ImageView) view.findViewById(R.id.wage_img);
		classImg = (ImageView) view.findViewById(R.id.class_img);
		areaText = (TextView) view.findViewById(R.id.area_textView);
		wageText = (TextView) view.findViewById(R.id.wage_textView);
		classText = (TextView) view.findViewById(R.id.class_textView);
		 areaLayout.setOnClickListener(this);
		 wageLayout.setOnClickListener(this);
		 classLayout.setOnClickListener(this);
		// Slides popup content from 700 px above down to the y that areaLayout reports at this
		// point, over 500 ms; each popup reuses this one animation.
		int[] location=new int[2];
		areaLayout.getLocationOnScreen(location);
		animation = new TranslateAnimation(0, 0, -700,
				location[1]);
		animation.setDuration(500);

	}

	/**
	 * Sets the doctor list item click and pull-up paging listeners.
	 */
	protected void setListener() {
		if (listView != null) {
			// Opens the expert page for the tapped doctor, passing that doctor's uid and name from
			// docList at the row index.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					docList.size();
							Intent intent = new Intent(getActivity(),
									ExpertHomeOnlySpecActivity.class);
							intent.putExtra("doctorUid", docList.get(arg2)
									.getUid());
							intent.putExtra("doctorName", docList.get(arg2)
									.getDoctor_name());
							startActivity(intent);
				}
			});
		}
		if (pullToRefreshListView != null) {
			pullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {

						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Load the next page from whichever source filled the list last
							if (refreshChoicePath.equals("getYiYuanYS")) {
								getYiYuanYS(hid);
								pullToRefreshListView.onPullUpRefreshComplete();
							} else if (refreshChoicePath.equals("getDiQuYS")) {
								getDiQuYS(province_id);
								pullToRefreshListView.onPullUpRefreshComplete();
							} else if (refreshChoicePath
									.equals("getDocterData")) {
								// No department has been chosen yet, so the request uses an empty
								// pnid.
								if (pnid==null) {
									getDocterData("");
									pullToRefreshListView
											.onPullUpRefreshComplete();
								}else{
									getDocterData(pnid);
									pullToRefreshListView
											.onPullUpRefreshComplete();
								}
							}
						}
					});
		}
	}

	/**
	 * Toggles the area, hospital and department filter tabs.
	 */
	@Override
	public void onClick(View v) {
		// Each case flips its own flag and forces the other two flags to false, dismissing their
		// popups, so at most one tab is marked open before its own popup is shown or closed.
		switch (v.getId()) {
			case R.id.area_layout:
					tabStateArr[0] = !tabStateArr[0];
					tabStateArr[1] = false;
					setTabState(WageImg, wageText,tabStateArr[1]);
					if(mPopupWindow_yiyuan != null){
						mPopupWindow_yiyuan.dismiss();
						setTabState(areaImg,areaText,false);
					}
					tabStateArr[2] = false;
					setTabState(classImg, classText,tabStateArr[2]);
					if(mPopupWindow_keshi != null){
						mPopupWindow_keshi.dismiss();
						setTabState(areaImg,areaText,false);
					}
					setTabState(areaImg,areaText,tabStateArr[0]);
					if(tabStateArr[0]){
						// The area popup binds the area list itself, so it shows whatever getName
						// has loaded by this moment.
						GroupNameArray = list;
						showPupupWindow();
					}else{
						mPopupWindow.dismiss();
						setTabState(areaImg,areaText,false);
						tabStateArr[0] = false;
					}
				break;
	
			case R.id.wage_layout:
					tabStateArr[1] = !tabStateArr[1];
					tabStateArr[0] = false;
					setTabState(areaImg,areaText,tabStateArr[0]);
					if(mPopupWindow != null){
						mPopupWindow.dismiss();
						setTabState(areaImg, areaText,false);
					}
					tabStateArr[2] = false;
					setTabState(classImg, classText,tabStateArr[2]);
					if(mPopupWindow_keshi != null){
						mPopupWindow_keshi.dismiss();
						setTabState(areaImg,areaText,false);
					}
					setTabState(WageImg, wageText,tabStateArr[1]);
					if(tabStateArr[1]){
						// Areas on the left and hospitals on the right.
						GroupNameArray = list;
						childNameArray = lists;
						showPupupWindows();
					}else{
						mPopupWindow_yiyuan.dismiss();
						setTabState(WageImg,wageText,false);
						tabStateArr[1] = false;
					}
				break;
	
			case R.id.class_layout:
					tabStateArr[2] = !tabStateArr[2];
					tabStateArr[0] = false;
					setTabState(areaImg,areaText,tabStateArr[0]);
					if(mPopupWindow != null){
						mPopupWindow.dismiss();
						setTabState(areaImg, areaText,false);
					}
					tabStateArr[1] = false;
					setTabState(WageImg, wageText,tabStateArr[1]);
					if(mPopupWindow_yiyuan != null){
						mPopupWindow_yiyuan.dismiss();
						setTabState(areaImg,areaText,false);
					}
					setTabState(classImg, classText,tabStateArr[2]);
					if(tabStateArr[2]){
						// Shows the first parent's children until another parent is tapped; with
						// no parents loaded the child list keeps its previous value.
						GroupNameArrayKeShi = departParentList;
						if (departParentList.size()>0) {
							childNameArrayKeShi = departParentList.get(0).getDepartList();
						}
							showPupupWindowKeShi();
					}else{
						mPopupWindow_keshi.dismiss();
						setTabState(classImg,classText,false);
						tabStateArr[2] = false;
					}
				break;
		}
	}

	/**
	 * Shows a tab as selected or not.
	 */
	@SuppressWarnings("deprecation")
	private void setTabState(ImageView img,TextView textView,boolean state) {
			// true shows the pressed icon and color; false shows the normal ones.
			if(state){
				img.setBackgroundResource(R.drawable.doctor_button_up);
				textView.setTextColor(getResources().getColor(R.color.tab_text_pressed_color));
			}else{
				img.setBackgroundResource(R.drawable.doctor_button_down);
				textView.setTextColor(getResources().getColor(R.color.tab_text_color));
			}
	}

	/**
	 * Creates the popup for the given layout and stores it as the popup of the active tab.
	 */
	public void initPopuWindow(View view){
			// Builds a popup of full screen width and 3/5 of the height; the division runs first,
			// so a 1920 px high screen gives 1920/5*3 = 1152. The new window is stored in the
			// field of whichever tab is flagged open, so callers must set tabStateArr first; when
			// no flag is set it goes to the department field.
			showPupWindow.setFocusableInTouchMode(true);
			PopupWindow p = new PopupWindow(view, screen_width, screen_height / 5*3);
			// A background drawable is needed for touches outside the popup to dismiss it on older
			// platform versions.
			p.setBackgroundDrawable(new BitmapDrawable());
			p.update();
			p.setTouchable(true);
			// On dismiss, the first open flag in the order area, hospital, department is cleared
			// and its tab is redrawn as unselected, so the next tap on that tab opens it again.
			p.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					 if (tabStateArr[0]) {
						 mPopupWindow.dismiss();
						 tabStateArr[0] = false;
						 setTabState(areaImg,areaText,tabStateArr[0]);

					 }else if (tabStateArr[1]) {
						 mPopupWindow_yiyuan.dismiss();
						 tabStateArr[1] = false;
						 setTabState(WageImg,wageText,tabStateArr[1]);
					 }else if (tabStateArr[2]) {
						 mPopupWindow_keshi.dismiss();
						 tabStateArr[2] = false;
						 setTabState(classImg,classText,tabStateArr[2]);
					 }
				}
			});
			p.setFocusable(true);
			p.setOutsideTouchable(true);
			
			view.setFocusableInTouchMode(true);
			if (tabStateArr[0]) {
				mPopupWindow = p;
				mPopupWindow.dismiss();
			}else if (tabStateArr[1]) {
				mPopupWindow_yiyuan = p;
				mPopupWindow_yiyuan.dismiss();
			}else{
				mPopupWindow_keshi = p;
				mPopupWindow_keshi.dismiss();
			}
	}

	/**
	 * Shows the area list popup.
	 */
	private void showPupupWindow() {
		// initPopuWindow must run after showPupWindow is inflated, because it uses that view and
		// creates mPopupWindow, which is shown at the end.
		showPupWindow = LayoutInflater.from(getActivity()).inflate(
				R.layout.bottom_layout_one, null);
		initPopuWindow(showPupWindow);
		groupListView = (ListView) showPupWindow.findViewById(R.id.listView3);
		 groupAdapter = new GroupAdapter<Diqu>(getActivity(), GroupNameArray);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new MyItemClick());
				showPupWindow.setAnimation(animation);
				showPupWindow.startAnimation(animation);
			// Drops the popup below the tab, shifted 5 px to the left.
			mPopupWindow.showAsDropDown(areaLayout,-5, 0);
		
	}

	/**
	 * Shows the area and hospital list popup.
	 */
	private void showPupupWindows() {
		showPupWindow = LayoutInflater.from(getActivity()).inflate(
				R.layout.bottom_layout, null);
		initPopuWindow(showPupWindow);
		groupListView = (ListView) showPupWindow.findViewById(R.id.listView1);
		childListView = (ListView) showPupWindow.findViewById(R.id.listView2);
		 groupAdapter = new GroupAdapter<Diqu>(getActivity(), GroupNameArray);
		groupListView.setAdapter(groupAdapter);
		 childAdapter = new ChildAdapter<Hospital>(getActivity(),childNameArray);
		childListView.setAdapter(childAdapter);
		groupListView.setOnItemClickListener(new wageOnclick());
		// Loads hospitals for the initial province; the response reaches the child list through
		// handler message 20.
		province = "110000";
		getHospital();
		childListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picks the tapped hospital's id, starts paging from 0 with an empty list
						// and loads that hospital's doctors before closing the popup.
						Hospital ho = (Hospital)parent.getItemAtPosition(position);
						hid = ho.getHid();
						start = 0;
						docList.clear();
						getYiYuanYS(hid);
						Message msg = new Message();
						msg.what = 20;
						msg.arg1 = position;
						handler.sendMessage(msg);
						mPopupWindow_yiyuan.dismiss();
						tabStateArr[1] = false;
						setTabState(WageImg,wageText,tabStateArr[1]);
					}
				});

				showPupWindow.setAnimation(animation);
				showPupWindow.startAnimation(animation);
			mPopupWindow_yiyuan.showAsDropDown(wageLayout,-5, 0);
		
	}

	/**
	 * Shows the department list popup with parent and child departments.
	 */
	private void showPupupWindowKeShi() {
		showPupWindow = LayoutInflater.from(getActivity()).inflate(
				R.layout.bottom_layout, null);
		initPopuWindow(showPupWindow);
		groupListView = (ListView) showPupWindow.findViewById(R.id.listView1);
		childListView = (ListView) showPupWindow.findViewById(R.id.listView2);
		 groupAdapter = new GroupAdapter<DepartmentParent>(getActivity(), GroupNameArrayKeShi);
		groupListView.setAdapter(groupAdapter);
		 childAdapter = new ChildAdapter<Department>(getActivity(),childNameArrayKeShi);
		childListView.setAdapter(childAdapter);
		 groupListView.setOnItemClickListener(new KeShiOnclick());
		childListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Department de = new Department();
						// The child department is found through the group adapter's selected
						// parent. If parent 2 is selected and child row 1 is tapped, this reads
						// departParentList.get(2).getDepartList().get(1).
						de = departParentList.get(groupAdapter.getSelectedPosition()).getDepartList().get(position);
						// Stored so that pull-ups keep paging within the same department.
						pnid = de.getPnid();
						docList.clear();
						start = 0;
						getDocterData(pnid);
						mPopupWindow_keshi.dismiss();
						tabStateArr[2] = false;
						 setTabState(classImg,classText,tabStateArr[2]);
					}
				});

				showPupWindow.setAnimation(animation);
				showPupWindow.startAnimation(animation);
				mPopupWindow_keshi.showAsDropDown(classLayout,-5, 0);
		
	}

	/**
	 * Tapping a parent department marks it selected and puts its children into the right list.
	 */
	class KeShiOnclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			groupAdapter.setSelectedPosition(position);
			childNameArrayKeShi = departParentList.get(position).getDepartList();
			childAdapter.setmChildArrs(childNameArrayKeShi);
			childAdapter.notifyDataSetChanged();
			groupAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Tapping an area marks it, makes its region code the province and reloads that province's
	 * hospitals. lists is cleared first so the old hospitals disappear before the response
	 * arrives.
	 */
	class wageOnclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			groupAdapter.setSelectedPosition(position);
			Diqu dq = (Diqu) parent.getItemAtPosition(position);
			province = dq.getRegion_code();
			if (childAdapter == null) {
				childAdapter = new ChildAdapter<Hospital>(getActivity(),
						childNameArray);
				childListView.setAdapter(childAdapter);
			} else {
				childListView.setAdapter(childAdapter);
			}
			lists.clear();
			getHospital();
		}

	}

	/**
	 * Marks the tapped row in departmentAdapter and creates an empty child adapter when none
	 * exists; no doctors are loaded here.
	 */
	class classOnclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			departmentAdapter.setSelectedPosition(position);
			Department d = (Department) parent.getItemAtPosition(position);
			if (childAdapter == null) {
				childAdapter = new ChildAdapter<Department>(getActivity(), null);
				childListView.setAdapter(childAdapter);
			}
		}
	}
	/**
	 * Tapping an area starts a fresh doctor list for that region code and closes the area popup.
	 */
	class MyItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			groupAdapter.setSelectedPosition(position);
			Diqu dq = (Diqu) parent.getItemAtPosition(position);
			 province_id =dq.getRegion_code();
			start = 0;
			docList.clear();
			getDiQuYS(province_id);
			// Message 30 refreshes the group list so the selected row is redrawn.
			Message msg = new Message();
			msg.what = 30;
			msg.arg1 = position;
			handler.sendMessage(msg);
			mPopupWindow.dismiss();
			tabStateArr[0] = false;
			setTabState(areaImg,areaText,tabStateArr[0]);

		}

	}

	/**
	 * Marks the tapped row, resets paging and clears the doctors without loading new ones.
	 */
	class MyItemClicks implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			groupAdapter.setSelectedPosition(position);
			start = 0;
			docList.clear();
			if (childAdapter == null) {
				childAdapter = new ChildAdapter<Children>(getActivity(), null);
				childListView.setAdapter(childAdapter);
			} else {
				childListView.setAdapter(childAdapter);
			}
		}

	}
	
	/**
	 * Loads the list of areas.
	 */
	private void getName(){
		// Fetches the areas and rebuilds list from the region_name and region_code of each
		// "message" entry. list is cleared in place, so views that already point at it see the new
		// rows. An empty body leaves the list as it was, and a JSON error keeps only the entries
		// read before it.
		mAbhttpUtil.post("http://mobileapi.doctorcircle.example/mobile5/by_city",
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						if (content != null && content.length() != 0) {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(content);
								JSONArray jarray = jsonObject.getJSONArray("message");
								Diqu diqu = null;
								list.clear();
								for(int i=0;i<jarray.length();i++){
								 	diqu = new Diqu();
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
					public void onFailure(int statusCode, String content,
							Throwable error) {

					}

					@Override
					public void onFinish() {

					}
				});
	
	}
	
	/**
	 * Loads a page of doctors in the given area.
	 */
	private void getDiQuYS(String city_name) {
		// The city_name parameter carries the region code passed in by MyItemClick or the pull-up
		// handler.
		AbRequestParams params = new AbRequestParams();
		params.put("city_name", city_name);
		params.put("start", Integer.toString(start));
		params.put("end", "20");
		mAbhttpUtil
				.post("http://mobileapi.doctorcircle.example/mobile5/wap_city/city_doctor",
						params, new AbStringHttpResponseListener() {
							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(int statusCode,
									String content) {
								// Set before setList so that pull-ups continue with the area
								// loader.
								refreshChoicePath = "getDiQuYS";
									setList(content);
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {

							}

							@Override
							public void onFinish() {

							}
						});
	}
	
	/**
	 * Loads a page of doctors of the given hospital.
	 * @param hid hospital id
	 */
	private void getYiYuanYS(String hid) {
		
		AbRequestParams params = new AbRequestParams();
		params.put("hid", hid);
		params.put("start", Integer.toString(start));
		params.put("end", "20");
		mAbhttpUtil
				.post("http://mobileapi.doctorcircle.example/mobile5/hospital_doctor?",
						params, new AbStringHttpResponseListener() {
							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(int statusCode,
									String content) {
								// Switching from another source to hospital doctors drops the old
								// rows, so the two sources never mix; repeated pages from the same
								// hospital are appended.
								if (!refreshChoicePath.equals("getYiYuanYS")) {
									
									docList.clear();
									 
								}
								refreshChoicePath = "getYiYuanYS";
								setList(content);
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {

							}

							@Override
							public void onFinish() {

							}
						});
	}
	
	/**
	 * Appends the doctors from the response's message array to the list.
	 */
	private void setList(String content) {
		// Parses the "message" array into Expert objects with Gson and appends them to docList. An
		// empty page turns further pull-up loading off. If "message" is missing or is not an
		// array, the JSONException branch runs instead.
		if (content != null && content.length() != 0) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(content);
				if (null != jsonObject.getJSONArray("message")) {
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<Expert>>() {
					}.getType();
					String docDataStr = jsonObject.getJSONArray("message")
							.toString();
					ArrayList<Expert> datas = new ArrayList<Expert>();
					datas = gson
							.fromJson(docDataStr, listType);
					if (datas == null) {
						pullToRefreshListView.setHasMoreData(false);
					} else if (datas.size() == 0) {
						pullToRefreshListView.setHasMoreData(false);
					}
					docList.addAll(datas);
					updateListView();
					pullToRefreshListView.onPullUpRefreshComplete();
				}

			} catch (JSONException e) {
				// start is 0 only on a first page, because updateListView moves it on after each
				// success. A first page with no data hides the list; a later one turns further
				// loading off.
				if (start == 0) {
					listView.setVisibility(View.INVISIBLE);
					Toast.makeText(getActivity(), "\u6682\u65f6\u6ca1\u6709\u6570\u636e\uff01", 0).show();
				} else {
					Toast.makeText(getActivity(), "\u5df2\u52a0\u8f7d\u5230\u6700\u540e", 0).show();
					pullToRefreshListView.setHasMoreData(false);
				}
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created on the thread that builds the fragment, so adapter updates sent from network
	 * callbacks run there. 30 refreshes the area list, 20 the hospital children and 40 the
	 * department children.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30:
				if(groupAdapter == null){
					groupAdapter = new GroupAdapter<Diqu>(getActivity(), GroupNameArray);
					groupListView.setAdapter(groupAdapter);
				}
				groupAdapter.notifyDataSetChanged();
				break;
			case 20:
				if(childAdapter == null){
					childAdapter = new ChildAdapter<Hospital>(getActivity(),childNameArray);
					childListView.setAdapter(childAdapter);
				}
				// Hands the child adapter the current hospital list before redrawing; the group
				// list is redrawn too, so its selection mark follows.
				childAdapter.setChildData(childNameArray);
				childAdapter.notifyDataSetChanged();
				groupAdapter.notifyDataSetChanged();
				break;
			case 40:
									if(childAdapter == null){
										childAdapter = new ChildAdapter<Department>(getActivity(),childNameArrayKeShi);
										childListView.setAdapter(childAdapter);
									}
									childAdapter.setChildData(childNameArrayKeShi);
									childAdapter.notifyDataSetChanged();
									groupAdapter.notifyDataSetChanged();
									break;
			}
		}
	};
	
	/**
	 * Loads the hospitals of the current province.
	 */
	private void getHospital() {
		// Rebuilds lists from the title and hid of each entry for the current province. Message 20
		// is sent even after a JSON error, so the popup shows whatever was read.
		AbRequestParams params = new AbRequestParams();
		params.put("province", province);
		mAbhttpUtil
				.post("http://mobileapi.doctorcircle.example/mobile5/by_hospital",
						params, new AbStringHttpResponseListener() {
							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(int statusCode,
									String content) {
								if (content != null && content.length() != 0) {
									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject(content);
										JSONArray jarray = jsonObject.getJSONArray("message");
										Hospital hos = null;
										lists.clear();
										for(int i=0;i<jarray.length();i++){
										 	hos = new Hospital();
											String hospital = jarray.getJSONObject(i).getString("title");
											String hid = jarray.getJSONObject(i).getString("hid");
											hos.setTitle(hospital);
											hos.setHid(hid);
											lists.add(hos);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Message msg = new Message();
									msg.what = 20;
									msg.arg1 = position;
									handler.sendMessage(msg);
								}

							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {

							}

							@Override
							public void onFinish() {

							}
						});
	}
	
	/**
	 * Loads the departments, each parent with its child departments.
	 * @param uid user id
	 */
	private void getDepartment(String type, String uid) {
		// Falls back to the application context when the fragment has not created the client yet.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getActivity()
					.getApplication());
		}
		AbRequestParams params = new AbRequestParams();
		params.put("attention_type", "4");
		params.put("uid", uid);
		params.put("doctor_type", "0");
		mAbhttpUtil.get(
				"http://mobileapi.doctorcircle.example/mobile5/by_dempart/userdepart?",
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if (content != null && content.length() != 0) {
							try {
								JSONObject object = new JSONObject(content);
								String state = object.getString("state");
								// Only a state of "1" is processed; any other state leaves
								// departParentList as it was.
								if ("1".equals(state)) {
									if (null != object
											.getJSONArray("message")) {
										Gson gson = new Gson();
										Type childlistType = new TypeToken<ArrayList<Department>>() {
										}.getType();
										Type parentlistType = new TypeToken<ArrayList<DepartmentParent>>() {
										}.getType();
										JSONObject chiObj;
										
										final JSONArray parentArray = object.getJSONArray("message");
										departParentList.clear();

										 // Each parent's "children" array is turned into
										 // Department objects with Gson. pnid and title use
										 // getString, which throws when they are missing and stops
										 // the loop. parent_id and is_parent use optString, which
										 // returns an empty string instead.
										 for (int i = 0; i < parentArray.length(); i++) {
											DepartmentParent parent = new DepartmentParent();
											chiObj = parentArray.getJSONObject(i);
											String childArrayStr2 = chiObj
													.getJSONArray("children")
													.toString();
											departChildList = gson.fromJson(
													childArrayStr2,
													childlistType);
											parent.setPnid(chiObj.getString("pnid"));
											parent.setTitle(chiObj
													.getString("title"));
											parent.setParent_id(chiObj.optString("parent_id"));
											parent.setIs_parent(chiObj.optString("is_parent"));
											parent.setDepartList(departChildList);
											departParentList.add(parent);
										}
										
										// If the department tab is already open when the response
										// arrives, the left list is rebound to the new parents.
										if (tabStateArr[2]) {
											groupAdapter = new GroupAdapter<DepartmentParent>(
													getActivity(),
													departParentList);
											if (groupListView != null) {
												groupListView.setAdapter(groupAdapter);
											}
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
	 * Loads a page of doctors of the given department.
	 * @param pnid department id, empty for all
	 */
	private void getDocterData(String pnid) {
		// An empty pnid asks for doctors from all departments, as the first load in onCreateView
		// does.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getActivity()
					.getApplication());
		}
		AbRequestParams params = new AbRequestParams();
		params.put("attention_type", "4");
		params.put("uid", uid);
		params.put("pnid", pnid);
		params.put("doctor_type", "0");
		params.put("start", Integer.toString(start));
		params.put("end", "20");
		mAbhttpUtil.get(
				"http://mobileapi.doctorcircle.example/mobile5/by_dempart/searchdoctor?",
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
					}


					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// Set before setList so that pull-ups repeat this department query with
						// pnid or an empty string.
						refreshChoicePath = "getDocterData";
						setList(content);
					}
				});
	}
	
	/**
	 * Loads a page of doctors by doctor_type and sends the response through setList, like the
	 * other loaders.
	 */
	private void getDocterDataByType(String doctorType) {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getActivity()
					.getApplication());
		}
		AbRequestParams params = new AbRequestParams();
		params.put("start", Integer.toString(start));
		params.put("end", "20");
		params.put("doctor_type", doctorType);
		mAbhttpUtil.get(
				"http://mobileapi.doctorcircle.example/mobile5/doctor/by_type?",
				params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// onPullUpToRefresh has no branch for this value.
						refreshChoicePath = "getDocterDataByType";
						setList(content);
					}
				});
	}
	
	/**
	 * Makes the list visible again, since setList may have hidden it. It redraws the rows, scrolls
	 * to the top when a new filter starts at 0, then moves start on by 20. For example, start 0
	 * becomes 20, so the next pull-up asks for start 20.
	 */
	private void updateListView() {
		listView.setVisibility(View.VISIBLE);
		if (doctorAdapter == null) {
			doctorAdapter = new DoctorAdatper(getActivity(), docList);
			listView.setAdapter(doctorAdapter);
			start = start +20;
		} else {
			listView.requestLayout();
			doctorAdapter.notifyDataSetChanged();
			if (start == 0) {
				listView.setSelection(0);
			}
			start = start + 20;
		}
	}
	
	/**
	 * Opens the famous circle screen.
	 */
	public static void showFamousCircleActivity(Context con) {
		// Starts the famous circle activity from whatever context the caller passes in.
		Intent intent = new Intent(con, FamousCircleActivity.class);
		con.startActivity(intent);
	}
}
