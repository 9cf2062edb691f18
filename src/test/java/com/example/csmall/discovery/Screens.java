package com.example.csmall.discovery;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.example.csmall.Activity.Task.MyTaskInfoActivity;
import com.example.csmall.R;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.testutil.Ui;
import com.google.gson.JsonObject;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import stub.server.Account;
import stub.server.TaskApi;

/** Small helpers of the discovery/community/task tests. */
final class Screens {

    private Screens() {
    }

    /**
     * Drops the app's login manager after a test: it keeps the first Application it saw, whose
     * preferences a later test's logout would clear instead of its own.
     */
    static void forgetLoginManager() {
        ReflectionHelpers.setStaticField(LoginManager.class, "sLoginManager", null);
    }

    /** A picture file (40x30 PNG), as the gallery or the camera leaves one (in a folder that exists). */
    static File picture(File file) throws IOException {
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Taps a photo control and picks the album in the chooser; the picker returns these pictures.
     * Answers the picker's intent.
     */
    static Intent fromAlbum(Activity screen, int control, String... names) throws IOException {
        screen.findViewById(control).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<String>();
        for (String name : names) {
            paths.add(picture(new File(screen.getCacheDir(), name)).getPath());
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        return pick;
    }

    /** Taps a photo control and picks the camera, which writes a picture where it was asked to. */
    static File fromCamera(Activity screen, int control) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mediaStore();
        screen.findViewById(control).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        File shot = picture(new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        return shot;
    }

    /**
     * The device's media store, as far as a camera intent needs it: Android turns a file:// output
     * of ACTION_IMAGE_CAPTURE into the media store's uri for that file ("scan_file"); this one
     * keeps the file uri, so the camera writes to the file the app named.
     */
    private static void mediaStore() {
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

    /** No dialog shown so far (the loading one included) is still showing. */
    static void assertNoDialogShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
    }

    /** Types into a box and presses the keyboard's action key. */
    static void type(Activity screen, int input, String text, int action) {
        EditText box = screen.findViewById(input);
        box.setText(text);
        box.onEditorAction(action);
    }

    /** An open task (in the hall) with two pictures and this many places. */
    static JsonObject openTask(Account publisher, String title, String places) {
        JsonObject task = TaskApi.newTask(publisher, title, title + "的要求", "60", 7);
        TaskApi.pictures(task, "http://app.shop.example/upload/a.jpg", "http://app.shop.example/upload/b.jpg");
        task.addProperty("zy_task_number", places);
        task.addProperty("zy_task_statue", "2");
        return task;
    }

    /** One of my task lists (part 1 released, 2 taken), as MyTaskAllActivity opens it. */
    static MyTaskInfoActivity myTasks(String type, String part) {
        Intent intent = new Intent().putExtra("type", type).putExtra("part", part)
                .setClassName("com.example.csmall", MyTaskInfoActivity.class.getName());
        return Ui.open(MyTaskInfoActivity.class, intent);
    }
}
