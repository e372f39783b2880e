/*
 * Checks the 安德坊 screens (header, orders, evaluations, follows, footprints, wallet and info pages)
 * by building each activity in Robolectric, logging in through the real login screen and comparing
 * the texts the screens and list rows show. Server answers arrive later, so checks on them are
 * awaited with waitFor; rows are read by asking the list's own adapter for fresh views. Results
 * are forwarded to parent screens by hand with receiveResult, and pullUp fakes the touch gesture
 * that loads a list's next page. Some tests change server state with setToday or stop, or a static
 * PayTask field, and rely on that change later in the same test.
 */
package com.alralio.yard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.Fragment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.alipay.sdk.app.PayTask;
import com.alralio.yard.activity.*;
import com.alralio.yard.refresh.RefreshListviewLayout;
import com.alralio.yard.fragment.AnDeFragment;

/** 安德坊 jobs, driven through the screens against the stub server as seed user 1. */
public class AnDeJobsTest extends AppTestBase {
	/**
	 * Indexed by month minus one, so month 3 gives 三月.
	 */
	private static final String[] MONTHS = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
	private static final int NAME = R.id.order_listview_item_yardname, STATE = R.id.order_listview_item_orderstate;
	private static final int TITLE = R.id.footprint_listview_item_title, PRICE = R.id.wallet_listview_item_prices;
	/**
	 * Header fields in the order texts() joins them, so the logged-out header reads 登录 | 0 | 0 | 0
	 * | 0 | 0.
	 */
	private static final int[] HEADER = { R.id.fragment_ande_username, R.id.fragment_ande_integral, R.id.fragment_ande_focuson,
			R.id.fragment_ande_balance, R.id.fragment_ande_histoty_consume, R.id.fragment_ande_integral_consume };

	// Header logged out and logged in, every entry, refresh after a child screen returns.
	@Test
	public void header() {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.main_ande_layout);
		waitFor(() -> "登录 | 0 | 0 | 0 | 0 | 0".equals(texts(main, HEADER)));
		int[] entries = { R.id.fragment_ande_userhead, R.id.fragment_ande_integral_layout_ss, R.id.fragment_ande_integral_layout,
				R.id.fragment_ande_focuson_layout_ss, R.id.fragment_ande_balance_layout, R.id.fragment_ande_history_layout,
				R.id.fragment_ande_wallet, R.id.fragment_ande_order, R.id.fragment_ande_footprint, R.id.fragment_ande_evaluation };
		// Each entry must send a logged-out user to Login; next() takes the started intent off the
		// queue so each pass sees only its own.
		for (int id : entries) {
			click(main, id);
			assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		}
		// Settings opens even when logged out.
		click(main, R.id.fragment_ande_setting);
		assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());

		click(main, R.id.fragment_ande_userhead);
		// The same for-result intent starts Login and is then handed back with receiveResult.
		Intent toLogin = forResult(main);
		login(toLogin);
		shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, new Intent());
		// After the result the header reloads with the user's values in HEADER order.
		waitFor(() -> "小院客 | 7460 | 6 | ¥1950 | ¥7660 | 200".equals(texts(main, HEADER)));

		click(main, R.id.fragment_ande_setting);
		Intent toSetting = forResult(main);
		SettingActivity setting = start(SettingActivity.class, toSetting);
		click(setting, R.id.setting_about_edit); // 退出登录
		// Forwarding the logout result resets the header at once, without a wait.
		shadowOf(main).receiveResult(toSetting, shadowOf(setting).getResultCode(), new Intent());
		assertEquals("登录 | 0 | 0 | 0 | 0 | 0", texts(main, HEADER));
	}

	// A 安德坊 left before the user data answers drops the answer.
	@Test
	public void headerLeftBeforeAnswer() {
		login(null);
		MainActivity main = start(MainActivity.class, null);
		settle();
		Fragment ande = null;
		// Keeps the last AnDeFragment found; if there is none ande stays null and the next call
		// fails.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			ande = f instanceof AnDeFragment ? f : ande;
		}
		ande.onActivityResult(7, Activity.RESULT_OK, null); // back from a child screen: the header asks again
		// commitNow detaches the fragment while its request is still out; settle then delivers the
		// answer, which must be dropped without failing, and getActivity confirms the fragment is
		// gone.
		main.getSupportFragmentManager().beginTransaction().remove(ande).commitNow();
		settle();
		assertNull(ande.getActivity());
	}

	// Both tabs paged with the row fields; 取消 asks, cancels and drops the row; 支付 opens payment.
	@Test
	public void orderList() {
		login(null);
		OrderListActivity a = start(OrderListActivity.class, null);
		ListView lv = list(a, R.id.order_listview);
		waitFor(() -> count(lv) == 5);
		View yanqi = row(lv, find(lv, NAME, "雁栖湖畔"));
		// Order codes are YD followed by twelve digits, and the check-in day is five days after
		// the server's today.
		assertTrue(text(yanqi, R.id.order_listview_item_ordercode).matches("YD\\d{12}"));
		assertEquals("北京市怀柔区雁栖镇柏崖厂村21号 | " + server.today().plusDays(5) + " | ￥640元 | 待入住", texts(yanqi,
				R.id.order_listview_item_address, R.id.order_listview_item_time, R.id.order_listview_item_price, STATE));
		View longjing = row(lv, find(lv, NAME, "龙井茶舍"));
		assertEquals("待支付", text(longjing, STATE));
		// Cancel first asks in a dialog; only its submit sends the cancel, after which the row
		// leaves the list and the dialog closes.
		click(longjing, R.id.order_listview_item_cancle);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定要取消订单吗？", text(ask.findViewById(R.id.message_remind_message)));
		ask.findViewById(R.id.message_remind_submit).performClick();
		waitFor(() -> count(lv) == 4 && !ask.isShowing() && find(lv, NAME, "龙井茶舍") < 0);
		// Paying an unpaid order opens the payment screen with its yard and price.
		click(row(lv, find(lv, NAME, "后海人家")), R.id.order_listview_item_pay);
		PaymentActivity pay = start(PaymentActivity.class, next(a));
		assertEquals("后海人家 | ￥1040元", texts(pay, R.id.payment_yard, R.id.payment_price));

		click(a, R.id.order_finised); // now ten finished orders, the cancelled one among them
		// A known row of the finished tab marks that the new list has loaded; pulling up then adds
		// the second page, ten in all.
		waitFor(() -> count(lv) == 5 && find(lv, NAME, "天目竹居") >= 0);
		pullUp(a, R.id.order_swipelayout, lv);
		waitFor(() -> count(lv) == 10);
		assertEquals("已取消", text(row(lv, find(lv, NAME, "龙井茶舍")), STATE));
		assertTrue(find(lv, STATE, "超时未支付取消") >= 0 && find(lv, STATE, "已完成") >= 0);

		server.setToday(server.today().plusDays(5).toString()); // 雁栖湖畔's check-in day: its state moves on
		// A fresh list reads the order again against the moved day.
		ListView later = list(start(OrderListActivity.class, null), R.id.order_listview);
		waitFor(() -> find(later, NAME, "雁栖湖畔") >= 0);
		assertEquals("已入住", text(row(later, find(later, NAME, "雁栖湖畔")), STATE));
	}

	// 评价 on a 待评价 order is saved; it is 已完成, in 我的评价 and the yard's comments; rate and count change.
	@Test
	public void evaluateOrderAndMyEvaluations() {
		login(null);
		OrderListActivity a = start(OrderListActivity.class, null);
		ListView lv = list(a, R.id.order_listview);
		// The first page holds five orders; 八达岭农家 arrives with the second page as the sixth.
		waitFor(() -> count(lv) == 5);
		pullUp(a, R.id.order_swipelayout, lv);
		waitFor(() -> count(lv) == 6);
		View badaling = row(lv, find(lv, NAME, "八达岭农家"));
		assertEquals("待评价", text(badaling, STATE));
		// The details intent is kept to open a fresh details screen after evaluating.
		badaling.performClick();
		Intent toDetails = next(a);
		OrderDetailsActivity before = start(OrderDetailsActivity.class, toDetails);
		// Before any evaluation the yard shows 0% good ratings and 0 reviews.
		waitFor(() -> "0%好评 | 0点评".equals(text(before, R.id.order_details_orther)));

		click(badaling, R.id.order_listview_item_evaluation);
		// The evaluation screen starts later, so its intent is awaited with peek before being
		// taken.
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent toPost = forResult(a);
		PostEvaluationActivity post = start(PostEvaluationActivity.class, toPost);
		assertEquals("八达岭农家", text(post, R.id.post_evaluation_title));
		// An empty message is refused with a toast before any request.
		click(post, R.id.post_evaluation_submit);
		assertEquals("请输入评价内容！", ShadowToast.getTextOfLatestToast());
		((RatingBar) post.findViewById(R.id.post_evaluation_ratingbar)).setRating(4);
		((EditText) post.findViewById(R.id.post_evaluation_message)).setText("大炕很暖和，农家菜地道。");
		click(post, R.id.post_evaluation_submit);
		waitFor(post::isFinishing);
		// The forwarded result reloads the list, which drops the evaluated order and leaves five.
		shadowOf(a).receiveResult(toPost, shadowOf(post).getResultCode(), new Intent());
		waitFor(() -> count(lv) == 5 && find(lv, NAME, "八达岭农家") < 0);

		// Reusing the details intent shows the order 已完成 and the yard at 100% from its one review.
		OrderDetailsActivity after = start(OrderDetailsActivity.class, toDetails);
		waitFor(() -> "已完成".equals(text(after, R.id.order_details_payment_state)));
		assertEquals("100%好评 | 1点评", text(after, R.id.order_details_orther));
		// 我的评价: paged, newest first, with month and day, stars and pictures.
		EvaluationActivity mine = start(EvaluationActivity.class, null);
		ListView ev = list(mine, R.id.evaluation_listview);
		waitFor(() -> count(ev) == 5);
		assertEquals("八达岭农家 | 大炕很暖和，农家菜地道。", texts(row(ev, 0), TITLE, R.id.footprint_listview_item_message));
		assertEquals(4f, stars(row(ev, 0)), 0f);
		// Row 0 is today's new evaluation, row 1 dates from 28 days earlier.
		assertMonthDay(row(ev, 0), server.today());
		assertMonthDay(row(ev, 1), server.today().minusDays(28));
		// Pulling up brings the total to seven; the last row has five stars and two pictures in
		// its grid.
		pullUp(mine, R.id.evaluation_swipelayout, ev);
		waitFor(() -> count(ev) == 7);
		assertEquals("槐荫小院 | 5.0 | 2", text(row(ev, 6), TITLE) + " | " + stars(row(ev, 6)) + " | "
				+ ((GridView) row(ev, 6).findViewById(R.id.footprint_listview_item_gridview)).getAdapter().getCount());
		// 八达岭农家 is yard 6 in the seed; the extras are the ones YardDetailActivity passes.
		ListView cl = list(start(CommentListActivity.class, new Intent().putExtra("yardId", 6L).putExtra("rate", 1)), R.id.comment_listview);
		// The yard's one comment shows the nickname, a 4星 label from the rating and the text.
		waitFor(() -> count(cl) == 1);
		assertEquals("小院客 | 4星 | 大炕很暖和，农家菜地道。", texts(row(cl, 0),
				R.id.comment_listview_item_name, R.id.comment_listview_item_star, R.id.comment_listview_item_message));
	}

	// Every field and the rooms of a single-rent order; 退款 of a paid order; the refusal for an unpaid one.
	@Test
	public void orderDetailsAndRefund() {
		login(null);
		OrderListActivity a = start(OrderListActivity.class, null);
		ListView lv = list(a, R.id.order_listview);
		waitFor(() -> count(lv) == 5);
		// 雁栖湖畔 is paid and not yet checked in, so it can be refunded.
		View yanqi = row(lv, find(lv, NAME, "雁栖湖畔"));
		yanqi.performClick();
		Intent toDetails = next(a);
		OrderDetailsActivity d = start(OrderDetailsActivity.class, toDetails);
		waitFor(() -> "雁栖湖畔".equals(text(d, R.id.order_details_yardname)));
		// Check-in is five days after today and leaving seven, so the stay is 共2晚; the empty note
		// leaves two separators side by side.
		String in = server.today().plusDays(5).toString(), out = server.today().plusDays(7).toString();
		assertEquals("湖畔别院 | 湖畔温泉别院 | 温泉 停车 WiFi | 0%好评 | 0点评 | 0.0 | " + in + " | " + out + " | 最晚到达时间：" + out
				+ " | 共2晚 | " + text(yanqi, R.id.order_listview_item_ordercode) + " | " + in + "至" + out + " | 待入住 | 2人 | 13800138000 |  | 否",
				texts(d, R.id.order_details_message, R.id.order_details_orther, R.id.order_details_score, R.id.order_details_checkin_time,
						R.id.order_details_leave_time, R.id.order_details_last_time, R.id.order_details_night_num,
						R.id.order_details_ordercode, R.id.order_details_ordertime, R.id.order_details_payment_state,
						R.id.order_details_personal_num, R.id.order_details_telphone, R.id.order_details_note, R.id.order_details_room_flag));
		assertEquals(1f, ((RatingBar) d.findViewById(R.id.order_details_ratingbar)).getRating(), 0f);
		ListView rooms = list(d, R.id.room_information_listview);
		assertEquals(1, count(rooms));
		// One 大床房 at 320 per room over two nights matches the order's ￥640.
		assertEquals("大床房 | 320元/间 | 1间", texts(row(rooms, 0),
				R.id.room_listview_item_name, R.id.room_listview_item_price, R.id.room_listview_item_number));

		// Refunding a paid order finishes details and opens the refund screen.
		click(d, R.id.order_details_refund);
		waitFor(d::isFinishing);
		Intent refund = next(d);
		assertEquals(RefundActivity.class.getName(), refund.getComponent().getClassName());
		start(RefundActivity.class, refund);
		// Reopened details show the order cancelled and no refund button.
		OrderDetailsActivity again = start(OrderDetailsActivity.class, toDetails);
		waitFor(() -> "已取消".equals(text(again, R.id.order_details_payment_state)));
		assertEquals(View.GONE, again.findViewById(R.id.order_details_refund).getVisibility());
		WalletActivity wallet = start(WalletActivity.class, null);
		waitFor(() -> "¥2590".equals(text(wallet, R.id.wallet_price))); // 1950 + the 640 refunded

		// lv still shows the first order tab, where the unpaid 后海人家 row is.
		row(lv, find(lv, NAME, "后海人家")).performClick();
		OrderDetailsActivity unpaid = start(OrderDetailsActivity.class, next(a));
		waitFor(() -> "待支付".equals(text(unpaid, R.id.order_details_payment_state)));
		// An unpaid order's refund is refused with a toast and details stays open.
		click(unpaid, R.id.order_details_refund);
		waitFor(() -> "订单尚未支付，无需退款".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unpaid.isFinishing());
	}

	// Followed yards, paged; the follow icon unfollows and drops the row; the header count follows.
	@Test
	public void follows() throws Exception {
		login(null);
		MainActivity main = start(MainActivity.class, null);
		waitFor(() -> "6".equals(text(main, R.id.fragment_ande_focuson)));
		click(main, R.id.fragment_ande_focuson_layout_ss);
		Intent toFocus = forResult(main);
		FocusListActivity a = start(FocusListActivity.class, toFocus);
		ListView lv = list(a, R.id.focus_listview);
		// Five on the first page, six after pulling up; row 0 was followed two days ago.
		waitFor(() -> count(lv) == 5);
		pullUp(a, R.id.focus_swipelayout, lv);
		waitFor(() -> count(lv) == 6);
		assertEquals("西溪水居", text(row(lv, 0), TITLE));
		assertMonthDay(row(lv, 0), server.today().minusDays(2));
		// Unfollowing drops the row once the server answers, moving 龙井茶舍 to the top.
		click(row(lv, 0), R.id.footprint_listview_item_focus);
		waitFor(() -> count(lv) == 5 && "龙井茶舍".equals(text(row(lv, 0), TITLE)));
		// Back sets a result; forwarding it makes the header reload its count, now five.
		click(a, R.id.focus_back);
		shadowOf(main).receiveResult(toFocus, shadowOf(a).getResultCode(), new Intent());
		waitFor(() -> "5".equals(text(main, R.id.fragment_ande_focuson)));
		ListView lv2 = list(start(FocusListActivity.class, null), R.id.focus_listview);
		waitFor(() -> count(lv2) == 5 && "龙井茶舍".equals(text(row(lv2, 0), TITLE)));
		// two rows unfollowed before either answer: each answer drops its own row
		String third = text(row(lv2, 2), TITLE);
		// Rows A, B, C: unfollowing A then B must leave C on top; removing by positions taken
		// before either removal would drop C and leave B.
		click(row(lv2, 0), R.id.footprint_listview_item_focus);
		while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10); // the first answer is queued first
		// The second click comes while the first answer is still queued on the main looper, so
		// both requests are out before either answer is handled.
		click(row(lv2, 1), R.id.footprint_listview_item_focus);
		waitFor(() -> count(lv2) == 3);
		assertEquals(third, text(row(lv2, 0), TITLE));
	}

	// Footprints with their dates, paged; share hands the app's link to the share stand-in.
	@Test
	public void footprintsAndShare() {
		login(null);
		FootPrightActivity a = start(FootPrightActivity.class, null);
		ListView lv = list(a, R.id.footprint_listview);
		waitFor(() -> count(lv) == 5);
		assertEquals("古北水镇院", text(row(lv, 0), TITLE));
		// The first footprint is yesterday's.
		assertMonthDay(row(lv, 0), server.today().minusDays(1));
		pullUp(a, R.id.footprint_swipelayout, lv);
		waitFor(() -> count(lv) == 8);
		click(row(lv, 7), R.id.footprint_listview_item_share);
		// Share starts a chooser wrapping an ACTION_SEND intent whose text ends with the server's
		// web index URL.
		Intent chooser = next(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("小院", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("一院一世界 " + Constant.HTTP_URL + "/gd/web/index", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	// Balance; 明细 lists the four kinds, paged; 充值 refuses 0, stays unpaid, and once paid credits the wallet.
	@Test
	public void walletDetailAndTopUp() throws Exception {
		login(null);
		WalletActivity wallet = start(WalletActivity.class, null);
		waitFor(() -> "¥1950".equals(text(wallet, R.id.wallet_price)));
		click(wallet, R.id.wallet_detail);
		WalletDetailActivity detail = start(WalletDetailActivity.class, next(wallet));
		ListView lv = list(detail, R.id.wallet_detail_listview);
		waitFor(() -> count(lv) == 5);
		// The all tab's first row is a 消费 record; pulling up brings it to ten.
		assertEquals("消费", text(row(lv, 0), R.id.wallet_listview_item_title));
		pullUp(detail, R.id.wallet_detail_swipelayout, lv);
		waitFor(() -> count(lv) == 10);
		int[] radios = { R.id.wallet_detail_radio2, R.id.wallet_detail_radio3, R.id.wallet_detail_radio4 };
		String[] titles = { "充值", "提现", "获赠" };
		for (int i = 0; i < radios.length; i++) {
			String title = titles[i];
			// Each radio reloads with five rows whose first carries the tab's title, with a minus
			// sign only for 提现.
			click(detail, radios[i]);
			waitFor(() -> count(lv) == 5 && title.equals(text(row(lv, 0), R.id.wallet_listview_item_title)));
			assertEquals(title.equals("提现") ? "-" : "+", text(row(lv, 0), PRICE).substring(0, 1)); // a withdrawal takes money out
		}
		assertEquals("+  ¥ 250", text(row(lv, 0), PRICE)); // the refund of 富春江舍

		click(wallet, R.id.wallet_top_up);
		TopUpActivity topUp = start(TopUpActivity.class, next(wallet));
		// Toasts are reset before each try; "" and "0" must raise 充值金额不能为0 and "300" must not: for
		// "0" both sides are false, for "300" both true.
		for (String amount : new String[] { "", "0", "300" }) {
			((EditText) topUp.findViewById(R.id.top_up_amount)).setText(amount);
			ShadowToast.reset();
			click(topUp, R.id.top_up_submit);
			assertEquals(amount.equals("300"), !"充值金额不能为0".equals(ShadowToast.getTextOfLatestToast()));
		}
		// Only the accepted amount finishes the top-up screen and opens payment, with the wallet
		// option hidden.
		waitFor(topUp::isFinishing);
		PaymentActivity pay = start(PaymentActivity.class, next(topUp));
		assertEquals("账户充值 | 300元", texts(pay, R.id.payment_title, R.id.payment_home_num));
		assertEquals(View.GONE, pay.findViewById(R.id.payment_radio_wallet).getVisibility());
		// With PayTask's default result the payment is reported 未完成 and the balance stays ¥1950.
		click(pay, R.id.payment_next);
		waitFor(() -> "支付未完成".equals(text(pay, R.id.pay_result_title)));
		WalletActivity unpaid = start(WalletActivity.class, null);
		waitFor(() -> "¥1950".equals(text(unpaid, R.id.wallet_price)));

		// resultStatus is a static field set by reflection; finally restores the saved value so a
		// failed wait cannot carry the change into later tests.
		Field status = PayTask.class.getDeclaredField("resultStatus");
		status.setAccessible(true);
		Object saved = status.get(null);
		try {
			status.set(null, "9000");
			click(pay, R.id.payment_next);
			waitFor(() -> "支付成功".equals(text(pay, R.id.pay_result_title)));
		} finally {
			status.set(null, saved);
		}
		WalletActivity paid = start(WalletActivity.class, null);
		// 1950 plus the 300 top-up gives ¥2250.
		waitFor(() -> "¥2250".equals(text(paid, R.id.wallet_price)));
		// The detail screen built earlier reloads the 充值 tab, whose newest row is today's 300.
		click(detail, R.id.wallet_detail_radio2);
		waitFor(() -> "+  ¥ 300".equals(text(row(lv, 0), PRICE)));
		assertTrue(text(row(lv, 0), R.id.wallet_listview_item_time).startsWith(server.today().toString()));
	}

	// 提现 lists paid top-ups, withdraws one the balance covers and refuses one it does not.
	@Test
	public void withdrawal() {
		login(null);
		WalletActivity wallet = start(WalletActivity.class, null);
		waitFor(() -> "¥1950".equals(text(wallet, R.id.wallet_price)));
		click(wallet, R.id.wallet_submit);
		Intent toWithdraw = forResult(wallet);
		WithDrawalActivity w = start(WithDrawalActivity.class, toWithdraw);
		ListView lv = list(w, R.id.withdrawal_listview);
		// The withdrawal screen lists three paid top-ups.
		waitFor(() -> count(lv) == 3);
		assertEquals("+ ¥2000 | + ¥500", text(row(lv, 0), PRICE) + " | " + text(row(lv, 2), PRICE));
		// 2000 exceeds the 1950 balance, so the first row only shows a refusal dialog.
		row(lv, 0).performClick();
		assertEquals("您的账户金额不足,无法提现", text(ShadowDialog.getLatestDialog().findViewById(R.id.editor_dialog_message)));
		// 500 fits: its dialog names the amount, and submit withdraws it and drops the row.
		row(lv, 2).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您的提现金额是 ¥500", text(ask.findViewById(R.id.message_remind_message)));
		ask.findViewById(R.id.message_remind_submit).performClick();
		waitFor(() -> count(lv) == 2);
		assertEquals("提现成功！请您注意查收！", ShadowToast.getTextOfLatestToast());

		click(w, R.id.withdrawal_back);
		shadowOf(wallet).receiveResult(toWithdraw, shadowOf(w).getResultCode(), new Intent());
		// The balance then reads 1950 minus 500.
		waitFor(() -> "¥1450".equals(text(wallet, R.id.wallet_price)));
		WalletDetailActivity detail = start(WalletDetailActivity.class, null);
		ListView records = list(detail, R.id.wallet_detail_listview);
		waitFor(() -> count(records) == 5);
		click(detail, R.id.wallet_detail_radio3);
		// The 提现 tab's newest row is today's withdrawal of 500 with a minus sign.
		waitFor(() -> count(records) == 5 && "提现 | -  ¥ 500".equals(texts(row(records, 0), R.id.wallet_listview_item_title, PRICE)));
		assertTrue(text(row(records, 0), R.id.wallet_listview_item_time).startsWith(server.today().toString()));
	}

	// The points page for this user, the help page, the about page; MessageActivity opens.
	@Test
	public void pointsHelpAboutMessage() throws Exception {
		login(null);
		IntegralActivity points = start(IntegralActivity.class, null);
		// The points URL carries user id 1; fetching it shows the same 7460 as the header.
		String url = shadowOf((WebView) points.findViewById(R.id.integral_webview)).getLastLoadedUrl();
		assertEquals(Constant.HTTP_URL + "/gd/app/user/integral?user_id=1", url);
		assertTrue(get(url).contains("当前积分：<b id=\"score\">7460</b>"));

		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.setting_about_fackback);
		FeedBackActivity help = start(FeedBackActivity.class, next(setting));
		String helpUrl = shadowOf((WebView) help.findViewById(R.id.feedback_webview)).getLastLoadedUrl();
		assertEquals(Constant.HTTP_URL + "/gd/app/user/help", helpUrl);
		// The help page is fetched directly to check its title.
		assertTrue(get(helpUrl).contains("<title>帮助与反馈</title>"));
		click(setting, R.id.setting_about_us);
		AboutUsActivity about = start(AboutUsActivity.class, next(setting));
		assertTrue(text(about, R.id.textView1).startsWith("小院"));
		// The about screen's back finishes it at once.
		click(about, R.id.about_us_back);
		assertTrue(about.isFinishing());

		assertFalse(start(MessageActivity.class, null).isFinishing());
	}

	// A page load lost on the network stops the spinner and the load-more footer of each list.
	@Test
	public void pagedListsAfterNetworkFailure() {
		login(null);
		Class<?>[] screens = { OrderListActivity.class, EvaluationActivity.class, FocusListActivity.class, FootPrightActivity.class,
				WalletDetailActivity.class };
		int[][] ids = { { R.id.order_swipelayout, R.id.order_listview }, { R.id.evaluation_swipelayout, R.id.evaluation_listview },
				{ R.id.focus_swipelayout, R.id.focus_listview }, { R.id.footprint_swipelayout, R.id.footprint_listview },
				{ R.id.wallet_detail_swipelayout, R.id.wallet_detail_listview } };
		Activity[] started = new Activity[screens.length];
		// Each screen first loads its five-row page while the server is up.
		for (int i = 0; i < screens.length; i++) {
			started[i] = start(screens[i].asSubclass(Activity.class), null);
			ListView lv = list(started[i], ids[i][1]);
			waitFor(() -> count(lv) == 5);
		}
		server.stop();
		for (int i = 0; i < screens.length; i++) {
			ListView lv = list(started[i], ids[i][1]);
			RefreshListviewLayout layout = (RefreshListviewLayout) started[i].findViewById(ids[i][0]);
			// The pull-up starts loading more and adds the footer; the failed load must remove it.
			pullUp(started[i], ids[i][0], lv);
			assertEquals(1, lv.getFooterViewsCount());
			layout.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) started[i]).onRefresh();
			waitFor(() -> lv.getFooterViewsCount() == 0 && !layout.isRefreshing());
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Logs user 1 in through the login screen (started with the given intent, or on its own). */
	private static void login(Intent intent) {
		LoginActivity a = start(LoginActivity.class, intent);
		((EditText) a.findViewById(R.id.login_telphone)).setText("13800138000");
		((EditText) a.findViewById(R.id.login_password)).setText("123456");
		click(a, R.id.login_submit);
		// Only a successful login finishes the screen, so a refused one makes this wait fail.
		waitFor(a::isFinishing);
	}

	/** A pull-up gesture with the list's last row in view, which is what makes RefreshListviewLayout load more. */
	private static void pullUp(Activity a, int layoutId, ListView lv) {
		// Scrolls to the last row and idles 200 ms so the list is laid out with it in view before
		// the gesture.
		lv.setSelection(count(lv) - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View layout = a.findViewById(layoutId);
		// One finger drags upward from y 300 to 100 in two 100-pixel steps over 100 ms.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) { return Robolectric.buildActivity(type, intent).setup().get(); }
	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the next one.
	 */
	private static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }
	private static Intent forResult(Activity a) { return shadowOf(a).getNextStartedActivityForResult().intent; }
	private static void click(Activity a, int id) { a.findViewById(id).performClick(); }
	private static void click(View root, int id) { root.findViewById(id).performClick(); }
	private static ListView list(Activity a, int id) { return (ListView) a.findViewById(id); }

	private static ListAdapter adapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// A footer wraps the adapter in HeaderViewListAdapter; unwrapping keeps counts and rows to
		// data rows, without the load-more footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * No adapter yet counts as zero rows.
	 */
	private static int count(ListView lv) { return adapter(lv) == null ? 0 : adapter(lv).getCount(); }
	/** The row view the list's own adapter makes for position i, with its click listeners. */
	private static View row(ListView lv, int i) { return adapter(lv).getView(i, null, lv); }

	/**
	 * Builds each row in turn and returns the first index whose view has the text, or -1.
	 */
	private static int find(ListView lv, int id, String value) {
		for (int i = 0; i < count(lv); i++) {
			if (value.equals(text(row(lv, i), id))) return i;
		}
		return -1;
	}

	private static float stars(View row) { return ((RatingBar) row.findViewById(R.id.footprint_listview_item_ratingbar)).getRating(); }
	private static String text(View v) { return ((TextView) v).getText().toString(); }
	private static String text(View root, int id) { return text(root.findViewById(id)); }
	private static String text(Activity a, int id) { return text(a.findViewById(id)); }

	/** The texts of the given views, joined with " | ". */
	private static String texts(Object root, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			// root must be an Activity or a View; anything else fails the cast.
			View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
			b.append(b.length() > 0 ? " | " : "").append(text(v));
		}
		return b.toString();
	}

	private static void assertMonthDay(View row, LocalDate day) {
		assertEquals(MONTHS[day.getMonthValue() - 1], text(row, R.id.footprint_listview_item_month));
		// Day of month is two digits, so month 3 day 5 expects 三月 and 05.
		assertEquals(String.format("%02d", day.getDayOfMonth()), text(row, R.id.footprint_listview_item_day));
	}

	private static String get(String url) throws Exception {
		// Reads the whole response body as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
