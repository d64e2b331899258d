// Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: only the members this app
// calls, written from its calls (not the library's code).
package com.jph.takephoto.model;

/**
 * One taken picture: the file the app should use.
 */
public class TImage {
    private String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
