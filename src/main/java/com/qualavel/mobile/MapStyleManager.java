package com.qualavel.mobile;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.Map;
import java.util.TreeMap;

/**
 * Map styles by zoom level: each style (a raw JSON resource) holds from its minimum zoom up to the
 * next style's. The style that fits the map's camera zoom is applied through the map.
 */
public class MapStyleManager {

    private static final String TAG = "MapStyleManager";

    private final Context context;
    private final GoogleMap map;
    private final TreeMap<Float, Integer> styleMap = new TreeMap<>();

    // The raw resource applied last, 0 for none.
    private int currentStyleId = 0;

    private MapStyleManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    public static MapStyleManager attachToMap(Context context, GoogleMap map) {
        return new MapStyleManager(context, map);
    }

    /**
     * Adds a style from minZoom on, and applies the style that fits the current zoom.
     */
    public void addStyle(float minZoom, int rawStyleRes) {
        styleMap.put(minZoom, rawStyleRes);
        updateMapStyle();
    }

    private void updateMapStyle() {
        Map.Entry<Float, Integer> entry = styleMap.floorEntry(map.getCameraPosition().zoom);
        if (entry == null || entry.getValue() == currentStyleId) {
            return;
        }
        try {
            if (map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, entry.getValue()))) {
                currentStyleId = entry.getValue();
            } else {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style.", e);
        }
    }
}
