package com.calnelor.tower.storage;

import com.calnelor.tower.storage.model.UploadFileRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the tower storage client (outside code of the maker that cannot be had). Files are
 * kept in a local folder ({@code tower.storage.dir}, by default {@code tower-storage} under the temp
 * folder) as {@code <tenantId>/<filePath>/<fileName>}; ids are given per stored key, an overwriting
 * upload of the same key keeps its id. Public URLs point at {@link PublicFileController} on this
 * application ({@code tower.storage.public-url}).
 */
public class StorageFactory {

    private final Path root;
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());
    private final Map<Long, Path> files = new ConcurrentHashMap<>();
    private final Map<Path, Long> ids = new ConcurrentHashMap<>();

    @Autowired
    private Environment environment;

    public StorageFactory(@Value("${tower.storage.dir:${java.io.tmpdir}/tower-storage}") String dir) {
        this.root = Paths.get(dir).toAbsolutePath().normalize();
    }

    public Long uploadByInputStream(UploadFileRequest request) throws IOException {
        if (request.getFileName() == null || request.getFileName().isEmpty()) {
            throw new IOException("file name is empty");
        }
        Path file = root.resolve(String.valueOf(request.getTenantId()))
                .resolve(request.getFilePath()).resolve(request.getFileName()).normalize();
        if (!file.startsWith(root)) {
            throw new IOException("file path leaves the storage folder: " + request.getFilePath());
        }
        if (Files.exists(file) && !request.isOverwrite()) {
            throw new IOException("file exists: " + file);
        }
        Files.createDirectories(file.getParent());
        Files.copy(request.getInputStream(), file, StandardCopyOption.REPLACE_EXISTING);
        Long id = ids.computeIfAbsent(file, f -> sequence.incrementAndGet());
        files.put(id, file);
        return id;
    }

    public InputStream downloadInputStream(Long userId, Long tenantId, Long fileId, Object options) throws IOException {
        return Files.newInputStream(find(tenantId, fileId));
    }

    public String getPublicFileUrl(Long userId, Long tenantId, Long fileId) throws IOException {
        Path file = find(tenantId, fileId);
        String publicUrl = environment.resolvePlaceholders(
                "${tower.storage.public-url:http://localhost:${local.server.port:${server.port:8080}}/tower/files}");
        return publicUrl + "/" + tenantId + "/" + fileId + "/" + file.getFileName();
    }

    public void deleteFile(Long tenantId, Long fileId) {
        try {
            Files.delete(find(tenantId, fileId));
        } catch (IOException e) {
            throw new IllegalStateException("delete failed: " + fileId, e);
        }
        ids.remove(files.remove(fileId));
    }

    private Path find(Long tenantId, Long fileId) throws IOException {
        Path file = files.get(fileId);
        if (file == null || !file.startsWith(root.resolve(String.valueOf(tenantId))) || !Files.exists(file)) {
            throw new IOException("file not found: " + fileId);
        }
        return file;
    }

    /**
     * Serves the files of {@link StorageFactory#getPublicFileUrl} to anyone with the URL.
     */
    @RestController
    public static class PublicFileController {

        @Autowired
        private StorageFactory storageFactory;

        @GetMapping("/tower/files/{tenantId}/{fileId}/{name}")
        public ResponseEntity<Resource> file(@PathVariable Long tenantId, @PathVariable Long fileId) throws IOException {
            return ResponseEntity.ok(new FileSystemResource(storageFactory.find(tenantId, fileId)));
        }
    }
}
