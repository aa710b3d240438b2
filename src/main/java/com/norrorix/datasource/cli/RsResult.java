/*
 * Pairs an array of column metadata with an iterator over rows, each row an Object[]; the getters
 * return the stored array and iterator themselves, so reading rows advances the one shared
 * iterator.
 */
package com.norrorix.datasource.cli;

import com.norrorix.mcdatasource.api.model.RSMetaData;

import java.util.Iterator;

public class RsResult {

    private RSMetaData[] headering;
    private Iterator<Object[]> iterator;


    public RsResult(RSMetaData[] headering, Iterator<Object[]> iterator) {
        this.headering = headering;
        this.iterator = iterator;
    }

    public RSMetaData[] getHeadering() {
        return headering;
    }

    public Iterator<Object[]> getIterator() {
        return iterator;
    }
}
