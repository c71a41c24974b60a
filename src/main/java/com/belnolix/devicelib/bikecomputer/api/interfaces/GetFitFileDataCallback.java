package com.belnolix.devicelib.bikecomputer.api.interfaces;

import com.belnolix.devicelib.bikecomputer.api.entity.FileInfo;

import java.util.List;

/**
 * 获取文件数据的回调。
 */
public interface GetFitFileDataCallback {

    /**
     * 获取文件列表。
     * @param fileList 文件列表
     */
    void onGotFileNameList(List<FileInfo> fileList);

    /**
     * 获取指定文件名的文件内容。
     * @param fileName 文件名
     * @param fileContent 文件内容
     */
    void onGotSpecifiedFile(String fileName, String fileContent);

}
