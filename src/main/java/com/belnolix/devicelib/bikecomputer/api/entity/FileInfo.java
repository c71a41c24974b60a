/*
 * Holds one device file's name and its size in kilobytes, set either through the two-argument
 * constructor or through the no-argument constructor followed by the setters;
 * GetFitFileDataCallback.onGotFileNameList delivers lists of these.
 */
package com.belnolix.devicelib.bikecomputer.api.entity;

/**
 * 文件名信息
 */
public class FileInfo {

    /**
     * 文件大小
     */
    private int fileSizeInKBytes;

    /**
     * 文件名
     */
    private String fileName;


    /**
     * Leaves the size at 0 and the name null until the setters run.
     */
    public FileInfo() {
    }

    public FileInfo(int fileSizeInKBytes, String fileName) {
        this.fileSizeInKBytes = fileSizeInKBytes;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * 获取整形类型的文件大小，单位(KB)
     */
    public int getFileSizeInKBytes() {
        return fileSizeInKBytes;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSizeInKBytes(int fileSizeInKBytes) {
        this.fileSizeInKBytes = fileSizeInKBytes;
    }

    @Override
    public String toString() {
        // Wraps the name in single quotes; a null name prints as null.
        return "FileInfo{" +
                "fileSizeInKBytes=" + fileSizeInKBytes +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
