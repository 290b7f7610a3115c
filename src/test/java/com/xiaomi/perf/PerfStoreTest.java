/*
 * Tests PerfStore's records file. mergePerfs adds reports into one line per key. loadRecords turns
 * the valid lines back into JSON strings carrying PerfReport's six fields.
 */
package com.xiaomi.perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.report.data.BaseReport;
import com.xiaomi.report.data.PerfReport;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PerfStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static PerfReport report(String tag, long success, long failure) {
        PerfReport report = new PerfReport();
        report.category = 1;
        report.tag = tag;
        report.reportType = 2;
        report.code = 3;
        report.successCount = success;
        report.failureCount = failure;
        return report;
    }

    @Test
    public void mergeAddsToStoredTotalsAndSkipsReportsWithoutSuccess() throws Exception {
        String file = folder.getRoot() + "/perf/records";
        PerfStore.mergePerfs(file, new BaseReport[] {report("a", 3, 1), report("b", 0, 5)});
        // Each line has the form category#tag#reportType#code%%%success#failure. Report b, which
        // has 0 successes, is not written.
        assertEquals(List.of("1#a#2#3%%%3#1"), Files.readAllLines(Paths.get(file)));

        PerfStore.mergePerfs(file, new BaseReport[] {report("a", 2, 0), null});
        // The stored count of 3 plus 2 gives 5 successes, and 1 plus 0 gives 1 failure. The null
        // entry is ignored.
        assertEquals(List.of("1#a#2#3%%%5#1"), Files.readAllLines(Paths.get(file)));
    }

    @Test
    public void loadKeepsValidLinesOnly() throws Exception {
        File file = folder.newFile("records");
        // Only the first line is valid. The others have a non-numeric category, only three key
        // fields, a non-numeric success count, or no separators.
        Files.write(file.toPath(), List.of("1#a#2#3%%%5#1", "x#a#2#3%%%1#1", "1#a#2%%%1#1", "1#b#2#3%%%x#1", "junk"));

        List<String> records = PerfStore.loadRecords(file.getPath());
        assertEquals(1, records.size());
        JSONObject record = new JSONObject(records.get(0));
        assertEquals(1, record.getInt("category"));
        assertEquals("a", record.getString("tag"));
        assertEquals(2, record.getInt("reportType"));
        assertEquals(3, record.getInt("code"));
        assertEquals(5, record.getLong("successCount"));
        assertEquals(1, record.getLong("failureCount"));
        // Loading leaves a ".lock" file beside the records file.
        assertTrue(new File(file + ".lock").exists());

        // An empty path and a missing file both give an empty list rather than an error.
        assertTrue(PerfStore.loadRecords("").isEmpty());
        assertTrue(PerfStore.loadRecords(folder.getRoot() + "/missing").isEmpty());
    }
}
