/*
 * Wraps a ListView with its own adapter, so subclasses only create rows (createView, getNewHolder)
 * and bind them (setDataWithHolder), with each row's holder kept on its view under HOLDER_KEY.
 * Every bind also tags the row with "adapterId:position", which lets findHolderWithMarked find the
 * holder still showing a data position through findViewWithTag. The inner scroll listener records
 * the visible range and sets isMoving while scrolling. When scrolling stops, it passes opted-in
 * holders to treatOnscrollStopEvent. Init must run after setHeader/setFooter and before
 * setListData or refreshView, which use the adapter it creates.
 */
package com.valmetec.view;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * ListView组件
 * 要点：这是RA组件中对ListView组件的封装，使RA可以对ListView的组件进行通用化处理
 */
public abstract class ListViewSuite<H extends Holder, L extends List<?>> {
	// 用于传递Holder的key，不得随意修改
	public static final int HOLDER_KEY = 100000001;
	private static final boolean is_Debug = false;
	private ListView listView;
	protected L list;
	private android.view.View header, footer;

	/**
	 * Created only by Init; setListData, refreshView, the scroll listener and both
	 * findHolderWithMarked methods use it without a null check.
	 */
	private ListViewAdapter listAdapter;

	private OnItemClickListener onItemClickListener;
	private ListViewOnScrollListener onScrollListener;
	
	/**
	 * Shared by all instances and incremented once per adapter, giving each adapter a distinct
	 * prefix for its row tags.
	 */
	private static long id = 0;
	/**
	 * Set while touch-scrolling or flinging and cleared when scrolling goes idle; it is passed to
	 * setDataWithHolder so a subclass can tell that a row was bound mid-scroll.
	 */
	private boolean isMoving = false;
	private Parcelable parcelable;
	
	/**
	 * Bumped by setListData when asked, and always by clearData and destroy(false);
	 * findHolderWithMarked(position, ver) returns null once this differs from the caller's ver, so
	 * a lookup made for old data cannot return a row bound to new data.
	 */
	private int version=0;

	
	/**
	 * 初始化横幅显示
	 */
	public void Init(){
		// Views given to setHeader/setFooter only appear if set before this call; later changes go
		// through addHeader/addFooter.
		if(header!=null){
			listView.addHeaderView(header);
		}
		if(footer!=null){
			listView.addFooterView(footer);
		}
		listAdapter = new ListViewAdapter();
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(onScrollListener);
	}

	/**
	 * 用于第一次<br/>
	 * 而且一般RA组件与ListView组件是一对一的<br/>
	 * 这样保存的Adapter不会因为无数据而无法获取
	 */
	protected void loadView() {
		if (listAdapter != null) {
			listView.setAdapter(listAdapter);
		}
	}
	/**
	 * 设置列表数据<br/>
	 * 设置完会立马刷新ListView
	 * 
	 * @param list
	 *            列表数据
	 */
	public void setListData(L list,boolean needChangeVersion) {
		// A null list is allowed and shows as empty, because getListCount and getItem treat null
		// as no data.
		this.list = list;
		listAdapter.notifyDataSetChanged();
		if(needChangeVersion){
			version+=1;
		}
	}

	public void refreshView(){
		listAdapter.notifyDataSetChanged();
	}
	
	public int getVersion(){
		return version;
	}
	public final L getListData() {
		return list;
	}
	/**
	 * ListViewRA组件构造函数
	 * 
	 * @param listView
	 *            ListView组件对象
	 */
	public ListViewSuite(ListView listView) {
		this(listView, null,null);
	}
	/**
	 * header与footer参数在此不使用，需通过setHeader/setFooter设置
	 */
	public ListViewSuite(ListView listView,View header,View footer) {
		this.listView = listView;
		onScrollListener = new ListViewOnScrollListener();
	}

	/**
	 * 获取ListView组件对象
	 * 
	 * @return ListView组件对象
	 */
	public ListView getView() {
		return listView;
	}

	/**
	 * 销毁此对象的内存<br/>
	 * 必须调用<br/>
	 * 
	 * 此方法在Activity类的onDestroy方法中调用
	 * 
	 * @param onDestroy
	 *            Activity类的onDestroy方法中是否调用了
	 */
	public void destroy(boolean onDestroy) {
		// With true, the list view and scroll listener are dropped, so methods that guard against
		// a null listView do nothing; with false, only the data is cleared and the version bumped,
		// and the wrapper stays usable.
		if (onDestroy) {
			listView = null;
			onScrollListener = null;
		}else{
			setListData(null,true);
			isMoving = false;
		}
	}
	/**
	 * 用于把RA的自家的Adapter<br/>
	 * 再放回ListView中
	 */
	protected void reSetAdapter() {
		if (listView != null && listAdapter != null) {
			listView.setAdapter(listAdapter);
		}
	}
	/**
	 * 创建View
	 * 
	 * @return Holder对象需要处理的View组件
	 */
	protected abstract View createView();
	/**
	 * 创建Holder对象
	 * 
	 * @param view
	 *            由createView()方发返回的View对象
	 * @return 返回Holder对象
	 */
	protected abstract H getNewHolder(View view);
	/**
	 * 在Holder中对数据进行处理
	 * 
	 * @param holder
	 *            holder对象
	 * @param position
	 *            position的位置
	 */
	protected abstract void setDataWithHolder(H holder, int position,boolean isMoving);
	/**
	 * Holder数据被加载后，如果停止状态后，需要对Holder进行的处理
	 * 
	 * @param holder
	 *            holder对象
	 * @param position
	 *            position的位置
	 */
	protected abstract void treatOnscrollStopEvent(H holder, int position);

	protected abstract void onScrollTopEvent();

	/**
	 * 用户触发ListView滚动条到最底部的触发事件<br/>
	 * 注意此时处于UI线程
	 */
	protected abstract void onScrollEndEvent();

	/**
	 * 获取ListViewRA组件的自家的BaseAdapter
	 */
	class ListViewAdapter extends BaseAdapter {
		private long currentId; 
		@Override
		public int getCount() {
			return getListCount();
		}
		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}
		public ListViewAdapter() {
			synchronized (this) {
				currentId = ++id;
			}
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获得一个View对象显示到指定的position<br/>
		 * 本类会处理View的回收再利用<br/>
		 * 其它实现的重载方法，有系统去调用
		 * 
		 * @param position
		 *            要显示到列表的哪个位置
		 * @param convertView
		 *            转换View对象
		 * @param parent
		 *            父对象，一般为listView，不过建议使用本类内部的listView
		 */
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createView();
				H holder = getNewHolder(convertView);
				// The holder is built once per new row view; recycled views arrive with it already
				// in the keyed tag.
				convertView.setTag(HOLDER_KEY, holder);
			}
			H holder = (H) convertView.getTag(HOLDER_KEY);
			// The unkeyed tag is rewritten on every bind, e.g. adapter 3 binding position 7 gives
			// "3:7", so after recycling only the view now showing a position carries that
			// position's tag.
			convertView.setTag(new StringBuilder().append(currentId).append(":")
					.append(position).toString());
			setDataWithHolder(holder, position,isMoving);
			return convertView;
		}
		/**
		 * 通过位置position获取holder对象
		 * 
		 * @param position
		 *            位置
		 * @return 数据中对应位置的holder对象，如果为空，表示，holder对象不在内存中了
		 */
		@SuppressLint("NewApi")
		final public H findHolderWithMarked(int position) {
			// findViewWithTag compares tags with equals across the list's views; a position that
			// is off screen or not yet bound has no match and gives null.
			View currentView = listView.findViewWithTag(new StringBuilder().append(currentId).append(":")
					.append(position).toString());
			return currentView == null ? null : (H) currentView.getTag(HOLDER_KEY);
		}
	}

	protected int getListCount() {
		return list == null ? 0 : list.size();
	}
	private class ListViewOnScrollListener implements OnScrollListener {

		private boolean mTopFreeDisplayFoot;
		private int firstIndex;
		private int endIndex;
		
		@Override
		public void onScrollStateChanged(AbsListView paramAbsListView,
				int scrollState) {
			int listDataCount = listAdapter.getCount();
			if (listDataCount == 0) {
				return;
			}
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// firstVisibleItem counts the header row, so one is subtracted to reach data
				// positions, floored at 0; e.g. first visible row 5 becomes data position 4.
				if (header != null) {
					firstIndex =firstIndex >0?firstIndex - 1:0;
				}
				// The visible range can reach into the footer, so its exclusive end is clamped to
				// the data count; e.g. 10 items with rows 6 to 10 visible gives 11, clamped to 10.
				endIndex = endIndex > listDataCount?listDataCount:endIndex;
				isMoving = false;
				treateItemsEvent(firstIndex,endIndex);
				
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isMoving = true;

				// Fires when a new touch scroll starts while the last row is already visible, not
				// at the moment the bottom is reached.
				if (this.mTopFreeDisplayFoot) {
					onScrollEndEvent();
				}
				
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				isMoving = true;
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView paramAbsListView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			firstIndex = firstVisibleItem;
			endIndex = firstVisibleItem + visibleItemCount;
			// True when the last visible row is the list's last row, footer included; e.g. first
			// 15, visible 5, total 20 gives 20 >= 20.
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				this.mTopFreeDisplayFoot = true;
			} else {
				this.mTopFreeDisplayFoot = false;
			}
			
		}

	}
	/**
	 * 对可见范围内需要在滚动停止时处理的Holder调用treatOnscrollStopEvent
	 */
	private void treateItemsEvent(int firstIndex, int count) {
		for (int i = firstIndex; i < count; i++) {
			H holder = listAdapter.findHolderWithMarked(i);
			// The end index is exclusive, and a null holder means the row is not on screen;
			// holders opt in to the stop callback through getNeedTreateEventOnScroll.
			if(holder!=null && holder.getNeedTreateEventOnScroll()){
				treatOnscrollStopEvent(holder,i);
			}
		}
	}
	
	private class MyOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			ListView listView = getListView();
			if (listView != null && onItemClickListener != null) {
				// ListView positions include header rows, so the header count is subtracted to
				// give the data index; a click on a header yields a negative index.
				int index = position - listView.getHeaderViewsCount();
				onItemClickListener.onItemClick(adapterView, view, index, id);
			}
		}
	}

	protected void addHeader(View view) {
		if(view!=null && listView!=null){
			view.setVisibility(View.VISIBLE);
			listView.addHeaderView(view);
		}
	}

	protected void removeHeader(View view) {
		if(view!=null && listView!=null){
			view.setVisibility(View.GONE);
			// Removal runs only while the list view has a Handler, that is while it is attached to
			// a window; otherwise the header is only hidden.
			if (listView.getHandler() != null) {
				listView.removeHeaderView(view);
			}
		}
	}

	protected void removeFooter(View view) {
		if(view!=null && listView!=null){
			view.setVisibility(View.GONE);
			if (listView.getFooterViewsCount() > 0) {
				try {
					listView.removeFooterView(view);
				} catch (Exception e) {
				}
			}
		}
	}

	protected void addFooter(View view) {
		if (view != null && listView != null) {
			// The view is removed first so adding the same footer twice does not duplicate it;
			// exceptions from adding are ignored.
			if (listView.getFooterViewsCount() > 0) {
				removeFooter(view);
			}
			view.setVisibility(View.VISIBLE);
			try {
				listView.addFooterView(view);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 通过位置position获取holder对象
	 * 
	 * @param position
	 *            位置
	 * @return 数据中对应位置的holder对象，如果为空，表示，holder对象不在内存中了
	 */
	final public H findHolderWithMarked(int position,int ver) {
		return (version!=ver)?null:listAdapter.findHolderWithMarked(position);
	}
	public void unShow() {
		if(listView!=null)
		parcelable = listView.onSaveInstanceState();
	}

	public void isShow() {
		if(listView!=null && parcelable!=null)
		listView.onRestoreInstanceState(parcelable);
	}
	protected ListView getListView() {
		return listView;
	}

	public void clearData() {
		setListData(null,true);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		if(onItemClickListener!=null)
			listView.setOnItemClickListener(new MyOnItemClickListener());
		this.onItemClickListener = onItemClickListener;
	}

	public void setHeader(View header) {
		this.header = header;
	}

	public void setFooter(View footer) {
		this.footer = footer;
	}

	protected View getHeaderView() {
		return header;
	}

	protected View getFooterView() {
		return footer;
	}

}
