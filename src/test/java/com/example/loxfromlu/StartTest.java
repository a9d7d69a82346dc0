/*
 * Robolectric tests that start the app at its launcher, take the LAN route into the hub after a
 * failed log-in, and open the about, help and guide screens from the Other tab. enterLan is the
 * shared entry point: each hub test calls it first and gets back the MainActivity that Host.next
 * returns, which must also be the static MainActivity.mInstance. The Host helper launches the app,
 * switches to Wi-Fi, waits for conditions and collects the text on screen. The class runs under
 * zh-rCN, so its Chinese text checks depend on that qualifier; the last test overrides it with
 * en-rUS.
 */
package com.example.loxfromlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.loxfromlu.activity.LoxAbort;
import com.example.loxfromlu.activity.LoxGuide;
import com.example.loxfromlu.activity.LoxHelp;
import com.calvito.mobilec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, the LAN path into the hub, and about / help / guide from the Other tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class StartTest {

	@Test
	public void launcherShowsLoginForm() throws Exception {
		Activity login = Host.launch();
		assertTrue(login instanceof LoginActivity);
		assertNotNull(login.findViewById(R.id.login_but));
		assertTrue(login.findViewById(R.id.editText_username) instanceof EditText);
		assertTrue(login.findViewById(R.id.editText_password) instanceof EditText);
	}

	/** A failed log-in on Wi-Fi offers the LAN; OK opens the hub with its three tabs and no token. */
	static MainActivity enterLan() throws Exception {
		Activity login = Host.launch();
		// Wi-Fi is set before the click, because only a failed log-in on Wi-Fi offers the LAN.
		Host.wifi();
		((EditText) login.findViewById(R.id.editText_username)).setText("13800000000");
		((EditText) login.findViewById(R.id.editText_password)).setText("wrong-password");
		login.findViewById(R.id.login_but).performClick();
		// The dialog appears asynchronously, so the test waits for it; matching its text as well
		// keeps an unrelated dialog from ending the wait.
		Host.waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() != null
				&& Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否进入局域网"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm_btn).performClick();
		MainActivity hub = Host.next(login, MainActivity.class);
		// The hub registers itself as the static MainActivity.mInstance, and later code reaches it
		// through that field.
		assertSame(hub, MainActivity.mInstance);
		return hub;
	}

	@Test
	public void lanPathOpensHubWithThreeTabs() throws Exception {
		MainActivity hub = enterLan();
		// No gateway has been found on this path, so the hub's text shows a count of 0.
		assertTrue(Host.texts(hub.getWindow().getDecorView()).contains("网关 × 0"));
		hub.findViewById(R.id.main_tab_other).performClick();
		Host.waitFor("other tab", () -> hub.findViewById(R.id.other_rabout).isShown());
		hub.findViewById(R.id.main_tab_scene).performClick();
		Host.waitFor("scene tab", () -> hub.findViewById(R.id.gridview).isShown());
		// Tabs are exclusive: showing the scene grid hides the Other tab's rows.
		assertFalse(hub.findViewById(R.id.other_rabout).isShown());
		// The LAN path skips a successful log-in, so the application holds no token.
		assertNull(LuApplication.mApp.getToken());
	}

	@Test
	public void aboutHelpAndGuideOpenFromOtherTab() throws Exception {
		MainActivity hub = enterLan();
		hub.findViewById(R.id.main_tab_other).performClick();
		Host.waitFor("other tab", () -> hub.findViewById(R.id.other_rabout).isShown());

		hub.findViewById(R.id.other_rabout).performClick();
		LoxAbort about = Host.next(hub, LoxAbort.class);
		// The expected version text is app_name followed by B1.0.
		assertEquals(hub.getString(R.string.app_name) + "B1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

		hub.findViewById(R.id.mHelpLayout).performClick();
		LoxHelp help = Host.next(hub, LoxHelp.class);
		String text = ((TextView) help.findViewById(R.id.helploxtext)).getText().toString();
		assertTrue(text, text.contains("网关"));

		hub.findViewById(R.id.other_intro).performClick();
		LoxGuide guide = Host.next(hub, LoxGuide.class);
		View page = guide.findViewById(R.id.mLayoutNothing);
		int shown = 0;
		// Each click on the page moves the guide on, and the guide finishes after its last page,
		// so shown ends as the page count; every page must have a background.
		while (!guide.isFinishing()) {
			assertNotNull(page.getBackground());
			shown++;
			page.performClick();
		}
		assertEquals(10, shown);
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void helpFollowsTheLocale() throws Exception {
		// The activity is built directly, without the log-in path, so only the en-rUS resources
		// decide the help text.
		LoxHelp help = org.robolectric.Robolectric.buildActivity(LoxHelp.class).setup().get();
		String text = ((TextView) help.findViewById(R.id.helploxtext)).getText().toString();
		assertFalse(text.isEmpty());
		assertFalse(text, text.contains("网关"));
	}
}
