/*
 * Tests FMSearchAnalyser against the elements of the test map: each request kind for models,
 * external models and facilities; the coordinate and list lookups; and how bad requests, missing
 * maps and release behave. Results are compared as printed lists of their "fid" values built by
 * fids. When fids is given a request, it runs the request on the field search, so each test sets
 * search before calling it.
 */
package com.norbetor.android.analysis.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.norbetor.android.MapTestCase;
import com.norbetor.android.analysis.search.externalmodel.FMSearchExternalModelByIdRequest;
import com.norbetor.android.analysis.search.externalmodel.FMSearchExternalModelByKeywordRequest;
import com.norbetor.android.analysis.search.externalmodel.FMSearchExternalModelByPolygonRequest;
import com.norbetor.android.analysis.search.externalmodel.FMSearchExternalModelByTypeRequest;
import com.norbetor.android.analysis.search.facility.FMSearchFacilityByCircleRequest;
import com.norbetor.android.analysis.search.facility.FMSearchFacilityByTypeRequest;
import com.norbetor.android.analysis.search.model.FMSearchModelByCircleRequest;
import com.norbetor.android.analysis.search.model.FMSearchModelByIdRequest;
import com.norbetor.android.analysis.search.model.FMSearchModelByKeywordRequest;
import com.norbetor.android.analysis.search.model.FMSearchModelByMapCoordRequest;
import com.norbetor.android.analysis.search.model.FMSearchModelByTypeRequest;
import com.norbetor.android.map.FMLableField;

import org.junit.Test;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class SearchTest extends MapTestCase {

    /**
     * The analyser that fids runs requests on; it is set at the start of each test and replaced
     * after a release.
     */
    private FMSearchAnalyser search;

    /** The fids of the results, or of a request's results. */
    private String fids(Object results) {
        ArrayList<String> fids = new ArrayList<>();
        // The instanceof check lets the helper take either a request, which it executes on search,
        // or a result list that is already built.
        for (FMSearchResult r : results instanceof FMSearchRequest ? search.executeFMSearchRequest((FMSearchRequest) results)
                : (ArrayList<FMSearchResult>) results) {
            // Concatenating with "" prints a missing fid as "null" rather than throwing.
            fids.add(r.get("fid") + "");
        }
        return fids.toString();
    }

    @Test
    public void J30_eachRequestKindAndLookupAnswersFromTheMapElements() throws Exception {
        openMap();
        search = FMSearchAnalyser.init(map);
        // Searching groups 1 and 2 finds m201, and its groupId shows it lies on group 2.
        ArrayList<FMSearchResult> byId = search.executeFMSearchRequest(new FMSearchModelByIdRequest(new int[]{1, 2}, "m201"));
        assertEquals("[m201]", fids(byId));
        assertEquals(2, byId.get(0).get("groupId"));
        assertEquals("餐厅", byId.get(0).get("name"));
        assertEquals(FMSearchResultType.FMMODEL, byId.get(0).getResultType());
        assertEquals("[m101, m102]", fids(new FMSearchModelByTypeRequest(1, 100)));
        assertEquals("[m101, m102]", fids(new FMSearchModelByKeywordRequest(1, "店")));
        FMSearchModelByKeywordRequest english = new FMSearchModelByKeywordRequest(1, "store");
        // With the label field set to ENAME, the keyword "store" matches no floor 1 model.
        english.setLableField(FMLableField.ENAME);
        assertEquals("[]", fids(english));
        // A radius of 41 around (20,20) takes in both floor 1 models.
        assertEquals("[m101, m102]", fids(new FMSearchModelByCircleRequest(1, at(20, 20), 41)));
        assertEquals("[m102]", fids(new FMSearchModelByMapCoordRequest(1, at(60, 20))));

        ArrayList<FMSearchResult> external = search.executeFMSearchRequest(new FMSearchExternalModelByIdRequest(new int[]{1}, "x101"));
        assertEquals(FMSearchResultType.FMEXTERNALMODEL, external.get(0).getResultType());
        assertEquals("[x101]", fids(new FMSearchExternalModelByTypeRequest(1, 300)));
        assertEquals("[x101]", fids(new FMSearchExternalModelByKeywordRequest(1, "Booth")));
        // The square spans x 40..60 and y 30..50, so it contains (50,40), the coordinate of x101,
        // the only external model on floor 1.
        assertEquals("[x101]", fids(new FMSearchExternalModelByPolygonRequest(1, list(at(40, 30), at(60, 30), at(60, 50), at(40, 50)))));
        ArrayList<FMSearchResult> facilities = search.executeFMSearchRequest(new FMSearchFacilityByTypeRequest(1, 170001));
        assertEquals("[f101]", fids(facilities));
        assertEquals(FMSearchResultType.FMFACILITY, facilities.get(0).getResultType());
        // A radius of 5 around (10,75) takes in f102 only.
        assertEquals("[f102]", fids(new FMSearchFacilityByCircleRequest(1, at(10, 75), 5)));

        assertEquals("60.0/20.0/0.0", search.getModelCoord(1, 2).toString());
        assertEquals("80.0/80.0/0.0", search.getFacilityCoord(2, 1).toString());
        assertEquals("50.0/40.0/0.0", search.getExternalModelCoord(1, 1).toString());
        assertEquals("[m201, m202]", fids(search.getModels(2)));
        assertEquals("[f101, f102]", fids(search.getFacilities(1)));
        assertEquals("[x101]", fids(search.getExternalModel(1)));
        assertEquals("F3", search.getGroupName(3));
        // Group 3 holds navigation data and group 4 does not.
        assertEquals(true, search.isContainsNaviDataByFloorId(3));
        assertEquals(false, search.isContainsNaviDataByFloorId(4));
    }

    @Test
    public void badRequestsAndReleasedAnalysers() throws Exception {
        openMap();
        // Analysers are kept per map id; the assertSame below shows that a second lookup returns
        // this one.
        search = FMSearchAnalyser.getFMSearchAnalyserById(MAP_ID);
        // Two points enclose no area, so the search returns nothing.
        assertEquals("[]", fids(new FMSearchExternalModelByPolygonRequest(1, list(at(0, 0), at(90, 90)))));
        try {
            // A request that names no table makes the analyser throw IllegalAccessError.
            search.executeFMSearchRequest(new FMSearchRequest() {
            });
            throw new AssertionError("no table accepted");
        } catch (IllegalAccessError expected) {
        }
        try {
            FMSearchAnalyser.initById("99999");
            throw new AssertionError("missing map opened");
        } catch (FileNotFoundException expected) {
        }
        assertSame(search, FMSearchAnalyser.getFMSearchAnalyserById(MAP_ID));
        // Release zeroes the database handle and drops the kept analyser, so the next lookup
        // builds a new one that answers again.
        search.release();
        assertEquals(0, search.getDBHandle());
        FMSearchAnalyser reopened = FMSearchAnalyser.getFMSearchAnalyserById(MAP_ID);
        assertNotSame(search, reopened);
        search = reopened;
        assertEquals("[m101]", fids(new FMSearchModelByIdRequest(new int[]{1}, "m101")));
    }
}
