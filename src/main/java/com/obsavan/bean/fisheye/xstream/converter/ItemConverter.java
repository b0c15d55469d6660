/*
 * Lets XStream read and write an Item as one plain string, built with the Item String constructor
 * and read back with getValue.
 */
package com.obsavan.bean.fisheye.xstream.converter;

import com.obsavan.bean.fisheye.xstream.Item;
import com.thoughtworks.xstream.converters.SingleValueConverter;

public class ItemConverter implements SingleValueConverter {

    @Override
    public boolean canConvert(Class type) {
        // Matches the exact class, so subclasses of Item are not accepted here.
        return type.equals(Item.class);
    }

    @Override
    public Object fromString(String value) {
        return new Item(value);
    }

    @Override
    public String toString(Object obj) {
        return ((Item)obj).getValue();
    }

}
