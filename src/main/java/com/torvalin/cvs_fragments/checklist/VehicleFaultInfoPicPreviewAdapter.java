/*
 * Supplies cells for a photo strip from a list of image URI strings, always at least three cells.
 * Cells past the photo list are empty placeholders without a delete button. A delete tap passes
 * the cell's position to the fragment's onDeletePicClick. setProgressSpinner marks the first empty
 * cell as loading, and getView shows a spinner there until a photo fills that position.
 */
package com.torvalin.cvs_fragments.checklist;

import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvalin.cvs_fragments.R;
import com.torvalin.cvs_fragments.databinding.FaultInfoPicItemBinding;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class VehicleFaultInfoPicPreviewAdapter extends BaseAdapter {
    private APhotoDocumentationFragment photoDocumentationFragment;
    private List<String> photosDir;
    /**
     * Loading flags keyed by cell position. getView clears a flag once its cell is drawn without a
     * spinner.
     */
    private final SparseBooleanArray progressSpinnerStates = new SparseBooleanArray();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View actualView;
        ViewHolder viewHolder;

        // A new cell stores its binding holder as the view tag, so a recycled convertView can
        // reuse it without inflating again.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            FaultInfoPicItemBinding binding = FaultInfoPicItemBinding.inflate(inflater, parent, false);
            viewHolder = new ViewHolder(binding);

            actualView = binding.getRoot();
            actualView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            actualView = convertView;
        }
        // Set on every bind: a recycled cell may now stand at another position.
        viewHolder.binding.deletePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDocumentationFragment.onDeletePicClick(position);
            }
        });

        ImageView photoPreview = viewHolder.binding.smallPicPreview;
        Uri picUri = null;
        // Only positions inside the photo list get an image. With 1 photo, cells 1 and 2 stay
        // empty.
        if (photosDir != null && photosDir.size() - 1 >= position) {
            picUri = Uri.parse(photosDir.get(position));
        }
        if (picUri != null) {
            photoPreview.setImageURI(picUri);
            viewHolder.binding.deletePic.setVisibility(View.VISIBLE);
        } else {
            photoPreview.setImageBitmap(null);
            viewHolder.binding.deletePic.setVisibility(View.GONE);
        }

        // The spinner shows only while the flag is set and the cell has no photo. Otherwise the
        // flag is reset, so a filled cell never shows the spinner again.
        boolean shouldShowSpinner = progressSpinnerStates.get(position) && picUri == null;
        if (shouldShowSpinner) {
            viewHolder.binding.progressCircular.setVisibility(View.VISIBLE);
            viewHolder.binding.smallPicPreview.setBackground(null);
        } else {
            viewHolder.binding.progressCircular.setVisibility(View.INVISIBLE);
            progressSpinnerStates.put(position, false);
            viewHolder.binding.smallPicPreview.setBackgroundResource(R.drawable.take_picture_placeholder_bg);
        }

        return actualView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public VehicleFaultInfoPicPreviewAdapter(List<String> photosDir, APhotoDocumentationFragment photoDocumentationFragment) {
        this.photosDir = photosDir;
        this.photoDocumentationFragment = photoDocumentationFragment;
    }


    @Override
    public int getCount() {
        // With 1 photo there are 3 cells; with 5 photos there are 5.
        return photosDir != null ?
                Math.max(photosDir.size(), 3) : 3;
    }

    @Override
    public Object getItem(int position) {
        return photosDir.get(position);
    }

    protected void setProgressSpinner(boolean showSpinner) {
        // The index equals the photo count, which is the first empty cell: with 2 photos it is
        // cell 2. A null or empty list gives cell 0.
        int lastPositionIndex = CollectionUtils.isEmpty(photosDir) ? 0 : photosDir.size();
        progressSpinnerStates.put(lastPositionIndex, showSpinner);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private final FaultInfoPicItemBinding binding;

        private ViewHolder(FaultInfoPicItemBinding binding) {
            this.binding = binding;
        }
    }
}
