/*
 * Hosts a single map: it initialises the SDK with the application, makes an FMMapView the whole
 * content, registers init and theme listeners that print to standard output, and then opens the
 * map whose path arrives in the EXTRA_MAP_PATH string extra. The activity's resume, pause and
 * destroy callbacks are forwarded to the view, so the map follows the activity's lifecycle.
 */
package com.norbetor.example;

import android.app.Activity;
import android.os.Bundle;

import com.norbetor.android.FMErrorMsg;
import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapUpgradeInfo;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.event.OnFMMapInitListener;
import com.norbetor.android.map.event.OnFMMapThemeListener;

/**
 * The example app: initialises the SDK, shows a map view, opens the map file given in the intent
 * (its default theme loads after it) and prints what the listeners report.
 */
public class ExampleActivity extends Activity {

    /**
     * Intent extra key read in onCreate; RunExample fills it with an absolute file path.
     */
    public static final String EXTRA_MAP_PATH = "map_path";

    private FMMapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK receives the application before the map view and its FMMap are constructed on
        // the next line.
        FMMapSDK.init(getApplication());
        mapView = new FMMapView(this);
        setContentView(mapView);
        FMMap map = mapView.getFMMap();
        // Both listeners are set before openMapByPath, so callbacks from opening the map find them
        // in place.
        map.setOnFMMapInitListener(new OnFMMapInitListener() {
            @Override
            public void onMapInitSuccess(String path) {
                System.out.println("map opened: " + path + ", floors: " + map.getFMMapInfo().getGroupSize());
            }

            @Override
            public void onMapInitFailure(String path, int errorCode) {
                System.out.println("map failed: " + path + ", code " + errorCode + " " + FMErrorMsg.getErrorMsg(errorCode));
            }

            @Override
            public boolean onUpgrade(FMMapUpgradeInfo info) {
                System.out.println("map upgrade available: version " + info.getVersion());
                return false;
            }
        });
        map.setOnFMMapThemeListener(new OnFMMapThemeListener() {
            @Override
            public void onSuccess(String path) {
                System.out.println("theme loaded: " + path);
            }

            @Override
            public void onFailure(String path, int errorCode) {
                System.out.println("theme failed: " + path + ", code " + errorCode);
            }
        });
        // If the extra is absent, getStringExtra yields null and that null is passed on to
        // openMapByPath.
        map.openMapByPath(getIntent().getStringExtra(EXTRA_MAP_PATH));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The view is paused and destroyed before the superclass call, the reverse of onResume,
        // where the superclass goes first.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
