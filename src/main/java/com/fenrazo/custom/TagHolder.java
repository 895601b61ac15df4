/*
 * Mutable pairing of an arbitrary value with a name; the accessors store and return both without
 * checks.
 */
package com.fenrazo.custom;

public class TagHolder {
    private Object value;
    private String name;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
