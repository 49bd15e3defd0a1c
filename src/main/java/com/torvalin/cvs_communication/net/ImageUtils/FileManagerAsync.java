/*
 * Writes a byte array to a file inside an app-private "images" directory, on an AsyncTask worker
 * thread. Callers build a task with the data, a name and an extension, plus an optional
 * SaveListener, and then execute it. All the work happens in doInBackground, which returns
 * nothing, so onPostExecute has nothing to do. When a listener is set, it hears saved() after the
 * stream is closed, or error() on an IOException, and both calls run on the worker thread.
 */
package com.torvalin.cvs_communication.net.ImageUtils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class FileManagerAsync extends AsyncTask<Void, Void, Void> {

    private final static String TAG = "FileManagerAsync";
    private Context mContext;
    private byte[] mData;
    /**
     * Joined with no separator to form the file name, so the extension must carry its own dot:
     * "scan" and ".png" give "scan.png".
     */
    private String mFileName, mFileExt;
    private SaveListener mListener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public FileManagerAsync(Context context, byte[] data, String fileName, String fileExt) {
        mContext = context;
        mData = data;
        mFileName = fileName;
        mFileExt = fileExt;
        mListener = null;
    }

    public FileManagerAsync(Context context, byte[] data, String fileName, String fileExt, SaveListener listener){
        mContext = context;
        mData = data;
        mFileName = fileName;
        mFileExt = fileExt;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Timber.e("FileManagerAsync doInBackground");
        try {
            // getDir returns a directory private to the app and creates it when absent.
            File cacheDir = mContext.getDir("images", Context.MODE_PRIVATE);
            Timber.e(TAG, "File path on save: " + cacheDir.getAbsolutePath());
            if (cacheDir.exists())
                cacheDir.mkdirs();

            File file = new File(cacheDir, mFileName + mFileExt);

            Timber.e("File path on save: " + file.getAbsolutePath());

            // Any earlier file with the same name is removed first, so a repeated save replaces
            // the old content.
            if (file.exists()) {
                file.delete();
            }

            // Try-with-resources closes the stream before the listener is told, so saved() is only
            // reached once the write has completed and the stream is closed.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(mData);
            }
            if (mListener!=null){
                mListener.saved();
            }
        } catch (IOException ignored) {
            // Only an IOException reaches error(). Both callbacks run on the background thread,
            // not the main thread.
            if (mListener!=null){
                mListener.error();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }

    public interface SaveListener{
        void saved();
        void error();
    }
}
