/*
 * Fills the SDK's element database with 27 restaurant rows and checks the element DAO's name,
 * type-name, fid and priority queries against them, plus the search-history DAO's insert, lookup
 * and clear. Each query takes a map id, a floor number (0 for any floor), a search text and a row
 * offset, and returns pages of at most 20 rows.
 */
package com.norbetor.android.wrapmv.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.norbetor.android.FMMapSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElementDatabaseTest {

    private FMDBMapElementDAO elements;
    private FMDBSearchElementDAO history;

    /** The app's venue data: 25 restaurants on floor 1 of 79981, one on floor 2, one on map 79982. */
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FMMapSDK.init(RuntimeEnvironment.getApplication());
        // The static helper field is cleared before the DAOs are created; the rows below are then
        // written straight into fm_mangrove.sqlite in the SDK cache directory.
        FMDatabaseHelper.mDatabaseHelper = null;
        elements = new FMDBMapElementDAO();
        history = new FMDBSearchElementDAO();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FMMapSDK.getCacheDirectory() + "fm_mangrove.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        for (int i = 1; i <= 27; i++) {
            // The 13 values fill, in order: id, map id, fid, floor, model, name, English name,
            // type 100+i, type name, x 10.5·i, y 2.0·i, z 1.5 and address; row 26 therefore has
            // type 126 and x 273.0.
            db.execSQL("INSERT INTO stores VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{i, i == 27 ? "79982" : "79981",
                    "m" + i, i == 26 ? 2 : 1, "model", "餐厅" + i, "Restaurant " + i, 100 + i, "美食", 10.5 * i, 2.0 * i, 1.5f, "A" + i});
        }
        db.close();
    }

    @Test
    public void J42_elementQueriesAndSearchHistory() {
        // Floor 1 of 79981 holds rows 1–25, but only the first page of 20 comes back at offset 0.
        assertEquals(20, elements.queryTypename("79981", 1, "美", 0).size());
        // The names containing this text are 2 and 20–27, nine rows; row 27 is on map 79982, which
        // leaves 8 when floor 0 means any floor.
        assertEquals(8, elements.queryName("79981", 0, "餐厅2", 0).size());
        // Limited to floor 1, row 26 on floor 2 also drops out, leaving 7.
        assertEquals(7, elements.queryName("79981", 1, "餐厅2", 0).size());
        FMDBMapElement m3 = elements.queryFid("79981", "m3").get(0);
        assertEquals("79981", m3.getMapId());

        FMDBSearchElement copy = new FMDBSearchElement(m3);
        history.insert(copy);
        // This history entry is a plain text search, not an element.
        history.insert(new FMDBSearchElement(0, "餐厅"));
        assertEquals(2, history.queryAll().size());
        assertTrue(history.isSearchHistoryExist("餐厅"));
        // The text lookup matches whole entries only, so a prefix of a stored text is not found.
        assertFalse(history.isSearchHistoryExist("餐"));
        assertTrue(history.isHistoryExist(m3));
        assertEquals("餐厅3", history.query(m3).get(0).getName());
        history.clear();
        assertTrue(history.queryAll().isEmpty());
    }

    @Test
    public void priorityQueriesRankSameFloorThenSameMapThenOtherMapsAndReadEveryColumn() {
        // The single floor-2 row, m26, ranks first; the other map's row comes last.
        List<FMDBMapElement> page = elements.queryPriorityName("79981", 2, "餐厅", 0);
        List<String> fids = new ArrayList<>();
        for (FMDBMapElement e : elements.queryPriorityTypename("79981", 2, "美食", 20)) {
            fids.add(e.fid);
        }
        assertEquals("m26", page.get(0).fid);
        assertEquals(20, page.size());
        // At offset 20 only 7 of the 27 rows remain, and the one row from map 79982 ends the
        // ranking.
        assertEquals("m27", fids.get(fids.size() - 1));
        assertEquals(7, fids.size());
        FMDBMapElement row = page.get(0);
        assertEquals(2, row.gid);
        assertEquals(126, row.type);
        assertEquals(273.0, row.x, 0);
        assertEquals(1.5f, row.z, 0);
        assertEquals("A26", row.address);
    }

    @Test
    public void priorityQueryWithoutMapOrGroupIsAPlainPagedSearch() {
        // With an empty map id there is no ranking, so m1 comes first in plain order.
        assertEquals("m1", elements.queryPriorityTypename("", 2, "美食", 0).get(0).fid);
        assertEquals(7, elements.queryPriorityName("79981", 0, "餐厅", 20).size());
    }
}
