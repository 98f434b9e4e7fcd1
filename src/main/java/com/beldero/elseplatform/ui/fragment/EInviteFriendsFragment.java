/*
 * Shows a screen for inviting friends by email, by Twitter, or by a Facebook feed post, plus an
 * optional skip button that leaves for the main activity. The email and Twitter buttons both build
 * the same plain-text ACTION_SEND intent with the invite body and open a chooser. The Facebook
 * button uses the SimpleFacebook instance from onResume: it logs in first if needed, and
 * onLoginListener calls inviteViaFacebook again so that the post is published after login.
 * onResume must therefore run before any Facebook click or activity result.
 */
package com.beldero.elseplatform.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.ui.EMainActivity;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Typefaces;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.List;

public class EInviteFriendsFragment extends Fragment {

    protected static final String TAG = null;
    private RelativeLayout inviteFriendsLayout;
    private ProgressBar inviteFriendsProgress;
    /**
     * Set on the first skip tap and never reset, so later taps do nothing while the main activity
     * is starting.
     */
    private boolean mClickedSkip;
    /**
     * Argument key read in onCreateView; the skip button is shown only when this boolean argument
     * is true.
     */
    public static String NAVIGATE_MAIN = "navigateToMain";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the XML root are not applied
        // against any container.
        View v = inflater.inflate(R.layout.fragment_invitefriends, null);

        ImageView imgBackground = (ImageView) v.findViewById(R.id.imgBackground);
        // The background image shows only when the resource boolean is true; otherwise it is GONE
        // and takes up no space.
        imgBackground.setVisibility(getResources().getBoolean(R.bool.screen_background_image) ? View.VISIBLE : View.GONE);

        Button btnMail = (Button) v.findViewById(R.id.btnMail);
        btnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteViaEmail();
            }
        });

        Button btnTwitter = (Button) v.findViewById(R.id.btnTwitter);
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteViaTwitter();
            }
        });

        Button btnFacebook = (Button) v.findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteViaFacebook();
            }
        });

        inviteFriendsLayout = (RelativeLayout) v.findViewById(R.id.inviteFriendsLayout);
        inviteFriendsProgress = (ProgressBar) v.findViewById(R.id.inviteFriendsProgress);

        // Defaults to false, so a fragment created without arguments hides the skip button.
        boolean navigateToMain = false;

        if (getArguments() != null) {
            navigateToMain = getArguments().getBoolean(NAVIGATE_MAIN);
        }

        Button btnSkip = (Button) v.findViewById(R.id.btnSkip);

        if (navigateToMain) {
            btnSkip.setVisibility(View.VISIBLE);
            btnSkip.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!mClickedSkip) {
                        mClickedSkip = true;
                        openMain();
                    }
                }
            });
        } else {
            btnSkip.setVisibility(View.GONE);
        }

        return v;
    }

    private void openMain() {
        // Hides the content and shows the spinner so the screen gives feedback while the next
        // activity launches.
        inviteFriendsLayout.setVisibility(View.GONE);
        inviteFriendsProgress.setVisibility(View.VISIBLE);

        Intent intent = new Intent(getActivity(), EMainActivity.class);
        startActivity(intent);
        // Passing zero for both animations turns off the transition, and finishing the host
        // activity keeps Back from returning to this screen.
        getActivity().overridePendingTransition(0, 0);
        getActivity().finish();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupAdapter();
    }

    private void setupAdapter() {
    }

    SimpleFacebook mSimpleFacebook;

    @Override
    public void onResume() {
        super.onResume();

        // Permissions handed to SimpleFacebook through the configuration below.
        Permission[] permissions = new Permission[]{
                Permission.USER_PHOTOS,
                Permission.EMAIL,
                Permission.PUBLISH_ACTION};

        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.fb_app_id))
                .setNamespace("else")
                .setPermissions(permissions)
                .build();

        // The configuration is set before getInstance so the instance picks up these settings, and
        // this repeats on every resume.
        SimpleFacebook.setConfiguration(configuration);

        mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "FRAGMENT onActivityResult");

        // Forwards the result so SimpleFacebook can finish its login flow, then lets the framework
        // handle it as usual.
        mSimpleFacebook.onActivityResult(getActivity(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void inviteViaEmail() {
        getActivity().getPackageManager().clearPackagePreferredActivities(
                getActivity().getPackageName());

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Declares plain text so that any app accepting shared text appears in the chooser.
        emailIntent.setType("text/plain");

        String body = getResources().getString(R.string.InviteBody);

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        // Wrapping the intent in a chooser makes the user pick an app every time, under the title
        // taken from resources.
        startActivity(Intent.createChooser(emailIntent,
                getResources().getString(R.string.tell_your_friends_about_else)));
    }

    private void inviteViaTwitter() {
        getActivity().getPackageManager().clearPackagePreferredActivities(
                getActivity().getPackageName());


        // This builds the same plain-text share as inviteViaEmail, and the user picks Twitter or
        // any other app in the chooser.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String body = getResources().getString(R.string.InviteBody);

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(shareIntent,
                getResources().getString(R.string.tell_your_friends_about_else)));
    }

    private void inviteViaFacebook() {

        Log.d(TAG, "FB logged in " + mSimpleFacebook.isLogin());

        // When no one is logged in, this only starts login; onLoginListener.onLogin calls this
        // method again, and the post is then made in the else branch.
        if (!mSimpleFacebook.isLogin()) {
            mSimpleFacebook.login(onLoginListener);
        } else {

            // An indeterminate dialog blocks the screen until one of the three publish callbacks
            // below dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getActivity().getString(R.string.loading));
            progressDialog.show();

            String body = getResources().getString(R.string.InviteBody);
            String inviteLink = getResources().getString(R.string.InviteLink);
            String appName = EUtils.getApplicationName(getActivity());

            // The invite body is used as both the message and the description, with the link and
            // the app name as the post title.
            Feed feed = new Feed.Builder()
                    .setMessage(body)
                    .setName(appName)
                    .setDescription(body)
                    .setLink(inviteLink)
                    .build();

            mSimpleFacebook.publish(feed, new OnPublishListener() {

                @Override
                public void onComplete(String response) {

                    super.onComplete(response);
                    Log.d(TAG, "onComplete " + response);

                    // Success only logs the response and closes the dialog; the user gets no other
                    // confirmation.
                    progressDialog.dismiss();
                }

                @Override
                public void onFail(String reason) {
                    super.onFail(reason);
                    Log.d(TAG, "reason " + reason);

                    // Failure is logged and the dialog closed, with no message for the user.
                    progressDialog.dismiss();
                }

                @Override
                public void onException(Throwable throwable) {
                    super.onException(throwable);

                    Log.d(TAG, "throwable " + throwable);

                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Only onLogin continues the invite flow; every other outcome is just logged, so the user sees
     * no feedback.
     */
    OnLoginListener onLoginListener = new OnLoginListener() {

        @Override
        public void onLogin() {
            Log.i(TAG, "Logged in");

            inviteViaFacebook();
        }

        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
            // Logs the name of the permission type the user declined.
            Log.w(TAG, String.format("You didn't accept %s permissions", type.name()));
        }

        @Override
        public void onThinking() {
            Log.i(TAG, "onThinking");
        }

        @Override
        public void onException(Throwable throwable) {
            Log.i(TAG, "onException " + throwable);
        }

        @Override
        public void onFail(String reason) {
            Log.i(TAG, "on fail " + reason);
        }
    };

    OnInviteListener onInviteListener = new OnInviteListener() {

        @Override
        public void onComplete(List<String> invitedFriends, String requestId) {
            Log.i(TAG, "Invitation was sent to " + invitedFriends.size() + " users with request id " + requestId);
            Toast.makeText(getActivity(), "Invite was sent to " + invitedFriends.size() + " users", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "Canceled the dialog");
        }

        @Override
        public void onException(Throwable throwable) {
            Log.i(TAG, "onException " + throwable);
        }

        @Override
        public void onFail(String reason) {
            Log.i(TAG, "onFail " + reason);
        }
    };
}
