/*
 * Lets the user edit a documentation record (a comment and photo files) on a working copy, then
 * either writes the copy back to the original or throws it away. onCreate gets the original from
 * the subclass and clones it, or restores the edited copy from saved state, and the layout is
 * bound to that copy. A capture starts a camera activity with a FileProvider URI for a new file.
 * onActivityResult re-encodes that file in the background and appends its path to the copy. Photo
 * files are deleted lazily: confirming removes files dropped from the original list, and
 * discarding removes files that only the copy holds. A view model scoped to the host activity lets
 * other components trigger confirm or capture.
 */
package com.torvalin.cvs_fragments.checklist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.torvalin.cvs_fragments.ActionLiveData;
import com.torvalin.cvs_fragments.CVSFragment;
import com.torvalin.cvs_fragments.R;
import com.torvalin.cvs_fragments.databinding.PhotoDocumentationBinding;
import com.torvalin.cvs_utils.CvsUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

import static org.apache.commons.collections4.CollectionUtils.isEmpty;
import static org.apache.commons.collections4.CollectionUtils.removeAll;

public abstract class APhotoDocumentationFragment extends CVSFragment {

    /**
     * Bundle key under which onSaveInstanceState stores the edited copy and onCreate reads it
     * back.
     */
    public static final String EDITED_DOCUMENTATION_INFO_EXTRA = "com.torvalin.cvs_fragments.checklist.EDITED_DOCUMENTATION_INFO";
    /**
     * Argument key for an optional camera Intent that onTakePictureClick clones in place of the
     * system capture action.
     */
    public static final String CUSTOM_CAMERA_INTENT_EXTRA = "com.torvalin.cvs_fragments.checklist.CUSTOM_CAMERA_INTENT";
    /**
     * Argument key that overrides isTakePictureEnabled(); when false, the gallery and the capture
     * button are hidden.
     */
    public static final String TAKE_PICTURE_ENABLED_EXTRA = "com.torvalin.cvs_fragments.checklist.TAKE_PICTURE_ENABLED";
    /**
     * Saved-state key for imageFilePath, so a capture result that arrives after recreation still
     * finds its file.
     */
    private static final String IMAGE_FILE_PATH_EXTRA = "com.torvalin.cvs_fragments.checklist.IMAGE_FILE_PATH";

    // CONSTANTS
    private static final int MAX_PHOTOS = 3;
    /**
     * Matched in onActivityResult to recognise the capture started by onTakePictureClick.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 100;

    protected PhotoDocumentationBinding binding;
    /**
     * Original record from the subclass. It changes only in onConfirmChanges, and its photo list
     * decides which files a delete may remove at once.
     */
    private DocumentationInfo documentationInfo;
    /**
     * Working copy the layout shows; edits collect here until they are confirmed or discarded.
     */
    private DocumentationInfo documentationInfoCopy;

    /**
     * Absolute path of the file made for the latest capture; createImageFile sets it and
     * onActivityResult reads it.
     */
    private String imageFilePath;
    private Intent customCameraIntent;

    /**
     * Starts with the subclass's answer when the instance is built; onCreate may replace it with
     * the argument value.
     */
    protected boolean isTakePictureEnabled = isTakePictureEnabled();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            customCameraIntent = arguments.getParcelable(CUSTOM_CAMERA_INTENT_EXTRA);
            isTakePictureEnabled = arguments.getBoolean(TAKE_PICTURE_ENABLED_EXTRA, isTakePictureEnabled());
        }
        documentationInfo = getPrefilledDocumentationInfo();
        // On first creation the original is cloned. After recreation the saved copy carries the
        // unconfirmed edits, with a fresh clone as fallback when none was saved.
        if (savedInstanceState == null) {
            documentationInfoCopy = DocumentationInfo.from(documentationInfo);
        } else {
            documentationInfoCopy = savedInstanceState.getParcelable(EDITED_DOCUMENTATION_INFO_EXTRA);
            // The camera app may have been open while this fragment was recreated.
            imageFilePath = savedInstanceState.getString(IMAGE_FILE_PATH_EXTRA);
            if (documentationInfoCopy == null) {
                documentationInfoCopy = DocumentationInfo.from(documentationInfo);
            }
        }
        // Scoped to the host activity, so code outside this fragment can fire confirm or capture;
        // null is passed for the view, which neither handler reads.
        PhotoDocumentationEventViewModel eventViewModel = new ViewModelProvider(getHostActivity()).get(PhotoDocumentationEventViewModel.class);
        eventViewModel.photoDocAction.observe(this, photoDocAction -> {
            if (photoDocAction != null) {
                switch (photoDocAction) {
                    case ON_CLICK_CONFIRM:
                        onConfirmClick(null);
                        break;
                    case ON_CLICK_TAKE_PICTURE:
                        onTakePictureClick(null);
                        break;
                }
            }
        });
    }

    @Override
    public void onPauseFragment() {
        // Hides the keyboard before the base pause handling runs.
        CvsUtils.Keyboard.hideKeyboardForField(binding.explanationInput);
        super.onPauseFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EDITED_DOCUMENTATION_INFO_EXTRA, documentationInfoCopy);
        outState.putString(IMAGE_FILE_PATH_EXTRA, imageFilePath);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PhotoDocumentationBinding.inflate(inflater, container, false);

        // The layout sees the working copy, not the original, and gets this fragment as its
        // handler.
        binding.setDocumentationInfo(documentationInfoCopy);
        binding.setHandler(this);

        // The icon comes from the original record; the view is checked for null since the binding
        // may not contain it.
        if (documentationInfo != null && binding.faultLevelIcon != null) {
            binding.faultLevelIcon.setImageResource(documentationInfo.getIcon());
        }
        binding.confirmBtn.setVisibility(showConfirmationButton() ? View.VISIBLE : View.INVISIBLE);
        // The capture button needs both the subclass flag and the enabled flag; INVISIBLE keeps
        // its layout space.
        binding.takePicBtn.setVisibility(showTakePictureButton() && isTakePictureEnabled ? View.VISIBLE : View.INVISIBLE);

        binding.picGalery.setVisibility(isTakePictureEnabled ? View.VISIBLE : View.INVISIBLE);
        // Applies the photo limit to the button for a restored copy as well.
        enforceMaxPhotosNumberRestriction();
        adaptSoftInputModeForOrientation();

        return binding.getRoot();
    }

    @Override
    public boolean onBackPressed() {
        // An unchanged copy returns false so the back press is handled elsewhere; a null and an
        // empty photo list compare equal here. Otherwise the dialog decides, and true consumes the
        // press.
        if (documentationInfoCopy.equals(documentationInfo)) {
            return false;
        }
        // The negative button discards and the positive button confirms; cancelling only closes
        // the dialog, leaving the edits in place.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.checklist_discard_changes)
                .setMessage(R.string.checklist_discard_changes_are_you_sure)
                .setCancelable(true)
                .setNegativeButton(R.string.checklist_discard_changes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        onDiscardChanges();
                    }
                }).setPositiveButton(R.string.checklist_confirm_changes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onConfirmChanges();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).show();

        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter receives the copy's list object itself, which later code mutates before
        // calling notifyDataSetChanged.
        binding.picGalery.setAdapter(new VehicleFaultInfoPicPreviewAdapter(documentationInfoCopy.getPhotoDirs(), this));
        binding.picGalery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the last photo yield null. With two photos, position 2 gives
                // null, which onPictureClick treats as an empty slot.
                String photoDir = (documentationInfoCopy.getPhotoDirs().size() - 1 >= position) ? documentationInfoCopy.getPhotoDirs().get(position) : null;
                onPictureClick(position, photoDir, view);
            }
        });
    }

    protected abstract boolean isTakePictureEnabled();

    /**
     * Resizes the window for the keyboard in landscape and pans it in portrait; any failure, such
     * as no attached activity, is only logged.
     */
    protected void adaptSoftInputModeForOrientation() {
        try {
            if (isInLandscapeMode()) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    protected void onPictureClick(int position, String photoDir, View view) {
        // An empty slot starts a capture only when no separate capture button is shown and capture
        // is enabled.
        if (TextUtils.isEmpty(photoDir)) {
            if (!showTakePictureButton() && isTakePictureEnabled) {
                onTakePictureClick(null);
            }
        } else {
            // A photo opens a preview as a child fragment over the placeholder, added to the back
            // stack so that back closes it.
            Bundle bundle = new Bundle();
            bundle.putString("com.torvalin.mobilefcc.PICTURE_URI", photoDir);
            PicPreviewFragment picPreviewFragment = new PicPreviewFragment();
            picPreviewFragment.setArguments(bundle);
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right)
                    .add(R.id.photo_documentation_fragment_placeholder, picPreviewFragment)
                    .addToBackStack(PicPreviewFragment.class.getName())
                    .commit();
        }
    }

    protected abstract boolean showTakePictureButton();

    protected abstract DocumentationInfo getPrefilledDocumentationInfo();

    protected abstract boolean showConfirmationButton();

    protected abstract void onConfirmChanges(DocumentationInfo documentationInfo);

    protected abstract void onDiscardChanges(DocumentationInfo documentationInfo);

    public void onTakePictureClick(View view) {
        // Copies the custom Intent so that adding EXTRA_OUTPUT never alters the stored template.
        Intent takePictureIntent = customCameraIntent != null ? new Intent(customCameraIntent) : new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no activity can handle the Intent, nothing happens.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An EXTRA_OUTPUT already on a custom Intent only chooses the directory; it is
                // replaced below by a FileProvider URI.
                photoFile = createImageFile((Uri) takePictureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            } catch (IOException e) {
                Timber.e(e);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus ".provider"; passing this URI lets the
                // camera app write into the new file.
                Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // If file creation failed, no activity is started.
                startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
            }
        }
    }

    /**
     * Hook that runs on the UI thread after a new path has been added and the gallery refreshed.
     */
    protected void onPictureTaken(String imagePath) {
        //Do nothing by default.
    }

    public void onDeletePicClick(int position) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_picture)
                .setMessage(R.string.delete_picture_are_you_sure)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The path is removed from the copy first. A path absent from the original was
                // captured in this session, so its file is deleted now. A path still in the
                // original keeps its file, so a discard can bring it back, and deleteOldPictures
                // removes it on confirm.
                String photoDir = documentationInfoCopy.getPhotoDirs().remove(position);
                if (!documentationInfo.getPhotoDirs().contains(photoDir)) {
                    if (new File(photoDir).delete()) {
                        ((VehicleFaultInfoPicPreviewAdapter) binding.picGalery.getAdapter()).notifyDataSetChanged();
                        enforceMaxPhotosNumberRestriction();
                    } else {
                        // On a failed delete the path is already gone from the copy.
                        Snackbar.make(binding.getRoot(), R.string.delete_picture_failed, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    ((VehicleFaultInfoPicPreviewAdapter) binding.picGalery.getAdapter()).notifyDataSetChanged();
                    enforceMaxPhotosNumberRestriction();
                }
                dialog.dismiss();
            }
        }).show();
    }

    private File createImageFile(Uri uri) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A custom output URI redirects the directory: its path is used directly, or its parent
        // when that path names an existing file.
        if (uri != null) {
            storageDir = new File(uri.getPath());
            if (storageDir.isFile()) {
                storageDir = storageDir.getParentFile();
            }
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Stored as a side effect so onActivityResult and saved state know which file the camera
        // was told to fill.
        imageFilePath = image.getAbsolutePath();
        return image;
    }

    private void enforceMaxPhotosNumberRestriction() {
        // Disabled from MAX_PHOTOS (3) on. Any smaller count, including empty, enables the
        // button.
        if (!isEmpty(documentationInfoCopy.getPhotoDirs()) && documentationInfoCopy.getPhotoDirs().size() >= MAX_PHOTOS) {
            binding.takePicBtn.setEnabled(false);
        } else {
            binding.takePicBtn.setEnabled(true);
        }
    }

    public void onConfirmClick(View view) {
        onConfirmChanges();
    }

    /**
     * The order matters. Old files are found by comparing the original list with the copy, and
     * apply erases that difference by giving the original a copy of the copy's list.
     */
    protected void onConfirmChanges() {
        deleteOldPictures();
        documentationInfo.apply(documentationInfoCopy);
        onConfirmChanges(documentationInfo);
    }

    /**
     * Removes only files new to this session, then hands the untouched original to the subclass.
     */
    protected void onDiscardChanges() {
        discardNewPictures();
        onDiscardChanges(documentationInfo);
    }

    /**
     * Deletes files the original listed but the copy no longer does. With original [a, b] and copy
     * [b, c], only a is deleted; delete results are ignored.
     */
    protected void deleteOldPictures() {
        if (!isEmpty(documentationInfo.getPhotoDirs())) {
            for (String photoDir : documentationInfo.getPhotoDirs()) {
                if (!documentationInfoCopy.getPhotoDirs().contains(photoDir)) {
                    new File(photoDir).delete();
                }
            }
        }
    }

    protected void discardNewPictures() {
        if (!isEmpty(documentationInfoCopy.getPhotoDirs())) {
            // With an empty original, every path in the copy is deleted.
            Collection<String> photoDirsToDelete = documentationInfoCopy.getPhotoDirs();
            if (!isEmpty(documentationInfo.getPhotoDirs())) {
                // removeAll returns a new collection, leaving the copy unchanged. With copy [b, c]
                // and original [a, b] it gives [c], so only c is deleted.
                photoDirsToDelete = removeAll(documentationInfoCopy.getPhotoDirs(), documentationInfo.getPhotoDirs());
            }
            if (!isEmpty(photoDirsToDelete)) {
                for (String photoDir : photoDirsToDelete) {
                    new File(photoDir).delete();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code identifies the capture; on success the stored path is handed to
        // processTakenPicture.
        if (requestCode == REQUEST_CAPTURE_IMAGE && Activity.RESULT_OK == resultCode) {
            processTakenPicture(imageFilePath);
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && imageFilePath != null) {
            // No photo was taken: drop the empty file made for it.
            new File(imageFilePath).delete();
        }
    }

    /**
     * The parameter shadows the field, so the path in use stays fixed even if a later capture
     * resets the field. The work runs on AsyncTask's shared executor, and each view update is
     * posted back to the UI thread.
     */
    private void processTakenPicture(final String imageFilePath) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VehicleFaultInfoPicPreviewAdapter) binding.picGalery.getAdapter()).setProgressSpinner(true);
                    }
                });

                // BitmapFactory returns null for a file it cannot decode, such as an empty one.
                Bitmap bm = BitmapFactory.decodeFile(imageFilePath);
                try {
                    // Re-encodes the photo as JPEG at quality 70 over the same file. The decode
                    // finishes before the stream truncates the file. A photo that cannot be
                    // decoded is kept as the camera wrote it, since opening the stream empties it.
                    if (bm != null) {
                        try (FileOutputStream out = new FileOutputStream(imageFilePath)) {
                            bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                } finally {
                    // Runs in finally, so the path is added to the list even when compression
                    // fails or is skipped.
                    runOnUiThread(() -> {
                        // The path is added on the UI thread, where the adapter reads the list,
                        // and before the limit check so the new count disables the button at
                        // three.
                        documentationInfoCopy.getPhotoDirs().add(imageFilePath);
                        enforceMaxPhotosNumberRestriction();
                        ((VehicleFaultInfoPicPreviewAdapter) binding.picGalery.getAdapter()).notifyDataSetChanged();
                        ((VehicleFaultInfoPicPreviewAdapter) binding.picGalery.getAdapter()).setProgressSpinner(false);
                        onPictureTaken(imageFilePath);
                    });
                }
            }
        });
    }

    /**
     * Editable record holding an id, a comment, photo paths, display texts and an icon resource
     * id. It is Parcelable so the working copy can go into saved state.
     */
    public static class DocumentationInfo implements Parcelable {

        private String id;
        private String comment;

        /**
         * Can become null through the setter or a parcel; getPhotoDirs then replaces it with an
         * empty list.
         */
        private List<String> photoDirs = new ArrayList<>();

        private String topExtraDetails;
        private String title;
        private String subTitle;
        private String inputHint;
        private int icon;

        public DocumentationInfo(){}

        /**
         * Fields must be read in exactly the order writeToParcel writes them.
         */
        protected DocumentationInfo(Parcel in) {
            id = in.readString();
            comment = in.readString();
            photoDirs = in.createStringArrayList();
            topExtraDetails = in.readString();
            title = in.readString();
            subTitle = in.readString();
            inputHint = in.readString();
            icon = in.readInt();
        }

        private DocumentationInfo(DocumentationInfo other){
            apply(other);
        }

        /**
         * Copies every field but gives this record its own ArrayList, so adds and removes on one
         * record never appear in the other; a null list becomes empty. The outer fragment also
         * calls it, which Java allows for a nested class's private members.
         */
        private void apply(DocumentationInfo other) {
            id = other.id;
            comment = other.comment;
            photoDirs = other.photoDirs != null ? new ArrayList<>(other.photoDirs) : new ArrayList<>();
            topExtraDetails = other.topExtraDetails;
            title = other.title;
            subTitle = other.subTitle;
            inputHint = other.inputHint;
            icon = other.icon;
        }

        /**
         * Returns null for null input instead of an empty record.
         */
        public static DocumentationInfo from(DocumentationInfo other) {
            if(other == null){
                return null;
            }
            return new DocumentationInfo(other);
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        /**
         * Never returns null, so callers can add and remove paths directly.
         */
        public List<String> getPhotoDirs() {
            if (photoDirs == null) {
                photoDirs = new ArrayList<>();
            }
            return photoDirs;
        }

        public void setPhotoDirs(List<String> photoDirs) {
            this.photoDirs = photoDirs;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTopExtraDetails() {
            return topExtraDetails;
        }

        public void setTopExtraDetails(String topExtraDetails) {
            this.topExtraDetails = topExtraDetails;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getInputHint() {
            return inputHint;
        }

        public void setInputHint(String inputHint) {
            this.inputHint = inputHint;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DocumentationInfo that = (DocumentationInfo) o;
            // A null and an empty photo list count as equal; otherwise the lists must match
            // element by element, in order.
            return icon == that.icon && Objects.equals(id, that.id) && Objects.equals(comment, that.comment) && (isEmpty(photoDirs) && isEmpty(that.photoDirs) || Objects.deepEquals(photoDirs, that.photoDirs)) && Objects.equals(topExtraDetails, that.topExtraDetails) && Objects.equals(title, that.title) && Objects.equals(inputHint, that.inputHint) && Objects.equals(subTitle, that.subTitle);
        }

        @Override
        public int hashCode() {
            // Only the id is hashed; records that are equal by equals share an id, so the hash
            // stays consistent with equals.
            return Objects.hash(id);
        }

        /**
         * Rebuilds records from parcels through the Parcel constructor.
         */
        public static final Creator<DocumentationInfo> CREATOR = new Creator<DocumentationInfo>() {
            @Override
            public DocumentationInfo createFromParcel(Parcel in) {
                return new DocumentationInfo(in);
            }

            @Override
            public DocumentationInfo[] newArray(int size) {
                return new DocumentationInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(comment);
            // A null list is written as a marker that createStringArrayList reads back as null,
            // which the getter covers.
            dest.writeStringList(photoDirs);
            dest.writeString(topExtraDetails);
            dest.writeString(title);
            dest.writeString(subTitle);
            dest.writeString(inputHint);
            dest.writeInt(icon);
        }
    }

    /**
     * Carries UI commands from any component in the host activity to the fragment that observes it
     * in onCreate.
     */
    public static class PhotoDocumentationEventViewModel extends ViewModel {
        private final ActionLiveData<PhotoDocAction> photoDocAction = new ActionLiveData<>();

        public void sendEvent(PhotoDocAction photoDocAction) {
            // postValue may be called from any thread; the observer runs on the main thread.
            this.photoDocAction.postValue(photoDocAction);
        }

        public PhotoDocAction getPhotoDocAction() {
            return photoDocAction.getValue();
        }

        public enum PhotoDocAction {
            ON_CLICK_CONFIRM,
            ON_CLICK_TAKE_PICTURE
        }
    }
}
