/*
 * Sorts Wi-Fi scan results by signal level, strongest first.
 */
package com.baidu.mobstat;

import android.net.wifi.ScanResult;

import java.util.Comparator;

final class ScanResultLevelComparator
        implements Comparator {
    public int compareByLevel(ScanResult first, ScanResult second) {
        // Descending order: levels -40 and -70 give -70 - (-40) = -30, so the -40 result comes
        // first.
        return second.level - first.level;
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareByLevel((ScanResult) o, (ScanResult) o1);
    }
}
