/*
 * Shows a pull-to-refresh list of forum topics under one header row of up to four hot communities,
 * all loaded over HTTP as JSON and parsed with Gson. onCreateView builds the views and the adapter
 * first, then asks for the hot communities and, if the fragment is visible, the first page of
 * topics. A header pull or becoming visible reloads that first page, and a footer pull appends the
 * next page. Both topic requests write the static topic list and the index field that load-more
 * starts from, and each success ends by telling the adapter to redraw. The adapter reads the two
 * static lists directly: row 0 is the header and row n shows topic n-1.
 */
package com.valmetec.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.activity.AllBBsActivity;
import com.valmetec.activity.BBSInfoActivity;
import com.valmetec.activity.FamousCircleActivity;
import com.valmetec.activity.HealthInfoActivity;
import com.valmetec.activity.PhysicanGroupActivity;
import com.valmetec.activity.SearchActivity;
import com.valmetec.activity.TopicInfoActivity;
import com.valmetec.model.BBS;
import com.valmetec.model.bbs.BBSTopicItemModel;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both pull listeners itself. findViewById registers this fragment with the pull view,
 * so pulls arrive at onHeaderRefresh and onFooterLoad below.
 */
@SuppressLint("ValidFragment")
public class BBSFragment extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Static, so every instance of the fragment shares one topic list and it outlives the view.
	 * getHotSage replaces the reference with a new list, while load-more appends to it. It starts
	 * empty, so the adapter count is 1, the header alone, before any response.
	 */
	public static ArrayList<BBSTopicItemModel> mArrayList =new ArrayList<BBSTopicItemModel>();
	/**
	 * Null until the hot-community response arrives; the header row checks for null before filling
	 * its slots.
	 */
	public static List<BBS> mListHotBBS;
	public AbHttpUtil mAbHttpUtil;
	/**
	 * Start offset for the next load-more request, set to the topic count after each load. For
	 * example, it is 20 after a first page of 20 and 40 after one more page of 20.
	 */
	public int index;
	private ListView listView;
	private AbPullToRefreshView mAbPullToRefreshView;
	public AbImageDownloader mImageDownloader;
	private BBSAdapter mAdapter;
	/**
	 * Read from the response's total field on first-page loads; a value of zero shows the
	 * empty-topic alert.
	 */
	public int totalCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	 
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
      // The first page is reloaded from start 0 every time the fragment becomes visible. This
      // discards any pages added by load-more. Before the view exists, onCreateView loads it.
      if(isVisibleToUser && mAdapter != null)
      {
    	  getHotSage();
      } 
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_bbs);
		// Must run before the requests are sent, because their callbacks call notifyDataSetChanged
		// on mAdapter and finish the spinners on the pull view.
		findViewById(view);
		initData();

		// The hot-community request runs on every view creation whatever the visibility. The topic
		// page loads here only if the fragment is already visible; otherwise setUserVisibleHint
		// starts it later.
		getHotBBs();
		if (getUserVisibleHint()) {
			getHotSage();
		}

		return view;
	}

	/**
	 * Must run before any request, since all three fetch methods use mAbHttpUtil. The downloader
	 * serves both the header icons and the row images.
	 */
	private void initData() {
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mImageDownloader = new AbImageDownloader(getActivity());
	}

	/**
	 * Asks for the page starting at index, with end fixed at 20. On success it appends the parsed
	 * topics and moves index to the new list size, so the next call continues after them.
	 */
	private void getHotSageLoadMore() {
		AbRequestParams params = new AbRequestParams();
	  	params.put("start", this.index+"");
		params.put("end", "20");
		mAbHttpUtil.post("http://api.app-host.example/mobile1/topic/top_item", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// An empty or null body is only logged: nothing is appended and index
						// stays as it was.
						if ((content != null) && content.length() != 0) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// getString throws JSONException when status is missing. The catch
								// below only prints it, so the list is left unchanged.
								String stat = jsonObject.getString("status");
								if ("1".equals(stat)) {
									String json = jsonObject.getString("list");

									ArrayList<BBSTopicItemModel> mArrayListTmp = new ArrayList<BBSTopicItemModel>();
									Gson gson = new Gson();
									Type listType = new TypeToken<ArrayList<BBSTopicItemModel>>() {
									}.getType();
									mArrayListTmp = gson.fromJson(json,
											listType);
									// A null parse result shows the end-of-data toast and leaves
									// the list alone. An empty list instead appends nothing and
									// leaves index the same.
									if (mArrayListTmp == null) {
										Toast.makeText(getActivity(),
												"没有更多数据了", Toast.LENGTH_SHORT)
												.show();
									} else {
										mArrayList.addAll(mArrayListTmp);
										index = mArrayList.size();
										mAdapter.notifyDataSetChanged();
									}

								} else {
									Log.e("", "没有数据返回");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							Log.e("bbsFragment", "服务器返回数据异常");
						}

					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure, so the footer spinner stops even when the
						// request fails or the body is empty.
						mAbPullToRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
					}

				});
	}
	 
	/**
	 * Asks for the first 20 topics from offset 0 and replaces the whole static list, so pages
	 * added by load-more are dropped. index is then reset to the new size, and the next footer
	 * pull resumes from there.
	 */
	private void getHotSage() {
		AbRequestParams params = new AbRequestParams();

		params.put("start", 0 + "");
		params.put("end", "20");
		mAbHttpUtil.post("http://api.app-host.example/mobile1/topic/top_item", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if ((content != null) && content.length() != 0) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								String stat = jsonObject.getString("status");
								if ("1".equals(stat)) {
									String json = jsonObject.getString("list");

									Gson gson = new Gson();
									Type listType = new TypeToken<ArrayList<BBSTopicItemModel>>() {
									}.getType();
									// Assigns a new list object rather than clearing the old one.
									// The adapter reads the static field on every call, so it sees
									// the new list at once.
									mArrayList = gson.fromJson(json, listType);
									if (mArrayList == null) {
										// Keeps the list non-null, so getCount and getView do not
										// hit a null reference after a null list result.
										mArrayList = new ArrayList<BBSTopicItemModel>();
									}
									
									totalCount=  jsonObject.getInt("total");
									// The alert depends on the server's total being exactly zero,
									// not on the parsed list being empty.
									if(totalCount==0) {
										showAlert();
									}
									index = mArrayList.size();
									mAdapter.notifyDataSetChanged();

								} 
								else {
									
									// Even with a status other than 1, total is still read, so a
									// zero total shows the alert here too; the topic list stays
									// unchanged.
									totalCount=  jsonObject.getInt("total");
									if(totalCount==0) {
										showAlert();
									}
									Log.e("", "没有数据返回");
									}
								
								}
							
								
								
							 catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							Log.e("bbsFragment", "服务器返回数据异常");
						}

					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Clears the header spinner after any outcome. This also runs for the
						// initial and visibility loads, which did not start from a pull.
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
					}

				});
	}	 
	/**
	 * Shown when the server reports a total of zero topics, unless the fragment has left its screen.
	 */
	void showAlert() {
		if (getActivity() == null) {
			return;
		}
		// The positive button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(getActivity()).setTitle("提示")
		.setMessage("暂无话题内容，赶快来发表吧").setPositiveButton("确定", null)
		.show();	
	}
	/**
	 * Fetches the hot-community list by GET with no parameters and stores it in mListHotBBS. Only
	 * the header row reads it, and the header uses at most the first four entries.
	 */
	private void getHotBBs() {
		mAbHttpUtil
				.get("http://api.app-host.example/mobile1/community/hot_community",
						new AbStringHttpResponseListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								if ((content != null) && content.length() != 0) {
									try {
										JSONObject jsonObject = new JSONObject(
												content);
										String stat = jsonObject
												.getString("status");
										if ("1".equals(stat)) {
											String json = jsonObject
													.getString("list");
											// The empty list is replaced right away by the Gson
											// result, which can be null; the header checks for
											// that.
											mListHotBBS = new ArrayList<BBS>();
											Gson gson = new Gson();
											Type listType = new TypeToken<ArrayList<BBS>>() {
											}.getType();
											mListHotBBS = gson.fromJson(json,
													listType);
											// Redraws the whole list, so row 0 is inflated again
											// with the new entries.
											mAdapter.notifyDataSetChanged();

										} else {
											Log.e("", "没有数据返回");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									Log.e("bbsFragment", "服务器返回数据异常");
								}

							}

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFinish() {
								// No spinner is stopped here, since this request is not tied to a
								// pull.
								super.onFinish();
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								super.onFailure(statusCode, content, error);
							}

						});
	}

	/**
	 * Wires up the whole list: the adapter, row clicks, both pull listeners and the spinner
	 * drawables. It runs on each view creation, so a rebuilt view gets a new adapter.
	 */
	protected void findViewById(View view) {
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.mPullRefreshView);
		listView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new BBSAdapter(view.getContext());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is the hot-community header, so topics start at row 1
				Intent intent = new Intent();
				intent.setClass(getActivity(), TopicInfoActivity.class);
				// Passes the topic id as the extra named id. For example, tapping row 3 opens the
				// topic in mArrayList.get(2).
				intent.putExtra("id", mArrayList.get(position - 1).getId());
				startActivity(intent);

			}

		});

		// This fragment implements both listeners, so pulls go to onFooterLoad and onHeaderRefresh
		// below.
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Appends the page after the current list; the footer spinner ends in that request's
		// onFinish.
		getHotSageLoadMore();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Reloads from offset 0 and drops appended pages; the header spinner ends in getHotSage's
		// onFinish.
		getHotSage();
	}

	/**
	 * An inner class, so it reads the fragment's lists and mImageDownloader and calls the
	 * fragment's startActivity. Row 0 is the hot-community header, and rows from 1 on map to
	 * mArrayList at position minus one.
	 */
	class BBSAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public BBSAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One extra row for the header; with an empty topic list the count is 1.
			return mArrayList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				// The header is inflated fresh on every call and never reuses convertView. It gets
				// no tag, which lets the topic branch tell it apart from a reusable topic row.
				convertView = mInflater.inflate(R.layout.item_hot_bbs, null);
				ImageButton imgBtn = (ImageButton) convertView
						.findViewById(R.id.imageButton1);
				imgBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(v.getContext(), AllBBsActivity.class);
						startActivity(intent);
					}
				});
				RoundImageView image1 = (RoundImageView) convertView
						.findViewById(R.id.logo_iv1);
				TextView name1 = (TextView) convertView
						.findViewById(R.id.bbs_name_tv1);
				RoundImageView image2 = (RoundImageView) convertView
						.findViewById(R.id.logo_iv2);
				TextView name2 = (TextView) convertView
						.findViewById(R.id.bbs_name_tv2);
				RoundImageView image3 = (RoundImageView) convertView
						.findViewById(R.id.logo_iv3);
				TextView name3 = (TextView) convertView
						.findViewById(R.id.bbs_name_tv3);
				RoundImageView image4 = (RoundImageView) convertView
						.findViewById(R.id.logo_iv4);
				TextView name4 = (TextView) convertView
						.findViewById(R.id.bbs_name_tv4);
				// Only the first four entries fill slots; later entries are walked but match no
				// branch. Slots without an entry keep the layout's defaults.
				if (mListHotBBS != null) {
					for (int i = 0; i < mListHotBBS.size(); i++) {
						String url = mListHotBBS.get(i).getIcon();
						String name = mListHotBBS.get(i).getName();

						if (i == 0) {
							// Each listener uses a fixed index, because the loop variable changes
							// and cannot be captured. It reads mListHotBBS at click time, so it
							// sees whatever list is current then.
							image1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											BBSInfoActivity.class);
									intent.putExtra("id", mListHotBBS.get(0)
											.getId());
									startActivity(intent);
								}
							});
							image1.setImageUrl(url, mImageDownloader);
							name1.setText(name);
						} else if (i == 1) {
							image2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											BBSInfoActivity.class);
									intent.putExtra("id", mListHotBBS.get(1)
											.getId());
									startActivity(intent);
								}
							});
							image2.setImageUrl(url, mImageDownloader);
							name2.setText(name);
						} else if (i == 2) {
							image3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											BBSInfoActivity.class);
									intent.putExtra("id", mListHotBBS.get(2)
											.getId());
									startActivity(intent);
								}
							});
							image3.setImageUrl(url, mImageDownloader);
							name3.setText(name);
						} else if (i == 3) {
							image4.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											BBSInfoActivity.class);
									intent.putExtra("id", mListHotBBS.get(3)
											.getId());
									startActivity(intent);
								}
							});
							image4.setImageUrl(url, mImageDownloader);
							name4.setText(name);
						}
					}
				}
			}

			else {
				final ViewHolder holder;
				// Reuses a recycled view only when it carries a ViewHolder tag. A recycled header
				// has no tag and is replaced by a freshly inflated topic row.
				if (convertView == null || convertView.getTag() == null) {
					convertView = mInflater.inflate(
							R.layout.item_hot_discussion, null);
					holder = new ViewHolder();
					holder.title_rl = (RelativeLayout) convertView
							.findViewById(R.id.title_rl);
					holder.name = (TextView) convertView
							.findViewById(R.id.name_tv);
					holder.time = (TextView) convertView
							.findViewById(R.id.time_tv);
					holder.logoImageView = (RoundImageView) convertView
							.findViewById(R.id.imageView4);
					holder.title = (TextView) convertView
							.findViewById(R.id.title_tv);
					holder.content = (TextView) convertView
							.findViewById(R.id.content_tv);
					holder.imageView1 = (ImageView) convertView
							.findViewById(R.id.imageView1);
					holder.imageView2 = (ImageView) convertView
							.findViewById(R.id.imageView2);
					holder.imageView3 = (ImageView) convertView
							.findViewById(R.id.imageView3);
					holder.bbsname = (TextView) convertView
							.findViewById(R.id.bbs_name_tv);
					holder.zancount = (TextView) convertView
							.findViewById(R.id.dianzan_tv);
					holder.pingluncount = (TextView) convertView
							.findViewById(R.id.pinglun_tv);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Only the first topic row shows the section title bar; recycled rows hide it
				// again.
				if (position == 1) {
					holder.title_rl.setVisibility(View.VISIBLE);
				} else {
					holder.title_rl.setVisibility(View.GONE);
				}

				BBSTopicItemModel bbsTopicItemModel = mArrayList
						.get(position - 1);
				if (bbsTopicItemModel != null) {
					// The display name falls back to the mobile number when the nickname is empty.
					// getUser() is expected to be non-null here.
					if (AbStrUtil.isEmpty(bbsTopicItemModel.getUser()
							.getNick_name())) {

						// Only numbers of exactly 11 characters are masked: characters at indexes
						// 3 to 6 become asterisks, so 12345678901 shows as 123****8901. Numbers of
						// other lengths are shown unchanged.
						if (bbsTopicItemModel.getUser().getMobile().length() == 11) {
							char[] phoneNumString = bbsTopicItemModel.getUser()
									.getMobile().toCharArray();

							// Mask the middle digits of the mobile number
							phoneNumString[3] = '*';
							phoneNumString[4] = '*';
							phoneNumString[5] = '*';
							phoneNumString[6] = '*';
							holder.name.setText(String.valueOf(phoneNumString));
						} else {
							holder.name.setText(bbsTopicItemModel.getUser()
									.getMobile());
						}
					} else {
						holder.name.setText(bbsTopicItemModel.getUser()
								.getNick_name());
					}

					holder.time.setText(bbsTopicItemModel.getAdd_time());
					// The tag is set to the same URL it is then compared with, so the avatar loads
					// whenever that URL is non-null.
					holder.logoImageView.setTag(bbsTopicItemModel.getUser()
							.getMy_pic());
					if (holder.logoImageView.getTag() != null
							&& holder.logoImageView
									.getTag()
									.equals(bbsTopicItemModel.getUser()
											.getMy_pic())) {
						holder.logoImageView.setImageUrl(
								bbsTopicItemModel.getUser().getMy_pic(),
								mImageDownloader);
					}
					holder.title.setText(bbsTopicItemModel.getTitle());
					if (AbStrUtil.isEmpty(bbsTopicItemModel.getContent())) {
						holder.content.setVisibility(View.GONE);
					} else {
						holder.content.setVisibility(View.VISIBLE);
						holder.content.setText(bbsTopicItemModel.getContent());
					}

					// Shows up to three thumbnails. Views beyond the picture count are hidden, so
					// recycled rows do not keep earlier images on screen. With more than three
					// pictures, only the first three appear.
					if (bbsTopicItemModel.getPics() != null) {
						int count = bbsTopicItemModel.getPics().size();
						if (count == 0) {
							holder.imageView1.setVisibility(View.GONE);
							holder.imageView2.setVisibility(View.GONE);
							holder.imageView3.setVisibility(View.GONE);
						} else if (count == 1) {
							holder.imageView1.setVisibility(View.VISIBLE);
							holder.imageView2.setVisibility(View.GONE);
							holder.imageView3.setVisibility(View.GONE);
							// Tag and compare as for the avatar: the image is displayed whenever
							// the first picture URL is non-null.
							holder.imageView1.setTag(bbsTopicItemModel
									.getPics().get(0));
							if (holder.imageView1.getTag() != null
									&& holder.imageView1
											.getTag()
											.equals(bbsTopicItemModel.getPics()
													.get(0))) {

								mImageDownloader.display(holder.imageView1,
										bbsTopicItemModel.getPics().get(0));
							}
						} else if (count == 2) {
							holder.imageView1.setVisibility(View.VISIBLE);
							holder.imageView2.setVisibility(View.VISIBLE);
							holder.imageView3.setVisibility(View.GONE);
							holder.imageView1.setTag(bbsTopicItemModel
									.getPics().get(0));
							holder.imageView2.setTag(bbsTopicItemModel
									.getPics().get(1));
							if (holder.imageView1.getTag() != null
									&& holder.imageView1
											.getTag()
											.equals(bbsTopicItemModel.getPics()
													.get(0))) {

								mImageDownloader.display(holder.imageView1,
										bbsTopicItemModel.getPics().get(0));
							}
							if (holder.imageView2.getTag() != null
									&& holder.imageView2
											.getTag()
											.equals(bbsTopicItemModel.getPics()
													.get(1))) {
								mImageDownloader.display(holder.imageView2,
										bbsTopicItemModel.getPics().get(1));
							}
						} else if (count >= 3) {
							holder.imageView1.setVisibility(View.VISIBLE);
							holder.imageView2.setVisibility(View.VISIBLE);
							holder.imageView3.setVisibility(View.VISIBLE);
							holder.imageView1.setTag(bbsTopicItemModel
									.getPics().get(0));
							holder.imageView2.setTag(bbsTopicItemModel
									.getPics().get(1));
							holder.imageView3.setTag(bbsTopicItemModel
									.getPics().get(2));
							if (holder.imageView1.getTag() != null
									&& holder.imageView1
											.getTag()
											.equals(bbsTopicItemModel.getPics()
													.get(0))) {
								mImageDownloader.display(holder.imageView1,
										bbsTopicItemModel.getPics().get(0));
							}
							if (holder.imageView2.getTag() != null
									&& holder.imageView2
											.getTag()
											.equals(bbsTopicItemModel.getPics()
													.get(1))) {
								mImageDownloader.display(holder.imageView2,
										bbsTopicItemModel.getPics().get(1));
							}
							if (holder.imageView3.getTag() != null
									&& holder.imageView3
											.getTag()
											.equals(bbsTopicItemModel.getPics()
													.get(2))) {
								mImageDownloader.display(holder.imageView3,
										bbsTopicItemModel.getPics().get(2));
							}
						}
					} else {
						// A null picture list hides all three views, the same as an empty one.
						holder.imageView1.setVisibility(View.GONE);
						holder.imageView2.setVisibility(View.GONE);
						holder.imageView3.setVisibility(View.GONE);
					}
					// Community name and the praise and comment counts fill the row footer.
					holder.bbsname.setText(bbsTopicItemModel.getTheme_name());
					holder.zancount.setText(bbsTopicItemModel.getPraise());
					holder.pingluncount.setText(bbsTopicItemModel
							.getComment_num());
				}
			}
			return convertView;
		}

		/**
		 * Caches a topic row's child views so that recycled rows skip the lookups. It is stored as
		 * the row's tag, which is also how reusable rows are recognised.
		 */
		public final class ViewHolder {
			public RelativeLayout title_rl;
			public TextView name;
			public TextView time;
			public RoundImageView logoImageView;
			public TextView title;
			public TextView content;
			public ImageView imageView1;
			public ImageView imageView2;
			public ImageView imageView3;
			public TextView bbsname;
			public TextView zancount;
			public TextView pingluncount;
		}
	}

	/**
	 * Maps four view ids to screens: two start an activity by class, and two go through static
	 * helpers on the target activities. Clicks on any other id do nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.fragment_home_consult:
				Intent intent = new Intent();
				intent.setClass(getActivity(), HealthInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.fragment_home_search:
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), SearchActivity.class);
				startActivity(intent1);
				break;
			case R.id.fragment_home_diseases:
				PhysicanGroupActivity.showDiseaseListActivity(getActivity());
				break;
			case R.id.fragment_home_famous_circle:
				FamousCircleActivity.showFamousCircleActivity(getActivity());
				break;
			}
		}

	};

}
