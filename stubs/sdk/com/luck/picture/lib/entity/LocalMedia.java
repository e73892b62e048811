// Stand-in for PictureSelector 2.x's LocalMedia: one picked file, with its cropped and compressed copies.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;
    private String cutPath;
    private String compressPath;
    private String pictureType;
    private int position;
    private boolean cut;
    private boolean compressed;

    public LocalMedia() {
    }

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public String getPictureType() { return pictureType; }

    public int getPosition() { return position; }

    public void setPosition(int position) { this.position = position; }

    public boolean isCut() { return cut; }

    public String getCutPath() { return cutPath; }

    /**
     * Here a non-null path also sets isCut, and setCompressPath sets isCompressed the same way;
     * the library sets both flags through their own setters.
     */
    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
        cut = cutPath != null;
    }

    public boolean isCompressed() { return compressed; }

    public String getCompressPath() { return compressPath; }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
        compressed = compressPath != null;
    }
}
