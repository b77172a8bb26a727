package com.calnelor.tower.storage.config;

import com.calnelor.tower.storage.StorageFactory;
import org.springframework.context.annotation.Import;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the tower storage client's switch (outside code of the maker that cannot be had):
 * registers the local-folder {@link StorageFactory} and the controller that serves its public URLs.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({StorageFactory.class, StorageFactory.PublicFileController.class})
public @interface EnableFileService {
}
