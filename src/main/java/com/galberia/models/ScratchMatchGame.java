/*
 * Holds one scratch-match round as the server deals it; the uuid identifies the round and goes
 * back as the "uuid" field of ScratchMatchRequest.
 */
package com.galberia.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A scratch-match board: the encoded item ids per position and the items they stand for.
 */
public class ScratchMatchGame implements Serializable {

    private String uuid;
    private ArrayList<Integer> board;
    private ArrayList<ScratchItem> arrScratchItemsArray;

    public String getUuid() {
        return uuid;
    }

    public ArrayList<Integer> getBoard() {
        return board;
    }

    public ArrayList<ScratchItem> getArrScratchItemsArray() {
        return arrScratchItemsArray;
    }
}
