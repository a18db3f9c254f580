/*
 * Checks the floor, zoom, view-mode, menu and info-window widgets placed on an opened map view.
 * Each test adds a widget to mapView and, where needed, feeds it the map's floor data. It then
 * drives the widget two ways: clicks on its views should reach the app's listeners, recorded in
 * heard, and changes to the map should update the widget. The map changes checked are focus floor,
 * view mode, multi-floor display and centre. idle() after a change lets queued updates reach the
 * widgets before asserting. The test map lists its floors top-down, so rows 0, 1 and 2 hold groups
 * 3, 2 and 1 (F3, F2, F1).
 */
package com.norbetor.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norbetor.android.MapTestCase;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.FMViewMode;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.widget.FMFloorControllerComponent.FMFloorMode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Widgets on an opened map view: taps reach the app's listeners, the map's changes reach the widgets. */
public class WidgetTest extends MapTestCase {

    /**
     * Everything the listeners heard, in order, checked through its toString form such as "[2F2]".
     */
    private final List<String> heard = new ArrayList<>();

    /** The app's floor listener: records the tap and switches the map to that floor. */
    private boolean select(int groupId, String name) {
        // A group id followed by the floor name, e.g. group 2 named F2 gives "2F2". The map is
        // then refocused, which is what the widgets follow.
        heard.add(groupId + name);
        map.setFocusByGroupId(groupId, null);
        return true;
    }

    /** The app's floor-controller listener: records mode switches and taps; switches the floor only if it accepts. */
    private FMFloorControllerComponent.OnFMFloorControllerComponentListener floorListener(final boolean accepts) {
        return new FMFloorControllerComponent.OnFMFloorControllerComponentListener() {
            @Override
            public void onSwitchFloorMode(View view, FMFloorMode mode) {
                heard.add("mode " + mode);
            }

            @Override
            public boolean onItemSelected(int groupId, String name) {
                // A refusing listener still records the tap, but returns false and leaves the map
                // on its floor.
                if (accepts) {
                    return select(groupId, name);
                }
                heard.add(groupId + name);
                return false;
            }
        };
    }

    private void switchFloor(int groupId) {
        // idle() lets the focus change reach the widgets before the caller checks their selection.
        map.setFocusByGroupId(groupId, null);
        idle();
    }

    /**
     * Depth-first search that returns the first view of the wanted type, starting with the view
     * itself. It returns null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapRow(ListView list, int position) {
        // getChildAt counts only visible rows, so the position is shifted by the first visible
        // one. The position also serves as the item id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    @Test
    public void J33_floorControllerListsFollowsAndReportsRowTaps() {
        openMap();
        FMFloorControllerComponent floors = new FMFloorControllerComponent(activity);
        mapView.addView(floors);
        // The map opens focused on group 1, which stands at row 2.
        floors.setFloorDataFromFMMapInfo(map.getFMMapInfo(), map.getFocusGroupId());
        floors.setOnFMFloorControllerComponentListener(floorListener(true));
        idle();
        assertEquals(3, floors.getFloorDatas().length);
        // Row 0 is the top floor, F3.
        assertEquals("F3", floors.getFloorData(0).getName());
        assertEquals(2, floors.getSelectedPosition());

        switchFloor(3);
        assertEquals(0, floors.getSelectedPosition());

        // Row 1 is group 2. The accepting listener records "2F2" and refocuses the map, and the
        // controller then selects row 1.
        tapRow(find(floors, ListView.class), 1);
        idle();
        assertEquals("[2F2]", heard.toString());
        assertEquals(2, map.getFocusGroupId());
        assertEquals(1, floors.getSelectedPosition());
    }

    @Test
    public void switchFloorButtonPopupListsFollowsAndReportsRowTaps() {
        openMap();
        FMSwitchFloorComponent button = new FMSwitchFloorComponent(activity);
        mapView.addView(button);
        button.setFloorDataFromFMMapInfo(map.getFMMapInfo(), map.getFocusGroupId());
        button.setOnFMSwitchFloorComponentListener(this::select);
        idle();
        // The button shows the name of the focused floor.
        assertEquals("F1", button.getText().toString());

        button.performClick();
        idle();
        // Robolectric's shadow of the application gives the popup the button just opened.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Row 0 is group 3, so the listener hears "3F3" and the button then reads F3.
        tapRow((ListView) popup.getContentView(), 0);
        idle();
        assertEquals("[3F3]", heard.toString());
        assertEquals("F3", button.getText().toString());

        switchFloor(2);
        assertEquals("F2", button.getText().toString());
        assertEquals(1, button.getSelectedPosition());
        // With a refusing listener, tapping row 2 (group 1) leaves the text at F2 and the
        // selection at row 1.
        button.setOnFMSwitchFloorComponentListener((groupId, name) -> false);
        tapRow((ListView) popup.getContentView(), 2);
        assertEquals("F2", button.getText().toString());
        assertEquals(1, button.getSelectedPosition());
        button.performClick();
        // The second click on the button closes the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void floorControllerKeepsItsRowWhenTheAppRefusesAndTracksMultiFloorMode() {
        openMap();
        FMFloorControllerComponent floors = new FMFloorControllerComponent(activity);
        mapView.addView(floors);
        // Group 1 is passed as the starting floor, so row 2 is selected. The refused tap on row 0
        // leaves it there.
        floors.setFloorDataFromFMMapInfo(map.getFMMapInfo(), 1);
        floors.setOnFMFloorControllerComponentListener(floorListener(false));
        idle();
        tapRow(find(floors, ListView.class), 0);
        assertEquals(2, floors.getSelectedPosition());

        // the map shows two floors: the toggle now stands on MULTIPLE, so a tap turns it back to SINGLE
        map.setMultiDisplay(new int[]{1, 2}, 1, null);
        idle();
        // After the map shows two floors, the controller's selection moves to row 1.
        assertEquals(1, floors.getSelectedPosition());
        // Child 0 is the mode toggle, and its click is reported as a mode switch.
        floors.getChildAt(0).performClick();
        assertEquals("[3F3, mode SINGLE]", heard.toString());
    }

    @Test
    public void megviiAndOppoListFloorsFromTheSetUpFloorAndFollowTheMap() {
        openMap();
        MegviiFloorControllerComponent megvii = new MegviiFloorControllerComponent(activity);
        OppoFloorControllerComponent oppo = new OppoFloorControllerComponent(activity);
        mapView.addView(megvii);
        mapView.addView(oppo);
        // Feeding the same data twice still leaves two floors in each list, so a repeated call
        // replaces the data rather than appending.
        for (int i = 0; i < 2; i++) {
            megvii.setFloorDataFromFMMapInfo(map.getFMMapInfo(), 1, 2);
            oppo.setFloorDataFromFMMapInfo(map.getFMMapInfo(), 1, 2);
        }
        megvii.setOnFMFloorControllerComponentListener(this::select);
        idle();
        assertEquals(2, megvii.getFloorDatas().size());
        assertEquals("F2", megvii.getFloorData(1).getName());
        assertEquals(2, oppo.getFloorDatas().size());

        switchFloor(2);
        assertEquals(1, megvii.getSelectedPosition());
        assertEquals(1, oppo.getSelectedPosition());

        // Row 0 here is F3, reported as "3F3". The other controller has no listener, yet it
        // follows the map to row 0.
        tapRow(find(megvii, ListView.class), 0);
        idle();
        assertEquals("[3F3]", heard.toString());
        assertEquals(0, oppo.getSelectedPosition());
    }

    @Test
    public void J34_zoomButtonsReachTheAppAndModeButtonsFollowTheMap() {
        openMap();
        FMZoomComponent zoom = new FMZoomComponent(activity);
        FM3DControllerButton button3D = new FM3DControllerButton(activity);
        FMMultiFloorControllerButton multi = new FMMultiFloorControllerButton(activity);
        // initState sets the starting look: the 3D button on, the multi-floor button off.
        button3D.initState(true);
        multi.initState(false);
        mapView.addView(zoom);
        mapView.addView(button3D);
        mapView.addView(multi);
        zoom.setOnFMZoomComponentListener(new FMZoomComponent.OnFMZoomComponentListener() {
            @Override
            public void onZoomIn(View view) {
                heard.add("in");
            }

            @Override
            public void onZoomOut(View view) {
                heard.add("out");
            }
        });
        idle();
        zoom.getZoomInButton().performClick();
        zoom.getZoomOutButton().performClick();
        assertEquals("[in, out]", heard.toString());

        // No idle() here: the 3D button's selection follows the view mode at once.
        map.setFMViewMode(FMViewMode.FMVIEW_MODE_2D);
        assertFalse(button3D.isSelected());
        map.setFMViewMode(FMViewMode.FMVIEW_MODE_3D);
        assertTrue(button3D.isSelected());
        // In 3D mode the button carries a top compound drawable.
        assertNotNull(button3D.getCompoundDrawables()[1]);

        // Showing two floors selects the multi-floor button and sets its label.
        map.setMultiDisplay(new int[]{1, 2}, 0, null);
        idle();
        assertTrue(multi.isSelected());
        assertEquals("多层", multi.getText().toString());
        // Going back to a single floor deselects it.
        map.setMultiDisplay(new int[]{2}, 0, null);
        idle();
        assertFalse(multi.isSelected());
    }

    @Test
    public void buttonMenuExpandsAndReportsItemTaps() {
        openMap();
        FMButtonMenuComponent menu = new FMButtonMenuComponent(activity);
        FMImageButton item = FMImageButton.create3DControllerButton(activity, false);
        menu.addFMButton(item);
        // Records whether the clicked view is the item that was added.
        menu.setOnFMButtonItemListener(v -> heard.add("item " + (v == item)));
        menu.setOnFMButtonMenuListener(new FMButtonMenuComponent.OnFMButtonMenuListener() {
            @Override
            public void onMenuExpanded() {
                heard.add("expanded");
            }

            @Override
            public void onMenuCollapsed() {
                heard.add("collapsed");
            }
        });
        mapView.addView(menu);
        idle();
        // Items stay hidden until the menu expands. Child 0 is the menu's own toggle, and a second
        // click collapses it and hides the item again.
        assertEquals(View.GONE, item.getVisibility());
        menu.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        menu.getChildAt(0).performClick();
        assertEquals("[expanded, item true, collapsed]", heard.toString());
        assertEquals(View.GONE, item.getVisibility());
    }

    @Test
    public void widgetsAddedBeforeTheMapOpensStayRegisteredAcrossOpens() {
        // The licence is accepted and the view shown by hand, so the button is added before any
        // map is open.
        Engine.acceptLicence(true);
        showMapView(new FMMapView(activity));
        FM3DControllerButton button3D = new FM3DControllerButton(activity);
        button3D.initState(false);
        mapView.addView(button3D);
        for (int i = 0; i < 2; i++) {
            map.openMapByPath(mapPath);
            // Each pass opens the map again and waits for the theme. The button still follows the
            // view mode on the second open, 3D then 2D.
            waitFor(() -> map.themeIsLoadCompleted());
            map.setFMViewMode(i == 0 ? FMViewMode.FMVIEW_MODE_3D : FMViewMode.FMVIEW_MODE_2D);
            assertEquals(i == 0, button3D.isSelected());
        }
    }

    /** The window's bottom centre stands on the screen point of the map point (plus the offset). */
    private void assertAt(FMInfoWindow window, FMMapCoord point, int groupId, float offsetY) {
        idle();
        // The window's view sits inside a frame, and the placement is measured on that frame.
        View frame = (View) window.getView().getParent();
        FMScreenCoord screen = map.toFMScreenCoord(groupId, 0d, point);
        // The frame's bottom centre must fall within 1.5 px of the projected point. A negative
        // offset raises it, e.g. -40 puts the bottom 40 px above the point.
        assertEquals(screen.x, frame.getLeft() + frame.getWidth() / 2f, 1.5);
        assertEquals(screen.y + offsetY, frame.getTop() + frame.getHeight(), 1.5);
    }

    @Test
    public void J35_infoWindowsStandOnTheirPointAndFollowTheMap() {
        openMap();
        FMInfoWindow window = new FMInfoWindow((FMMapView) mapView);
        window.setTitle("Coffee Shop");
        window.setContent("F1");
        FMMapCoord point = new FMMapCoord(20, 20, 0);
        window.setPosition(1, point);
        window.open();
        assertAt(window, point, 1, 0);
        // The old left edge is kept to show that the frame really moved when the centre changed.
        int left = ((View) window.getView().getParent()).getLeft();

        map.setMapCenter(new FMMapCoord(30, 30, 0));
        idle();
        assertAt(window, point, 1, 0);
        assertNotEquals(left, ((View) window.getView().getParent()).getLeft());

        FMImageMarker marker = new FMImageMarker(new FMMapCoord(60, 20, 0), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        marker.setGroupId(1);
        // The marker height of 40 is why the node window's bottom is expected 40 px above the
        // marker's point.
        marker.setMarkerHeight(40);
        FMNodeInfoWindow nodeWindow = new FMNodeInfoWindow((FMMapView) mapView);
        nodeWindow.setTitle("Marker");
        nodeWindow.openOnTarget(marker);
        assertAt(nodeWindow, marker.getPosition(), 1, -40);
        map.setMapCenter(new FMMapCoord(50, 50, 0));
        idle();
        assertAt(nodeWindow, marker.getPosition(), 1, -40);
    }

    @Test
    public void infoWindowIsPlacedOnOpenAndFollowsOnlyWhileOpenAndAskedTo() {
        openMap();
        FMInfoWindow window = new FMInfoWindow((FMMapView) mapView);
        FMMapCoord point = new FMMapCoord(40, 60, 0);
        window.setPosition(1, point);
        // The title is set after the position, so the placement on open must use the window's new
        // size.
        window.setTitle("A title longer than the empty one it was placed with");
        // open(false) places the window once but does not follow the map, so the left edge stays
        // put after the centre moves.
        window.open(false);
        assertAt(window, point, 1, 0);

        View frame = (View) window.getView().getParent();
        int left = frame.getLeft();
        map.setMapCenter(new FMMapCoord(20, 20, 0));
        idle();
        assertEquals(left, frame.getLeft());

        window.open(true);
        // Opened to follow and then closed, the frame is hidden and keeps its margin when the map
        // moves.
        window.close();
        ViewGroup.MarginLayoutParams placed = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
        left = placed.leftMargin;
        map.setMapCenter(new FMMapCoord(60, 60, 0));
        idle();
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(left, placed.leftMargin);
    }

    @Test
    public void infoWindowOpenedBeforeItHasAPositionWaitsForOneWhileTheMapMoves() {
        openMap();
        FMInfoWindow window = new FMInfoWindow((FMMapView) mapView);
        // Opened without a position, the window must survive a map move. A later setPosition then
        // places it on its point.
        window.open();
        map.setMapCenter(new FMMapCoord(20, 20, 0));
        idle();
        FMMapCoord point = new FMMapCoord(40, 60, 0);
        window.setPosition(1, point);
        assertAt(window, point, 1, 0);
    }
}
