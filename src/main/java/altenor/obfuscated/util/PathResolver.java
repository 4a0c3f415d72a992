package altenor.obfuscated.util;

import android.text.TextUtils;

import java.io.File;

/**
 * 把目录里的文章路径转成本地文件路径
 */
public class PathResolver {

    /**
     * Accepts an absolute file path or a file:// URI. Returns null when the path is empty,
     * relative, or names no existing file.
     */
    public static String resolvePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        if (!file.isAbsolute() || !file.isFile()) {
            return null;
        }
        return file.getPath();
    }
}
