/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniSearch: opens the
 * engine stand-in's map file (com.norbetor.android.standin.MapFile) and answers from it. The licence
 * is checked here: refused keys get no handle.
 */
package com.norbetor.android.analysis.search;

import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.MapFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norbetor.android.analysis.search.JniSearch")
public class ShadowJniSearch {

    @Implementation
    protected static long initRC(String rcFilePath, String skdKey, String authCode, int vectorQueryMode) {
        MapFile map = Engine.mapFile(rcFilePath);
        if (!Engine.licenceAccepted() || map == null) {
            return 0;
        }
        return Engine.register(map);
    }

    @Implementation
    protected static void closeRC(long dbHandle) {
        Engine.release(dbHandle);
    }
}
