/*
 * Tests that the launcher's logo screen opens Welcome by itself, after a delay between 1.9 and 2.1
 * seconds, and then finishes.
 */
package es.privotix.david.cardbrisca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PortadaLogoTest {

	@Test
	public void launcherOpensWelcomeAfterItsDelay() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(org.robolectric.RuntimeEnvironment.getApplication(), PortadaLogo.class);
		ActivityController<PortadaLogo> controller = Robolectric.buildActivity(PortadaLogo.class, launch).setup();
		PortadaLogo logo = controller.get();

		// Time runs virtually on the main looper; at 1.9 s the logo is still showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(logo.isFinishing());

		// Another 200 ms, 2.1 s in all, passes the delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());
	}
}
