/*
 * doInBackground runs on a worker thread and publishes (max, done) after every entry. AsyncTask
 * hands these values and the final result to onProgressUpdate and onPostExecute on the main
 * thread, which pass them to mCallback. An entry that already exists is kept unless mReplaceAll is
 * set, yet it is still counted.
 */
package org.cocos2dx.lua;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the zip in under the folder out, reporting entries done of all entries, and finishes
 * with true, or false when the zip can't be read or written out.
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Boolean> {
    private final File mInput;
    private final File mOutput;
    private final boolean mReplaceAll;
    private final IZipExtractorCallback mCallback;

    public ZipExtractorTask(String in, String out, boolean replaceAll, IZipExtractorCallback callback) {
        mInput = new File(in);
        mOutput = new File(out);
        mReplaceAll = replaceAll;
        mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try (ZipFile zip = new ZipFile(mInput)) {
            // Counts directory entries too, matching the loop's steps: the tests' two-file zip
            // reports 1 of 2, then 2 of 2.
            int max = zip.size();
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(mOutput, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (mReplaceAll || !file.exists()) {
                    // Zips may list a file without its folder entry, as the tests' zips do.
                    file.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry)) {
                        // REPLACE_EXISTING lets mReplaceAll overwrite; without it an existing file
                        // would throw and fail the whole task.
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                publishProgress(max, ++done);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mCallback.onProgress(values[0], values[1]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mCallback.onFinish(result);
    }
}
