/*
 * Holds one MMS attachment row: its part URI, content type, thread, date and subject, a display
 * filename derived from the name and type, a soft-cached thumbnail, and the row holder last bound
 * to it. MMSAdapter creates it, reads it in getView and fills the bitmap from its loader thread.
 */
package com.ralririx.android.mmsextract;

import android.graphics.Bitmap;
import android.net.Uri;

import java.lang.ref.SoftReference;

public class MMSItem {
    private int position;
    private String name;
    private String filename;
    private String type = "";
    private Uri uri;
    private Object tag;
    private long threadid;
    private long date;
    private String subject;
    /**
     * Soft, so the garbage collector may drop thumbnails under memory pressure. getBitmap then
     * returns null and getView queues the image again.
     */
    private SoftReference<Bitmap> bitmap;

    public MMSItem(int position, String name, String type, Uri uri, long threadid, long date, String subject) {
        this.position = position;
        // setType must run before setName, because setName reads type to derive an extension.
        setType(type);
        this.uri = uri;
        setName(name);
        bitmap = new SoftReference<Bitmap>(null);
        this.date = date;
        this.subject = subject;
        this.threadid = threadid;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * A null type is ignored, keeping the initial empty string, so type is never null.
     */
    public void setType(String type) {
        if (type != null) {
            this.type = type;
        }
    }

    public void setName(String name) {
        this.filename = name;
        if (filename == null || "".equals(filename)) {
            filename = "untitled";
        }
        // Derive an extension from the content type if there is none
        if (filename.indexOf(".") == -1) {
            // For example, a null name with type image/jpeg gives untitled.jpeg. A name that
            // already contains a dot, or a type with no slash, is left unchanged.
            if (type != null) {
                int i = type.indexOf("/");
                if (i != -1) {
                    filename = filename + ".";
                    filename = filename + type.substring(i + 1);
                }
            }
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = new SoftReference<Bitmap>(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap.get();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public long getDate() {
        return date;
    }

    public String getSubject() {
        return subject;
    }

    public long getThreadid() {
        return threadid;
    }
}
