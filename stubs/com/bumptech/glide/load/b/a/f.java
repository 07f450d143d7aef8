// Stand-in for the image loader's LRU bitmap pool, capped in bytes.
package com.bumptech.glide.load.b.a;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Iterator;
import java.util.LinkedList;

public class f implements c_2 {

    private final LinkedList<Bitmap> bitmaps = new LinkedList<>();
    private final int maxBytes;
    private int bytes;

    public f(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public synchronized Bitmap a(int width, int height, Bitmap.Config config) {
        for (Iterator<Bitmap> it = bitmaps.descendingIterator(); it.hasNext(); ) {
            Bitmap bitmap = it.next();
            // Only an exact match is reused; on newer Android the library also reconfigures a
            // larger bitmap.
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                it.remove();
                bytes -= bitmap.getByteCount();
                bitmap.eraseColor(Color.TRANSPARENT);
                return bitmap;
            }
        }
        return null;
    }

    @Override
    public synchronized void put(Bitmap bitmap) {
        if (!bitmap.isMutable() || bitmap.getByteCount() > maxBytes) {
            return;
        }
        bitmaps.add(bitmap);
        bytes += bitmap.getByteCount();
        while (bytes > maxBytes) {
            bytes -= bitmaps.removeFirst().getByteCount();
        }
    }

    @Override
    public synchronized void clear() {
        bitmaps.clear();
        bytes = 0;
    }
}
