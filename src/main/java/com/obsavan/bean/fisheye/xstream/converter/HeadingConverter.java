/*
 * Lets XStream read and write a Heading as one plain string, built with the Heading String
 * constructor and read back with getValue.
 */
package com.obsavan.bean.fisheye.xstream.converter;

import com.obsavan.bean.fisheye.xstream.Heading;
import com.thoughtworks.xstream.converters.SingleValueConverter;

public class HeadingConverter implements SingleValueConverter {

    @Override
    public boolean canConvert(Class type) {
        // Matches the exact class, so subclasses of Heading are not accepted here.
        return type.equals(Heading.class);
    }

    @Override
    public Object fromString(String value) {
        return new Heading(value);
    }

    @Override
    public String toString(Object obj) {
        return ((Heading)obj).getValue();
    }

}
