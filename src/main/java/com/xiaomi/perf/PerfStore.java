/*
 * Keeps per-key success and failure counts in a text file, one line per key in the form
 * category#tag#reportType#code%%%success#failure. mergePerfs reads the whole file into a map, adds
 * the incoming counts to the stored ones and rewrites the file; loadRecords parses each line back
 * into a PerfReport and returns its record string. Both hold an exclusive lock on a sibling file
 * named perfFile plus ".lock" while they work, so a read and a merge on the same file don't
 * interleave. readMap and writeMap do no locking and are called only from inside the locked
 * section of mergePerfs.
 */
package com.xiaomi.perf;

import android.text.TextUtils;

import com.xiaomi.channel.commonutils.logger.PushLog;
import com.xiaomi.push.StreamUtils;
import com.xiaomi.report.data.BaseReport;
import com.xiaomi.report.data.PerfReport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Store Perf in File
 *
 */
public final class PerfStore {

    /**
     * Builds the map key for a report, e.g. category 1, tag "push", reportType 2, code 3 gives
     * "1#push#2#3"; parseKey splits this same format back apart.
     */
    public static String toKey(PerfReport perf) {
        StringBuilder result = new StringBuilder();
        result.append(perf.category).append("#").append(perf.tag).append("#").append(perf.reportType).append("#").append(perf.code);
        return result.toString();
    }

    public static List<String> loadRecords(String perfFile) {
        List<String> perfList = new ArrayList<String>();
        // A missing file or empty path returns an empty list without creating the lock file.
        if (!TextUtils.isEmpty(perfFile) && new File(perfFile).exists()) {
            BufferedReader in = null;
            FileLock lock = null;
            File lockFile = null;
            RandomAccessFile rf = null;
            try {
                lockFile = new File(perfFile + ".lock");
                StreamUtils.ensureFile(lockFile);
                rf = new RandomAccessFile(lockFile, "rw");
                // lock() blocks until no other process holds the lock, so this waits for any merge
                // in progress to finish rewriting the file.
                lock = rf.getChannel().lock();


                in = new BufferedReader(new FileReader(perfFile));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    String[] record = line.split("%%%");
                    if (record.length >= 2 && !TextUtils.isEmpty(record[0]) && !TextUtils.isEmpty(record[1])) {
                        PerfReport perf = parseKey(record[0]);
                        String value = record[1];
                        // A line is kept only if both its key and its counts parse; for example
                        // "1#push#2#3%%%5#1" yields a report with 5 successes and 1 failure.
                        long[] values = perf != null ? parseLongPair(value) : null;
                        if (perf != null && values != null) {
                            perf.successCount = values[0];
                            perf.failureCount = values[1];
                        } else {
                            perf = null;
                        }
                        if (perf != null) {
                            perfList.add(perf.toRecordString());
                        }
                    }
                }
            } catch (Exception e) {
                // Any error stops reading, but records parsed before it are still returned.
                PushLog.logThrowable(e);
            } finally {
                // Release and closing run even after an error, so a failed read does not leave the
                // lock held.
                if (lock != null && lock.isValid()) {
                    try {
                        lock.release();
                    } catch (IOException e) {
                        PushLog.logThrowable(e);
                    }
                }
                StreamUtils.closeQuietly(rf);
                StreamUtils.closeQuietly(in);
            }
        }
        return perfList;
    }


    /**
     * 写入map对象到本地文件，覆盖原有记录
     *
     * @param perfFile 文件路径
     * @param records  要写入的对象
     */
    private static void writeMap(String perfFile, HashMap<String, String> records) {
        // An empty record map leaves the existing file untouched, so a merge that accepted nothing
        // does not wipe stored counts.
        if (TextUtils.isEmpty(perfFile)) {
            return;
        }
        if (records == null || records.size() == 0) {
            return;
        }
        File file = new File(perfFile);
        // The old file is deleted and rewritten in full from the map, so the map must already hold
        // every record to keep.
        if (file.exists()) {
            file.delete();
        }
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file));
            Iterator<String> keys = records.keySet().iterator();
            String key = null;
            while (keys.hasNext()) {
                key = keys.next();
                out.write(key + "%%%" + records.get(key));
                out.newLine();
            }
        } catch (Exception e) {
            PushLog.logThrowable(e);
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Does nothing when perfs is empty or the path is empty; otherwise the lock is held across the
     * read, merge and rewrite so no other lock holder sees a half-written file.
     */
    public static void mergePerfs(String perfFile, BaseReport[] perfs) {
        if (perfs.length > 0 && !TextUtils.isEmpty(perfFile)) {
            File lockFile = null;
            FileLock lock = null;
            RandomAccessFile rf = null;
            try {
                lockFile = new File(perfFile + ".lock");
                StreamUtils.ensureFile(lockFile);
                rf = new RandomAccessFile(lockFile, "rw");
                lock = rf.getChannel().lock();
                HashMap<String, String> recordMap = readMap(perfFile);
                String key = null;
                String value = null;
                for (BaseReport perf : perfs) {
                    if (perf != null) {
                        // A failed cast is caught by the Throwable handler below along with I/O
                        // errors, and in that case no write happens.
                        key = toKey((PerfReport) perf);
                        long successful_requests = ((PerfReport) perf).successCount;
                        long failed_requests = ((PerfReport) perf).failureCount;
                        value = null;
                        // Only reports with at least one success and a non-negative failure count
                        // are stored; others leave the existing entry as it was.
                        if (!TextUtils.isEmpty(key) && successful_requests > 0 && failed_requests >= 0) {
                            String oldVal = recordMap.get(key);
                            if (TextUtils.isEmpty(oldVal)) {
                                value = successful_requests + "#" + failed_requests;
                            } else {
                                long[] oldValues = parseLongPair(oldVal);
                                // Valid stored counts are added, e.g. stored "5#1" plus 3
                                // successes and 2 failures gives "8#3"; an unparsable or
                                // out-of-range stored value is replaced by the new counts alone.
                                if (oldValues != null && oldValues[0] > 0 && oldValues[1] >= 0) {
                                    successful_requests += oldValues[0];
                                    failed_requests += oldValues[1];
                                    value = successful_requests + "#" + failed_requests;
                                } else {
                                    value = successful_requests + "#" + failed_requests;
                                }
                            }
                            recordMap.put(key, value);
                        }
                    }
                }
                writeMap(perfFile, recordMap);
            } catch (Throwable e) {
                // Any failure is only logged, so the caller gets no signal that the merge did not
                // happen.
                PushLog.logMessage("failed to write perf to file ");
            } finally {
                if (lock != null && lock.isValid()) {
                    try {
                        lock.release();
                    } catch (IOException e) {
                        PushLog.logThrowable(e);
                    }
                }
                StreamUtils.closeQuietly(rf);
            }
        }
    }

    /**
     * Returns {success, failure} from "success#failure" with each part trimmed; a value with fewer
     * than two parts returns {0, 0}, and a non-numeric part returns null.
     */
    private static long[] parseLongPair(String value) {
        long[] values = new long[2];
        try {
            String[] recordVals = value.split("#");
            if (recordVals.length >= 2) {
                values[0] = Long.parseLong(recordVals[0].trim());
                values[1] = Long.parseLong(recordVals[1].trim());
            }
        } catch (Exception e) {
            PushLog.logThrowable(e);
            values = null;
        }
        return values;
    }

    /**
     * 读取原有的文件，返回hashmap
     */
    private static HashMap<String, String> readMap(String perfFile) {
        HashMap<String, String> records = new HashMap<String, String>();
        if (!TextUtils.isEmpty(perfFile) && new File(perfFile).exists()) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(perfFile));
                String key = null;
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    // Duplicate keys keep the last line's value; lines missing a key or value are
                    // dropped.
                    String[] record = line.split("%%%");
                    if (record.length >= 2 && !TextUtils.isEmpty(record[0]) && !TextUtils.isEmpty(record[1])) {
                        key = record[0];
                        records.put(key, record[1]);
                    }
                }
            } catch (Exception e) {
                PushLog.logThrowable(e);
            } finally {
                StreamUtils.closeQuietly(in);
            }
        }
        return records;
    }

    // key format: category#tag#reportType#code
    private static PerfReport parseKey(String key) {
        PerfReport result = null;
        try {
            String[] fields = null;
            if (!TextUtils.isEmpty(key)) {
                fields = key.split("#");
            }
            // Needs at least four non-empty #-separated fields, and fields past the fourth are
            // ignored; a non-integer category, reportType or code throws, which is caught and
            // gives null.
            if (fields != null && fields.length >= 4 && !TextUtils.isEmpty(fields[0]) && !TextUtils.isEmpty(fields[1]) && !TextUtils.isEmpty(fields[2]) && !TextUtils.isEmpty(fields[3])) {
                result = new PerfReport();
                result.category = Integer.parseInt(fields[0]);
                result.tag = fields[1];
                result.reportType = Integer.parseInt(fields[2]);
                result.code = Integer.parseInt(fields[3]);
            }
        } catch (Exception e) {
            PushLog.logMessage("parse per key error");
            result = null;
        }
        return result;
    }
}
