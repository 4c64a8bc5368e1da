// Stand-in for the host framework's class: calls an attribute's getter by reflection.
package io.quavomex.utils;

public class ClassUtils {

    public static Object invokeGetterMethod(Object object, String attrName) throws Exception {
        String getter = "get" + org.apache.commons.lang3.StringUtils.capitalize(attrName);
        return object.getClass().getMethod(getter).invoke(object);
    }
}
