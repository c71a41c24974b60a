package com.belnolix.devicelib.base.protocol.entity;

/**
 * Describes a file by name, name length and size in kilobytes as named. fileNameLength is stored
 * as given and is never computed from fileName, so whoever fills it must keep the two consistent.
 */
public class FileInfo {

    /** 文件名长度 */
    private int fileNameLength;
    /** 文件大小 */
    private int fileSizeInKBytes;
    /** 文件名 */
    private String fileName;

    public FileInfo() {
    }

    /**
     * No validation: a negative size, or a length that does not match fileName.length(), is kept
     * as passed.
     */
    public FileInfo(int fileNameLength, int fileSizeInKBytes, String fileName) {
        this.fileNameLength = fileNameLength;
        this.fileSizeInKBytes = fileSizeInKBytes;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileNameLength() {
        return fileNameLength;
    }

    public int getFileSizeInKBytes() {
        return fileSizeInKBytes;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileNameLength(int fileNameLength) {
        this.fileNameLength = fileNameLength;
    }

    public void setFileSizeInKBytes(int fileSizeInKBytes) {
        this.fileSizeInKBytes = fileSizeInKBytes;
    }

    @Override
    public String toString() {
        // The name is quoted, so a null fileName prints as 'null'.
        return "FileInfo{" +
                "fileNameLength=" + fileNameLength +
                ", fileSizeInKBytes=" + fileSizeInKBytes +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
