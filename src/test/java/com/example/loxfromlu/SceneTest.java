/*
 * Drives the app's Scenes and Other tabs under Robolectric by tapping real views, then polling
 * with Host.waitFor until lamps, the scene grid or the stored JSON catch up. Each test logs in or
 * enters LAN, waits for a gateway's lamps by MAC prefix, and works the grid through the helpers.
 * newScene and menu open LampScenarioNew and Light, save hands their results back with
 * Host.result, and stored reads the scenes kept in BaseFragmentActivity.share under the gateway id
 * plus "Scenario". Because these preferences are static and shared, tests see each other's stored
 * rooms and scenes, so helpers re-read them instead of caching.
 */
package com.example.loxfromlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.example.loxfromlu.activity.LampScenarioNew;
import com.example.loxfromlu.activity.Light;
import com.example.loxfromlu.activity.SpFuntion;
import com.example.loxfromlu.bean.AllModel;
import com.example.loxfromlu.bean.House;
import com.example.loxfromlu.bean.LampClass;
import com.example.loxfromlu.utils.LampResolveUtils;
import com.example.loxfromlu.utils.PackXmlDataUtil;
import com.calvito.mobilec.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Scenes tab (LedScenario) and the Other tab (LedOther, SpFuntion). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SceneTest {

	@BeforeClass
	public static void standIns() throws Exception {
		// Runs once before every test in the class, so all tests share what Host.standIns starts.
		Host.standIns();
	}

	@Test
	public void applyPresetAndUserSceneOnCloudAndLan() throws Exception {
		MainActivity hub = Host.logIn(Host.USER, Host.PASSWORD);
		// Cloud gateway lamps carry the ACCF23C prefix; after Host.choose(hub, 0) the LAN
		// gateway's lamps carry ACCF23A.
		lamps(hub, "ACCF23C");
		GridView gv = scenes(hub);
		applyAndCheck(hub, gv);
		Host.choose(hub, 0);
		lamps(hub, "ACCF23A");
		// The grid has one tile more than the stored scenes, the last tile being the new-scene
		// entry, so 5 means four presets and none of the cloud run's user scene.
		assertEquals("the LAN gateway's own scenes", 5, gv.getCount());
		applyAndCheck(hub, gv);
	}

	/** Preset 温馨 (700, 3400 K); a user scene saved from that state; preset 工作 (1000, 6400 K); the user scene again. */
	private static void applyAndCheck(MainActivity hub, GridView gv) throws Exception {
		// Tile 2 is the preset 温馨, tile 3 is 工作, and tile 4 is the first user scene once newScene
		// has saved one.
		apply(hub, gv, 2, 700, sent(3400));
		newScene(hub, gv, "晚饭");
		apply(hub, gv, 3, 1000, sent(6400));
		// The user scene was saved from lamps reporting sent(3400), and replaying it sends that
		// value through the same rounding again, hence the double call.
		apply(hub, gv, 4, 700, sent(sent(3400)));
	}

	@Test
	public void newEditRenameAndDeleteScene() throws Exception {
		MainActivity hub = StartTest.enterLan();
		lamps(hub, "ACCF23A");
		GridView gv = scenes(hub);
		newScene(hub, gv, "晚饭");
		assertEquals(6, gv.getCount());
		// newScene ticks select-all, so the stored scene at index 4 holds every lamp of the
		// gateway.
		assertEquals(hub.getLamps().size(), stored(hub).get(4).getmLampClass().size());

		// Edit: the scene's lamps come ticked; untick the first one, go on through Light and save.
		menu(gv, 4, "编辑");
		LampScenarioNew pick = Host.next(hub, LampScenarioNew.class);
		pick.mLampList.performItemClick(null, 0, 0);
		pick.mLampList.performItemClick(null, 1, 0);
		save(hub, pick);
		assertEquals(6, gv.getCount());
		// The two taps must leave exactly one lamp fewer in the edited scene than the gateway has.
		assertEquals(hub.getLamps().size() - 1, stored(hub).get(4).getmLampClass().size());

		rename(gv, 4, "安静");
		// 安静 is already taken, so the rename is refused with this toast and the scene keeps its
		// name.
		assertEquals("安静名字已经存在，请重新输入", ShadowToast.getTextOfLatestToast());
		rename(gv, 4, "夜读");
		assertEquals("夜读", stored(hub).get(4).getmName());

		menu(gv, 0, "删除");
		confirm();
		// Tile 0 is a preset, so deletion is refused and the grid stays at 6.
		assertEquals("预设情景不可以删除", ShadowToast.getTextOfLatestToast());
		menu(gv, 4, "删除");
		confirm();
		// Deleting the user scene drops the grid from 6 to 5 tiles and the stored list from 5 to
		// 4.
		assertEquals(5, gv.getCount());
		assertEquals(4, stored(hub).size());
	}

	/** The gateway's lamps go (deleted elsewhere) while the lamp picker is open; its select-all icon still works. */
	@Test
	public void selectAllAfterTheLampsWentAway() throws Exception {
		MainActivity hub = StartTest.enterLan();
		lamps(hub, "ACCF23A");
		GridView gv = scenes(hub);
		gv.performItemClick(gv.getChildAt(gv.getCount() - 1), gv.getCount() - 1, 0);
		LampScenarioNew pick = Host.next(hub, LampScenarioNew.class);
		// This broadcast on the app's SD_BT_AN action must empty the hub's lamp list, as the wait
		// below checks.
		hub.sendBroadcast(new Intent("SD_BT_AN").putExtra("SVALUE", "/C006/255-0-1"));
		Host.waitFor("no lamps", () -> hub.getLamps().isEmpty());
		try {
			pick.findViewById(R.id.house_itempselall).performClick();
			pick.findViewById(R.id.newscen_next).performClick();
			// With no lamps, select-all ticks nothing, so next must leave the picker open.
			assertFalse("nothing to save", pick.isFinishing());
		} finally {
			// Restores the four lamps even if the checks fail, because later tests reuse this
			// gateway's lamps.
			hub.sendBroadcast(new Intent("SD_BT_AN").putExtra("SVALUE", "/C007/1-0-1/1"));
			Host.waitFor("lamps back", () -> hub.getLamps().size() == 4);
		}
	}

	@Test
	public void allowAndForbidNewLampsOnLanAndCloud() throws Exception {
		MainActivity hub = StartTest.enterLan();
		lamps(hub, "ACCF23A");
		allowNewLamps(hub, R.id.confirm_btn, "allow new lamps: ", "true");
		allowNewLamps(hub, R.id.cancel_btn, "allow new lamps: ", "false");
		hub = Host.logIn(Host.USER, Host.PASSWORD);
		lamps(hub, "ACCF23C");
		// On the cloud gateway the choice is printed as a message line rather than the LAN "allow
		// new lamps" line.
		allowNewLamps(hub, R.id.confirm_btn, "C10UD001 <- /C007/", "1-0-1/1");
		allowNewLamps(hub, R.id.cancel_btn, "C10UD001 <- /C007/", "1-0-1/0");
	}

	/** Other tab, new-lamps dialog, a button; waits for the stand-in's next line about it, which must read part + end. */
	private static void allowNewLamps(MainActivity hub, int button, String part, String end) throws Exception {
		// Kept only for an identity comparison, so an identical later line still counts as new.
		String before = Host.lastPrinted(part);
		hub.findViewById(R.id.main_tab_other).performClick();
		hub.findViewById(R.id.other_raddnew).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// A new line is a new String object, even when it reads like an earlier one.
		Host.waitFor(part + end, () -> Host.lastPrinted(part) != before);
		assertTrue(Host.lastPrinted(part).contains(part + end));
	}

	@Test
	public void shakeSetUpFromLampsOrRoom() throws Exception {
		MainActivity hub = StartTest.enterLan();
		lamps(hub, "ACCF23A");
		// The gateway id prefixes the preference keys: id + "house" holds rooms and id + "shake"
		// the shake lamps as comma-joined MACs.
		String id = LuApplication.mApp.getmId();
		hub.findViewById(R.id.main_tab_other).performClick();
		hub.findViewById(R.id.other_funtion).performClick();
		SpFuntion shake = Host.next(hub, SpFuntion.class);

		// No rooms stored for this gateway: the popup opens, empty.
		BaseFragmentActivity.share.edit().remove(id + "house").commit();
		shake.findViewById(R.id.sp_Shake_houses).performClick();
		// The rooms popup's content view is the ListView of stored rooms.
		ListView rooms = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(0, rooms.getAdapter().getCount());

		// Pick lamps (LampScenarioNew mode 5): all of them.
		shake.findViewById(R.id.sp_Shake_lamps).performClick();
		LampScenarioNew pick = Host.next(shake, LampScenarioNew.class);
		pick.findViewById(R.id.house_itempselall).performClick();
		pick.findViewById(R.id.newscen_next).performClick();
		Host.result(shake, pick);
		// Picking every lamp stores all MACs in hub order, the same string macs builds.
		assertEquals(macs(hub.getLamps()), BaseFragmentActivity.share.getString(id + "shake", null));

		// A room of the middle two lamps, made on the home tab (last room tile, tick, Enter), then picked in the popup.
		hub.findViewById(R.id.main_tab_home).performClick();
		GridView grid = (GridView) hub.findViewById(R.id.main_gridview);
		// The last tile of the home grid opens the picker for a new room.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		pick = Host.next(hub, LampScenarioNew.class);
		// After select-all, these three taps must leave exactly the lamps at index 1 and 2 ticked,
		// which the check below compares as subList(1, 3).
		pick.findViewById(R.id.house_itempselall).performClick();
		pick.mLampList.performItemClick(null, 0, 0);
		pick.mLampList.performItemClick(null, 1, 0);
		pick.mLampList.performItemClick(null, 4, 0);
		pick.findViewById(R.id.Enter).performClick();
		Host.result(hub, pick);
		hub.findViewById(R.id.main_tab_other).performClick();
		hub.findViewById(R.id.other_funtion).performClick();
		shake = Host.next(hub, SpFuntion.class);
		shake.findViewById(R.id.sp_Shake_houses).performClick();
		rooms = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(1, rooms.getAdapter().getCount());
		shadowOf(rooms).performItemClick(0);
		assertEquals(macs(hub.getLamps().subList(1, 3)), BaseFragmentActivity.share.getString(id + "shake", null));

		// A default room, stored as Main writes it (no lamp list), gives an empty selection.
		BaseFragmentActivity.share.edit().putString(id + "house", "{\"mHouse\":[{\"mName\":\"主卧\"}]}").commit();
		shake.findViewById(R.id.sp_Shake_houses).performClick();
		rooms = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(rooms).performItemClick(0);
		// A room without a lamp list stores an empty string, not null, under the shake key.
		assertEquals("", BaseFragmentActivity.share.getString(id + "shake", null));
	}

	// ---- rules ----

	@Test
	public void presetsWrittenOncePerGatewayAndScenesMergedByName() throws Exception {
		MainActivity hub = Host.logIn(Host.USER, Host.PASSWORD);
		lamps(hub, "ACCF23C");
		GridView gv = scenes(hub);
		newScene(hub, gv, "晚饭");
		Host.choose(hub, 0);
		lamps(hub, "ACCF23A");
		// The LAN gateway shows only its four presets plus the new-scene tile.
		assertEquals(5, gv.getCount());
		Host.choose(hub, 1);
		lamps(hub, "ACCF23C");
		assertEquals("the cloud gateway's presets and its user scene, kept", 6, gv.getCount());
		// Scenes stay stored per gateway under the id followed by "Scenario", the same key form
		// stored reads.
		assertNotNull(BaseFragmentActivity.share.getString("GW000001Scenario", null));

		// A new scene under a used name replaces that scene in place.
		apply(hub, gv, 0, 100, sent(6400));
		newScene(hub, gv, "晚饭");
		assertEquals(6, gv.getCount());
		// The replaced scene keeps index 4 and now holds brightness 100 from the preset applied
		// just before saving.
		assertEquals(100, stored(hub).get(4).getmLampClass().get(0).getmBr());
		// Editing a preset keeps its name, brightness and colour.
		menu(gv, 1, "编辑");
		LampScenarioNew pick = Host.next(hub, LampScenarioNew.class);
		// Only next is tapped here and no Light screen is handled, yet the preset's values must
		// survive the edit.
		pick.findViewById(R.id.newscen_next).performClick();
		Host.result(hub, pick);
		AllModel casual = stored(hub).get(1);
		assertEquals("休闲", casual.getmName());
		assertEquals(hub.getLamps().size(), casual.getmLampClass().size());
		assertEquals(1000, casual.getmLampClass().get(2).getmBr());
		assertEquals(5300, casual.getmLampClass().get(2).getmColor());
		assertEquals(6, gv.getCount());
	}

	// ---- helpers ----

	/** Waits until the hub holds the current gateway's lamps (their MACs start with prefix). */
	static void lamps(MainActivity hub, String prefix) throws Exception {
		// Only the first lamp's MAC is checked, which is enough because a switch replaces the
		// whole list.
		Host.waitFor("lamps " + prefix, () -> !hub.getLamps().isEmpty() && hub.getLamps().get(0).getmMac().startsWith(prefix));
	}

	static GridView scenes(MainActivity hub) throws Exception {
		hub.findViewById(R.id.main_tab_scene).performClick();
		GridView gv = (GridView) hub.findViewById(R.id.gridview);
		// Waits until every adapter entry has a child view, since the helpers reach tiles through
		// getChildAt.
		Host.waitFor("scene tab", () -> gv.isShown() && gv.getChildCount() == gv.getCount());
		return gv;
	}

	/** The colour temperature a lamp reports after being sent k (the protocol's two channels round it). */
	static int sent(int k) {
		String m = LampResolveUtils.creatColorMsg(k);
		// The colour message is split after its first two characters and resolved back, so sent(k)
		// equals k only when that round trip is exact.
		return PackXmlDataUtil.resolve(m.substring(0, 2), m.substring(2));
	}

	/** Taps a scene tile and waits until every lamp of the gateway reports brightness br and colour k. */
	static void apply(MainActivity hub, GridView gv, int tile, int br, int k) throws Exception {
		// The tile index is passed as both position and id.
		gv.performItemClick(gv.getChildAt(tile), tile, tile);
		Host.waitFor("scene " + tile + " on every lamp", () -> {
			for (LampClass l : hub.getLamps()) {
				if (l.getmBr() != br || l.getmColor() != k) {
					return false;
				}
			}
			// An empty lamp list passes at once, since no lamp can fail the check.
			return true;
		});
	}

	/** Last tile -> LampScenarioNew (all lamps ticked, a name) -> Light -> save. */
	static void newScene(MainActivity hub, GridView gv, String name) throws Exception {
		// The last tile is always the new-scene entry, whatever the count.
		gv.performItemClick(gv.getChildAt(gv.getCount() - 1), gv.getCount() - 1, 0);
		LampScenarioNew pick = Host.next(hub, LampScenarioNew.class);
		pick.findViewById(R.id.house_itempselall).performClick();
		((EditText) pick.findViewById(R.id.editText1)).setText(name);
		save(hub, pick);
	}

	/** Goes on from LampScenarioNew to Light, saves there and hands both results back. */
	static void save(MainActivity hub, LampScenarioNew pick) throws Exception {
		pick.findViewById(R.id.newscen_next).performClick();
		// Host.next takes the activity the picker started.
		Light light = Host.next(pick, Light.class);
		light.findViewById(R.id.light_Enter).performClick();
		// Light's result goes to the picker first, and only then the picker's result goes to the
		// hub.
		Host.result(pick, light);
		Host.result(hub, pick);
		GridView gv = (GridView) hub.findViewById(R.id.gridview);
		// Waits for the grid to lay out a child for every entry after the save.
		Host.waitFor("tiles", () -> gv.getChildCount() == gv.getCount());
	}

	/** Long-presses a tile and picks an entry of its context menu. */
	static void menu(GridView gv, int tile, String entry) {
		gv.getChildAt(tile).performLongClick();
		// The long-press menu is an AlertDialog whose list items are MenuItems, matched by their
		// title.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(entry)) {
				shadowOf(items).performItemClick(i);
				return;
			}
		}
		// A missing entry fails the test instead of tapping nothing.
		throw new AssertionError("no menu entry " + entry);
	}

	static void rename(GridView gv, int tile, String name) throws Exception {
		menu(gv, tile, "重命名");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Host.edit supplies the rename dialog's text field.
		Host.edit(dialog).setText(name);
		confirm();
	}

	static void confirm() throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// Goes through MainActivity.mInstance because confirm takes no hub argument.
		GridView gv = (GridView) MainActivity.mInstance.findViewById(R.id.gridview);
		Host.waitFor("tiles", () -> gv.getChildCount() == gv.getCount());
	}

	static List<AllModel> stored(MainActivity hub) {
		// Parses the gateway's stored scenes as a House; mHouse lists them in tile order, presets
		// first.
		return JSON.parseObject(BaseFragmentActivity.share.getString(LuApplication.mApp.getmId() + "Scenario", null), House.class).getmHouse();
	}

	static String macs(List<LampClass> lamps) {
		StringBuilder sb = new StringBuilder();
		for (LampClass l : lamps) {
			// Commas go only between MACs, so an empty list gives "" and one lamp gives its bare
			// MAC.
			sb.append(sb.length() == 0 ? "" : ",").append(l.getmMac());
		}
		return sb.toString();
	}
}
