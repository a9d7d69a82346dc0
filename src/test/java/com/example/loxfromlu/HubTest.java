/*
 * Tests the main screen (MainActivity) against the stub servers: gateway discovery over the LAN
 * and through the cloud, lamp loading, switching gateways, the lamp row's icon, rooms stored in
 * preferences, command routing by broadcast, and the lamp record parser. Every test starts a new
 * app run, through StartTest.enterLan() or Host.logIn(), which ends the previous run. The tests
 * mostly wait on visible screen text and on the identity of the hub's lamp list: a new list
 * instance from getLamps() is taken as a new batch of lamp data. A test that stops the gateway
 * stub restarts it in finally, so later tests find it. The zh-rCN qualifier selects the Chinese
 * strings that the assertions match.
 */
package com.example.loxfromlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.loxfromlu.activity.LampScenarioNew;
import com.example.loxfromlu.activity.Light;
import com.example.loxfromlu.activity.SensorCenter;
import com.example.loxfromlu.activity.SwitchCenter;
import com.example.loxfromlu.bean.House;
import com.example.loxfromlu.bean.LampClass;

import com.example.loxfromlu.bean.DeviceInfo;
import com.example.loxfromlu.service.MainService;
import com.example.loxfromlu.utils.PackXmlDataUtil;
import com.calvito.mobilec.R;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hub finds gateways, loads their lamps and carries the main screen's commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HubTest {

	/**
	 * Only the first test class to run actually starts the processes, because Host.standIns() is
	 * idempotent.
	 */
	@BeforeClass
	public static void standIns() throws Exception {
		Host.standIns();
	}

	static String screen(android.app.Activity hub) {
		return Host.texts(hub.getWindow().getDecorView());
	}

	/** Waits until the current gateway's lamps arrived and the lamp row shows them. */
	static void lampsLoaded(MainActivity hub) throws Exception {
		// Both parts are needed. A non-empty list alone could be shown before the row redraws, and
		// the row text "设备\t" followed by the list's size proves the screen shows this batch
		// rather than an earlier count.
		Host.waitFor("lamps", () -> !hub.getLamps().isEmpty() && screen(hub).contains("设备\t" + hub.getLamps().size()));
	}

	@Test
	public void lanGatewayFoundWithoutToken() throws Exception {
		MainActivity hub = StartTest.enterLan();
		// The count label is used as the sign that discovery has finished.
		Host.waitFor("LAN gateway", () -> screen(hub).contains("网关 × 1"));
		// The search has ended: its multicast lock is released.
		assertEquals(0, shadowOf((WifiManager) hub.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
		DeviceInfo gw = hub.getDevices().get(0);
		assertEquals("GW000001", gw.getDeviceId());
		// Mode 1 here is the LAN gateway's mode. The cloud gateway in a later test has mode 2.
		assertEquals(1, gw.getMode());
		assertEquals("客厅网关", ((TextView) hub.findViewById(R.id.gatewayname)).getText().toString());
		lampsLoaded(hub);
		assertEquals(4, gw.getLampcounts());
		assertTrue(screen(hub).contains("在线\t4"));
	}

	/** No gateway answering: discovery gives up after 2 s of silence and the screen stays usable. */
	@Test
	public void noGatewayLeavesScreenUsable() throws Exception {
		// The gateway stub is stopped for this test only. The finally block restarts it with M20,
		// the chip the other tests expect.
		Host.gateway(null);
		try {
			MainActivity hub = StartTest.enterLan();
			// Sleeping 3 s outlasts the 2 s of silence after which discovery gives up, so the wait
			// below sees the final count.
			Thread.sleep(3000);
			Host.waitFor("no gateway", () -> screen(hub).contains("网关 × 0"));
			// With no gateway, choosing position 0 leaves the "目前无网关" label in place.
			Host.choose(hub, 0);
			assertEquals("目前无网关", ((TextView) hub.findViewById(R.id.gatewayname)).getText().toString());
			// Tapping the lamp row and the create tile with no device must not fail. The create
			// tile shows the "目前没设备.." toast.
			shadowOf((ListView) hub.findViewById(R.id.letsbleList)).performItemClick(0);
			hub.findViewById(R.id.main_cv_house).performClick();
			GridView grid = (GridView) hub.findViewById(R.id.main_gridview);
			shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
			assertEquals("目前没设备..", ShadowToast.getTextOfLatestToast());
			assertTrue(hub.getDevices().isEmpty());
		} finally {
			Host.gateway("M20");
		}
	}

	/** The search's local port 4003 taken: the search still ends, with the cloud gateway. */
	@Test
	public void takenDiscoveryPortStillListsCloudGateway() throws Exception {
		// A one-element array lets the lambda store the socket. The loop retries until port 4003
		// can be bound, since an earlier run may still hold it. The port stays held until the
		// finally block closes it.
		DatagramSocket[] taken = new DatagramSocket[1];
		Host.waitFor("port 4003 free", () -> {
			try {
				taken[0] = new DatagramSocket(4003);
			} catch (java.net.SocketException e) {
			}
			return taken[0] != null;
		});
		try {
			MainActivity hub = Host.logIn(Host.USER, Host.PASSWORD);
			Host.waitFor("cloud gateway", () -> screen(hub).contains("网关 × 1"));
			// With the LAN search unable to listen, only the cloud gateway is listed.
			assertEquals("C10UD001", hub.getDevices().get(0).getDeviceId());
		} finally {
			taken[0].close();
		}
	}

	@Test
	public void loggedInFindsLanAndCloudGatewaysAndEachLoadsItsLamps() throws Exception {
		MainActivity hub = loggedIn();
		// The last gateway found is the current one: the cloud gateway, polled over HTTP.
		assertEquals("C10UD001", LuApplication.mApp.getmId());
		assertEquals(2, LuApplication.mApp.getmMode());
		lampsLoaded(hub);

		// Position 0 is the LAN gateway, whose stub lamps have MACs starting ACCF23A. The cloud
		// gateway's lamps start ACCF23C.
		Host.choose(hub, 0);
		assertEquals("GW000001", LuApplication.mApp.getmId());
		Host.waitFor("LAN lamps", () -> hub.getDevices().get(0).getLampcounts() > 0 && !hub.getLamps().isEmpty()
				&& hub.getLamps().get(0).getmMac().startsWith("ACCF23A"));
		Host.choose(hub, 1);
		Host.waitFor("cloud lamps", () -> !hub.getLamps().isEmpty() && hub.getLamps().get(0).getmMac().startsWith("ACCF23C"));
	}

	/** The MainService the hub is bound to. */
	static MainService service(MainActivity hub) throws Exception {
		// Reads the private mainService field by reflection.
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("mainService");
		f.setAccessible(true);
		return (MainService) f.get(hub);
	}

	/** closeTCPConnection stops the heartbeat of every IP; a later command to an IP is sent and restarts it. */
	@Test
	public void closedConnectionStopsEveryHeartbeatAndOpensAgain() throws Exception {
		MainActivity hub = StartTest.enterLan();
		lampsLoaded(hub);
		// Another name of the stand-in's address gets a heartbeat of its own.
		service(hub).sendUDPControlData("/C102/1", "localhost", LuApplication.mApp.getmId());
		service(hub).closeTCPConnection();
		Thread.interrupted(); // des() interrupts its caller (see Host.waitFor)
		Thread.sleep(1500); // replies already under way arrive
		shadowOf(Looper.getMainLooper()).idle();
		// The list is captured after the in-flight replies have landed. The same instance 3.5 s
		// later means no lamp data arrived after the close.
		List<LampClass> last = hub.getLamps();
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame("lamp data came after closeTCPConnection", last, hub.getLamps());
		// The command goes through the hub to the current gateway. The first new list is its
		// answer, and a second new list after that shows the heartbeat running again.
		hub.sendBroadcast(new Intent("SD_BT_AN").putExtra("SVALUE", "/C150/1"));
		Host.waitFor("lamp data again", () -> hub.getLamps() != last);
		List<LampClass> answer = hub.getLamps();
		Host.waitFor("the heartbeat again", () -> hub.getLamps() != answer);
	}

	/** Cloud polling answers the Handler of its latest caller. */
	@Test
	public void pollingAnswersTheLatestHandler() throws Exception {
		MainActivity hub = loggedIn();
		lampsLoaded(hub);
		List<Object> got = new ArrayList<Object>();
		// The Handler posts to the main looper, which waitFor() idles, so its messages land in
		// got.
		service(hub).sendHttpControlData("C10UD001", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.obj);
			}
		});
		Host.waitFor("lamp data to the new Handler", () -> !got.isEmpty());
	}

	/** The lamp row of the main screen's list (row 0: lamps). */
	static android.view.View lampRow(MainActivity hub) {
		// Returns the first visible row. It is null until the list has laid out, which is why
		// callers wait for it to be non-null.
		ListView list = (ListView) hub.findViewById(R.id.letsbleList);
		return list.getChildAt(0);
	}

	/** Logged in, with the LAN gateway (0) and the cloud gateway (1) found. */
	static MainActivity loggedIn() throws Exception {
		// A count of 2 means both the LAN gateway (position 0) and the cloud gateway (position 1)
		// are listed.
		MainActivity hub = Host.logIn(Host.USER, Host.PASSWORD);
		Host.waitFor("both gateways", () -> screen(hub).contains("网关 × 2"));
		return hub;
	}

	/** Chooses a gateway in the popup and waits for its lamps; returns its id. */
	static String chooseAndLoad(MainActivity hub, int gateway) throws Exception {
		// Snapshots the list identity first, so the wait only passes once lamp data for the newly
		// chosen gateway replaces the old list.
		List<LampClass> before = hub.getLamps();
		Host.choose(hub, gateway);
		Host.waitFor("lamps of gateway " + gateway, () -> hub.getLamps() != before);
		lampsLoaded(hub);
		return hub.getDevices().get(gateway).getDeviceId();
	}

	/**
	 * An empty lamp list gives false, so a wait on this helper never passes before lamps exist.
	 */
	static boolean allLamps(MainActivity hub, int mode) {
		for (LampClass lamp : hub.getLamps()) {
			if (lamp.getmMode() != mode) {
				return false;
			}
		}
		return !hub.getLamps().isEmpty();
	}

	/** On the LAN and on the cloud gateway: the row icon switches every lamp, the next lamp data shows it. */
	@Test
	public void lampRowIconSwitchesAllLamps() throws Exception {
		MainActivity hub = loggedIn();
		// Runs the cloud gateway (1) first, then the LAN gateway (0).
		for (int gateway = 1; gateway >= 0; gateway--) {
			String id = chooseAndLoad(hub, gateway);
			// A first tap switches every lamp one way (off if any is on), a second tap the other way.
			Host.waitFor("row drawn", () -> lampRow(hub) != null);
			lampRow(hub).findViewById(R.id.main_itemicon).performClick();
			Host.waitFor("all lamps alike on " + id, () -> allLamps(hub, 1) || allLamps(hub, 2));
			// The second tap must flip the uniform state: all in mode 1 expects mode 2, and all in
			// mode 2 expects mode 1.
			int next = allLamps(hub, 1) ? 2 : 1;
			// Lamp data rebuilds the list, so the row view is looked up again rather than reused.
			Host.waitFor("row redrawn", () -> lampRow(hub) != null);
			lampRow(hub).findViewById(R.id.main_itemicon).performClick();
			Host.waitFor("all lamps switched on " + id, () -> allLamps(hub, next));
		}
	}

	/** Only the first lamp on: the row icon shows on, and a tap switches every lamp off. */
	@Test
	public void lampRowIconCountsTheFirstLamp() throws Exception {
		MainActivity hub = StartTest.enterLan();
		lampsLoaded(hub);
		// Together the two commands leave lamp 1 in mode 2 and lamps 2 to 4 in mode 1, which the
		// wait below expects.
		hub.sendBroadcast(new Intent("SD_BT_AN").putExtra("SVALUE", "/C002/2,3,4-1-01XXXXXXXX"));
		hub.sendBroadcast(new Intent("SD_BT_AN").putExtra("SVALUE", "/C002/1-1-02XXXXXXXX"));
		Host.waitFor("only lamp 1 on", () -> hub.getLamps().size() == 4 && hub.getLamps().get(0).getmMode() == 2
				&& hub.getLamps().get(1).getmMode() == 1 && hub.getLamps().get(2).getmMode() == 1 && hub.getLamps().get(3).getmMode() == 1);
		// The icon counts as on when its background was created from main_lamp.
		Host.waitFor("icon on", () -> shadowOf(lampRow(hub).findViewById(R.id.main_itemicon).getBackground())
				.getCreatedFromResId() == R.drawable.main_lamp);
		lampRow(hub).findViewById(R.id.main_itemicon).performClick();
		Host.waitFor("all lamps alike", () -> allLamps(hub, 1) || allLamps(hub, 2));
		// Per the doc above, the tap after this mixed state switches everything off, which is mode
		// 1 here.
		assertTrue(allLamps(hub, 1));
	}

	/** Default rooms, create one with two lamps, open it, switch it from its tile, edit, rename, delete. */
	@Test
	public void rooms() throws Exception {
		MainActivity hub = StartTest.enterLan();
		lampsLoaded(hub);
		String id = LuApplication.mApp.getmId();
		hub.findViewById(R.id.main_cv_house).performClick();
		GridView grid = (GridView) hub.findViewById(R.id.main_gridview);
		Host.waitFor("room grid", () -> grid.getChildCount() > 0);
		// Rooms are stored as JSON in BaseFragmentActivity.share under the gateway id followed by
		// "house". A fresh gateway has three default rooms.
		House stored = JSON.parseObject(BaseFragmentActivity.share.getString(id + "house", null), House.class);
		assertEquals(3, stored.getmHouse().size());
		assertTrue(Host.texts(grid).contains(hub.getString(R.string.house_myhouse)));

		// A room holding none of this gateway's lamps does not open.
		shadowOf(grid).performItemClick(0);
		assertEquals("房间暂无灯,请添加灯", ShadowToast.getTextOfLatestToast());

		// The last tile creates a room: tick two lamps, name it.
		shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
		// The tap on the last tile must start LampScenarioNew, or next() fails.
		LampScenarioNew pick = Host.next(hub, LampScenarioNew.class);
		ExpandableListView lamps = (ExpandableListView) pick.findViewById(R.id.el_list);
		lamps.expandGroup(0);
		// More than two children means the group header and at least two lamp rows. Flat positions
		// 1 and 2 are therefore the first two lamps.
		Host.waitFor("lamp rows", () -> lamps.getChildCount() > 2);
		shadowOf(lamps).performItemClick(1);
		shadowOf(lamps).performItemClick(2);
		// The ticks outlive the lamp data that arrives meanwhile.
		List<LampClass> ticked = hub.getLamps();
		Host.waitFor("next lamp data", () -> hub.getLamps() != ticked);
		((EditText) pick.findViewById(R.id.editText1)).setText("书房");
		// The main looper is idled before checking that Enter is shown.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(pick.findViewById(R.id.Enter).isShown());
		pick.findViewById(R.id.Enter).performClick();
		// Returns to the hub with the full lifecycle and result. The new room is then stored at
		// index 3.
		Host.result(hub, pick);
		stored = JSON.parseObject(BaseFragmentActivity.share.getString(id + "house", null), House.class);
		assertEquals(4, stored.getmHouse().size());
		assertEquals("书房", stored.getmHouse().get(3).getmName());
		assertEquals(2, stored.getmHouse().get(3).getmLampClass().size());
		// tile() scrolls the grid, because it shows only one row of tiles at a time.
		Host.waitFor("new tile", () -> Host.texts(tile(grid, 3)).contains("书房"));

		// Open it: Light lists its two lamps after the summary row.
		shadowOf(grid).performItemClick(3);
		Light light = Host.next(hub, Light.class);
		Host.waitFor("room lamps", () -> ((ExpandableListView) light.findViewById(R.id.ligth_elist)).getAdapter().getCount() == 3);

		// Its tile icon switches the room's two lamps, and only those.
		String mac = stored.getmHouse().get(3).getmLampClass().get(0).getmMac();
		int before = lampByMac(hub, mac).getmMode();
		tile(grid, 3).findViewById(R.id.scenario_define).performClick();
		Host.waitFor("room switched", () -> lampByMac(hub, mac).getmMode() != before);

		// Edit: the room's two lamps come ticked; untick one and save.
		contextMenu(hub, grid, 3, 0);
		LampScenarioNew edit = Host.next(hub, LampScenarioNew.class);
		ExpandableListView editLamps = (ExpandableListView) edit.findViewById(R.id.el_list);
		editLamps.expandGroup(0);
		Host.waitFor("lamp rows", () -> editLamps.getChildCount() > 2);
		// Flat position 1 is the first ticked lamp, so this click unticks it, leaving one lamp in
		// the room.
		shadowOf(editLamps).performItemClick(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(edit.findViewById(R.id.newscen_next).isShown());
		edit.findViewById(R.id.newscen_next).performClick();
		Host.result(hub, edit);
		stored = JSON.parseObject(BaseFragmentActivity.share.getString(id + "house", null), House.class);
		assertEquals("书房", stored.getmHouse().get(3).getmName());
		assertEquals(1, stored.getmHouse().get(3).getmLampClass().size());

		// Rename refuses a name that exists; delete removes the room.
		contextMenu(hub, grid, 3, 2);
		Dialog rename = ShadowDialog.getLatestDialog();
		// A default room's name is reused to trigger the duplicate check.
		Host.edit(rename).setText(hub.getString(R.string.house_myhouse));
		rename.findViewById(R.id.confirm_btn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("名字已经存在"));
		// Delete takes effect at once, so the stored list drops back to the three default rooms.
		contextMenu(hub, grid, 3, 1);
		stored = JSON.parseObject(BaseFragmentActivity.share.getString(id + "house", null), House.class);
		assertEquals(3, stored.getmHouse().size());
	}

	/**
	 * A missing lamp fails with the MAC as the assertion message.
	 */
	static LampClass lampByMac(MainActivity hub, String mac) {
		for (LampClass lamp : hub.getLamps()) {
			if (lamp.getmMac().equals(mac)) {
				return lamp;
			}
		}
		throw new AssertionError(mac);
	}

	/** The grid's tile at a position, scrolled into view (the grid shows one row at a time). */
	static View tile(GridView grid, int position) {
		// setSelection plus an idle lets the grid lay out the tile's row. The child index is then
		// relative to the first visible position.
		grid.setSelection(position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** Long-press menu of a grid tile, item by index (edit, delete, rename). */
	static void contextMenu(MainActivity hub, GridView grid, int position, int item) throws Exception {
		// The cast assumes the long-press menu appears as the latest dialog, an AlertDialog with a
		// list. Each call opens it afresh.
		grid.showContextMenuForChild(tile(grid, position));
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = ((android.app.AlertDialog) menu).getListView();
		shadowOf(items).performItemClick(item);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The switch and sensor centres open with their grids. */
	@Test
	public void switchAndSensorCentresOpen() {
		// Both activities are built directly, with no login or hub, and only need grids that are
		// not empty.
		SwitchCenter switches = Robolectric.buildActivity(SwitchCenter.class).setup().get();
		assertTrue(((GridView) switches.findViewById(R.id.switch_gridview)).getAdapter().getCount() > 0);
		SensorCenter sensors = Robolectric.buildActivity(SensorCenter.class).setup().get();
		assertTrue(((GridView) sensors.findViewById(R.id.sensor_gridview)).getAdapter().getCount() > 0);
	}

	/** The one lamp record format of both paths: payload fields, sub-switch bits, timers, empty data. */
	@Test
	public void lampRecordParser() {
		// Records are separated by commas, and fields by hyphens: SN, type, online flag, payload,
		// on timer, off timer, MAC and name. For example, the first record gives SN 3, type "6"
		// and online 1, and its payload yields brightness 200 (hex 00c8). The timers pass through
		// as strings.
		List<LampClass> lamps = MainActivity.parseLamps("3-6-1-0100c8408002ff000001-0730-4015-ACCF23A00003-Desk,"
				+ "4-7-0-02006480404000ff0002-3200-3200-ACCF23A00004-彩灯");
		LampClass six = lamps.get(0), seven = lamps.get(1);
		assertEquals(3, six.getmSN());
		assertEquals("6", six.getmType());
		assertEquals(1, six.getmMode());
		assertEquals(200, six.getmBr());
		assertEquals(3850, six.getmColor());
		assertEquals("1", six.getmSubone());
		assertEquals("0", six.getmSubtwo());
		assertEquals("ff0000", six.getmRgbValue());
		assertEquals("01", six.getmRgbMoede());
		assertEquals("0730", six.getmTimeOn());
		assertEquals("4015", six.getmTimeOff());
		assertEquals(0, seven.getmOnLine());
		assertEquals(2, seven.getmMode());
		assertEquals(5550, seven.getmColor());
		assertEquals("40", seven.getmSub());
		assertEquals("彩灯", seven.getmName());
		// Empty input gives an empty list rather than one empty record.
		assertTrue(MainActivity.parseLamps("").isEmpty());
		// A short block is padded with zeros to 16 bytes (32 hex characters).
		assertEquals("01020000000000000000000000000000", PackXmlDataUtil.getValidData("0102"));
	}

	/** SD_BT_AN goes over UDP to a LAN gateway and through the cloud for a cloud gateway; NETDATA too. */
	@Test
	public void broadcastRouting() throws Exception {
		// Each pass renames the first lamp and waits for the lamp data to show the name, then
		// renames it back so later tests see the original name.
		MainActivity hub = loggedIn();
		for (int gateway = 1; gateway >= 0; gateway--) {
			chooseAndLoad(hub, gateway);
			LampClass lamp = hub.getLamps().get(0);
			// The temporary name includes the gateway index, so each pass sets a name that differs
			// from the current one.
			String name = lamp.getmName(), other = "路由" + gateway;
			rename(hub, lamp, other, "SD_BT_AN");
			Host.waitFor("renamed", () -> other.equals(hub.getLamps().get(0).getmName()));
			// NETDATA's command shape goes to the cloud: only a cloud gateway takes it back.
			rename(hub, lamp, name, gateway == 1 ? "NETDATA" : "SD_BT_AN");
			Host.waitFor("renamed back", () -> name.equals(hub.getLamps().get(0).getmName()));
		}
	}

	static void rename(MainActivity hub, LampClass lamp, String name, String action) {
		// SVALUE carries the lamp's SN, type and new name. The extras name the same lamp by SN and
		// type.
		Intent intent = new Intent(action);
		intent.putExtra("SVALUE", "/C005/" + lamp.getmSN() + "-" + lamp.getmType() + "-" + name);
		intent.putExtra("way", 1);
		intent.putExtra("sensorid", lamp.getmSN());
		intent.putExtra("sensortype", lamp.getmType());
		hub.sendBroadcast(intent);
	}
}
