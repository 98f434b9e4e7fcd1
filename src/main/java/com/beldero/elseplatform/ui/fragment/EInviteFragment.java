/*
 * Collects a message and an optional picture for the people chosen to invite, registers the invite
 * with a Parse cloud function, then opens a QuickBlox chat with them and posts the message there.
 * A send runs as a chain: sendInvite checks input and shows a progress dialog;
 * createInviteWithParams calls the cloud function; createChat looks up the chat accounts; the
 * service broadcasts success back to the Command actions registered in addActions. Those actions
 * create the chat locally and either send the text or start an upload whose own success action
 * sends picture and text. Each ending path goes through inviteSentSuccess, which closes the dialog
 * and reports the outcome. The QBService must be bound (onStart) before the chat actions run,
 * because createChatLocally reads the bound service.
 */
package com.beldero.elseplatform.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldero.elseplatform.Analytics;
import com.beldero.elseplatform.R;
import com.beldero.elseplatform.adapter.InviteUsersAdapters;
import com.beldero.elseplatform.helper.SearchHelper;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.base.BaseFragment;
import com.beldero.elseplatform.ui.view.EHeaderTextView;
import com.beldero.elseplatform.ui.view.ExpandableHeightGridView;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.NotificationUtils;
import com.beldero.elseplatform.util.ParseUsers;
import com.beldero.elseplatform.util.Typefaces;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.User;
import com.quickblox.q_municate_core.qb.commands.QBCreateGroupDialogCommand;
import com.quickblox.q_municate_core.qb.commands.QBCreatePrivateChatCommand;
import com.quickblox.q_municate_core.qb.commands.QBLoadAttachFileCommand;
import com.quickblox.q_municate_core.qb.helpers.BaseChatHelper;
import com.quickblox.q_municate_core.qb.helpers.QBMultiChatHelper;
import com.quickblox.q_municate_core.qb.helpers.QBPrivateChatHelper;
import com.quickblox.q_municate_core.service.QBService;
import com.quickblox.q_municate_core.utils.ErrorUtils;
import com.quickblox.q_municate_core.utils.FriendUtils;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EInviteFragment extends BaseFragment implements ImageChooserListener {

	/**
	 * Host activity cast in onAttach; told when an invite succeeds or when the invite list becomes
	 * empty.
	 */
	OnInviteListener mListener;

	public interface OnInviteListener {
		public void onOpenTellYourFriends();

		public void onInviteSend();

		public void onNoPersonsSelected();
	}

	/**
	 * Set only for a one-person invite; onFileLoaded and the private success action send to this
	 * user's id.
	 */
	private User mChatWithUser;
	private ProgressDialog mProgressDialog;
	private ExpandableHeightGridView mUserGridView;
	private boolean mSelectingWhen;
	private QBDialog mGroupDialog;
	private ArrayList<ElseUser> mUsers;
	/**
	 * Set for a group invite and nulled for a one-person invite, so it tells onFileLoaded which
	 * chat type the pending upload belongs to.
	 */
	private ArrayList<User> mChatWithUsers;
	/**
	 * Counts sign-up callbacks; success and error both add one.
	 */
	private int mNumberofUsersSignedUp;
	private ImageButton btnSend;
	private ProgressBar mProgressImage;
	private Button btnRemoveMedia;
	/**
	 * Thumbnail file of the chosen picture; a non-null value makes the success actions upload it
	 * instead of sending text right away.
	 */
	private File mImageFile;
	private TextView txtChoosePicture;
	private ImageView mBtnChoosePicture, imgMedia;
	private ImageChooserManager imageChooserManager;
	private int chooserType;
	/**
	 * Path returned by choose(), kept so reinitializeImageChooser can rebuild the manager for a
	 * result that arrives after the field was lost.
	 */
	private String filePath;
	private InviteUsersAdapters mUsersAdapter;
	private EditText mOwnActivityEditText;
	protected static final String TAG = "Invite";
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	/**
	 * Helper taken from the service in createChatLocally and cast to the private or group helper
	 * by the code that sends messages afterwards.
	 */
	private BaseChatHelper chatHelper;
	/**
	 * Bound service, assigned only in onServiceConnected; createChatLocally reads its helpers.
	 */
	protected QBService service;
	public boolean bounded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Builds the view and wires its buttons; the adapter starts on an empty list and is
		// replaced by updateUsers once the activity is created.
		View v = inflater.inflate(R.layout.fragment_invite, container, false);
		ImageView imgBackground = (ImageView)v.findViewById(R.id.imgBackground);
		imgBackground.setVisibility(getResources().getBoolean(R.bool.screen_background_image) ? View.VISIBLE : View.GONE);

		btnSend = ((ImageButton) v.findViewById(R.id.btnSend));
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendInvite();
			}
		});

		mUserGridView = (ExpandableHeightGridView) v
				.findViewById(R.id.gridview);

		mUsersAdapter = new InviteUsersAdapters(getActivity(),
				new ArrayList<ElseUser>(), false);
		mUserGridView.setAdapter(mUsersAdapter);
		mUserGridView.setExpanded(true);

		// Tapping a person removes them from the invite list.
		mUserGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.e(TAG, "clicked " + position);
				removeUserFromInviteList(position);
			}

		});
		EHeaderTextView txtHeader = (EHeaderTextView) v.findViewById(R.id.txtHeader);
		txtHeader.setHeaderLetterSpacing(getResources().getInteger(R.integer.letter_spacing));
		txtHeader.setText(getResources().getString(R.string.header_invite));

		mOwnActivityEditText = (EditText) v.findViewById(R.id.txtOwnActivity);
		mOwnActivityEditText.setHintTextColor(getResources().getColor(
				R.color.fields_text_color));
		mOwnActivityEditText.setTypeface(Typefaces.get(getActivity(),
				getResources().getString(R.string.font_regular)));

		mProgressImage = (ProgressBar) v
				.findViewById(R.id.progressBarLoadingImage);
		mProgressImage.setVisibility(View.GONE);

		txtChoosePicture = (TextView) v.findViewById(R.id.txtChoosePicture);
		txtChoosePicture.setTypeface(Typefaces.get(getActivity(),
				getResources().getString(R.string.font_regular)));

		mBtnChoosePicture = (ImageView) v.findViewById(R.id.btnSharePicture);

		btnRemoveMedia = (Button) v.findViewById(R.id.btnRemoveMedia);
		btnRemoveMedia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				removeMedia();
			}
		});
		imgMedia = (ImageView) v.findViewById(R.id.imgMedia);

		mBtnChoosePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				choosePicture();
			}
		});

		// Broadcast actions are registered with the view and removed in onDestroy, so chat results
		// reach this fragment while it exists.
		addActions();
		
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The service stays bound from onStart to onStop; a send completing outside that window
		// finds no fresh connection.
		connectToService();
	}

	@Override
	public void onStop() {
		super.onStop();
		unbindService();
	}

	private void unbindService() {
		// bounded is set when the bind is made, so a bind that never connected is unbound too.
		if (bounded) {
			getActivity().unbindService(serviceConnection);
		}
	}

	private void connectToService() {
		Intent intent = new Intent(getActivity(), QBService.class);
		// bindService returns whether the bind was requested, not whether it has connected yet.
		bounded = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private class QBChatServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bounded = true;
			EInviteFragment.this.service = ((QBService.QBServiceBinder) service).getService();
			onConnectedToService(EInviteFragment.this.service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	private ServiceConnection serviceConnection = new QBChatServiceConnection();

	
	@Override
	public void onDestroy() {
		Log.e(TAG, "destroy!");
		super.onDestroy();
		removeActions();
	}

	private void addActions() {
		// Chat creation and upload results arrive as named broadcasts; the fail action inherited
		// from the base class serves all three failure names.
		baseActivity.addAction("create_private_chat_success_action", new CreateChatSuccessAction());
		baseActivity.addAction("create_group_chat_success_action", new CreateGroupChatSuccessAction());
		baseActivity.addAction("create_private_chat_fail_action", failAction);
		baseActivity.addAction("create_group_chat_fail_action", failAction);
		baseActivity.addAction("load_attach_file_success_action",  new LoadAttachFileSuccessAction());
		baseActivity.addAction("load_attach_file_fail_action", failAction);

		baseActivity.updateBroadcastActionList();
	}

	private void removeActions() {
		baseActivity.removeAction("create_private_chat_success_action");
		baseActivity.removeAction("create_group_chat_success_action");
		baseActivity.removeAction("create_private_chat_fail_action");
		baseActivity.removeAction("create_group_chat_fail_action");
		baseActivity.removeAction("load_attach_file_success_action");
		baseActivity.removeAction("load_attach_file_fail_action");
	}

	/**
	 * Switches the media area to its loading state before opening the chooser; if choose() throws,
	 * onError restores the picker controls and shows the message.
	 */
	private void choosePicture() {
		Log.e(TAG, "choosePicture ");
		// image chooser type, also used as the activity request code
		chooserType = 291;
		imageChooserManager = new ImageChooserManager(this, 291, "myfolder",
				true);
		imageChooserManager.setImageChooserListener(this);
		try {
			mProgressImage.setVisibility(View.VISIBLE);
			txtChoosePicture.setVisibility(View.GONE);
			mBtnChoosePicture.setVisibility(View.GONE);
			imgMedia.setVisibility(View.VISIBLE);

			filePath = imageChooserManager.choose();
		} catch (Exception e) {
			e.printStackTrace();
			onError(e.getMessage());
		}
	}

	private void removeMedia() {
		mProgressImage.setVisibility(View.GONE);
		imgMedia.setVisibility(View.GONE);
		imgMedia.setImageDrawable(null);
		btnRemoveMedia.setVisibility(View.GONE);
		txtChoosePicture.setVisibility(View.VISIBLE);
		mBtnChoosePicture.setVisibility(View.VISIBLE);
		mImageFile = null;
	}

	/**
	 * Rebuilds the manager with the stored chooser type and path so submit can still process a
	 * result.
	 */
	private void reinitializeImageChooser() {
		imageChooserManager = new ImageChooserManager(this, chooserType,
				"myfolder", true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(filePath);
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressImage.setVisibility(View.GONE);
				if (image != null) {
					btnRemoveMedia.setVisibility(View.VISIBLE);
					// The thumbnail rather than the full image becomes both the preview and the
					// file uploaded later.
					mImageFile = new File(image.getFileThumbnail());
					imgMedia.setImageURI(Uri.parse(mImageFile.toString()));
				}
			}
		});
	}

	@Override
	public void onError(final String reason) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressImage.setVisibility(View.GONE);
				imgMedia.setVisibility(View.GONE);
				btnRemoveMedia.setVisibility(View.GONE);
				txtChoosePicture.setVisibility(View.VISIBLE);
				mBtnChoosePicture.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Removes by adapter position, which matches the index in mUsers because the adapter was built
	 * on that list; emptying it warns the user and tells the listener.
	 */
	private void removeUserFromInviteList(int position) {
		mUsers.remove(position);
		mUsersAdapter.notifyDataSetChanged();
		if (mUsers.isEmpty()) {
			Toast.makeText(getActivity(), R.string.please_select_1_or_more_persons_to_invite, Toast.LENGTH_SHORT).show();
			if (mListener != null)
				mListener.onNoPersonsSelected();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateUsers();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode +  " result " +resultCode);
		
		// request codes of the image chooser
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == 291
				|| requestCode == 294)) {
			// For example a result with code 291 and RESULT_OK is submitted to the chooser.
			imageSelectedWithData(requestCode, data);
		} else {
			// Cancelled picks and any other request codes clear the media area, dropping a
			// previously chosen picture as well.
			imageSelectionFailed();
		}

	}

	/**
	 * Reads the people to invite from SearchHelper and rebinds the grid; a null list or a detached
	 * fragment leaves the old adapter in place.
	 */
	public void updateUsers() {
		mUsers = SearchHelper.getInstance().getUsersToInvite();
		if (mUsers != null && getActivity() != null) {
			mUsersAdapter = new InviteUsersAdapters(getActivity(), mUsers, false);
			mUserGridView.setAdapter(mUsersAdapter);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mListener = (OnInviteListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnInviteListener");
		}
	}

	/**
	 * Checks, in order, that the fragment is attached, the network is up, the current user is
	 * available, and the activity text is non-empty; each failed check shows a toast and stops.
	 */
	private void sendInvite() {
		Context parentContext = getActivity();
		if (parentContext == null) {
			return;
		}
		Analytics.trackCustomEvent(parentContext, "invite", "button_press", "invite_button");

		if (!EUtils.isNetworkAvailable(parentContext)) {
			Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG)
					.show();
			return;
		}
		ElseUser currentUser = ElseUser.getCurrentUser();
		if (!currentUser.isAvailable()) {
			Toast.makeText(parentContext, R.string.available_search_invite, Toast.LENGTH_LONG).show();
			return;
		}

		// Only an empty string is rejected; text of spaces passes.
		if (mOwnActivityEditText.getText().toString() != null
				&& !mOwnActivityEditText.getText().toString().isEmpty()) {
			// The dialog stays up until inviteSentSuccess dismisses it, so every path started here
			// must end there.
			mProgressDialog = new ProgressDialog(parentContext);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage(parentContext.getString(R.string.loading));
			mProgressDialog.show();

			// Invitees are sent as the object ids of the chosen people, the same ids later used as
			// chat logins.
			List<String> invitees = new ArrayList<String>();
			for (int i = 0; i < mUsers.size(); i++) {
				invitees.add(mUsers.get(i).getObjectId());
			}

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("invitees", invitees);
			params.put("own_activity", mOwnActivityEditText.getText()
					.toString());

			createInviteWithParams(params);
		} else {
			Toast.makeText(parentContext, R.string.please_fill_in_what_you_want_to_do,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs the cloud function in the background; on success the chat is created, on failure its
	 * message is shown.
	 */
	private void createInviteWithParams(final HashMap<String, Object> params) {
		Log.d(TAG, "Invite params " + params);			
		ParseCloud.callFunctionInBackground("inviteChat", params,
				new FunctionCallback<String>() {

			@Override
			public void done(String object, ParseException e) {
				Log.e(TAG, "invite send " + object + " e " + e);
				// A result arriving after the fragment has detached is dropped.
				if (getActivity() == null) {
					return;
				}
				
				if (e == null) {
					createChat();
			
				} else {
					inviteSentSuccess(false, e.getMessage());
				}
			}
		});
	}

	/**
	 * Registers a chat account for each person, with login set to their object id and a shared
	 * password from resources; createChat starts when every callback has returned.
	 */
	private void signupUsers() {
		mNumberofUsersSignedUp = 0;
		for (ElseUser elseuser : mUsers) {
			QBUser qbuser = new QBUser();
			qbuser.setFullName(elseuser.getName());
			qbuser.setEmail("");
			qbuser.setPassword(getString(R.string.chat_password));
			qbuser.setLogin(elseuser.getObjectId());
			QBUsers.signUp(qbuser, new QBEntityCallback<QBUser>() {

				@Override
				public void onSuccess(QBUser arg0, Bundle arg1) {
					updateUsersToSignup();
				}

				@Override
				public void onError(List<String> arg0) {
					updateUsersToSignup();
				}

				@Override
				public void onSuccess() {

				}
			});
		}
	}

	private void updateUsersToSignup() {
		mNumberofUsersSignedUp += 1;
		Log.d(TAG, "mNumberofUsersSignedUp " + mNumberofUsersSignedUp);
		// With three people, the third callback of either kind makes the count 3 and starts
		// createChat once.
		if (mNumberofUsersSignedUp == mUsers.size()) {
			createChat();
		}
	}

	/**
	 * One person gets a private chat and more get a group chat; the chat accounts are found by
	 * using object ids as logins.
	 */
	private void createChat() {
		Log.d(TAG, "create chat!");
		if (mUsers.size() == 1) {
			final QBPagedRequestBuilder pagedRequestBuilder = new QBPagedRequestBuilder();
			pagedRequestBuilder.setPage(1);
			pagedRequestBuilder.setPerPage(100);

			QBUsers.getUserByLogin(mUsers.get(0).getObjectId(),
					new QBEntityCallback<QBUser>() {

				@Override
				public void onSuccess(QBUser user, Bundle params) {
					mChatWithUser = FriendUtils.createUser(user);
					// Clearing the group list marks this as a private invite for onFileLoaded.
					mChatWithUsers = null;
					// The result comes back as the create_private_chat broadcast handled by
					// CreateChatSuccessAction.
					QBCreatePrivateChatCommand.start(getActivity(),
							EInviteFragment.this.mChatWithUser);
				}

				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(List<String> errors) {
					Log.e(TAG, "errror " + errors);
					inviteSentSuccess(false, null);
				}

			});
		} else {
			QBPagedRequestBuilder pagedRequestBuilder = new QBPagedRequestBuilder();
			pagedRequestBuilder.setPage(1);
			pagedRequestBuilder.setPerPage(100);
			List<String> logins = new ArrayList<String>();
			for (int i = 0; i < mUsers.size(); i++) {
				logins.add(mUsers.get(i).getObjectId());
			}

			QBUsers.getUsersByLogins(logins, pagedRequestBuilder,
					new QBEntityCallback<ArrayList<QBUser>>() {
				@Override
				public void onSuccess(ArrayList<QBUser> users,
						Bundle params) {
					// The found users become the group members, and the group result comes back
					// through CreateGroupChatSuccessAction.
					mChatWithUsers = new ArrayList<User>(
							FriendUtils.createUsersList(users));
					String groupName = createChatName(mChatWithUsers);
					QBCreateGroupDialogCommand.start(getActivity(),
							groupName, mChatWithUsers);
				}

				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(List<String> errors) {
					// Lookup failure ends the send with the generic error toast.
					inviteSentSuccess(false, null);
				}
			});
		}
	}

	/**
	 * Joins the current user's name with each member's toString, separated by commas; for example
	 * "Ann" with members x and y gives "Ann, x, y".
	 */
	private static String createChatName(ArrayList<User> friendList) {
		String userFullname = ElseUser.getCurrentUser().getName();
		String friendsFullnames = TextUtils.join(", ", friendList);
		return userFullname + ", " + friendsFullnames;
	}

	/**
	 * Handles a created private chat: notifies and stores the other user, records the invitees,
	 * creates the chat locally, then sends the text or starts the upload.
	 */
	private class CreateChatSuccessAction implements Command {
		@Override
		public void execute(Bundle bundle) throws Exception {
			Log.d(TAG, "CreateChatSuccessAction!");
			ArrayList<User> users = new ArrayList<User>();
			users.add(mChatWithUser);
			sendNotification(ElseUser.getCurrentUser().getName()
					+ " created a new Chat", users);
			DatabaseManager.saveUser(getActivity(), mChatWithUser);
			ParseUsers.getInstance().addParseUsers(mUsers);
			String chatText = mOwnActivityEditText.getText().toString();

			try {
				QBDialog dialog = (QBDialog) bundle
						.getSerializable("dialog");
				createChatLocally(dialog, false);
				if (mImageFile != null) {
					QBLoadAttachFileCommand.start(getActivity(), mImageFile);
				} else {
					// The cast holds because createChatLocally just set chatHelper to the private
					// helper for this dialog.
					QBPrivateChatHelper privateChatHelper = (QBPrivateChatHelper) chatHelper;
					privateChatHelper.sendPrivateMessage(chatText,
							mChatWithUser.getUserId());
					// Success is reported here only when there is no picture; with a picture it
					// waits for onFileLoaded.
					inviteSentSuccess(true,null);
				}
			} catch (QBResponseException e) {
				inviteSentSuccess(false,null);
			}
		}
	}

	/**
	 * Group version of the private action; the dialog is kept in mGroupDialog because onFileLoaded
	 * needs its room id after the upload.
	 */
	private class CreateGroupChatSuccessAction implements Command {
		@Override
		public void execute(Bundle bundle) throws Exception {
			Log.d(TAG, "CreateGroupChatSuccessAction!");
			sendNotification(ElseUser.getCurrentUser().getName()
					+ " created a Chatgroup", mChatWithUsers);

			DatabaseManager.saveUsers(getActivity(), mChatWithUsers);
			ParseUsers.getInstance().addParseUsers(mUsers);
			String chatText = mOwnActivityEditText.getText().toString();

			try {
				mGroupDialog = (QBDialog) bundle
						.getSerializable("dialog");
				createChatLocally(mGroupDialog, true);

				if (mImageFile != null) {
					QBLoadAttachFileCommand.start(getActivity(), mImageFile);
				} else {
					// Set to the group helper by createChatLocally just above.
					QBMultiChatHelper multiChatHelper = (QBMultiChatHelper) chatHelper;
					multiChatHelper.sendGroupMessage(mGroupDialog.getRoomJid(),
							chatText);
					inviteSentSuccess(true,null);

				}
			} catch (QBResponseException e) {
				inviteSentSuccess(false, null);
			}

		}
	}
	

	/**
	 * Hook called once the service is connected; it does nothing here.
	 */
	protected void onConnectedToService(QBService service) {
	}

	/**
	 * Gives the private chat the other user's id; only valid after mChatWithUser has been set.
	 */
	protected Bundle generateBundleToInitDialog() {
		Bundle bundle = new Bundle();
		bundle.putInt("opponent_id", mChatWithUser.getUserId());
		return bundle;
	}

	protected void createChatLocally(QBDialog qbDialog, boolean groupConversation) {
		// The helper of this invite's kind is fetched and the local chat created on every call,
		// so a later invite from the same fragment sends through its own helper.
		// helper ids of the service: 3 is the group chat helper, 2 the private chat helper
		chatHelper = (BaseChatHelper) service.getHelper(groupConversation ? 3 : 2);
		try {
			chatHelper.createChatLocally(qbDialog,
					groupConversation ? null : generateBundleToInitDialog());
		} catch (QBResponseException e) {
			ErrorUtils.showError(getActivity(), e.getMessage());
		}
	}

	/**
	 * Sends nothing when the user list is null.
	 */
	private static void sendNotification(String message,
			ArrayList<User> users) {
		Log.e(TAG, "sendNotification " + message + " users "
				+ users);
		if (users != null) {
			NotificationUtils.sendNotification(message, users);
		}
	}

	/**
	 * Single end point of a send: closes the progress dialog, then on success thanks the user,
	 * tells the listener and resets the list; on failure shows the given message or a generic one.
	 */
	private void inviteSentSuccess(boolean success, String errorMessage) {
		mProgressDialog.dismiss();
		if (success) {
			Toast.makeText(getActivity(), R.string.thank_you_you_send_your_invitations_succesfull, Toast.LENGTH_LONG)
					.show();
			if (mListener != null)
				mListener.onInviteSend();
			reset();
		} else {
			if (errorMessage != null) {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getActivity(),
						R.string.error_occured_when_sending_invites,
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Clears the shared invite list in SearchHelper and rebinds the grid to what it now returns.
	 */
	private void reset() {
		SearchHelper.getInstance().resetUsersToInvite();
		updateUsers();
	}


	/**
	 * The chooser manager may be null here, for example if the fragment was recreated while the
	 * chooser was open, so it is rebuilt before submitting the result.
	 */
	public void imageSelectedWithData(int requestCode, Intent data) {		
		Log.d(TAG, "imageSelectedWithData " + requestCode + " data " + data );
		if (imageChooserManager == null) {
			reinitializeImageChooser();
		}
		imageChooserManager.submit(requestCode, data);
	}

	/**
	 * Clears the media area and the stored picture file.
	 */
	public void imageSelectionFailed() {
		Log.d(TAG, "imageSelectionFailed");
		removeMedia();
	}

	/**
	 * Receives the uploaded file from the attach broadcast and hands it to onFileLoaded.
	 */
	public class LoadAttachFileSuccessAction implements Command {
		@Override
		public void execute(Bundle bundle) {
			QBFile file = (QBFile) bundle
					.getSerializable("attach_file");
			onFileLoaded(file);
		}
	}
	
	/**
	 * Sends the uploaded picture and then the typed text to the chat just created, reporting
	 * success once both are sent.
	 */
	protected void onFileLoaded(QBFile file) {
		try {
			Log.d(TAG, "onFileLoaded " + file);
			String chatText = mOwnActivityEditText.getText().toString();
			// A non-null mChatWithUsers marks a group invite and is checked before mChatWithUser;
			// a private invite clears it, so its attachment goes to the private chat.
			if (mChatWithUsers != null) {
				QBMultiChatHelper multiChatHelper = (QBMultiChatHelper) chatHelper;
				multiChatHelper.sendGroupMessageWithAttachImage(
						mGroupDialog.getRoomJid(), file);
				multiChatHelper.sendGroupMessage(mGroupDialog.getRoomJid(),
						chatText);
				inviteSentSuccess(true, null);
			} else if (mChatWithUser != null) {
				QBPrivateChatHelper privateChatHelper = (QBPrivateChatHelper) chatHelper;
				privateChatHelper.sendPrivateMessageWithAttachImage(file,
						mChatWithUser.getUserId());
				privateChatHelper.sendPrivateMessage(chatText,
						mChatWithUser.getUserId());
				inviteSentSuccess(true, null);
			} else {
				// With neither target set there is no chat to send to, so the send is reported as
				// failed.
				inviteSentSuccess(false, null);
			}

		} catch (QBResponseException exc) {
			// A send error closes the dialog with the generic toast and also shows the error
			// through ErrorUtils.
			inviteSentSuccess(false, null);
			ErrorUtils.showError(getActivity(), exc);
		}
	}	
}
