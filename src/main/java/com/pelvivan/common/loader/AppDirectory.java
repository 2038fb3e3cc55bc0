package com.pelvivan.common.loader;

import java.io.File;
import java.net.URL;

import com.pelvivan.common.utils.TextUtils;

/**
 *  Utility class to resolve the application installation directory.
 *
 *
 */
public final class AppDirectory {
    /**
     * Resolve the application installation directory.
     * Returns the directory of the jar or class path that the class represented
     * by <code>clazz</code> parameter is loaded from, ending with a file separator.
     * Returned path is already URL-decoded.
     */
    public static String getAppDirectory(Class clazz) {
        return TextUtils.urlDecode(resolveDirectory(clazz));
    }


    /**
     *  Resolve the application installation directory.
     *  Returns the directory of the jar or class path that the class represented
     *  by <code>clazz</code> parameter is loaded from, ending with a file separator.
     */
    private static String resolveDirectory(Class clazz) {
        //try to get directory relative to location of the .jar file containing <code>clazz</code>
        URL url = clazz.getResource("");
        if ((url != null) && url.getProtocol().equalsIgnoreCase("jar")) {
            String surl = url.getPath();
            //trim the part relative to root of compressed URI of the jar
            int i = surl.lastIndexOf('!');
            if ((i >= 0) && (i < surl.length())) {
                surl = surl.substring(0, i);
            }
            i = surl.indexOf('/');
            if ((i > 0) && (i < surl.length())) {
                //trim the leading protocol part
                surl = surl.substring(i);
            }
            File file = new File(surl);
            file = file.getAbsoluteFile();
            String dir = file.getParent();
            if (dir != null) {
                return dir + File.separator;
            }
        }
        //try to get directory relative to location of class file defining <code>clazz</code>
        url = clazz.getResource("/");
        if ((url != null) && !url.getProtocol().equalsIgnoreCase("jar")) {
            File file = new File(url.getPath());
            return file.getAbsolutePath() + File.separator;
        }
        //try to get current directory
        return new File(".").getAbsoluteFile().getParent() + File.separator;
    }
}
