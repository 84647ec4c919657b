/*
 * Splits a list into consecutive sublists of at most chunkSize elements: 5 items with size 2 give
 * the ranges [0,2), [2,4) and [4,5). Each chunk is a subList view of src, and an empty src gives
 * an empty result.
 */
package com.evrizo.mobile.android;

import java.util.ArrayList;
import java.util.List;

public class ListChunker {
    public static <T> List<List<T>> chunk(List<T> src, int chunkSize) {
        if (chunkSize <= 0) {
            throw new IllegalArgumentException("Invalid chunk size: " + chunkSize);
        }
        List<List<T>> chunks = new ArrayList<>(src.size() / chunkSize);
        int index = 0;
        while (index < src.size()) {
            int index2 = index + chunkSize;
            chunks.add(src.subList(index, index2 >= src.size() ? src.size() : index2));
            index = index2;
        }
        return chunks;
    }
}
