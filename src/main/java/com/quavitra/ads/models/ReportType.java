/*
 * Event kinds sent in report queries under their constant names.
 */
package com.quavitra.ads.models;

public enum ReportType {
    display, click
}
