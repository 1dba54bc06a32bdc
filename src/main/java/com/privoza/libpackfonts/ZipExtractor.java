/*
 * Unpacks a ZIP archive into a folder after checking that every entry resolves inside that folder.
 */
package com.privoza.libpackfonts;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;

/**
 * Tool extract zip files
 */
public class ZipExtractor {

    /**
     * Extract to folder
     * @param zipFile - zip file to extract
     * @param folderToSave - folder to save
     */
    public static void unzip(String zipFile, String folderToSave) {
        try {
            ZipFile zipFile2 = new ZipFile(zipFile);
            // A ZipException, including a rejected entry, is only printed here, so the caller gets
            // no sign that extraction failed.
            extractInsideFolder(zipFile2, folderToSave);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths against the folder plus a separator before calling extractAll, so
     * one bad entry stops the whole extraction.
     */
    private static void extractInsideFolder(ZipFile zip, String folder) throws ZipException {
        try {
            File base = new File(folder).getCanonicalFile();
            String basePrefix = base.getPath() + File.separator;
            for (Object item : zip.getFileHeaders()) {
                String name = ((FileHeader) item).getFileName();
                File target = new File(base, name).getCanonicalFile();
                if (!target.equals(base) && !target.getPath().startsWith(basePrefix)) {
                    throw new ZipException("Entry outside target folder: " + name);
                }
            }
        } catch (IOException e) {
            throw new ZipException(e);
        }
        zip.extractAll(folder);
    }
}
