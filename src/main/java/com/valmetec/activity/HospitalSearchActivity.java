/*
 * Finds hospitals in two panes: the left list shows regions from by_city, and the right list shows
 * the hospitals for the chosen region from by_hospital. Tapping a hospital opens
 * FamousCircleActivity with its hid, and the search bar opens SearchActivity. clickPosition is the
 * shared selection: the left adapter highlights that row, each left-item click requests that
 * region, and a hospital reply is dropped if the selection has changed before it arrives. Once
 * getName has filled leftList, the first region is loaded without user input.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.infodata.Diqu;
import com.valmetec.model.infodata.Hospital;
import com.valmetec.util.AppManager;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity_hostipal_search.xml
 */
public class HospitalSearchActivity extends BaseActivity {
	
	private TitleBarView titleBar;
	private ListView left;
	private ListView right;
	/**
	 * Filled only by getName; its indices are the left-list positions passed to getHospital.
	 */
	private List<Diqu> leftList;
	private Diqu diqu;
	/**
	 * Replaced by a new list for each accepted hospital reply, and HospitalAdapter reads whichever
	 * list is current.
	 */
	private List<Hospital> rightList;
	private AreaAdapter adapter;
	private HospitalAdapter adapter2;
	private LinearLayout search;
	private int clickPosition;//  记录左边listview，点击的那个item 的position
	
	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		left = (ListView) findViewById(R.id.hospital_left_lv);
		right = (ListView) findViewById(R.id.hospital_right_lv);
		search = (LinearLayout) findViewById(R.id.hospital_ll_search);
		leftList = new ArrayList<Diqu>();
		titleBar.setTitle("按医院查找");
		titleBar.setLeftImg(R.drawable.button_back);
		// Starts at 0 so the highlighted row matches the automatic getHospital(0) load.
		clickPosition = 0;
		getName();
		
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalSearchActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		
		left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Set before the request so the reply check in getHospital treats this tap as the
				// latest; notifyDataSetChanged moves the highlight.
				clickPosition = position;
				adapter.notifyDataSetChanged();
				getHospital(position);
			}
		});
		
		right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HospitalSearchActivity.this, FamousCircleActivity.class);
				intent.putExtra("from", "hospital");
				// The hid is sent as the "hid" extra, together with "from" set to "hospital".
				intent.putExtra("hid", rightList.get(position).getHid());
				startActivity(intent);
			}
		});
	}
	
	private void getName() {
		// Sends no parameters; each element of the message array becomes a Diqu holding its
		// region_name and region_code.
		mAbhttpUtil.post("http://mobileapi.example/mobile5/by_city", new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {

			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				if(content != null && content.length() != 0){
					try {
						JSONObject jsonObjet = new JSONObject(content);
						// getJSONArray throws if message is missing or is not an array; that
						// exception is caught below and only logged.
						JSONArray jarray = jsonObjet.getJSONArray("message");
						for (int i = 0; i < jarray.length(); i++) {
							diqu = new Diqu();
							String hospital = jarray.getJSONObject(i).getString("region_name");
							String province_id = jarray.getJSONObject(i).getString("region_code");
							diqu.setRegion_name(hospital);
							diqu.setRegion_code(province_id);
							leftList.add(diqu);
							if (leftList != null) {
								adapter = new AreaAdapter();
								left.setAdapter(adapter);
								getHospital(0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast("网络异常");
			}
		});
	}
	
	/**
	 * Posts the region_code of leftList[position] as province. The position is kept in requested
	 * so the reply can be compared with the selection at arrival. For example, tap region 0 and
	 * then region 3: if region 0's reply comes last, requested is 0 and clickPosition is 3, so
	 * that reply is dropped. Two requests for the same position both pass.
	 */
	private void getHospital(int position) {
		final int requested = position;
		AbRequestParams params = new AbRequestParams();
		params.put("province", leftList.get(position).getRegion_code());
		mAbhttpUtil.post("http://mobileapi.example/mobile5/by_hospital", params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				if(content != null && content.length() != 0){
					try {
						JSONObject jsonObjet = new JSONObject(content);
						JSONArray jarray = jsonObjet.getJSONArray("message");
						// The check runs after parsing but before rightList is touched, so a
						// dropped reply leaves the displayed hospitals unchanged.
						if (requested != clickPosition) {
							return;
						}
						rightList = new ArrayList<Hospital>();
						for (int i = 0; i < jarray.length(); i++) {
							Hospital hos = new Hospital();
							String hospital = jarray.getJSONObject(i).getString("title");
							String hid = jarray.getJSONObject(i).getString("hid");
							hos.setTitle(hospital);
							hos.setHid(hid);
							rightList.add(hos);
							if (rightList != null) {
								adapter2 = new HospitalAdapter();
								right.setAdapter(adapter2);
								right.setDividerHeight(0);
							}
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
				showToast("网络异常");
			}
		
		});
		
	}
	
	/**
	 * Left-pane adapter over leftList; the click handlers index leftList by position directly and
	 * do not call getItem or getItemId.
	 */
	public class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return leftList.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ViewUtils.inflaterView(HospitalSearchActivity.this, null, R.layout.item_area);
				holder.tv = (TextView)convertView.findViewById(R.id.item_area_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set a background because rows are recycled; a reused view would
			// otherwise keep another position's white selected background.
			if (clickPosition == position) {
				convertView.setBackgroundResource(R.color.white);
			}else {
				convertView.setBackgroundResource(R.color.area_background);
			}
			holder.tv.setText(leftList.get(position).getRegion_name());
			return convertView;
		}
		
		class ViewHolder {
			private TextView tv;
		}
	}
	
	private class HospitalAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rightList.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ViewUtils.inflaterView(HospitalSearchActivity.this, null, R.layout.item_hospital_two);
				// The hospital row layout uses the same item_area_tv id as the region rows.
				holder.tv = (TextView)convertView.findViewById(R.id.item_area_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv.setText(rightList.get(position).getTitle());
			return convertView;
		}
		
		class ViewHolder {
			private TextView tv;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_hostipal_search);
	}

	@Override
	protected void setListener() {
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// Sets the right_in/right_out transition, and then AppManager closes this
				// activity.
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				AppManager.getAppManager().finishActivity(HospitalSearchActivity.this);
			}
		});
	}
}
