package altenor.obfuscated.util;

import android.text.TextUtils;

import java.io.File;

/**
 * 把目录里的文章路径转成本地文件路径
 */
public class PathResolver {

    /**
     * 拉取目录时文章文件的存放目录，相对路径在其中查找
     */
    private static File baseDir;

    public static void setBaseDir(File dir) {
        baseDir = dir;
    }

    /**
     * Accepts an absolute file path, a file:// URI, or a path relative to the base directory.
     * Returns null when the path is empty, relative with no base directory set, or names no
     * existing file.
     */
    public static String resolvePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("file://")) {
            // Only the scheme is removed; percent-escapes in the rest are not decoded.
            path = path.substring("file://".length());
        }
        File file = new File(path);
        // A relative path stays relative when no base directory is set, and the next check then
        // rejects it.
        if (!file.isAbsolute() && baseDir != null) {
            file = new File(baseDir, path);
        }
        if (!file.isAbsolute() || !file.isFile()) {
            return null;
        }
        return file.getPath();
    }
}
