package com.example.loxfromlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.example.loxfromlu.bean.DeviceInfo;
import com.calvito.mobilec.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J6-J10: the hub finds gateways, loads their lamps and carries the main screen's commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HubTest {

	@BeforeClass
	public static void standIns() throws Exception {
		Host.standIns();
	}

	static String screen(MainActivity hub) {
		return Host.texts(hub.getWindow().getDecorView());
	}

	/** Waits until the current gateway's lamps arrived and the lamp row shows them. */
	static void lampsLoaded(MainActivity hub) throws Exception {
		Host.waitFor("lamps", () -> !hub.getLamps().isEmpty() && screen(hub).contains("设备\t" + hub.getLamps().size()));
	}

	@Test
	public void lanGatewayFoundWithoutToken() throws Exception {
		MainActivity hub = StartTest.enterLan();
		Host.waitFor("LAN gateway", () -> screen(hub).contains("网关 × 1"));
		DeviceInfo gw = hub.getDevices().get(0);
		assertEquals("GW000001", gw.getDeviceId());
		assertEquals(1, gw.getMode());
		assertEquals("客厅网关", ((TextView) hub.findViewById(R.id.gatewayname)).getText().toString());
		lampsLoaded(hub);
		assertEquals(4, gw.getLampcounts());
		assertTrue(screen(hub).contains("在线\t4"));
	}

	@Test
	public void loggedInFindsLanAndCloudGatewaysAndEachLoadsItsLamps() throws Exception {
		MainActivity hub = Host.logIn(Host.USER, Host.PASSWORD);
		Host.waitFor("both gateways", () -> screen(hub).contains("网关 × 2"));
		// The last gateway found is the current one: the cloud gateway, polled over HTTP.
		assertEquals("C10UD001", LuApplication.mApp.getmId());
		assertEquals(2, LuApplication.mApp.getmMode());
		lampsLoaded(hub);

		Host.choose(hub, 0);
		assertEquals("GW000001", LuApplication.mApp.getmId());
		Host.waitFor("LAN lamps", () -> hub.getDevices().get(0).getLampcounts() > 0 && !hub.getLamps().isEmpty()
				&& hub.getLamps().get(0).getmMac().startsWith("ACCF23A"));
		Host.choose(hub, 1);
		Host.waitFor("cloud lamps", () -> !hub.getLamps().isEmpty() && hub.getLamps().get(0).getmMac().startsWith("ACCF23C"));
	}
}
