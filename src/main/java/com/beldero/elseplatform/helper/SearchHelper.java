package com.beldero.elseplatform.helper;

import android.content.Context;
import android.util.Log;

import com.beldero.elseplatform.EConfiguration;
import com.beldero.elseplatform.R;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Prefs;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Singleton holding the search state shared by the main screen's panes: the current search
 * parameters (saved in Prefs), the list of travellers selected for an invite, and the people
 * search on the `_User` class.
 */
public class SearchHelper {

    private static final String TAG = "SearchHelper";

    /**
     * Prefs key of the saved search parameters, stored as one JSON object.
     */
    private static final String ELSE_SEARCH_PARAMS = "ELSE_SEARCH_PARAMS";

    /**
     * The birthday is stored by sign-up as the text of its date button, e.g. "03/21/1990".
     */
    private static final String BIRTHDAY_FORMAT = "MM/dd/yyyy";

    private static final int MAX_RESULTS = 1000;

    private static SearchHelper mInstance;

    private SearchParams mSearchParams;
    private ArrayList<ElseUser> mUsersToInvite = new ArrayList<ElseUser>();
    private OnResultListener mOnResultListener;

    public interface OnResultListener {
        void onSearchFinished(ArrayList<ElseUser> users);

        void onSearchFailed();
    }

    public static SearchHelper getInstance() {
        if (mInstance == null) {
            mInstance = new SearchHelper();
        }
        return mInstance;
    }

    /**
     * Makes the saved parameters the current ones; when nothing is saved yet, the defaults are
     * saved and used.
     */
    public void initSearchParams(Context context) {
        SearchParams searchParams = getSearchParams(context);
        if (searchParams == null) {
            resetToDefaultSearchParameters(context);
        } else {
            mSearchParams = searchParams;
        }
    }

    /**
     * The parameters saved in Prefs, or null when none were saved yet.
     */
    public SearchParams getSearchParams(Context context) {
        String json = Prefs.getStringValue(context, ELSE_SEARCH_PARAMS);
        if (json == null) {
            return null;
        }
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException e) {
            Log.e(TAG, "saved search parameters unreadable " + e);
            return null;
        }
    }

    /**
     * Saves the parameters in Prefs and makes them the ones the next search uses.
     */
    public void saveSearchParams(Context context, SearchParams searchParams) {
        mSearchParams = searchParams;
        try {
            Prefs.saveStringValue(context, toJson(searchParams).toString(), ELSE_SEARCH_PARAMS);
        } catch (JSONException e) {
            Log.e(TAG, "search parameters not saved " + e);
        }
    }

    /**
     * Replaces the current and the saved parameters with the defaults of the resources:
     * default_search_range (a value of search_radius_values), default_search_gender (a value of
     * search_gender_values), default_search_what (a value of search_type_values),
     * default_search_age (a value of search_age_values_min; the maximum is the same row of
     * search_age_values_max) and default_search_natiality (an entry of the nationality list).
     */
    public void resetToDefaultSearchParameters(Context context) {
        SearchParams searchParams = new SearchParams();
        searchParams.setSearchRange(Integer.parseInt(context.getString(R.string.default_search_range).trim()));
        searchParams.setSearchGender(context.getString(R.string.default_search_gender));
        searchParams.setSearchType(context.getString(R.string.default_search_what));
        searchParams.setSearchNationality(context.getString(R.string.default_search_natiality));

        String defaultAge = context.getString(R.string.default_search_age).trim();
        String[] ageMinValues = context.getResources().getStringArray(R.array.search_age_values_min);
        String[] ageMaxValues = context.getResources().getStringArray(R.array.search_age_values_max);
        for (int i = 0; i < ageMinValues.length && i < ageMaxValues.length; i++) {
            if (ageMinValues[i].trim().equals(defaultAge)) {
                searchParams.setSearchAgeMin(Integer.parseInt(ageMinValues[i].trim()));
                searchParams.setSearchAgeMax(Integer.parseInt(ageMaxValues[i].trim()));
                break;
            }
        }

        // Same as the search pane with its branded-users switch off.
        searchParams.setSearchingBrandedUsers(true);

        saveSearchParams(context, searchParams);
    }

    /**
     * Range in km of the current parameters; -1 means no limit.
     */
    public int getSearchRange() {
        return mSearchParams == null ? 0 : mSearchParams.getSearchRange();
    }

    public void setOnResultListener(OnResultListener listener) {
        mOnResultListener = listener;
    }

    public ArrayList<ElseUser> getUsersToInvite() {
        return mUsersToInvite;
    }

    /**
     * Adds the user to the invite list unless a user with the same objectId is already in it.
     */
    public void addUserToInvite(ElseUser user) {
        for (ElseUser invited : mUsersToInvite) {
            if (invited.getObjectId().equals(user.getObjectId())) {
                return;
            }
        }
        mUsersToInvite.add(user);
    }

    public void resetUsersToInvite() {
        mUsersToInvite.clear();
    }

    /**
     * Finds the travellers matching the current parameters and answers the listener on the main
     * thread. The current user is fetched first, so that a block or a location update made just
     * before is taken into account.
     */
    public void search(Context context) {
        if (mSearchParams == null) {
            initSearchParams(context);
        }
        final SearchParams searchParams = mSearchParams;

        // Spinner values that mean "no filter": "doesn't matter", and the nationality list's
        // "any nationality" entry
        final String[] anyValues = {context.getString(R.string.doesn_t_matter),
                context.getString(R.string.default_search_natiality)};
        // Branded builds can limit the search to the users of this app (switch off)
        final String brandName = EConfiguration.isBrandedApplication(context) && searchParams.isSearchingBrandedUsers()
                ? EUtils.getApplicationName(context) : null;

        ElseUser currentUser = ElseUser.getCurrentUser();
        if (currentUser == null) {
            answerFailed();
            return;
        }

        currentUser.fetchInBackground(new GetCallback<ElseUser>() {
            @Override
            public void done(ElseUser user, ParseException e) {
                if (e != null || user == null) {
                    Log.e(TAG, "current user not fetched " + e);
                    answerFailed();
                } else {
                    findUsers(user, searchParams, anyValues, brandName);
                }
            }
        });
    }

    private void findUsers(ElseUser currentUser, final SearchParams searchParams, String[] anyValues, String brandName) {
        ParseQuery<ElseUser> query = ParseQuery.getQuery(ElseUser.class);

        // Only users that can be put on the map, and that want to be found
        query.whereEqualTo("available", true);

        ArrayList<String> excludedIds = new ArrayList<String>();
        excludedIds.add(currentUser.getObjectId());
        List<Object> blocked = currentUser.getList("blocked");
        if (blocked != null) {
            for (Object blockedId : blocked) {
                excludedIds.add((String) blockedId);
            }
        }
        query.whereNotContainedIn("objectId", excludedIds);

        if (searchParams.getSearchRange() > 0) {
            ParseGeoPoint ownLocation = currentUser.getParseGeoPoint("location");
            if (ownLocation == null) {
                Log.e(TAG, "no own location to search around");
                answerFailed();
                return;
            }
            query.whereWithinKilometers("location", ownLocation, searchParams.getSearchRange());
        } else {
            query.whereExists("location");
        }

        if (isFilter(searchParams.getSearchGender(), anyValues)) {
            query.whereEqualTo("gender", searchParams.getSearchGender());
        }
        if (isFilter(searchParams.getSearchType(), anyValues)) {
            query.whereEqualTo("travel_what", searchParams.getSearchType());
        }
        if (isFilter(searchParams.getSearchNationality(), anyValues)) {
            query.whereEqualTo("nationality", searchParams.getSearchNationality());
        }

        if (searchParams.getSearchDestinationCity() != null) {
            query.whereEqualTo("destination_city", searchParams.getSearchDestinationCity());
        }
        if (searchParams.getSearchDestinationCountry() != null) {
            query.whereEqualTo("destination_country", searchParams.getSearchDestinationCountry());
        }

        // Travel periods overlap: the user's starts before the searched one ends and ends after it
        // starts
        if (searchParams.getStartDate() != null && searchParams.getEndDate() != null) {
            query.whereLessThanOrEqualTo("travel_start_date", searchParams.getEndDate());
            query.whereGreaterThanOrEqualTo("travel_end_date", searchParams.getStartDate());
        }

        String keywordsRegex = keywordsRegex(searchParams.getSearchCustomKeywords());
        if (keywordsRegex != null) {
            query.whereMatches("custom", keywordsRegex, "i");
        }

        if (brandName != null) {
            query.whereEqualTo("activeAppName", brandName);
        }

        query.setLimit(MAX_RESULTS);
        query.findInBackground(new FindCallback<ElseUser>() {
            @Override
            public void done(List<ElseUser> users, ParseException e) {
                if (e != null) {
                    Log.e(TAG, "search failed " + e);
                    answerFailed();
                    return;
                }

                // The birthday is a text, so the age is checked here
                ArrayList<ElseUser> result = new ArrayList<ElseUser>();
                for (ElseUser user : users) {
                    if (isInAgeRange(user, searchParams.getSearchAgeMin(), searchParams.getSearchAgeMax())) {
                        result.add(user);
                    }
                }

                if (mOnResultListener != null) {
                    mOnResultListener.onSearchFinished(result);
                }
            }
        });
    }

    private void answerFailed() {
        if (mOnResultListener != null) {
            mOnResultListener.onSearchFailed();
        }
    }

    private static boolean isFilter(String value, String[] anyValues) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        for (String anyValue : anyValues) {
            if (value.equalsIgnoreCase(anyValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A regular expression matching a text that holds every word of the keywords, in any order and
     * case; null when the keywords hold no word.
     */
    private static String keywordsRegex(String keywords) {
        if (keywords == null) {
            return null;
        }
        StringBuilder regex = new StringBuilder();
        for (String word : keywords.split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                regex.append("(?=.*").append(word).append(")");
            }
        }
        return regex.length() == 0 ? null : regex.toString();
    }

    /**
     * A minimum age of 0 (the "all ages" row) is no age filter; with a minimum set, users without a
     * readable birthday are left out. A maximum of 0 is no upper bound.
     */
    private static boolean isInAgeRange(ElseUser user, int ageMin, int ageMax) {
        if (ageMin <= 0) {
            return true;
        }
        String birthday = user.getString("birthday");
        if (birthday == null) {
            return false;
        }
        Date birthDate;
        try {
            SimpleDateFormat format = new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US);
            format.setLenient(false);
            birthDate = format.parse(birthday);
        } catch (java.text.ParseException e) {
            return false;
        }

        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        return age >= ageMin && (ageMax <= 0 || age <= ageMax);
    }

    private static JSONObject toJson(SearchParams searchParams) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("range", searchParams.getSearchRange());
        json.put("nationality", searchParams.getSearchNationality());
        json.put("language", searchParams.getSearchLanguage());
        json.put("gender", searchParams.getSearchGender());
        json.put("type", searchParams.getSearchType());
        json.put("age_min", searchParams.getSearchAgeMin());
        json.put("age_max", searchParams.getSearchAgeMax());
        json.put("destination_country", searchParams.getSearchDestinationCountry());
        json.put("destination_city", searchParams.getSearchDestinationCity());
        if (searchParams.getStartDate() != null) {
            json.put("start_date", searchParams.getStartDate().getTime());
        }
        if (searchParams.getEndDate() != null) {
            json.put("end_date", searchParams.getEndDate().getTime());
        }
        json.put("keywords", searchParams.getSearchCustomKeywords());
        json.put("hometown_city", searchParams.getSearchHometownCity());
        json.put("hometown_country", searchParams.getSearchHometownCountry());
        json.put("custom_hometown", searchParams.isCustomHometown());
        json.put("custom_destination", searchParams.isCustomDestination());
        json.put("branded_users", searchParams.isSearchingBrandedUsers());
        return json;
    }

    private static SearchParams fromJson(JSONObject json) {
        SearchParams searchParams = new SearchParams();
        searchParams.setSearchRange(json.optInt("range"));
        searchParams.setSearchNationality(optString(json, "nationality"));
        searchParams.setSearchLanguage(optString(json, "language"));
        searchParams.setSearchGender(optString(json, "gender"));
        searchParams.setSearchType(optString(json, "type"));
        searchParams.setSearchAgeMin(json.optInt("age_min"));
        searchParams.setSearchAgeMax(json.optInt("age_max"));
        searchParams.setSearchDestinationCountry(optString(json, "destination_country"));
        searchParams.setSearchDestinationCity(optString(json, "destination_city"));
        if (json.has("start_date")) {
            searchParams.setStartDate(new Date(json.optLong("start_date")));
        }
        if (json.has("end_date")) {
            searchParams.setEndDate(new Date(json.optLong("end_date")));
        }
        searchParams.setSearchCustomKeywords(optString(json, "keywords"));
        searchParams.setSearchHometownCity(optString(json, "hometown_city"));
        searchParams.setSearchHometownCountry(optString(json, "hometown_country"));
        searchParams.setCustomHometown(json.optBoolean("custom_hometown"));
        searchParams.setCustomDestination(json.optBoolean("custom_destination"));
        searchParams.setSearchingBrandedUsers(json.optBoolean("branded_users"));
        return searchParams;
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
