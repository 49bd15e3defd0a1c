/*
 * Displays a local file named by EXTRA_FILE_PATH and picks a viewer from EXTRA_MIME_TYPE, or from
 * the path's extension when that extra is empty. onCreate sets up the binding and title, then
 * prepareView shows an image, a PDF view from the pdfviewer library or a scrolling text view. For
 * an unsupported type, a missing file or a read error it falls back to the "no file" view through
 * onInvalidFile. onPageChanged keeps pageNumber and writes "name page / count" into the title,
 * both for PDF page changes and once for images.
 */
package com.torvalin.mobilechat.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.databinding.DataBindingUtil;

import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.databinding.ActivityDocumentPreviewBinding;
import com.torvalin.mobilechat.views.TopNavigationView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import timber.log.Timber;

public class DocumentPreviewActivity extends AbstractActivity implements
        OnPageChangeListener, OnRenderListener {
    public final static boolean D = false;
    private static final String TAG = DocumentPreviewActivity.class.getName();

    public static final String EXTRA_FILE_PATH = "com.torvalin.mobilechat.FILENAME";
    public static final String EXTRA_FILE_DISPLAY_NAME = "com.torvalin.mobilechat.EXTRA_DISPLAY_FILE_NAME";
    public static final String EXTRA_MIME_TYPE = "com.torvalin.mobilechat.MIMETYPE";

    private ActivityDocumentPreviewBinding dataBinding;

    private String filePath;
    private File previewFile;
    private String mimeType;
    private String fileDisplayName;

    /**
     * Zero-based page last reported to onPageChanged; it is used as the default page when the PDF
     * is loaded.
     */
    private Integer pageNumber = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarGradiant(DocumentPreviewActivity.this);

        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        mimeType = getIntent().getStringExtra(EXTRA_MIME_TYPE);
        fileDisplayName = getIntent().getStringExtra(EXTRA_FILE_DISPLAY_NAME);

        // For example a path ending in "report.pdf" yields the extension "pdf" and the type
        // "application/pdf"; an unknown extension leaves mimeType null, which ends in the
        // unsupported branch.
        if (TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(filePath)) {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePath);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }

        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_document_preview);
        dataBinding.setHandler(this);

        dataBinding.topNavigationView.setMode(TopNavigationView.BACK);
        dataBinding.topNavigationView.setListener(new TopNavigationView.ClickListener() {
            @Override
            public void itemClicked(int type) {
                switch (type) {
                    case TopNavigationView.CLICKED_BACK:
                        finish();
                        break;
                }
            }
        });

        // The display name wins over the file name as title, and for images and PDFs onPageChanged
        // replaces the title afterwards.
        if (fileDisplayName != null) {
            dataBinding.topNavigationView.setTitle(fileDisplayName);
        }

        if (!TextUtils.isEmpty(filePath)) {
            previewFile = new File(filePath);
            if (fileDisplayName == null) {
                dataBinding.topNavigationView.setTitle(previewFile.getName());
            }

            prepareView();
        } else {
            onInvalidFile();
        }
    }

    public void prepareView() {
        // The file's existence is checked here as well, so prepareView stays correct when it is
        // called on its own.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            onInvalidFile();
        } else if ("image/jpeg".equals(mimeType) || "image/png".equals(mimeType)) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            dataBinding.previewImagePreview.setImageBitmap(bitmap);

            dataBinding.previewNoFile.setVisibility(View.GONE);
            dataBinding.previewImagePreview.setVisibility(View.VISIBLE);

            // An image counts as a single page, so the title becomes "name 1 / 1".
            onPageChanged(0, 1);
        } else if ("application/pdf".equals(mimeType)) {
            // The PDF opens at pageNumber with annotations, a scroll handle and 10 as the spacing
            // value; page changes and rendering call back into this activity.
            dataBinding.previewPdfView.fromFile(previewFile)
                    .defaultPage(pageNumber)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10)
                    .onRender(this)
                    .load();

            dataBinding.previewNoFile.setVisibility(View.GONE);
            dataBinding.previewPdfView.setVisibility(View.VISIBLE);
        } else if (mimeType != null && mimeType.startsWith("text/")) {
            try {
                FileInputStream fileInputStream = new FileInputStream(previewFile);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(fileInputStream));
                StringBuilder out = new StringBuilder();
                String line;
                // Each line gets a trailing "\n", so the shown text always ends with a newline
                // even if the file does not.
                while ((line = reader.readLine()) != null) {
                    out.append(line).append("\n");
                }
                reader.close();

                dataBinding.previewTxtFileView.setText(out.toString());

                dataBinding.previewNoFile.setVisibility(View.GONE);
                dataBinding.previewTxtFileView.setVisibility(View.VISIBLE);

                dataBinding.previewTxtFileView.setMovementMethod(new ScrollingMovementMethod());
            } catch (Exception e) {
                Timber.e(e);
                onInvalidFile();
            }
        } else {
            Timber.e("image viewer: unsupported mimetype");
            onInvalidFile();
        }
    }

    private void onInvalidFile() {
        // The file name becomes the title when the file exists; an empty title leaves the header as it is.
        dataBinding.topNavigationView.setTitle(previewFile != null && previewFile.exists() ? previewFile.getName() : "");
        dataBinding.previewNoFile.setVisibility(View.VISIBLE);
        dataBinding.previewImagePreview.setVisibility(View.GONE);
        dataBinding.previewPdfView.setVisibility(View.GONE);
    }

    /**
     * page is zero-based and shown plus one; for example page 2 of 5 in "doc.pdf" gives the title
     * "doc.pdf 3 / 5".
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        dataBinding.topNavigationView.setTitle(String.format("%s %s / %s", previewFile.getName(), page + 1, pageCount));
    }

    @Override
    public void onInitiallyRendered(int nbPages) {
    }

    /**
     * This screen registers no socket listener.
     */
    @Override
    public void setSocketListener() {

    }
}
