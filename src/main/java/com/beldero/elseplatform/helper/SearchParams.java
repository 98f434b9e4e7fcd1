/*
 * Holds the filter values for one user search as plain mutable fields, each with a getter and
 * setter. It does no validation or defaulting of its own, so checks such as minimum age not
 * exceeding maximum age are left to whoever fills or reads it. Until a setter runs, the int fields
 * read as 0, the boolean flags as false, and the String and Date fields as null. A reader
 * therefore cannot tell an unset range or age from an explicit 0.
 */
package com.beldero.elseplatform.helper;

import java.util.Date;

public class SearchParams {

    /**
     * A bare int with no unit attached in this class; 0 is both the default and an accepted value.
     */
    private int searchRange;
    private String searchNationality;
    private String searchLanguage;
    private String searchGender;
    private String searchType;
    /**
     * The two age bounds are stored independently; nothing here stops searchAgeMin from being
     * larger than searchAgeMax, and both default to 0.
     */
    private int searchAgeMin;
    private int searchAgeMax;
    private String searchDestinationCountry;
    private String searchDestinationCity;
    /**
     * startDate and endDate keep the exact Date objects handed to their setters, because the
     * setters assign the reference. A caller that later mutates the same Date changes the value
     * held here too.
     */
    private Date startDate;
    private Date endDate;
    private String searchCustomKeywords;
    private String searchHometownCity;
    private String searchHometownCountry;
    /**
     * These flags are plain switches. Setting isCustomHometown neither clears nor requires the
     * hometown city and country fields, and isCustomDestination has the same relationship to the
     * destination fields.
     */
    private boolean isCustomHometown;
    private boolean isCustomDestination;
    private boolean isSearchingBrandedUsers;

    public int getSearchRange() {
        return searchRange;
    }

    public void setSearchRange(int searchRange) {
        this.searchRange = searchRange;
    }

    public String getSearchLanguage() {
        return searchLanguage;
    }

    public void setSearchLanguage(String searchLanguage) {
        this.searchLanguage = searchLanguage;
    }

    public String getSearchGender() {
        return searchGender;
    }

    public void setSearchGender(String searchGender) {
        this.searchGender = searchGender;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public int getSearchAgeMin() {
        return searchAgeMin;
    }

    public void setSearchAgeMin(int searchAgeMin) {
        this.searchAgeMin = searchAgeMin;
    }

    public int getSearchAgeMax() {
        return searchAgeMax;
    }

    public void setSearchAgeMax(int searchAgeMax) {
        this.searchAgeMax = searchAgeMax;
    }

    public String getSearchDestinationCity() {
        return searchDestinationCity;
    }

    public void setSearchDestinationCity(String searchDestinationCity) {
        this.searchDestinationCity = searchDestinationCity;
    }

    public String getSearchDestinationCountry() {
        return searchDestinationCountry;
    }

    public void setSearchDestinationCountry(String searchDestinationCountry) {
        this.searchDestinationCountry = searchDestinationCountry;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getSearchCustomKeywords() {
        return searchCustomKeywords;
    }

    public void setSearchCustomKeywords(String searchCustomKeywords) {
        this.searchCustomKeywords = searchCustomKeywords;
    }

    public String getSearchHometownCity() {
        return searchHometownCity;
    }

    public void setSearchHometownCity(String searchHometownCity) {
        this.searchHometownCity = searchHometownCity;
    }

    public String getSearchHometownCountry() {
        return searchHometownCountry;
    }

    public void setSearchHometownCountry(String searchHometownCountry) {
        this.searchHometownCountry = searchHometownCountry;
    }

    public boolean isCustomHometown() {
        return isCustomHometown;
    }

    /**
     * The accessor pair is named setCustomHometown/isCustomHometown while the field keeps its "is"
     * prefix, so the assignment needs no "this." qualifier.
     */
    public void setCustomHometown(boolean customHometown) {
        isCustomHometown = customHometown;
    }

    public boolean isCustomDestination() {
        return isCustomDestination;
    }

    public void setCustomDestination(boolean customDestination) {
        isCustomDestination = customDestination;
    }

    public String getSearchNationality() {
        return searchNationality;
    }

    public void setSearchNationality(String searchNationality) {
        this.searchNationality = searchNationality;
    }

    public boolean isSearchingBrandedUsers() {
        return isSearchingBrandedUsers;
    }

    public void setSearchingBrandedUsers(boolean searchingBrandedUsers) {
        isSearchingBrandedUsers = searchingBrandedUsers;
    }
}
