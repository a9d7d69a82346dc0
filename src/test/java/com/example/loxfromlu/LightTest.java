/*
 * Drives the Light screen, an expandable list with one row per lamp and a child row of controls,
 * first on the LAN gateway and then on the cloud gateway through onBoth(). Input goes through real
 * touch events, clicks and dialogs. Each check waits for newer lamp data from the stubs that shows
 * the change both in the hub's list and in Light's adapter. Targets are picked relative to the
 * current state (the opposite mode, the other end of a bar), so a test passes whatever an earlier
 * test left behind, and the delete test lets the deleted lamps join again. broadcasts() slices the
 * app's recorded broadcasts to check routing: SD_BT_AN through the hub on the LAN, NETDATA on the
 * cloud gateway. The tall screen qualifier keeps rows on screen, and one test shortens it so that
 * rows scroll.
 */
package com.example.loxfromlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvito.mobilec.R;
import com.example.loxfromlu.activity.DelLampActivity;
import com.example.loxfromlu.activity.Light;
import com.example.loxfromlu.activity.MyhouseAvtivity;
import com.example.loxfromlu.bean.LampClass;
import com.example.loxfromlu.utils.LampResolveUtils;
import com.example.loxfromlu.utils.PackXmlDataUtil;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Light (and DelLampActivity, MyhouseAvtivity) on the LAN gateway and on the cloud gateway. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w480dp-h1600dp")
public class LightTest {

	/**
	 * The test body, run once per gateway with that run's hub and open Light.
	 */
	interface Job {
		void run(MainActivity hub, Light light) throws Exception;
	}

	/**
	 * Starts the stub servers once per JVM before any test in this class.
	 */
	@BeforeClass
	public static void standIns() throws Exception {
		Host.standIns();
	}

	/** The job in Light, opened from the lamp row (or room) of the main screen: on the LAN gateway, then the cloud one. */
	static void onBoth(boolean room, Job job) throws Exception {
		// The LAN run comes first. logIn() then ends it and starts the cloud run, which waits for
		// mode 2 and for lamps whose MACs start ACCF23C.
		MainActivity lan = StartTest.enterLan();
		job.run(lan, open(lan, room));
		MainActivity cloud = Host.logIn(Host.USER, Host.PASSWORD);
		Host.waitFor("cloud lamps", () -> LuApplication.mApp.getmMode() == 2 && !cloud.getLamps().isEmpty()
				&& cloud.getLamps().get(0).getmMac().startsWith("ACCF23C"));
		job.run(cloud, open(cloud, room));
	}

	/**
	 * A room opens through the room grid's first tile. More than one tile child means the grid is
	 * drawn. Otherwise Light opens through the lamp row. Either way, Light must be the next
	 * activity started.
	 */
	static Light open(MainActivity hub, boolean room) throws Exception {
		HubTest.lampsLoaded(hub);
		if (room) {
			hub.findViewById(R.id.main_cv_house).performClick();
			GridView rooms = (GridView) hub.findViewById(R.id.main_gridview);
			Host.waitFor("rooms", () -> rooms.getChildCount() > 1);
			rooms.performItemClick(rooms.getChildAt(0), 0, 0);
		} else {
			ListView rows = (ListView) hub.findViewById(R.id.letsbleList);
			rows.performItemClick(rows.getChildAt(0), 0, 0);
		}
		Light light = Host.next(hub, Light.class);
		Host.waitFor("Light's rows", () -> list(light).getChildCount() > 0);
		return light;
	}

	static ExpandableListView list(Light light) {
		return (ExpandableListView) light.findViewById(R.id.ligth_elist);
	}

	/**
	 * Turns a packed position into a child index of the visible views. It gives null when that row
	 * is scrolled out of view, since getChildAt returns null for an index out of range.
	 */
	static View at(ExpandableListView l, long packed) {
		return l.getChildAt(l.getFlatListPosition(packed) - l.getFirstVisiblePosition());
	}

	static View group(Light light, int g) {
		return at(list(light), ExpandableListView.getPackedPositionForGroup(g));
	}

	/** Opens the row (a tap on it) and returns its controls. */
	static View child(Light light, int g) throws Exception {
		ExpandableListView l = list(light);
		shadowOf(Looper.getMainLooper()).idle();
		if (!l.isGroupExpanded(g)) {
			l.performItemClick(group(light, g), l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
		}
		Host.waitFor("open row", () -> at(l, ExpandableListView.getPackedPositionForChild(g, 0)) != null);
		return at(l, ExpandableListView.getPackedPositionForChild(g, 0));
	}

	/**
	 * Searches Light's adapter for the SN and returns -1 when no group holds it.
	 */
	static int row(Light light, int sn) {
		for (int g = 0; g < list(light).getExpandableListAdapter().getGroupCount(); g++) {
			if (((LampClass) list(light).getExpandableListAdapter().getGroup(g)).getmSN() == sn) {
				return g;
			}
		}
		return -1;
	}

	/** The lamp as Light shows it, or null. */
	static LampClass shown(Light light, int sn) {
		// Null when Light does not show the lamp.
		int g = row(light, sn);
		return g < 0 ? null : (LampClass) list(light).getExpandableListAdapter().getGroup(g);
	}

	/**
	 * Null when the hub's lamp list has no lamp with that SN.
	 */
	static LampClass lamp(MainActivity hub, int sn) {
		for (LampClass l : hub.getLamps()) {
			if (l.getmSN() == sn) {
				return l;
			}
		}
		return null;
	}

	/** Waits for lamp data newer than now (the stand-in's state) in which the lamps pass, in the hub and in Light. */
	static void seen(MainActivity hub, Light light, Predicate<LampClass> p, int... sns) throws Exception {
		// Requiring a list instance other than the one captured here keeps the check from passing
		// on the state before the command. The predicate receives null for a missing lamp, which
		// lets delete checks test for null.
		List<LampClass> before = hub.getLamps();
		Host.waitFor("lamp data", () -> {
			for (int sn : sns) {
				if (hub.getLamps() == before || !p.test(lamp(hub, sn)) || !p.test(shown(light, sn))) {
					return false;
				}
			}
			return true;
		});
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now, with meta state 0.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Drags the bar's thumb to the fraction of its length; returns the progress. */
	static int drag(SeekBar bar, float to) {
		// Measures x along the track between the paddings. For example, width 400, paddings of 20
		// and to = 0.25 give x = 20 + 0.25 × 360 = 110. The touch goes down at the middle, moves
		// to x and lifts there.
		float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + to * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
		touch(bar, MotionEvent.ACTION_MOVE, x, y);
		touch(bar, MotionEvent.ACTION_UP, x, y);
		return bar.getProgress();
	}

	/**
	 * Holds the press for one second of main-looper time, longer than the long-press timeout,
	 * before lifting. The latest dialog is then the long-press dialog.
	 */
	static Dialog longPress(Light light, int g) {
		View r = group(light, g);
		float x = r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
		touch(list(light), MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(list(light), MotionEvent.ACTION_UP, x, y);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Reads the dialog's tip text, which the rename checks match.
	 */
	static String tip(Dialog d) {
		return ((TextView) d.findViewById(R.id.tig)).getText().toString();
	}

	static List<Intent> broadcasts(int from) {
		// Returns the part of Robolectric's record of app broadcasts from index from onward, so a
		// test sees only the broadcasts sent after it noted the size.
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return all.subList(from, all.size());
	}

	/**
	 * Mode 2 is the cloud gateway. onBoth() waits for this before its second run.
	 */
	static boolean cloud() {
		return LuApplication.mApp.getmMode() == 2;
	}

	@Test
	public void switchesOneLampOnAndOff() throws Exception {
		onBoth(false, (hub, light) -> {
			int before = lamp(hub, 1).getmMode(), from = broadcasts(0).size();
			// 3 - before flips between modes 1 and 2. The second pass puts the lamp back in its
			// starting mode.
			for (int mode : new int[] { 3 - before, before }) {
				group(light, row(light, 1)).findViewById(R.id.light_picon).performClick();
				seen(hub, light, l -> l.getmMode() == mode, 1);
			}
			// LAN: the command goes to the hub as SD_BT_AN; cloud: straight to sensors/control, not through the hub
			boolean viaHub = false;
			for (Intent i : broadcasts(from)) {
				// Matches lamp 1's switch command as sent through the hub.
				viaHub |= "SD_BT_AN".equals(i.getAction()) && i.getStringExtra("SVALUE").startsWith("/C002/1-1-0");
			}
			// The hub path must be seen on the LAN and must not be seen on the cloud gateway.
			assertEquals(!cloud(), viaHub);
		});
	}

	@Test
	public void setsBrightnessWithTheSeekBar() throws Exception {
		onBoth(false, (hub, light) -> {
			SeekBar bar = (SeekBar) child(light, row(light, 1)).findViewById(R.id.light_child_lbar);
			// The lamp's brightness is the bar's progress plus 5; a later test shows progress 995
			// for brightness 1000. The drag goes to whichever end the current brightness is far
			// from.
			int br = drag(bar, lamp(hub, 1).getmBr() > 500 ? 0.25f : 0.75f) + 5;
			seen(hub, light, l -> l.getmBr() == br, 1);
		});
	}

	@Test
	public void setsColourTemperature() throws Exception {
		onBoth(false, (hub, light) -> {
			SeekBar bar = (SeekBar) child(light, row(light, 1)).findViewById(R.id.light_child_cbar);
			// the selection (keys) on the row's controls: lamp data redraws them first, still for lamp 1's type
			ExpandableListView el = list(light);
			el.setSelection(el.getFlatListPosition(ExpandableListView.getPackedPositionForChild(row(light, 1), 0)));
			// The colour temperature is 6400 minus the bar's progress. It is packed by
			// creatColorMsg and read back by resolve, which can differ from the input by a few
			// units, so the expected value is computed the same way.
			String msg = LampResolveUtils.creatColorMsg(6400 - drag(bar, lamp(hub, 1).getmColor() > 4700 ? 0.8f : 0.2f));
			int color = PackXmlDataUtil.resolve(msg.substring(0, 2), msg.substring(2));
			seen(hub, light, l -> l.getmColor() == color, 1);
			// Lamp 1's controls keep the RGB colour picker hidden.
			assertEquals(View.GONE, child(light, row(light, 1)).findViewById(R.id.mColorPickerView).getVisibility());
		});
	}

	@Test
	public void setsRgbColourRgbOnOffBreathAndMusic() throws Exception {
		onBoth(false, (hub, light) -> {
			// Lamp 4 is the lamp whose row shows the colour picker.
			int g = row(light, 4);
			View picker = child(light, g).findViewById(R.id.mColorPickerView);
			assertEquals(View.VISIBLE, picker.getVisibility());
			// top left of the colour field is red, its bottom edge white
			String rgb = lamp(hub, 4).getmRgbValue().equals("ff0000") ? "ffffff" : "ff0000";
			// Coordinates far outside the field pick an edge of it: (-1000, -1000) reaches the red
			// top left, and centre x with a huge y reaches the white bottom edge.
			float x = rgb.equals("ff0000") ? -1000 : picker.getWidth() / 2f, y = rgb.equals("ff0000") ? -1000 : 100000;
			touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() / 2f);
			touch(picker, MotionEvent.ACTION_MOVE, x, y);
			touch(picker, MotionEvent.ACTION_UP, x, y);
			seen(hub, light, l -> l.getmRgbValue().equals(rgb) && l.getmSub().equals("40"), 4);
			// the picker's timer may still send the colour (switch on) once, 300 ms after the touch began
			Thread.sleep(400);

			// The RGB switch sets sub to "00" and keeps the colour.
			child(light, g).findViewById(R.id.rgb_switch_ll).performClick();
			seen(hub, light, l -> l.getmSub().equals("00") && l.getmRgbValue().equals(rgb), 4);

			int[] modes = { R.id.rgb_breath_ll, R.id.rgb_music_ll };
			String[] want = { "01", "02" };
			for (int i = 0; i < modes.length; i++) {
				// Expects the mode to be set, or cleared to "00" if the lamp already has it.
				String mode = lamp(hub, 4).getmRgbMoede().equals(want[i]) ? "00" : want[i];
				child(light, g).findViewById(modes[i]).performClick();
				seen(hub, light, l -> l.getmRgbMoede().equals(mode), 4);
			}
			// two taps in a row, before any lamp data: the second undoes the first
			View music = child(light, g).findViewById(R.id.rgb_music_ll);
			music.performClick();
			String first = ShadowToast.getTextOfLatestToast();
			music.performClick();
			assertNotEquals(first, ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void switchesTheSubSwitchesOfATypeSixLamp() throws Exception {
		onBoth(false, (hub, light) -> {
			// Tapping one sub-switch flips only that one. For example, tapping sub one with sub
			// one at "1" expects "0" (true ^ true is false), while sub two must stay as it was.
			for (int id : new int[] { R.id.light_sub_one, R.id.light_sub_two }) {
				String one = lamp(hub, 3).getmSubone(), two = lamp(hub, 3).getmSubtwo();
				boolean first = id == R.id.light_sub_one;
				child(light, row(light, 3)).findViewById(id).performClick();
				seen(hub, light, l -> l.getmSubone().equals(first ^ one.equals("1") ? "1" : "0")
						&& l.getmSubtwo().equals(!first ^ two.equals("1") ? "1" : "0"), 3);
			}
		});
	}

	@Test
	public void setsOnAndOffTimersThenEnablesAndDisablesThem() throws Exception {
		onBoth(false, (hub, light) -> {
			int from = broadcasts(0).size();
			for (boolean on : new boolean[] { true, false }) {
				String old = on ? lamp(hub, 2).getmTimeOn() : lamp(hub, 2).getmTimeOff();
				// Picks the next minute so the time always changes. For example, old "4015" gives
				// minute 16, enabled "0916" and disabled "4116".
				int minute = (Integer.parseInt(old.substring(2)) + 1) % 60;
				String enabled = String.format("09%02d", minute), disabled = String.format("41%02d", minute);
				child(light, row(light, 2)).findViewById(on ? R.id.time_tvon : R.id.time_tvoff).performClick();
				TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
				picker.updateTime(9, minute);
				picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				// a picked time is kept disabled (hour + 32) until the timer's icon enables it
				String[] steps = { disabled, enabled, disabled };
				for (int i = 0; i < steps.length; i++) {
					String time = steps[i];
					if (i > 0) {
						// Only the later steps need a tap, because the first step is the picked
						// time itself.
						child(light, row(light, 2)).findViewById(on ? R.id.light_timeon : R.id.light_timeoff).performClick();
					}
					seen(hub, light, l -> time.equals(on ? l.getmTimeOn() : l.getmTimeOff()), 2);
				}
			}
			// on a cloud gateway the timers go as NETDATA naming the lamp's SN as the sensor
			int sent = 0;
			for (Intent i : broadcasts(from)) {
				if ("NETDATA".equals(i.getAction()) && i.hasExtra("SVALUE")) {
					assertEquals(2, i.getExtras().get("sensorid"));
					sent++;
				}
			}
			// Three timer commands for each of the two timers give 6 NETDATA broadcasts on the
			// cloud gateway and none on the LAN.
			assertEquals(cloud() ? 6 : 0, sent);
		});
	}

	@Test
	public void renamesALampWithinTheNameChecks() throws Exception {
		onBoth(false, (hub, light) -> {
			// Alternates between two names, so the new name always differs from the current one.
			String old = lamp(hub, 2).getmName(), name = old.equals("Lamp2") ? "Lamp2b" : "Lamp2";
			child(light, 0); // an open row above: the long-press must still reach lamp 2
			Dialog d = longPress(light, row(light, 2));
			EditText e = Host.edit(d);
			assertEquals(old, e.getText().toString());
			// Each special character must show its tip and keep the dialog open on confirm. It is
			// removed again before the next one is typed.
			for (String bad : new String[] { ",", "\\", "/", "-" }) {
				Host.type(e, bad);
				assertTrue(tip(d), tip(d).contains("字符中" + bad + "为特殊字符"));
				d.findViewById(R.id.confirm_btn).performClick();
				assertTrue(d.isShowing());
				e.getText().delete(e.length() - 1, e.length());
			}
			// the byte limit: 32 on the M20 LAN gateway, 16 on the M11 cloud gateway
			int limit = cloud() ? 16 : 32;
			// Twelve of these characters overrun both limits. The assertion expects the field to
			// keep the bytes within 3 of the limit, as whole characters.
			Host.type(e, "灯灯灯灯灯灯灯灯灯灯灯灯");
			int bytes = e.getText().toString().getBytes().length;
			assertTrue(e.getText() + " " + bytes, bytes <= limit && bytes > limit - 3);
			assertTrue(tip(d).contains("超过了限制"));
			d.findViewById(R.id.confirm_btn).performClick();
			assertTrue(d.isShowing());

			for (String to : new String[] { name, old }) {
				// The reference comparison is meant: it is true only on the second pass, which
				// reopens the dialog because the first rename closed it.
				if (to == old) {
					e = Host.edit(d = longPress(light, row(light, 2)));
				}
				e.getText().clear();
				Host.type(e, to);
				d.findViewById(R.id.confirm_btn).performClick();
				assertFalse(d.isShowing());
				seen(hub, light, l -> l.getmName().equals(to), 2);
			}
		});
	}

	@Test
	public void deletesOneLampThenSeveralWithTheTrashIcon() throws Exception {
		onBoth(false, (hub, light) -> {
			// Rows 1 and 4 are opened first, so the delete happens while expanded rows shift
			// positions.
			child(light, row(light, 1));
			child(light, row(light, 4));
			String name = shown(light, 2).getmName();
			int from = broadcasts(0).size();
			// cancel_btn in this dialog deletes the lamp.
			longPress(light, row(light, 2)).findViewById(R.id.cancel_btn).performClick();
			seen(hub, light, l -> l == null, 2);
			// on a cloud gateway the delete goes as NETDATA naming the lamp, as the timers do
			boolean net = false;
			for (Intent i : broadcasts(from)) {
				// Prefixing "" turns a null SVALUE into "null", so the check gives false instead
				// of throwing.
				net |= "NETDATA".equals(i.getAction()) && ("" + i.getStringExtra("SVALUE")).startsWith("/C006/2-")
						&& Integer.valueOf(2).equals(i.getExtras().get("sensorid"));
			}
			assertEquals(cloud(), net);
			// with two rows opened, the shown rows still follow the lamp data
			Host.waitFor("the row to go", () -> !Host.texts(list(light)).contains(name));

			light.findViewById(R.id.dellamp).performClick();
			DelLampActivity del = Host.next(light, DelLampActivity.class);
			ExpandableListView l = (ExpandableListView) del.findViewById(R.id.el_list);
			Host.waitFor("lamp group", () -> l.getChildCount() > 0);
			// Clicking the header expands the group. The wait then needs one child per lamp plus
			// the header, and flat position 1 + i is lamp i.
			l.performItemClick(l.getChildAt(0), 0, 0);
			List<LampClass> lamps = hub.getAm().getmLampClass();
			Host.waitFor("lamps to tick", () -> l.getChildCount() == 1 + lamps.size());
			for (int i = 0; i < lamps.size(); i++) {
				if (lamps.get(i).getmSN() > 2) {
					// Ticks only the lamps with SN above 2. With lamps 3 and 4 ticked, lamp 1 must
					// remain.
					l.performItemClick(l.getChildAt(1 + i), 1 + i, 0);
				}
			}
			del.findViewById(R.id.Enter).performClick();
			assertEquals(2, shadowOf(del).getResultCode()); // not all lamps
			seen(hub, light, lamp -> lamp == null, 3, 4);
			assertNotNull(lamp(hub, 1));

			// put the lamps back for the other tests: deleted lamps join again when new lamps are allowed
			hub.sendBroadcast(new Intent("SD_BT_AN").putExtra("SVALUE", "/C007/1-0-1/1"));
			// Waits until all four lamps are back, so later tests find them.
			seen(hub, light, lamp -> lamp != null, 1, 2, 3, 4);
		});
	}

	@Test
	public void roomSummaryRowSwitchesAndDimsTheRoomAndDeleteOnlyLeavesTheRoom() throws Exception {
		// One room template holds lamps 1, 2 and 4. %1$s becomes A for the LAN gateway's MACs and
		// C for the cloud gateway's, stored under each gateway's key.
		String room = "{\"mHouse\":[{\"mName\":\"书房\",\"mLampClass\":[{\"mMac\":\"ACCF23%1$s00001\"},"
				+ "{\"mMac\":\"ACCF23%1$s00002\"},{\"mMac\":\"ACCF23%1$s00004\"}]}]}";
		RuntimeEnvironment.getApplication().getSharedPreferences("SCINAN-SOCKET", 0).edit()
				.putString("GW000001house", String.format(room, "A")).putString("C10UD001house", String.format(room, "C")).commit();
		onBoth(true, (hub, light) -> {
			// Light puts the room's summary row, with SN 255, at group 0 and leaves out lamp 3,
			// which is not in the room.
			LampClass other = lamp(hub, 3), all = shown(light, 255);
			assertEquals(0, row(light, 255));
			assertNull(shown(light, 3));
			// Picks the mode opposite to the summary row's.
			int mode = all.getmMode() == 2 ? 1 : 2;
			group(light, 0).findViewById(R.id.light_picon).performClick();
			seen(hub, light, l -> l.getmMode() == mode, 1, 2, 4);
			int br = drag((SeekBar) child(light, 0).findViewById(R.id.light_child_lbar), lamp(hub, 1).getmBr() > 500 ? 0.25f : 0.75f) + 5;
			seen(hub, light, l -> l.getmBr() == br, 1, 2, 4);
			// Lamp 3, outside the room, must keep its mode and brightness.
			assertEquals(other.getmMode(), lamp(hub, 3).getmMode());
			assertEquals(other.getmBr(), lamp(hub, 3).getmBr());
			String msg = LampResolveUtils.creatColorMsg(6400 - drag((SeekBar) child(light, 0).findViewById(R.id.light_child_cbar),
					lamp(hub, 1).getmColor() > 4700 ? 0.8f : 0.2f));
			int color = PackXmlDataUtil.resolve(msg.substring(0, 2), msg.substring(2));
			seen(hub, light, l -> l.getmColor() == color, 1, 2, 4);
			// the room's colour command carries the whole 20-character state, as a lamp's does
			Host.waitFor("the command printed", () -> Host.lastPrinted("-255-XXXXXX" + msg) != null);
			// Takes the text after "-255-" up to the first space in the printed command line,
			// which must be 20 characters.
			assertEquals(20, Host.lastPrinted("-255-XXXXXX" + msg).split("-255-")[1].split(" ")[0].length());

			// delete inside a room: lamp 2 leaves the room, not the gateway
			longPress(light, row(light, 2)).findViewById(R.id.cancel_btn).performClick();
			assertNull(shown(light, 2));
			LampClass two = lamp(hub, 2);
			group(light, 0).findViewById(R.id.light_picon).performClick();
			// After lamp 2 leaves the room, the summary icon switches only lamps 1 and 4 back, and
			// lamp 2 keeps its mode.
			seen(hub, light, l -> l.getmMode() == 3 - mode, 1, 4);
			assertEquals(two.getmMode(), lamp(hub, 2).getmMode());
			light.onBackPressed();
			// The back press only sets the result, so it is handed to the hub by hand before the
			// saved room is read.
			shadowOf(hub).receiveResult(light.getIntent(), shadowOf(light).getResultCode(), shadowOf(light).getResultIntent());
			String saved = RuntimeEnvironment.getApplication().getSharedPreferences("SCINAN-SOCKET", 0)
					.getString(LuApplication.mApp.getmId() + "house", "");
			assertTrue(saved, saved.contains("00001") && !saved.contains("00002") && saved.contains("00004"));
		});
	}

	/** A room of every lamp: one row open at a time (five rows with the summary); emptied by deletes, it takes lamp data. */
	@Test
	public void roomOfEveryLampOpensOneRowAtATimeAndTakesLampDataOnceEmptied() throws Exception {
		// The room holds all four LAN lamps, so Light shows a summary row and four lamp rows.
		RuntimeEnvironment.getApplication().getSharedPreferences("SCINAN-SOCKET", 0).edit().putString("GW000001house",
				"{\"mHouse\":[{\"mName\":\"书房\",\"mLampClass\":[{\"mMac\":\"ACCF23A00001\"},{\"mMac\":\"ACCF23A00002\"},"
				+ "{\"mMac\":\"ACCF23A00003\"},{\"mMac\":\"ACCF23A00004\"}]}]}").commit();
		MainActivity hub = StartTest.enterLan();
		Light light = open(hub, true);
		// Opening row 1 after row 4 must close row 4.
		child(light, 4);
		child(light, 1);
		assertFalse(list(light).isGroupExpanded(4));
		for (int sn = 1; sn <= 4; sn++) {
			// Deletes every lamp by SN, through its long-press dialog.
			longPress(light, row(light, sn)).findViewById(R.id.cancel_btn).performClick();
		}
		// no lamp left: no summary row either, also once lamp data without the room's lamps comes in
		assertEquals(0, list(light).getExpandableListAdapter().getGroupCount());
		// The always-true predicate just waits for one fresh batch of lamp data.
		seen(hub, light, l -> true, 1);
		assertEquals(0, list(light).getExpandableListAdapter().getGroupCount());
	}

	/** On a short screen, so that the open rows scroll. */
	@Test
	@Config(qualifiers = "+h400dp")
	public void myhouseAvtivityOpensAndItsRowsOpen() throws Exception {
		MainActivity hub = StartTest.enterLan();
		HubTest.lampsLoaded(hub);
		Light.mContext = null; // no Light opened in this run
		// Opens the activity directly with a gateway id, an address and a room of lamps 1, 2 and
		// 4.
		Intent intent = new Intent(hub, MyhouseAvtivity.class).putExtra("id", "GW000001").putExtra("ip", "127.0.0.1")
				.putExtra("housedata", "{\"mLampClass\":[{\"mMac\":\"ACCF23A00001\"},{\"mMac\":\"ACCF23A00002\"},{\"mMac\":\"ACCF23A00004\"}]}");
		ActivityController<MyhouseAvtivity> house = Robolectric.buildActivity(MyhouseAvtivity.class, intent).setup();
		ExpandableListView l = (ExpandableListView) house.get().findViewById(R.id.ligth_elist);
		// Three children are the room's three lamp rows. This screen shows no summary row.
		Host.waitFor("the room's lamps", () -> l.getChildCount() == 3);
		// The lamps on (brightness 1000, 500 and 700): the icon of lamp 1 switches it off.
		hub.sendBroadcast(new Intent("SD_BT_AN").putExtra("SVALUE", "/C002/1-1-0203e8XXXX"));
		hub.sendBroadcast(new Intent("SD_BT_AN").putExtra("SVALUE", "/C002/2-4-0201f4XXXX"));
		hub.sendBroadcast(new Intent("SD_BT_AN").putExtra("SVALUE", "/C002/4-7-0202bcXXXX"));
		Host.waitFor("all on", () -> lamp(hub, 1).getmMode() == 2 && lamp(hub, 1).getmBr() == 1000 && lamp(hub, 2).getmBr() == 500
				&& lamp(hub, 4).getmMode() == 2 && lamp(hub, 4).getmBr() == 700);
		// The first row is lamp 1, and its icon switches that lamp off.
		l.getChildAt(0).findViewById(R.id.light_picon).performClick();
		Host.waitFor("lamp 1 off", () -> lamp(hub, 1).getmMode() == 1);
		// After expanding, child 1 is lamp 1's control row.
		l.performItemClick(l.getChildAt(0), 0, 0);
		Host.waitFor("the row's controls", () -> l.isGroupExpanded(0) && l.getChildAt(1).findViewById(R.id.light_child_lbar) != null);
		// All rows open: scrolled down past lamp 1's controls and back, they show lamp 1's brightness again.
		l.expandGroup(1);
		l.expandGroup(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolls in steps until lamp 1's rows are off screen, then scrolls back so the first
		// visible position is 1, which is lamp 1's controls.
		while (l.getFirstVisiblePosition() < 2) {
			l.scrollListBy(50);
		}
		l.scrollListBy(l.getChildAt(0).getTop() - 10);
		assertEquals(1, l.getFirstVisiblePosition());
		// 995 is brightness 1000 minus the bar's offset of 5, so the recycled control row shows
		// lamp 1's brightness again.
		assertEquals(995, ((SeekBar) l.getChildAt(0).findViewById(R.id.light_child_lbar)).getProgress());
		house.destroy();
	}

	/** The fields the brightness and colour temperature bars send: brightness as 4 hex digits, colour temperature as two channels the hub reads back. */
	@Test
	public void brightnessAndColourTemperatureFieldsReadBack() {
		// Brightness becomes four hex digits: 5 gives "0005" and 1000 gives "03e8".
		assertEquals("0005", LampResolveUtils.creatLightMsg(5));
		assertEquals("03e8", LampResolveUtils.creatLightMsg(1000));
		// Checks every 50 units from 3000 to 6400: each result is four characters and reads back
		// within 15 of the input.
		for (int c = 3000; c <= 6400; c += 50) {
			String msg = LampResolveUtils.creatColorMsg(c);
			assertEquals(4, msg.length());
			assertTrue(msg, Math.abs(PackXmlDataUtil.resolve(msg.substring(0, 2), msg.substring(2)) - c) < 15);
		}
	}
}
