package com.evtenix.GCM;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

	@Test
	public void showsTitleAndMessage() {
		Intent intent = new Intent().putExtra("title", "Sale").putExtra("msg", "Half price today");
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
		assertEquals("Sale", ((TextView) popup.findViewById(R.id.gcm_popup_title)).getText().toString());
		assertEquals("Half price today", ((TextView) popup.findViewById(R.id.gcm_popup_message)).getText().toString());
	}
}
