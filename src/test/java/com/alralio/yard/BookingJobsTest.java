/*
 * Drives the yard detail, follow, comment, navigation, reservation, payment and calendar screens
 * end to end under Robolectric, against the fresh stub server the base class starts for each test.
 * Each test builds activities from intents, clicks their views, then polls with waitFor until the
 * server's answers reach the screen. When one screen would start another, the test reads the
 * started intent from the shadow and builds the next activity itself. Login results are handed
 * back with receiveResult, so the order of start, login and result delivery matters. Because every
 * test gets a new server, the expected prices, balances and counts all come from the same seed
 * data.
 */
package com.alralio.yard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alralio.yard.activity.CommentListActivity;
import com.alralio.yard.activity.FocusListActivity;
import com.alralio.yard.activity.LoginActivity;
import com.alralio.yard.activity.MainActivity;
import com.alralio.yard.activity.OrderDetailsActivity;
import com.alralio.yard.activity.PaymentActivity;
import com.alralio.yard.activity.ReservationActivity;
import com.alralio.yard.activity.WalletActivity;
import com.alralio.yard.activity.WalletDetailActivity;
import com.alralio.yard.activity.YardDetailActivity;
import com.alralio.yard.calendar.MyCalendarActivity;
import com.alralio.yard.calendar.MyCalendarCard;
import com.alralio.yard.entity.Comment;
import com.alralio.yard.entity.Order;
import com.alralio.yard.entity.Yard;
import com.alralio.yard.server.StubServer;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

/** Yard details, follow, all comments, navigation, reservation, payment and the calendar. */
public class BookingJobsTest extends AppTestBase {

	// 详情：文字、评分、房间、评论、地图标记和四个介绍对话框
	@Test
	public void detailsShowTheYard() {
		// detail() returns only after the yard name appears, so every field checked below comes
		// from the loaded yard.
		YardDetailActivity a = detail(1);
		assertEquals("槐荫小院", text(a, R.id.yard_details_yard_name));
		assertEquals("地址:北京市东城区南锣鼓巷雨儿胡同12号", text(a, R.id.yard_details_address));
		assertEquals("电话:010-64001001", text(a, R.id.yard_details_telphone));
		assertEquals("¥360 起", text(a, R.id.yard_details_price));
		assertEquals("4张", text(a, R.id.yard_details_image_num));
		// 7 条评价中 5 条四星以上：好评率 71 -> 四颗星、7.1 分
		assertEquals(4f, ((RatingBar) a.findViewById(R.id.yard_details_ratingBar)).getRating(), 0f);
		assertEquals("7.1", text(a, R.id.yard_details_score));
		assertEquals("百年老宅改造，院中一棵老槐树，夏日满院清凉。", text(a, R.id.yard_detail_data));
		assertEquals("老北京四合院，步行可到故宫", text(a, R.id.yard_detail_feature));
		assertEquals("WiFi 空调 早餐", text(a, R.id.yard_detail_facility));
		assertEquals("1080元", text(a, R.id.yard_detail_room_whole_price));
		ListView rooms = (ListView) a.findViewById(R.id.yard_detail_room_listview);
		assertEquals(2, rooms.getAdapter().getCount());
		assertEquals("正房大床", rowText(rooms, 0, R.id.room_listview_item_name));
		assertEquals("360元/间", rowText(rooms, 1, R.id.room_listview_item_price));
		assertEquals("查看全部7条评论 >>", text(a, R.id.yard_details_yard_more_comment));
		ListView comments = (ListView) a.findViewById(R.id.yard_details_comment_listview);
		assertEquals(3, comments.getAdapter().getCount());
		assertEquals("全家整租，住得很舒服。", rowText(comments, 0, R.id.comment_listview_item_message));
		// The map's first screen marker must sit on the yard's coordinates.
		Marker marker = ((MapView) a.findViewById(R.id.yard_details_mapview)).getMap().getMapScreenMarkers().get(0);
		assertEquals(39.9385, marker.getPosition().latitude, 1e-6);
		assertEquals(116.4039, marker.getPosition().longitude, 1e-6);

		// The button, title and message-start arrays are matched by index.
		int[] buttons = { R.id.yard_detail_order_introduce, R.id.yard_detail_payment_introduce,
				R.id.yard_detail_price_introduce, R.id.yard_detail_exit_introduce };
		String[] titles = { "预定介绍", "支付介绍", "价格介绍", "退订介绍" };
		String[] starts = { "请至少提前一天预订", "支持钱包余额和银行卡支付", "整租价格为整个小院每晚的价格", "入住前可申请退款" };
		for (int i = 0; i < 4; i++) {
			a.findViewById(buttons[i]).performClick();
			// The latest dialog is the one this click opened; dismissing it before the next click
			// makes each pass check its own dialog.
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals(titles[i], text(d.getWindow().getDecorView(), R.id.dialog_introduce_title));
			assertTrue(text(d.getWindow().getDecorView(), R.id.dialog_introduce_message).startsWith(starts[i]));
			d.dismiss();
		}
		// Yard 3 has no comments, so the more-comments link shows the empty text instead of a
		// count.
		assertEquals("暂无任何评论", text(detail(3), R.id.yard_details_yard_more_comment));
	}

	// 关注：未登录去登录；登录后关注/取消关注，关注列表和关注数随之变化
	@Test
	public void followTogglesAndListsAgree() {
		YardDetailActivity a = detail(5);
		a.findViewById(R.id.yard_details_guanzhu).performClick();
		// While logged out, the follow click starts LoginActivity instead of sending a follow
		// request.
		Intent toLogin = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		Activity l = login(toLogin, "13900139000", "654321"); // seed user 2 follows 古北水镇院
		// Hands LoginActivity's result to the detail page as if returning from it; the page then
		// reloads the follow state for that user.
		shadowOf(a).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(l).getResultIntent());
		// The lambda needs an effectively final copy, because a is reassigned below.
		YardDetailActivity page = a;
		waitFor(() -> "已关注".equals(text(page, R.id.yard_details_guanzhu)));

		// Logs in as 13800138000; from here on the pages show this user's follows, which do not
		// yet include yard 5.
		login();
		a = detail(5);
		assertEquals("关注", text(a, R.id.yard_details_guanzhu));
		a.findViewById(R.id.yard_details_guanzhu).performClick();
		// Following is a server request, so the test waits for its toast before checking the
		// button.
		waitFor(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已关注", text(a, R.id.yard_details_guanzhu));
		assertEquals("古北水镇院", firstFollow());
		// The follow count on the main tab goes up to 7 after this follow and back to 6 after the
		// unfollow.
		followCount("7");
		// A freshly loaded detail page also reads 已关注, so the state comes from the server and not
		// only from the button that was clicked.
		assertEquals("已关注", text(detail(5), R.id.yard_details_guanzhu));

		// a is still the page where the follow was made, so this click unfollows.
		a.findViewById(R.id.yard_details_guanzhu).performClick();
		waitFor(() -> "取消关注！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注", text(a, R.id.yard_details_guanzhu));
		// The list still has entries (firstFollow waits for at least one), but the newest is no
		// longer this yard.
		assertFalse("古北水镇院".equals(firstFollow()));
		followCount("6");
	}

	// 全部评论：打开该院子的评论列表，上拉加载下一页
	@Test
	public void allCommentsArePaged() {
		YardDetailActivity a = detail(1);
		a.findViewById(R.id.yard_details_yard_more_comment).performClick();
		// Builds the comment list from the intent the detail page started.
		CommentListActivity c = Robolectric.buildActivity(CommentListActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) c.findViewById(R.id.comment_listview);
		// The first page holds exactly PAGE_SIZE rows of the yard's 7 comments.
		waitFor(() -> list.getAdapter().getCount() == StubServer.PAGE_SIZE);
		assertEquals("全部评论(7条)", text(c, R.id.comment_title));
		assertEquals("全家整租，住得很舒服。", ((Comment) list.getAdapter().getItem(0)).getCommentMessage());
		// Lets any request still in flight finish before the pull gesture.
		settle();
		View swipe = c.findViewById(R.id.comment_swipelayout);
		// Drags upward from y 400 to 100 on the swipe layout to ask for the next page.
		touch(swipe, MotionEvent.ACTION_DOWN, 100, 400);
		touch(swipe, MotionEvent.ACTION_MOVE, 100, 250);
		touch(swipe, MotionEvent.ACTION_UP, 100, 100);
		// Goes through rows() because a loading footer can wrap the adapter and change its count;
		// 7 means every comment is loaded.
		waitFor(() -> rows(list).getCount() == 7);
		assertEquals("胡同里难得的好院子。", ((Comment) rows(list).getItem(6)).getCommentMessage());
	}

	// 导航：点标记弹出地图选择；没有装地图应用时高德、百度都提示；取消关闭；装了高德时打开高德
	@Test
	public void markerOpensNavigationChoice() {
		YardDetailActivity a = detail(1);
		int[] ids = { R.id.select_map_pop_gaode, R.id.select_map_pop_baidu, R.id.select_map_pop_cancle };
		// The entry is null for cancel: toasts are reset before each click, so a cancel that shows
		// no toast leaves nothing to read.
		String[] toasts = { "对不起！您还没有安装高德地图手机客户端\n请安装完重试！", "对不起！您还没有安装百度地图手机客户端\n请安装完重试！", null };
		MapView map = (MapView) a.findViewById(R.id.yard_details_mapview);
		AMap aMap = map.getMap();
		// Converts the marker's position into screen pixels so the touches can land on it.
		Point p = aMap.getProjection().toScreenLocation(aMap.getMapScreenMarkers().get(0).getPosition());
		for (int i = 0; i < 3; i++) {
			// 标记图标立在坐标点上方，点图标中间
			touch(map, MotionEvent.ACTION_DOWN, p.x, p.y - 20);
			touch(map, MotionEvent.ACTION_UP, p.x, p.y - 20);
			// Runs the main looper so the tap is handled and the pop-up is shown before it is
			// read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			PopupWindow pop = latestPopup();
			ShadowToast.reset();
			pop.getContentView().findViewById(ids[i]).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertFalse(pop.isShowing());
			// While no map app is installed, none of the three choices starts an activity.
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		PackageInfo gaode = new PackageInfo();
		gaode.packageName = "com.autonavi.minimap";
		// Registers this package with the shadow package manager so the app sees the map app as
		// installed.
		shadowOf(a.getPackageManager()).installPackage(gaode);
		touch(map, MotionEvent.ACTION_DOWN, p.x, p.y - 20);
		touch(map, MotionEvent.ACTION_UP, p.x, p.y - 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		latestPopup().getContentView().findViewById(R.id.select_map_pop_gaode).performClick();
		// With it installed, the choice starts an intent whose data is an androidamap viewMap URI.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("androidamap://viewMap?"));
	}

	// 详情：离开后轮播不再翻页；详情没加载出来时点预订、评论、介绍什么也不做
	@Test
	public void pageLeftOrNotLoaded() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YardDetailActivity.class).putExtra("yardId", 1L);
		ActivityController<YardDetailActivity> left = Robolectric.buildActivity(YardDetailActivity.class, intent).setup();
		waitFor(() -> text(left.get(), R.id.yard_details_yard_name).length() > 0);
		ViewPager pager = (ViewPager) left.get().findViewById(R.id.yard_details_viewpager);
		// Takes the page through pause, stop and destroy; the page number is read after that.
		left.pause().stop().destroy();
		int page = pager.getCurrentItem();
		// Six seconds of looper time would turn the carousel if it still ran, so an unchanged page
		// means it stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertEquals(page, pager.getCurrentItem());

		// With the server down, the detail request fails and the page never gets its data.
		server.stop();
		YardDetailActivity a = Robolectric.buildActivity(YardDetailActivity.class, intent).setup().get();
		waitFor(() -> "请求网络失败！".equals(ShadowToast.getTextOfLatestToast()));
		for (int id : new int[] { R.id.yard_details_reservation, R.id.yard_details_yard_more_comment, R.id.yard_detail_order_introduce }) {
			a.findViewById(id).performClick();
		}
		// None of the three clicks started an activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// 预订：缺日期、姓名、电话的提示，未登录去登录，整租按整院价乘晚数下单后去支付
	@Test
	public void reservationChecksAndWholeRent() {
		ReservationActivity r = reservation(1);
		assertEquals("槐荫小院小院预订", text(r, R.id.reservation_title));
		r.findViewById(R.id.reservation_next).performClick();
		assertEquals("请选择入住日期！", ShadowToast.getTextOfLatestToast());
		// Only one day is chosen before 确定, so the calendar asks for both dates.
		r.findViewById(R.id.reservation_starttime).performClick();
		PopupWindow pop = latestPopup();
		MyCalendarCard card = find(pop.getContentView(), MyCalendarCard.class, null);
		card.showNextMonth();
		card.chooseDay(1);
		find(pop.getContentView(), Button.class, "确定").performClick();
		assertEquals("请选择入住和离开日期！", ShadowToast.getTextOfLatestToast());
		pop.dismiss();
		// The finish-time button opens the same calendar, and one pick fills both fields.
		String[] days = pickDates(r, R.id.reservation_finishtime, 1, 3);
		assertEquals(days[0], text(r, R.id.reservation_starttime));
		assertEquals(days[1], text(r, R.id.reservation_finishtime));
		r.findViewById(R.id.reservation_next).performClick();
		assertEquals("请填写联系人姓名！", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.reservation_name)).setText("王五");
		r.findViewById(R.id.reservation_next).performClick();
		assertEquals("请填写联系人电话！", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.reservation_telphone)).setText("13700137000");
		r.findViewById(R.id.reservation_next).performClick();
		// With a complete form but no login, 下一步 goes to login first.
		Intent toLogin = shadowOf(r).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		Activity l = login(toLogin, "13800138000", "123456");
		// Forwards login's result code and intent; the reservation then saves the order, and
		// next() picks up the payment screen.
		shadowOf(r).receiveResult(toLogin, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		PaymentActivity p = next(r);
		assertEquals("槐荫小院", text(p, R.id.payment_yard));
		assertEquals("3间", text(p, R.id.payment_home_num));
		// 1080 a night times 2 nights (the 1st to the 3rd) gives 2160.
		assertEquals("￥2160元", text(p, R.id.payment_price));
	}

	// 预订：单间按各房价乘间数（+/-）乘晚数；离店不晚于入住、超出间数时显示服务器的话
	@Test
	public void singleRentAndServerRefusals() {
		login();
		ReservationActivity r = reservation(1);
		// Switching to single rent shows the room list; settle lets it fill.
		r.findViewById(R.id.house_way_single_rent).performClick();
		settle();
		assertEquals(View.VISIBLE, r.findViewById(R.id.house_selecter_layout).getVisibility());
		ListView houses = (ListView) r.findViewById(R.id.home_listview);
		// The two row views are kept and clicked directly, so later counts are read from these
		// same views.
		View big = houses.getChildAt(0), twin = houses.getChildAt(1);
		assertEquals("480元/间", text(big, R.id.house_type_price));
		// Each pair is a row index and a button: add, add, clear on row 0 goes 0 → 1 → 2 → 1, and
		// two adds on row 1 give 2.
		int[][] clicks = { { 0, R.id.house_type_add_num }, { 0, R.id.house_type_add_num }, { 0, R.id.house_type_clear_num },
				{ 1, R.id.house_type_add_num }, { 1, R.id.house_type_add_num } };
		for (int[] click : clicks) {
			houses.getChildAt(click[0]).findViewById(click[1]).performClick();
			settle();
		}
		assertEquals("1", text(big, R.id.house_type_num));
		assertEquals("2", text(twin, R.id.house_type_num));
		// Rebinds row 1 into the view made for row 0, so a recycled row must show row 1's count
		// and not row 0's.
		assertEquals("2", text(rows(houses).getView(1, rows(houses).getView(0, null, houses), houses), R.id.house_type_num)); // a recycled row

		// The same day at both ends; the server refuses an arrival and departure on one date.
		pickDates(r, R.id.reservation_starttime, 4, 4);
		r.findViewById(R.id.reservation_next).performClick();
		waitFor(() -> "离店日期必须晚于入住日期".equals(ShadowToast.getTextOfLatestToast()));
		pickDates(r, R.id.reservation_starttime, 1, 3);
		// Raises 正房大床 to 2, one more than the server allows.
		big.findViewById(R.id.house_type_add_num).performClick();
		settle();
		r.findViewById(R.id.reservation_next).performClick();
		waitFor(() -> "正房大床最多可订1间".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(r).getNextStartedActivity());

		// Brings 正房大床 back to 1 so the order goes through.
		big.findViewById(R.id.house_type_clear_num).performClick();
		settle();
		PaymentActivity p = next(r);
		assertEquals("3间", text(p, R.id.payment_home_num));
		// 2 nights × (480 + 2 × 360) = 2400, where 360 is the second room's price shown on the
		// detail page.
		assertEquals("￥2400元", text(p, R.id.payment_price));
	}

	// 支付：余额够时用钱包付，余额减少、有消费记录、订单离开待支付
	@Test
	public void walletPaysTheOrder() {
		login();
		PaymentActivity p = bookWhole(1);
		assertEquals("￥1080元", text(p, R.id.payment_price));
		p.findViewById(R.id.payment_next).performClick();
		// Waits for the result title; the page then finishes with RESULT_OK.
		waitFor(() -> "支付成功".equals(text(p, R.id.pay_result_title)));
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

		WalletActivity w = Robolectric.buildActivity(WalletActivity.class).setup().get();
		// 870 is what remains after the 1080 debit, so the seeded wallet holds 1950.
		waitFor(() -> "¥870".equals(text(w, R.id.wallet_price)));
		WalletDetailActivity d = Robolectric.buildActivity(WalletDetailActivity.class).setup().get();
		final ListView records = (ListView) d.findViewById(R.id.wallet_detail_listview);
		waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() > 0);
		assertEquals("消费", rowText(records, 0, R.id.wallet_listview_item_title));
		assertEquals("-  ¥ 1080", rowText(records, 0, R.id.wallet_listview_item_prices));
		assertEquals("待确认", orderState(p));
	}

	// 支付：余额不足显示服务器的话；银行卡替身答未支付则订单仍待支付，切到已支付后订单已付
	@Test
	public void shortWalletAndCardChannel() throws Exception {
		login();
		// Two nights cost 2160, more than the 1950 the seeded wallet holds, so the wallet payment
		// is refused.
		PaymentActivity p = bookWhole(2);
		p.findViewById(R.id.payment_next).performClick();
		waitFor(() -> "余额不足，请选择其他支付方式".equals(text(p, R.id.pay_result_title)));
		assertEquals("余额不足，请选择其他支付方式", ShadowToast.getTextOfLatestToast());

		// Picks the other channel; with PayTask's resultStatus as it stands, the result is 支付未完成
		// at once and the order stays 待支付.
		p.findViewById(R.id.payment_radio_ali).performClick();
		p.findViewById(R.id.payment_next).performClick();
		assertEquals("支付未完成", text(p, R.id.pay_result_title));
		assertEquals("待支付", orderState(p));

		// Reads PayTask's static resultStatus by reflection so it can be changed and later
		// restored.
		Field status = Class.forName("com.alipay.sdk.app.PayTask").getDeclaredField("resultStatus");
		status.setAccessible(true);
		Object unpaid = status.get(null);
		try {
			// With this value, the next attempt ends in 支付成功.
			status.set(null, "9000");
			p.findViewById(R.id.payment_next).performClick();
			waitFor(() -> "支付成功".equals(text(p, R.id.pay_result_title)));
		} finally {
			// Restores the old value even if the wait fails, so a later test sees the same
			// starting state.
			status.set(null, unpaid);
		}
		assertEquals("待确认", orderState(p));
	}

	// 日历页：选两天后以 startTime、finishTime（年-月-日）返回
	@Test
	public void calendarReturnsTheRange() {
		MyCalendarActivity c = Robolectric.buildActivity(MyCalendarActivity.class).setup().get();
		MyCalendarCard card = (MyCalendarCard) c.findViewById(R.id.mycalendar_calendarcard);
		card.showNextMonth();
		// The first chosen day leaves the page open; only the second one finishes it with a
		// result.
		card.chooseDay(5);
		assertFalse(c.isFinishing());
		card.chooseDay(8);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		Intent result = shadowOf(c).getResultIntent();
		// The dates are built from the card's year and month fields and the day numbers, with no
		// zero padding.
		assertEquals(card.year + "-" + card.month + "-5", result.getStringExtra("startTime"));
		assertEquals(card.year + "-" + card.month + "-8", result.getStringExtra("finishTime"));
	}

	// ---------------------------------------------------------------- helpers

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The list's own adapter (without a loading footer). */
	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps a HeaderViewListAdapter so counts and items leave out any header or footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** What row `row` of the list shows in its view `id`. */
	private static String rowText(ListView list, int row, int id) {
		// Passes a null convertView, so the adapter inflates a fresh row that is never attached to
		// the list.
		return text(rows(list).getView(row, null, list), id);
	}

	private static YardDetailActivity detail(long yardId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YardDetailActivity.class).putExtra("yardId", yardId);
		final YardDetailActivity a = Robolectric.buildActivity(YardDetailActivity.class, intent).setup().get();
		// A non-empty yard name is the sign that the detail request has answered.
		waitFor(() -> text(a, R.id.yard_details_yard_name).length() > 0);
		return a;
	}

	/** Logs a seed user in through LoginActivity started with the given intent. */
	private static Activity login(Intent intent, String phone, String password) {
		Activity l = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) l.findViewById(R.id.login_telphone)).setText(phone);
		((EditText) l.findViewById(R.id.login_password)).setText(password);
		l.findViewById(R.id.login_submit).performClick();
		// LoginActivity finishes only after a successful login, so this waits for the server's
		// answer.
		waitFor(() -> l.isFinishing());
		return l;
	}

	private static void login() {
		login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "13800138000", "123456");
	}

	/** Opens the yard's details and, through 立即预订, its reservation screen. */
	private static ReservationActivity reservation(long yardId) {
		YardDetailActivity a = detail(yardId);
		a.findViewById(R.id.yard_details_reservation).performClick();
		return Robolectric.buildActivity(ReservationActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	private static PopupWindow latestPopup() {
		// Fails at once if the latest pop-up is not showing.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop;
	}

	/** Picks two days of next month in the calendar pop-up and submits; returns the two dates. */
	private static String[] pickDates(Activity a, int button, int from, int to) {
		a.findViewById(button).performClick();
		PopupWindow pop = latestPopup();
		MyCalendarCard card = find(pop.getContentView(), MyCalendarCard.class, null);
		// Moves to next month before choosing days, so both days fall in the month after the
		// current one.
		card.showNextMonth();
		card.chooseDay(from);
		card.chooseDay(to);
		find(pop.getContentView(), Button.class, "确定").performClick();
		settle();
		assertFalse(pop.isShowing());
		// Builds the expected strings the same way calendarReturnsTheRange checks the calendar's
		// output.
		String month = card.year + "-" + card.month + "-";
		return new String[] { month + from, month + to };
	}

	/** 下一步: the saved order opens PaymentActivity, which is started here. */
	private static PaymentActivity next(ReservationActivity r) {
		r.findViewById(R.id.reservation_next).performClick();
		// Peeks without taking the intent, so getNextStartedActivity below can still return it.
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		Intent intent = shadowOf(r).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
	}

	/** Whole rent of yard 1 (1080 a night) from the 1st of next month, for the given nights. */
	private static PaymentActivity bookWhole(int nights) {
		ReservationActivity r = reservation(1);
		pickDates(r, R.id.reservation_starttime, 1, 1 + nights);
		// The nights equal the day difference, so bookWhole(1) books one night and bookWhole(2)
		// books two.
		return next(r);
	}

	/** The state OrderDetailsActivity shows for the order being paid. */
	private static String orderState(PaymentActivity p) {
		// Uses the order's id, carried in the payment intent, to open a separate details page that
		// loads the current state from the server.
		Order order = (Order) p.getIntent().getSerializableExtra("order");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
				.putExtra("orderId", order.getOrderId());
		final Activity o = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		waitFor(() -> text(o, R.id.order_details_payment_state).length() > 0);
		return text(o, R.id.order_details_payment_state);
	}

	/** The newest yard in the follows list. */
	private static String firstFollow() {
		FocusListActivity f = Robolectric.buildActivity(FocusListActivity.class).setup().get();
		final ListView list = (ListView) f.findViewById(R.id.focus_listview);
		// Waits for at least one row; a user with no follows would make this time out.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return ((Yard) rows(list).getItem(0)).getYardName();
	}

	/** The 安德坊 tab shows the follow count from the server. */
	private static void followCount(String count) {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_ande_layout).performClick();
		// Opening the 安德坊 tab triggers the request that fills the follow count.
		waitFor(() -> count.equals(text(m, R.id.fragment_ande_focuson)));
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and event times are equal and the meta state is 0; each call dispatches a single
		// event straight to the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type, String label) {
		// Depth-first, returning the first match; a label may be given only for TextView types,
		// because it is compared through a TextView cast.
		if (type.isInstance(root) && (label == null || label.equals(((TextView) root).getText().toString()))) {
			return (T) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, label);
			if (found != null) {
				return found;
			}
		}
		// Returns null when nothing in the subtree matches, so callers that dereference the result
		// fail on a miss.
		return null;
	}
}
