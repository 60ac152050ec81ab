/*
 * Holds one key and value pair taken from a cell of an update record, and the constructor sets
 * both fields through the setters.
 */
package com.solroren.quotes.data.updates.types;

/**
 * Keeps information about the updates cell.
 *
 */
public class Cell {

    private String key;

    private String value;

    public Cell(String sKey, String sValue) {
        setKey(sKey);
        setValue(sValue);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String sKey) {
        this.key = sKey;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the value just assigned, so a caller can use the assignment's result directly.
     */
    public String setValue(String sValue) {
        return this.value = sValue;
    }

}
