package io.welbetia.cute;

import java.io.IOException;

import javax.tools.FileObject;

/**
 * Matches a file written by the compilation.
 */
public interface GeneratedFileObjectMatcher {

    /**
     * @param fileObject the file written by the compilation
     * @return true when the file matches
     * @throws IOException when the file cannot be read
     */
    boolean check(FileObject fileObject) throws IOException;
}
