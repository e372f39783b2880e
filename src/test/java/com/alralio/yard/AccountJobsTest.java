/*
 * Drives the account screens end to end in Robolectric: each test builds activities, types into
 * fields, clicks, and checks toasts, stored preferences and the screens a click starts. Answers
 * that need the server are awaited with waitFor, while checks that must fail before any request
 * are asserted straight after the click. Each activity is built on its own, so a child's result is
 * handed to its parent by hand with receiveResult. Constant.HTTP_URL is a mutable static that
 * serverSetting changes and leaves pointing at the working address again.
 */
package com.alralio.yard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alralio.yard.activity.AgreementActivity;
import com.alralio.yard.activity.LoginActivity;
import com.alralio.yard.activity.MainActivity;
import com.alralio.yard.activity.PersonalDetailActivity;
import com.alralio.yard.activity.RegisterActivity;
import com.alralio.yard.activity.ResetPasswordActivity;
import com.alralio.yard.activity.SettingActivity;
import com.alralio.yard.activity.VerifyPhoneActivity;
import com.alralio.yard.utils.SharePreferenceUtils;

/**
 * The account jobs, each driven through its screens against the stub server.
 */
public class AccountJobsTest extends AppTestBase {

	// Register (from Login's 立即注册), with the phone/password/code checks
	@Test
	public void register() {
		// Login is built on its own so its 立即注册 click can be captured as a for-result intent; that
		// same intent is needed later to hand Register's result back.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity reg = start(RegisterActivity.class, toRegister.intent);
		TextView codeButton = (TextView) reg.findViewById(R.id.register_get_code);

		// With the phone field empty the code button refuses at once with a toast, so the
		// assertion follows the click directly.
		codeButton.performClick();
		assertEquals("请输入手机号！", toast());
		// Ten digits, one short of eleven, so this trips the format check rather than the empty
		// check.
		type(reg, R.id.register_telphone, "1370013700");
		codeButton.performClick();
		assertEquals("请输入正确的手机号！", toast());
		// 13800138000 is already an account on the server, so asking for a code fails and the
		// button keeps its normal label instead of counting down.
		type(reg, R.id.register_telphone, "13800138000");
		codeButton.performClick();
		waitFor(() -> "该手机号已注册".equals(toast()));
		assertEquals("获取验证码", codeButton.getText().toString());
		type(reg, R.id.register_telphone, "13700137000");
		codeButton.performClick();
		// The countdown has started once the server has issued a code for this number and the
		// button has turned unclickable.
		waitFor(() -> server.lastCode("13700137000") != null && !codeButton.isClickable());
		// During the countdown the label reads like "(59)获取验证码", with the seconds left in
		// brackets.
		assertTrue(codeButton.getText().toString().matches("\\(\\d+\\)获取验证码"));
		// Advancing the main looper 61 seconds runs the countdown out, restoring the label and
		// clickability.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", codeButton.getText().toString());
		assertTrue(codeButton.isClickable());
		String code = server.lastCode("13700137000");

		// Each submit check raises its toast before any request, in this order: phone, password,
		// code, then password strength, so fields are filled one at a time to reach each message.
		type(reg, R.id.register_telphone, "");
		click(reg, R.id.register_submit, "请输入手机号！");
		type(reg, R.id.register_telphone, "13700137000");
		click(reg, R.id.register_submit, "请输入密码！");
		type(reg, R.id.register_password, "12345");
		click(reg, R.id.register_submit, "请输入验证码！");
		// Always types a code that differs from the issued one: 111111 if the server issued
		// 000000, otherwise 000000.
		type(reg, R.id.register_code, code.equals("000000") ? "111111" : "000000");
		// "12345" is refused as too simple only once phone, password and code are all present.
		click(reg, R.id.register_submit, "密码太简单！");
		type(reg, R.id.register_password, "secret7");
		reg.findViewById(R.id.register_submit).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		// A registered number draws the server's already-registered answer even with a wrong code,
		// and the screen must stay open.
		type(reg, R.id.register_telphone, "13800138000");
		reg.findViewById(R.id.register_submit).performClick();
		waitFor(() -> "该手机号已注册，请直接登录".equals(toast()));
		assertFalse(reg.isFinishing());

		type(reg, R.id.register_telphone, "13700137000");
		type(reg, R.id.register_code, code);
		reg.findViewById(R.id.register_submit).performClick();
		// Only the new number with the real code registers; success finishes Register with
		// RESULT_OK and the toast comes with the server's answer.
		waitFor(reg::isFinishing);
		assertEquals("注册成功！", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Login is expected to fill its phone field from Register's result intent.
		shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals("13700137000", text(login, R.id.login_telphone));
		// the new account logs in
		type(login, R.id.login_password, "secret7");
		login.findViewById(R.id.login_submit).performClick();
		waitFor(login::isFinishing);
		assertEquals("13700137000", prefs().getTelPhone());
	}

	// Login (checks, wrong password, success refreshes 安德坊's header)
	@Test
	public void login() {
		// Starts from a logged-out 安德坊, whose head opens Login for a result.
		MainActivity main = mainOnAnDe();
		assertEquals("登录", text(main, R.id.fragment_ande_username));
		main.findViewById(R.id.fragment_ande_userhead).performClick();
		IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		LoginActivity login = start(LoginActivity.class, toLogin.intent);

		// Empty phone, empty password, then a ten-digit number starting with 2 each draw their own
		// toast without a request.
		click(login, R.id.login_submit, "请输入手机号！");
		type(login, R.id.login_telphone, "13800138000");
		click(login, R.id.login_submit, "请输入密码！");
		type(login, R.id.login_telphone, "2380013800");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_submit, "请输入正确的手机号！");
		type(login, R.id.login_telphone, "13800138000");
		type(login, R.id.login_password, "1234567");
		// A wrong password for a known number keeps Login open and the login flag false.
		login.findViewById(R.id.login_submit).performClick();
		waitFor(() -> "登录失败！".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(prefs().getLoginStaus());

		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_submit).performClick();
		// The right password finishes Login with RESULT_OK and stores the login flag, user id 1
		// and the nickname from the server.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(prefs().getLoginStaus());
		assertEquals(1, prefs().getUserId());
		assertEquals("小院客", prefs().getNickName());
		// Forwarding Login's result makes 安德坊 reload the user data, so the header is awaited
		// rather than asserted at once.
		shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		waitFor(() -> "小院客".equals(text(main, R.id.fragment_ande_username)));
		assertEquals("¥1950", text(main, R.id.fragment_ande_balance));
		assertEquals("6", text(main, R.id.fragment_ande_focuson));
		// The header's points must match the stored value, and that value must not be the
		// logged-out 0.
		assertEquals(prefs().getIntegral(), text(main, R.id.fragment_ande_integral));
		assertFalse("0".equals(prefs().getIntegral()));
	}

	// Reset password through ResetPasswordActivity and VerifyPhoneActivity
	@Test
	public void resetPassword() {
		// A prior login stores 13900139000, which the reset screen shows prefilled.
		logIn("13900139000", "654321");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_found).performClick();
		ResetPasswordActivity reset = start(ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity());
		assertEquals("13900139000", text(reset, R.id.reset_password_phone));

		type(reset, R.id.reset_password_phone, "13700137000");
		type(reset, R.id.reset_password_password, "fresh88");
		// An unregistered number is refused with a toast and must not open the verify screen.
		reset.findViewById(R.id.reset_password_submit).performClick();
		waitFor(() -> "该手机号尚未注册".equals(toast()));
		assertEquals(null, shadowOf(reset).getNextStartedActivity());

		type(reset, R.id.reset_password_phone, "13900139000");
		reset.findViewById(R.id.reset_password_submit).performClick();
		// peek leaves the intent queued, so the following getNextStartedActivity still returns it.
		waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
		VerifyPhoneActivity verify = start(VerifyPhoneActivity.class, shadowOf(reset).getNextStartedActivity());
		assertEquals("13900139000", text(verify, R.id.verify_phone_telphone));
		// Submitting a registered number makes the server issue a code, read back to type first a
		// wrong and then the right one.
		String code = server.lastCode("13900139000");
		type(verify, R.id.verify_phone_code, code.equals("000000") ? "111111" : "000000");
		verify.findViewById(R.id.verify_phone_submit).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		type(verify, R.id.verify_phone_code, code);
		verify.findViewById(R.id.verify_phone_submit).performClick();
		waitFor(verify::isFinishing);
		assertEquals("密码设置成功！", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

		// The old password must now fail and the new one succeed, showing the server stored the
		// reset.
		LoginActivity old = logIn("13900139000", "654321");
		assertFalse(old.isFinishing());
		assertEquals("登录失败！", toast());
		assertTrue(logIn("13900139000", "fresh88").isFinishing());
		assertTrue(prefs().getLoginStaus());
	}

	// 用户协议 on Login and Register shows the server's agreement page
	@Test
	public void agreement() throws Exception {
		// Login and Register must both load the same agreement URL into their WebView.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_agree).performClick();
		AgreementActivity fromLogin = start(AgreementActivity.class, shadowOf(login).getNextStartedActivity());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.register_agree).performClick();
		AgreementActivity fromRegister = start(AgreementActivity.class, shadowOf(reg).getNextStartedActivity());
		String url = Constant.HTTP_URL + "/gd/app/user/agreement";
		for (AgreementActivity page : new AgreementActivity[] { fromLogin, fromRegister }) {
			WebView web = (WebView) page.findViewById(R.id.agreement_webview);
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
		}
		// The page is also fetched straight from the server to check its status and content.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains("<title>用户协议</title>"));
			assertTrue(html.contains("注册即表示您同意本协议"));
		}
	}

	// Settings — version, cache size and clearing, logout back to a logged-out 安德坊
	@Test
	public void settings() throws Exception {
		logIn("13800138000", "123456");
		MainActivity main = mainOnAnDe();
		waitFor(() -> "小院客".equals(text(main, R.id.fragment_ande_username)));
		// Writes 4096 bytes into the cache directory so the cache size shown in settings cannot be
		// zero.
		File cached = new File(main.getCacheDir(), "page.tmp");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[4096]);
		}
		main.findViewById(R.id.fragment_ande_setting).performClick();
		IntentForResult toSetting = shadowOf(main).getNextStartedActivityForResult();
		SettingActivity setting = start(SettingActivity.class, toSetting.intent);

		// The version line is 版本：v_ followed by the package's versionName.
		String versionName = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertEquals("1.0", versionName);
		assertEquals("版本：v_" + versionName, text(setting, R.id.setting_about_version));
		String size = text(setting, R.id.setting_clear_num);
		// The size has one decimal and an optional K, M or G before B, for example 4.0KB; 0.0B is
		// refused so the written file must be counted.
		assertTrue(size, size.matches("\\d+\\.\\d(K|M|G)?B") && !size.equals("0.0B"));
		// Clearing is synchronous: the label empties and the cache directory holds no files right
		// after the click.
		setting.findViewById(R.id.setting_clear_cache).performClick();
		assertEquals("", text(setting, R.id.setting_clear_num));
		assertFalse(cached.exists());
		assertEquals(0, main.getCacheDir().listFiles().length);

		// The logout entry shows only while logged in; its click logs out and finishes settings
		// without waiting for the server.
		View logout = setting.findViewById(R.id.setting_about_edit);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		assertTrue(setting.isFinishing());
		assertFalse(prefs().getLoginStaus());
		// After settle the forwarded result must leave the header with the logged-out name and 0
		// in every number field.
		shadowOf(main).receiveResult(toSetting.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		settle();
		assertEquals("登录", text(main, R.id.fragment_ande_username));
		for (int id : new int[] { R.id.fragment_ande_integral, R.id.fragment_ande_focuson, R.id.fragment_ande_balance,
				R.id.fragment_ande_histoty_consume, R.id.fragment_ande_integral_consume }) {
			assertEquals("0", text(main, id));
		}
		// A settings screen built after logout hides the logout entry.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.setting_about_edit).getVisibility());
	}

	// Profile — logged out goes to login; logged in shows and saves nickname and gender
	@Test
	public void profile() {
		// Logged out, both the head and settings' 个人资料 lead to Login instead of the detail screen.
		MainActivity out = mainOnAnDe();
		out.findViewById(R.id.fragment_ande_userhead).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_persional_details).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		// The same settings instance now opens the detail screen, so login state is read at click
		// time, not when the screen was built.
		logIn("13800138000", "123456");
		setting.findViewById(R.id.setting_persional_details).performClick();
		assertEquals(PersonalDetailActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		MainActivity main = mainOnAnDe();
		waitFor(() -> "小院客".equals(text(main, R.id.fragment_ande_username)));
		main.findViewById(R.id.fragment_ande_userhead).performClick();
		IntentForResult toDetail = shadowOf(main).getNextStartedActivityForResult();
		PersonalDetailActivity detail = start(PersonalDetailActivity.class, toDetail.intent);
		// The detail screen shows the server's nickname, real name and phone, with the boy button
		// checked.
		assertEquals("小院客", text(detail, R.id.persion_detail_nickname));
		assertEquals("张三", text(detail, R.id.persion_detail_name));
		assertEquals("13800138000", text(detail, R.id.persion_detail_telphone));
		RadioGroup gender = (RadioGroup) detail.findViewById(R.id.persion_detail_gender);
		assertEquals(R.id.persion_detail_gender_boy, gender.getCheckedRadioButtonId());

		// The new nickname and girl button are saved on the server; the screen finishes with
		// RESULT_OK once it answers.
		type(detail, R.id.persion_detail_nickname, "山里人");
		detail.findViewById(R.id.persion_detail_gender_girl).performClick();
		detail.findViewById(R.id.persional_data_save).performClick();
		waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// the header refreshes from the server's user data
		shadowOf(main).receiveResult(toDetail.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		waitFor(() -> "山里人".equals(text(main, R.id.fragment_ande_username)));
		assertEquals(2, prefs().getGender());
	}

	// 服务器设置 — the edited address is stored, used by the next request, and kept after a restart
	@Test
	public void serverSetting() throws Exception {
		String good = Constant.HTTP_URL;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		int deadPort;
		// Port 0 gets a free port, and closing the socket at once leaves nothing listening, so
		// requests there fail to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			deadPort = s.getLocalPort();
		}
		Constant.HTTP_URL = "http://127.0.0.1:" + deadPort;
		LoginActivity failing = logIn("13800138000", "123456");
		assertFalse(failing.isFinishing());
		assertEquals("请求网络失败！", toast());

		// The options-menu item with id 1 opens the server setting screen, whose field shows the
		// current, dead address.
		main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0);
		ServicesActivity services = start(ServicesActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(Constant.HTTP_URL, text(services, R.id.urlconfig));
		type(services, R.id.urlconfig, good);
		// Done writes the typed address into Constant.HTTP_URL and the services preferences and
		// finishes the screen.
		services.findViewById(R.id.btn_done).performClick();
		assertTrue(services.isFinishing());
		assertEquals(good, Constant.HTTP_URL);
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(good, app.getSharedPreferences(Constant.SERVICES_PREFS_NAME, Context.MODE_PRIVATE)
				.getString(Constant.SERVICES_PREFS_KEY, null));
		assertTrue(logIn("13800138000", "123456").isFinishing());

		// the app starts again: the Application reads the stored address back
		Constant.HTTP_URL = "http://127.0.0.1:" + deadPort;
		// With the static set back to the dead address, only a value read from preferences lets
		// the second seed account log in.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(good, Constant.HTTP_URL);
		assertTrue(logIn("13900139000", "654321").isFinishing());
	}

	/** Runs LoginActivity once with the given phone and password and waits for its answer. */
	private LoginActivity logIn(String phone, String password) {
		// Clearing toasts makes toast() null until this attempt answers, so the wait ends on
		// success or on any failure toast.
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_telphone, phone);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_submit).performClick();
		waitFor(() -> login.isFinishing() || toast() != null);
		// Callers check isFinishing for success or read the toast for failure.
		return login;
	}

	/**
	 * Settles after building and after switching to the 安德坊 tab so the fragment has run its setup
	 * before its header is read.
	 */
	private MainActivity mainOnAnDe() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		main.findViewById(R.id.main_ande_layout).performClick();
		settle();
		return main;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails early if a click started a different screen; the intent must be non-null.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static void click(Activity activity, int id, String expectedToast) {
		// Only a toast raised by this click counts, and it must appear without waiting for the
		// server.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		assertEquals(expectedToast, toast());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Null when no toast has shown since the last reset.
		return ShadowToast.getTextOfLatestToast();
	}

	private static SharePreferenceUtils prefs() {
		// Reads the stored login data through SharePreferenceUtils bound to the test application.
		return SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
	}
}
