/*
 * A list fragment with no behaviour of its own; onCreate only calls the superclass.
 */
package com.beldero.elseplatform.ui.fragment;

import android.app.ListFragment;
import android.os.Bundle;

public class PostsListFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
