package com.calnelor.general.file;

import java.io.InputStream;

/**
 * Tenant and operator ids come first in every method here; the implementation passes them to the
 * storage client in the order operator then tenant.
 */
public interface FileService {


    /**
     * 获取文件流
     *
     * @param tenantId
     * @param operatorId
     * @param fileId
     * @return
     */
    InputStream getInputStream(Long tenantId, Long operatorId, Long fileId);

    /**
     * 文件上传
     *
     * @param tenantId
     * @param operatorId
     * @param stream
     * @param fileName
     * @return 文件id
     */
    Long uploadFile(Long tenantId, Long operatorId, InputStream stream, String fileName);

    /**
     * 自定义文件路径上传
     *
     * @param tenantId
     * @param operatorId
     * @param stream
     * @param filePathName
     * @return 文件id
     */
    Long uploadFileWithPath(Long tenantId, Long operatorId, InputStream stream, String filePathName);

    /**
     * 获取文件下载链接
     *
     * @param tenantId
     * @param operatorId
     * @param fileId
     * @return
     */
    String getFileUrl(Long tenantId, Long operatorId, Long fileId);

    /**
     * 批量删除文件
     *
     * @param tenantId
     * @param fileIds
     * @return
     */
    boolean deleteFiles(Long tenantId, Long... fileIds);
}
