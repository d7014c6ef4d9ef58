/*
 * Checks the push popup on its own: opened with a title and message, its OK button starts the
 * Unity activity and finishes the popup, and its close button only finishes it.
 */
package com.evtenix.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

	private static PopupActivity open() {
		// The popup reads the extras title and msg, and the views are checked against both.
		Intent intent = new Intent().putExtra("title", "Sale").putExtra("msg", "Half price today");
		return Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
	}

	@Test
	public void showsMessageAndOkOpensTheGame() {
		PopupActivity popup = open();
		assertEquals("Sale", ((TextView) popup.findViewById(R.id.gcm_popup_title)).getText().toString());
		assertEquals("Half price today", ((TextView) popup.findViewById(R.id.gcm_popup_message)).getText().toString());
		popup.findViewById(R.id.gcm_button_ok).performClick();
		assertEquals(UnityPlayerActivity.class.getName(),
				shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		// isFinishing is true once finish has been called, so the popup closes itself after
		// starting the game.
		assertTrue(popup.isFinishing());
	}

	@Test
	public void closeCloses() {
		PopupActivity popup = open();
		popup.findViewById(R.id.gcm_button_close).performClick();
		assertTrue(popup.isFinishing());
	}
}
