/*
 * Shows a title-less dialog for editing a group chat's name and picture, loading the chat record
 * named by the "dialog_id" argument from the local database and filling the name field and avatar
 * from it. Tapping the avatar opens an image chooser, and the chosen thumbnail is held until Save.
 * Save writes the new name into the record, starts the group-update command with that file or
 * null, and shows a progress dialog. Results return through broadcast actions registered with the
 * hosting activity; their handlers close the progress dialog, and a name success also closes the
 * fragment.
 */
package com.beldero.elseplatform.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.base.BaseDialogFragment;
import com.beldero.elseplatform.util.Consts;
import com.beldero.elseplatform.util.ParseUsers;
import com.beldero.elseplatform.util.Typefaces;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.q_municate_core.models.GroupDialog;
import com.quickblox.q_municate_core.models.User;
import com.quickblox.q_municate_core.qb.commands.QBUpdateGroupDialogCommand;
import com.quickblox.q_municate_core.utils.DialogUtils;

import java.io.File;

public class ChangeGroupNamePhotoFragment extends BaseDialogFragment implements ImageChooserListener {

    protected static final String TAG = "ChangeGroupNamePhotoFragment";

    public void setFindPersonListener(onFindPersonListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; window features must be requested before content is added to the
        // window, so this is done while the dialog is created rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public interface onFindPersonListener {
        void onFindPersonOnMap(ElseUser friend);
    }

    private onFindPersonListener mListener;
    private View mGroupDetailsView;
    private EditText txtGroupName;
    private ImageButton imgAvatar;

    private ProgressDialog mProgressDialog;
    /**
     * Chat record being edited; saveChanges changes its name in place and then hands the same
     * object to the update command.
     */
    private QBDialog dialogCurrent;

    /**
     * Chooser type of the last launch, kept so reinitializeImageChooser can rebuild the manager
     * with the same type.
     */
    private int chooserType;
    private ImageChooserManager imageChooserManager;
    /**
     * Path returned by choose(), passed back to reinitialize when the manager has to be rebuilt.
     */
    private String filePath;
    /**
     * Thumbnail of the chosen picture; it stays null until onImageChosen runs, and null means Save
     * sends no new photo.
     */
    private File mImageFile;

    private ProgressBar progressFindPerson;

    /**
     * Wrapper whose name fills the name field; it is replaced with a fresh copy from the database
     * after a photo update succeeds.
     */
    private GroupDialog groupDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGroupDetailsView = inflater.inflate(R.layout.fragment_update_group_details, null);

        // The record is read synchronously on the calling thread. Without arguments, both
        // dialogCurrent and groupDialog stay null.
        if (getArguments() != null) {
            String dialogId = getArguments().getString("dialog_id");

            dialogCurrent = DatabaseManager.getDialogByDialogId(getActivity(), dialogId);

            groupDialog = new GroupDialog(dialogCurrent);
        }

        // Order matters: setupView looks up txtGroupName and imgAvatar, which initUIWithData then
        // fills. addActions registers the result handlers before any save can be started.
        setupView();
        initUIWithData();
        addActions();

        return mGroupDetailsView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupView() {
        ImageView imgBackground = (ImageView) mGroupDetailsView.findViewById(R.id.imgBackground);
        // The background image is shown only when the screen_background_image boolean resource is
        // true; otherwise it is GONE and takes no space.
        imgBackground
                .setVisibility(getResources().getBoolean(R.bool.screen_background_image) ? View.VISIBLE
                        : View.GONE);

        // The name field reuses the txtSearchUser id from the layout.
        txtGroupName = (EditText) mGroupDetailsView.findViewById(R.id.txtSearchUser);
        txtGroupName.setTypeface(Typefaces.get(getActivity(),
                getResources().getString(R.string.font_regular)));
        txtGroupName.setHintTextColor(getResources().getColor(R.color.fields_text_color));

        imgAvatar = (ImageButton) mGroupDetailsView.findViewById(R.id.imgAvatar);
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePicture();
            }
        });

        TextView txtHeader = (TextView) mGroupDetailsView.findViewById(R.id.txtHeader);
        txtHeader.setTypeface(Typefaces.get(getActivity(),
                getResources().getString(R.string.header_font)));

        Button btnCancel = (Button) mGroupDetailsView.findViewById(R.id.btnCancel);
        btnCancel.setTypeface(Typefaces.get(getActivity(),
                getResources().getString(R.string.font_regular)));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        progressFindPerson = (ProgressBar) mGroupDetailsView.findViewById(R.id.progressFindPerson);

        Button btnSave = (Button) mGroupDetailsView.findViewById(R.id.btnSave);
        btnSave.setTypeface(Typefaces.get(getActivity(),
                getResources().getString(R.string.font_regular)));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });
    }

    /**
     * The typed name, even if empty, is written into dialogCurrent before the command starts, so
     * the command sends the edited name.
     */
    private void saveChanges() {
        dialogCurrent.setName(txtGroupName.getText().toString());

        // Both branches pass the current selection; null tells the command there is no new photo.
        if (null != mImageFile) {
            startUpdatingGroupDialog(mImageFile);
        } else {
            startUpdatingGroupDialog(null);
        }

        // The progress dialog is shown after the command starts and is dismissed by whichever
        // result action fires.
        showProgress();
    }

    private void initUIWithData() {

        txtGroupName.setText(groupDialog.getName());

        // The avatar comes from the chat's own photo when it has one. Otherwise it uses the
        // owner's picture, which is the current user's when the owner id matches the session user
        // and otherwise comes from a lookup by the owner's login through ParseUsers.
        Integer ownerId = dialogCurrent.getUserId();
        User owner = getOccupantById(ownerId);
        ElseUser elseUser;
        if(owner.getUserId() == AppSession.getSession().getUser().getId()){
            elseUser = ElseUser.getCurrentUser();
        } else {
            elseUser = ParseUsers.getInstance().getParseUserWithLogin(owner.getLogin());
        }

        if (dialogCurrent.getPhoto() != null) {
            loadAvatar(dialogCurrent.getPhoto());
        } else {
            loadAvatar(elseUser.getPictureUrl());
        }
    }

    /**
     * Never returns null: an unknown id yields a placeholder User carrying that id, with the id as
     * its full name. For example, id 42 gives full name "42".
     */
    public User getOccupantById(int occupantId) {
        User friend = DatabaseManager.getUserById(getActivity(), occupantId);

        if (friend == null) {
            friend = new User();
            friend.setUserId(occupantId);
            friend.setFullName("" + occupantId);
        }

        return friend;
    }

    private void loadAvatar(String photoUrl) {
        // Universal Image Loader fetches asynchronously into imgAvatar, using the group avatar
        // display options.
        ImageLoader.getInstance().displayImage(photoUrl, imgAvatar, Consts.UIL_GROUP_AVATAR_DISPLAY_OPTIONS);
    }

    /**
     * A single fail handler serves both name and user failures. Photo success is listened for
     * under the "update_user_success_action" name.
     */
    private void addActions() {
        UpdateGroupFailAction updateGroupFailAction = new UpdateGroupFailAction();
        baseActivity.addAction("update_group_name_success_action", new UpdateGroupNameSuccessAction());
        baseActivity.addAction("update_group_name_fail_action", updateGroupFailAction);
        baseActivity.addAction("update_user_success_action", new UpdateGroupPhotoSuccessAction());
        baseActivity.addAction("update_user_fail_action", updateGroupFailAction);
        // Called once after all four addAction calls so the activity refreshes its action list.
        baseActivity.updateBroadcastActionList();
    }

    private void hideProgress() {
        // Requires showProgress to have run first; the result actions are only expected after
        // saveChanges has created mProgressDialog.
        mProgressDialog.dismiss();
    }

    private void showProgress() {
        // A new indeterminate dialog is created on each save.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getActivity().getString(R.string.loading));
        mProgressDialog.show();
    }

    /**
     * Rebuilds the manager from the saved chooserType and filePath so submit can complete a pick
     * started by an earlier manager instance.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    private void choosePicture() {

        Log.e(TAG, "choosePicture ");

        // 291: pick picture request
        chooserType = 291;
        imageChooserManager = new ImageChooserManager(this, 291, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // The avatar is made visible before the picker launches, so the chosen image has a
            // visible target.
            imgAvatar.setVisibility(View.VISIBLE);
            // choose() launches the picker and returns a path kept for reinitialization.
            // Exceptions are shown as a toast through onError.
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " result " + resultCode);
        // 291: pick picture, 294: capture picture
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 291
                || requestCode == 294)) {
            imageSelectedWithData(requestCode, data);
        } else {
            // Any other result, including a cancelled pick, is only logged.
            imageSelectionFailed();
        }
    }

    public void imageSelectedWithData(int requestCode, Intent data) {
        Log.d(TAG, "imageSelectedWithData " + requestCode + " data " + data);
        // If the manager is gone by the time the result arrives, it is recreated first so submit
        // has a receiver.
        if (null == imageChooserManager) {
            reinitializeImageChooser();
        }
        // The chooser processes the result and reports back through onImageChosen or onError.
        imageChooserManager.submit(requestCode, data);
    }

    /**
     * Only logs; no state is changed, so any earlier selection stays in place.
     */
    public static void imageSelectionFailed() {
        Log.d(TAG, "imageSelectionFailed");
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // Chooser callbacks are posted to the UI thread before they touch views or fields.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onImageChosen " + String.valueOf(image));

                if (null != image) {
                    // The thumbnail, not the full image, becomes both the preview and the file
                    // uploaded on Save. A null image leaves the previous selection unchanged.
                    mImageFile = new File(image.getFileThumbnail());
                    imgAvatar.setImageURI(Uri.parse(mImageFile.toString()));
                }
            }
        });
    }

    @Override
    public void onError(final String reason) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onError "+reason);
                Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void startUpdatingGroupDialog(File imageFile) {
        QBUpdateGroupDialogCommand.start(getActivity(), dialogCurrent, imageFile);
    }

    /**
     * Name success closes the progress dialog and then the fragment.
     */
    private class UpdateGroupNameSuccessAction implements Command {

        @Override
        public void execute(Bundle bundle) {
            hideProgress();

            dismiss();
        }
    }

    /**
     * Photo success reads the updated chat from the bundle key "dialog" and reloads it from the
     * database by id. The fragment stays open.
     */
    private class UpdateGroupPhotoSuccessAction implements Command {

        @Override
        public void execute(Bundle bundle) {
            QBDialog dialog = (QBDialog) bundle.getSerializable("dialog");

            groupDialog = new GroupDialog(DatabaseManager.getDialogByDialogId(getActivity(), dialog.getDialogId()));

            hideProgress();
        }
    }

    /**
     * The failure message comes from the Exception stored under "error" and is shown as a long
     * toast. The fragment stays open so the user can retry.
     */
    private class UpdateGroupFailAction implements Command {

        @Override
        public void execute(Bundle bundle) {
            Exception exception = (Exception) bundle.getSerializable("error");
            DialogUtils.showLong(getActivity(), exception.getMessage());

            hideProgress();
        }
    }
}
