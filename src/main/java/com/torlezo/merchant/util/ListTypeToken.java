/*
 * Describes the type List<T> for a given element class at runtime, so an API that accepts a
 * java.lang.reflect.Type can be asked to build a List of that class.
 */
package com.torlezo.merchant.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ListTypeToken<T> implements ParameterizedType {

    private Class<T> type;

    public ListTypeToken(Class<T> type) {
        this.type = type;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{type};
    }

    @Override
    public Type getOwnerType() {
        // Null because List is a top-level type with no owner.
        return null;
    }

    @Override
    public Type getRawType() {
        return List.class;
    }
}
