/*
 * Keeps up to five objects for one request by storing a map from slot number to object as a single
 * attribute on the Controller. Each public set and get pair works on a fixed slot from 1 to 5
 * through the two private methods. A value set in one step of the request can then be read by a
 * later step that gets the same Controller.
 */
package com.soltetor.core.util;

import com.jfinal.core.Controller;

import java.util.HashMap;
import java.util.Map;

/**
 * Controller请求周期内的对象共享
 *
 */
public abstract class ReqObjPoolKit {

    /**
     * Attribute name under which the whole slot map is kept; all five slots live in this one
     * attribute.
     */
    private static final String objectStoreKey = "___objectPool___";

    private static void setObject(Controller c, Object obj, Integer index) {
        Map<Integer, Object> map = c.getAttr(objectStoreKey);

        // The map is created on the first set. Writing the attribute back each time makes a newly
        // created map visible. Setting a slot that already holds an object replaces that object.
        if (map == null) map = new HashMap<Integer, Object>();
        map.put(index, obj);
        c.setAttr(objectStoreKey, map);
    }

    @SuppressWarnings("unchecked")
    private static <T> T getObject(Controller c, Integer index) {
        Map<Integer, Object> map = c.getAttr(objectStoreKey);

        if(map == null)
            return null;

        // Unchecked cast to the type the caller assigns to, so a wrong type fails with
        // ClassCastException at the caller. A missing map or an empty slot gives null.
        return (T) map.get(index);
    }

    public static void setObject(Controller c, Object obj) {
        setObject(c, obj, 1);
    }

    public static <T> T getObject(Controller c) {
        return getObject(c, 1);
    }

    public static void setObject2(Controller c, Object obj) {
        setObject(c, obj, 2);
    }

    public static <T> T getObject2(Controller c) {
        return getObject(c, 2);
    }

    public static void setObject3(Controller c, Object obj) {
        setObject(c, obj, 3);
    }

    public static <T> T getObject3(Controller c) {
        return getObject(c, 3);
    }

    public static void setObject4(Controller c, Object obj) {
        setObject(c, obj, 4);
    }

    public static <T> T getObject4(Controller c) {
        return getObject(c, 4);
    }

    public static void setObject5(Controller c, Object obj) {
        setObject(c, obj, 5);
    }

    public static <T> T getObject5(Controller c) {
        return getObject(c, 5);
    }

}
