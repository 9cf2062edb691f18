package com.example.csmall.discovery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Small helpers of the discovery/community/task tests. */
final class Screens {

    private Screens() {
    }

    /** A picture file (40x30 PNG), as the gallery or the camera leaves one (in a folder that exists). */
    static File picture(File file) throws IOException {
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * The device's media store, as far as a camera intent needs it: Android turns a file:// output
     * of ACTION_IMAGE_CAPTURE into the media store's uri for that file ("scan_file"); this one
     * keeps the file uri, so the camera writes to the file the app named.
     */
    static void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    public static final class MediaStoreStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The list's own adapter, without the header/footer wrapper. */
    static Adapter adapter(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row view the list's adapter makes for a position. */
    static View row(AdapterView<?> list, int position) {
        return adapter(list).getView(position, null, list);
    }

    /** What a pull from the end of a pull-to-refresh list does: load the next page. */
    @SuppressWarnings("unchecked")
    static <T extends View> void pullUp(PullToRefreshBase<T> list) {
        PullToRefreshBase.OnRefreshListener2<T> listener = ReflectionHelpers.getField(list, "mOnRefreshListener2");
        listener.onPullUpToRefresh(list);
    }
}
