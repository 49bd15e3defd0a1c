/*
 * Runs a PhotoDocumentationFragment subclass in TestHostActivity with a fake camera registered,
 * and checks how photos are taken, deleted, confirmed and discarded. setUp starts each test from a
 * prefilled title, a comment and one existing empty photo file in the app's pictures directory.
 * Taking a picture goes through the camera intent's FileProvider output, and its result is
 * processed on AsyncTask's executor before onPictureTaken is called, so tests poll the main looper
 * with idleUntil. Other tests cover the preview child fragment, the confirm event sent through the
 * activity's ViewModel, a capture pending across recreation or cancelled, an image that cannot be
 * decoded, and the take-picture button limit.
 */
package com.torvalin.cvs_fragments.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.torvalin.cvs_fragments.TestHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APhotoDocumentationFragmentTest {

    public static class PhotoDoc extends APhotoDocumentationFragment {
        /**
         * Static so that a fragment recreated with the activity sees the same prefilled info;
         * setUp replaces it before every test.
         */
        static DocumentationInfo prefilled;
        DocumentationInfo confirmed;
        DocumentationInfo discarded;
        /**
         * Path passed to onPictureTaken; stays null until the processed photo is handed back.
         */
        String taken;

        @Override
        protected boolean isTakePictureEnabled() {
            return true;
        }

        @Override
        protected boolean showTakePictureButton() {
            return true;
        }

        @Override
        protected DocumentationInfo getPrefilledDocumentationInfo() {
            return prefilled;
        }

        @Override
        protected boolean showConfirmationButton() {
            return true;
        }

        @Override
        protected void onConfirmChanges(DocumentationInfo documentationInfo) {
            confirmed = documentationInfo;
        }

        @Override
        protected void onDiscardChanges(DocumentationInfo documentationInfo) {
            discarded = documentationInfo;
        }

        @Override
        protected void onPictureTaken(String imagePath) {
            taken = imagePath;
        }
    }

    private ActivityController<TestHostActivity> controller;
    private File pictures;
    private File oldPhoto;

    @Before
    public void setUp() throws IOException {
        // FileProvider caches each authority's roots for the process; every test has its own files dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Registers a camera activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category,
        // which implicit intents need in order to resolve, so the fragment finds a camera to
        // start.
        controller = Robolectric.buildActivity(TestHostActivity.class).setup();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(controller.get().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(controller.get().getPackageManager()).addIntentFilterForActivity(camera, capture);
        // App-specific external pictures directory; new photos are expected to land here, and
        // tests count its files.
        pictures = controller.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        oldPhoto = new File(pictures, "old.jpg");
        // An empty file is enough to stand for an earlier photo; tests check it is never deleted.
        new FileOutputStream(oldPhoto).close();
        PhotoDoc.prefilled = new APhotoDocumentationFragment.DocumentationInfo();
        PhotoDoc.prefilled.setTitle("Tyres");
        PhotoDoc.prefilled.setComment("worn");
        PhotoDoc.prefilled.getPhotoDirs().add(oldPhoto.getAbsolutePath());
    }

    private PhotoDoc show() {
        PhotoDoc fragment = new PhotoDoc();
        controller.get().show(fragment);
        // Applies the binding's pending data so the title and comment views are filled before they
        // are read.
        fragment.binding.executePendingBindings();
        return fragment;
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, running main-thread work
        // each time so results posted from background threads get delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Clicks the take-picture button, lets the camera write a file and returns the camera's result. */
    private File takePicture(PhotoDoc fragment) throws Exception {
        fragment.binding.takePicBtn.performClick();
        Intent cameraIntent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The output Uri comes from FileProvider; its last path segment is the file name inside
        // the pictures directory.
        Uri output = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.torvalin.mobilechat.provider", output.getAuthority());
        File photo = new File(pictures, output.getLastPathSegment());
        // The file exists before the camera is started, so the fragment creates it when it
        // launches the capture.
        assertTrue(photo.exists());
        shadowOf(controller.get()).receiveResult(cameraIntent, Activity.RESULT_OK, null);
        return photo;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the dialog button posts before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoJoinsIsDeletedAndConfirmHandsBackTheEdits() throws Exception {
        PhotoDoc fragment = show();
        assertEquals("Tyres", fragment.binding.title.getText().toString());
        assertEquals("worn", fragment.binding.explanationInput.getText().toString());

        File photo = takePicture(fragment);
        idleUntil(() -> fragment.taken != null);
        assertEquals(photo.getAbsolutePath(), fragment.taken);

        // The new photo's delete button, then "yes".
        fragment.binding.picGalery.getAdapter().getView(1, null, fragment.binding.picGalery)
                .findViewById(com.torvalin.cvs_fragments.R.id.delete_pic).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete removes the file from disk, not only from the gallery.
        assertFalse(photo.exists());

        File second = takePicture(fragment);
        idleUntil(() -> second.getAbsolutePath().equals(fragment.taken));
        fragment.binding.explanationInput.setText("tyre worn, replace");
        fragment.binding.confirmBtn.performClick();

        assertEquals("tyre worn, replace", fragment.confirmed.getComment());
        // The confirmed list holds the original photo and the second one in order; the deleted
        // photo is gone.
        assertEquals(Arrays.asList(oldPhoto.getAbsolutePath(), second.getAbsolutePath()), fragment.confirmed.getPhotoDirs());
        assertTrue(oldPhoto.exists());
    }

    @Test
    public void backWithChangesOffersDiscardWhichDropsNewPhotos() throws Exception {
        PhotoDoc fragment = show();
        File photo = takePicture(fragment);
        idleUntil(() -> fragment.taken != null);

        // Back with unsaved photos shows a dialog rather than leaving at once.
        controller.get().onBackPressed();
        // The negative button discards: photos taken in this session are deleted and the prefilled
        // info is handed back unchanged.
        answer(DialogInterface.BUTTON_NEGATIVE);

        assertFalse(photo.exists());
        assertTrue(oldPhoto.exists());
        assertEquals(Arrays.asList(oldPhoto.getAbsolutePath()), fragment.discarded.getPhotoDirs());
        assertEquals("worn", fragment.discarded.getComment());
    }

    @Test
    public void previewOpensOnAPhotoAndBackClosesIt() {
        PhotoDoc fragment = show();
        // Clicking the first gallery item opens a preview child fragment in the placeholder.
        fragment.binding.picGalery.performItemClick(null, 0, 0);
        fragment.getChildFragmentManager().executePendingTransactions();
        assertNotNull(fragment.getChildFragmentManager().findFragmentById(com.torvalin.cvs_fragments.R.id.photo_documentation_fragment_placeholder));

        // Back is used up by closing the preview, so the activity keeps running.
        controller.get().onBackPressed();
        fragment.getChildFragmentManager().executePendingTransactions();
        assertNull(fragment.getChildFragmentManager().findFragmentById(com.torvalin.cvs_fragments.R.id.photo_documentation_fragment_placeholder));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void hostEventConfirmsOnce() {
        PhotoDoc fragment = show();
        // Scoped to the activity, so the host and the fragment share one instance.
        APhotoDocumentationFragment.PhotoDocumentationEventViewModel events =
                new ViewModelProvider(controller.get()).get(APhotoDocumentationFragment.PhotoDocumentationEventViewModel.class);
        events.sendEvent(APhotoDocumentationFragment.PhotoDocumentationEventViewModel.PhotoDocAction.ON_CLICK_CONFIRM);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("worn", fragment.confirmed.getComment());
        // The action is reset to null once handled, so it does not confirm a second time.
        assertNull(events.getPhotoDocAction());
    }

    @Test
    public void cameraResultAfterRecreationAndCancelledCapture() throws Exception {
        PhotoDoc fragment = show();
        fragment.binding.takePicBtn.performClick();
        // The capture started before recreation must still complete on the recreated fragment.
        controller.recreate();
        PhotoDoc recreated = (PhotoDoc) controller.get().getSupportFragmentManager().findFragmentByTag("shown");
        // Result delivered directly with request code 100; the recreated fragment still knows
        // which file it was writing.
        recreated.onActivityResult(100, Activity.RESULT_OK, null);
        idleUntil(() -> recreated.taken != null);
        assertTrue(new File(recreated.taken).exists());

        recreated.binding.takePicBtn.performClick();
        // Three files: old.jpg, the photo from before recreation and the empty file created for
        // this new capture.
        assertEquals(3, pictures.listFiles().length);
        recreated.onActivityResult(100, Activity.RESULT_CANCELED, null);
        // Cancelling deletes the file created for the capture, leaving two.
        assertEquals(2, pictures.listFiles().length);
    }

    @Test
    public void photoThatCannotBeDecodedIsKeptAsTaken() throws Exception {
        PhotoDoc fragment = show();
        fragment.binding.takePicBtn.performClick();
        Intent cameraIntent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        File photo = new File(pictures, ((Uri) cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        // Bytes that are not an image, so decoding fails while the photo is processed.
        Files.write(photo.toPath(), "raw".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(controller.get()).receiveResult(cameraIntent, Activity.RESULT_OK, null);
        // AsyncTask.execute runs one task at a time, so this one ends after the photo's processing.
        CountDownLatch processed = new CountDownLatch(1);
        AsyncTask.execute(processed::countDown);
        assertTrue(processed.await(10, TimeUnit.SECONDS));
        // Robolectric's decoder for the preview fails on data it cannot read.
        ShadowBitmapFactory.setAllowInvalidImageData(true);

        idleUntil(() -> fragment.taken != null);
        // The undecodable photo is still reported under its own path, and its bytes are left as
        // they were.
        assertEquals(photo.getAbsolutePath(), fragment.taken);
        assertEquals("raw", new String(Files.readAllBytes(photo.toPath())));
    }

    @Test
    public void takePictureIsDisabledAtThreePhotos() {
        // With old.jpg plus three more paths prefilled, the take-picture button starts disabled.
        PhotoDoc.prefilled.getPhotoDirs().addAll(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg"));
        assertFalse(show().binding.takePicBtn.isEnabled());
    }
}
