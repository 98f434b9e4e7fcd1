package com.beldero.elseplatform.adapter;

/**
 * One row of the profile list: either a user (an ElseUser) or a hostel (an EHostel). The type
 * tells the caller which class getProfile returns.
 */
public class BaseProfileObject {

    public enum ProfileType {
        UserProfileType,
        HostelProfileType
    }

    private final ProfileType profileType;
    private final Object profile;

    public BaseProfileObject(ProfileType profileType, Object profile) {
        this.profileType = profileType;
        this.profile = profile;
    }

    public ProfileType getProfileType() {
        return profileType;
    }

    public Object getProfile() {
        return profile;
    }
}
