/*
 * Adds a new EChatsFragment through the support fragment manager on first creation only, so a
 * recreated activity keeps its restored fragment instead of gaining a duplicate.
 */
package com.beldero.elseplatform.ui.chats;

import android.os.Bundle;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.ui.base.BaseLogeableActivity;

/**
 * The chats inbox: hosts EChatsFragment.
 */
public class EChatsActivity extends BaseLogeableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frags);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, EChatsFragment.newInstance()).commit();
        }
    }
}
