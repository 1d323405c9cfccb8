/*
 * Shows one forum topic with its comments in a pull-to-refresh list, and lets the user like it,
 * comment on it, report it, and delete the topic or their own comments. refresh() clears the
 * shared itemDatas list and resets the offset, then getData posts the topic id, user id and paging
 * bounds. The first successful response after a refresh puts a header item holding the topic and
 * its author at index 0, and each response appends one item per comment. The inner adapter renders
 * index 0 as the topic and every later index as a comment, and wires the delete buttons. Liking,
 * commenting, reporting and deleting each send their own request and update the views or reload
 * the list from that request's callback.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewHolder;
import com.ab.view.pullview.AbPullToRefreshView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.adapter.MyListViewBaseAdapter;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.bbs.ItemTopicDetail;
import com.valmetec.model.bbs.TopicCommentModel;
import com.valmetec.model.bbs.TopicDetailModel;
import com.valmetec.model.bbs.TopicMainModel;
import com.valmetec.model.bbs.TopicUserInfoModel;
import com.valmetec.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 话题详情
 */
public class TopicInfoActivity extends BaseActivity implements
		AbPullToRefreshView.OnFooterLoadListener,
		AbPullToRefreshView.OnHeaderRefreshListener, OnClickListener {
	/**
	 * Built over itemDatas itself, so every load or refresh reaches the screen by changing that
	 * list and then calling notifyDataSetChanged.
	 */
	private TopicListViewAdapter mAdapter;// listview适配器
	private ListView listView;
	private AbPullToRefreshView pullToRefreshView;
	private EditText et_content;// 评论内容
	/**
	 * Rows in display order: after a successful refresh, index 0 holds the topic and its author,
	 * and each later entry holds one comment; the adapter relies on this layout.
	 */
	private ArrayList<ItemTopicDetail> itemDatas = new ArrayList<ItemTopicDetail>();
	/**
	 * Offset sent as the start of the next page; refresh sets it to 0 and each successful load
	 * adds the number of comments received, so 20 comments move it from 0 to 20.
	 */
	private int start;
	/**
	 * Topic id read from the Intent extra "id"; it is sent with the detail, like, comment, report
	 * and topic-delete requests.
	 */
	private String id;// 传过来的id
	private TitleBarView titleBar;
	private TextView tv_send;
	/**
	 * Shows the like count; its tag also serves as a flag that stays null until a like succeeds in
	 * this activity, after which praise() will not send again.
	 */
	private TextView tv_praise;
	private TextView tv_discuss;
	/** 帖子详情 */
	private static final String TOPIC_DETAIL = "topic/details";
	/** 帖子点赞 */
	private static final String TOPIC_PRAISE = "topic/praise";
	/** 发表评论 */
	private static final String TOPIC_COMMENT = "topic/add_comment";
	/** 是否刷新 */
	private boolean is_refresh = true;
	/**
	 * Tap areas around the comment and like counts; onClick routes them by view id.
	 */
	private View discussFrame;
	private View praiseFrame;
	/** 发出评论控件 */
	private View ll_send;
	/** 点赞评论 */
	private View ll_discuss;
	/**
	 * Report overlay with three reason choices and a cancel button; it is shown from the title
	 * bar's right text only for a logged-in user, and hidden by cancel or when a report request
	 * starts.
	 */
	private RelativeLayout rl_report;
	private TextView tv_rubbish;
	private TextView tv_break_raw;
	private TextView tv_not_friendlys;
	private TextView tv_cancel;
	/** 举报标签 */
	private static final String TOPIC_REPORT = "topic/report";
	/** 删除帖子或评论 */
	private static final String TOPIC_DELETE = "topic/del";

	@Override
	protected void findViewById() {
		is_refresh = true;
		// No check is made here; whatever value arrives is sent as-is with every request.
		id = this.getIntent().getStringExtra("id");
		titleBar = (TitleBarView) this.findViewById(R.id.titlebar);
		pullToRefreshView = (AbPullToRefreshView) this
				.findViewById(R.id.topic_info_pullotorefresh_listview);
		tv_praise = (TextView) this.findViewById(R.id.topic_info_praise);
		tv_discuss = (TextView) this.findViewById(R.id.topic_info_discuss);
		discussFrame = this.findViewById(R.id.topic_info_discuss_frame);
		praiseFrame = this.findViewById(R.id.topic_info_praise_frame);
		et_content = (EditText) this.findViewById(R.id.topic_content_edit);
		tv_send = (TextView) this.findViewById(R.id.topic_send);
		ll_send = this.findViewById(R.id.topic_info_send_ll);
		ll_discuss = this.findViewById(R.id.topic_info_linearlayout_buttom);
		listView = (ListView) this.findViewById(R.id.topic_info_listview);
		rl_report = (RelativeLayout) this
				.findViewById(R.id.topic_info_pop_report);
		tv_rubbish = (TextView) this.findViewById(R.id.report_ad_rubbish);
		tv_break_raw = (TextView) this.findViewById(R.id.report_break_law);
		tv_not_friendlys = (TextView) this
				.findViewById(R.id.report_not_friendly);
		tv_cancel = (TextView) this.findViewById(R.id.cancel);
		titleBar.setTitle("话题详情");
		titleBar.setLeftImg(R.drawable.button_back);
		// The right-hand title text acts as the report button; its listener is attached in
		// setListener.
		titleBar.setRightText("举报");
		titleBar.getRightText().setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(
						R.dimen.topic_info_report));
		titleBar.getRightText().setTextColor(0xFF00A48F);
		listView.setDivider(null);
		// This activity handles both pull gestures: pulling down calls onHeaderRefresh and pulling
		// up calls onFooterLoad.
		pullToRefreshView.setOnFooterLoadListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		mAdapter = new TopicListViewAdapter(TopicInfoActivity.this, itemDatas);
		listView.setAdapter(mAdapter);
		// Starts the first page load; the views above must already be found, because refresh() and
		// getData's callback use mAdapter, pullToRefreshView and the count TextViews.
		refresh();
	}

	/**
	 * 
	 * 获取数据
	 */
	private void getData(String id, int startIndex, int end) {
		// Sends one detail request for the topic with the given paging bounds; the result is
		// merged into itemDatas later in onSuccess, so callers return before any data arrives.
		AbRequestParams params = new AbRequestParams();
		// A guest is sent as uid "0"; a logged-in user is sent with their own uid.
		String uidString = "0";
		if (Constant.userInfo != null) {
			uidString = Constant.userInfo.getUid();
		}
		params.put("id", id);
		params.put("uid", uidString);
		params.put("start", String.valueOf(startIndex));
		// Every caller passes 20 here while startIndex follows start, so the second page sends
		// start=20 and end=20.
		params.put("end", String.valueOf(end));
		showProgressDialog("正在加载");
		mAbhttpUtil.post("http://api.example/mobile1/" + TOPIC_DETAIL, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Closes the dialog opened before the post, whatever outcome the library
						// reports.
						removeProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						TopicDetailModel detailsModel;
						try {
							JSONObject json = new JSONObject(content);
							// Status 1 carries data, 0 means no more comments and -1 is shown as
							// an empty topic id; any other value falls through the switch with no
							// message.
							int status = json.getInt("status");
							switch (status) {
							case 1:
								Gson gson = new Gson();
								detailsModel = gson.fromJson(
										json.getString("details"),
										TopicDetailModel.class);
								ArrayList<ItemTopicDetail> datas = new ArrayList<ItemTopicDetail>();
								// Only the first response after refresh() builds the header row,
								// which also fills the like and comment counts in the bottom bar;
								// later pages only append comments, so the header stays at index
								// 0.
								if (is_refresh == true) {
									ItemTopicDetail itemTopicDetail = new ItemTopicDetail();
									itemTopicDetail.setUserInfo(detailsModel
											.getUserinfo());
									itemTopicDetail.setTopicmMain(detailsModel
											.getTopic());
									datas.add(itemTopicDetail);
									tv_praise.setText(""
											+ itemTopicDetail.getTopicmMain()
													.getPraise());
									tv_discuss
											.setText(""
													+ itemTopicDetail
															.getTopicmMain()
															.getComments_num());
								}
								ArrayList<TopicCommentModel> comment_list = detailsModel
										.getComment_list();
								if (comment_list != null) {
									for (TopicCommentModel comment : comment_list) {
										ItemTopicDetail itemTopic = new ItemTopicDetail();
										itemTopic.setComment(comment);
										datas.add(itemTopic);
									}
								}
								// Advances the offset by what actually came back; a page of 7
								// comments after start 20 leaves start at 27 for the next load.
								start += comment_list != null ? comment_list.size() : 0;
								// New rows go after the existing ones so earlier pages stay in
								// place; only refresh() empties the list.
								itemDatas.addAll(datas);
								mAdapter.notifyDataSetChanged();
								break;
							// 没有更多数据
							case 0:
								showToast("无更多数据");
								// Turns off pull-up loading until the next refresh() turns it back
								// on.
								pullToRefreshView.setLoadMoreEnable(false);
								break;
							case -1:
								showToast("帖子id为空");
								break;
							}
						} catch (JSONException e) {
							showToast("数据异常");
							e.printStackTrace();
						}
						// Cleared after every response that reaches onSuccess, including status 0,
						// -1 and unparsable bodies, so a later loadMore never adds a second
						// header.
						is_refresh = false;
						super.onSuccess(statusCode, content);
					}
				});
	}

	/**
	 * toggleSoftInput flips the keyboard state, so it opens the keyboard only if it is currently
	 * hidden; discuss() calls it right after focusing the comment field.
	 */
	public void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void loadViewLayout() {
		// Sets the layout whose views findViewById looks up, so it must run before that method.
		this.setContentView(R.layout.activity_topic_info);
	}

	@Override
	protected void setListener() {
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Warns on each keystroke while the trimmed text is longer than 20 characters, but
				// does not stop the typing; check_etContent enforces the limit at send time.
				if (!TextUtils.isEmpty(et_content.getText().toString())
						&& et_content.getText().toString().trim().length() > 20)
					showToast("评论字数不能超过20个字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		titleBar.setLeftImgListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				TopicInfoActivity.this.finish();
			}
		});

		// Guests are sent to the login screen instead of seeing the report overlay, so report() is
		// normally reached with a user logged in.
		titleBar.getRightText().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constant.userInfo == null) {
					showToast("对不起，您还未登录，请先登录");
					Intent intent = new Intent();
					intent.setClass(v.getContext(), LoginActivity.class);
					startActivity(intent);
				} else
					rl_report.setVisibility(View.VISIBLE);

			}
		});

		// Every click registered from here on is dispatched by view id in onClick near the end of
		// the class.
		tv_rubbish.setOnClickListener(this);
		tv_not_friendlys.setOnClickListener(this);
		tv_break_raw.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		discussFrame.setOnClickListener(this);
		praiseFrame.setOnClickListener(this);
	}

	private void discuss() {
		// Swaps the bottom bar for the input bar; onBackPressed and a successful send swap them
		// back.
		ll_discuss.setVisibility(View.GONE);
		ll_send.setVisibility(View.VISIBLE);
		et_content.requestFocus();
		showSoftInput(TopicInfoActivity.this);
	}

	/**
	 * Allows at most one successful like per activity instance: the tag on tv_praise is set on
	 * success and checked before any request is made; the View argument is not used.
	 */
	private void praise(View v) {
		// 点赞
		if (tv_praise.getTag() != null) {
			showToast("您已经点赞了");
		} else {
			AbRequestParams params = new AbRequestParams();
			// Only the topic id is sent; no user id or cookie goes with a like, unlike comments,
			// reports and deletes.
			params.put("id", id);
			showProgressDialog("请稍后...");
			mAbhttpUtil.post("http://api.example/mobile1/" + TOPIC_PRAISE, params,
					new AbStringHttpResponseListener() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							removeProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							JSONObject json;
							try {
								json = new JSONObject(content);
								int status = json.getInt("status");
								switch (status) {
								case 1:
									showToast("点赞成功");
									// Shows the count the server returns rather than the old value
									// plus one.
									tv_praise.setText(json.getString("praise"));
									// Any non-null tag marks the like as done.
									tv_praise.setTag("");
									break;
								case 0:
									// Status 0 shows the server's own message; other statuses
									// change nothing.
									showToast(json.getString("msg"));
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, content);
						}
					});
		}

	}

	@Override
	public void onBackPressed() {
		// While the comment input bar is open, Back closes it and restores the like/comment bar
		// instead of leaving the screen.
		if (ll_send.getVisibility() == View.VISIBLE) {
			ll_send.setVisibility(View.GONE);
			ll_discuss.setVisibility(View.VISIBLE);
		} else
			super.onBackPressed();
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// refresh() only starts the request, so the header spinner is finished right away rather
		// than when data arrives.
		refresh();
		pullToRefreshView.onHeaderRefreshFinish();
	}

	// 上拉加载更多
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The footer spinner is likewise finished as soon as the request is sent.
		loadMore();
		pullToRefreshView.onFooterLoadFinish();
	}

	/*** 初始化数据 */
	private void refresh() {
		// Clears the shared list and redraws at once, so no stale rows show while the new first
		// page loads.
		if (itemDatas != null) {
			itemDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		start = 0;
		is_refresh = true;
		// Re-enables pull-up loading in case an earlier status 0 turned it off.
		pullToRefreshView.setLoadMoreEnable(true);
		getData(id, start, 20);
	}

	private void loadMore() {
		// Continues from start with is_refresh already false, so only comment rows are appended.
		getData(id, start, 20);
	}

	/**
	 * listView适配器
	 * 
	 */
	class TopicListViewAdapter extends MyListViewBaseAdapter<ItemTopicDetail> {

		/**
		 * Called with itemDatas, so the rows follow that list.
		 */
		public TopicListViewAdapter(Context context,
				List<ItemTopicDetail> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a row only when none is recycled; one layout serves both kinds of row, and
			// the topic part and comment part are toggled below.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_topic_listview_info, null);
			}
			final LinearLayout item_layou1 = (LinearLayout) AbViewHolder.get(
					convertView, R.id.item_topic_layout1);
			final LinearLayout item_layou2 = (LinearLayout) AbViewHolder.get(
					convertView, R.id.item_topic_layout2);
			SimpleDraweeView main_iv = (SimpleDraweeView) AbViewHolder.get(
					convertView, R.id.main_iv);
			TextView main_name = (TextView) AbViewHolder.get(convertView,
					R.id.main_name);
			TextView main_delete = (TextView) AbViewHolder.get(convertView,
					R.id.main_delete);
			TextView main_time = (TextView) AbViewHolder.get(convertView,
					R.id.main_time);
			TextView main_topic_title = (TextView) AbViewHolder.get(
					convertView, R.id.main_topic_title);
			TextView main_content = (TextView) AbViewHolder.get(convertView,
					R.id.main_topic_content);
			LinearLayout main_pictures = (LinearLayout) AbViewHolder.get(
					convertView, R.id.main_topic_pictures);
			SimpleDraweeView critic_ic = (SimpleDraweeView) AbViewHolder.get(
					convertView, R.id.critic_iv);
			TextView critic_name = (TextView) AbViewHolder.get(convertView,
					R.id.critic_name);
			TextView critic_delete = (TextView) AbViewHolder.get(convertView,
					R.id.critic_delete);
			TextView critic_time = (TextView) AbViewHolder.get(convertView,
					R.id.critic_time);
			TextView critic_content = (TextView) AbViewHolder.get(convertView,
					R.id.critic_content);
			// Position 0 is taken as the topic header, matching how getData builds itemDatas after
			// a refresh.
			if (position == 0) {
				item_layou1.setVisibility(View.VISIBLE);
				item_layou2.setVisibility(View.GONE);
				final TopicUserInfoModel userInfo = mList.get(position)
						.getUserInfo();
				final TopicMainModel topicmMain = mList.get(position)
						.getTopicmMain();

				if (userInfo.getMy_pic() != null) {
					main_iv.setImageURI(Uri.parse(userInfo.getMy_pic()));
				}
				// The topic's delete button appears only when the server marks the topic as the
				// user's own with is_self "1".
				if (topicmMain != null && "1".equals(topicmMain.getIs_self())) {
					main_delete.setVisibility(View.VISIBLE);
				} else
					main_delete.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(userInfo.getNick_name()))
					main_name.setText(userInfo.getNick_name() + "");
				else {
					String phone = userInfo.getMobile();
					// With no nickname, an 11-character mobile number is masked by replacing every
					// occurrence of its characters at positions 3 to 6, so 12345678901 becomes
					// 123****8901; any other value leaves the name blank.
					if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
						phone = phone.replace(phone.subSequence(3, 7), "****");
						main_name.setText(phone);
					} else {
						main_name.setText("");
					}
				}
				main_time.setText(topicmMain.getAdd_time() + "");
				if (!TextUtils.isEmpty(topicmMain.getTitle())) {
					main_topic_title.setVisibility(View.VISIBLE);
					main_topic_title.setText(topicmMain.getTitle() + "");
				} else
					main_topic_title.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(topicmMain.getContent())) {
					main_content.setVisibility(View.VISIBLE);
					main_content.setText(topicmMain.getContent() + "");
				} else
					main_content.setVisibility(View.GONE);
				ArrayList<String> pics = topicmMain.getPics();
				// The picture strip is emptied first because a recycled row still holds the images
				// of the row it showed before.
				main_pictures.removeAllViews();
				if (pics != null) {
					for (final String pic : pics) {
						// A new image view is built for each picture on every bind, sized from the
						// picture dimensions and centered with a top margin.
						SimpleDraweeView mDraweeView = new SimpleDraweeView(
								getApplicationContext());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								getResources()
										.getDimensionPixelSize(
												R.dimen.topic_item_listview_pic_width),
								getResources()
										.getDimensionPixelSize(
												R.dimen.topic_item_listview_pic_height));
						layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
						layoutParams
								.setMargins(
										0,
										getResources()
												.getDimensionPixelSize(
														R.dimen.topic_item_listview_pic_marginTop),
										0, 0);
						GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder
								.newInstance(getResources());
						// Placeholder, failure and retry all use the same drawable, and images are
						// shown centered without scaling.
						GenericDraweeHierarchy mGenericDraweeHierarchy = builder
								.setFailureImage(
										getResources().getDrawable(
												R.drawable.bbs_unload))
								.setPlaceholderImage(
										getResources().getDrawable(
												R.drawable.bbs_unload))
								.setRetryImage(
										getResources().getDrawable(
												R.drawable.bbs_unload))
								.setActualImageScaleType(
										ScalingUtils.ScaleType.CENTER).build();

						// A null entry still adds an empty view to the strip, with no controller
						// or hierarchy set.
						if (pic != null) {
							// Decoding is limited to about 500 by 500 pixels, so large pictures
							// are downsampled in memory before display.
							ImageRequest imageRequest = ImageRequestBuilder
									.newBuilderWithSource(Uri.parse(pic))
									.setResizeOptions(
											new ResizeOptions(500, 500))
									.build();
							// Tap-to-retry lets a failed picture be reloaded by tapping it.
							DraweeController mController = Fresco
									.newDraweeControllerBuilder()
									.setOldController(mDraweeView.getController())
									.setTapToRetryEnabled(true)
									.setImageRequest(imageRequest).build();
							mDraweeView.setController(mController);
							mDraweeView.setHierarchy(mGenericDraweeHierarchy);
						}
						main_pictures.addView(mDraweeView, layoutParams);
					}
				}
				// The listener is set on every bind, so a recycled row never keeps the handler
				// from another position.
				main_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Constant.userInfo == null)
							showToast("对不起，未登录状态不能删除话题");
						else {
							AbRequestParams params = new AbRequestParams();
							params.put("id", id);
							params.put("uid", Constant.userInfo.getUid());
							// Type "topic" deletes the whole topic by its id; the comment branch
							// below sends "comments" with the comment id.
							params.put("type", "topic");
							params.put("cookie", Constant.userInfo.getCookie());
							mAbhttpUtil.get("https://api.example/mobile1/"
									+ TOPIC_DELETE + "?", params,
									new AbStringHttpResponseListener() {

										@Override
										public void onStart() {
											super.onStart();
											showProgressDialog("正在删除...");
										}

										@Override
										public void onFinish() {
											super.onFinish();
											removeProgressDialog();
										}

										@Override
										public void onSuccess(int statusCode,
												String content) {
											try {
												JSONObject json = new JSONObject(
														content);
												int status = json
														.getInt("status");
												switch (status) {
												case 1:
													showToast("删除成功");
													// Sends the action "bbsInfoActivity_fresh" to any
													// receiver registered for it, then closes this
													// screen because its topic no longer exists.
													sendBroadcast(new Intent(
															"bbsInfoActivity_fresh"));
													finish();
													break;
												case -1001:
													showToast("cookie为空");
													break;
												case -1:
													showToast("参数为空");
													break;
												case -2:
													showToast("对不起，您不能删除别人的话题");
													break;
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											super.onSuccess(statusCode, content);
										}
									});
						}
					}
				});
			} else {
				item_layou2.setVisibility(View.VISIBLE);
				item_layou1.setVisibility(View.GONE);
				// Every other position holds a comment item built by getData.
				TopicCommentModel comment = mList.get(position).getComment();
				if (!TextUtils.isEmpty(comment.getNick_name()))
					critic_name.setText(comment.getNick_name() + "");
				if (!TextUtils.isEmpty(comment.getComment_time()))
					critic_time.setText(comment.getComment_time() + "");
				critic_content.setText(comment.getComment_content() + "");
				if (comment.getMy_pic() != null) {
					critic_ic.setImageURI(Uri.parse((comment.getMy_pic())));
				}

				// Same rule as for the topic: delete is offered only when is_self is "1".
				if (comment != null && "1".equals(comment.getIs_self())) {
					critic_delete.setVisibility(View.VISIBLE);
				} else
					critic_delete.setVisibility(View.GONE);

				critic_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Constant.userInfo == null)
							showToast("对不起，未登录状态不能删除评论");
						else {
							AbRequestParams params = new AbRequestParams();
							// The comment id is read from mList at click time, using the position
							// captured when the row was bound.
							String comment_id = mList.get(position)
									.getComment().getId();
							params.put("id", comment_id);
							params.put("uid", Constant.userInfo.getUid());
							params.put("type", "comments");
							params.put("cookie", Constant.userInfo.getCookie());
							mAbhttpUtil.get("https://api.example/mobile1/"
									+ TOPIC_DELETE + "?", params,
									new AbStringHttpResponseListener() {

										@Override
										public void onStart() {
											super.onStart();
											showProgressDialog("正在删除...");
										}

										@Override
										public void onFinish() {
											super.onFinish();
											removeProgressDialog();
										}

										@Override
										public void onSuccess(int statusCode,
												String content) {
											try {
												JSONObject json = new JSONObject(
														content);
												int status = json
														.getInt("status");
												switch (status) {
												case 1:
													showToast("删除成功");
													// Deleting a comment reloads from the first page,
													// which rebuilds the header and resets paging.
													refresh();
													break;
												case -1001:
													showToast("cookie为空");
													break;
												case -1:
													showToast("参数为空");
													break;
												case -2:
													showToast("对不起，您不能删除别人的评论");
													break;
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											super.onSuccess(statusCode, content);
										}
									});
						}
					}
				});

			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Each case matches one of the view ids registered in setListener.
		switch (v.getId()) {
		case R.id.topic_info_praise_frame:
			praise(v);
			break;
		case R.id.topic_info_discuss_frame:
			// Commenting needs a logged-in user; guests are sent to LoginActivity and the input
			// bar stays closed.
			if (Constant.userInfo == null) {
				showToast("对不起，您还未登录，请先登录");
				Intent intent = new Intent();
				intent.setClass(v.getContext(), LoginActivity.class);
				startActivity(intent);
			} else
				discuss();
			break;
		case R.id.topic_send:
			// check_etContent shows its own message, so invalid text returns here without a
			// request.
			if (check_etContent()) {
				sendDiscuss();
			}
			break;
		case R.id.report_ad_rubbish:
			report("广告垃圾信息");
			break;
		case R.id.report_break_law:
			report("违法信息");
			break;
		case R.id.report_not_friendly:
			report("不友善信息");
			break;
		// Cancel only hides the report overlay; nothing is sent.
		case R.id.cancel:
			rl_report.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Assumes a logged-in user: it reads the cookie and uid without a null check, and it is
	 * reached only through the send button in the input bar that discuss() opens after the login
	 * check.
	 */
	private void sendDiscuss() {
		AbRequestParams params = new AbRequestParams();
		params.put("cookie", Constant.userInfo.getCookie());
		params.put("uid", Constant.userInfo.getUid());
		params.put("item_id", id);
		// Sends the trimmed text, the same text that check_etContent measured.
		params.put("content", et_content.getText().toString().trim());
		showProgressDialog("正在发送...");
		mAbhttpUtil.post("http://api.example/mobile1/" + TOPIC_COMMENT, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						JSONObject json;
						try {
							json = new JSONObject(content);
							int status = json.getInt("status");
							switch (status) {
							// On success the input bar closes, the field is cleared and refresh()
							// reloads, so the new comment and updated counts appear.
							case 1:
								showToast(json.getString("msg"));
								ll_send.setVisibility(View.GONE);
								ll_discuss.setVisibility(View.VISIBLE);
								et_content.setText("");
								refresh();
								break;
							// Statuses -1, -4 and 0 all show the server's msg and leave the typed
							// text in place for another try.
							case -1:
								showToast(json.getString("msg"));
								break;
							case -4:
								showToast(json.getString("msg"));
								break;
							case 0:
								showToast(json.getString("msg"));
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
					}
				});
	}

	/**
	 * Returns false for blank text or for trimmed text over 20 characters, showing the matching
	 * message; 21 characters with spaces around them still fail, while 20 characters plus trailing
	 * spaces pass.
	 */
	private boolean check_etContent() {
		boolean flag = true;
		String s = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(s)) {
			showToast("请输入内容");
			flag = false;
		} else if (s.length() > 20) {
			showToast("评论字数不能超过20个字");
			flag = false;
		}
		return flag;
	}

	/**
	 * The reason label chosen in the overlay is sent as the report content along with the topic
	 * id.
	 */
	private void report(String reason) {
		if (Constant.userInfo == null) {
			showToast("请先登录");
			Intent intent = new Intent(this, LoginActivity.class);
			// The listener registered before opening the login screen has an empty onSuccess, so
			// this code does not resend the report after login and the reason must be chosen
			// again.
			LoginActivity.setListener(new LoginActivity.LoginListener() {
				@Override
				public void onSuccess() {

				}
			});
			startActivity(intent);
		} else {
			AbRequestParams params = new AbRequestParams();
			params.put("cookie", Constant.userInfo.getCookie());
			params.put("id", id);
			params.put("uid", Constant.userInfo.getUid());
			params.put("content", reason);
			showProgressDialog("请稍后");
			mAbhttpUtil.get("https://api.example/mobile1/" + TOPIC_REPORT + "?", params,
					new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
							super.onStart();
							// The overlay is hidden when the request starts, not when it ends.
							rl_report.setVisibility(View.GONE);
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
								int status = json.getInt("status");
								switch (status) {
								case 1:
									showToast("举报成功");
									break;
								case -1:
									showToast("输入参数为空");
									break;
								case -1001:
									showToast("cookie为空");
									break;
								case -2:
									showToast("举报失败");
									break;
								}
							} catch (JSONException e) {
								// Unlike the like and comment callbacks, an unparsable reply here
								// shows a message.
								showToast("数据异常");
								e.printStackTrace();
							}
							super.onSuccess(statusCode, content);
						}
					});
		}
	}
}
