/*
 * Shows one community's detail screen: a header with its name, counts and icon, the current user's
 * membership state, and a paged list of its topics. refresh() resets paging and fires independent
 * POST requests for the detail, the join state (only for a logged-in user with a uid) and the
 * first topic page. Their callbacks write straight into the header views and into itemDatas, which
 * TopicsAdapter renders. A pull-down, a REFRESH_CONTENT broadcast, a successful publish and a join
 * after login all lead back to refresh(), while the footer pull appends further pages. The join
 * label's text also serves as the membership flag that the publish and join click handlers read.
 */
package com.valmetec.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewHolder;
import com.ab.view.pullview.AbPullToRefreshView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.adapter.MyListViewBaseAdapter;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.bbs.BBSTopicItemModel;
import com.valmetec.model.bbs.BBSinfoModel;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区信息显示
 * 
 */
public class BBSInfoActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Endpoint paths appended to the common base address: community detail, membership state, a
	 * page of topics, and joining.
	 */
	private static final String BBS_INFO_URL = "community/community_detail";
	private static final String BBS_INFO_JSON_STATE="community/state";
	private static final String BBS_INFO_TOPIC_ITEM="topic";
	private static final String BBS_JOIN = "community/join";

	private ScrollView scrollView;
	private TitleBarView titleBarView;
	private AbPullToRefreshView mAbPullToRefreshView;
	private SimpleDraweeView bbs_Pic;
	private TextView bbs_Name;
	private TextView join_State;
	private TextView topics_Count;
	private TextView friends_Count;
	private TextView publish_Topic;
	private ListView listView;
	/**
	 * Offset of the next topic page, equal to the number of topics appended since the last
	 * refresh; only a successful topics response advances it.
	 */
	private int start = 0;
	private TopicsAdapter mAdapter;
	private LinearLayout content_View;
	/**
	 * Shared by reference with mAdapter, so every append or clear here must be followed by
	 * notifyDataSetChanged for the list to match.
	 */
	private ArrayList<BBSTopicItemModel> itemDatas = new ArrayList<BBSTopicItemModel>();
	/**
	 * True from refresh() until the first topics response is parsed, so the "no topics" dialog can
	 * appear only for the first page and not when a later load reaches the end.
	 */
	private boolean is_refresh=true;
	private BBSInfoBroadcast bbsInfoBroadcast;
	/**
	 * Action that BBSInfoBroadcast listens for; any intent sent with it makes this screen reload
	 * everything.
	 */
	public static final String REFRESH_CONTENT="bbsInfoActivity_fresh";
	/**
	 * Sent with every request; findViewById overwrites it with the "id" intent extra, which is
	 * null when the extra is absent.
	 */
	private String id="1";
	/**
	 * Besides looking up views, this inflates the header-and-list content into the scroll view,
	 * attaches the adapter, starts the first load and registers the refresh receiver. refresh()
	 * uses mAbPullToRefreshView, mAdapter and id, so it must stay after they are set.
	 */
	@Override
	protected void findViewById() {
		id=getIntent().getStringExtra("id");
		titleBarView = (TitleBarView) findViewById(R.id.titlebar);
		scrollView = (ScrollView) findViewById(R.id.bbs_info_scrollView);
		publish_Topic = (TextView) findViewById(R.id.bbs_info_publish_topic);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.bbs_info_pulltofreshview);
		// Inflated without a parent, then added as the scroll view's single child further down.
		content_View = (LinearLayout) View.inflate(this,
				R.layout.bbs_info_content_view, null);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		bbs_Pic = (SimpleDraweeView) content_View
				.findViewById(R.id.bbs_info_title_iv);
		bbs_Name = (TextView) content_View.findViewById(R.id.bbs_info_name);
		join_State = (TextView) content_View
				.findViewById(R.id.bbs_info_join_state);
		topics_Count = (TextView) content_View
				.findViewById(R.id.bbs_info_topics_count);
		friends_Count = (TextView) content_View
				.findViewById(R.id.bbs_info_friends_count);
		listView = (ListView) content_View.findViewById(R.id.bbs_info_listview);
		scrollView.addView(content_View);
		mAdapter = new TopicsAdapter(this, itemDatas);
		listView.setAdapter(mAdapter);
		titleBarView.setLeftImg(R.drawable.button_back);
		refresh();
		bbsInfoBroadcast=new BBSInfoBroadcast();
		IntentFilter intentFilter=new IntentFilter(REFRESH_CONTENT);
		// Paired with the unregisterReceiver in onDestroy; registering anywhere else would
		// unbalance that pair.
		registerReceiver(bbsInfoBroadcast, intentFilter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bbsInfoBroadcast);
	}

	/**
	 * Posts the id with a start offset and an end value (callers always pass 10). Status 1 appends
	 * the parsed "list" to itemDatas, status 0 ends paging, and status -1 only shows a toast. A
	 * progress dialog is shown for the life of the request.
	 */
	private void getDataforTopics(String id, int startIndex, int end) {
		AbRequestParams params = new AbRequestParams();
		params.put("id", id);
		params.put("start", String.valueOf(startIndex));
		params.put("end", String.valueOf(end));
		mAbhttpUtil.post("http://mobileapi.example/mobile1/" + BBS_INFO_TOPIC_ITEM, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("正在加载...");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							final int status = json.getInt("status");
							switch (status) {
							case 1:
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<BBSTopicItemModel>>() {
								}.getType();
								ArrayList<BBSTopicItemModel> listMolel = gson
										.fromJson(json.getString("list"), type);
								// For example, start 10 plus a page of 10 returns makes the next
								// footer load request from 20; a page of 4 makes it 14.
								start+=listMolel.size();
								itemDatas.addAll(listMolel);
								mAdapter.notifyDataSetChanged();
								// An empty page means no more topics, so footer loading stays off
								// until refresh() turns it back on.
								if(listMolel.size()==0){
									mAbPullToRefreshView.setLoadMoreEnable(false);
								}
								break;
							case 0:
								// Only the first page after a refresh reports an empty community
								// with a dialog; later pages just stop loading.
								if(is_refresh){
									AlertDialog dialog = new AlertDialog.Builder(BBSInfoActivity.this)
									.setTitle("温馨提示")
									.setMessage("暂无话题内容，赶快来发表吧")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.cancel();
										}
									})
									.create();
									dialog.show();
								}
								mAbPullToRefreshView.setLoadMoreEnable(false);
								break;
							case -1:
								showToast("社区id为空");
								break;
							}
							// Reset after every parsed status, so any later page never shows the
							// dialog; a JSON error skips this reset.
							is_refresh=false;
						} catch (JSONException e) {
							showToast("数据异常");
							e.printStackTrace();
						}
						super.onSuccess(statusCode, content);
					}
				});
	}
	/**
	 * Status 0 shows the join label and makes it clickable, status 1 shows the joined label and
	 * disables clicks, and other statuses leave the button unchanged. The click handlers compare
	 * against the exact text set for status 0, so both strings must stay identical.
	 */
	private void getDataforJoinState(String id, int uid) {
		AbRequestParams params = new AbRequestParams();
		params.put("id", id);
		params.put("uid", String.valueOf(uid));
		mAbhttpUtil.post("http://mobileapi.example/mobile1/" + BBS_INFO_JSON_STATE, params,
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
						try {
							JSONObject json = new JSONObject(content);
							final int status = json.getInt("status");
							switch (status) {
							case 0:
								join_State.setText("加入社区");
								join_State.setBackgroundResource(R.drawable.bbs_btn_join);
								join_State.setClickable(true);
								break;
							case 1:
								join_State.setText("已加入社区");
								join_State.setBackgroundResource(R.drawable.bbs_btn_joined);
								join_State.setClickable(false);
								break;
							case -1:
								showToast("用户id为空");
								break;
							}

						} catch (JSONException e) {
							showToast("数据异常");
							e.printStackTrace();
						}

						super.onSuccess(statusCode, content);
					}

				});
	}
	/**
	 * Unlike the other responses, status is read as a string here; "1" fills the header and title,
	 * "0" reports no data, and any other value reports a missing id.
	 */
	private void getDataforBBSInfo(String id) {
		AbRequestParams params = new AbRequestParams();
		params.put("id", id);
		mAbhttpUtil.post("http://mobileapi.example/mobile1/" + BBS_INFO_URL, params,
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
						try {
							JSONObject json = new JSONObject(content);
							final String status = json.getString("status");
							if(status.equals("1")){
								Gson gson = new Gson();
								BBSinfoModel model = gson.fromJson(json.getString("data"),
										BBSinfoModel.class);
								// Appending "" turns a null field into the text "null" instead of
								// throwing.
								bbs_Name.setText(model.getName() + "");
								topics_Count.setText(model.getNumber_item() + "");
								friends_Count.setText(model.getNumber_people() + "");
								titleBarView.setTitle(model.getName()+"社区");
								
								String pic = model.getIcon();
								// Icon is drawn as a circle, with the same drawable as
								// placeholder, failure and retry image; the request is downscaled
								// to 200x200 to limit decoded size.
								RoundingParams params=RoundingParams.asCircle();
								GenericDraweeHierarchy hierarchy=new GenericDraweeHierarchyBuilder(getResources())
								.setPlaceholderImage(getResources().getDrawable(R.drawable.bbs_unload))
								.setFailureImage(getResources().getDrawable(R.drawable.bbs_unload))
								.setRetryImage(getResources().getDrawable(R.drawable.bbs_unload))
								.setRoundingParams(params)
								.build();
								ImageRequest imageRequest=ImageRequestBuilder.newBuilderWithSource(Uri.parse(pic)).setResizeOptions(new ResizeOptions(200,200)).build();
								// Passing the old controller lets Fresco reuse it when this
								// response arrives again after a refresh.
								DraweeController controller=Fresco.newDraweeControllerBuilder().setOldController(bbs_Pic.getController()).setImageRequest(imageRequest).setTapToRetryEnabled(true).build();
								bbs_Pic.setController(controller);
								bbs_Pic.setHierarchy(hierarchy);
								Log.i("info", "社区pic=="+pic);
								bbs_Pic.setImageURI(Uri.parse(pic));
							}else if(status.equals("0")){
								showToast("无数据");
							}else{
								showToast("社区id为空");
							}
						} catch (JSONException e) {
							showToast("数据异常");
							e.printStackTrace();
						}

						super.onSuccess(statusCode, content);
					}

				});
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_bbs_info);
	}

	@Override
	protected void setListener() {
		titleBarView.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		publish_Topic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishing is allowed only when the label is not the status-0 "join" text,
				// including before the state response arrives or when no user is logged in.
				if(join_State.getText().toString().equals("加入社区")){
					showToast("请先加入社区，没有加入社区不允许进入发表话题页面");
				}else{
					Intent intent=new Intent(BBSInfoActivity.this,PublishTopicActivity.class);
					// The listener is stored statically on the publish screen before it starts, so
					// a successful publish reloads this list.
					PublishTopicActivity.setListener(new PublishTopicActivity.PublishTopicListener() {
						@Override
						public void onSuccess() {
							refresh();
						}
					});
					intent.putExtra("id", id);
					startActivity(intent);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(BBSInfoActivity.this,TopicInfoActivity.class);
				intent.putExtra("id", itemDatas.get(position).getId());
				startActivity(intent);
			}
		});
		join_State.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the label shows the not-joined text; without a logged-in user it
				// opens login first and joins from its success callback.
				if (join_State.getText().toString().equals("加入社区")) {
					if (Constant.userInfo == null) {
						Intent intent = new Intent(BBSInfoActivity.this,LoginActivity.class);
						LoginActivity.setListener(new LoginActivity.LoginListener() {
							@Override
							public void onSuccess() {
								joinBBS(false);
							}
						});
						startActivity(intent);
					} else {
						joinBBS(true);
					}
				}
			}
		});
	}

	/**
	 * Requires Constant.userInfo to be set. flag is true when the user was already logged in and
	 * false when the join follows a login; with false a status-0 message is not shown and
	 * refresh() runs afterwards so the join state is fetched for the newly known user.
	 */
	protected void joinBBS(final boolean flag) {
		AbRequestParams params = new AbRequestParams();
		params.put("id", id);
		params.put("uid", Constant.userInfo.getUid());
		params.put("cookie", Constant.userInfo.getCookie());
		mAbhttpUtil.post("https://mobileapi.example/mobile1/" + BBS_JOIN,params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("请稍后...");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							final int status = json.getInt("status");
							switch (status) {
							// Status 1 switches the button to the joined state directly, without
							// waiting for a state request.
							case 1:
								showToast(json.getString("msg"));
								join_State.setText("已加入社区");
								join_State.setBackgroundResource(R.drawable.bbs_btn_joined);
								join_State.setClickable(false);
								break;
							case 0:
								if (flag) {
									showToast(json.getString("msg"));
								}
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("数据异常");
						}
						// Runs even after a JSON error, so a login-triggered join always reloads
						// the screen.
						if (!flag) {
							refresh();
						}

						super.onSuccess(statusCode, content);
					}
				});
	}

	/**
	 * Clears paging state before sending requests, so the topics callback appends to an empty list
	 * from offset 0 with load-more enabled again.
	 */
	protected void refresh() {
		is_refresh=true;
		start = 0;
		mAbPullToRefreshView.setLoadMoreEnable(true);
		if (itemDatas != null) {
			itemDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		getDataforBBSInfo(id);
		// Join state is requested only for a logged-in user with a uid; the uid string is parsed
		// to an int for the request.
		if (Constant.userInfo != null) {
			if (Constant.userInfo.getUid() != null) {
				getDataforJoinState(id,Integer.parseInt(Constant.userInfo.getUid()));
			}
		}
		getDataforTopics(id, start, 10);
	}

	/**
	 * Continues from the offset the last successful topics response left in start.
	 */
	protected void loadMore() {
		getDataforTopics(id, start, 10);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMore();
		mAbPullToRefreshView.onFooterLoadFinish();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refresh();
		mAbPullToRefreshView.onHeaderRefreshFinish();
	}

	/**
	 * Renders itemDatas (as mList) into rows of avatar, name, time, title, content, community
	 * name, counts and up to three pictures.
	 */
	class TopicsAdapter extends MyListViewBaseAdapter<BBSTopicItemModel> {
		public TopicsAdapter(Context context, List<BBSTopicItemModel> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set or hidden on each call to avoid
			// showing a previous topic's data.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_listview_topics,null);
			}
			// AbViewHolder caches child lookups on the row view, so repeated calls avoid searching
			// the hierarchy again.
			SimpleDraweeView patient_pic = AbViewHolder.get(convertView, R.id.item_info_title_iv);
			TextView patient_name = AbViewHolder.get(convertView,R.id.item_info_title_name);
			TextView publish_time = AbViewHolder.get(convertView,R.id.item_info_title_time);
			TextView topic_title = AbViewHolder.get(convertView,R.id.item_info_topic_title);
			TextView topic_content = AbViewHolder.get(convertView,R.id.item_info_topic_content);
			LinearLayout topic_pictures = AbViewHolder.get(convertView, R.id.item_info_topic_pictures);
			TextView bbs_name = AbViewHolder.get(convertView,R.id.item_info_topic_bbs_name);
			TextView topic_discuss = AbViewHolder.get(convertView,R.id.item_info_topic_discuss);
			TextView topic_praise = AbViewHolder.get(convertView,R.id.item_info_topic_praise);
			
			String user_Pic = mList.get(position).getUser().getMy_pic();
			// A null avatar clears the controller so a recycled row does not keep another user's
			// picture.
			if (user_Pic!=null) {
				ImageRequest imageRequest=ImageRequestBuilder.newBuilderWithSource(Uri.parse(user_Pic)).setResizeOptions(new ResizeOptions(200,200)).build();
				DraweeController controller=Fresco.newDraweeControllerBuilder().setUri(Uri.parse(user_Pic)).setImageRequest(imageRequest).setTapToRetryEnabled(true).build();
				patient_pic.setController(controller);
				patient_pic.setImageURI(Uri.parse(user_Pic));
			} else {
				patient_pic.setController(null);
			}
			// With no nickname the mobile number is shown instead.
			if (TextUtils.isEmpty(mList.get(position).getUser().getNick_name())) {
				String phone=mList.get(position).getUser().getMobile();
				// mask the middle four digits of an 11-digit mobile number
				if (!TextUtils.isEmpty(phone)&&phone.length()==11) {
					// For example, "12345678901" becomes "123****8901"; numbers of any other
					// length are shown unchanged.
					phone=phone.substring(0, 3) + "****" + phone.substring(7);
				}
				// A null number is shown as the text "null".
				patient_name.setText(phone+"");
			}else{
				patient_name.setText(mList.get(position).getUser().getNick_name() + "");
			}
			
			publish_time.setText(mList.get(position).getAdd_time() + "");
			// Empty optional fields are hidden rather than left blank, so the row collapses around
			// them.
			if (!TextUtils.isEmpty(mList.get(position).getTitle())) {
				topic_title.setText(mList.get(position).getTitle() + "");
				topic_title.setVisibility(View.VISIBLE);
			}else{
				topic_title.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mList.get(position).getContent())) {
				topic_content.setVisibility(View.VISIBLE);
				topic_content.setText(mList.get(position).getContent() + "");
			}else{
				topic_content.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mList.get(position).getTheme_name())) {
				bbs_name.setVisibility(View.VISIBLE);
				bbs_name.setText(mList.get(position).getTheme_name() + "");
			}else{
				bbs_name.setVisibility(View.GONE);
			}
			topic_discuss.setText(mList.get(position).getComment_num() + "");
			topic_praise.setText(mList.get(position).getPraise() + "");
			final ArrayList<String> pics = mList.get(position).getPics();
			// Picture views from the row's previous use are removed before new ones are added.
			topic_pictures.removeAllViews();
			int i = 0;
			if (pics!=null) {
				// show at most three pictures per topic
				while (i < pics.size() && i < 3) {
					// New image views are created on every call, so scrolling rebuilds a row's
					// pictures each time it is bound.
					final SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getApplicationContext());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.item_listview_pic), getResources().getDimensionPixelSize(R.dimen.item_listview_pic));
					// Index 2 is the last of at most three pictures, so only it gets no right
					// margin and the row ends flush.
					if (i != 2) {
						layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_listview_pic_margin);
						layoutParams.leftMargin = 0;
						layoutParams.topMargin = 0;
						layoutParams.bottomMargin = 0;
					} else {
						layoutParams.rightMargin = 0;
						layoutParams.leftMargin = 0;
						layoutParams.topMargin = 0;
						layoutParams.bottomMargin = 0;
					}
					simpleDraweeView.setLayoutParams(layoutParams);
					
					GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
					GenericDraweeHierarchy mDraweeHierarchy = builder
							.setPlaceholderImage(getResources().getDrawable(R.drawable.bbs_unload))
							.setFailureImage(getResources().getDrawable(R.drawable.bbs_unload))
							.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
							.setRetryImage(getResources().getDrawable(R.drawable.bbs_unload))
							.build();
					// A null URL still adds an empty, default-styled view that takes its slot in
					// the row.
					if (pics.get(i) != null) {
						ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(pics.get(i))).setResizeOptions(new ResizeOptions(500, 500)).build();
						DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(request).setTapToRetryEnabled(true).setOldController(simpleDraweeView.getController()).build();
						simpleDraweeView.setHierarchy(mDraweeHierarchy);
						simpleDraweeView.setController(draweeController);
					}
					topic_pictures.addView(simpleDraweeView);
					i++;
				}
			}
			return convertView;
		}

	}

	/**
	 * Reloads the whole screen whenever an intent with REFRESH_CONTENT is broadcast while the
	 * receiver is registered.
	 */
	class BBSInfoBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	}

}
