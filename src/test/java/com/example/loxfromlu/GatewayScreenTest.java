/*
 * Drives the gateways screen GateWayInfo from a MainActivity that is either logged in or LAN-only,
 * as well as the upgrade screen UpdateGateway and the Wi-Fi pairing screens. Helpers open the
 * screen, wait for a list row and take the dialog the last click opened; the Chinese strings match
 * the zh-rCN resources set by @Config. Tests that change the gateway's name or chip restore both
 * in finally blocks, so the next test finds "M20" and the original names.
 */
package com.example.loxfromlu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvito.mobilec.R;
import com.dordevan.loxcloud.net.lu.ControilDevice;
import com.dordevan.loxcloud.net.lu.ControilGateWay;
import com.espressif.iot.esptouch.demo_activity.EsptouchDemoActivity;
import com.example.loxfromlu.activity.AddWifiGateWay;
import com.example.loxfromlu.activity.GateWayInfo;
import com.example.loxfromlu.activity.UpdateGateway;
import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.thread.Upgrade;
import com.example.loxfromlu.utils.Function;
import com.example.loxfromlu.view.CircleProgressBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gateways screen (list, bind, rename, firmware upgrade) and adding a Wi-Fi gateway. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class GatewayScreenTest {

	/**
	 * The LAN gateway's address, read from a system property; it appears in the expected texts and
	 * in the "select" extras of UpdateGateway.
	 */
	static final String LAN = System.getProperty("lox.lan");

	@BeforeClass
	public static void standIns() throws Exception {
		Host.standIns();
	}

	static MainActivity lanHub() throws Exception {
		// Enters without an account and waits for discovery to report exactly one gateway.
		MainActivity hub = StartTest.enterLan();
		Host.waitFor("LAN gateway", () -> HubTest.screen(hub).contains("网关 × 1"));
		return hub;
	}

	/** The gateways screen, from the main screen's gateway button. */
	static GateWayInfo gateways(MainActivity hub) throws Exception {
		hub.findViewById(R.id.main_cv_gateway).performClick();
		return Host.next(hub, GateWayInfo.class);
	}

	static View row(GateWayInfo info, int position) throws Exception {
		ListView list = (ListView) info.findViewById(R.id.gwinfo_lw);
		// The rows are filled in later, so this waits until the requested child exists; getChildAt
		// counts visible rows.
		Host.waitFor("row " + position, () -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/** Taps the row's network button and confirms the dialog that opens with the given title. */
	static void confirmNet(GateWayInfo info, int position, String title) throws Exception {
		row(info, position).findViewById(R.id.gw_control).performClick();
		// The latest dialog is the one the click just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.confirm_btn).performClick();
	}

	/** Long-clicks the row's name; returns the rename dialog. */
	static Dialog renameDialog(GateWayInfo info, int position) throws Exception {
		row(info, position).findViewById(R.id.gw_item_gwname).performLongClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Types the text one character at a time at the cursor, as a keyboard does. */
	static void type(EditText edit, String text) {
		// Clears the field first so typing starts from empty and every character passes the edit's
		// checks.
		edit.setText("");
		Host.type(edit, text);
	}

	static String ids(Iterable<DeviceInfo> list) {
		StringBuilder sb = new StringBuilder();
		for (DeviceInfo d : list) {
			sb.append(d.getDeviceId()).append('=').append(d.getName()).append(' ');
		}
		return sb.toString();
	}

	// ---- what a user does on these screens ----

	@Test
	public void listShowsNameSerialVersionStatusAndCounts() throws Exception {
		MainActivity hub = HubTest.loggedIn();
		HubTest.lampsLoaded(hub);
		// Index 0 is the LAN gateway and index 1 the cloud one, matching rows 0 and 1.
		DeviceInfo cloud = hub.getDevices().get(1);
		assertTrue(cloud.getLampcount() > 0);
		GateWayInfo info = gateways(hub);
		String lan = Host.texts(row(info, 0)), cl = Host.texts(row(info, 1));
		assertTrue(lan, lan.contains("客厅网关\n") && lan.contains("序列号: GW000001\n") && lan.contains("版本号: n-105-------M20\n"));
		assertTrue(cl, cl.contains("云网关\n") && cl.contains("序列号: C10UD001\n") && cl.contains("在线\n")
				&& cl.contains("照明 在线:" + cloud.getLampcount() + "\n") && cl.contains("开关 在线:0\n") && cl.contains("传感器 在线:0\n"));
	}

	@Test
	public void bindAndUnbindLanGateway() throws Exception {
		MainActivity hub = HubTest.loggedIn();
		String token = LuApplication.mApp.getToken();
		DeviceInfo lan = hub.getDevices().get(0);
		// Mode 1 before binding, 3 once bound, and back to 1 after unbinding; only a bound gateway
		// is in the cloud's list.
		assertEquals(1, lan.getMode());
		GateWayInfo info = gateways(hub);
		confirmNet(info, 0, "绑定网关开启远程功能");
		Host.waitFor("bound", () -> lan.getMode() == 3);
		assertTrue(ids(ControilGateWay.getGateWayList(token)).contains("GW000001="));
		confirmNet(info, 0, "解除网关关闭远程功能？");
		Host.waitFor("unbound", () -> lan.getMode() == 1);
		assertFalse(ids(ControilGateWay.getGateWayList(token)).contains("GW000001="));
	}

	@Test
	public void renameLanAndCloudGateways() throws Exception {
		MainActivity hub = HubTest.loggedIn();
		String token = LuApplication.mApp.getToken();
		GateWayInfo info = gateways(hub);
		try {
			// Row 0 renames the LAN gateway and row 1 the cloud one.
			for (int i = 0; i < 2; i++) {
				Dialog dialog = renameDialog(info, i);
				type(Host.edit(dialog), i == 0 ? "书房网关" : "办公室");
				dialog.findViewById(R.id.confirm_btn).performClick();
			}
			Host.waitFor("the new names", () -> HubTest.screen(info).contains("书房网关\n") && HubTest.screen(info).contains("办公室\n"));
			Host.waitFor("cloud name", () -> ids(ControilGateWay.getGateWayList(token)).contains("C10UD001=办公室 "));
			// A fresh login reloads both names from their sources.
			MainActivity again = HubTest.loggedIn();
			assertEquals("GW000001=书房网关 C10UD001=办公室 ", ids(again.getDevices()));
		} finally {
			Host.gateway("M20");
			// Sends the cloud gateway's name back to 云网关, the name shown in
			// listShowsNameSerialVersionStatusAndCounts.
			ControilDevice.controlDevices("C10UD001", token, "/C005/0-0-云网关", "0", "0");
		}
	}

	@Test
	public void upgradeOnBothPathsReaches100AndTheListShowsTheNewVersion() throws Exception {
		// getPercent is private, so it is read by reflection.
		Method percent = CircleProgressBar.class.getDeclaredMethod("getPercent");
		percent.setAccessible(true);
		try {
			// M10 and M20 take different upgrade paths, and each must reach 100 and show version
			// 106 with its chip.
			for (String chip : new String[] { "M10", "M20" }) {
				Host.gateway(chip);
				// Clears earlier toasts so the wait below sees this chip's "升级完成".
				ShadowToast.reset();
				GateWayInfo info = gateways(lanHub());
				row(info, 0).findViewById(R.id.gw_item_gwupdate).performClick();
				UpdateGateway update = Host.next(info, UpdateGateway.class);
				update.findViewById(R.id.gw_confirm).performClick();
				Host.waitFor(chip + " upgrade", () -> "升级完成".equals(ShadowToast.getTextOfLatestToast()));
				assertTrue(update.isFinishing());
				assertEquals(100, percent.invoke(update.findViewById(R.id.circleProgressbar)));
				GateWayInfo after = gateways(lanHub());
				Host.waitFor("the new version", () -> HubTest.screen(after).contains("版本号: n-106-------" + chip + "\n"));
			}
		} finally {
			Host.gateway("M20");
		}
	}

	@Test
	public void addWifiGatewayHandsTheCredentialsToTheGateway() throws Exception {
		MainActivity hub = lanHub(); // discovery over: a late result would reach the next run's hub
		hub.findViewById(R.id.main_addwifi).performClick();
		EsptouchDemoActivity esp = Host.next(hub, EsptouchDemoActivity.class);
		// In the form's first layout, child 0 is the network name, 1 the password and 2 the button
		// that starts pairing.
		ViewGroup form = (ViewGroup) ((ViewGroup) esp.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("HomeNet");
		((EditText) form.getChildAt(1)).setText("pass/word 1");
		form.getChildAt(2).performClick();
		Host.waitFor("the gateway's answer", () -> HubTest.screen(esp).contains("网关 GW000001 已连接 Wi-Fi，地址 " + LAN));

		// AddWifiGateWay holds the same form; nothing starts it, but it opens.
		AddWifiGateWay add = Robolectric.buildActivity(AddWifiGateWay.class).setup().get();
		assertTrue(HubTest.screen(add).contains("无线网关配对"));
		assertNotNull(add.findViewById(R.id.editText_username));
		assertNotNull(add.findViewById(R.id.editText_password));
	}

	// ---- the rules and error paths behind them ----

	@Test
	public void failedBindShowsTheErrorDialog() throws Exception {
		MainActivity hub = lanHub(); // no account: the cloud refuses the bind
		confirmNet(gateways(hub), 0, "绑定网关开启远程功能");
		Host.waitFor("error dialog", () -> "开启远程失败".equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
		assertTrue(ShadowToast.showedToast("现在没有登录账号，无法绑定"));
		// The failed bind leaves the gateway in mode 1.
		assertEquals(1, hub.getDevices().get(0).getMode());
	}

	@Test
	public void renameRefusesSeparatorsAndTooManyBytes() throws Exception {
		MainActivity hub = lanHub(); // an M20 gateway: 32 bytes
		Dialog dialog = renameDialog(gateways(hub), 0);
		TextView tip = (TextView) dialog.findViewById(R.id.tig);
		for (String name : new String[] { "a,b", "a\\b", "a/b", "a-b" }) {
			type(Host.edit(dialog), name);
			// Each separator is refused as soon as it is typed, with a tip naming the character at
			// index 1, and confirming leaves the dialog open.
			assertEquals("你输入的字符中" + name.charAt(1) + "为特殊字符，请重新输入", tip.getText().toString());
			dialog.findViewById(R.id.confirm_btn).performClick();
			assertTrue(dialog.isShowing());
		}
		type(Host.edit(dialog), "网关网关网关网关网关网"); // 33 bytes: the last character is taken back
		// Ten of these characters are 30 bytes and fit the 32-byte limit, so the eleventh is
		// dropped.
		assertEquals("网关网关网关网关网关", Host.edit(dialog).getText().toString());
		assertEquals("你输入的字数已经超过了限制", tip.getText().toString());
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertTrue(dialog.isShowing());
		// A refused name never reaches the gateway, which keeps 客厅网关.
		assertEquals("客厅网关", hub.getDevices().get(0).getName());
	}

	/** UpdateGateway's check of the firmware header against the gateway's preinfo: null when it passes. */
	static String checkFirmware(String preinfo, int sel) throws Exception {
		// The extra is "address,id,preinfo"; a preinfo is a state letter, a version and the chip
		// at the end.
		Intent intent = new Intent().putExtra("select", LAN + ",GW000001," + preinfo);
		// create alone is enough for checkDate, which reads the preinfo passed in the intent.
		UpdateGateway update = Robolectric.buildActivity(UpdateGateway.class, intent).create().get();
		Method check = UpdateGateway.class.getDeclaredMethod("checkDate", int.class);
		check.setAccessible(true);
		Field error = UpdateGateway.class.getDeclaredField("mErrorInfo");
		error.setAccessible(true);
		return (Boolean) check.invoke(update, sel) ? null : (String) error.get(update);
	}

	@Test
	public void firmwareHeaderChecks() throws Exception {
		String damaged = "下载的文件损坏或者下载文件错误,不适用当前网关";
		assertEquals(null, checkFirmware("n-105-------M10", 1));
		assertEquals(null, checkFirmware("n-106-------M11", 2)); // the same version passes
		// Package 3 fits M20 but is older than 107, so the check refuses it; a gateway in state i
		// skips the version check.
		assertEquals("当前下载升级包版本过低", checkFirmware("n-107-------M20", 3));
		assertEquals(null, checkFirmware("i-200-------M20", 3)); // state i: no version check
		assertEquals(damaged, checkFirmware("n-105-------M10", 3)); // another chip's package
		assertEquals(damaged, checkFirmware("i-105-------M11", 3));
	}

	@Test
	public void blocksCarryIndexAndSumLowByteFirstOnBothPaths() {
		short sum = 0;
		for (int i = 0; i < 1024; i++) {
			// 1024 × 255 = 261120 = 0x3FC00, which wraps to 0xFC00 in a short, so the low byte
			// 0x00 comes first.
			sum += 0xff; // a block of 0xFF padding: 261120, kept to 16 bits
		}
		assertArrayEquals(new byte[] { 0x00, (byte) 0xfc }, Function.shortToByteArray2(sum));
		assertArrayEquals(Upgrade.toLH(sum), Function.shortToByteArray2(sum));
		assertArrayEquals(new byte[] { 0x02, 0x01 }, Function.shortToByteArray2(0x102));
		// Both helpers put the low byte first: 0x102 becomes {0x02, 0x01}.
		assertArrayEquals(Upgrade.toLH((short) 0x102), Function.shortToByteArray2(0x102));
	}

	/** Confirms an upgrade of the gateway with the id and chip; returns the screen once it shows the failure. */
	static UpdateGateway failedUpload(String id, String chip) throws Exception {
		// Clears old toasts so the wait below sees only this upgrade's failure.
		ShadowToast.reset();
		Intent intent = new Intent().putExtra("select", LAN + "," + id + ",n-105-------" + chip);
		UpdateGateway update = Robolectric.buildActivity(UpdateGateway.class, intent).setup().get();
		update.findViewById(R.id.gw_confirm).performClick();
		Host.waitFor("the failure", () -> "网关升级失败...".equals(ShadowToast.getTextOfLatestToast()));
		return update;
	}

	@Test
	public void failedUploadShowsItsReasonWithoutCrashing() throws Exception {
		for (int port : new int[] { 4006, 6001 }) { // one of the phone's upgrade ports is taken
			// Holding one of the two ports makes the upgrade fail, and the screen must still
			// finish.
			try (DatagramSocket busy = new DatagramSocket(port)) {
				assertTrue(failedUpload("GW000001", "M20").isFinishing());
			}
		}
	}

	@Test
	public void unansweredUploadFailsAndFreesItsPortsOnBothPaths() throws Exception {
		for (String chip : new String[] { "M10", "M20" }) { // the stand-in leaves another id's /C103/ unanswered
			assertTrue(failedUpload("GW000009", chip).isFinishing());
			// Binding the ports again would throw if the failed upgrade still held them.
			new DatagramSocket(6001).close(); // the next upgrade can bind its ports
			new DatagramSocket(4006).close();
		}
	}
}
