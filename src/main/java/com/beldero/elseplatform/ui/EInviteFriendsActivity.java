/*
 * Adds the invite fragment to the container once and relays every activity result that reaches
 * this activity to whatever fragment currently sits in the container.
 */
package com.beldero.elseplatform.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.ui.fragment.EInviteFriendsFragment;

/**
 * Hosts EInviteFriendsFragment; the starter's extras (EInviteFriendsFragment.NAVIGATE_MAIN) become
 * the fragment's arguments, and activity results (Facebook login) are passed on to it.
 */
public class EInviteFriendsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frags);

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            EInviteFriendsFragment fragment = new EInviteFriendsFragment();
            // getExtras returns null when the starter set no extras, and the fragment then gets
            // null arguments.
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        // The container can be empty, in which case the result is simply dropped.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
