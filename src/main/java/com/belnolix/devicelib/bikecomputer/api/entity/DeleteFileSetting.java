/*
 * Holds one delete request: a ride-record file name plus two independent flags, one to delete the
 * file itself and one to delete the linked shift data. It is a plain mutable holder with getters,
 * setters and a readable toString, and applies no rules of its own.
 */
package com.belnolix.devicelib.bikecomputer.api.entity;

/**
 * 删除文件的类型设置包装
 */
public class DeleteFileSetting {

    /**
     * 行车记录文件名称
     */
    private String fileName;

    /**
     * 是否需要删除关联班次数据
     */
    private boolean deleteHistory = false;

    /**
     * 是否需要删除行车记录文件
     */
    private boolean deleteFile;

    /**
     * Leaves fileName null and both flags false, so nothing is marked for deletion until a setter
     * is called.
     */
    public DeleteFileSetting() {
    }

    public DeleteFileSetting(String fileName, boolean deleteHistory, boolean deleteFile) {
        this.fileName = fileName;
        this.deleteHistory = deleteHistory;
        this.deleteFile = deleteFile;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isDeleteHistory() {
        return deleteHistory;
    }

    public void setDeleteHistory(boolean deleteHistory) {
        this.deleteHistory = deleteHistory;
    }

    public boolean isDeleteFile() {
        return deleteFile;
    }

    public void setDeleteFile(boolean deleteFile) {
        this.deleteFile = deleteFile;
    }

    @Override
    public String toString() {
        // The label printed here differs from the class name, so search logs for this label rather
        // than the class name.
        return "FileToDeleteSetting{" +
                "fileName='" + fileName + '\'' +
                ", deleteHistory=" + deleteHistory +
                ", deleteFile=" + deleteFile +
                '}';
    }
}
