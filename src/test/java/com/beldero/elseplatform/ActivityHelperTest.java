package com.beldero.elseplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.beldero.elseplatform.ui.ELoginActivity;
import com.quickblox.q_municate_core.core.command.Command;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A screen's command runs for its broadcast, with the broadcast's extras, only while the screen is in front. */
public class ActivityHelperTest extends AppTestCase {

	private Bundle received;

	@Test
	public void registeredCommandRunsForItsBroadcastWhileResumed() throws Exception {
		ActivityController<ELoginActivity> controller = Robolectric.buildActivity(ELoginActivity.class).setup();
		controller.get().addAction("test_success_action", new Command() {
			@Override
			public void execute(Bundle bundle) {
				received = bundle;
			}
		});
		controller.pause().resume();

		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(controller.get());
		broadcasts.sendBroadcast(new Intent("test_success_action").putExtra("dialog", "d1"));
		idle();
		assertEquals("d1", received.getString("dialog"));

		received = null;
		controller.pause();
		broadcasts.sendBroadcast(new Intent("test_success_action").putExtra("dialog", "d2"));
		idle();
		assertNull(received);
	}
}
