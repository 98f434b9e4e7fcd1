/*
 * A dialog that searches users by name on Parse and hands the chosen user to a listener. onAttach
 * requires the host activity to implement onFindPersonListener and stores it. Pressing Enter in
 * the field or tapping Search runs searchUser, which shows the spinner and starts a background
 * query for up to three users. The callback passes the results to setupList, which fills the list.
 * Tapping a row dismisses the dialog and gives that user to the listener.
 */
package com.beldero.elseplatform.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.adapter.FindUsersAdapter;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.view.EHeaderTextView;
import com.beldero.elseplatform.util.Typefaces;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class FindPersonFragment extends DialogFragment {

    protected static final String TAG = "FindPersonFragment";
    private View mFindPersonView;
    private onFindPersonListener mListener;
    private ProgressBar progressFindPerson;
    private ListView usersListView;

    /**
     * onAttach overwrites mListener with the activity, so a listener set here before the fragment
     * is attached gets replaced.
     */
    public void setFindPersonListener(onFindPersonListener listener) {
        mListener = listener;
    }

    public interface onFindPersonListener {
        public void onFindPersonOnMap(ElseUser user);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails fast with a clearer message when the host activity does not implement the
            // callback interface.
            mListener = (onFindPersonListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onFindPersonListener");
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; the feature is requested on the new dialog before any content is
        // put in it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFindPersonView = inflater.inflate(R.layout.find_person_layout, null);
        setupView();
        return mFindPersonView;
    }

    private void setupView() {

        ImageView imgBackground = (ImageView) mFindPersonView.findViewById(R.id.imgBackground);
        imgBackground.setVisibility(getResources().getBoolean(R.bool.screen_background_image) ? View.VISIBLE : View.GONE);

        final EditText txtSearchUser = (EditText) mFindPersonView.findViewById(R.id.txtSearchUser);
        txtSearchUser.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
        txtSearchUser.setHintTextColor(getResources().getColor(R.color.fields_text_color));

        txtSearchUser.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Acting only on ACTION_DOWN runs one search per Enter press instead of two. Other
                // keys return false so the EditText still handles them.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    searchUser(txtSearchUser.getText().toString());
                    handled = true;
                }

                return handled;
            }
        });

        EHeaderTextView txtHeader = (EHeaderTextView) mFindPersonView.findViewById(R.id.txtHeader);
        txtHeader.setHeaderLetterSpacing(getResources().getInteger(R.integer.letter_spacing));
        txtHeader.setText(getResources().getString(R.string.header_search_find_person));

        Button btnCancel = (Button) mFindPersonView.findViewById(R.id.btnCancel);
        btnCancel.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        progressFindPerson = (ProgressBar) mFindPersonView.findViewById(R.id.progressFindPerson);

        usersListView = (ListView) mFindPersonView.findViewById(R.id.usersListView);
        usersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ElseUser user = (ElseUser) parent.getItemAtPosition(position);
                // The dialog is dismissed before the callback so the caller gets control with the
                // dialog already closing; with no listener a tap does nothing.
                if (mListener != null) {
                    dismiss();
                    mListener.onFindPersonOnMap(user);
                }
            }
        });

        final Button btnSearch = (Button) mFindPersonView.findViewById(R.id.btnSearch);
        btnSearch.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUser(txtSearchUser.getText().toString());
            }
        });

    }

    private void searchUser(String text) {
        progressFindPerson.setVisibility(View.VISIBLE);
        usersListView.setVisibility(View.GONE);

        ParseQuery<ElseUser> query = ParseQuery.getQuery("_User");
        // Case-insensitive substring match on the name; the search text is matched literally
        query.whereMatches("name", "(?i:^.*"+ Pattern.quote(text) +".*$)");
        // At most three matching users are returned.
        query.setLimit(3);

        query.findInBackground(new FindCallback<ElseUser>() {
            public void done(List<ElseUser> users, ParseException e) {

                // On a query error Parse passes null users, so the spinner is swapped for an empty
                // list and the error itself is ignored.
                if (users != null) {
                    setupList(users);
                } else {
                    setupList(Collections.<ElseUser>emptyList());
                }
            }

        });
    }

    private void setupList(List<ElseUser> users) {

        // The query may finish after the dialog is detached, when getActivity() is null; the views
        // are then left alone.
        if (getActivity() != null) {

            progressFindPerson.setVisibility(View.GONE);
            usersListView.setVisibility(View.VISIBLE);

            // Copies the results into a new ArrayList, so the adapter never gets the immutable
            // list from Collections.emptyList.
            FindUsersAdapter adapter = new FindUsersAdapter(getActivity(), new ArrayList<>(users));
            usersListView.setAdapter(adapter);
        }
    }
}
