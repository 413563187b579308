package com.raltetor.px.common.utility;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class FileUtility
{
    private FileUtility() { }

    /**
     * @param base a folder, absolute or relative to the working folder
     * @param path a path, absolute or relative to the working folder
     * @return path relative to base, both made absolute and normalised;
     *         empty when they are the same
     */
    public static String getRelativePath(String base, String path)
    {
        // Example: base "lib" and path "lib/sub/a.txt" give "sub/a.txt". A path outside base gives
        // ".." steps.
        Path from = Paths.get(base).toAbsolutePath().normalize();
        return from.relativize(Paths.get(path).toAbsolutePath().normalize()).toString();
    }
}
