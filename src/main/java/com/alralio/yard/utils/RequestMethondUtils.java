/*
 * Wraps each server endpoint as a static method that names the path, pairs every argument with its
 * form key and hands off to post. post queues the work on a shared pool of daemon threads. send
 * builds a UTF-8 form body, writes it and reads the reply text, and the parsed result is passed to
 * the main thread through a Handler on the main Looper. Callers never block, and they may touch
 * views from either callback.
 */
package com.alralio.yard.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.alralio.yard.Constant;

/**
 * 与服务器通信的全部请求。每个方法把参数以表单（UTF-8）POST 到 Constant.HTTP_URL 加上接口路径，
 * 在后台线程里发送，把返回的 JSON 交给 CallBack；回调总在主线程执行。
 * 只要返回体能解析成 JSON（包括 code 为 0 的拒绝）就调 onSuccess，网络或解析出错时调 onFailure。
 */
public class RequestMethondUtils {

	/** 请求结果回调，在主线程执行 */
	public interface CallBack {
		void onSuccess(JSONObject response);

		void onFailure();
	}

	/**
	 * Timeouts in milliseconds: 10 s to connect and 20 s to read; when either runs out, the
	 * exception ends the call in onFailure.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * A cached pool reuses idle threads and creates new ones when all are busy, so requests run
	 * side by side instead of queuing behind each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "RequestMethondUtils");
			// Daemon threads do not keep the process's JVM alive on their own.
			t.setDaemon(true);
			return t;
		}
	});

	// ---------------------------------------------------------------- 用户

	public static void userLogin(String phone, String password, CallBack callBack) {
		post("/gd/app/user/login", callBack, "phone", phone, "password", password);
	}

	/** type："1" 注册，"2" 找回密码 */
	public static void sendVerify(String phone, String type, CallBack callBack) {
		post("/gd/app/user/sendVerify", callBack, "phone", phone, "type", type);
	}

	public static void userRegister(String phone, String password, String code, CallBack callBack) {
		post("/gd/app/user/register", callBack, "phone", phone, "password", password, "code", code);
	}

	public static void retrievePassword(String phone, String password, String code, CallBack callBack) {
		post("/gd/app/user/retrievePassword", callBack, "phone", phone, "password", password, "code", code);
	}

	public static void setUserData(long userId, CallBack callBack) {
		// Posts only user_id to the userData path and delivers the profile to the callback;
		// nothing is written locally here.
		post("/gd/app/user/userData", callBack, "user_id", userId);
	}

	public static void saveUserData(long userId, String nickname, int gender, CallBack callBack) {
		// gender is sent as decimal text, so 1 becomes gender=1.
		post("/gd/app/user/saveUserData", callBack, "user_id", userId, "nickname", nickname, "gender", gender);
	}

	// ---------------------------------------------------------------- 小院

	public static void bannerList(CallBack callBack) {
		// Calls without fields send an empty body with a content length of 0.
		post("/gd/app/yard/bannerList", callBack);
	}

	public static void recommendYardList(CallBack callBack) {
		post("/gd/app/yard/recommendList", callBack);
	}

	public static void mapYardList(CallBack callBack) {
		post("/gd/app/yard/mapList", callBack);
	}

	/** sort：1/2 价格升/降，3/4 评价升/降，5/6 热度升/降，"" 不排序；热词参数为逗号分隔的列表 */
	public static void yardList(long userId, String sort, String custom, String privace, String area, String feature,
			String trait, String recomend, String page, CallBack callBack) {
		// Every argument is always sent: an empty sort or filter goes out as key= with an empty
		// value, and page is sent as the text passed in.
		post("/gd/app/yard/yardList", callBack, "user_id", userId, "sort", sort, "custom", custom, "privace", privace,
				"area", area, "feature", feature, "trait", trait, "recomend", recomend, "page", page);
	}

	public static void areaList(String cityName, CallBack callBack) {
		// city_name is percent-encoded as UTF-8, so a Chinese city name travels as %XX bytes.
		post("/gd/app/yard/areaList", callBack, "city_name", cityName);
	}

	public static void cityList(CallBack callBack) {
		post("/gd/app/yard/cityList", callBack);
	}

	public static void coopList(String page, CallBack callBack) {
		post("/gd/app/coop/coopList", callBack, "page", page);
	}

	public static void yardDetail(long userId, long yardId, CallBack callBack) {
		post("/gd/app/yard/yardDetail", callBack, "user_id", userId, "yard_id", yardId);
	}

	/** 关注/取消关注，data 为 1 表示已关注，0 表示未关注 */
	public static void addFocus(long userId, long yardId, CallBack callBack) {
		post("/gd/app/yard/addFocus", callBack, "user_id", userId, "yard_id", yardId);
	}

	public static void commentList(long yardId, int page, CallBack callBack) {
		// page is an int here and becomes decimal text, the same as the String page used by other
		// calls.
		post("/gd/app/yard/commentList", callBack, "yard_id", yardId, "page", page);
	}

	// ---------------------------------------------------------------- 订单

	/** houseType：1 整租，0 按房间；roomIds/roomNums 为逗号分隔且一一对应 */
	public static void saveOrder(long userId, long yardId, String startTime, String endTime, int houseType,
			String peopleNum, String name, String phone, String note, String roomIds, String roomNums,
			CallBack callBack) {
		// Both lists are sent as given, and the caller keeps them the same length and order; for
		// example, room_ids=3,7 with room_nums=1,2 pairs room 3 with 1 and room 7 with 2, and the
		// commas are encoded as %2C.
		post("/gd/app/order/saveOrder", callBack, "user_id", userId, "yard_id", yardId, "start_time", startTime,
				"end_time", endTime, "house_type", houseType, "people_num", peopleNum, "name", name, "phone", phone,
				"note", note, "room_ids", roomIds, "room_nums", roomNums);
	}

	/** type：1 进行中，2 已完成 */
	public static void orderList(long userId, int type, int page, CallBack callBack) {
		post("/gd/app/order/orderList", callBack, "user_id", userId, "type", type, "page", page);
	}

	public static void orderDetails(long orderId, CallBack callBack) {
		post("/gd/app/order/orderDetails", callBack, "order_id", orderId);
	}

	public static void changeOrderState(long orderId, int state, CallBack callBack) {
		// state goes out as decimal text; its meaning is set by the server.
		post("/gd/app/order/changeState", callBack, "order_id", orderId, "state", state);
	}

	public static void refundData(long orderId, CallBack callBack) {
		post("/gd/app/order/refund", callBack, "order_id", orderId);
	}

	public static void walletPay(long userId, long orderId, CallBack callBack) {
		post("/gd/app/order/walletPay", callBack, "user_id", userId, "order_id", orderId);
	}

	public static void paySuccess(long orderId, CallBack callBack) {
		post("/gd/app/order/paySuccess", callBack, "order_id", orderId);
	}

	public static void postEvaluation(long userId, long orderId, int starLevel, String message, CallBack callBack) {
		// message is percent-encoded, so free text containing & or = cannot split the form into
		// extra fields.
		post("/gd/app/order/postEvaluation", callBack, "user_id", userId, "order_id", orderId, "star_level", starLevel,
				"message", message);
	}

	// ---------------------------------------------------------------- 安德坊

	public static void evaluationList(long userId, int page, CallBack callBack) {
		post("/gd/app/user/evaluationList", callBack, "user_id", userId, "page", page);
	}

	public static void focusList(long userId, int page, CallBack callBack) {
		post("/gd/app/user/focusList", callBack, "user_id", userId, "page", page);
	}

	public static void footPrightList(long userId, int page, CallBack callBack) {
		// The same user_id and page pairing as focusList and evaluationList, sent to the footList
		// path.
		post("/gd/app/user/footList", callBack, "user_id", userId, "page", page);
	}

	// ---------------------------------------------------------------- 钱包

	/** type：1 消费，2 获赠，3 充值，4 提现 */
	public static void wallerDeatil(long userId, int type, int page, CallBack callBack) {
		post("/gd/app/wallet/detail", callBack, "user_id", userId, "type", type, "page", page);
	}

	/** orderPrice 为支付金额，orderSum 为到账金额 */
	public static void topUp(long userId, String orderPrice, String orderSum, CallBack callBack) {
		// The form keys are lowercase orderprice and ordersum, and both amounts are sent as the
		// text given.
		post("/gd/app/wallet/topUp", callBack, "user_id", userId, "orderprice", orderPrice, "ordersum", orderSum);
	}

	public static void topUpList(long userId, CallBack callBack) {
		post("/gd/app/wallet/topUpList", callBack, "user_id", userId);
	}

	public static void withDraw(long orderId, CallBack callBack) {
		// Takes an order id, not a user id, and sends it as order_id.
		post("/gd/app/wallet/withDraw", callBack, "order_id", orderId);
	}

	// ---------------------------------------------------------------- 发送

	/** 在后台线程 POST 表单，结果在主线程回调。params 为键值交替。 */
	private static void post(final String path, final CallBack callBack, final Object... params) {
		// Joined as is; every path starts with a slash, so HTTP_URL must not end with one.
		final String url = Constant.HTTP_URL + path;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject response = null;
				// Any Exception from connecting, reading or JSON parsing leaves response null,
				// which becomes onFailure; the stack trace is only printed.
				try {
					response = new JSONObject(send(url, params));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = response;
				// Posting to a Handler bound to the main Looper moves the callback onto the UI
				// thread, whichever pool thread ran the request.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							callBack.onSuccess(result);
						} else {
							callBack.onFailure();
						}
					}
				});
			}
		});
	}

	private static String send(String url, Object[] params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Pairs are read as key, then value; with an odd count the last key is dropped, so (a, 1,
		// b) sends only a=1.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value becomes empty, so ("note", null) is sent as note=; longs and ints go
			// through String.valueOf and appear as decimal text.
			form.append(URLEncoder.encode(String.valueOf(params[i]), "UTF-8")).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : String.valueOf(params[i + 1]), "UTF-8"));
		}
		// URL-encoded output is ASCII, so the byte count equals the character count; this count is
		// what fixed-length mode announces below.
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length streaming sends Content-Length and streams the body instead of
			// buffering it inside the connection.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// For status 400 and above the error stream is read, so a JSON error body still
			// reaches onSuccess; a non-JSON page, or a null error stream, throws and ends in
			// onFailure.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return buf.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
