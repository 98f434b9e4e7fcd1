/*
 * The tests bring users in through firstStart, a real launcher start whose main screen logs them
 * into chat, and they use ChatServer to act for the other side of a chat. Screens are followed
 * with next and start, which take the activity an action started and then follow any activity it
 * hands on to. The checks read the visible texts, which shows matches by prefix, and read the push
 * records through pushTo. AppSession holds the current chat user, so each id is read from it right
 * after that user's firstStart, before the next login replaces it.
 */
package com.beldero.elseplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldero.elseplatform.ui.EUserProfileActivity;
import com.beldero.elseplatform.ui.chats.EChatsActivity;
import com.beldero.elseplatform.ui.chats.GroupDialogActivity;
import com.beldero.elseplatform.ui.chats.PrivateDialogActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.parse.ParseUser;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.ChatServer;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.users.model.QBUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs J23–J26: the chats inbox, the chat screens, a private chat from a profile, a group's new name. */
public class ChatJobsTest extends AppTestCase {

	/**
	 * Every user here signs up with this one password, so a later logIn, as Bea's below, can reuse
	 * it.
	 */
	private static final String PASSWORD = "secret";

	@Test
	public void privateChatFromProfileReachesTheOtherUsersInbox() throws Exception {
		String beaEmail = Backend.unique("bea") + "@example.com";
		firstStart(beaEmail, "Bea");
		String bea = ParseUser.getCurrentUser().getObjectId();
		JSONObject toBea = Backend.pointer("_User", bea);
		// Gives Bea an installation tied to her user, as one of her devices would have.
		Backend.create("_Installation", new JSONObject().put("deviceType", "android")
				.put("installationId", Backend.unique("device-")).put("user", toBea));
		final String news = Backend.unique("News ");
		// This Push row is made before any chat, and the inbox checks below expect it to sort
		// under Abe's newer message.
		Backend.create("Push", new JSONObject().put("user", toBea).put("pushtype", "else_message")
				.put("push_title", news).put("push_text", "Older than the chat"));
		firstStart(Backend.unique("abe") + "@example.com", "Abe");
		String abe = ParseUser.getCurrentUser().getObjectId();

		// J25: Abe opens Bea's profile, turns the phone and invites her to a chat
		final Activity profile = Robolectric.buildActivity(EUserProfileActivity.class, profileIntent(bea)).setup().recreate().get();
		// Waits with the main looper idled, for up to 20 seconds, until the invite button is on
		// screen in the recreated profile.
		assertTrue(waitFor(() -> profile.findViewById(R.id.btnInvite).isShown()));
		profile.findViewById(R.id.btnInvite).performClick();
		Activity chat = next(profile);
		assertTrue(chat instanceof PrivateDialogActivity);
		assertEquals("Bea", chat.getTitle().toString());
		// pushTo gives the alert of the last record that names Bea, so this waits for the invite's
		// notification, which starts with the inviter's name.
		assertTrue(waitFor(() -> pushTo(bea).startsWith("Abe")));

		// J24: a message typed and sent shows in the chat (a second after the app's message: chat dates are whole seconds)
		Thread.sleep(1000);
		// send idles the looper once after the click, which is enough for the message to show
		// without waiting.
		send(chat, "Hi Bea");
		assertTrue(shows(chat, "Hi Bea"));

		// J23: Bea's inbox lists the chat with Abe's message above the older message from the app
		ParseUser.logOut();
		ParseUser.logIn(beaEmail, PASSWORD);
		// The launcher start follows the hand-offs to the main screen as Bea, and its Notes button
		// then opens her inbox.
		final Activity inbox = openInbox(start(launcherIntent()));
		// A row's text begins with the partner's name followed by " | ", so "Abe | " matches the
		// chat's row whatever comes after.
		assertTrue(waitFor(() -> shows(inbox, "Hi Bea") && shows(inbox, "Abe | ") && shows(inbox, news)));
		// visibleTexts walks the views in layout order, so a smaller index means higher on screen;
		// both texts are known to be present from the wait just above.
		assertTrue(visibleTexts(inbox).indexOf("Hi Bea") < visibleTexts(inbox).indexOf(news));
		ListView rows = inbox.findViewById(R.id.chats_listview);
		// Clicking the avatar of the top row starts the profile screen, and its extra must hold
		// Abe's Parse objectId.
		rows.getChildAt(0).findViewById(R.id.avatar_imageview).performClick();
		assertEquals(abe, shadowOf(inbox).getNextStartedActivity().getStringExtra(EUserProfileActivity.EXTRA_USER_ID));
		// J24: she opens the chat, sees Abe's message and answers
		final Activity beasChat = openRow(inbox, 0);
		assertTrue(waitFor(() -> shows(beasChat, "Hi Bea") && shows(beasChat, "Abe | ")));
		send(beasChat, "Hi Abe");
		// The inbox activity is still alive behind Bea's chat, so her reply has to reach it
		// without reopening it.
		assertTrue(waitFor(() -> shows(inbox, "Hi Abe")));
	}

	@Test
	public void groupNameAndPhotoAreStored() throws Exception {
		firstStart(Backend.unique("bea") + "@example.com", "Bea");
		// The chat id is read right after Bea's firstStart, while AppSession still holds her.
		int bea = AppSession.getSession().getUser().getId();
		Activity main = firstStart(Backend.unique("abe") + "@example.com", "Abe");
		int abe = AppSession.getSession().getUser().getId();
		String name = Backend.unique("Trip ");
		// The group is made on the chat server for Abe with Bea as member, and Bea's message gives
		// it a last message for the inbox row.
		final QBDialog group = ChatServer.getInstance().createGroupDialog(abe, name, Collections.singletonList(bea));
		ChatServer.getInstance().sendMessage(bea, group.getDialogId(), "Hello all", null);

		final Activity inbox = openInbox(main);
		assertTrue(waitFor(() -> shows(inbox, name + " | ")));
		Activity chat = openRow(inbox, 0);
		assertTrue(chat instanceof GroupDialogActivity);
		// Opening the group has to mark the cached message as read in the local database; the
		// try-with-resources block closes each cursor it queries.
		assertTrue("read", waitFor(() -> {
			try (Cursor messages = DatabaseManager.getAllDialogMessagesByDialogId(chat, group.getDialogId())) {
				return messages.moveToFirst() && DatabaseManager.getMessageCacheFromCursor(messages).isRead();
			}
		}));
		// J26: the menu item's dialog takes a new name and a picked photo
		shadowOf(chat).clickMenuItem(R.id.btnChangeGroupDetails);
		// The menu click only posts the dialog, so the looper is idled before the latest dialog is
		// fetched.
		idle();
		Dialog change = ShadowDialog.getLatestDialog();
		((EditText) change.findViewById(R.id.txtSearchUser)).setText(name + " to Rome");
		final ImageView photo = change.findViewById(R.id.imgAvatar);
		// The old drawable is kept so the wait below can tell by identity when the picked photo
		// has replaced it.
		final Drawable before = photo.getDrawable();
		// The click starts a picker activity; the 40 by 40 PNG written next is sent back to the
		// chat as that picker's RESULT_OK answer with the file's Uri.
		photo.performClick();
		File picked = new File(chat.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		assertTrue(waitFor(() -> photo.getDrawable() != before));
		change.findViewById(R.id.btnSave).performClick();

		// The new name is checked on the server as seen by Abe, and not only in the dialog's text
		// field.
		assertTrue(waitFor(() -> (name + " to Rome").equals(ChatServer.getInstance().getDialog(abe, group.getDialogId()).getName())));
		assertTrue(waitFor(() -> !change.isShowing() && shows(inbox, name + " to Rome | ")));
		// the inbox row shows the stored photo, as the image loader read it from its URL
		String photoUrl = ChatServer.getInstance().getDialog(abe, group.getDialogId()).getPhoto();
		ListView rows = inbox.findViewById(R.id.chats_listview);
		// The row's bitmap must be the very object cached under that URL, which shows it was
		// loaded from the stored photo and not from the picked file.
		assertTrue(waitFor(() -> {
			Drawable shown = ((ImageView) rows.getChildAt(0).findViewById(R.id.avatar_imageview)).getDrawable();
			return shown instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(photoUrl,
					ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) shown).getBitmap());
		}));
	}

	@Test
	public void inboxShowsChatsWithPartnersWithoutProfileByTheirChatNamesAlsoWhenTurned() throws Exception {
		firstStart(Backend.unique("abe") + "@example.com", "Abe");
		int abe = AppSession.getSession().getUser().getId();
		// a chat account whose user is gone
		QBUser gone = new QBUser(Backend.unique("gone"), PASSWORD);
		gone.setFullName(Backend.unique("Gus "));
		int goneId = ChatServer.getInstance().signUp(gone).getId();
		ChatServer.getInstance().getOrCreatePrivateDialog(abe, goneId);
		String group = Backend.unique("Trip ");
		// The group is created by the account with no Parse user, with Abe as a member, so both
		// rows depend on that account.
		ChatServer.getInstance().createGroupDialog(goneId, group, Collections.singletonList(abe));

		ActivityController<EChatsActivity> inbox = Robolectric.buildActivity(EChatsActivity.class).setup();
		List<String> names = Arrays.asList(gone.getFullName(), group);
		// containsAll compares whole texts, unlike shows, so each name must appear as an exact
		// text.
		assertTrue(waitFor(() -> visibleTexts(inbox.get()).containsAll(names)));
		inbox.recreate();
		assertTrue(waitFor(() -> visibleTexts(inbox.get()).containsAll(names)));
	}

	@Test
	public void profileOfUserWithoutChatAccountStaysAfterFailedInviteAndTurn() throws Exception {
		// Bea only signs up and never starts the app, so she has a Parse user but no chat account.
		String bea = Backend.signUp(Backend.unique("bea") + "@example.com", PASSWORD, new JSONObject().put("name", "Bea"));
		firstStart(Backend.unique("abe") + "@example.com", "Abe");
		ActivityController<EUserProfileActivity> profile = Robolectric.buildActivity(EUserProfileActivity.class, profileIntent(bea)).setup();
		assertTrue(waitFor(() -> profile.get().findViewById(R.id.btnInvite).isShown()));
		profile.get().findViewById(R.id.btnInvite).performClick();
		// Waits for the invite's progress dialog to close, which happens once the invite has
		// failed.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		profile.recreate();
		assertFalse(profile.get().isFinishing());
	}

	@Test
	public void inboxOfNewUserSaysThereAreNoChats() throws Exception {
		final Activity inbox = openInbox(firstStart(Backend.unique("new") + "@example.com", "Nia"));
		assertTrue(waitFor(() -> inbox.findViewById(R.id.txtNoChat).isShown()));
	}

	/** A new user logs in and opens the app from the launcher; the main screen's chat login gives them a chat account. */
	private static Activity firstStart(String email, String name) throws Exception {
		Backend.signUp(email, PASSWORD, new JSONObject().put("name", name));
		final String id = ParseUser.logIn(email, PASSWORD).getObjectId();
		Activity main = start(launcherIntent());
		// firstStart is done once the chat session's user has the Parse objectId as its login.
		assertTrue(waitFor(() -> AppSession.getSession().getUser() != null
				&& id.equals(AppSession.getSession().getUser().getLogin())));
		return main;
	}

	private static Intent profileIntent(String userId) {
		return new Intent(RuntimeEnvironment.getApplication(), EUserProfileActivity.class)
				.putExtra(EUserProfileActivity.EXTRA_USER_ID, userId);
	}

	/** The map's Notes button. */
	private static Activity openInbox(Activity main) throws Exception {
		main.findViewById(R.id.btnNotes).performClick();
		return next(main);
	}

	private static Activity openRow(Activity inbox, int position) throws Exception {
		ListView rows = inbox.findViewById(R.id.chats_listview);
		// getChildAt counts the visible children, so position names the adapter row only while the
		// list is scrolled to the top.
		rows.performItemClick(rows.getChildAt(position), position, 0);
		return next(inbox);
	}

	private static Activity next(final Activity activity) throws Exception {
		// Waits until the click has started something, then takes that intent off the queue so the
		// next call sees only newer ones.
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		return start(shadowOf(activity).getNextStartedActivity());
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.message_edittext)).setText(text);
		chat.findViewById(R.id.send_button).performClick();
		// One idle lets the click's work on the main looper run before the caller checks the
		// screen.
		idle();
	}

	/**
	 * Matches the start of any visible text, so a prefix such as a name followed by " | " is
	 * enough.
	 */
	private static boolean shows(Activity activity, String textStart) {
		for (String text : visibleTexts(activity)) {
			if (text.startsWith(textStart)) {
				return true;
			}
		}
		return false;
	}

	/** The alert of the last notification sent to the user's devices, or "". */
	private static String pushTo(String userId) throws Exception {
		// The alert stays "" when no record names the user, so the startsWith check above keeps
		// waiting.
		String alert = "";
		for (JSONObject push : Backend.pushes()) {
			// The users array is searched as one string, and a later match replaces an earlier
			// one, so the last record in the file wins.
			if (push.getJSONArray("users").toString().contains(userId)) {
				alert = push.getString("alert");
			}
		}
		return alert;
	}
}
