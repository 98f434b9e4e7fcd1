// Stands in for Google Play services' MapView: a plain view (nothing is drawn) that follows the
// lifecycle calls of its fragment and holds one GoogleMap from onCreate until onDestroy.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
    }

    /** Nothing is drawn or tracked by the stand-in, so there is nothing to start. */
    public final void onResume() {
    }

    /** Nothing is drawn or tracked by the stand-in, so there is nothing to stop. */
    public final void onPause() {
    }

    /** The stand-in keeps no tiles or caches, so there is nothing to free. */
    public final void onLowMemory() {
    }

    public final void onDestroy() {
        map = null;
    }

    /** The map of this view, or null before onCreate and after onDestroy. */
    public final GoogleMap getMap() {
        return map;
    }
}
