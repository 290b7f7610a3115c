package com.xiaomi.report.data;

import com.xiaomi.channel.commonutils.logger.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts of successful and failed requests for one category, tag, report type and code.
 */
public class PerfReport extends BaseReport {
    public int category;
    public String tag;
    public int reportType;
    public int code;
    public long successCount;
    public long failureCount;

    /**
     * The report as one record string: a JSON object of its six fields.
     */
    public String toRecordString() {
        try {
            // A null tag is left out of the object, because put with a null value removes the key.
            return new JSONObject()
                    .put("category", category)
                    .put("tag", tag)
                    .put("reportType", reportType)
                    .put("code", code)
                    .put("successCount", successCount)
                    .put("failureCount", failureCount)
                    .toString();
        } catch (JSONException e) {
            PushLog.logThrowable(e);
            // Callers get null instead of a record when building the JSON fails.
            return null;
        }
    }
}
