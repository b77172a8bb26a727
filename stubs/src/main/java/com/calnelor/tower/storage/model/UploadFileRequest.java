package com.calnelor.tower.storage.model;

import com.calnelor.tower.file.client.model.Policy;
import lombok.Data;

import java.io.InputStream;

/**
 * Stand-in for the tower storage client's upload request (outside code of the maker that cannot be
 * had): the fields the project sets.
 */
@Data
public class UploadFileRequest {
    private String appId;
    private Integer expires;
    private InputStream inputStream;
    private String fileName;
    private Policy policy;
    private Long tenantId;
    private Long userId;
    private boolean overwrite;
    private String filePath;
}
