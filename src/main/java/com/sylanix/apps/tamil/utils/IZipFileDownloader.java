/*
 * Receives a zip task's outcome: either the files were extracted, or the failure alert was
 * cancelled.
 */
package com.sylanix.apps.tamil.utils;

public interface IZipFileDownloader {

    public void zipFileDownloadCompleted();

    public void zipFileFailed();
}
