package com.tortetec.Bean;

/**
 * One movie size the camera offers: its size ("1920x1080"), frame rate ("30") and the index the
 * camera knows it by.
 */
public class VideoInfoBean {
    private String size;
    private String frameRate;
    private String index;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return index + ":" + size + " " + frameRate + "P";
    }
}
