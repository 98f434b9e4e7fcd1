/*
 * Drives the invite pane end to end against the test backend and the chat service. Each test signs
 * up travellers, logs one in, opens the main screen and selects the others through openInvitePane.
 * It then presses Send and checks the toast, the stored Invite rows, the chat dialog, the push and
 * the reset panes. Chat accounts come from chatSignUp, which uses the objectId as login, and a
 * user without one makes the send end in an error. The shared invite list in SearchHelper is
 * emptied before each pane opens because it is a singleton.
 */
package com.beldero.elseplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.beldero.elseplatform.helper.SearchHelper;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.EMainActivity;
import com.beldero.elseplatform.ui.fragment.EInviteFragment;
import com.beldero.elseplatform.ui.fragment.ESearchFragment;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.ChatServer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** J20: invite travellers selected on the main screen to a chat from the invite pane. */
public class InviteJobsTest extends AppTestCase {

	/**
	 * Password for every user that user() signs up; openInvitePane logs in with it, so the two
	 * must agree.
	 */
	private static final String PASSWORD = "secret1";

	@Test
	public void inviteWithTextCreatesGroupChatWithTheTextAndPushesTheInvitees() throws Exception {
		// Only the inviter is signed up as available; each call places its user at a new random
		// spot.
		String me = user("Ann Walker", true);
		String bob = user("Bob", false);
		String cid = user("Cid", false);
		// each user has a chat account once it has logged in on its device
		int myChatId = chatSignUp(me, "Ann Walker");
		// Chat ids of the invitees, later required to be a subset of the group dialog's occupants.
		List<Integer> chatIds = new ArrayList<>();
		for (String id : new String[] {bob, cid}) {
			chatIds.add(chatSignUp(id, Backend.get("_User", id).getString("name")));
			// An android installation pointing at each invitee gives the push a device to target;
			// the push check below looks for both objectIds in one recorded push.
			Backend.request("POST", "installations", new JSONObject().put("deviceType", "android")
					.put("installationId", UUID.randomUUID().toString()).put("user", Backend.pointer("_User", id)));
		}
		// The wait that follows holds until the app has logged into chat with the inviter's
		// objectId as login, before Send is pressed.
		EMainActivity main = openInvitePane(me, bob, cid);
		assertTrue("chat login", waitFor(() -> QBChatService.getInstance().isLoggedIn()
				&& me.equals(QBChatService.getInstance().getUser().getLogin())));

		((EditText) main.findViewById(R.id.txtOwnActivity)).setText("Surfing at dawn");
		main.findViewById(R.id.btnSend).performClick();
		String thanks = main.getString(R.string.thank_you_you_send_your_invitations_succesfull);
		// The success toast appears only after the asynchronous send, so it is polled rather than
		// read once.
		assertTrue(waitFor(() -> thanks.equals(ShadowToast.getTextOfLatestToast())));

		// One Invite row per invitee, all with the inviter as created_user; the first row must
		// carry the typed text as own_activity.
		JSONArray invites = Backend.find("Invite", new JSONObject().put("created_user", Backend.pointer("_User", me)));
		assertEquals(2, invites.length());
		assertEquals("Surfing at dawn", invites.getJSONObject(0).getString("own_activity"));

		// The inviter's first dialog must be a group named after the inviter and the invitees
		// joined by commas in selection order, and its first message must be the typed text.
		QBDialog dialog = ChatServer.getInstance().getDialogs(myChatId).get(0);
		assertEquals(QBDialogType.GROUP, dialog.getType());
		assertEquals("Ann Walker, Bob, Cid", dialog.getName());
		assertTrue(dialog.getOccupants().containsAll(chatIds));
		assertEquals("Surfing at dawn", ChatServer.getInstance().getMessages(myChatId, dialog.getDialogId()).get(0).body);

		// Pushes are recorded asynchronously; the first push whose users list holds both invitees
		// decides the result, and its alert must be the inviter's name followed by created a
		// Chatgroup.
		assertTrue("push recorded", waitFor(() -> {
			for (JSONObject push : Backend.pushes()) {
				String users = push.getJSONArray("users").toString();
				if (users.contains(bob) && users.contains(cid)) {
					return "Ann Walker created a Chatgroup".equals(push.getString("alert"));
				}
			}
			return false;
		}));
		// After a successful send, pane2 is back to the search fragment and the shared invite list
		// is empty, so a later invite starts fresh.
		assertTrue("panes reset", main.getSupportFragmentManager().findFragmentById(R.id.pane2) instanceof ESearchFragment);
		assertTrue(SearchHelper.getInstance().getUsersToInvite().isEmpty());
	}

	/**
	 * With no activity text, Send is refused with a toast and the invite pane stays; the picture
	 * picker is then cancelled, and both picture controls must still show so a picture can be
	 * chosen again.
	 */
	@Test
	public void emptyTextIsRefusedAndPictureCanBeChosenAgainAfterCancel() throws Exception {
		String me = user("Dee", true);
		EMainActivity main = openInvitePane(me, user("Eve", false));

		main.findViewById(R.id.btnSend).performClick();

		assertEquals(main.getString(R.string.please_fill_in_what_you_want_to_do), ShadowToast.getTextOfLatestToast());
		Fragment pane = main.getSupportFragmentManager().findFragmentById(R.id.pane2);
		assertTrue(pane instanceof EInviteFragment);

		main.findViewById(R.id.btnSharePicture).performClick();
		// Answering the intent that the share button started with RESULT_CANCELED and no data
		// delivers the cancel as the picker would.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(main.findViewById(R.id.btnSharePicture).isShown());
		assertTrue(main.findViewById(R.id.txtChoosePicture).isShown());
	}

	/**
	 * Neither user here has a chat account, so the send to the single invitee must end in the
	 * error toast, and the latest dialog must no longer be showing.
	 */
	@Test
	public void privateInviteOfTravellerWithoutChatAccountEndsWithError() throws Exception {
		String me = user("Fred", true);
		EMainActivity main = openInvitePane(me, user("Gil", false));

		((EditText) main.findViewById(R.id.txtOwnActivity)).setText("Hiking");
		main.findViewById(R.id.btnSend).performClick();
		String error = main.getString(R.string.error_occured_when_sending_invites);
		assertTrue(waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Logs the first user in, opens the main screen from the launcher and selects the others to invite. */
	private static EMainActivity openInvitePane(String me, String... invitees) throws Exception {
		// Logging in before the launcher starts lets it open the main screen; emptying the
		// singleton invite list drops selections left from an earlier test.
		ParseUser.logIn(Backend.get("_User", me).getString("username"), PASSWORD);
		SearchHelper.getInstance().resetUsersToInvite();
		Activity activity = start(launcherIntent());
		assertTrue(activity.toString(), activity instanceof EMainActivity);
		EMainActivity main = (EMainActivity) activity;
		for (String id : invitees) {
			// Each invitee is fetched as an ElseUser and passed in as a tap on its Invite button
			// would be; idle then runs the pane switch that the selection queues.
			main.onInviteClicked(ParseQuery.getQuery(ElseUser.class).get(id));
		}
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.pane2) instanceof EInviteFragment);
		return main;
	}

	/** A traveller at a spot in the ocean that no other test uses. */
	private static String user(String name, boolean available) throws Exception {
		// Latitude falls between -20 and -30 and longitude between -95 and -105, for example
		// Math.random() = 0.5 gives (-25, -100); the email is made distinct with Backend.unique.
		double lat = -20 - Math.random() * 10;
		double lng = -95 - Math.random() * 10;
		return Backend.signUp(Backend.unique("invite") + "@example.com", PASSWORD, new JSONObject().put("name", name)
				.put("available", available).put("location", Backend.geoPoint(lat, lng)));
	}

	/** The chat account that the app makes for a user: login = objectId, the app's chat password. */
	private static int chatSignUp(String login, String name) throws Exception {
		// The password is the app's chat_password resource, so the app can log into this account
		// with the same value; the full name is the traveller's name.
		QBUser chatUser = new QBUser(login, RuntimeEnvironment.getApplication().getString(R.string.chat_password));
		chatUser.setFullName(name);
		// The callback can run outside the test thread, so the created user is passed out through
		// a one-element array and waitFor polls for it; onError fails with the server's error
		// list.
		final QBUser[] created = new QBUser[1];
		QBUsers.signUp(chatUser, new QBEntityCallback<QBUser>() {
			@Override
			public void onSuccess(QBUser user, Bundle params) {
				created[0] = user;
			}

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(List<String> errors) {
				throw new AssertionError(errors.toString());
			}
		});
		assertTrue(waitFor(() -> created[0] != null));
		return created[0].getId();
	}
}
