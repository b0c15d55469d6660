/*
 * Immutable wrapper around one string, fixed by the constructor and read through getValue.
 */
package com.obsavan.bean.xstream;

public class Value {
    private String value;

    public Value(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
