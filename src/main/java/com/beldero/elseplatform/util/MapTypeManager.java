/*
 * Shows a single-choice dialog of map types and applies the user's choice. selectedIndex is loaded
 * from Prefs.getMapType minus one and updated by each tap in the list. On OK it is saved back plus
 * one under ELSE_MAP_TYPE and set on the GoogleMap; Cancel changes neither.
 */
package com.beldero.elseplatform.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.maps.GoogleMap;

/**
 * Manages map type
 */
public class MapTypeManager {


    protected static final String TAG = "MapTypeManager";
    private final String[] items;
    private Context context;
    private int selectedIndex;
    
    private GoogleMap map;
    public MapTypeManager(Context context, GoogleMap map) {

        this.map = map;
        // The item order is tied to the offset of one used in showDialog: index 0 "Normal" is
        // stored as 1, and index 3 "Hybrid" is stored as 4, which equals
        // GoogleMap.MAP_TYPE_HYBRID.
        items = new String[] { "Normal", "Satellite", "Terrain", "Hybrid" };
        this.context = context;
    }

    public void showDialog()
    {
        // With nothing saved, getMapType returns MAP_TYPE_HYBRID (4), so index 3, the last item,
        // starts selected.
        selectedIndex = Prefs.getMapType(context) - 1;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Map type");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {

                int newMapType = selectedIndex + 1;
                Prefs.saveIntValue(context, newMapType, Prefs.ELSE_MAP_TYPE);
                map.setMapType(newMapType);

            }
        });
        builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {

                // A tap only records the choice; nothing is saved or applied until OK is pressed.
                selectedIndex = which;
            }
        });

        builder.show();
    }
}
