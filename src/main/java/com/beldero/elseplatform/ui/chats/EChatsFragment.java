/*
 * Shows one list that mixes the user's chat dialogs with "else_message" push messages, and opens
 * the matching screen when a row is tapped. Dialogs reach the list in two steps: a
 * broadcast-driven command fetches them from the chat server, then a cursor loader reads them from
 * the local database into the adapter. Push messages come straight from a Parse query and are
 * added to the same adapter. If the chat service is not logged in yet, the fragment first logs in
 * and starts the dialog fetch only after the login-success broadcast. The mCursorLoaded flag
 * decides whether the loader is created or restarted.
 */
package com.beldero.elseplatform.ui.chats;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.model.PushObject;
import com.beldero.elseplatform.ui.EUserProfileActivity;
import com.beldero.elseplatform.ui.base.BaseFragment;
import com.beldero.elseplatform.ui.fragment.LoadDialogsSuccessCommand;
import com.beldero.elseplatform.ui.view.EHeaderTextView;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Typefaces;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.User;
import com.quickblox.q_municate_core.qb.commands.QBLoadDialogsCommand;
import com.quickblox.q_municate_core.qb.commands.QBLoginCommand;
import com.quickblox.q_municate_core.utils.ChatUtils;
import com.quickblox.users.model.QBUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

public class EChatsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {


    private static final String TAG = "EChatsFragment";

    /**
     * Only one loader is used; this id is passed to both initLoader and restartLoader so they
     * address the same loader.
     */
    private static final int DIALOGS_LOADER_ID = 0;

    private DialogsAdapter dialogsAdapter;
    private ListView dialogsListView;
    private ProgressBar mChatProgressBar;
    /**
     * Set on the first onLoadFinished; after that initCursorLoaders restarts the loader instead of
     * calling initLoader.
     */
    private boolean mCursorLoaded;
    private TextView txtNoChat;

    public static EChatsFragment newInstance() {
        return new EChatsFragment();
    }

    /**
     * Walks the cursor from its first row to past the last, wrapping each row's QBDialog in a
     * dialog-type EChatSource in cursor order. An empty cursor gives an empty list, and the cursor
     * is left after its last row.
     */
    public static ArrayList<EChatSource> getChatDialogs(Cursor dialogsCursor) {
        dialogsCursor.moveToFirst();
        ArrayList<EChatSource> dialogs = new ArrayList<>();

        while (!dialogsCursor.isAfterLast()) {
            QBDialog dialog = DatabaseManager.getDialogFromCursor(dialogsCursor);


            EChatSource source = new EChatSource();
            source.setChatSourceType(EChatSource.EChatSourceType.EChatSourceTypeDialog);
            source.setDialog(dialog);
            dialogs.add(source);

            dialogsCursor.moveToNext();
        }
        return dialogs;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below run in a set order. initUI must find the list view before initListeners
        // attaches to it. The adapter must exist before the Parse callback or the loader can fill
        // it.
        View view = inflater.inflate(R.layout.fragment_dialogs_list, container, false);
        initUI(view);
        initListeners();
        Crouton.cancelAllCroutons();
        // Registers the broadcast commands before any load or login starts, so their result
        // broadcasts have a handler.
        addActions();

        dialogsAdapter = new DialogsAdapter(baseActivity, new DialogsAdapter.DialogsAdapterListener() {
            @Override
            public void openUserProfile(String userId) {
                openUserProfileActivity(userId);
            }
        });


        dialogsListView.setAdapter(dialogsAdapter);

        // Runs in the background and adds push-message rows whenever the Parse query returns,
        // independent of the dialog loader.
        loadElseMessages();

        // load cursor
        initCursorLoaders();


        // chat loader
        boolean canFetchDialogs = QBChatService.isInitialized() && QBChatService.getInstance().isLoggedIn();
        Log.d(TAG, "canFetchDialogs " + canFetchDialogs);
        // When not logged in, loginUser starts a login, and LoginSuccessAction calls
        // loadChatsDialogs once it succeeds.
        if (canFetchDialogs) {
            loadChatsDialogs();
        } else {
            loginUser();
        }

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return DatabaseManager.getAllDialogsCursorLoader(baseActivity);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor dialogsCursor) {
        // Set before adding rows so any later initCursorLoaders call restarts this loader and
        // re-queries the database.
        mCursorLoaded = true;


        addChatDialogs(dialogsCursor);

        checkVisibilityEmptyLabel();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onResume() {
        Crouton.cancelAllCroutons();
        // The adapter is null until onCreateView has run; restarting the loader re-reads the
        // dialogs from the database each time the screen returns.
        if (dialogsAdapter != null) {
            getLoaderManager().restartLoader(DIALOGS_LOADER_ID, null, this);
        }
        super.onResume();
    }

    private void addActions() {
        // On success, hides the spinner that loadChatsDialogs showed and re-runs the loader so the
        // cursor picks up the dialogs the command stored. The getActivity check skips view work
        // once the fragment is detached.
        baseActivity.addAction("chats_dialogs_success_action", new LoadDialogsSuccessCommand(getActivity()) {
            @Override
            protected void onDialogsLoaded() {
                Log.e(TAG, "FINISHED LOADING CHAT!");
                if (getActivity() != null) {
                    mChatProgressBar.setVisibility(View.GONE);
                    // init cursors
                    initCursorLoaders();
                }
            }
        });
        // The failure action comes from BaseFragment.
        baseActivity.addAction("chats_dialogs_fail_action", failAction);
        baseActivity.addAction("login_success_action", new LoginSuccessAction());
        // Called after all addAction calls so the activity's broadcast registration includes the
        // three new actions.
        baseActivity.updateBroadcastActionList();
    }

    /**
     * Runs on the "login_success_action" broadcast and moves on to fetching dialogs.
     */
    private class LoginSuccessAction implements Command {

        @Override
        public void execute(Bundle bundle) throws Exception {
            Log.e(TAG, "LoginSuccessAction!");
            loadChatsDialogs();
        }
    }

    private static class LoadChatsDialogsSuccessAction implements Command {

        @Override
        public void execute(Bundle bundle) {
            Log.e(TAG, "LoadChatsDialogsSuccessAction!");
        }
    }


    /**
     * Clears earlier dialog rows through removeChatDialogs before adding the new set, so each
     * cursor delivery replaces those rows rather than appending to them.
     */
    private void addChatDialogs(Cursor dialogsCursor) {
        ArrayList<EChatSource> dialogs = getChatDialogs(dialogsCursor);
        dialogsAdapter.removeChatDialogs();
        dialogsAdapter.addChatSources(dialogs);
        checkVisibilityEmptyLabel();
    }

    private void checkVisibilityEmptyLabel() {
        txtNoChat.setVisibility(
                dialogsAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * initLoader on a loader that already exists would hand back its old result. After the first
     * load, restartLoader is used to force a fresh query. Nothing happens if the fragment is
     * detached.
     */
    private void initCursorLoaders() {
        if (getActivity() != null) {
            if (mCursorLoaded) {
                getLoaderManager().restartLoader(DIALOGS_LOADER_ID, null, this);
            } else {
                getLoaderManager().initLoader(DIALOGS_LOADER_ID, null, this);
            }
        }
    }

    private void initListeners() {
        dialogsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dialog rows open a chat by dialog type: PRIVATE opens the one-to-one screen and
                // every other type opens the group screen. Any other row is treated as a push
                // message.
                EChatSource chatSource = dialogsAdapter.getItem(position);
                if (chatSource.getChatSourceType() == EChatSource.EChatSourceType.EChatSourceTypeDialog) {
                    QBDialog dialog = chatSource.getDialog();
                    if (dialog.getType() == QBDialogType.PRIVATE) {
                        startPrivateChatActivity(dialog);
                    } else {
                        startGroupChatActivity(dialog);
                    }
                } else {
                    PushObject pushObject = chatSource.getPushObject();
                    // Marks the push as read and saves it in the background without waiting. The
                    // message screen opens at once with a Serializable EMessage built from the
                    // push title, text and image URL.
                    pushObject.setReadStatus(true);
                    pushObject.saveInBackground();
                    EMessage message = new EMessage(pushObject.getPushTitle(), pushObject.getPushText(), pushObject.getImageFileUrl());
                    startElseMessageActivity(message);
                }
            }
        });
    }

    private void initUI(View view) {
        setHasOptionsMenu(true);

        ImageView imgBackground = (ImageView)view.findViewById(R.id.imgBackground);
        // A boolean resource switches the background image per build.
        imgBackground.setVisibility(getResources().getBoolean(R.bool.screen_background_image) ? View.VISIBLE : View.GONE);

        dialogsListView = (ListView) view.findViewById(R.id.chats_listview);

        mChatProgressBar = (ProgressBar) view.findViewById(R.id.progressChats);

        EHeaderTextView txtHeader = (EHeaderTextView)view.findViewById(R.id.txtHeader);
        txtHeader.setHeaderLetterSpacing(getResources().getInteger(R.integer.letter_spacing));
        txtHeader.setText(getResources().getString(R.string.header_chats));

        ImageButton btnHeaderBack = (ImageButton)view.findViewById(R.id.btnHeaderBack);
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        txtNoChat = (TextView)view.findViewById(R.id.txtNoChat);
        txtNoChat.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
    }

    /**
     * The spinner is shown even if the activity is gone. It is hidden again only by the success
     * command.
     */
    private void loadChatsDialogs() {

        mChatProgressBar.setVisibility(View.VISIBLE);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            QBLoadDialogsCommand.start(activity);
        }

    }

    private void loadElseMessages() {

        // Asks for the current user's "Push" records of type "else_message", newest first. The
        // include calls fetch the "image_file" and "file" pointers with the results so they are
        // ready to read.
        ParseQuery<PushObject> query = ParseQuery.getQuery("Push");
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        query.whereEqualTo("pushtype", "else_message");
        query.include("image_file");
        query.include("file");
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<PushObject>() {
            @Override
            public void done(List<PushObject> pushObjects,
                             ParseException e) {
                // On error, shows a toast only if still attached and returns without changing the
                // adapter.
                if (e != null) {
                    if (getActivity() != null) {
                        EUtils.showErrorToast(getActivity(), e);
                    }
                    return;
                }
                ArrayList<EChatSource> elseMessages = new ArrayList<>();
                if (pushObjects != null) {
                    for (PushObject pushObject : pushObjects) {
                        EChatSource source = new EChatSource();
                        source.setChatSourceType(EChatSource.EChatSourceType.EChatSourceTypeElseGlobeMessage);
                        source.setPushObject(pushObject);
                        elseMessages.add(source);
                    }

                }
                dialogsAdapter.addChatSources(elseMessages);
                // Rechecks the empty label here because this callback can finish before or after
                // the dialog loader.
                if (dialogsAdapter.getCount() == 0) {
                    txtNoChat.setVisibility(View.VISIBLE);
                } else {
                    txtNoChat.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loginUser() {
        // Logs into the chat service with the current user's object id as the login. The result
        // arrives as the "login_success_action" broadcast registered in addActions.
        ElseUser parseUser = ElseUser.getCurrentUser();
        QBUser user = new QBUser(parseUser.getObjectId(), getString(R.string.chat_password));
        QBLoginCommand.start(getActivity(), user);
    }

    private void openUserProfileActivity(String userId) {
        Intent intent = new Intent(getActivity(),
                EUserProfileActivity.class);

        intent.putExtra("extra_user_id", userId);
        startActivity(intent);
    }

    private void startElseMessageActivity(EMessage message) {
        Intent intent = new Intent(getActivity(),
                EMessageActivity.class);
        intent.putExtra(EMessageActivity.EXTRA_PUSH_OBJECT, message);
        startActivity(intent);
    }


    private void startGroupChatActivity(QBDialog dialog) {
        GroupDialogActivity.start(baseActivity, dialog);
    }

    private void startPrivateChatActivity(QBDialog dialog) {
        // Takes the occupant id from the dialog's occupant list and looks up the opponent's User
        // in the adapter's cache. The chat opens only when the dialog has a non-empty id.
        int occupantId = ChatUtils.getOccupantIdFromList(dialog.getOccupants());
        User opponentUser = dialogsAdapter.getOccupantById(occupantId);

        if (!TextUtils.isEmpty(dialog.getDialogId())) {
            PrivateDialogActivity.start(baseActivity, opponentUser, dialog);
        }
    }

}
