/*
 * Shows one user's profile out of a list of user ids, fetching each user from Parse in the
 * background and filling the views once the answer arrives. getInstance packs the id list and
 * start position into the arguments, and onActivityCreated reads them back after onCreateView has
 * bound the views, so the first fetch can already toggle the spinner. Horizontal flings and the
 * invite button move the position through navigateToNextUser or navigateToPreviousUser, which wrap
 * at either end and hand the chosen id to updateForUser. Invites, blocks and running out of ids
 * are reported to the host activity through OnUserProfileListener.
 */
package com.beldero.elseplatform.ui.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Typefaces;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class UserProfileFragment  extends Fragment {
	protected static final String TAG = "UserProfileFragment";

	/**
	 * Fling limits read by MyGestureListener.onFling: a fling counts only with at most 250 px
	 * vertical drift, more than 120 px horizontal travel and more than 200 px/s horizontal speed.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Argument keys; updateForUser rewrites the position entry on every switch, so a recreated
	 * fragment reopens at the user last requested.
	 */
	private static final String EXTRA_USERS = "extra_users";
	private static final String EXTRA_USERS_POSITION = "extra_users_position";

	/**
	 * Host activity, set in onAttach; the invite, block and close paths still check it for null.
	 */
	OnUserProfileListener mCallback;

	// data for the fragment
	private ElseUser mCurrentUser;
	/**
	 * Id of the latest fetch request; fetch answers carrying any other id are stale and dropped.
	 */
	private String mShownUserId;
	/**
	 * Read from the arguments in onActivityCreated; invite removes the shown id from it, and
	 * mCurrentUserPosition always indexes into it.
	 */
	private ArrayList<String> mUserIds;
	private int mCurrentUserPosition;

	private View mRootView;

	// views
	private ScrollView userProfileLayout;
	private ProgressBar userProfileLoading;

	private Button btnBlock;
	private Button btnInvite;

	private TextView txtName;
	private TextView txtTravelledDistance;
	private TextView txtHometown;
	private TextView txtDestination;
	private TextView txtTravelDate;
	private TextView txtCurrentLocation;
	private TextView txtCustom;
	private ImageView imgUser;
	private ImageView imgStars;

	private GestureDetectorCompat mDetector;

	/**
	 * Implemented by the host activity; onAttach enforces this with a cast.
	 */
	public interface OnUserProfileListener {
		/** Called by the fragment when the shown user is invited */
		public void onSelectUser(ElseUser selectedUser);
		public void onBlockUser(ElseUser currentUser);
		/**
		 * Reached through close when a navigation finds the id list null or empty.
		 */
		public void onCloseProfile();
	}

	public UserProfileFragment() {
		// Empty constructor
	}

	/**
	 * The list and position are stored in the arguments rather than passed to the constructor, so
	 * they travel with the fragment when the system recreates it.
	 */
	public static UserProfileFragment getInstance(int currentUserPosition, ArrayList<String> userIds) {
		UserProfileFragment frag = new UserProfileFragment();
		Bundle args = new Bundle();
		args.putStringArrayList(EXTRA_USERS, userIds);
		args.putInt(EXTRA_USERS_POSITION, currentUserPosition);
		frag.setArguments(args);
		return frag;
	}

	// Container Activity must implement this interface
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails on attach with a readable message instead of failing later at the first
			// callback.
			mCallback = (OnUserProfileListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnUserProfileListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// setupView runs before returning so every view field is bound before onActivityCreated
		// starts the first fetch.
		mRootView = inflater.inflate(R.layout.fragment_user_profile, null);
		setupView();
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCurrentUserPosition = getArguments().getInt(EXTRA_USERS_POSITION);
		mUserIds = getArguments().getStringArrayList(EXTRA_USERS);

		// The id list in the arguments shrinks with each invite, and updateForUser keeps the
		// position there in step; an emptied list leaves nobody to show.
		String userObjectId = mUserIds.isEmpty() ? null : mUserIds.get(mCurrentUserPosition);
		if (userObjectId != null) {
			updateForUser(userObjectId);
		}
	}

	private void setupView() {
		ImageView imgBackground = (ImageView) mRootView.findViewById(R.id.imgBackground);
		// A boolean resource decides per configuration whether the background image is shown at
		// all.
		imgBackground.setVisibility(getResources().getBoolean(R.bool.screen_background_image) ? View.VISIBLE
				: View.GONE);

		userProfileLoading = (ProgressBar) mRootView.findViewById(R.id.userProfileLoading);
		userProfileLayout = (ScrollView) mRootView.findViewById(R.id.userProfileLayout);

		btnBlock = (Button) mRootView.findViewById(R.id.btnBlock);
		btnInvite = (Button) mRootView.findViewById(R.id.btnInvite);

		txtName = (TextView) mRootView.findViewById(R.id.txtName);
		txtTravelledDistance = (TextView) mRootView.findViewById(R.id.txtTravelledDistance);
		txtHometown = (TextView) mRootView.findViewById(R.id.txtHometown);
		txtDestination = (TextView) mRootView.findViewById(R.id.txtDestination);
		txtTravelDate = (TextView) mRootView.findViewById(R.id.txtTravelDate);
		txtCurrentLocation = (TextView) mRootView.findViewById(R.id.txtCurrentLocationCity);
		txtCustom = (TextView) mRootView.findViewById(R.id.txtCustom);
		imgUser = (ImageView) mRootView.findViewById(R.id.imgUser);
		imgStars = (ImageView) mRootView.findViewById(R.id.imgStars);

		btnBlock.setTypeface(Typefaces.get(getActivity(), getString(R.string.font_regular)));
		btnInvite.setTypeface(Typefaces.get(getActivity(), getString(R.string.font_regular)));
		txtName.setTypeface(Typefaces.get(getActivity(), getString(R.string.font_regular)));
		txtTravelledDistance.setTypeface(Typefaces.get(getActivity(), getString(R.string.font_regular)));
		txtHometown.setTypeface(Typefaces.get(getActivity(), getString(R.string.font_regular)));
		txtDestination.setTypeface(Typefaces.get(getActivity(), getString(R.string.font_regular)));
		txtTravelDate.setTypeface(Typefaces.get(getActivity(), getString(R.string.font_regular)));
		txtCustom.setTypeface(Typefaces.get(getActivity(), getString(R.string.font_regular)));
		txtCurrentLocation.setTypeface(Typefaces.get(getActivity(), getString(R.string.font_regular)));

		btnInvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mCallback != null){
					// mCurrentUser is still null if no fetch has succeeded yet, so the listener
					// can receive null here.
					mCallback.onSelectUser(mCurrentUser);
				}

				// Example: ids [a, b, c] at position 1; removing b gives [a, c], position drops to
				// 0, and navigateToNextUser steps to 1 and shows c; at position 2 the drop to 1
				// makes navigateToNextUser wrap to 0 and show a.
				if(mUserIds != null && !mUserIds.isEmpty()){
					mUserIds.remove(mCurrentUserPosition);
					// the following user moved into the removed slot, step back so it is shown next
					mCurrentUserPosition--;
					navigateToNextUser();					
				}


			}
		});

		btnBlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mCallback != null){
					mCallback.onBlockUser(mCurrentUser);
				}
			}
		});

		// Instantiate the gesture detector with the
		// activity and an implementation of
		// GestureDetector.OnGestureListener
		mDetector = new GestureDetectorCompat(getActivity(), new MyGestureListener());

		// Returning the detector's result lets the ACTION_DOWN accepted by onDown keep the rest of
		// the gesture flowing here so flings can be detected.
		View.OnTouchListener gestureListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mDetector.onTouchEvent(event);
			}
		};

		userProfileLayout.setOnTouchListener(gestureListener);
	}

	/**
	 * Every switch of shown user goes through here, from onActivityCreated and from both
	 * navigation methods.
	 */
	private void updateForUser(final String newUserId) {
		getArguments().putInt(EXTRA_USERS_POSITION, mCurrentUserPosition);
		mShownUserId = newUserId;
		// The profile stays hidden behind the spinner until the background fetch for this id
		// completes; an answer for an id that is no longer shown is dropped.
		userProfileLoading.setVisibility(View.VISIBLE);
		userProfileLayout.setVisibility(View.GONE);
		ParseQuery<ElseUser> query = ParseQuery.getQuery("_User");
		query.getInBackground(newUserId, new GetCallback<ElseUser>() {
			@Override
			public void done(ElseUser user, ParseException e) {
				Log.e(TAG, "user " + user);
				// A fast swipe can start several fetches; only the one for the id shown last may
				// update the views.
				if (!newUserId.equals(mShownUserId)) {
					return;
				}
				// The toast needs an attached activity; on failure user is null, so
				// updateUIWithData returns early and the spinner stays visible.
				if (e != null && getActivity() != null) {
					EUtils.showErrorToast(getActivity(), e);
				}
				mCurrentUser = user;
				updateUIWithData();
			}
		});
	}

	/**
	 * Returns early when detached or when no user is loaded, so the profile is revealed only with
	 * data to show.
	 */
	private void updateUIWithData() {
		if(getActivity() == null || mCurrentUser == null) return;

		userProfileLoading.setVisibility(View.GONE);
		userProfileLayout.setVisibility(View.VISIBLE);

		Picasso.with(getActivity()).load(mCurrentUser.getPictureUrl()).into(imgUser);
		txtName.setText(mCurrentUser.getName());

		int travelledDistance = mCurrentUser.getTravelledDistance();

		if(mCurrentUser.getTravelType() != null){
			txtTravelledDistance.setText(mCurrentUser.getTravelType() + " / " + travelledDistance + " km travelled");
		}else{
			txtTravelledDistance.setText(travelledDistance + " km travelled");
		}

		Resources res = getResources();
		Drawable drawable;

		// Stars rise half a step per 5000 km: 12000 km fails the first two tests and lands on
		// stars_1, and 50000 km or more shows stars_5.
		if(travelledDistance < 5000){
			drawable = res.getDrawable(R.drawable.stars_0);
		}else if(travelledDistance < 10000){
			drawable = res.getDrawable(R.drawable.stars_0_half);
		}else if(travelledDistance < 15000){
			drawable = res.getDrawable(R.drawable.stars_1);
		}else if(travelledDistance < 20000){
			drawable = res.getDrawable(R.drawable.stars_1_half);
		}else if(travelledDistance < 25000){
			drawable = res.getDrawable(R.drawable.stars_2);
		}else if(travelledDistance < 30000){
			drawable = res.getDrawable(R.drawable.stars_2_half);
		}else if(travelledDistance < 35000){
			drawable = res.getDrawable(R.drawable.stars_3);
		}else if(travelledDistance < 40000){
			drawable = res.getDrawable(R.drawable.stars_3_half);
		}else if(travelledDistance < 45000){
			drawable = res.getDrawable(R.drawable.stars_4);
		}else if(travelledDistance < 50000){
			drawable = res.getDrawable(R.drawable.stars_4_half);
		}else if(travelledDistance >= 50000){
			drawable = res.getDrawable(R.drawable.stars_5);
		}else{
			drawable = res.getDrawable(R.drawable.stars_0);
		}

		imgStars.setImageDrawable(drawable);


		if(mCurrentUser.getHomeTownCity() != null){
			txtHometown.setText(mCurrentUser.getHomeTownCity() + ", " + mCurrentUser.getHomeTownCountry());
		}else{
			txtHometown.setText("No hometown");

		}

		if(mCurrentUser.getDestinationCity() != null){
			txtDestination.setText(mCurrentUser.getDestinationCity());
		}else{
			txtDestination.setText("No destination");

		}

		// A travel period is shown only when both dates exist, formatted as year-month-day in the
		// US locale so it does not vary with the device language.
		if(mCurrentUser.getTravelStartDate() != null && mCurrentUser.getTravelEndDate() != null){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			txtTravelDate.setText(formatter.format(mCurrentUser.getTravelStartDate()) + " - " + formatter.format(mCurrentUser.getTravelEndDate()));	
		}else{
			txtTravelDate.setText("No travel period");
		}

		if(mCurrentUser.getCurrentLocationCity() != null){
			txtCurrentLocation.setText(mCurrentUser.getCurrentLocationCity());
		}else{
			txtCurrentLocation.setText("No current location");

		}

		if(mCurrentUser.getCustomText() != null){
			txtCustom.setText(mCurrentUser.getCustomText());
		}else{
			txtCustom.setText("No keywords");
		}
	}

	/**
	 * Advances one id and wraps to the first after the last: with three ids, position 2 moves to
	 * 0. With no ids left it asks the host to close instead.
	 */
	public void navigateToNextUser(){
		if(mUserIds != null && !mUserIds.isEmpty()){
			if(mCurrentUserPosition < mUserIds.size() - 1){
				mCurrentUserPosition++;
			}else{
				// TODO : no more users?
				Log.d(TAG, "reached last user");

				// set to 0 so we get again the first user
				mCurrentUserPosition = 0;
			}

			updateForUser(mUserIds.get(mCurrentUserPosition));	
		}else{
			// no more users, close
			Log.d(TAG, "close profile");

			close();
		}
	}
	/**
	 * Mirror of navigateToNextUser: position 0 wraps to the last index, size minus one.
	 */
	public void navigateToPreviousUser(){
		if(mUserIds != null && !mUserIds.isEmpty()){
			if(mCurrentUserPosition > 0){
				mCurrentUserPosition--;
			}else{
				// go to the last user
				mCurrentUserPosition = mUserIds.size() - 1;
			}

			updateForUser(mUserIds.get(mCurrentUserPosition));	
		}else{
			// no more users, close
			Log.d(TAG, "close profile");

			close();
		}
	}

	/**
	 * Turns horizontal flings on the profile scroll view into next or previous navigation.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final String DEBUG_TAG = "Gestures"; 

		@Override
		public boolean onDown(MotionEvent event) { 
			Log.d(DEBUG_TAG,"onDown: " + event.toString()); 
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					navigateToNextUser();
				}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					navigateToPreviousUser();
				}
			} catch(Exception e) {}
			return false;
		}
	}


	/**
	 * Only notifies the listener; any removal of the fragment is left to the host activity.
	 */
	private void close(){
		if(mCallback != null){
			mCallback.onCloseProfile();
		}
	}

}
