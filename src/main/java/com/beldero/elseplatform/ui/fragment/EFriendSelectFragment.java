/*
 * Lists the device contacts that have an email address in a multi-choice list and sends
 * invitations to the checked ones. When the activity is created, the contacts email table is
 * queried synchronously, and each row becomes an SFriend shown through SSelectFriendsAdapter. A
 * "send all" checkbox checks or unchecks every row. Invite collects the checked rows' emails,
 * shows a progress dialog and calls the Parse cloud function "inviteFriends" with them under
 * "invitees", closing the activity on success. The loader callbacks build a list from phone-number
 * rows and feed it through the same adapter setup.
 */
package com.beldero.elseplatform.ui.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.adapter.SSelectFriendsAdapter;
import com.beldero.elseplatform.data.SFriend;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Typefaces;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;

public class EFriendSelectFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected static final String TAG = "EFriendSelectFragment";
    private ListView mListView;
    private CheckBox mCheckboxSendAll;

    public static final String FRIEND_TYPE = "friend_type";

    public static final String SIGNIFICANT_OTHER = "significant";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.searchfriends, null);

        TextView txtHeader = (TextView) v.findViewById(R.id.txtHeader);
        txtHeader.setTypeface(Typefaces.get(getActivity(),
                getResources().getString(R.string.header_font)));

        Button btnHeaderBack = (Button) v.findViewById(R.id.btnHeaderBack);
        btnHeaderBack.setTypeface(Typefaces.get(getActivity(),
                getResources().getString(R.string.font_regular)));
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        Button btnInvite = (Button) v.findViewById(R.id.btnInviteFriends);
        btnInvite.setTypeface(Typefaces.get(getActivity(),
                getResources().getString(R.string.font_regular)));
        btnInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inviteFriends();
            }
        });

        mListView = (ListView) v.findViewById(R.id.list);

        mCheckboxSendAll = (CheckBox) v.findViewById(R.id.checkboxSendAll);
        mCheckboxSendAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkSendAll(isChecked);
            }
        });

        TextView txtSendAll = (TextView) v.findViewById(R.id.txtSendAll);
        txtSendAll.setTypeface(Typefaces.get(getActivity(),
                getResources().getString(R.string.font_regular)));

        return v;
    }

    /**
     * Sets every row position to the given state. This relies on the multiple choice mode set in
     * setupFriendsAdapterWithSearchedFriends, and an empty list leaves nothing to change.
     */
    private void checkSendAll(boolean checked) {
        for (int i=0; i < mListView.getCount(); i++) {
            mListView.setItemChecked(i, checked);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void inviteFriends() {
        // A null result (no checked-positions array) and an empty result both end in the same "no
        // friends selected" toast.
        ArrayList<SFriend> checkedFriends = getSelectedFriends();

        if (null == checkedFriends || checkedFriends.size() <= 0) {
            Toast.makeText(getActivity(), R.string.AlertNoFriendsSelected, Toast.LENGTH_SHORT).show();
            return;
        }

        Log.e(TAG, "checkedFriends "+checkedFriends.size());

        ArrayList<String> emailAddresses = new ArrayList<String>();

        // One address is added per checked row, so an address that appears on several checked rows
        // is sent more than once.
        for (SFriend ef : checkedFriends) {
            emailAddresses.add(ef.getEmail());
        }

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getActivity().getString(R.string.loading));
        progressDialog.show();

        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("invitees", emailAddresses);
        ParseCloud.callFunctionInBackground("inviteFriends", params, new FunctionCallback<String>() {
            @Override
            public void done(String object, ParseException e) {
                // The callback can arrive after the fragment is detached. In that case
                // getActivity() is null and everything is skipped, including dismissing the
                // progress dialog.
                if(getActivity() != null) {
                    progressDialog.dismiss();
                    if (e == null) {
                        Toast.makeText(getActivity(), R.string.invites_sent, Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), R.string.error_sending_invites, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * The checked-positions array can also hold positions that were unchecked with a false value,
     * so only true entries are kept, in ascending position order. For example, {0:true, 3:false,
     * 5:true} yields the items at 0 and 5.
     */
    private ArrayList<SFriend> getSelectedFriends() {
        ArrayList<SFriend> friends = new ArrayList<SFriend>();
        SSelectFriendsAdapter adapter = (SSelectFriendsAdapter) mListView.getAdapter();

        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        // The array is null when the list is not in a choice mode, for instance before the adapter
        // setup has run.
        if (null == checked) {
            return null;
        }

        int size = checked.size(); // number of name-value pairs in the array
        for (int i = 0; i < size; i++) {
            int key = checked.keyAt(i);
            boolean value = checked.valueAt(i);
            if (value) {
                SFriend f = adapter.getItem(key);
                friends.add(f);
            }
        }

        return friends;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs once the activity exists, because the contacts query needs its
        // ContentResolver.
        loadContacts();
    }

    /**
     * The query runs synchronously on the calling thread before the list is shown.
     */
    private void loadContacts() {
        ArrayList<SFriend> searchedFriends = getNameEmailDetails();

        setupFriendsAdapterWithSearchedFriends(searchedFriends);
    }

    private void setupFriendsAdapterWithSearchedFriends(ArrayList<SFriend> searchedFriends) {
        // A new adapter is built on every call, so the previous list and its check states are
        // replaced.
        SSelectFriendsAdapter friendsAdapter = new SSelectFriendsAdapter(getActivity());
        friendsAdapter.updateList(searchedFriends);

        mListView.setAdapter(friendsAdapter);
        mListView.setItemsCanFocus(false);
        // Multiple choice mode is what makes getCheckedItemPositions return an array for
        // getSelectedFriends.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }


    public ArrayList<SFriend> getNameEmailDetails() {
        ArrayList<SFriend> names = new ArrayList<SFriend>();
        Context context = getActivity();
        ContentResolver cr = context.getContentResolver();
        // Column order matters: the indexes 1, 3 and 5 read below are the display name, the email
        // address and the photo thumbnail URI.
        String[] PROJECTION = new String[]{
                ContactsContract.RawContacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Photo.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
        // Rows whose display name has no '@' sort first (key 1) and names that look like addresses
        // sort last (key 2), then by name, then by email. NOCASE applies only to the email term.
        // For example, "Anna" comes before "bob@mail".
        String order = "CASE WHEN "
                + ContactsContract.Contacts.DISPLAY_NAME
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                + ContactsContract.Contacts.DISPLAY_NAME
                + ", "
                + ContactsContract.CommonDataKinds.Email.DATA
                + " COLLATE NOCASE";
        // Rows with an empty email string are excluded.
        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, filter, null, order);
        // A null cursor or one with no rows gives an empty list.
        if (null != cur && cur.moveToFirst()) {
            do {
                // names comes alphabetical order
                SFriend f = new SFriend();
                String name = cur.getString(1);
                String emlAddr = cur.getString(3);
                String photo = cur.getString(5);

                f.setFull_name(name);
                f.setEmail(emlAddr);
                f.setImgPath(photo);

                names.add(f);
            } while (cur.moveToNext());
        }

        // The cursor is closed once its rows have been copied out.
        EUtils.close(cur);

        return names;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
        };

        // Keeps only rows that have a display name and at least one phone number, sorted by name
        // ascending.
        String selection = "((" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " NOTNULL) and "
                + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " > 0)";
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";

        return new CursorLoader(getActivity(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection,
                null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Reading starts at the first row; for an empty cursor isAfterLast is immediately true and
        // the list stays empty.
        cursor.moveToFirst();

        ArrayList<SFriend> searchedFriends = new ArrayList<SFriend>();
        while (!cursor.isAfterLast()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            String photo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            Log.e(TAG, "email "+email);

            SFriend f = new SFriend();
            f.setFull_name(name);
            f.setEmail(email);
            f.setImgPath(photo);

            searchedFriends.add(f);
            cursor.moveToNext();
        }

        setupFriendsAdapterWithSearchedFriends(searchedFriends);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };
}
