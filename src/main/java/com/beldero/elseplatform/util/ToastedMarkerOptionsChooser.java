/*
 * Picks a drawable marker icon for each cluster drawn by the clusterkraf library. choose counts
 * the cluster's points tagged as ElseUser and as EHostel, maps those counts to a drawable name
 * (one user, numbered user groups, numbered hostel groups, or mixed hostel-user icons), resolves
 * the name with Resources.getIdentifier, and sets the icon on the MarkerOptions. The context is
 * held through a WeakReference, so after it is collected choose leaves the options untouched.
 */
package com.beldero.elseplatform.util;

import android.content.Context;
import android.content.res.Resources;

import com.beldero.elseplatform.data.EHostel;
import com.beldero.elseplatform.model.ElseUser;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.InputPoint;
import com.twotoasters.clusterkraf.MarkerOptionsChooser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ToastedMarkerOptionsChooser extends MarkerOptionsChooser {
    /**
     * The weak reference does not keep the context reachable, so choose must check it for null on
     * every call.
     */
    private final WeakReference<Context> contextRef;

    public ToastedMarkerOptionsChooser(final Context context, final InputPoint inputPoint) {
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void choose(final MarkerOptions markerOptions, final ClusterPoint clusterPoint) {
        final Context context = contextRef.get();

        if (context != null) {

            Resources res = context.getResources();
            BitmapDescriptor markerIcon;
            // resID stays 0 when no branch matches, for example a cluster with neither users nor
            // hostels; getIdentifier also returns 0 when no drawable has that name.
            int resID = 0;

            String identifier;

            if (clusterPoint.size() > 1) {
            }

            int usersCount = getCountForCluster(clusterPoint, false);
            int hostelsCount = getCountForCluster(clusterPoint, true);

            if (hostelsCount == 0 && usersCount > 0) {

                //Users only
                if (usersCount == 1) {

                    identifier = "map_user";
                    resID = res.getIdentifier(identifier, "drawable", context.getPackageName());

                } else if (usersCount < 10) {

                    // For example, 4 users resolve to "multiple_else_logo4"; 10 or more users all
                    // share "multiple_else_logo10".
                    identifier = "multiple_else_logo" + usersCount;

                    resID = res.getIdentifier(identifier, "drawable", context.getPackageName());
                } else {

                    resID = res.getIdentifier("multiple_else_logo10", "drawable", context.getPackageName());
                }

            } else if (usersCount == 0 && hostelsCount > 0) {

                //hostels only
                if (hostelsCount < 10) {
                    // For example, 3 hostels resolve to "hostel_map_icon_3".
                    identifier = "hostel_map_icon_" + hostelsCount;

                    resID = res.getIdentifier(identifier, "drawable", context.getPackageName());
                } else {

                    resID = res.getIdentifier("hostel_map_icon_10", "drawable", context.getPackageName());
                }

            } else if (usersCount > 0 && hostelsCount > 0) {

                //Check conditions
                if (hostelsCount > 10) {
                    // In mixed clusters, hostels fill the ten icon slots first. Example: 7 hostels
                    // and 12 users gives users capped at 10, then 7 + 10 > 10, so users become 3
                    // and the name is "map_mix_icon_7_3".
                    hostelsCount = 10;
                }

                if (usersCount > 10) {
                    usersCount = 10;
                }

                if (usersCount + hostelsCount > 10) {

                    usersCount = 10 - hostelsCount;
                }

                //Both users and hostels
                if (hostelsCount == 10) {

                    // With 10 or more hostels no slot is left for users, so the hostel-only icon
                    // for ten is used.
                    resID = res.getIdentifier("hostel_map_icon_10", "drawable", context.getPackageName());
                } else {

                    identifier = "map_mix_icon_" + hostelsCount + "_" + usersCount;
                    resID = res.getIdentifier(identifier, "drawable", context.getPackageName());
                }

            }

            markerIcon = BitmapDescriptorFactory.fromResource(resID);
            markerOptions.icon(markerIcon);
            // Anchor (0.5, 1.0) places the icon's bottom centre on the cluster's position.
            markerOptions.anchor(0.5f, 1.0f);
        }
    }

    /**
     * Gets users or hostels count of a cluster
     *
     * @param clusterPoint
     * @param hostels
     * @return Either the number of hostels or users in the cluster
     */
    private static int getCountForCluster(ClusterPoint clusterPoint, boolean hostels) {

        ArrayList<InputPoint> points = clusterPoint.getPointsInCluster();

        int count = 0;

        for (InputPoint point : points) {

            //Not counting hostels, so users
            if (!hostels && (point.getTag().getClass().equals(ElseUser.class))) {

                count++;
            } else if (hostels && (point.getTag().getClass().equals(EHostel.class))) {

                count++;
            }
        }

        return count;
    }
}
