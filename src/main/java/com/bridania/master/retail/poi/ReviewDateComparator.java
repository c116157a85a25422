/*
 * Orders reviews by descending timestamp, so the fragment lists the newest first, and equal
 * timestamps compare as 0. Because the comparator is raw, each argument is cast to RecordInfo, and
 * any other element type throws ClassCastException.
 */
package com.bridania.master.retail.poi;

import com.bridania.master.model.RecordInfo;

import java.util.Comparator;

/**
 * Compares two poi Reviews by their timestamp, newest first.
 */
final class ReviewDateComparator implements Comparator {
    final POIDetailFragment fragment;

    ReviewDateComparator(POIDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        RecordInfo mpi1 = (RecordInfo) lhs;
        RecordInfo mpi2 = (RecordInfo) rhs;

        if (mpi1.getTimestamp() < mpi2.getTimestamp()) return 1;
        else if (mpi1.getTimestamp() > mpi2.getTimestamp()) return -1;
        else return 0;
    }
}
