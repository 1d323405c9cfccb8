/*
 * Builds the app's home screen: a banner carousel, entry tiles for search, doctors, departments,
 * hospitals and consultation modes, five department shortcuts, a hotline label and a
 * recommended-doctor list. onCreate opens the "banner" preference cache, and onCreateView then
 * binds the views and sends the doctor/department request (findViewById) before setting up the
 * carousel (initBanner). The carousel shows cached image paths at once, requests a fresh list, and
 * showBanner rebuilds the pages and rewrites the cache only when the fresh list differs. Every tap
 * goes through onClick, which reads whatever the two responses have stored in the fields.
 */
package com.valmetec.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.activity.DepartmentSearchActivity;
import com.valmetec.activity.ExpertHomeOnlySpecActivity;
import com.valmetec.activity.FamousCircleActivity;
import com.valmetec.activity.HospitalSearchActivity;
import com.valmetec.activity.PicturnInTurnActivity;
import com.valmetec.activity.SearchActivity;
import com.valmetec.adapter.DoctorAdatper;
import com.valmetec.model.BannerBean;
import com.valmetec.model.Department;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.HomeListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Carousel cache file "banner": image paths are stored under keys "0", "1", ... and their
	 * count under "size". It is opened in onCreate, so initBanner, which reads it, depends on
	 * onCreate having run first.
	 */
	private SharedPreferences sp;

	/**
	 * Fetched lazily. getDocterData sets it before initBanner runs, so the carousel request in
	 * initBanner reuses the same instance.
	 */
	private AbHttpUtil mAbhttpUtil;
	private LinearLayout fragment_home_ll_search, fragment_home_ll_doctor,
			fragment_home_ll_department, fragment_home_ll_hospital,
			fragment_home_ll_face, fragment_home_ll_video,
			fragment_home_ll_telephone, fragment_home_ll_shoushu;
	private AbSlidingPlayView mSlidingPlayView;
	private ImageView pic_banner;
	LayoutInflater mInflater;

	private ArrayList<View> Views;
	private ArrayList<ImageView> ImageViews;
	private ArrayList<BannerBean> bannerBeanList;

	private LinearLayout keshi0, keshi1, keshi2, keshi3, keshi4;
	private TextView tv_keshi0, tv_keshi1, tv_keshi2, tv_keshi3, tv_keshi4;
	private HomeListView lv_doctor;
	private ArrayList<Expert> docList;
	private DoctorAdatper adapter;
	AbImageDownloader mAbImageDownloader;
	/**
	 * Image paths read back from the preference cache. showBanner compares the fresh server list
	 * against these to decide whether the carousel pages must be replaced.
	 */
	ArrayList<String> lruList;
	private TextView tphone;
	/**
	 * Parsed "center_banner" entries. Only element 0 is displayed and opened on tap.
	 */
	private List<BannerBean> banner_datas;
	/**
	 * Parsed "pathology" entries. Indexes 0 to 4 back the five department tiles keshi0 to keshi4.
	 */
	private List<Department> doc_datas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getActivity().getSharedPreferences("banner", 0);
	}

	/**
	 * Runs before initBanner, so mAbhttpUtil is already assigned by getDocterData when initBanner
	 * issues its own request.
	 */
	protected void findViewById(View view) {
		fragment_home_ll_search = (LinearLayout) view
				.findViewById(R.id.fragment_home_ll_search);
		fragment_home_ll_doctor = (LinearLayout) view
				.findViewById(R.id.fragment_home_ll_doctor);
		fragment_home_ll_department = (LinearLayout) view
				.findViewById(R.id.fragment_home_ll_department);
		fragment_home_ll_hospital = (LinearLayout) view
				.findViewById(R.id.fragment_home_ll_hospital);
		fragment_home_ll_face = (LinearLayout) view
				.findViewById(R.id.fragment_home_ll_face);
		fragment_home_ll_video = (LinearLayout) view
				.findViewById(R.id.fragment_home_ll_video);
		fragment_home_ll_telephone = (LinearLayout) view
				.findViewById(R.id.fragment_home_ll_telephone);
		fragment_home_ll_shoushu = (LinearLayout) view
				.findViewById(R.id.fragment_home_ll_shoushu);
		lv_doctor = (HomeListView) view
				.findViewById(R.id.fragment_home_lv_doctor);

		mSlidingPlayView = (AbSlidingPlayView) view
				.findViewById(R.id.mAbSlidingPlayView);
		pic_banner = (ImageView) view.findViewById(R.id.pic_banner);
		tphone = (TextView) view.findViewById(R.id.phone);

		keshi0 = (LinearLayout) view.findViewById(R.id.zhongliu_keshi0);
		keshi1 = (LinearLayout) view.findViewById(R.id.zhongliu_keshi1);
		keshi2 = (LinearLayout) view.findViewById(R.id.zhongliu_keshi2);
		keshi3 = (LinearLayout) view.findViewById(R.id.zhongliu_keshi3);
		keshi4 = (LinearLayout) view.findViewById(R.id.zhongliu_keshi4);

		tv_keshi0 = (TextView) view.findViewById(R.id.tv_keshi0);
		tv_keshi1 = (TextView) view.findViewById(R.id.tv_keshi1);
		tv_keshi2 = (TextView) view.findViewById(R.id.tv_keshi2);
		tv_keshi3 = (TextView) view.findViewById(R.id.tv_keshi3);
		tv_keshi4 = (TextView) view.findViewById(R.id.tv_keshi4);

		keshi0.setOnClickListener(this);
		keshi1.setOnClickListener(this);
		keshi2.setOnClickListener(this);
		keshi3.setOnClickListener(this);
		keshi4.setOnClickListener(this);

		fragment_home_ll_search.setOnClickListener(this);
		fragment_home_ll_doctor.setOnClickListener(this);
		fragment_home_ll_department.setOnClickListener(this);
		fragment_home_ll_hospital.setOnClickListener(this);
		fragment_home_ll_face.setOnClickListener(this);
		fragment_home_ll_video.setOnClickListener(this);
		fragment_home_ll_telephone.setOnClickListener(this);
		fragment_home_ll_shoushu.setOnClickListener(this);
		pic_banner.setOnClickListener(this);
		tphone.setOnClickListener(this);

		docList = new ArrayList<Expert>();

		// The adapter gets docList by reference. onSuccess refills this same list instead of
		// replacing it, so the adapter sees the new doctors.
		adapter = new DoctorAdatper(getActivity(), docList);
		getDocterData();
		lv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes docList directly, so it is only valid while docList holds
				// exactly the rows the adapter is showing.
				Intent intent = new Intent(getActivity(),
						ExpertHomeOnlySpecActivity.class);
				intent.putExtra("doctorUid", docList.get(position).getUid());
				intent.putExtra("doctorName", docList.get(position)
						.getDoctor_name());
				startActivity(intent);
			}
		});
	}

	/**
	 * A single response carries the hotline number, the recommended doctors, one banner image and
	 * the department names. It is parsed in that order inside one try block.
	 */
	private void getDocterData() {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
		}
		mAbhttpUtil.get("http://mobileapi.health-app.example/mobile5/amount",

		new AbStringHttpResponseListener() {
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

			// org.json's getJSONArray throws JSONException for a missing or non-array key rather
			// than returning null, so the null checks below never skip a section. A missing
			// "doctor_message" therefore also skips the banner and department sections. Exceptions
			// other than JSONException, such as a non-string "phone", are not caught here.
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {

					if ((content != null) && (content.length() != 0)) {
						JSONObject object = new JSONObject(content);
						// Clearing first stops a repeated response from appending the same doctors
						// a second time.
						docList.clear();
						String phone = (String) object.get("phone");
						tphone.setText("点击拨打健康热线：" + phone);

						// 医生
						if (object.getJSONArray("doctor_message") != null) {
							Gson gson = new Gson();
							Type listType = new TypeToken<ArrayList<Expert>>() {
							}.getType();
							String docDataStr = object.getJSONArray(
									"doctor_message").toString();
							ArrayList<Expert> datas = new ArrayList<Expert>();
							datas = gson.fromJson(docDataStr, listType);
							docList.addAll(datas);
							if (docList != null) {
								lv_doctor.setAdapter(adapter);
								lv_doctor.setFocusable(false);
							}

						}

						// banner
						if (object.getJSONArray("center_banner") != null) {
							Gson gson = new Gson();
							Type banner_listType = new TypeToken<ArrayList<BannerBean>>() {
							}.getType();
							String json_banner = object
									.getString("center_banner");
							banner_datas = gson.fromJson(json_banner,
									banner_listType);
							if (banner_datas != null && !banner_datas.isEmpty()) {
								// mAbImageDownloader is created in initBanner, which onCreateView
								// calls only after this request has been sent. This line relies on
								// the asynchronous reply arriving after that.
								mAbImageDownloader.display(pic_banner,
										banner_datas.get(0).getImage_path());
							}
						}

						// 科室
						if (object.getJSONArray("pathology") != null) {
							Gson gson = new Gson();
							Type doc_listType = new TypeToken<ArrayList<Department>>() {
							}.getType();
							String json_doc = object.getString("pathology");
							doc_datas = gson.fromJson(json_doc, doc_listType);
							// Needs at least five departments. With only four, get(4) throws
							// IndexOutOfBoundsException, which the JSONException handler does not
							// catch.
							if (doc_datas != null) {
								tv_keshi0.setText(doc_datas.get(0)
										.getPnid_name());
								tv_keshi1.setText(doc_datas.get(1)
										.getPnid_name());
								tv_keshi2.setText(doc_datas.get(2)
										.getPnid_name());
								tv_keshi3.setText(doc_datas.get(3)
										.getPnid_name());
								tv_keshi4.setText(doc_datas.get(4)
										.getPnid_name());
							}
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * Dispatches on view id. Most entry tiles open FamousCircleActivity with a "from" value that
	 * selects its mode. The department shortcuts also pass the pnid and name of the matching
	 * doc_datas entry.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.fragment_home_ll_search:// 搜索
			intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;

		case R.id.zhongliu_keshi0:// 科室
			// The tiles are clickable before the response arrives. This check ignores taps until
			// doc_datas has been parsed, and the same check guards the other four shortcuts.
			if (doc_datas == null) break;
			intent = new Intent(getActivity(), FamousCircleActivity.class);
			intent.putExtra("from", "department");
			intent.putExtra("pnid", doc_datas.get(0).getPnid());
			intent.putExtra("p_name", doc_datas.get(0).getPnid_name());
			startActivity(intent);
			break;
		case R.id.zhongliu_keshi1:// 科室
			if (doc_datas == null) break;
			intent = new Intent(getActivity(), FamousCircleActivity.class);
			intent.putExtra("from", "department");
			intent.putExtra("pnid", doc_datas.get(1).getPnid());
			intent.putExtra("p_name", doc_datas.get(1).getPnid_name());
			startActivity(intent);
			break;
		case R.id.zhongliu_keshi2:// 科室
			if (doc_datas == null) break;
			intent = new Intent(getActivity(), FamousCircleActivity.class);
			intent.putExtra("from", "department");
			intent.putExtra("pnid", doc_datas.get(2).getPnid());
			intent.putExtra("p_name", doc_datas.get(2).getPnid_name());
			startActivity(intent);
			break;
		case R.id.zhongliu_keshi3:// 科室
			if (doc_datas == null) break;
			intent = new Intent(getActivity(), FamousCircleActivity.class);
			intent.putExtra("from", "department");
			intent.putExtra("pnid", doc_datas.get(3).getPnid());
			intent.putExtra("p_name", doc_datas.get(3).getPnid_name());
			startActivity(intent);
			break;
		case R.id.zhongliu_keshi4:// 科室
			if (doc_datas == null) break;
			intent = new Intent(getActivity(), FamousCircleActivity.class);
			intent.putExtra("from", "department");
			intent.putExtra("pnid", doc_datas.get(4).getPnid());
			intent.putExtra("p_name", doc_datas.get(4).getPnid_name());
			startActivity(intent);
			break;
		case R.id.fragment_home_ll_department:// 科室

			intent = new Intent(getActivity(), DepartmentSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_home_ll_doctor:// 医生
			intent = new Intent(getActivity(), FamousCircleActivity.class);
			intent.putExtra("from", "doctor");
			startActivity(intent);
			break;
		case R.id.fragment_home_ll_hospital:// 医院
			intent = new Intent(getActivity(), HospitalSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_home_ll_shoushu:// 手术
			intent = new Intent(getActivity(), FamousCircleActivity.class);
			intent.putExtra("from", "shoushu");
			startActivity(intent);
			break;
		case R.id.fragment_home_ll_face:// 面诊
			intent = new Intent(getActivity(), FamousCircleActivity.class);
			intent.putExtra("from", "face");
			startActivity(intent);
			break;
		case R.id.fragment_home_ll_video:// 视频
			intent = new Intent(getActivity(), FamousCircleActivity.class);
			intent.putExtra("from", "video");
			startActivity(intent);
			break;
		case R.id.fragment_home_ll_telephone:// 电话
			intent = new Intent(getActivity(), FamousCircleActivity.class);
			intent.putExtra("from", "telephone");
			startActivity(intent);
			break;

		case R.id.pic_banner:
			// Ignores the tap until a non-empty "center_banner" list has arrived. After that,
			// always opens the first entry's url.
			if (banner_datas == null || banner_datas.isEmpty()) break;
			intent = new Intent(getActivity(), PicturnInTurnActivity.class);
			intent.putExtra("url", banner_datas.get(0).getUrl());
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		// Shows a confirm dialog. Its positive button fires ACTION_DIAL, which opens the dialer
		// with the number filled in and leaves placing the call to the user.
		case R.id.phone:
			new AlertDialog.Builder(getActivity())
			.setTitle(
					"客服热线："
							+ getActivity().getResources().getString(
									R.string.service_hotlineNum))
					.setPositiveButton(
							getActivity().getResources()
									.getString(R.string.dial),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.DIAL");
									intent.setData(Uri.parse("tel:"
											+ "4000000000"));
									startActivity(intent);
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							getActivity().getResources()
									.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		}
	}

	/**
	 * 初始化轮播数据
	 */
	private void initBanner(View view) {

		// Casts the host to AbActivity to borrow its inflater, so this fragment must be attached
		// to an AbActivity. The same inflater is later used by showBanner.
		mInflater = ((AbActivity) getActivity()).mInflater;
		Bitmap displayImage = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.home_banner_dot1);
		Bitmap hideImage = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.home_banner_dot0);
		mSlidingPlayView.setNavHorizontalGravity(17);
		mSlidingPlayView.setPageLineImage(displayImage, hideImage);
		mSlidingPlayView.setGravity(1);
		mAbImageDownloader = new AbImageDownloader(getActivity());
		mAbImageDownloader.setHeight(20);
		mAbImageDownloader.setWidth(20);
		lruList = new ArrayList<String>();
		// Reads up to "size" cached paths, or 3 when nothing has been stored yet. Keys with no
		// value return the default and are skipped. For example, if size is 2 and keys "0" and "1"
		// hold paths, lruList gets two entries and two pages are built.
		for (int i = 0; i < sp.getInt("size", 3); i++) {
			String s = sp.getString(i + "", "null");
			if (s != "null" && s != null) {
				lruList.add(s);
			}
		}
		if (lruList.size() >= 1) {
			for (int i = 0; i < lruList.size(); i++) {
				View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
				ImageView mPlayImage = (ImageView) mPlayView
						.findViewById(R.id.mPlayImage);
				mSlidingPlayView.addView(mPlayView);
				mAbImageDownloader.display(mPlayImage, lruList.get(i));
			}
			// Cached pages start playing straight away, before any network reply arrives.
			mSlidingPlayView.startPlay();
		} else {
			// With no cache, this only makes sure the HTTP helper exists for the request below.
			if (mAbhttpUtil == null) {
				mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
			}

		}
		// The request is sent whether or not the cache was used. showBanner then decides whether
		// the cached pages must be replaced.
		mAbhttpUtil.get("http://mobileapi.health-app.example/mobile5/active",
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							if ((content != null) && (content.length() != 0)) {
								JSONObject jsonObject = new JSONObject(content);
								// 轮播图
								if ((jsonObject.getJSONArray("message") != null)) {
									String json = jsonObject
											.getString("message");
									bannerBeanList = new ArrayList<BannerBean>();
									Gson gson = new Gson();
									Type listType = new TypeToken<ArrayList<BannerBean>>() {
									}.getType();
									// The parsed list replaces bannerBeanList, which the page
									// click handler below indexes by position.
									bannerBeanList = gson.fromJson(json,
											listType);
									showBanner(bannerBeanList);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
					}
				});

		mSlidingPlayView
				.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {

					@Override
					public void onClick(int position) {
						// Taps before the first successful response are ignored. Afterwards,
						// position maps to bannerBeanList. This holds even when cached pages were
						// kept, because they are kept only when their paths match the fresh list
						// in the same order.
						if (bannerBeanList == null) return;
						Intent intent = new Intent(getActivity(),
								PicturnInTurnActivity.class);
						intent.putExtra("url", bannerBeanList.get(position)
								.getUrl());
						intent.putExtra("type", "1");
						startActivity(intent);
					}
				});
	}

	/**
	 * Rebuilds the pages when the cache held fewer paths than its recorded size, when the counts
	 * differ, or when the counts match but some path differs. Example: 3 cached paths and 3
	 * identical paths from the server means the cached pages stay and only the preferences are
	 * rewritten. If the server sends 4 paths, all views are removed and 4 new pages are added.
	 */
	public void showBanner(ArrayList<BannerBean> bannerBeanList) {
		if (lruList.size() < sp.getInt("size", 3)
				|| (lruList.size() == bannerBeanList.size() && !samePaths(bannerBeanList))
				|| lruList.size() != bannerBeanList.size()) {
			mSlidingPlayView.removeAllViews();
		}
		SharedPreferences.Editor editor = sp.edit();
		for (int i = 0; i < bannerBeanList.size(); i++) {
			View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
			// Each path is stored under its index. Keys at or beyond the new count keep old
			// values, but initBanner reads only up to "size".
			editor.putString(i + "", bannerBeanList.get(i).getImage_path());
			editor.commit();
			// The condition is evaluated again on every pass. lruList is never modified here, so
			// it gives the same result as the check before the loop.
			if (lruList.size() < sp.getInt("size", 3)
					|| (lruList.size() == bannerBeanList.size() && !samePaths(bannerBeanList))
					|| lruList.size() != bannerBeanList.size()) {
				ImageView mPlayImage = (ImageView) mPlayView
						.findViewById(R.id.mPlayImage);
				mSlidingPlayView.addView(mPlayView);
				mAbImageDownloader.display(mPlayImage, bannerBeanList.get(i)
						.getImage_path());
			}
			// Written on each pass, so after the loop "size" equals the list length. An empty list
			// leaves the previous "size" unchanged.
			editor.putInt("size", bannerBeanList.size());
			editor.commit();
		}
		// Playback restarts whether the pages were rebuilt or kept.
		mSlidingPlayView.startPlay();
	}

	/**
	 * The comparison is order-sensitive. The same paths in a different order count as a change,
	 * which forces a rebuild so that page positions line up with bannerBeanList.
	 */
	private boolean samePaths(ArrayList<BannerBean> list) {
		if (lruList.size() != list.size()) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			if (!lruList.get(i).equals(list.get(i).getImage_path())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * findViewById must run before initBanner, because it binds mSlidingPlayView and assigns
	 * mAbhttpUtil, and initBanner uses both.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_home);
		findViewById(view);
		initBanner(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the carousel's automatic paging. The null check covers a fragment that is
		// destroyed before its view was ever created.
		if (mSlidingPlayView != null) {
			mSlidingPlayView.stopPlay();
		}
	}

}
