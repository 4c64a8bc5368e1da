// Stand-in for the host framework's class: hands on to commons-io.
package io.quavomex.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public class FileUtils {

    public static String readFileToString(File file, Charset charset) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToString(file, charset);
    }
}
