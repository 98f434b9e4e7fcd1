/*
 * Shows nearby users as clustered markers on a Google Map, and hostels too for one app name, with
 * a profile list for viewing, inviting and blocking them. A location fix from the Play services
 * client goes to the updateLocation cloud function in saveLocation. updateCurrentUser then
 * refetches the Parse user, and searchUsers asks the shared SearchHelper, whose onSearchFinished
 * callback rebuilds the markers. Tapping a marker fills the list through setupList, and a list
 * entry opens a child UserProfileFragment or a hostel screen. mProfileIsOpen, mNumberOfUnreadPosts
 * and mProfilesAdapter together decide whether the unread-posts badge shows.
 */
package com.beldero.elseplatform.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldero.elseplatform.Analytics;
import com.beldero.elseplatform.EConfiguration;
import com.beldero.elseplatform.R;
import com.beldero.elseplatform.adapter.BaseProfileObject;
import com.beldero.elseplatform.adapter.BaseProfileObject.ProfileType;
import com.beldero.elseplatform.adapter.UserProfilesAdapter;
import com.beldero.elseplatform.adapter.UserProfilesAdapter.UserProfilesAdapterListener;
import com.beldero.elseplatform.data.EHostel;
import com.beldero.elseplatform.helper.EMapDataManager;
import com.beldero.elseplatform.helper.SearchHelper;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.model.PushObject;
import com.beldero.elseplatform.ui.EHostelProfileActivity;
import com.beldero.elseplatform.ui.ELoginActivity;
import com.beldero.elseplatform.ui.EMainActivity;
import com.beldero.elseplatform.ui.EProfileActivity;
import com.beldero.elseplatform.ui.base.BaseFragment;
import com.beldero.elseplatform.ui.chats.EChatsActivity;
import com.beldero.elseplatform.ui.view.FontFitTextView;
import com.beldero.elseplatform.util.ELocationUtil;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.MapTypeManager;
import com.beldero.elseplatform.util.Prefs;
import com.beldero.elseplatform.util.ToastedMarkerOptionsChooser;
import com.beldero.elseplatform.util.Typefaces;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_core.qb.commands.QBLoadDialogsCommand;
import com.quickblox.q_municate_core.qb.commands.QBLoginCommand;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.Clusterkraf;
import com.twotoasters.clusterkraf.InputPoint;
import com.twotoasters.clusterkraf.MarkerOptionsChooser;
import com.twotoasters.clusterkraf.OnMarkerClickDownstreamListener;
import com.twotoasters.clusterkraf.Options;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * One object serves as the Play services connection and failure callbacks, the fused location
 * listener, the my-location button listener, the SearchHelper result listener and the list dismiss
 * callback, so `this` is what gets registered with each of them.
 */
public class EMapFragment extends BaseFragment implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    GoogleMap.OnMyLocationButtonClickListener,
    SearchHelper.OnResultListener,
    LocationListener,
		OnDismissCallback {
  
	/**
	 * Requested interval for location updates, 10000 ms or 10 s; the fastest interval is half of
	 * it, 5000 ms. Only the first fix after each request is used, because onLocationChanged
	 * removes the updates again.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
	public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
	protected static final String TAG = "EMapFragment";
	/**
	 * Request code for the own-profile screen; a RESULT_OK return with it triggers a new search
	 * through the listener. The posts screen uses the literal 305 instead.
	 */
	private static final int PROFILE_REQUEST_CODE = 100;
	
	private GoogleMap map;
	private MapView mapView;
	/**
	 * SearchHelper is a process-wide instance, so the result listener set on it in onCreateView
	 * has to be cleared again in onDestroy.
	 */
	private SearchHelper searchHelper = SearchHelper.getInstance();
	
	/**
	 * False until the first location fix is handled. That first fix is the only one saved with
	 * updateUser true, which starts the user refetch and the search.
	 */
	private boolean mCurrentLocationShowed;
    /**
     * Set by onActivityResult when the posts screen returns a user id. It is consumed and reset in
     * the next onResume, which opens that user's profile.
     */
    private boolean mShowUserProfileFromPost = false;
    /**
     * True while a child profile is shown; together with the list state it keeps the unread-posts
     * badge hidden.
     */
    private boolean mProfileIsOpen = false;
	/**
	 * Latest count of unread posts from updateUnreadPostsCount; zero keeps the badge hidden
	 * whatever the other state.
	 */
	private int mNumberOfUnreadPosts;
	private GoogleApiClient mGoogleApiClient;
	protected Boolean mRequestingLocationUpdates;
    private OnMapListener mListener;
    /**
     * Every user from the last search or showUser call, including users without coordinates;
     * setupList scans it for users near the tapped cluster.
     */
    private ArrayList<ElseUser> mAllUsersOnMap;
    private UserProfileFragment mUserProfileFragment;
    private String mPostUserId;
    private ArrayList<EHostel> mHostels;

		/**
		 * Clustering of the current markers, kept so that an empty result can clear the old
		 * clusters.
		 */
		Clusterkraf clusterkraf;
		/**
		 * Points handed to Clusterkraf, each tagged with either an ElseUser or an EHostel;
		 * openProfilesListWithCluster reads the tag back.
		 */
		ArrayList<InputPoint> inputPoints;

	/**
	 * mExplenationView holds the explanation overlay on screen, or null once it has slid out.
	 */
	private LinearLayout bottomView, bottomLoadingLayout, bottomClearLayout, bottomUserProfileLayout, mExplenationView;
	private UserProfilesAdapter mProfilesAdapter;
	private TextView txtPostsBadge;
	
	private LocationRequest mLocationRequest;
	/**
	 * Represents a geographical location.
	 */
	private Location mLastLocation;
	private StickyListHeadersListView usersListView;

	private RelativeLayout mRootMapLayout;
	private MapTypeManager mapTypeManager;

	private Button btnProfilesSelected;

	/**
	 * Empties the profile list. As in setupList for an empty list, this hides the list bar and the
	 * profile bar and closes any open profile.
	 */
	public void clearProfilesList() {

		setupList(new ArrayList<ElseUser>());

	}

	/**
	 * Removes the explanation overlay at once, without the slide-out animation; mExplenationView
	 * keeps its reference.
	 */
	public void closeExplenation() {
		if(mExplenationView != null){
			mRootMapLayout.removeView(mExplenationView);
		}
	}
	
	/**
	 * Does nothing until a profile fragment has been created. The reference stays set after
	 * removal, so a later call repeats the removal.
	 */
	public void closeUserProfile() {

		FragmentManager fragMan = getChildFragmentManager();
		
		if (fragMan != null && mUserProfileFragment != null){
	
			showUserProfileBottom(false);
			
			FragmentTransaction trans = fragMan.beginTransaction();
			trans.remove(mUserProfileFragment);
			trans.commit();
			
		}
	}

  /**
   * Handles the invite action from the list. The user leaves the list, the listener is told, and
   * the list bar hides when nothing is left. The selected count is then refreshed, and the swipe
   * hint is shown on the first invite only.
   */
  public void inviteUser(ElseUser user) {

	  Context parent = getActivity();
	  
	  if (parent != null){
		  
	  	Analytics.trackCustomEvent(parent, "map", "button_press", "invite_button");
	  	
	  	if (user != null) {
				mProfilesAdapter.removeUserWithId(user.getObjectId());
				if (mListener != null) mListener.onInviteClicked(user);  
				if (mProfilesAdapter.getCount() == 0) {
					showClearProfileList(false);
				}
	  	
	  		// The label shows the size of SearchHelper's invite list, read after the listener call
	  		// so that any change made there is counted.
	  		btnProfilesSelected.setText(SearchHelper.getInstance().getUsersToInvite().size() + " selected");
	  	
	  		// The flag is saved right after the hint is shown, so later invites skip it.
	  		if(!Prefs.getBooleanValue(getActivity(), Prefs.ELSE_INVITE_SWIPE_SHOWED)){
				showInviteSwipeExplenation();
				Prefs.saveBooleanValue(getActivity(), true, Prefs.ELSE_INVITE_SWIPE_SHOWED);
				
			}
	  	}
	  }
  }

	/**
	 * Handles the results of the two screens started from the bottom bar: the own profile
	 * (PROFILE_REQUEST_CODE) and the posts screen (305).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.e(TAG, "requestcode " + requestCode + " resultcode " + resultCode);
		if (requestCode == PROFILE_REQUEST_CODE) {
			//search users again after going back from profile activity
			if (resultCode == Activity.RESULT_OK && mListener != null) {
				mListener.onUpdateSearch();
			}
        } else if (requestCode == 305) {
            if (resultCode == Activity.RESULT_OK) {
            	Log.e(TAG, "OPEN USER PROFILE");
                if (data != null) {
                    mPostUserId = data.getExtras().getString("userId");
                    mShowUserProfileFromPost = true;
                }
            }
        }
	}

    /**
     * Fails fast with a ClassCastException naming the activity if the host does not implement
     * OnMapListener, since the invite and search callbacks go through it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (OnMapListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMapListener");
        }
    }
    
	/**
	 * Registers the chat command handlers, starts the chat login, and then starts a background
	 * download of map data chosen by the application name.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		// The handlers are registered before createChatSession starts the login, so its success
		// and failure actions already have receivers.
		addActions();
		
		createChatSession();

		// Download the map data of this app variant
		String appName = EUtils.getApplicationName(getActivity());
  	// The download listener is null, so nothing here waits for it; onSearchFinished later reads
  	// hostels from EMapDataManager. Other app names download nothing.
  	if (appName.equalsIgnoreCase("Greyhound")) {

  		EMapDataManager.getInstance().downloadBusToursWithListener(null);
  		
  	} else if (appName.equalsIgnoreCase("Hostel Guru")) {

  		EMapDataManager.getInstance().downloadHostelsWithListener(null);
  		
  	}
  	
	}

	/**
	 * Sets up the map on the first resume where MapView has one ready, and forwards the resume to
	 * MapView as its lifecycle requires. It also reconnects the client for a fresh fix.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "MAP ON RESUME");
		setUpMapIfNeeded();
		
	    if (mapView != null) {
	    	mapView.onResume();
	    }
	    // onPause disconnects the client, so it connects again here as well as in onStart
	    mGoogleApiClient.connect();

        // The flag and id come from onActivityResult. The flag is cleared on every resume, so the
        // profile opens only once.
        if (mShowUserProfileFromPost && mPostUserId != null) {
            showUserProfileForUserId(mPostUserId);
        }

        mShowUserProfileFromPost = false;

		// Refreshed on each resume, so the badge picks up posts that were read or received while
		// the fragment was away.
		updateUnreadPostsCount();
	}

	/**
	 * Updates are removed before disconnecting, because removeLocationUpdates needs a connected
	 * client.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();

		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * The isConnected check lets this run harmlessly when onPause has already disconnected.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * Forwards destruction to MapView and unregisters the chat handlers added in
	 * onActivityCreated. It also detaches from SearchHelper, so the shared instance no longer
	 * calls back into this fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		removeActions();
		searchHelper.setOnResultListener(null);
	}

  /**
   * Runs after each connect, that is on every start and resume. With a known last location the
   * camera moves and the fix is saved at once. Only the first fix since the fragment was created
   * asks for the user refetch and search.
   */
  @Override
  public void onConnected(Bundle connectionHint) {
      
  	Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
      if (currentLocation != null) {
          // logic to handle location object
          updateMapCamera(currentLocation);
          if (!mCurrentLocationShowed){
          	mCurrentLocationShowed = true;
          	saveLocation(currentLocation, true);
          } else {
          	saveLocation(currentLocation, false);
          }
      } else {
          // no fix yet: the first one that comes is handled as above
          LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
      }
          
  }

  /**
   * Handles the single fix requested in onConnected. Updates stop right away, and the fix is then
   * treated like a known last location, with updateUser true only if no fix had been shown yet.
   */
  @Override
  public void onLocationChanged(Location location) {
      LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
      updateMapCamera(location);
      saveLocation(location, !mCurrentLocationShowed);
      mCurrentLocationShowed = true;
  }

  @Override
  public void onConnectionSuspended(int cause) {
      // The connection to Google Play services was lost for some reason. We call connect() to
      // attempt to re-establish the connection.
      mGoogleApiClient.connect();
  }
  
  @Override
  public void onConnectionFailed(@NonNull ConnectionResult result) {
      // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
      // onConnectionFailed.
      Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
  }

  /**
   * Inflates the layout, wires the views and hands savedInstanceState to MapView.onCreate, which
   * MapView needs before its other lifecycle calls. It registers as SearchHelper's result
   * listener, shows the location loading text until a search finishes, and builds the client that
   * onStart and onResume connect.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
		
    View v = inflater.inflate(R.layout.map_layout, container, false);
                
    mapView = (MapView)v.findViewById(R.id.mapview);        
    mapView.onCreate(savedInstanceState);
    
    bottomView = (LinearLayout)v.findViewById(R.id.bottomView);
    bottomLoadingLayout = (LinearLayout)v.findViewById(R.id.bottomLoadingLayout);
    bottomClearLayout = (LinearLayout)v.findViewById(R.id.bottomClearLayout);
    bottomUserProfileLayout = (LinearLayout)v.findViewById(R.id.bottomUserProfileLayout);

    txtPostsBadge = (TextView)v.findViewById(R.id.txtPostsBadge);
    txtPostsBadge.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_bold)));
    
    mRootMapLayout = (RelativeLayout)v.findViewById(R.id.rootMapLayout);
    
    TextView bottomLoadingText = (TextView)bottomLoadingLayout.findViewById(R.id.bottomLoadingText);
    bottomLoadingText.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_bold)));
 
  	usersListView = (StickyListHeadersListView)v.findViewById(R.id.usersListView);
    usersListView.setAreHeadersSticky(false);

    searchHelper.setOnResultListener(this);
    
    // The maps library is initialised here, before CameraUpdateFactory is first used in
    // updateMapCamera.
    MapsInitializer.initialize(getActivity());
    
    showLoading(true, getActivity().getString(R.string.updating_location));

    setupBottom();
    
    mRequestingLocationUpdates = false;
    
    // Build a new GoogleApiClient.
  	buildGoogleApiClient();
    
    //setup crashlytics data
    ElseUser currentUser = ElseUser.getCurrentUser();
    // Crashlytics gets the signed-in user's id and name so crash reports can be matched to the
    // user; this is skipped when nobody is signed in.
    if(currentUser!=null){
        Crashlytics.setUserIdentifier(currentUser.getObjectId());
        Crashlytics.setUserName(currentUser.getName());
    }
    
    return v;
  }
  
  /**
   * The client is connected here and again in onResume, since onPause disconnects it.
   */
  @Override
  public void onStart() {
  	super.onStart();

		// Connect the client.
		if (mGoogleApiClient != null){
		  mGoogleApiClient.connect();		
		}
  }
  
	@Override
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
	}

		@Override
	public boolean onMyLocationButtonClick() {
  // Return false so that we don't consume the event and the default behavior still occurs
  // (the camera animates to the user's current position).
  return false;
}

	/**
	 * Rebuilds every marker from a finished search. Nothing happens once the fragment is detached,
	 * because there is no context. For example, three users of which one lacks coordinates, plus
	 * two hostels, give four points; all three users still go into mAllUsersOnMap.
	 */
	@Override
	public void onSearchFinished(ArrayList<ElseUser> users) {
			
			Log.e(TAG, "search finished: found users " + users.size());
			Context context = getActivity();
			if (context != null) {
				// make loading invisible
				showLoading(false, null);
				
				// delete all markers
				deleteAllMarkers();

				mAllUsersOnMap = users;

      	inputPoints = new ArrayList<InputPoint>(users.size());
        for (ElseUser user : users) {
            LatLng latLng = user.getLatitudeLongitude();
            if (latLng != null) {
            	inputPoints.add(new InputPoint(latLng, user));
            }
        }

		String appName = EUtils.getApplicationName(context);
        // Hostels are whatever EMapDataManager holds at this moment from the download started in
        // onActivityCreated.
        if (appName.equalsIgnoreCase("Hostel Guru")) {
			ArrayList<EHostel> hostels = EMapDataManager.getInstance().getHostels();
			for (EHostel hostel : hostels) {
				inputPoints.add(new InputPoint(hostel.getLatitudeLongitude(), hostel));
			}
		}

				// The toast depends only on users, so it still appears when hostel markers are
				// shown.
				if (users.isEmpty()) {
						Toast.makeText(context, R.string.there_is_nobody_else_here, Toast.LENGTH_LONG).show();
				}
				
				// Apply clusterkraf settings
				initClusterkraf();

				// The search hint appears once, three seconds after the markers, and not for one
				// app name; showSearchSwipeExplenation saves the seen flag itself.
				if (!appName.equalsIgnoreCase("Greyhound") && !Prefs.getBooleanValue(context, Prefs.ELSE_SEARCH_SWIPE_SHOWED)) {
		  		  Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					   @Override
					   public void run() {
					   		showSearchSwipeExplenation();
					   }
					}, 3000);
	  		  
		  	}

			}
	}
	
	/**
	 * Only hides the loading bar; the previous markers remain.
	 */
	@Override
	public void onSearchFailed() {
			
			Log.e(TAG, "search failed");
			showLoading(false, null);

	}

	/**
	 * Starts a new search unless the device is offline. The list is emptied first, so no stale
	 * profiles stay while waiting. Results arrive in onSearchFinished or onSearchFailed.
	 */
	public void searchUsers() {
			
	    if (getActivity() != null) {
	    	
	        if (!EUtils.isNetworkAvailable(getActivity())){
	            
	            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
	            showLoading(false, null);
	            
	        } else {
				
	            showLoading(true, baseActivity.getString(R.string.searching));
				
	            //clear profiles and swiped indexes
			   	setupList(new ArrayList<ElseUser>());
	            searchHelper.search(getActivity());

	        }
	        
	    }
			
	}

	/**
	 * Shows one user alone on the map and centres on them at zoom 6. mAllUsersOnMap is replaced
	 * too, so a later setupList finds no other users nearby. The map must already be set up, as
	 * the camera is moved on it directly.
	 */
	public void showUser(ElseUser user) {

			// delete all markers
			deleteAllMarkers();
			ArrayList<ElseUser> users = new ArrayList<ElseUser>();
			users.add(user);
			mAllUsersOnMap = users;

			inputPoints = new ArrayList<InputPoint>(1);
			inputPoints.add(new InputPoint(user.getLatitudeLongitude(), user));
			
			// Apply clusterkraf settings
			initClusterkraf();
			
			//go to the user on the map, increase the zoom
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(user.getLatitudeLongitude(), 6);
			map.moveCamera(cameraUpdate);


	}

	public void startBlockUser(ElseUser user) {
		Analytics.trackCustomEvent(getActivity(), "map", "button_press", "block_button");
  	askToBlockUser(user);
	}
	
	/**
	 * Builds the client with the location API, with this fragment as both connection and failure
	 * listener, and then prepares the location request used when no last location is known.
	 */
	protected synchronized void buildGoogleApiClient() {
	    Log.i(TAG, "Building GoogleApiClient");
	    mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .addApi(LocationServices.API)
	        .build();
	    createLocationRequest();
	}
	
	/**
	 * High accuracy, with the intervals defined above: 10 s requested and 5 s at the fastest.
	 */
	protected void createLocationRequest() {
	    mLocationRequest = new LocationRequest();
	    mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
	    mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
	    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}
	
    /**
     * Registers chat command handlers by action name on the base activity, then refreshes its
     * broadcast list so they take effect. A login failure triggers signupAndLogin, which creates
     * the chat account and logs in again. The names must match those in removeActions.
     */
    private void addActions() {
        baseActivity.addAction("login_success_action", new LoginSuccessAction());
        baseActivity.addAction("chats_dialogs_success_action", new LoadDialogsSuccessCommand(getActivity()));
         
        baseActivity.addAction("login_fail_action", new Command() {
            @Override
            public void execute(Bundle bundle) {
                // a user without a chat account gets one and logs in again
                signupAndLogin();
            }
        });
        baseActivity.addAction("chats_dialogs_fail_action", failAction);
        baseActivity.updateBroadcastActionList();
    }
    

  /**
   * Asks for confirmation before blocking. Only the yes button calls blockUser; no simply closes
   * the dialog.
   */
  private void askToBlockUser(final ElseUser user) {
  
	  new AlertDialog.Builder(getActivity())
      .setTitle(R.string.block)
      .setMessage(R.string.block_user_confirm)
      .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          	
          		blockUser(user);
          	
          }})
      .setNegativeButton(R.string.no, null).show();
  
  }
  
  /**
   * Calls the block cloud function with the user's object id while a spinner is shown. The spinner
   * is dismissed before the result is checked. An error shows a toast and stops; success shows a
   * toast and runs a fresh search, so the map reflects the server's state.
   */
  private void blockUser(final ElseUser user) {
  	
  	final ProgressDialog progressDialog = new ProgressDialog(getActivity());
  	progressDialog.setIndeterminate(true);
  	progressDialog.setMessage(getActivity().getString(R.string.blocking_user));
  	progressDialog.show();
  	
  	HashMap<String, Object> params = new HashMap<String, Object>(); 
		params.put("blockid", user.getObjectId()); 
		ParseCloud.callFunctionInBackground("block", params, new FunctionCallback<String>() { 
		   public void done(String response, ParseException exception) { 
		        Log.e(TAG, "user blocked! response " + response + " exception " + exception);
		        
		        progressDialog.dismiss();

		        if (exception != null) {
		        	EUtils.showErrorToast(getActivity(), exception);
		        	return;
		        }
		        Toast.makeText(getActivity(), R.string.user_is_blocked, Toast.LENGTH_SHORT).show();
		        
		        //search users again
		        searchUsers();
		   } 
	});
			
  }
  
	/**
	 * Starts the chat login; its outcome comes back through the actions registered in addActions.
	 */
	private void createChatSession() {
			Log.e(TAG, "START LOADING CHAT!");
			
			loginUser();
	}
	
	/**
	 * map.clear removes every marker Clusterkraf drew. It is skipped while the map is not ready.
	 */
	private void deleteAllMarkers() {
			
			if (map != null) {
					map.clear();
			}

	}

	/**
	 * Replaces the clustering with a new Clusterkraf over inputPoints, and does nothing without an
	 * activity or a map. With no points, any previous clusterkraf is cleared while the field keeps
	 * the old object. Cluster taps do nothing by themselves; the downstream marker listener opens
	 * the list for any marker, whether a single point or a cluster.
	 */
	private void initClusterkraf(){
		
		if (getActivity() != null && map != null){
			
			if (inputPoints != null && inputPoints.size() > 0){

				Options opts = new Options();
				opts.setClusterClickBehavior(Options.ClusterClickBehavior.NO_OP);

				MarkerOptionsChooser markerOptionsChooser = new ToastedMarkerOptionsChooser(getActivity(), inputPoints.get(0));
				opts.setMarkerOptionsChooser(markerOptionsChooser);
				opts.setMaximumZoomLevel(EConfiguration.isLimitMapZoom(getActivity()));

				OnMarkerClickDownstreamListener markerClickListener = new OnMarkerClickDownstreamListener() {

				    @Override
				    public boolean onMarkerClick(Marker marker, final ClusterPoint clusterPoint) {

						Analytics.trackCustomEvent(getActivity(), "map", "button_press", "marker");
				    	openProfilesListWithCluster(clusterPoint);
				    	
				        // Returning true reports the click as handled, so the map's default marker
				        // behaviour does not also run.
				        return true;
				    }
				};
				
				opts.setOnMarkerClickDownstreamListener(markerClickListener);
				
				clusterkraf = new Clusterkraf(map, opts, inputPoints);

		      // Once the markers are in place, the camera recentres on the last known location if
		      // the client is connected.
		      if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
		    	  
			      Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
						if (lastLocation != null) {
							// logic to handle location object
							updateMapCamera(lastLocation);
						}

		      }

			} else {
				Log.e(TAG, "no points to show!");
				
				if (clusterkraf != null){
					
					clusterkraf.clear();
					
				}
				
			}
					
		}
		
	}

	private void loadChatsDialogs() {
		Log.e(TAG, "loadChatsDialogs!");
        QBLoadDialogsCommand.start(getActivity());
	}

	/**
	 * Starts the chat login with the Parse user's object id as login and a password from string
	 * resources. Nothing happens without an activity.
	 */
	private void loginUser() {
			if (getActivity() != null) {
					ElseUser parseUser = ElseUser.getCurrentUser();
					QBUser user =  new QBUser(parseUser.getObjectId(), getString(R.string.chat_password));
					QBLoginCommand.start(getActivity(), user);
			}
		
	}

    /**
     * Closes any Facebook session and logs out of Parse. It then replaces the current activity
     * with the login screen without a transition, but only if the fragment is still attached.
     */
    private void logoutUserAndGoToLogin() {
        if (ParseFacebookUtils.getSession() != null) {
            ParseFacebookUtils.getSession().closeAndClearTokenInformation();
        }
        ParseUser.logOut();

        if (getActivity() != null) {
	        Intent intent = new Intent(getActivity(), ELoginActivity.class);
	        startActivity(intent);
	
	        getActivity().overridePendingTransition(0, 0);
	        getActivity().finish();
        }
    }

	/**
	 * Opens the hostel screen, passing only the hostel id under the extra "hostelId".
	 */
	private void openHostel(EHostel hostel) {
			Intent intent = new Intent(getActivity(), EHostelProfileActivity.class);
			intent.putExtra("hostelId", hostel.getHostelId());
			startActivity(intent);
	}

	/**
	 * Splits the points of a tapped marker into users and hostels and shows them in the list; for
	 * a single marker the size is 1 and the loop runs once. Tags whose class is exactly ElseUser
	 * go to users, and every other tag is cast to EHostel. The last hostel is flagged with
	 * setLastProfile, and hostels come before users in the list.
	 */
	private void openProfilesListWithCluster(ClusterPoint clusterPoint) {
			if (clusterPoint != null) {
					/*
					* If a ClusterPoint has only one child, its size will be 1. The
					* clusterPoint.getPointAtOffset(position) method is convenient for
					* treating the cluster or the singularity uniformly.
					*/
					ArrayList<ElseUser> elseUsers = new ArrayList<ElseUser>();
					ArrayList<EHostel> hostels = new ArrayList<EHostel>();
					
					for (int i = 0; i < clusterPoint.size(); i++) {
							InputPoint inputPoint = clusterPoint.getPointAtOffset(i);
							Object object = inputPoint.getTag();
							
							if (object.getClass().equals(ElseUser.class)) {
									ElseUser elseUser = (ElseUser)object;
									elseUsers.add(elseUser);
							} else {
									EHostel hostel = (EHostel)object;
									hostels.add(hostel);
							}
							
					}
					
					if (hostels != null && !hostels.isEmpty()) {
							hostels.get(hostels.size() - 1).setLastProfile(true);
					}
					
					setupList(elseUsers, hostels);
			}
	}

    /**
     * Removes the same four action names that addActions registered.
     */
    private void removeActions() {
        baseActivity.removeAction("login_success_action");
        baseActivity.removeAction("chats_dialogs_success_action");
         
        baseActivity.removeAction("login_fail_action");
        baseActivity.removeAction("chats_dialogs_fail_action");
    }

    /**
     * Uploads a location only when ELocationUtil judges it better than the last uploaded one.
     * mLastLocation is replaced before the call, so the next fix is compared with this one. With
     * updateUser true, updateCurrentUser runs after a successful upload, or at once when the fix
     * is not better. An upload error hides the loading bar and skips the refetch.
     */
    private void saveLocation(Location location, final boolean updateUser) {
    	
      Log.e(TAG, "save location " + location + " update user " + updateUser);

        if (ELocationUtil.isBetterLocation(location, mLastLocation)) {

        	Log.e(TAG, "location is better so update!");
        	
            mLastLocation = location;
            HashMap<String, Object> params = new HashMap<String, Object>();   
            params.put("lat", location.getLatitude());   
            params.put("lng", location.getLongitude());  

						ParseCloud.callFunctionInBackground("updateLocation", params, new FunctionCallback<String>() { 
						   public void done(String response, ParseException exception) { 
						        Log.e(TAG, "location updated! response " + response + " exception " + exception);
						        
						        if (exception != null){
							        //make loading invisible
								    showLoading(false, null);						        	
						        } else {
						        
							        if (updateUser) {
							        	//update user with new location data
							        	updateCurrentUser();
							            
							        }
						        
					            }
						        
						   } 
						});
        } else {
        	Log.e(TAG, "location is not better, check updateUser " + updateUser);
        	
        	if (updateUser) {
	        	//update user with new location data
	        	updateCurrentUser();
	            
	        }
        }

    }

		/**
		 * MapView.getMap may return null while the map is not ready; map then stays null and the
		 * next onResume tries again. Once map is set, the block never runs again. The my-location
		 * layer is on but its button is hidden, so the location dot shows without the button.
		 */
		private void setUpMapIfNeeded() {
		if (map == null) {
			map = mapView.getMap();
			if (map != null) {

				map.getUiSettings().setZoomControlsEnabled(false);
				map.setMyLocationEnabled(true);
				map.setOnMyLocationButtonClickListener(this);
				
				UiSettings settings = map.getUiSettings();
				settings.setMyLocationButtonEnabled(false);

				// Restores the map type saved in preferences; MapTypeManager lets the map button
				// change it.
				map.setMapType(Prefs.getMapType(getActivity()));
					
				mapTypeManager = new MapTypeManager(getActivity(), map);

			}
		}
	}

		/**
		 * Looks up the bottom bar buttons, sets their fonts and attaches their handlers.
		 * btnProfilesSelected is kept in a field because invites and list updates rewrite its
		 * text.
		 */
		private void setupBottom() {
			Button btnMap = (Button)bottomView.findViewById(R.id.btnMap);
			Button btnNotes = (Button)bottomView.findViewById(R.id.btnNotes);
			Button btnProfile = (Button)bottomView.findViewById(R.id.btnProfile);
			
			Button btnProfilesMap = (Button)bottomView.findViewById(R.id.btnProfilesMap);
			btnProfilesSelected = (Button)bottomView.findViewById(R.id.btnProfilesSelected);
			Button btnProfilesStartChat = (Button)bottomView.findViewById(R.id.btnProfilesStartChat);
			
			Button btnNext = (Button)bottomView.findViewById(R.id.btnNext);
			Button btnReady = (Button)bottomView.findViewById(R.id.btnReady);
			Button btnPrevious = (Button)bottomView.findViewById(R.id.btnPrevious);
			
			//set fonts
			btnMap.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
			btnNotes.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
			btnProfile.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
			
			btnNext.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
			btnReady.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
			btnPrevious.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
			
			btnProfilesMap.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
			btnProfilesSelected.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
			btnProfilesStartChat.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
			
			btnNotes.setOnClickListener(new OnClickListener() {

			    @Override
			    public void onClick(View v) {
					Analytics.trackCustomEvent(getActivity(), "map", "button_press", "posts_button");
			        Intent intent = new Intent(getActivity(), EChatsActivity.class);
			        // 305 is matched in onActivityResult, where a returned user id schedules that
			        // profile to open.
			        startActivityForResult(intent, 305);
			    }

			});
			
			btnProfile.setOnClickListener(new OnClickListener() {

			    @Override
			    public void onClick(View v) {
					Analytics.trackCustomEvent(getActivity(), "map", "button_press", "profile_button");
			    	//open profile activity
			    	Intent intent = new Intent(getActivity(), EProfileActivity.class);
			    	startActivityForResult(intent, PROFILE_REQUEST_CODE);
			    }

			});
			
			btnMap.setOnClickListener(new OnClickListener() {

			    @Override
			    public void onClick(View v) {
					Analytics.trackCustomEvent(getActivity(), "map", "button_press", "map_button");
			    	// mapTypeManager stays null until setUpMapIfNeeded has obtained a map.
			    	if (mapTypeManager != null) mapTypeManager.showDialog();
			    }

			});
			
			btnProfilesMap.setOnClickListener(new OnClickListener() {

			    @Override
			    public void onClick(View v) {
			    	// Clearing the list returns the screen to the plain map.
			    	setupList(new ArrayList<ElseUser>());
			    }

			});
			
			btnProfilesStartChat.setOnClickListener(new OnClickListener() {

			    @Override
			    public void onClick(View v) {
				    // The cast requires the host activity to be EMainActivity, not only an
				    // OnMapListener.
				    EMainActivity activity = (EMainActivity)getActivity();
				    activity.openCreateChat();
			    }

			});
			
			// Closes the profile and, if the list still has entries, shows the list bar again.
			btnReady.setOnClickListener(new OnClickListener() {

			    @Override
			    public void onClick(View v) {
					//close user profile
			    	closeUserProfile();
			    	showUserProfileBottom(false);
			    	
			    	if (mProfilesAdapter != null && mProfilesAdapter.getCount() > 0) {
						//show clear list
			    		showClearProfileList(true);
					}
			    }

			});
			
			btnPrevious.setOnClickListener(new OnClickListener() {

			    @Override
			    public void onClick(View v) {
			    	// Navigation is delegated to the open profile fragment, which holds the list
			    	// of user ids.
			    	if(mUserProfileFragment != null){
			    		mUserProfileFragment.navigateToPreviousUser();
			    	}
			    }

			});
			
			btnNext.setOnClickListener(new OnClickListener() {

			    @Override
			    public void onClick(View v) {
			    	if(mUserProfileFragment != null){
			    		mUserProfileFragment.navigateToNextUser();
			    	}
			    }

			});
			
		}

		/**
		 * Shortcut for a list without hostels.
		 */
		private void setupList(ArrayList<ElseUser> users) {
				
				setupList(users, null);
				
		}
		
		/**
		 * Rebuilds the profile list from a selection. Users are sorted by travelled distance,
		 * largest first: distances 5, 20 and 10 sort to 5, 10, 20 and reverse to 20, 10, 5.
		 * Hostels, then users, are wrapped for a new adapter. When users are present, other users
		 * from mAllUsersOnMap within 250 of the first one are appended as not selected after 300
		 * ms. The list passed in is sorted in place, and its users are flagged as selected.
		 */
		private void setupList(ArrayList<ElseUser> users, ArrayList<EHostel> hostels) {

				//show or hide (if the list is empty) profiles bottom
				if ((users != null && !users.isEmpty()) || (hostels != null && !hostels.isEmpty())) {

					showClearProfileList(true);
				} else {
					showClearProfileList(false);
					
					showUserProfileBottom(false);
				}
				
				//close user profile if it is opened
				closeUserProfile();
				
				if (users != null) {
						//sort users on travelled distance, largest first
						Collections.sort(users, new DistanceComparator());
						
						Collections.reverse(users);
					}

				ArrayList<BaseProfileObject> profileObjects = new ArrayList<BaseProfileObject>();
				
				if(hostels != null){
					for (EHostel hostel : hostels) {
						BaseProfileObject profileObject = new BaseProfileObject(ProfileType.HostelProfileType, hostel);
						profileObjects.add(profileObject);
					}
				}

				if(users != null){
					for (ElseUser user : users) {
							BaseProfileObject profileObject = new BaseProfileObject(ProfileType.UserProfileType, user);
							profileObjects.add(profileObject);
					}
				}

				mProfilesAdapter = new UserProfilesAdapter(getActivity(), profileObjects);
				mProfilesAdapter.setUserProfilesAdapterListener(new UserProfilesAdapterListener() {
						
						@Override
						public void onProfileClicked(BaseProfileObject profileObject, int position) {
								if (profileObject.getProfileType() == ProfileType.UserProfileType) {
										showUserProfile((ElseUser) profileObject.getProfile());
								} else if (profileObject.getProfileType() == ProfileType.HostelProfileType){
										Log.d(TAG, "open hostel!");
										openHostel((EHostel) profileObject.getProfile());
								}
						}

						@Override
						public void onBlockClicked(ElseUser user) {
								startBlockUser(user);
						}

						@Override
						public void onInviteClicked(ElseUser user) {
								inviteUser(user);
						}

				});
				
				// Only reached when users are present; hostels alone get no nearby extras.
				if (users != null && !users.isEmpty()) {

					//mark the selected users
					for (ElseUser user : users) {
						user.setSelectedProfileUser(true);
					}
					
					ElseUser firstUser = users.get(0);
					// Only the first user's coordinates are used; after the sort above, this is
					// the selected user with the largest travelled distance.
					Location location = new Location("");
					location.setLatitude(firstUser.getLatitudeLongitude().latitude);
					location.setLongitude(firstUser.getLatitudeLongitude().longitude);
					
					//loop through all the users on the map, add users into list if the distance is very close to the selected users
					final ArrayList<ElseUser> notSelectedUsers = new ArrayList<ElseUser>();
					for (ElseUser user : mAllUsersOnMap) {
						// contains relies on ElseUser equality. For each other user, the distance
						// to the first selected user is computed and stored before the check; for
						// example, a user at 120 is added and one at 300 is not.
						if (!users.contains(user)) {
							user.calculateDistanceToUserLocation(location);
							if (user.getDistanceToSelectedUser() < 250) {
								notSelectedUsers.add(user);
							}
						}
					}

					if (!notSelectedUsers.isEmpty()) {
						//add label not selected users
						users.get(users.size()-1).setLastProfileUser(true);
					}
					
					// the adapter of this list, even if the list is rebuilt before the delay ends
					final UserProfilesAdapter profilesAdapter = mProfilesAdapter;
		  		  	Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					   @Override
					   public void run() {
					   		profilesAdapter.addNotSelectedUsers(notSelectedUsers);						
					   }
					}, 300);
					
				}
				
				//now set sticky listview adapter
				usersListView.setAdapter(mProfilesAdapter);
				// The list is shown even when the new adapter is empty; the bottom bar state was
				// already set at the top.
				usersListView.setVisibility(View.VISIBLE);
				
		}

		/**
		 * Shows or hides the list bar and refreshes the selected count, treating a null invite
		 * list as 0. The badge shows only when there are unread posts and the list bar is hidden.
		 */
		private void showClearProfileList(boolean clearProfileList){
			
			// a shown list means no profile is open; hiding the list leaves the flag as it is
			mProfileIsOpen = mProfileIsOpen && !clearProfileList;
			
			bottomClearLayout.setVisibility(clearProfileList ? View.VISIBLE : View.GONE);
			if (clearProfileList) {
				if(SearchHelper.getInstance().getUsersToInvite() != null){
					btnProfilesSelected.setText(SearchHelper.getInstance().getUsersToInvite().size() + " selected");
				} else {
					btnProfilesSelected.setText("0 selected");
				}
			}

			if (mNumberOfUnreadPosts > 0) {
				txtPostsBadge.setVisibility(clearProfileList ? View.GONE : View.VISIBLE);
			} else {
				txtPostsBadge.setVisibility(View.GONE);
			}

		}

		/**
		 * Adds the invite hint as a new child of the root layout and slides it in. A tap slides it
		 * out, and when that animation ends the view is removed and mExplenationView is set to
		 * null.
		 */
		private void showInviteSwipeExplenation() {

			mExplenationView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.invite_explenation_view, null);
			// Index getChildCount puts the hint last, so it is drawn above the map and the bars.
			mRootMapLayout.addView(mExplenationView, mRootMapLayout.getChildCount());

			FontFitTextView txtSwipe = (FontFitTextView) mExplenationView.findViewById(R.id.txtSwipe);
			txtSwipe.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.header_font)));
			
			TextView txtSubTitle = (TextView) mExplenationView.findViewById(R.id.txtSubTitle);
			txtSubTitle.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
			TextView txtSubTitle2 = (TextView) mExplenationView.findViewById(R.id.txtSubtitle2);
			txtSubTitle2.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
			
			TextView btnClose = (TextView) mExplenationView.findViewById(R.id.btnClose);
			btnClose.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
			
			mExplenationView.setOnClickListener(new OnClickListener() {
				
			    @Override
			    public void onClick(View v) {
			    	Animation animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_left_out);
					animation.setAnimationListener(new AnimationListener() {
	
			                    @Override
			                    public void onAnimationStart(Animation animation) {
	
			                    }
	
			                    @Override
			                    public void onAnimationRepeat(Animation animation) {
	
			                    }
	
			                    @Override
			                    public void onAnimationEnd(Animation animation) {
			                            mRootMapLayout.removeView(mExplenationView);
			                            mExplenationView = null;
			                    }
					});
					
	                if (mExplenationView != null) {
	                        mExplenationView.startAnimation(animation);
	                } 
	                
			    }

			});
		    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in);
		    mExplenationView.startAnimation(animation);	
			
		}

		/**
		 * Shows or hides the loading bar. A null text blanks the label, so an old message never
		 * reappears with the next loading state.
		 */
		private void showLoading(boolean isLoading, String text){
			
			bottomLoadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
			TextView bottomLoadingText = (TextView)bottomLoadingLayout.findViewById(R.id.bottomLoadingText);
			
			if (text != null){
				bottomLoadingText.setText(text);
			} else{
				bottomLoadingText.setText("");
			}
		
		}

		/**
		 * Uses the same overlay logic as the invite hint, with the search layout. The seen flag is
		 * saved before the view is built, so later searches skip the hint. If the fragment has
		 * detached during the 3 s delay, nothing happens.
		 */
		@SuppressWarnings("deprecation")
		private void showSearchSwipeExplenation() {
	  		  
			Log.e(TAG, "showSearchSwipeExplenation");
			
	  		if (getActivity() != null) {
				  Prefs.saveBooleanValue(getActivity(), true, Prefs.ELSE_SEARCH_SWIPE_SHOWED);
					mExplenationView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.search_explenation_view, null);
					mRootMapLayout.addView(mExplenationView, mRootMapLayout.getChildCount());
      
	  				FontFitTextView txtSwipe = (FontFitTextView) mExplenationView.findViewById(R.id.txtSwipe);
				  	txtSwipe.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.header_font)));
			  			
	  				TextView txtSubTitle = (TextView) mExplenationView.findViewById(R.id.txtSubTitle);
					txtSubTitle.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
				  		
					TextView btnClose = (TextView) mExplenationView.findViewById(R.id.btnClose);
					btnClose.setTypeface(Typefaces.get(getActivity(), getResources().getString(R.string.font_regular)));
				  		
					mExplenationView.setOnClickListener(new OnClickListener() {
							
				      @Override
				      public void onClick(View v) {
				      	Animation animation = AnimationUtils.loadAnimation(getActivity(),
						  		R.anim.slide_left_out);
							animation.setAnimationListener(new AnimationListener() {
				
						                    @Override
						                    public void onAnimationStart(Animation animation) {
				
						                    }
				
						                    @Override
						                    public void onAnimationRepeat(Animation animation) {
				
						                    }
				
						                    @Override
						                    public void onAnimationEnd(Animation animation) {
						                            mRootMapLayout.removeView(mExplenationView);
						                            mExplenationView = null;
						                    }
								});
							
				                if (mExplenationView != null) {
				                        mExplenationView.startAnimation(animation);
				                } 
  				              
				      }
				
					});
				
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in);
					mExplenationView.startAnimation(animation);	
				}
		  		    
		}
		
		/**
		 * Opens the child profile fragment for a user from the list. Only user entries are
		 * collected, so the index counts users alone: for a list of a hostel, user A and user B,
		 * choosing B gives ids [A, B] and index 1. The transaction goes on the back stack, so back
		 * removes it.
		 */
		private void showUserProfile(ElseUser selectedUser) {

			FragmentManager fragMan = getChildFragmentManager();
			
			if (fragMan != null){
				
				ArrayList<String> userIds = new ArrayList<String>();
				for (BaseProfileObject profileObject : mProfilesAdapter.getUsers()) {
					if(profileObject.getProfileType() == ProfileType.UserProfileType){
						ElseUser elseUser = (ElseUser) profileObject.getProfile();
						userIds.add(elseUser.getObjectId());
					}
				}

				mUserProfileFragment = UserProfileFragment.getInstance(userIds.indexOf(selectedUser.getObjectId()), userIds);
				
				FragmentTransaction trans = fragMan.beginTransaction();
				trans.replace(R.id.userProfileFragment, mUserProfileFragment);  
				trans.addToBackStack(null);
				trans.commit();	

				showUserProfileBottom(true);
				
			}
			
		}
		
		/**
		 * The only place that sets mProfileIsOpen to true. Showing the profile hides the badge,
		 * and hiding it brings the badge back when there are unread posts.
		 */
		private void showUserProfileBottom(boolean showUserProfile){
			
			bottomUserProfileLayout.setVisibility(showUserProfile ? View.VISIBLE : View.GONE);
			
			if (mNumberOfUnreadPosts > 0) {
				txtPostsBadge.setVisibility(showUserProfile ? View.GONE : View.VISIBLE);
			} else {
				txtPostsBadge.setVisibility(View.GONE);
			}
			
			mProfileIsOpen = showUserProfile;
			
		}

        /**
         * Opens a profile returned by the posts screen, outside the current list. The one-id list
         * gives index 0, so previous and next have only that user.
         */
        private void showUserProfileForUserId(String userId) {

            Log.d(TAG, "showUserProfileForUserId " + userId);

            FragmentManager fragMan = getChildFragmentManager();

            if (fragMan != null){

                ArrayList<String> userIds = new ArrayList<String>();
                userIds.add(userId);

                mUserProfileFragment = UserProfileFragment.getInstance(0, userIds);

                FragmentTransaction trans = fragMan.beginTransaction();
                trans.replace(R.id.userProfileFragment, mUserProfileFragment);
                trans.addToBackStack(null);
                trans.commit();

                showUserProfileBottom(true);

            }

        }

    /**
     * Creates a chat account for the current Parse user, with the object id as login, the same
     * password as loginUser, an empty email and the user's name. Only a non-null user in the first
     * onSuccess leads to a second login; the other callbacks do nothing.
     */
    private void signupAndLogin() {
        ElseUser parseUser = ElseUser.getCurrentUser();
        QBUser newUser =  new QBUser(parseUser.getObjectId(), getString(R.string.chat_password));
        newUser.setEmail("");
        newUser.setFullName(parseUser.getName());
        //save new qb user
        QBUsers.signUp(newUser, new QBEntityCallback<QBUser>() {

            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                if (qbUser != null){
                	//login user again
                    loginUser();
                }
            }
    
            @Override
            public void onSuccess() {
            }
    
            @Override
            public void onError(List<String> list) {
            }

        });
    }

		/**
		 * Offline, it shows a toast and hides the loading bar. Online, it refetches the current
		 * Parse user. On success it searches again and asks the listener to update its search. An
		 * object-not-found or invalid-session error logs out to the login screen, and any other
		 * error hides the loading bar and shows the error.
		 */
		private void updateCurrentUser() {
			
			Log.e(TAG, "updateCurrentUser!");
		    if (!EUtils.isNetworkAvailable(getActivity())){
		    	if (getActivity() != null) {
			        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
		    	}
		    	
		        //make loading invisible
			    showLoading(false, null);
			    
		    } else {
			    final ParseUser currentUser = ParseUser.getCurrentUser();
				currentUser.fetchInBackground(new GetCallback<ParseObject>() {

				    @Override
				    public void done(ParseObject user, ParseException e) {
				    	Log.e(TAG, "user data fetched " + user + " exception " + e);
				    			
				    	if(user != null){

			            	//search users
			            	searchUsers();

                            // getActivity is checked because the fetch can finish after the
                            // fragment has detached.
                            if (mListener != null && getActivity() != null) {
                                    //update search in main activity
                                    mListener.onUpdateSearch();
                            }
								
				    	} else if (e.getCode() == ParseException.OBJECT_NOT_FOUND
				    			|| e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
				    		Log.e(TAG, "user is deleted!");
				    		//user is deleted, logout and go to login screen
				    		logoutUserAndGoToLogin();
				    	} else {
				    		//the fetch failed for another reason, such as the network: stay logged in
				    		showLoading(false, null);
				    		if (getActivity() != null) {
				    			EUtils.showErrorToast(getActivity(), e);
				    		}
				    	}
				    	
				    }
				});
		    }
			
		}

	/**
	 * Centres on the fix with a zoom chosen by the search range: 50 gives 10, 100 gives 9, 250
	 * gives 7, and 500 or -1 gives 6. Any other value keeps the default 10. A range of 250 thus
	 * shows a wider area than a range of 50. The map must already be set up.
	 */
	private void updateMapCamera(Location currentLocation) {
	    
		int zoomLevel = 10;
	    
	    if (searchHelper.getSearchRange() == 50) {
	        zoomLevel = 10;
	    } else if (searchHelper.getSearchRange() == 100) {
	        zoomLevel = 9;
	    } else if (searchHelper.getSearchRange() == 250) {
	        zoomLevel = 7;
	    } else if (searchHelper.getSearchRange() == 500 || searchHelper.getSearchRange() == -1 ) {
	        zoomLevel = 6;
	    } 
	    
	    Log.d(TAG, "updateMapCamera -- update camera to zoom " + zoomLevel);
	    
	    //go to the user on the map, increase the zoom
	    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), zoomLevel);
	    map.moveCamera(cameraUpdate);
	        
	}

    /**
     * Counts the current user's unread posts of type "else_message" in the Push class. The badge
     * shows the count only when it is above zero, no profile is open and the profile list is
     * empty. A failed query leaves the old count and badge as they were.
     */
    private void updateUnreadPostsCount() {
        //ask push messages from server
        Log.d(TAG, "updateUnreadPostsCount!");
        ParseQuery<PushObject> query = ParseQuery.getQuery("Push");
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        query.whereEqualTo("read_status", false);
        query.whereEqualTo("pushtype", "else_message");
        query.findInBackground(new FindCallback<PushObject>() {
            public void done(List<PushObject> objects, ParseException ex) {
                Log.d(TAG, "ex " + ex + " objects " + objects);
                if (ex == null && objects != null) {
                    mNumberOfUnreadPosts = objects.size();

                    boolean profileListIsOpen = mProfilesAdapter != null && mProfilesAdapter.getCount() > 0;

                    Log.d(TAG, "mNumberOfUnreadPosts " + mNumberOfUnreadPosts + " mProfileIsOpen " + mProfileIsOpen + " profileListIsOpen " + profileListIsOpen);

                    if ( mNumberOfUnreadPosts > 0 && !mProfileIsOpen && !profileListIsOpen) {
                        //show badge icon of unread posts
                        txtPostsBadge.setText("" + mNumberOfUnreadPosts);
                        txtPostsBadge.setVisibility(View.VISIBLE);
                    } else {
                        txtPostsBadge.setVisibility(View.GONE);
                    }
                }
            }

        });
    }

		/**
		 * Static, and only logs when the chat login succeeds.
		 */
		private static class LoginSuccessAction implements Command{

        @Override
        public void execute(Bundle bundle) {
            Log.e(TAG, "FINISHED LOADING CHAT!");
        }
    }

		/**
		 * Orders users by travelled distance, smallest first; setupList reverses the result.
		 */
		public static class DistanceComparator implements Comparator<ElseUser> {

				@Override
				public int compare(ElseUser lhs, ElseUser rhs) {
						return lhs.getTravelledDistance() - rhs.getTravelledDistance();
				}

		}

    /**
     * Implemented by the host activity and checked in onAttach. onUpdateSearch is called after the
     * profile screen returns OK and after a user refetch; onInviteClicked is called after an
     * invite from the list.
     */
    public interface OnMapListener {
        public void onUpdateSearch();
        public void onInviteClicked(ElseUser user);
    }

}
