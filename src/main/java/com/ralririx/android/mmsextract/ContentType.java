/*
 * Sorts MIME type strings by their top-level prefix; matching is case-sensitive, so "IMAGE/PNG" is
 * not an image, and a null type throws NullPointerException.
 */
package com.ralririx.android.mmsextract;

/**
 * Kinds of MMS part by MIME type, such as "image/jpeg".
 */
public class ContentType {
    public static boolean isImageType(String type) {
        return type.startsWith("image/");
    }

    public static boolean isAudioType(String type) {
        return type.startsWith("audio/");
    }

    public static boolean isVideoType(String type) {
        return type.startsWith("video/");
    }
}
