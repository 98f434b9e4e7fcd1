package com.beldero.elseplatform.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.beldero.elseplatform.LocationService;
import com.beldero.elseplatform.R;
import com.beldero.elseplatform.helper.SearchHelper;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.base.BaseLogeableActivity;
import com.beldero.elseplatform.ui.fragment.EInviteFragment;
import com.beldero.elseplatform.ui.fragment.EMapFragment;
import com.beldero.elseplatform.ui.fragment.ESearchFragment;
import com.beldero.elseplatform.ui.fragment.FindPersonFragment;
import com.beldero.elseplatform.ui.fragment.UserProfileFragment;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Prefs;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Hosts the map in pane1 and the search or invite fragment in pane2 of one sliding pane layout,
 * and routes callbacks from those fragments between the panes.
 */
public class EMainActivity extends BaseLogeableActivity implements EInviteFragment.OnInviteListener,
		ESearchFragment.OnSearchListener, EMapFragment.OnMapListener,
		UserProfileFragment.OnUserProfileListener, FindPersonFragment.onFindPersonListener {

	private static final String TAG = "MainActivity";
	private SlidingPaneLayout mPane;
	private EInviteFragment mInviteFragment;
	private EMapFragment mMapFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//Find the sliding panel view
		mPane = (SlidingPaneLayout) findViewById(R.id.sp);
		mPane.setPanelSlideListener(new PaneListener());
		// A transparent fade color keeps the map visible while the pane slides over it.
		mPane.setSliderFadeColor(Color.TRANSPARENT);

		// Search parameters are set up before the fragments are added, since both fragments are
		// built around the shared search state.
		SearchHelper.getInstance().initSearchParams(this);

		//Init the map fragment
		// The map fragment is kept in a field so later callbacks can reach it without a lookup by
		// tag; after a recreation the fragment manager has restored both panes already.
		if (savedInstanceState != null) {
			mMapFragment = (EMapFragment) getSupportFragmentManager().findFragmentByTag("pane1");
		} else {
			mMapFragment = new EMapFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.pane1, mMapFragment, "pane1").commit();

			//init the search fragment, should always be present
			getSupportFragmentManager().beginTransaction().add(R.id.pane2, new ESearchFragment(), "pane2").commit();
		}

		//check if GMS and start tracking location if enabled
		trackLocation();

		//open the search-panel
		if(EUtils.getApplicationName(this).equalsIgnoreCase("Greyhound")
				&& Prefs.getBooleanValue(this, Prefs.SHOWED_SEARCH_AFTER_FIRST_STARTUP) == false) {
			// The flag is saved before the pane closes, so the closed search panel is shown on the
			// first start only; every later start opens the pane.
			Prefs.saveBooleanValue(this, true, Prefs.SHOWED_SEARCH_AFTER_FIRST_STARTUP);
			mPane.closePane();
		} else {
			mPane.openPane();
		}
	}

	/**
	 * Returns false and shows a long toast when Play Services are missing, so callers skip
	 * anything that needs them.
	 */
	private boolean checkIfGooglePlayEnabled() {
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
			Log.e(TAG, "unable to connect to google play services.");
			Toast.makeText(getApplicationContext(), "Google Play Services not available", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	/**
	 * The location service is started only when Play Services report success; otherwise location
	 * tracking is silently absent.
	 */
	protected void trackLocation() {
		if(checkIfGooglePlayEnabled()) {
			startService(new Intent(this, LocationService.class));
		}
	}

	@Override
    protected void onStart() {
        super.onStart();
        // Start and stop reports are paired in onStart and onStop so analytics sees each visible
        // session once.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

	@Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onInviteSend() {
		resetInviteFragment();
	}

	@Override
	public void onSearchSend() {
		Log.e(TAG, "start search!");
		// Opens the pane so the map is shown while the search runs.
		mPane.openPane();
		if(mMapFragment != null)
			mMapFragment.searchUsers();
	}

	@Override
	public void onInviteClicked(ElseUser selectedUser) {
		Log.e(TAG, "invite " + selectedUser);
		updateInviteFragmentWithUser(selectedUser);
	}

	/**
	 * Resets the invite fragment in the search panel
	 * 
	 */
	private void resetInviteFragment() {
		// Clearing the field makes the next invite click create a fresh invite fragment instead of
		// updating the one being replaced.
		mInviteFragment = null;
		// mMapFragment is used here without a null check, unlike the other callbacks, so this
		// assumes onCreate has already run.
		mMapFragment.clearProfilesList();
		openSearchFragment();
		mPane.openPane();
	}

	public void openCreateChat() {
		//open the chat
		mPane.closePane();
	}

	@Override
	public void onNoPersonsSelected() {
		resetInviteFragment();
	}

	/**
	 * Adds the specified user to the selected-users list
	 * 
	 * @param selectedUser
	 */
	private void updateInviteFragmentWithUser(ElseUser selectedUser) {
		// The user is added to the shared invite list first, so both the new fragment and
		// updateUsers read a list that already holds this user.
		SearchHelper.getInstance().addUserToInvite(selectedUser);
		
		if(mInviteFragment == null) { // not initialised yet, let's create the fragment
			Log.e(TAG, "create invite fragment");
			mInviteFragment = new EInviteFragment();
			// Replacing pane2 swaps out the search fragment; resetInviteFragment puts a new search
			// fragment back.
			getSupportFragmentManager().beginTransaction().replace(R.id.pane2, mInviteFragment).commit();
		} else { //already initialised, just add the user to it
			Log.e(TAG, "update invite fragment");
			mInviteFragment.updateUsers();
		}
		
	}
	
	/**
	 * Show the Search Fragment
	 */
	private void openSearchFragment() {
		// State loss is allowed because this can run from callbacks after the activity state has
		// been saved; a plain commit would throw there.
		getSupportFragmentManager().beginTransaction().replace(R.id.pane2, new ESearchFragment()).commitAllowingStateLoss();
	}

	@Override
	public void openProfile() {
		Intent i = new Intent(this, EProfileActivity.class);
		startActivity(i);
	}

	@Override
	public void onUpdateSearch() {
		mInviteFragment = null;
		openSearchFragment();
	}

	/**
	 * Start the "Tell Friends" activity
	 */
	@Override
	public void onOpenTellYourFriends() {
		Intent i = new Intent(this, EInviteFriendsActivity.class);
		startActivity(i);
	}

	/**
	 * On Close the profile sreen
	 */
	@Override
	public void onCloseProfile() {
		if(mMapFragment != null)
			mMapFragment.closeUserProfile();
	}

	/**
	 * Block the specified uer
	 */
	@Override
	public void onBlockUser(ElseUser u) {
		if(mMapFragment != null)
			mMapFragment.startBlockUser(u);
	}

	/**
	 * Select the specified user
	 */
	@Override
	public void onSelectUser(ElseUser selectedUser) {
		if(mMapFragment != null)
			mMapFragment.inviteUser(selectedUser);
	}

	/**
	 * Invoked by userprofile fragment for "find person on map" request
	 */
	@Override
	public void onFindPersonOnMap(ElseUser responseUser) {
		mPane.openPane();
		if(mMapFragment != null)
			mMapFragment.showUser(responseUser);
		
	}
	
	/**
     * The panel slide listener
     */
    private class PaneListener implements SlidingPaneLayout.PanelSlideListener {

    	@Override
        public void onPanelOpened(View panel) {
            // Opening the pane also closes the map's explanation overlay.
            if(mMapFragment != null)
            	mMapFragment.closeExplenation();
        }

        @Override
        public void onPanelClosed(View panel) {
        }

		@Override
		public void onPanelSlide(View panel, float slideOffset) {
		}
    }

}
