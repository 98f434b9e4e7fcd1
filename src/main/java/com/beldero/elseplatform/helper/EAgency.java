package com.beldero.elseplatform.helper;

import com.parse.ParseObject;

/**
 * An agency of the backend's "Agency" class; users store its id in agency_out/agency_in.
 */
public class EAgency {

    private String agencyId;
    private String name;

    public EAgency(ParseObject agency) {
        agencyId = agency.getObjectId();
        name = agency.getString("name");
    }

    public String getAgencyId() {
        return agencyId;
    }

    public String getName() {
        return name;
    }
}
