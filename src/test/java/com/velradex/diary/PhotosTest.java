/*
 * Tests the photo flow under Robolectric with native graphics: picking from the device gallery,
 * previewing picks, copying them into a note, and viewing, zooming and sharing a note's photo,
 * plus sharing saved PDFs. The gallery is the Media provider registered under the MediaStore
 * authority, fed by photo(), which writes a real JPEG into the temporary folder, adds its row and
 * lets the content resolver open its URI as that file. Tests chain the activities by hand: newNote
 * gives the editor, openPicker reads the picker intent the editor started, picker builds that
 * activity, and passResult returns its result to the editor. The editor's copies land in the
 * images folder, which the tests count and decode.
 */
package com.velradex.diary;

import static com.velradex.diary.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velradex.diary.activities.EditNotesActivity;
import com.velradex.diary.activities.ImageCropActivity;
import com.velradex.diary.activities.MainActivity;
import com.velradex.diary.activities.PhotoZoomActivity;
import com.velradex.diary.activities.SavedPDFActivity;
import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.gallery.PhotoSelectionActivity;
import com.velradex.diary.image.PhotoItem;
import com.velradex.diary.image.TouchImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Photos in notes (issue 7): picking, previewing, adding to a note and zooming a note's photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class PhotosTest {

    /** The device's MediaStore images: one row per photo (id, folder name, bucket id), newest first. */
    public static class Media extends ContentProvider {
        /**
         * Shared by every instance and by photo(), and cleared in setUp so each test starts with
         * an empty gallery; each row is {id, folder name, bucket id}.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows come back in the order photo() added them and the sort argument is ignored, so
            // tests add higher ids first to get newest-first order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // Any selection is treated as a bucket filter on args[0]; with no selection every
                // row is returned, which is how the folder list is built.
                if (selection != null && !row[2].equals(args[0]))
                    continue;
                Object[] values = new Object[projection.length];
                // Columns other than bucket name and bucket id all get the id; for row {3,
                // "Trips", "bucket-Trips"} and projection [_ID, BUCKET_DISPLAY_NAME], the cursor
                // row is [3, "Trips"].
                for (int i = 0; i < projection.length; i++)
                    values[i] = projection[i].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? row[1]
                            : projection[i].equals(MediaStore.Images.Media.BUCKET_ID) ? row[2] : row[0];
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only queries are served; the other operations return null or 0.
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * The folder the editor copies picks into; tests list and decode its files to see what a save
     * keeps.
     */
    private File images;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        withoutBackupReminder();
        images = new File(app.getExternalFilesDir(null), "DiaryApp/DiaryAppData/.images");
        Media.rows.clear();
        // Registers Media under the MediaStore authority, so the app's gallery queries reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Granted up front so the picker loads at once; the permission test revokes it first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // ---- helpers ----

    /** A real width x height JPEG in the given folder, with the EXIF orientation given (0: none). */
    private Uri photo(long id, String folder, int width, int height, int orientation) throws Exception {
        // Named by id, so each photo gets its own file;
        // aPickThatCannotBeReadIsLeftOutAndTheUserIsTold relies on this to overwrite photo 2.
        File file = tmp.newFile(id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The tag is written after the JPEG exists, since saveAttributes rewrites the file on
        // disk.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        // The bucket id comes from the folder name, so photos in one folder share a bucket unless
        // a test edits the row.
        Media.rows.add(new Object[]{id, folder, "bucket-" + folder});
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // Every open of the URI gets a new stream on the file, so the app can read a photo more
        // than once; the checked exception is wrapped because the supplier cannot throw it.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    private static Bitmap decode(File file) throws Exception {
        // Reads a copy back as a bitmap so the tests can check its size.
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void settle() throws InterruptedException {
        // A fixed pause after each click so lists, fragments and copies can finish before the test
        // reads them.
        idle(1000);
    }

    private static void click(RecyclerView list, int row, int id) throws InterruptedException {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        settle();
    }

    private static int count(Activity activity, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        // Before the activity sets an adapter the list has none, and that counts as empty.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** MainActivity as the home card starts it, once its notes page has loaded. */
    private static MainActivity loaded(ActivityController<MainActivity> controller) throws Exception {
        // setup runs create, start and resume; the notes page is then waited for before any click.
        MainActivity main = controller.setup().get();
        waitForLoaded(main);
        settle();
        return main;
    }

    /** The editor the notes page's add button starts. */
    private EditNotesActivity newNote() throws Exception {
        MainActivity main = loaded(mainController(0));
        main.findViewById(R.id.fab).performClick();
        settle();
        // The editor is built from the very intent the add button started, so it runs in the mode
        // the list asked for.
        Intent started = startedForResult(main, EditNotesActivity.class).intent;
        EditNotesActivity editor = Robolectric.buildActivity(EditNotesActivity.class, started).setup().get();
        settle();
        return editor;
    }

    /** The picker the editor's gallery button starts (request 13), with its folders loaded. */
    private ShadowActivity.IntentForResult openPicker(EditNotesActivity editor) throws Exception {
        editor.findViewById(R.id.gallery_image_button_layout).performClick();
        settle();
        ShadowActivity.IntentForResult started = startedForResult(editor, PhotoSelectionActivity.class);
        // 13 is the request code the editor uses for the gallery; the picker's result is passed
        // back under this same request.
        assertEquals(13, started.requestCode);
        return started;
    }

    private static PhotoSelectionActivity picker(Intent intent) throws InterruptedException {
        PhotoSelectionActivity picker = Robolectric.buildActivity(PhotoSelectionActivity.class, intent).setup().get();
        // Loading ends either with folders or with the empty-gallery text, so either one ends the
        // wait.
        waitFor(() -> count(picker, R.id.folder_recycler_view) > 0 || picker.findViewById(R.id.text_view_no_gallery_image).isShown());
        settle();
        return picker;
    }

    private static void pick(PhotoSelectionActivity picker, int photo) throws InterruptedException {
        // root_layout is the clickable root of a photo cell in the current folder's grid.
        click(picker.findViewById(R.id.pics_recycler_view), photo, R.id.root_layout);
    }

    private static ArrayList<String> uris(Intent result) {
        ArrayList<String> uris = new ArrayList<>();
        // The picks in result order, as URI strings.
        for (PhotoItem item : result.<PhotoItem>getParcelableArrayListExtra("photo_item_array_list"))
            uris.add(item.getUri());
        return uris;
    }

    // ---- jobs ----

    @Test
    public void job1PickerListsFoldersAndReturnsThePicks() throws Exception {
        // Added in descending id so the gallery lists them newest first: "Trips" with one photo,
        // then "Camera" with two.
        Uri beach = photo(3, "Trips", 40, 30, 0);
        Uri cat = photo(2, "Camera", 40, 30, 0);
        Uri dog = photo(1, "Camera", 40, 30, 0);
        PhotoSelectionActivity picker = picker(openPicker(newNote()).intent);

        RecyclerView folders = picker.findViewById(R.id.folder_recycler_view);
        assertEquals(2, count(picker, R.id.folder_recycler_view));
        assertEquals("Trips", ((TextView) folders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.albumName)).getText());
        // The grid opens on the first folder, so it shows Trips' one photo, and done stays hidden
        // until something is picked.
        assertEquals(1, count(picker, R.id.pics_recycler_view));
        assertFalse(picker.findViewById(R.id.done_image_view).isShown());

        pick(picker, 0);
        // Switching to Camera shows its two photos; picking both gives three picks across two
        // folders.
        click(folders, 1, R.id.folder_card_view);
        assertEquals(2, count(picker, R.id.pics_recycler_view));
        pick(picker, 0);
        pick(picker, 1);
        assertEquals(3, count(picker, R.id.selected_pics_recycler_view));
        assertEquals("3 " + app.getString(R.string.photos_selected), text(picker, R.id.selected_pics_size_text_view));

        // Removing the middle pick drops cat and updates the count text.
        click(picker.findViewById(R.id.selected_pics_recycler_view), 1, R.id.cancel_image_view);
        assertEquals(2, count(picker, R.id.selected_pics_recycler_view));
        assertEquals("2 " + app.getString(R.string.photos_selected), text(picker, R.id.selected_pics_size_text_view));

        picker.findViewById(R.id.done_image_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result lists the picks in the order they were made, without the removed one.
        assertEquals(Arrays.asList(beach.toString(), dog.toString()), uris(shadowOf(picker).getResultIntent()));
        assertFalse(uris(shadowOf(picker).getResultIntent()).contains(cat.toString()));
    }

    @Test
    public void job2TappingAPickOpensThePreviewOnIt() throws Exception {
        Uri first = photo(2, "Camera", 40, 30, 0);
        Uri second = photo(1, "Camera", 40, 30, 0);
        PhotoSelectionActivity picker = picker(openPicker(newNote()).intent);
        pick(picker, 0);
        pick(picker, 1);

        // Tapping the second pick opens the preview on page 1 of 2, and the preview intent lists
        // the picks in pick order.
        click(picker.findViewById(R.id.selected_pics_recycler_view), 1, R.id.root_layout);
        Intent started = started(picker, ImageCropActivity.class);
        ImageCropActivity preview = Robolectric.buildActivity(ImageCropActivity.class, started).setup().get();
        settle();
        ViewPager pager = preview.findViewById(R.id.crop_image_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(preview.findViewById(R.id.touch_image_view) instanceof TouchImageView);
        assertEquals(Arrays.asList(first.toString(), second.toString()), uris(started));
    }

    @Test
    public void thePreviewKeepsItsPhotosAndPageWhenRecreated() throws Exception {
        photo(2, "Camera", 40, 30, 0);
        photo(1, "Camera", 40, 30, 0);
        PhotoSelectionActivity picker = picker(openPicker(newNote()).intent);
        pick(picker, 0);
        pick(picker, 1);
        click(picker.findViewById(R.id.selected_pics_recycler_view), 1, R.id.root_layout);
        ActivityController<ImageCropActivity> controller = Robolectric.buildActivity(ImageCropActivity.class, started(picker, ImageCropActivity.class)).setup();
        ((ViewPager) controller.get().findViewById(R.id.crop_image_view_pager)).setCurrentItem(0);
        // The page is moved to 0 before the recreate; the new instance must still show both photos
        // and stay on page 0.
        controller.recreate();
        settle();
        ViewPager pager = controller.get().findViewById(R.id.crop_image_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void job3PicksAreCopiedUprightIntoTheNoteAndRemovedOnesDeletedOnSave() throws Exception {
        // A 40x20 photo tagged to turn 90 degrees, and a plain one of the same size.
        photo(2, "Camera", 40, 20, ExifInterface.ORIENTATION_ROTATE_90);
        photo(1, "Camera", 40, 20, 0);
        EditNotesActivity editor = newNote();
        // One pick per trip to the picker: copies are named by the clock, which Robolectric holds
        // still between idles.
        for (int trip = 0; trip < 2; trip++) {
            ShadowActivity.IntentForResult started = openPicker(editor);
            PhotoSelectionActivity picker = picker(started.intent);
            // Trip 0 picks the rotated photo, listed first as id 2, and trip 1 picks the plain
            // one.
            pick(picker, trip);
            picker.findViewById(R.id.done_image_view).performClick();
            passResult(picker, editor, started.intent);
            // A fresh final per trip so the lambda can capture it; each trip adds one photo to the
            // strip.
            int added = trip + 1;
            waitFor(() -> count(editor, R.id.gallery_recyclerview) == added);
            settle();
        }
        // the remove mark is drawn above the photo card
        View strip = ((RecyclerView) editor.findViewById(R.id.gallery_recyclerview)).getChildAt(0);
        // A higher Z draws the remove mark over the card.
        assertTrue(strip.findViewById(R.id.cancel_button_layout).getZ() > strip.findViewById(R.id.gallery_image_cardview).getZ());

        File[] copies = images.listFiles();
        assertEquals(2, copies.length);
        // Sorting by name puts the first trip's copy first, since the names follow the clock.
        Arrays.sort(copies);
        Bitmap turned = decode(copies[0]);
        // The rotated photo was copied upright: 40x20 turned a quarter becomes 20 wide and 40
        // high.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertEquals(40, decode(copies[1]).getWidth());

        // Removing photo 0 from the strip keeps its file until the note is saved.
        click(editor.findViewById(R.id.gallery_recyclerview), 0, R.id.cancelButton);
        assertTrue(copies[0].exists());
        ((TextView) editor.findViewById(R.id.message_edit_text)).setText("a day out");
        editor.findViewById(R.id.save_fab).performClick();
        waitFor(editor::isFinishing);
        Item saved = (Item) shadowOf(editor).getResultIntent().getSerializableExtra("latestItem");
        // The saved note lists only the kept copy, and the save deletes the removed one.
        assertEquals(Arrays.asList(copies[1].getAbsolutePath()), saved.getPaths_list());
        assertFalse(copies[0].exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the note sheet's BitmapFactory.decodeFile needs java.io opened to Robolectric in native mode
    public void job4ANotesPhotoOpensFullScreenAndSharesThroughTheFileProvider() throws Exception {
        // The photo sits in the images folder, where the app keeps note photos.
        images.mkdirs();
        File photo = new File(images, "1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Item note = note(1, "beach", "sunny", 0, 1);
        note.getPaths_list().add(photo.getPath());
        saveNotes(note);
        ActivityController<MainActivity> controller = mainController(0);
        MainActivity main = loaded(controller);

        // The row's own photo list; its first photo opens the zoom screen with the note's paths.
        RecyclerView row = ((RecyclerView) main.findViewById(R.id.files_recyclerview)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.gallery_images_recyclerview);
        row.getChildAt(0).findViewById(R.id.gallery_image_cardview).performClick();
        settle();
        Intent zoom = started(main, PhotoZoomActivity.class);
        assertEquals(Arrays.asList(photo.getPath()), zoom.getStringArrayListExtra("array_list"));
        // Walks the main activity back to resumed, as on return from the zoom screen, before the
        // next clicks.
        controller.pause().stop().restart().start().resume();

        // Opens the note sheet and then its photo, which must also start the zoom screen.
        click(main.findViewById(R.id.files_recyclerview), 0, R.id.list_of_files_cardView);
        click(main.findViewById(R.id.imagesRecyclerView), 0, R.id.gallery_image_cardview);
        started(main, PhotoZoomActivity.class);

        // The viewer is built from the first zoom intent.
        PhotoZoomActivity viewer = Robolectric.buildActivity(PhotoZoomActivity.class, zoom).setup().get();
        viewer.findViewById(R.id.share_imageview_layout).performClick();
        settle();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser wrapping an ACTION_SEND whose stream is a content URI from
        // the app's provider, and that URI must open and yield at least one byte.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getString(R.string.provider), shared.getAuthority());
        assertTrue(app.getContentResolver().openInputStream(shared).read() >= 0);

        ImageView zoomed = viewer.findViewById(R.id.galleryImage);
        float fitted = scale(zoomed);
        // Fingers spreading from 100 to 300 pixels apart about the centre must raise the matrix's
        // horizontal scale above its fitted value.
        pinch(zoomed, 100, 300);
        assertTrue(scale(zoomed) > fitted);

        viewer.findViewById(R.id.cancel_imageview_layout).performClick();
        settle();
        assertTrue(viewer.isFinishing());
    }

    private static float scale(ImageView view) {
        // The image matrix's nine values, where MSCALE_X is the horizontal scale.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers about the view's centre, moved apart from one span to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        long start = SystemClock.uptimeMillis();
        // The second finger's down and up carry pointer index 1 in the action's index bits.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        // For a pinch from 100 to 300 the spans are 100, 100, 200, 300, 300, one per event.
        float[] spans = {fromSpan, fromSpan, (fromSpan + toSpan) / 2, toSpan, toSpan};
        for (int i = 0; i < actions.length; i++) {
            // The first event has the first finger alone; each later event has both fingers.
            int fingers = i == 0 ? 1 : 2;
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
            for (int f = 0; f < fingers; f++) {
                properties[f] = new MotionEvent.PointerProperties();
                properties[f].id = f;
                properties[f].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[f] = new MotionEvent.PointerCoords();
                // Fingers sit half a span either side of the centre, so a span of 100 puts them 50
                // left and 50 right.
                coords[f].x = view.getWidth() / 2f + (f == 0 ? -1 : 1) * spans[i] / 2;
                coords[f].y = view.getHeight() / 2f;
            }
            // All events share one down time and are 20 ms apart.
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, actions[i], fingers, properties, coords,
                    0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
    }

    // ---- the rules and error paths the jobs rest on ----

    @Test
    public void pickerStopsAtTenAndDeleteAllStartsTheSelectionAfresh() throws Exception {
        // Two photos; picking the first one eleven times must stop at ten picks and show a
        // snackbar.
        photo(2, "Camera", 40, 30, 0);
        Uri last = photo(1, "Camera", 40, 30, 0);
        PhotoSelectionActivity picker = picker(new Intent(app, PhotoSelectionActivity.class));
        for (int i = 0; i < 11; i++)
            pick(picker, 0);
        assertEquals(10, count(picker, R.id.selected_pics_recycler_view));
        assertEquals(app.getString(R.string.max_10_photos), snackbarText(picker));

        // Delete all empties the picks and hides done, so the next pick makes up the whole result.
        picker.findViewById(R.id.delete_all_photos).performClick();
        settle();
        assertEquals(0, count(picker, R.id.selected_pics_recycler_view));
        assertFalse(picker.findViewById(R.id.done_image_view).isShown());
        pick(picker, 1);
        picker.findViewById(R.id.done_image_view).performClick();
        assertEquals(Arrays.asList(last.toString()), uris(shadowOf(picker).getResultIntent()));
    }

    @Test
    public void pickerWithoutStorageAsksFirstAndShowsTheEmptyTextWithNoPhotos() throws Exception {
        // Without the permission the picker asks first and lists no folders; once it is granted,
        // the empty gallery gives the no-photos text instead of the grid.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoSelectionActivity picker = Robolectric.buildActivity(PhotoSelectionActivity.class).setup().get();
        settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertEquals(0, count(picker, R.id.folder_recycler_view));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Calls the result handler directly, as the system would after the user allows.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> picker.findViewById(R.id.text_view_no_gallery_image).isShown());
        assertFalse(picker.findViewById(R.id.pics_card_view).isShown());
    }

    @Test
    public void aPickThatCannotBeReadIsLeftOutAndTheUserIsTold() throws Exception {
        // The same path photo(2) writes; it is overwritten with non-image bytes after the picker
        // returns, so the editor's copy of that pick fails.
        File broken = new File(tmp.getRoot(), "2.jpg");
        photo(2, "Camera", 40, 30, 0);
        photo(1, "Camera", 40, 30, 0);
        EditNotesActivity editor = newNote();
        ShadowActivity.IntentForResult started = openPicker(editor);
        PhotoSelectionActivity picker = picker(started.intent);
        pick(picker, 0);
        pick(picker, 1);
        picker.findViewById(R.id.done_image_view).performClick();
        Files.write(broken.toPath(), "not a picture".getBytes());
        passResult(picker, editor, started.intent);
        waitFor(() -> count(editor, R.id.gallery_recyclerview) == 1);
        settle();
        // Only the readable pick is copied, and the user is told some pictures might not be added.
        assertEquals(1, images.listFiles().length);
        assertEquals(app.getString(R.string.some_pictures_might_not_be_added), snackbarText(editor));
    }

    @Test
    public void aPhotoAddedToANoteWithoutAPhotoListIsSaved() throws Exception {
        photo(1, "Camera", 40, 20, 0);
        // Built with new Item() and no photo paths set, then opened in the editor's Edit mode.
        Item old = new Item();
        old.setUniqueItemId(7);
        old.setTitle("Old");
        old.setMessage("old text");
        old.setDate("Jan 5, 2022");
        old.setSticker_position(-1);
        EditNotesActivity editor = Robolectric.buildActivity(EditNotesActivity.class,
                new Intent(app, EditNotesActivity.class).putExtra("isFrom", "Edit").putExtra("item", old)).setup().get();
        settle();
        ShadowActivity.IntentForResult started = openPicker(editor);
        PhotoSelectionActivity picker = picker(started.intent);
        pick(picker, 0);
        picker.findViewById(R.id.done_image_view).performClick();
        passResult(picker, editor, started.intent);
        // Waits for the copy on disk, not the strip, before saving.
        waitFor(() -> images.list() != null && images.list().length == 1);
        settle();
        editor.findViewById(R.id.save_fab).performClick();
        waitFor(editor::isFinishing);
        Item saved = (Item) shadowOf(editor).getResultIntent().getSerializableExtra("latestItem");
        // The saved note's photo list holds the one copy.
        assertEquals(Arrays.asList(images.listFiles()[0].getAbsolutePath()), saved.getPaths_list());
    }

    @Test
    public void foldersOfOneNameInTwoPlacesAreListedApart() throws Exception {
        photo(2, "Camera", 40, 30, 0);
        Uri onCard = photo(1, "Camera", 40, 30, 0);
        // Row 1 is photo 1; giving it its own bucket makes a second folder named "Camera".
        Media.rows.get(1)[2] = "bucket-card"; // a Camera folder on a memory card too
        PhotoSelectionActivity picker = picker(new Intent(app, PhotoSelectionActivity.class));
        // Folders are told apart by bucket id, not by name, so both show, and the second holds
        // only onCard.
        assertEquals(2, count(picker, R.id.folder_recycler_view));
        click(picker.findViewById(R.id.folder_recycler_view), 1, R.id.folder_card_view);
        pick(picker, 0);
        picker.findViewById(R.id.done_image_view).performClick();
        assertEquals(Arrays.asList(onCard.toString()), uris(shadowOf(picker).getResultIntent()));
    }

    @Test
    public void savedPdfsShareJustTheSelectedFiles() throws Exception {
        clearFileProviderRoots();
        File dir = new File(app.getExternalFilesDir(null), "DiaryApp/PdfFiles");
        dir.mkdirs();
        for (String name : new String[]{"a.pdf", "b.pdf", "c.pdf"})
            Files.write(new File(dir, name).toPath(), "%PDF-1.4".getBytes());
        SavedPDFActivity saved = Robolectric.buildActivity(SavedPDFActivity.class).setup().get();
        // listed c, b, a: select c and b, then let c go again
        row(saved, R.id.saved_pdf_recycler_view, 0).performLongClick();
        // Once the long click on row 0 starts selecting, plain clicks toggle rows.
        row(saved, R.id.saved_pdf_recycler_view, 1).performClick();
        row(saved, R.id.saved_pdf_recycler_view, 0).performClick();
        // One file is left selected.
        assertEquals("1", text(saved, R.id.delete_count));
        saved.findViewById(R.id.share_pdfs).performClick();
        // Waits for the share to start before reading the started chooser.
        idle(1300);
        Intent send = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The single share carries just b.pdf as its stream.
        assertEquals("b.pdf", send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getLastPathSegment());

        // once the first share is done, a and c are shared together
        row(saved, R.id.saved_pdf_recycler_view, 2).performLongClick();
        // A long click on a and then a click on c; with two files selected, the share intent lists
        // both streams.
        row(saved, R.id.saved_pdf_recycler_view, 0).performClick();
        saved.findViewById(R.id.share_pdfs).performClick();
        idle(300);
        Intent multiple = shadowOf(saved).getNextStartedActivity();
        List<String> names = new ArrayList<>();
        for (Uri uri : multiple.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM))
            names.add(uri.getLastPathSegment());
        // Both files are shared, a before c.
        assertEquals(Arrays.asList("a.pdf", "c.pdf"), names);
    }
}
