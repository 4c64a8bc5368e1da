// Stand-in for the host framework's class: hands on to commons-lang3.
package io.quavomex.utils;

public class ExceptionUtils {

    public static Throwable getRootCause(Throwable throwable) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getRootCause(throwable);
    }
}
