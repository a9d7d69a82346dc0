/*
 * Drives the cloud client API classes directly against the servers that Host.standIns starts, and
 * also BaseFragmentActivity.getDataFromServer. The helpers fresh, token, sms and account build
 * unique ids from the clock, log in, wait for SMS codes and register accounts. Each test makes its
 * own account, so no test relies on another's data or order. Only the gateway GW is shared, and
 * the sensor test puts its timer back in a finally block.
 */
package com.example.loxfromlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.calvito.mobilec.R;
import com.dordevan.loxcloud.net.SCINANAPIV1;
import com.dordevan.loxcloud.net.SCINANApiV2;
import com.dordevan.loxcloud.net.SNBindMobileAPI;
import com.dordevan.loxcloud.net.SNBindQQAPI;
import com.dordevan.loxcloud.net.SNDeviceAPI;
import com.dordevan.loxcloud.net.SNEditDeviceAPI;
import com.dordevan.loxcloud.net.SNForggetPasswdEmailAPI;
import com.dordevan.loxcloud.net.SNForggetPasswdSMSAPI;
import com.dordevan.loxcloud.net.SNHistoricalDataAPI;
import com.dordevan.loxcloud.net.SNSensorAPI;
import com.dordevan.loxcloud.net.SNSocketAPI;
import com.dordevan.loxcloud.net.SNSocketAddRemoveAPI;
import com.dordevan.loxcloud.net.SNUpgradeAPI;
import com.dordevan.loxcloud.net.SNUserConfigurationAPI;
import com.dordevan.loxcloud.net.SNUserInformationAPI;
import com.dordevan.loxcloud.net.SNUserRegistrationAPI;
import com.dordevan.loxcloud.net.ScinanApi;
import com.dordevan.loxcloud.net.lu.ControilGateWay;
import com.dordevan.loxcloud.net.lu.DownLoadFile;
import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.bean.SNHistoricalDataBean;
import com.example.loxfromlu.contans.SNAPIContants;
import com.example.loxfromlu.contans.SNAddDeviceResultBean;
import com.example.loxfromlu.contans.SNSensorBean;
import com.example.loxfromlu.network.HttpRequestVo;
import com.example.loxfromlu.network.JSONParser;
import com.example.loxfromlu.thread.DeviceAddRemoveThread;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud client classes no screen reaches, and getDataFromServer through HttpManager. */
@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {

	/**
	 * The gateway every sensor query uses; sensorHistoryAndControlCalls expects each new account
	 * to see at least one lamp on it.
	 */
	static final String GW = "C10UD001";

	@BeforeClass
	public static void standIns() throws Exception {
		// Runs once before any test in the class, so the servers answer from the first call on.
		Host.standIns();
	}

	/**
	 * Keeps the last digits of the microsecond clock, so fresh("139", 8) with a clock of
	 * 123456789012 gives "13956789012"; digits must not exceed the clock's length, and two calls
	 * within one microsecond give the same value.
	 */
	static String fresh(String prefix, int digits) {
		String n = String.valueOf(System.nanoTime() / 1000);
		return prefix + n.substring(n.length() - digits);
	}

	/** A bean's field, for the beans that have no getters. */
	static Object field(Object bean, String name) throws Exception {
		// getDeclaredField looks only at the bean's own class, so a field declared in a superclass
		// throws NoSuchFieldException.
		Field f = bean.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(bean);
	}

	static String token(String user, String password) {
		String page = ScinanApi.login(user, password);
		int i = page.indexOf("value");
		return page.substring(i + 7, i + 43);
	}

	static String sms(String phone, String before) throws Exception {
		// Waits for a code that differs from before, so passing the code already used makes the
		// call wait for the next SMS; null accepts the first one.
		Host.waitFor("SMS to " + phone, () -> Host.sms(phone) != null && !Host.sms(phone).equals(before));
		return Host.sms(phone);
	}

	/** A new account with an e-mail login, as a caller of the SDK makes one. */
	static String account() throws Exception {
		String email = fresh("u", 9) + "@lox.test";
		// The registration bean echoes the login name in user_digit, which proves the account
		// exists before token logs in with it.
		assertEquals(email, field(SNUserRegistrationAPI.register(email, "pass123", "0", false), "user_digit"));
		return token(email, "pass123");
	}

	@Test
	public void accountCalls() throws Exception {
		String phone = fresh("139", 8);
		// The value from message_valid goes into register together with the code that arrives by
		// SMS.
		String valid = SNUserRegistrationAPI.message_valid(phone, false);
		String code = sms(phone, null);
		assertEquals(phone, field(SNUserRegistrationAPI.register(phone, "secret1", "0", valid, code, false), "user_digit"));

		// The new user logs in on the login screen.
		Activity login = Host.launch();
		((EditText) login.findViewById(R.id.editText_username)).setText(phone);
		((EditText) login.findViewById(R.id.editText_password)).setText("secret1");
		login.findViewById(R.id.login_but).performClick();
		// The login screen finishes itself only after a successful login, which leaves a
		// 36-character token in LuApplication.
		Host.waitFor("login", login::isFinishing);
		assertEquals(36, LuApplication.mApp.getToken().length());

		String token = token(phone, "secret1");
		String email = phone + "@lox.test";
		assertEquals("true", SNUserConfigurationAPI.changeUsername("Lu", token, false));
		assertEquals("true", SNUserConfigurationAPI.changeEmail(email, token, false));
		assertEquals("Lu", SNUserInformationAPI.getNickname(token, false));
		assertEquals(phone, SNUserInformationAPI.getUsername(token, false));
		assertEquals(email, SNUserInformationAPI.getEmailUserOnBind(token, false));

		assertEquals("true", ScinanApi.changePassword("secret1", "secret2", token));
		assertTrue(ScinanApi.login(email, "secret2").contains("token"));
		// The e-mail reset replaces the password, so the phone login with secret2 must now fail.
		assertEquals("true", SNForggetPasswdEmailAPI.forgotPassword(email, false));
		assertTrue(ScinanApi.login(phone, "secret2").contains("error"));
		valid = SNForggetPasswdSMSAPI.message_valid(phone, false);
		// sms(phone, code) waits for a code other than the registration one, so the reset uses the
		// new SMS.
		assertEquals("true", SNForggetPasswdSMSAPI.forgotPassword(valid, sms(phone, code), "secret3", false));
		assertTrue(ScinanApi.login(phone, "secret3").contains("token"));

		assertEquals("true", SNBindQQAPI.bindQQ(null, "qq" + phone, token, false));
		assertEquals(phone, SNBindQQAPI.checkBindQQ("qq" + phone, false));
		assertEquals("true", SNBindQQAPI.unbindQQ(token, false));
		String mobile = fresh("138", 8);
		valid = SNBindMobileAPI.message_valid(mobile, false);
		// A bound mobile becomes another login name for the same password, checked on the next
		// line.
		assertEquals("true", SNBindMobileAPI.bindMobile(valid, sms(mobile, null), token, false));
		assertTrue(ScinanApi.login(mobile, "secret3").contains("token"));

		// Registering with no login name makes the server generate a number, which works as a
		// login on its own.
		String number = (String) field(SNUserRegistrationAPI.register("pass456", "0", false), "user_digit");
		assertTrue(ScinanApi.login(number, "pass456").contains("token"));
	}

	@Test
	public void deviceCallsAndAddRemoveThreadRetry() throws Exception {
		String token = account();
		List<Message> done = new ArrayList<>();
		Handler ui = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied with Message.obtain because the Looper recycles the original after
				// handleMessage returns.
				done.add(Message.obtain(msg));
			}
		};
		String id = fresh("T", 7);
		// A 7-character id is refused; while the thread waits to retry, the caller corrects it.
		DeviceAddRemoveThread add = new DeviceAddRemoveThread(ui, id.substring(0, 7), "Hall", token, true);
		add.start();
		// TIMED_WAITING means the thread is sleeping before its retry, and that is the window in
		// which deviceId can still be changed.
		Host.waitFor("a retry", () -> add.getState() == Thread.State.TIMED_WAITING);
		add.deviceId = id;
		Host.waitFor("added", () -> done.size() == 1);
		// what 1 and result "true" show that the retry used the corrected 8-character id.
		assertEquals(1, done.get(0).what);
		assertEquals("true", ((SNAddDeviceResultBean) done.get(0).obj).getResult());

		List<DeviceInfo> all = SCINANApiV2.getDeviceList(token, false);
		assertEquals(2, all.size());
		// baseAPI is private and static, hence the reflection and the null receiver; the two 5000L
		// values are passed as they stand.
		Method api = SCINANAPIV1.class.getDeclaredMethod("baseAPI", boolean.class, String.class, String.class, List.class, long.class, long.class);
		api.setAccessible(true);
		List<BasicNameValuePair> form = Arrays.asList(new BasicNameValuePair("token", token));
		assertTrue(((String) api.invoke(null, false, SNAPIContants.BASE_URL, "IOTServer/devices/list", form, 5000L, 5000L)).contains(id));
		// The "0" filter leaves only the device added above, unlike the two entries of
		// getDeviceList.
		List<DeviceInfo> typed = ScinanApi.getDevicelist(token, "0");
		assertEquals(1, typed.size());
		assertEquals(id, typed.get(0).getDeviceId());
		assertEquals("1", ScinanApi.getSocketOnlineStatus(id, token));
		assertEquals("true", SNEditDeviceAPI.changeDeviceName(id, "Hall 2", token, false).getResult());
		// The title field shows the new name, so the rename reached the list that
		// getDeviceListType reads.
		assertEquals("Hall 2", field(SNDeviceAPI.getDeviceListType("list", "0", token, false).get(0), "title"));

		String plug = fresh("P", 7);
		// Type "10003" makes the device appear in every SNSocketAPI list and query below.
		assertEquals("true", SNEditDeviceAPI.addDevice(plug, "Plug", "10003", token, false).getResult());
		assertEquals(plug, SNSocketAPI.getSocketList(token, false).get(0).getDeviceId());
		assertEquals(plug, field(SNSocketAPI.getSocketListType(token, false).get(0), "id"));
		assertTrue(SNSocketAPI.getSocketJSONString(token, false).contains(plug));
		assertEquals("127.0.0.1", field(SNSocketAPI.getSocketIP(plug, token, false), "value"));

		// A null name with false removes the device; the handler receives a second message with
		// what 1.
		new DeviceAddRemoveThread(ui, id, null, token, false).start();
		Host.waitFor("removed", () -> done.size() == 2);
		assertEquals(1, done.get(1).what);
		assertEquals("true", SNSocketAddRemoveAPI.deleteDevice(plug, token, false).getResult());
		// After both removals the one-argument overload still returns one entry.
		assertEquals(1, ScinanApi.getDevicelist(token).size());
	}

	@Test
	public void sensorHistoryAndControlCalls() throws Exception {
		String token = account();
		List<SNSensorBean> lamps = SNSensorAPI.getSensorListAll(GW, token, false);
		assertFalse(lamps.isEmpty());
		String sn = (String) field(lamps.get(0), "id"), type = (String) field(lamps.get(0), "type");
		for (SNSensorBean lamp : SNSensorAPI.getSensorList(GW, type, token, false)) {
			assertEquals(type, field(lamp, "type"));
		}
		// The first timer value before the change; its first four characters are overwritten by
		// the command and restored in the finally block.
		String timers = (String) field(SNHistoricalDataAPI.getTimer(GW, sn, type, token, false).get(0), "value");
		String command = "/C003/" + sn + "-" + type + "-0731";
		SCINANApiV2.cloudControl(false, GW, sn, token, "{\"value\":\"" + command + "\"}");
		try {
			// The command replaces the leading four characters and keeps everything after the
			// separator, so "1200-xyz" becomes "0731-xyz".
			assertEquals("0731-" + timers.substring(5), field(SNHistoricalDataAPI.getTimer(GW, sn, type, token, false).get(0), "value"));
			String record = (String) field(SNHistoricalDataAPI.getStatusData(GW, sn, type, "0", token, false).get(0), "value");
			assertTrue(record, record.startsWith(sn + "-" + type + "-") && record.contains("-0731-" + timers.substring(5) + "-"));
			assertEquals(command, field(SNHistoricalDataAPI.getHistoricalData(GW, sn, type, "0", "1", token, false).get(0), "value"));
		} finally {
			// Sends the original four characters back through the other client, so that later runs
			// start from the same timer even when an assertion fails.
			ScinanApi.cloudControl(false, GW, sn, token, "/C003/" + sn + "-" + type + "-" + timers.substring(0, 4));
		}
	}

	@Test
	public void upgradeQueries() throws Exception {
		// The release info that SNUpgradeAPI.update must mirror field by field.
		JSONObject release = DownLoadFile.getUpdateInfo();
		Object bean = SNUpgradeAPI.update("android", "0", "0", false);
		assertEquals(release.getString("version"), field(bean, "version"));
		assertEquals(release.getString("update_time"), field(bean, "time"));
		assertEquals(release.getString("url"), field(bean, "url"));

		// A reply that takes a second: the stand-in serves one request at a time and one is still arriving.
		try (Socket slow = new Socket("127.0.0.1", 8080)) {
			// Sends headers that announce a one-byte body but no body yet, so the server stays
			// busy with this request.
			slow.getOutputStream().write("POST /IOTServer/app/update HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 1\r\n\r\n".getBytes());
			new Thread(() -> {
				try {
					Thread.sleep(1000);
					// The missing byte arrives after a second and completes the slow request.
					slow.getOutputStream().write('x');
				} catch (Exception e) {
				}
			}).start();
			// Gives the partial request time to reach the server before update is called, so
			// update has to wait behind it and still get the same answer.
			Thread.sleep(200);
			assertEquals(release.getString("version"), field(SNUpgradeAPI.update("android", "0", "0", false), "version"));
		}
	}

	@Test
	public void freshenTimeComparesEachGatewayWithItsOwnLastTimestamp() throws Exception {
		// b is bound first and a second, and a is then renamed, so a's latest change is newer than
		// b's.
		String token = account(), a = fresh("A", 7), b = fresh("B", 7);
		ControilGateWay.bindGateWay(token, b);
		ControilGateWay.bindGateWay(token, a);
		SNEditDeviceAPI.changeDeviceName(a, "Hall", token, false); // a's last change is later than b's
		// The first query for each gateway is false, and b stays false after a; only the repeated
		// query for a is true, which holds only if each gateway is compared with its own earlier
		// timestamp.
		assertFalse(ControilGateWay.freshenTime(token, a));
		assertFalse(ControilGateWay.freshenTime(token, b));
		assertTrue(ControilGateWay.freshenTime(token, a));
	}

	/** What getDataFromServer hands its callback: the parsed map, or onFailed. */
	static List<Object> fetch(BaseFragmentActivity screen, int type, String path, Map<String, String> form) throws Exception {
		HttpRequestVo req = new HttpRequestVo();
		req.requestUrl = SNAPIContants.BASE_URL + path;
		// The form is copied, so a later put on the caller's map cannot change a request still in
		// flight.
		req.requestDataMap = new HashMap<>(form);
		// With JSONParser the callback receives a HashMap, or onFailed when the answer cannot be
		// parsed.
		req.parser = new JSONParser(String.class);
		List<Object> got = new ArrayList<>();
		screen.getDataFromServer(type, req, new BaseFragmentActivity.DataCallback<Object>() {
			public void onStart() {
			}

			public void onFailed() {
				got.add("failed");
			}

			public void onFinish() {
				got.add("finish");
			}

			public void processData(Object data, boolean ok) {
				got.add(data);
			}
		});
		// onFinish runs after processData or onFailed, so once it is seen, the first element holds
		// the outcome.
		Host.waitFor("the request", () -> got.contains("finish"));
		return got;
	}

	@Test
	public void getDataFromServerGetsAndPosts() throws Exception {
		BaseFragmentActivity login = (BaseFragmentActivity) Host.launch();
		String token = account();
		Map<String, String> form = new HashMap<>();
		form.put("token", token);
		form.put("name", "Posted");
		HashMap<?, ?> map = (HashMap<?, ?>) fetch(login, 2, "IOTServer/user/changename", form).get(0);
		assertEquals(0, map.get("code"));
		assertEquals("true", map.get("result"));
		assertEquals("Posted", SNUserInformationAPI.getNickname(token, false));
		form.put("name", "Got");
		assertEquals(0, ((HashMap<?, ?>) fetch(login, 1, "IOTServer/user/changename", form).get(0)).get("code"));
		assertEquals("Got", SNUserInformationAPI.getNickname(token, false));
	}

	@Test
	public void errorAnswersAreReadIntoTheBeans() throws Exception {
		String token = account();
		String phone = fresh("137", 8);
		String valid = SNUserRegistrationAPI.message_valid(phone, false);
		// Picks a code that cannot match the one sent: "111111" when the SMS was "000000",
		// otherwise "000000".
		Object reg = SNUserRegistrationAPI.register(phone, "secret1", "0", valid, "000000".equals(sms(phone, null)) ? "111111" : "000000", false);
		assertNull(field(reg, "user_digit"));
		assertEquals("10006", field(reg, "error_code"));
		assertEquals("invalid_verify", field(reg, "error"));

		// A 5-character id breaks the 8-character rule quoted in error_description.
		Object add = SNEditDeviceAPI.addDevice("SHORT", "x", "0", token, false);
		assertEquals("false", field(add, "result"));
		assertEquals("20001", field(add, "error_code"));
		assertEquals("a device id has 8 characters", field(add, "error_description"));

		// A gateway that the account does not own returns one bean that carries only the error
		// code.
		List<SNHistoricalDataBean> status = SNHistoricalDataAPI.getStatusData("NOTMINE1", "1", "1", "0", token, false);
		assertEquals(1, status.size());
		assertEquals("20004", field(status.get(0), "error_code"));
		assertNull(SNDeviceAPI.getDeviceStatus("NOTMINE1", token, false));

		assertEquals("invalid_grant", SNUserConfigurationAPI.changePassword("wrong1", "new123", token, false));
		assertEquals("qq_not_bound", SNBindQQAPI.unbindQQ(token, false));
		// An unknown token comes back as the error text with an "error:" prefix.
		assertEquals("error:invalid_token", SNBindQQAPI.bindQQ(null, "qq1", "no-token", false));

		// HttpManager: an answer JSONParser cannot read (no result) and a 404 both end in onFailed.
		BaseFragmentActivity login = (BaseFragmentActivity) Host.launch();
		Map<String, String> form = new HashMap<>();
		form.put("token", token);
		// user/info answers without a result field, so JSONParser fails; the 404 on the next line
		// ends in onFailed too.
		assertEquals("failed", fetch(login, 2, "IOTServer/user/info", form).get(0));
		assertEquals("failed", fetch(login, 1, "IOTServer/no/such", form).get(0));
	}
}
