/*
 * Runs the forum and health-news screens under Robolectric against the standIn store. Each test
 * opens a screen, waits for its asynchronously loaded list or header, then clicks through it and
 * checks both the views and the records standIn keeps, which stored() looks up by a field. A
 * guest's action is expected to start LoginActivity; after login() the same click is repeated and
 * goes through. Publishing is driven with raw touch events on the title bar's right text. A picked
 * photo is simulated by inserting a MediaStore row and writing a real JPEG to the path that row
 * reports.
 */
package com.valmetec.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmetec.AppTestCase;
import com.valmetec.R;
import com.valmetec.activity.AllBBsActivity;
import com.valmetec.activity.BBSInfoActivity;
import com.valmetec.activity.HealthInfoActivity;
import com.valmetec.activity.HealthInfoDetailActivity;
import com.valmetec.activity.LoginActivity;
import com.valmetec.activity.PublishTopicActivity;
import com.valmetec.activity.TopicInfoActivity;
import com.valmetec.fragment.BBSFragment;
import com.valmetec.standin.StandIn;
import com.valmetec.view.TitleBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The forum (communities, topics, comments, praise, report, delete, publish) and health news. */
public class ForumTest extends AppTestCase {

	/**
	 * Waits for the community name in the header and then settles, before callers read the
	 * header's counts and topic list.
	 */
	private static BBSInfoActivity community(String id) {
		BBSInfoActivity info = Robolectric.buildActivity(BBSInfoActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		waitFor(() -> text(info.findViewById(R.id.bbs_info_scrollView), R.id.bbs_info_name).length() > 0);
		settle();
		return info;
	}

	private static TopicInfoActivity topic(String id) {
		TopicInfoActivity topic = Robolectric.buildActivity(TopicInfoActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		// A topic page lists the topic itself as row 0 and its comments after it, so any row at
		// all means the topic has loaded.
		waitFor(() -> ((ListView) topic.findViewById(R.id.topic_info_listview)).getCount() > 0);
		return topic;
	}

	/**
	 * Linear search over one standIn list: returns the first record whose field, read as a string,
	 * equals value, or null when none does; value must not be null, since equals is called on it.
	 */
	private JsonObject stored(String key, String field, String value) {
		for (JsonElement e : standIn.list(key)) {
			if (value.equals(StandIn.str(e, field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void theForumShowsHotTopicsAndCommunitiesAndOpensThemAndAllCommunities() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BBSFragment forum = new BBSFragment();
		// commitNow attaches the fragment synchronously, so getView() below is not null.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, forum).commitNow();
		// The fragment is marked visible to the user before its list is awaited.
		forum.setUserVisibleHint(true);
		ListView list = (ListView) forum.getView().findViewById(R.id.listview);
		// Four rows: row 0 holds the hot communities and rows 1 to 3 are topics; the static
		// mListHotBBS is also awaited so the hot row has its data.
		waitFor(() -> list.getCount() == 4 && BBSFragment.mListHotBBS != null);

		View hot = row(list, 0);
		assertEquals("肿瘤康复交流", text(hot, R.id.bbs_name_tv1));
		assertEquals("糖尿病之家", text(hot, R.id.bbs_name_tv3));
		View first = row(list, 1);
		assertEquals("化疗第三周期结束了", text(first, R.id.title_tv));
		assertEquals("康复路上", text(first, R.id.name_tv));
		assertEquals("肿瘤康复交流", text(first, R.id.bbs_name_tv));
		assertEquals("1", text(first, R.id.pinglun_tv));
		assertEquals("分享我的控糖食谱", text(row(list, 3), R.id.title_tv));

		shadowOf(list).performItemClick(1);
		// List row 1 is the first topic, id "1"; in the hot row, the second logo opens community
		// "2" and the image button opens the full community grid.
		assertEquals("1", started(host, TopicInfoActivity.class).getStringExtra("id"));
		hot.findViewById(R.id.logo_iv2).performClick();
		assertEquals("2", started(host, BBSInfoActivity.class).getStringExtra("id"));
		hot.findViewById(R.id.imageButton1).performClick();
		Intent all = started(host, AllBBsActivity.class);

		AllBBsActivity communities = Robolectric.buildActivity(AllBBsActivity.class, all).setup().get();
		GridView grid = (GridView) communities.findViewById(R.id.gridview);
		waitFor(() -> grid.getCount() == 4);
		// The fourth cell, index 3, is community "4".
		assertEquals("宝妈育儿", text(grid.getAdapter().getView(3, null, grid), R.id.ItemText));
		shadowOf(grid).performItemClick(3);
		assertEquals("4", started(communities, BBSInfoActivity.class).getStringExtra("id"));
	}

	@Test
	public void aGuestJoiningACommunityLogsInFirstAndThenJoinsIt() {
		BBSInfoActivity info = community("3");
		View head = info.findViewById(R.id.bbs_info_scrollView);
		// Community 3 has one topic and no members before the guest joins.
		assertEquals("1", text(head, R.id.bbs_info_topics_count));
		assertEquals("0", text(head, R.id.bbs_info_friends_count));
		ListView topics = (ListView) head.findViewById(R.id.bbs_info_listview);
		assertEquals(1, topics.getCount());
		assertEquals("分享我的控糖食谱", text(row(topics, 0), R.id.item_info_topic_title));
		shadowOf(topics).performItemClick(0);
		assertEquals("4", started(info, TopicInfoActivity.class).getStringExtra("id"));

		TextView join = (TextView) head.findViewById(R.id.bbs_info_join_state);
		assertEquals("加入社区", join.getText().toString());
		join.performClick();
		// Joining as a guest starts the login page; after login() the page completes the join with
		// no second tap, as the member count turning to 1 shows.
		started(info, LoginActivity.class);
		login("13800000001");
		waitFor(() -> text(head, R.id.bbs_info_friends_count).equals("1"));
		assertEquals("已加入社区", join.getText().toString());
		// The membership record for community 3 belongs to uid 1.
		assertEquals("1", StandIn.str(stored("community_members", "id", "3"), "uid"));
		assertFalse(standIn.sentInClear("/mobile1/community/join"));
	}

	@Test
	public void aMemberPublishesATopicWithAPhotoAndFindsItInTheCommunity() throws Exception {
		login("13800000001");
		BBSInfoActivity info = community("1");
		View head = info.findViewById(R.id.bbs_info_scrollView);
		assertEquals("已加入社区", text(head, R.id.bbs_info_join_state));
		info.findViewById(R.id.bbs_info_publish_topic).performClick();
		Intent intent = started(info, PublishTopicActivity.class);
		assertEquals("1", intent.getStringExtra("id"));

		PublishTopicActivity publish = Robolectric.buildActivity(PublishTopicActivity.class, intent).setup().get();
		((EditText) publish.findViewById(R.id.publish_topic_title)).setText("复查结果出来了");
		((EditText) publish.findViewById(R.id.publish_topic_cotent)).setText("各项指标都正常，分享给大家。");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "checkup.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Robolectric's content resolver stores this row and reports a file path in its DATA
		// column; the photo is written there so that the file the app later reads exists.
		Uri picked = publish.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File photo;
		try (Cursor c = publish.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			photo = new File(c.getString(0));
		}
		photo.getParentFile().mkdirs();
		// A 64 by 48 black JPEG; ImageIO creates the file but not its folders, hence the mkdirs
		// first.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		publish.findViewById(R.id.publish_topic_photo_frame).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the ACTION_PICK request as a picker would, with RESULT_OK and the inserted
		// image's uri.
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// After one photo is picked, the grid holds two cells.
		assertEquals(2, ((GridView) publish.findViewById(R.id.publish_topic_gridview)).getCount());

		submit(publish);
		waitFor(publish::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		ListView topics = (ListView) head.findViewById(R.id.bbs_info_listview);
		// The community page is still open and reloads to three topics, with the new one first and
		// showing one picture.
		waitFor(() -> topics.getCount() == 3);
		View mine = row(topics, 0);
		assertEquals("复查结果出来了", text(mine, R.id.item_info_topic_title));
		assertEquals(1, ((LinearLayout) mine.findViewById(R.id.item_info_topic_pictures)).getChildCount());
		JsonObject topic = stored("topics", "title", "复查结果出来了");
		String url = topic.getAsJsonArray("pics").get(0).getAsString();
		// The stored topic keeps the upload's URL under the IMG prefix and is owned by uid 1.
		assertTrue(url.startsWith(StandIn.IMG + "up/"));
		assertEquals("1", StandIn.str(topic, "uid"));
	}

	/**
	 * Sends a touch down and then a touch up at (0, 0) on the title bar's right text instead of
	 * calling performClick, so handlers that listen for touches see a full press.
	 */
	private static void submit(PublishTopicActivity publish) {
		View submit = ((TitleBarView) publish.findViewById(R.id.titlebar)).getRightText();
		submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void publishingNeedsTheCommunityJoinedATitleOf5To20AContentOf5To300AndNoSensitiveWord() {
		login("13800000001");
		BBSInfoActivity info = community("3");
		assertEquals("加入社区", text(info.findViewById(R.id.bbs_info_scrollView), R.id.bbs_info_join_state));
		info.findViewById(R.id.bbs_info_publish_topic).performClick();
		// User 1 has not joined community 3, so publishing is refused before PublishTopicActivity
		// starts.
		assertEquals("请先加入社区，没有加入社区不允许进入发表话题页面", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivity());

		// Each row holds a title, a content and the expected toast. Title checks come before
		// content checks: "三" is 1 character, below 5, and the second title is 21, above 20. With
		// a 6-character title, content "好" has 1 character, below 5, and 301 repeats are above
		// 300. A banned word is refused, and an empty content under a valid title gets the generic
		// failure toast.
		String[][] cases = {
				{"三", "", "标题不能少于5个字"},
				{"一二三四五六七八九十一二三四五六七八九十一", "", "标题不能超过20个字"},
				{"控糖心得分享", "好", "内容不能少于5个字"},
				{"控糖心得分享", new String(new char[301]).replace('\0', '糖'), "内容不能超过300个字"},
				{"控糖心得分享", "有人找我代开发票怎么办", "对不起，您输入的信息包含敏感字"},
				{"控糖心得分享", "", "发布失败"}};
		for (String[] c : cases) {
			PublishTopicActivity publish = Robolectric.buildActivity(PublishTopicActivity.class,
					new Intent().putExtra("id", "3")).setup().get();
			((EditText) publish.findViewById(R.id.publish_topic_title)).setText(c[0]);
			((EditText) publish.findViewById(R.id.publish_topic_cotent)).setText(c[1]);
			// Clearing toasts makes the wait below see only this row's toast, not one left from
			// the previous row.
			ShadowToast.reset();
			submit(publish);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// The message names the failing row as title/content.
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
			assertTrue(!publish.isFinishing());
		}
		// None of the rows stored a topic under the valid title.
		assertNull(stored("topics", "title", "控糖心得分享"));
	}

	@Test
	public void aReaderCommentsAfterLoggingInAndTooLongOrSensitiveCommentsAreRefused() {
		TopicInfoActivity topic = topic("1");
		ListView rows = (ListView) topic.findViewById(R.id.topic_info_listview);
		// Row 0 is the topic and row 1 its one comment; for a guest, the topic's delete button is
		// hidden.
		assertEquals(2, rows.getCount());
		View main = row(rows, 0);
		assertEquals("化疗第三周期结束了", text(main, R.id.main_topic_title));
		assertEquals(View.GONE, main.findViewById(R.id.main_delete).getVisibility());
		assertEquals("加油，一定会好起来的！", text(row(rows, 1), R.id.critic_content));
		assertEquals("1", text(topic.getWindow().getDecorView(), R.id.topic_info_discuss));

		topic.findViewById(R.id.topic_info_discuss_frame).performClick();
		// A guest tapping comment is sent to log in; after login() as the second user, the same
		// tap opens the send bar.
		started(topic, LoginActivity.class);
		login("13800000002");
		topic.findViewById(R.id.topic_info_discuss_frame).performClick();
		assertEquals(View.VISIBLE, topic.findViewById(R.id.topic_info_send_ll).getVisibility());
		EditText edit = (EditText) topic.findViewById(R.id.topic_content_edit);
		edit.setText("我也在化疗，一起加油");
		topic.findViewById(R.id.topic_send).performClick();
		waitFor(() -> rows.getCount() == 3);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("我也在化疗，一起加油", text(row(rows, 2), R.id.critic_content));
		// The new comment is the third row and, as the commenter's own, shows a delete button.
		assertEquals(View.VISIBLE, row(rows, 2).findViewById(R.id.critic_delete).getVisibility());

		topic.findViewById(R.id.topic_info_discuss_frame).performClick();
		edit.setText("一二三四五六七八九十一二三四五六七八九十一");
		topic.findViewById(R.id.topic_send).performClick();
		// The 21-character comment is refused locally at once; after settle() the store still
		// holds two comments, the original and the one just added.
		assertEquals("评论字数不能超过20个字", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(2, stored("topics", "id", "1").getAsJsonArray("comments").size());
		edit.setText("这里有毒品出售");
		topic.findViewById(R.id.topic_send).performClick();
		// The sensitive word is refused only after a round trip, so its toast is awaited, and the
		// comment count stays unchanged.
		waitFor(() -> "对不起，您输入的信息包含敏感字".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, stored("topics", "id", "1").getAsJsonArray("comments").size());
	}

	@Test
	public void praiseCountsOncePerVisit() {
		TopicInfoActivity topic = topic("1");
		TextView praise = (TextView) topic.findViewById(R.id.topic_info_praise);
		assertEquals("12", praise.getText().toString());
		// The first tap raises the count from 12 to 13; a second tap in the same visit is refused
		// with a toast, and the store stays at 13.
		topic.findViewById(R.id.topic_info_praise_frame).performClick();
		waitFor(() -> praise.getText().toString().equals("13"));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		topic.findViewById(R.id.topic_info_praise_frame).performClick();
		assertEquals("您已经点赞了", ShadowToast.getTextOfLatestToast());
		assertEquals("13", StandIn.str(stored("topics", "id", "1"), "praise"));
	}

	@Test
	public void aReportNeedsALoginAndIsStoredWithItsReason() {
		TopicInfoActivity topic = topic("2");
		TitleBarView title = (TitleBarView) topic.findViewById(R.id.titlebar);
		// The right title text sends a guest to log in; after login the same tap shows the report
		// popup.
		title.getRightText().performClick();
		started(topic, LoginActivity.class);
		login("13800000001");
		title.getRightText().performClick();
		assertEquals(View.VISIBLE, topic.findViewById(R.id.topic_info_pop_report).getVisibility());
		topic.findViewById(R.id.report_break_law).performClick();
		waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, topic.findViewById(R.id.topic_info_pop_report).getVisibility());
		JsonObject report = stored("topic_reports", "id", "2");
		// The stored reason is the label of the chosen option, reported by user 1.
		assertEquals("违法信息", StandIn.str(report, "content"));
		assertEquals("1", StandIn.str(report, "uid"));
		assertFalse(standIn.sentInClear("/mobile1/topic/report"));
	}

	@Test
	public void iDeleteMyOwnTopicAndCommentButNotAnothersTopic() {
		login("13800000001");
		TopicInfoActivity others = topic("2");
		ListView rows = (ListView) others.findViewById(R.id.topic_info_listview);
		// Topic 2 belongs to someone else, so its delete is hidden, while the comment on it shows
		// delete for the logged-in user.
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.main_delete).getVisibility());
		View comment = row(rows, 1);
		assertEquals(View.VISIBLE, comment.findViewById(R.id.critic_delete).getVisibility());
		comment.findViewById(R.id.critic_delete).performClick();
		waitFor(() -> rows.getCount() == 1);
		// Deleting the comment removes it from the list and from the store, and standIn saw no
		// delete request in clear form.
		assertEquals(0, stored("topics", "id", "2").getAsJsonArray("comments").size());
		assertFalse(standIn.sentInClear("/mobile1/topic/del"));

		TopicInfoActivity mine = topic("4");
		View main = row((ListView) mine.findViewById(R.id.topic_info_listview), 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_delete).getVisibility());
		main.findViewById(R.id.main_delete).performClick();
		// Deleting one's own topic finishes the page, removes the record and broadcasts
		// REFRESH_CONTENT for BBSInfoActivity.
		waitFor(mine::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(stored("topics", "id", "4"));
		assertTrue(shadowOf(mine.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> BBSInfoActivity.REFRESH_CONTENT.equals(i.getAction())));
	}

	@Test
	public void healthNewsListsTwoCategoriesAndOpensAnArticle() {
		HealthInfoActivity news = Robolectric.buildActivity(HealthInfoActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.listview);
		// Three articles load in the first category.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
		assertEquals("春季养生要注意什么", text(row(list, 0), R.id.tv_orderid));
		// btn_finish switches to the other category, which also has three rows, so the wait checks
		// that the first title changed and not only the count.
		news.findViewById(R.id.btn_finish).performClick();
		waitFor(() -> list.getCount() == 3 && text(row(list, 0), R.id.tv_orderid).equals("糖尿病人的饮食原则"));
		shadowOf(list).performItemClick(1);
		Intent open = started(news, HealthInfoDetailActivity.class);
		// Row 1 of the second category opens article 5 with type "1".
		assertEquals("5", open.getStringExtra("id"));
		assertEquals("1", open.getStringExtra("type"));

		HealthInfoDetailActivity detail = Robolectric.buildActivity(HealthInfoDetailActivity.class, open).setup().get();
		View page = detail.getWindow().getDecorView();
		// The detail page loads from the id and type in its intent, and its title is awaited
		// before any field is read.
		waitFor(() -> text(page, R.id.tv_title).length() > 0);
		assertEquals("高血压要少吃哪些食物", text(page, R.id.tv_title));
		assertEquals("营养之家", text(page, R.id.tv_docname));
		assertEquals("1205", text(page, R.id.tv_viewCount));
		assertEquals("少吃咸菜、腊肉等高盐食物，每日食盐不超过六克。", text(page, R.id.tv_orderid).trim());
	}
}
