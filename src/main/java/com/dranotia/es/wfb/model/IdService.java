/*
 * Hands out sequential string ids starting at "1"; after resetNextIdTo(5), getNewId returns "5".
 */
package com.dranotia.es.wfb.model;

public class IdService {

    public String getNewId() {
        return Integer.toString(_nextId++);
    }

    public void resetNextIdTo(int nextId) {
        _nextId = nextId;
    }

    private int _nextId = 1;
}
