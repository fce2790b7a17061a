package com.tortetec.Bean;

import com.tortetec.util.Util;

/**
 * A file on the camera: its name, its download URL and its path on the camera's card.
 */
public class MediaFile {
    private String name;
    private String url;
    private String path;

    public MediaFile(String name, String url, String path) {
        this.name = name;
        this.url = url;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /** Path on the camera's card, as the delete command takes it. */
    public String getPath() {
        return path;
    }

    /** Where a download of this file lands: the photo folder for "JPG" names, else the movie one. */
    public String getFilePath() {
        return (name.contains("JPG") ? Util.local_photo_path : Util.local_movie_path) + "/" + name;
    }
}
