/*
 * Wraps one Value id, set in the constructor and replaceable, even with null, by setId.
 */
package com.obsavan.bean.crucible.xstream;

import com.obsavan.bean.xstream.Value;

public class PermaId {
    private Value id;

    public PermaId(Value id) {
        this.id = id;
    }

    public Value getId() {
        return id;
    }

    public void setId(Value id) {
        this.id = id;
    }
}
