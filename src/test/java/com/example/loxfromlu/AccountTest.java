/*
 * Drives the real screens under Robolectric with Chinese resources, so the asserted toasts and
 * placeholders must stay in that language. Each test clicks on activities from Host.launch and
 * Host.next, and waits with Host.waitFor for work done off the main thread. SMS codes are read
 * back through Host.sms. The app's own Login, Register, SendSMS and PersonInfo calls both prepare
 * users and check the server's state afterwards. Assertions read view text, toasts, dialogs,
 * stored preferences and LuApplication's token.
 */
package com.example.loxfromlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.widget.TextView;

import com.calvito.mobilec.R;
import com.dordevan.loxcloud.net.lu.Login;
import com.dordevan.loxcloud.net.lu.PersonInfo;
import com.dordevan.loxcloud.net.lu.Register;
import com.dordevan.loxcloud.net.lu.SendSMS;
import com.example.loxfromlu.activity.GetPassWordActivity;
import com.example.loxfromlu.activity.RegisterActivity;
import com.example.loxfromlu.activity.Setting;

import java.time.Duration;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, reset password, profile and log out, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AccountTest {

	@Before
	public void standIns() throws Exception {
		// Runs before every test, so each test starts from the same Host setup.
		Host.standIns();
	}

	@Test
	public void logInStoresTokenAndProfileAndOpensHub() throws Exception {
		String phone = newUser("secret1");
		Activity login = logIn(phone, "secret1");
		hub(login);
		// The token held by LuApplication must fetch this user's profile, whose loginname is the
		// phone number.
		assertEquals(phone, PersonInfo.getPersonInfo(LuApplication.mApp.getToken()).getString("loginname"));
		SharedPreferences person = login.getSharedPreferences("personinfo", 0);
		// The login screen stores the phone under both phone and account in personinfo.
		assertEquals(phone, person.getString("phone", null));
		assertEquals(phone, person.getString("account", null));
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		RegisterActivity register = openRegister();
		String phone = phone();
		type(register, R.id.editText_username, phone);
		register.findViewById(R.id.register_send_msm).performClick();
		// code waits for the SMS triggered by the send button; null means any code counts.
		type(register, R.id.register_smscode, code(phone, null));
		type(register, R.id.editText_password, "secret2");
		// The eye button hides the password, a second tap shows it again as plain text.
		register.findViewById(R.id.register_seecode).performClick();
		register.findViewById(R.id.register_seecode).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((TextView) register.findViewById(R.id.editText_password)).getInputType());
		register.findViewById(R.id.register_but).performClick();
		LoginActivity login = Host.next(register, LoginActivity.class);
		// Registering opens the login screen with the new phone and password already filled in.
		assertEquals(phone, text(login, R.id.editText_username));
		assertEquals("secret2", text(login, R.id.editText_password));
		login.findViewById(R.id.login_but).performClick();
		opensHub(login);
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		String phone = newUser("before1");
		Activity login = Host.launch();
		login.findViewById(R.id.tv_pass).performClick();
		GetPassWordActivity reset = Host.next(login, GetPassWordActivity.class);
		type(reset, R.id.editText_username, phone);
		// The registration code is captured first, so code() waits for the new one instead of
		// returning the old one.
		String old = Host.sms(phone);
		reset.findViewById(R.id.register_send_msm).performClick();
		type(reset, R.id.register_smscode, code(phone, old));
		type(reset, R.id.editText_password, "after22");
		reset.findViewById(R.id.getpassword_but).performClick();
		LoginActivity back = Host.next(reset, LoginActivity.class);
		// The old password is now refused; a failed log-in reply contains "erro".
		assertTrue(Login.loginfromphone(phone, "before1").contains("erro"));
		back.findViewById(R.id.login_but).performClick();
		opensHub(back);
	}

	@Test
	public void settingShowsProfileAndLogOutReturnsToLogin() throws Exception {
		String phone = newUser("secret5");
		MainActivity hub = hub(logIn(phone, "secret5"));
		hub.findViewById(R.id.main_tab_other).performClick();
		// The other tab is visible only after onClick's hide/show transaction commits, so the test
		// waits before clicking inside it.
		Host.waitFor("other tab", () -> hub.findViewById(R.id.other_rlset).isShown());
		hub.findViewById(R.id.other_rlset).performClick();
		Setting setting = Host.next(hub, Setting.class);
		// The stand-in's new user has no name or sex: the screen shows its placeholders.
		assertEquals("未命名", text(setting, R.id.set_name));
		assertEquals("未设置", text(setting, R.id.set_sex));
		assertEquals(phone, text(setting, R.id.set_phone));
		assertEquals(phone, text(setting, R.id.set_account));

		setting.findViewById(R.id.setting_cancle).performClick();
		// The confirm button of the log-out dialog carries out the log-out.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		LoginActivity login = Host.next(setting, LoginActivity.class);
		// Logging out must also close the hub.
		Host.waitFor("the hub to close", hub::isFinishing);
		// Log-out clears the stored user name, all personinfo entries and the token, and the login
		// screen opens empty.
		assertNull(setting.getSharedPreferences("SCINAN-SOCKET", 0).getString("login_user_name", null));
		assertTrue(setting.getSharedPreferences("personinfo", 0).getAll().isEmpty());
		assertNull(LuApplication.mApp.getToken());
		assertEquals("", text(login, R.id.editText_username));
	}

	/** On mobile data a wrong password says so; OK keeps the login screen, with no token. */
	@Test
	public void wrongPasswordShowsMobileFailureDialog() throws Exception {
		String phone = newUser("secret6");
		Activity login = Host.launch();
		// Robolectric's default network: mobile data connected, Wi-Fi not.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		type(login, R.id.editText_username, phone);
		type(login, R.id.editText_password, "secret7");
		login.findViewById(R.id.login_but).performClick();
		Host.waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() != null
				&& Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("账号或者密码错误"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// Drains the main looper so anything posted by OK runs before the check that no screen was
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(LuApplication.mApp.getToken());
	}

	/** A Wi-Fi-only tablet has no mobile network: on Wi-Fi a failed log-in offers the LAN. */
	@Test
	public void wifiOnlyDeviceOffersLanAfterFailedLogIn() throws Exception {
		Activity login = Host.launch();
		// With no mobile network info and Wi-Fi on, the failure dialog must offer the LAN.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Host.wifi();
		type(login, R.id.editText_username, phone());
		type(login, R.id.editText_password, "secret7");
		login.findViewById(R.id.login_but).performClick();
		Host.waitFor("the LAN offer", () -> ShadowDialog.getLatestDialog() != null
				&& Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否进入局域网"));
	}

	/** A code replaced by a newer one, and a code already used, are refused by register and reset. */
	@Test
	public void staleOrUsedSmsCodeIsRefused() throws Exception {
		RegisterActivity register = openRegister();
		String phone = phone();
		type(register, R.id.editText_username, phone);
		type(register, R.id.editText_password, "secret8");
		register.findViewById(R.id.register_send_msm).performClick();
		// The first code, which the second send will replace.
		String stale = code(phone, null);
		// idleFor moves the looper clock forward without real waiting, so the countdown ends and
		// the button can send again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)); // the send button's countdown
		register.findViewById(R.id.register_send_msm).performClick();
		String fresh = code(phone, stale);
		type(register, R.id.register_smscode, stale);
		register.findViewById(R.id.register_but).performClick();
		toast("注册失败，手机已经注册,或者验证码错误");
		// The fresh code still registers through the app's own call, which returns the phone on
		// success; this also uses the code up.
		assertEquals(phone, Register.registerfromphone(phone, "secret8", fresh));

		Activity login = Host.launch();
		login.findViewById(R.id.tv_pass).performClick();
		GetPassWordActivity reset = Host.next(login, GetPassWordActivity.class);
		type(reset, R.id.editText_username, phone);
		type(reset, R.id.editText_password, "secret9");
		reset.findViewById(R.id.register_send_msm).performClick();
		// Waits for the reset screen's new code, so fresh is now both used and replaced.
		code(phone, fresh);
		type(reset, R.id.register_smscode, fresh);
		reset.findViewById(R.id.getpassword_but).performClick();
		toast("修改密码失败,验证码错误");
		// The refused reset leaves the password unchanged, so secret9 does not log in.
		assertTrue(Login.loginfromphone(phone, "secret9").contains("erro"));
	}

	/** Phone pattern, code length and password length refuse the input before any request. */
	@Test
	public void registerChecksRefuseInput() throws Exception {
		RegisterActivity register = openRegister();
		// Eleven digits that fail the phone pattern; the send and register buttons give different
		// toasts for it.
		type(register, R.id.editText_username, "12345678901");
		register.findViewById(R.id.register_send_msm).performClick();
		assertEquals("请输入合法手机号", ShadowToast.getTextOfLatestToast());
		register.findViewById(R.id.register_but).performClick();
		toast("请输入合法手机号码");

		// Each tap on a new screen: a screen ignores a second tap within 2 s.
		String phone = phone();
		register = openRegister();
		type(register, R.id.editText_username, phone);
		type(register, R.id.editText_password, "secret8");
		// Five digits, one short of the required six.
		type(register, R.id.register_smscode, "12345");
		register.findViewById(R.id.register_but).performClick();
		toast("请输入6位验证码");

		register = openRegister();
		type(register, R.id.editText_username, phone);
		register.findViewById(R.id.register_send_msm).performClick();
		String code = code(phone, null);
		type(register, R.id.register_smscode, code);
		// Five characters, one short of the six the password needs.
		type(register, R.id.editText_password, "12345");
		register.findViewById(R.id.register_but).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());
		// Nothing was sent: the code is unused and the number still free.
		assertEquals(phone, Register.registerfromphone(phone, "secret8", code));
	}

	private static String phone() {
		// 138 followed by eight random zero-padded digits; for example, 42 gives 138 then
		// 00000042. Random numbers keep tests from reusing an account in almost every run.
		return String.format("138%08d", new Random().nextInt(100000000));
	}

	/** A user made through the app's own register calls, with an SMS code the stand-in printed. */
	private static String newUser(String password) throws Exception {
		String phone = phone();
		// A code is requested first so that code() has one to wait for.
		SendSMS.sms_valid(phone, "0");
		Register.registerfromphone(phone, password, code(phone, null));
		return phone;
	}

	/** Waits for a code printed for the phone other than {@code previous}. */
	private static String code(String phone, String previous) throws Exception {
		// Host.sms is read again after the wait, so the returned code is the latest one.
		Host.waitFor("an SMS to " + phone, () -> Host.sms(phone) != null && !Host.sms(phone).equals(previous));
		return Host.sms(phone);
	}

	private static RegisterActivity openRegister() throws Exception {
		// Opens a new login screen on each call, so every register screen starts fresh.
		Activity login = Host.launch();
		login.findViewById(R.id.login_register).performClick();
		return Host.next(login, RegisterActivity.class);
	}

	private static Activity logIn(String phone, String password) throws Exception {
		Activity login = Host.launch();
		type(login, R.id.editText_username, phone);
		type(login, R.id.editText_password, password);
		login.findViewById(R.id.login_but).performClick();
		// Returns right after the click; callers wait for the result themselves.
		return login;
	}

	/** The hub the login screen opened, once its gateway search (the cloud list with the token) has ended. */
	private static MainActivity hub(Activity login) throws Exception {
		MainActivity hub = Host.next(login, MainActivity.class);
		// The hub counts as ready once getDeviceList has added at least one gateway.
		Host.waitFor("the hub's gateways", () -> !hub.getDevices().isEmpty());
		return hub;
	}

	/** The login screen got a token and started the hub. */
	private static void opensHub(Activity login) throws Exception {
		// peek leaves the started intent in place for the get that follows.
		Host.waitFor("the hub to start", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(LuApplication.mApp.getToken());
	}

	private static void toast(String text) throws Exception {
		// Waits until the most recent toast has exactly this text.
		Host.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
