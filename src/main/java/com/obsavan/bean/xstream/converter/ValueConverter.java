/*
 * Lets XStream read and write a Value as one plain string, built with the Value String constructor
 * and read back with getValue.
 */
package com.obsavan.bean.xstream.converter;

import com.obsavan.bean.xstream.Value;
import com.thoughtworks.xstream.converters.SingleValueConverter;

public class ValueConverter implements SingleValueConverter {

    @Override
    public boolean canConvert(Class type) {
        // Matches the exact class, so subclasses of Value are not accepted here.
        return type.equals(Value.class);
    }

    @Override
    public Object fromString(String value) {
        return new Value(value);
    }

    @Override
    public String toString(Object obj) {
        return ((Value)obj).getValue();
    }

}
