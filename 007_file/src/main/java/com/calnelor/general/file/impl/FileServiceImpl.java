/*
 * Connects the FileService calls to a StorageFactory backend, using the storage app id and expiry
 * days from FileProperties. uploadFile builds a dated path and passes it to uploadFileWithPath,
 * which sends the real upload request. The download, URL and upload calls log any exception and
 * rethrow it as a BusinessException that carries the original message; deleteFiles lets exceptions
 * pass through.
 */
package com.calnelor.general.file.impl;

import com.calnelor.general.file.FileService;
import com.calnelor.general.file.configuration.properties.FileProperties;
import com.calnelor.general.file.util.FileUtil;
import com.calnelor.general.utils.exception.BusinessException;
import com.calnelor.tower.file.client.model.Policy;
import com.calnelor.tower.storage.StorageFactory;
import com.calnelor.tower.storage.model.UploadFileRequest;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FileServiceImpl implements FileService {

    private static final Logger log = LoggerFactory.getLogger(FileServiceImpl.class);

    /**
     * Optional injection: with no matching bean the field stays null.
     */
    @Autowired(required = false)
    private StorageFactory storageFactory;

    @Autowired(required = false)
    private FileProperties fileProperties;

    @Override
    public InputStream getInputStream(Long tenantId, Long userId, Long fileId) {
        InputStream is = null;
        try {
            is = storageFactory.downloadInputStream(userId, tenantId, fileId,null);
        } catch (Exception e) {
            log.error("获取文件流失败", e);
            throw new BusinessException("获取文件流失败:" + e.getMessage());
        }
        return is;
    }

    @Override
    public Long uploadFile(Long tenantId, Long userId, InputStream stream, String fileName) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // Yields "<storageAppId>/<yyyy>/<MM>/<dd>/<fileName>" using the current date, so uploads
        // on different days land in different folders.
        String fileUrl = String.format("%s/%s/%s", fileProperties.getStorageAppId(), sdf.format(new Date()), fileName);
        return uploadFileWithPath(tenantId, userId, stream, fileUrl);
    }

    @Override
    public Long uploadFileWithPath(Long tenantId, Long userId, InputStream stream, String filePathName) {
        try {
            UploadFileRequest uploadFileRequest = new UploadFileRequest();
            uploadFileRequest.setAppId(fileProperties.getStorageAppId());
            uploadFileRequest.setExpires(fileProperties.getExpireInDays());
            uploadFileRequest.setInputStream(stream);
            // The name sent to storage is only the part after the last "/", and setFilePath sends the part
            // before it as the path; for "app/2024/01/05/a.pdf" that gives name "a.pdf" and path
            // "app/2024/01/05". With no "/" the name becomes empty and the path is the whole
            // string.
            uploadFileRequest.setFileName(StringUtils.substringAfterLast(filePathName, "/"));
            uploadFileRequest.setPolicy(Policy.PUBLIC_POLICY);
            uploadFileRequest.setTenantId(tenantId);
            uploadFileRequest.setUserId(userId);
            // With overwrite on, uploading again to the same path and name replaces the stored
            // file rather than failing.
            uploadFileRequest.setOverwrite(true);
            uploadFileRequest.setFilePath(StringUtils.substringBeforeLast(filePathName, "/"));

            // The returned id is the one that getInputStream, getFileUrl and deleteFiles later
            // take as fileId.
            return storageFactory.uploadByInputStream(uploadFileRequest);
        } catch (Exception e) {
            log.error("上传至文件服务异常", e);
            throw new BusinessException("上传至文件服务异常:" + e.getMessage());
        }
    }

    @Override
    public String getFileUrl(Long tenantId, Long userId, Long fileId) {
        String fileUrl = null;
        try {
            // Same userId-then-tenantId order as in getInputStream.
            fileUrl = storageFactory.getPublicFileUrl(userId, tenantId, fileId);
        } catch (Exception e) {
            log.error("获取文件失败", e);
            throw new BusinessException("获取文件失败:" + e.getMessage());
        }
        return FileUtil.addMediaType(fileUrl);
    }

    @Override
    public boolean deleteFiles(Long tenantId, Long... fileIds) {
        // A null or empty id list returns false without calling storage.
        if (null == fileIds || fileIds.length == 0) {
            return false;
        }
        // Ids are deleted one at a time with no catch, so an exception stops the loop after
        // earlier ids are already deleted, and true comes back only when every call returns
        // normally.
        for (Long fileId : fileIds) {
            storageFactory.deleteFile(tenantId, fileId);
        }
        return true;
    }
}
