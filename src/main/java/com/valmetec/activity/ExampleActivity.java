/*
 * Sets up a screen with a title bar, a two-button radio group that switches between two blank
 * fragment tabs, a tappable content area that toggles a department drop-down popup, and a list
 * whose rows expand to reveal a nested panel. onCreate runs loadViewLayout, findViewById and
 * setListener in that order, because each uses views the previous step prepared, before tabs are
 * added and selected from the "tab" intent extra. mData feeds MyAdapter, which renders one row per
 * map. InAdapter and OutAdapter form a nested outer-list/inner-list pair where picking an inner
 * item rewrites the outer row's caption.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmetec.R;
import com.valmetec.adapter.PopDepartAdapter;
import com.valmetec.pop.DepartPopupWindow;
import com.valmetec.util.Utils;
import com.valmetec.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExampleActivity extends BaseTabHostActivity{
	private TitleBarView titleBar;
	private RadioGroup mRadioGroup;
	private RadioButton notFollow,isFollow;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		loadViewLayout();
		findViewById();
		setListener();
		// The tab index comes from the "tab" extra and defaults to 0, the first radio button, when
		// the extra is absent; showExampleActivity sends no extra, so that path opens on tab 0.
		int index = getIntent().getIntExtra("tab", 0);
		initTabs();
		// changeTab is called directly as well as through changeCurrentTab, because checking a
		// button that is already checked does not fire the group's listener, and the fragment
		// switch would otherwise be skipped.
		changeTab(index);
		changeCurrentTab(index);
		
		 // initData must run before the log, which reads index 1, the second of the 20 labels;
		 // reading it from an empty list would throw.
		 initData();
	      Log.i("----------", departArray.get(1));
		 
	        // The popup is built from the pop_depart_listview layout; listPop takes whatever list
	        // view the popup exposes, which the check above logs as null or not.
	        departPopupWindow = new DepartPopupWindow(this, R.layout.pop_depart_listview);
	        if(departPopupWindow.getAllItemList()==null){
	        	Log.i("----------","departPopupWindow == null");
	        }else{
	        	Log.i("----------","departPopupWindow != null");
	        }
	        listPop = departPopupWindow.getAllItemList();
	        
	        // mData must be filled before the adapter is attached, since MyAdapter.getCount reads
	        // its size directly.
	        mData = getData();
	        MyAdapter adapter = new MyAdapter(this);
	        listResult.setAdapter(adapter);
			
	}
	/**
	 * Fills departArray with 20 labels numbered 1 to 20; because the loop starts at 1, index 0
	 * holds the label ending in 1 and index 1 the label ending in 2.
	 */
	private void initData(){
	      departArray = new ArrayList<String>();
	      for (int i = 1; i <= 20; i++) {
	          departArray.add("科室名称" +
	              i);
	      }
	    }
	public static void showExampleActivity(Context con){
		Intent intent = new Intent(con,ExampleActivity.class);
		con.startActivity(intent);
		
	}
	/**
	 * A no-argument overload that caches views in fields; the layout from loadViewLayout must
	 * already be set, or every lookup returns null.
	 */
	public void findViewById(){
		titleBar = (TitleBarView)findViewById(R.id.titleBar);
		titleBar.setTitle( getResources().getString(R.string.famous_circle));
		titleBar.setLeftImg(R.drawable.button_back);
		mRadioGroup=(RadioGroup)findViewById(R.id.follow_tab_bar);
		notFollow=(RadioButton)findViewById(R.id.not_follow);
		isFollow=(RadioButton)findViewById(R.id.is_follow);
		listResult=(ListView)findViewById(R.id.list_depart);
		content = (RelativeLayout)findViewById(R.id.content);
	}
	public void loadViewLayout(){
		setContentView(R.layout.single_expandable_list);
	}
	public void setListener(){
		// Tapping the content area toggles the department popup anchored below the tapped view;
		// the null check covers taps before onCreate assigns departPopupWindow, which happens
		// after this listener is registered.
		content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	if (departPopupWindow != null) {
		            if (departPopupWindow.isShowing()) {
		            	departPopupWindow.dismiss();
		            } else {
		            	departPopupWindow.showAsDropDown(v);
		        }
			}
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case swaps the two buttons between their plain and "2" background drawables
				// and between white and 0xFF00907F text, so the checked one always looks opposite
				// to the other, then selects fragment tab 0 or 1 to match.
				switch (checkedId) {
				case R.id.not_follow:
					notFollow.setBackgroundResource(R.drawable.corners_search_doc_button);
					notFollow.setTextColor(Color.WHITE);
					isFollow.setBackgroundResource(R.drawable.corners_search_dis_button);
					isFollow.setTextColor(0xFF00907F);
					changeTab(0);
					break;
				case R.id.is_follow:
					notFollow.setBackgroundResource(R.drawable.corners_search_doc_button2);
					notFollow.setTextColor(0xFF00907F);
					isFollow.setBackgroundResource(R.drawable.corners_search_dis_button2);
					isFollow.setTextColor(Color.WHITE);
					changeTab(1);
					break;

				}
				
			}
		});
	}	
	
	/**
	 * Checks the group child at index, so it assumes the group's first two children are the two
	 * RadioButtons in order; an index past the children yields null and setChecked then throws.
	 */
	public void changeCurrentTab(int index) {
		((RadioButton)mRadioGroup.getChildAt(index)).setChecked(true);
	}

	
	/**
	 * Registers two blank fragments in the content container tagged "0" and "1", the same indexes
	 * the radio listener passes to changeTab.
	 */
	private void initTabs() {
		addTab(R.id.content, new Fragment(), "0");
		addTab(R.id.content, new Fragment(), "1");
	}


	/**
	 * Returns a one-row list; MyAdapter reads only the "info" key, so the list shows exactly one
	 * row captioned with that text.
	 */
	private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
 
        Map<String, Object> map = new HashMap<String, Object>();
        String exlist_adapter = "123";
        map.put("exlist_adapter",exlist_adapter );
        map.put("info", "按科室找");
        map.put("img", R.drawable.ic_launcher);
        list.add(map);
 
        return list;
    }
    @Override
    protected void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                // Re-selection depends on the group listener to call changeTab, so an index equal
                // to the tab already checked changes nothing here.
                int index = intent.getIntExtra("tab", 0);
                changeCurrentTab(index);
    }
    
    /**
     * Caches a MyAdapter row's caption view so recycled rows skip the lookup.
     */
    private final class ViewHolder {
        public TextView info;        
    }
    
    /**
     * Renders mData as rows; getItem and getItemId return fixed values, so rows are told apart
     * only by position.
     */
    private class MyAdapter extends BaseAdapter{
    	
    	private LayoutInflater mInflater;
    	public MyAdapter(ExampleActivity activity)
    	{
    		this.mInflater = LayoutInflater.from(activity);
    	}
    	
    	//计算列表具有的条数
    	@Override
    	public int getCount() {
    		return mData.size();
    	}

    	//当前的选项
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
    		// Only a freshly inflated row builds the nested layouts and the open-button listener;
    		// a recycled convertView keeps the ones it already has, including the expanded state
    		// its listener last set.
    		if(convertView == null)
    		{
    			convertView = mInflater.inflate(R.layout.depart_list_item, null);
    			holder = new ViewHolder();
    			holder.info = (TextView)convertView.findViewById(R.id.depart);
    			final ImageButton btn_open = (ImageButton)convertView.findViewById(R.id.open_btn);
    			
    			final LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.item_layout);
    			
    			// Adds a horizontal row with a level-one caption and an empty ListView under
    			// item_layout, followed by a second row that starts GONE and holds the level-two
    			// caption.
    			LinearLayout rlayout = new LinearLayout(convertView.getContext());
    			rlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    			rlayout.setOrientation(LinearLayout.HORIZONTAL);
    			layout.addView(rlayout);
    			
    			TextView tv_group = new TextView(convertView.getContext());
    			tv_group.setText("这是一级目录。");
    			rlayout.addView(tv_group);
    			
    			ListView menu_First = new ListView(convertView.getContext());
    			rlayout.addView(menu_First);
    			
    			final LinearLayout childlayout = new LinearLayout(convertView.getContext());
    			childlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    			childlayout.setOrientation(LinearLayout.HORIZONTAL);
    			childlayout.setVisibility(View.GONE);
    			
    			
    			layout.addView(childlayout);
    			
    			TextView tv_child = new TextView(convertView.getContext());
    			tv_child.setText("这是二级目录");
    			childlayout.addView(tv_child);
    			
    			
    			btn_open.setOnClickListener(new View.OnClickListener()
    			{

					// The open state lives in this listener, one per inflated row: the first click
					// shows the child row and switches to the up arrow, the next hides it and
					// restores the down arrow.
					boolean isOpened = false;
    				@Override
    				public void onClick(View v) {
    					if(!isOpened)
    					{
    						layout.setVisibility(View.VISIBLE);
    						childlayout.setVisibility(View.VISIBLE);
    						btn_open.setImageResource(R.drawable.doctor_button_up);
    						isOpened = true;
    					}
    					else
    					{
    						layout.setVisibility(View.VISIBLE);
    						childlayout.setVisibility(View.GONE);
    						btn_open.setImageResource(R.drawable.doctor_button_down);
    						isOpened = false;
    					}
    					
    				}
    			});
    			convertView.setTag(holder);
    			
    		}
    		else
    		{
    			holder = (ViewHolder) convertView.getTag();
    		}
    		// The caption comes from the "info" key; a map without that key sets null text.
    		holder.info.setText((String)mData.get(position).get("info"));
    		
    		return convertView;
    	}
    	
    }
    
	//内部的adapter
	class InAdapter extends BaseAdapter 
	{

		private Context mContext;
		private LayoutInflater mInflater;
		private List<String> mList;

		/**
		 * The caller's list is kept, not copied, so later changes to it show once the list view
		 * redraws.
		 */
		public InAdapter(Context con, List<String> list)
		{
			mContext = con;
			mInflater = LayoutInflater.from(mContext);
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.in_list_item, null);
				holder.text = (TextView)convertView.findViewById(R.id.in_lsit_item_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(mList.get(position));
			

			return convertView;
		}

		/**
		 * This nested holder hides the activity-level ViewHolder inside InAdapter, so the cast in
		 * getView resolves to this type with its text field.
		 */
		class ViewHolder{
			TextView text;
		}

	}
	//外部的adapter
	public class OutAdapter extends BaseAdapter
	{

		private Context mContext;
		private LayoutInflater mInflater;
		private List<String> oList;
		private List<String> iList;

		/**
		 * Builds one outer item, "item0", and ten inner items, "inner0" to "inner9"; the outer
		 * loop bound of 1 limits the outer list to a single row.
		 */
		public OutAdapter(Context con)
		{
			mContext = con;
			mInflater = LayoutInflater.from(mContext);
			oList = new ArrayList<String>();
			iList = new ArrayList<String>();
			//外部列表List
			for(int i = 0; i < 1; i++)
			{
				String str = "item" + i;
				oList.add(str);
				
			}
			//内部列表List
			for(int i = 0; i < 10; i++)
			{
				String str = "inner" + i;
				iList.add(str);
			}
		}

		@Override
		public int getCount() 
		{
			return oList.size();
		}

		@Override
		public Object getItem(int position) {
			return oList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			ViewHolder holder;
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.menu_first_item, null);
				holder.text = (TextView)convertView.findViewById(R.id.text);
				holder.listView = (ListView)convertView.findViewById(R.id.listview);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(oList.get(position));
			// A fresh InAdapter over the shared iList is set on every bind, recycled or not, and
			// it must be attached before the height helper below measures its rows.
			InAdapter adapter = new InAdapter(mContext, iList);
			holder.listView.setAdapter(adapter);
			
			//try把内部listview的高度设为其所有item高度之和
			Utils.setListViewHeight(holder.listView);
			
			// A final copy of holder lets the click listener write to this row's caption; picking
			// inner position 3, for example, toasts "inner3" and replaces the outer text with
			// "inner3". A Toast duration of 0 is Toast.LENGTH_SHORT.
			final ViewHolder itemHolder = holder;
			holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Toast.makeText(mContext, "这是" + iList.get(position), 0).show();
					itemHolder.text.setText(iList.get(position));
					
				}	
				
			});


			return convertView;
		}

		/**
		 * Holds the caption and the nested list of an outer row, reused through the view's tag.
		 */
		class ViewHolder{
			TextView text;
			ListView listView;
		}

	}
	
	/**
	 * These fields are shared by onCreate, the listeners and MyAdapter; mData must be non-null
	 * before the list first asks for its count.
	 */
	private DepartPopupWindow departPopupWindow;
	private RelativeLayout content;
	private ArrayList<String> departArray;
	private ListView listResult,listPop;
	List<Map<String, Object>> mData;
	private PopDepartAdapter popDepartAdapter;
    
}
