// Stand-in for TakePhoto's TImage: one taken or picked image, by its original file path.
package com.jph.takephoto.model;

/**
 * Holds only the original path, unlike the library's TImage, which also carries a compressed path
 * and the image's source.
 */
public class TImage {

    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
