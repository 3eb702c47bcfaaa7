/*
 * Receives ZipExtractorTask's calls on the main thread: progress after each entry, then one final
 * result.
 */
package org.cocos2dx.lua;

public interface IZipExtractorCallback {
    void onProgress(int max, int progress);

    void onFinish(Boolean result);
}
