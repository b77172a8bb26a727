/*
 * Uploads input streams to a storage client, looks up public URLs for stored files and deletes
 * them, all scoped by tenant. The four-argument upload fills in the configured app id and
 * delegates to the five-argument form, which builds a public, overwriting request. Upload and URL
 * lookup log any failure and rethrow it unchecked, while delete lets storage exceptions pass
 * through untouched.
 */
package com.calnelor.general.file;

import com.calnelor.general.file.tower.TowerFileProperties;
import com.calnelor.general.file.util.FileUtil;
import com.calnelor.tower.file.client.model.Policy;
import com.calnelor.tower.storage.StorageFactory;
import com.calnelor.tower.storage.model.UploadFileRequest;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TowerFileService {
  private static final Logger log = LoggerFactory.getLogger(TowerFileService.class);

  /**
   * Optional bean, so this class loads without storage; calls then fail with a
   * NullPointerException, which uploadFile and getFileUrl wrap.
   */
  @Autowired(required = false)
  private StorageFactory storageFactory;
  /**
   * Supplies the default app id used by the four-argument upload.
   */
  @Autowired private TowerFileProperties towerFileProperties;


  /**
   * 上传文件
   *
   * @param stream 文件流
   * @param fileKey 文件路径，最后一个"/"之后为文件名
   * @return fileId
   */
  public Long uploadFile(Long tenantId, Long userId, InputStream stream, String fileKey) {
    return uploadFile(tenantId, userId, stream, fileKey, towerFileProperties.getAppId());
  }

  /**
   * Returns the id assigned by the storage client. The key is split at its last slash, so
   * "docs/a/b.pdf" gives path "docs/a" and name "b.pdf". A key without a slash gives an empty name
   * and the whole key as path.
   */
  public Long uploadFile(Long tenantId, Long userId, InputStream stream, String fileKey, String appId) {
    try {
      UploadFileRequest uploadFileRequest = new UploadFileRequest();
      uploadFileRequest.setAppId(appId);
      uploadFileRequest.setExpires(3650);
      uploadFileRequest.setInputStream(stream);
      uploadFileRequest.setFileName(StringUtils.substringAfterLast(fileKey, "/"));
      uploadFileRequest.setPolicy(Policy.PUBLIC_POLICY);
      uploadFileRequest.setTenantId(tenantId);
      uploadFileRequest.setUserId(userId);
      uploadFileRequest.setOverwrite(true);
      uploadFileRequest.setFilePath(StringUtils.substringBeforeLast(fileKey, "/"));
      return storageFactory.uploadByInputStream(uploadFileRequest);
    } catch (Exception e) {
      log.error("上传至文件服务异常", e);
      throw new RuntimeException(e);
    }
  }


  /**
   * The storage call takes userId before tenantId, the reverse of this method's parameter order.
   */
  public String getFileUrl(Long tenantId, Long userId, Long key) {
    String fileUrl = null;
    try {
      // Any failure is logged and rethrown unchecked with the cause kept, as in uploadFile.
      fileUrl = storageFactory.getPublicFileUrl(userId, tenantId, key);
    } catch (Exception e) {
      log.error("获取文件失败", e);
      throw new RuntimeException(e);
    }
    return FileUtil.addMediaType(fileUrl);
  }

  /**
   * 删除文件
   *
   * @param tenantId 租户id
   * @param fileId 文件id
   */
  public void deleteObject(long tenantId, long fileId) {
    // Nothing is caught here, so storage exceptions reach the caller unchanged.
    storageFactory.deleteFile(tenantId, fileId);
  }
}
