/*
 * Runs the file services against a full context on a random port, so the returned URLs can be
 * fetched with TestRestTemplate. The tests cover upload, read, URL, overwrite by key, the tenant
 * check and delete for FileService. They also cover app-id upload, URL, delete and bad paths for
 * TowerFileService, and show that FileService exists only when enabled.
 */
package com.calnelor.general.file;

import com.calnelor.general.file.configuration.FileConfiguration;
import com.calnelor.general.utils.exception.BusinessException;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Configuration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The enable flag turns the file beans on; storage goes to a directory under target.
 */
@SpringBootTest(classes = FileServiceTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"xforce.gen-tool.file.enable=true", "tower.storage.dir=target/tower-storage"})
class FileServiceTest {

    // Fixed ids; reads with TENANT + 1 check tenant isolation.
    private static final long TENANT = 7L;
    private static final long USER = 11L;

    @Autowired
    private FileService fileService;
    @Autowired
    private TowerFileService towerFileService;
    @Autowired
    private TestRestTemplate rest;

    @Test
    void uploadReadUrlAndDelete() throws Exception {
        Long id = fileService.uploadFile(TENANT, USER, stream("hello"), "a.png");
        try (InputStream in = fileService.getInputStream(TENANT, USER, id)) {
            assertThat(new String(in.readAllBytes(), StandardCharsets.UTF_8)).isEqualTo("hello");
        }
        String url = fileService.getFileUrl(TENANT, USER, id);
        String datePath = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        // The content type in the URL comes from the file extension: png gives image/png.
        assertThat(url).endsWith("/a.png?response-content-type=image/png");
        assertThat(rest.getForObject(url, String.class)).isEqualTo("hello");
        // Uploading by name stores the file under purchaser/yyyy/MM/dd/a.png for today's date.
        // Uploading to that same path replaces the bytes and returns the existing id.
        assertThat(fileService.uploadFileWithPath(TENANT, USER, stream("again"), "purchaser/" + datePath + "/a.png"))
                .as("same key is overwritten under its id").isEqualTo(id);

        // An explicit path keeps the caller's directory, and pdf maps to application/pdf.
        Long pdf = fileService.uploadFileWithPath(TENANT, USER, stream("pdf"), "own/dir/b.pdf");
        assertThat(fileService.getFileUrl(TENANT, USER, pdf)).endsWith("/b.pdf?response-content-type=application/pdf");
        // Tenant 8 cannot read tenant 7's file.
        assertThatThrownBy(() -> fileService.getInputStream(TENANT + 1, USER, pdf)).isInstanceOf(BusinessException.class);

        // With no ids there is nothing to delete, so the call returns false.
        assertThat(fileService.deleteFiles(TENANT)).isFalse();
        assertThat(fileService.deleteFiles(TENANT, id, pdf)).isTrue();
        // After the delete, a read fails with the stream error message.
        assertThatThrownBy(() -> fileService.getInputStream(TENANT, USER, id))
                .isInstanceOf(BusinessException.class).hasMessageStartingWith("获取文件流失败");
    }

    @Test
    void towerUploadWithAppId() throws Exception {
        // Uploads under the purchaser app id, using the enum's name string.
        Long id = towerFileService.uploadFile(TENANT, USER, stream("tower"), "x/y/c.txt", AppIdEnum.PURCHASER.getName());
        String url = towerFileService.getFileUrl(TENANT, USER, id);
        assertThat(url).endsWith("/c.txt");
        assertThat(rest.getForObject(url, String.class)).isEqualTo("tower");
        towerFileService.deleteObject(TENANT, id);
        // A deleted id no longer resolves to a URL.
        assertThatThrownBy(() -> towerFileService.getFileUrl(TENANT, USER, id)).isInstanceOf(RuntimeException.class);
        // A path without a slash is refused, here through the overload without an app id.
        assertThatThrownBy(() -> towerFileService.uploadFile(TENANT, USER, stream("no name"), "noslash"))
                .isInstanceOf(RuntimeException.class);
    }

    @Test
    void offUnlessEnabled() {
        // Only the file configuration, without the enable property, yields no FileService bean.
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(FileConfiguration.class))
                .run(context -> assertThat(context).doesNotHaveBean(FileService.class));
    }

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Configuration
    @EnableAutoConfiguration
    static class App {
    }
}
