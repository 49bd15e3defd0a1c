/*
 * Inflates the preview layout without attaching it to the container and, when the fragment
 * arguments carry a path under PICTURE_URI_EXTRA, loads that image into the layout's one
 * ImageView; otherwise the view is returned empty.
 */
package com.torvalin.cvs_fragments.checklist;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvalin.cvs_fragments.CVSFragment;
import com.torvalin.cvs_fragments.databinding.FragmentPicPreviewBinding;

/**
 * Shows one photo over the whole screen. The argument "com.torvalin.mobilefcc.PICTURE_URI" holds
 * the photo's absolute file path.
 */
public class PicPreviewFragment extends CVSFragment {

    private static final String PICTURE_URI_EXTRA = "com.torvalin.mobilefcc.PICTURE_URI";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentPicPreviewBinding binding = FragmentPicPreviewBinding.inflate(inflater, container, false);
        // Either a missing Bundle or a missing key yields null, and both skip loading.
        String picturePath = getArguments() != null ? getArguments().getString(PICTURE_URI_EXTRA) : null;
        if (picturePath != null) {
            // The parsed path has no scheme, so setImageURI reads it as a plain file path.
            binding.picPreview.setImageURI(Uri.parse(picturePath));
        }
        return binding.getRoot();
    }
}
