package com.xiaomi.report.data;

/**
 * Base type of the reports that PerfStore stores.
 */
public abstract class BaseReport {
}
