/*
 * Lets @EnableMessage register MessageConfiguration. The annotation metadata is not read, so the
 * same class is always imported.
 */
package com.calnelor.general.message.configuration;

import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;

/**
 * @Description MessageImportSelector
 **/
public class MessageImportSelector implements ImportSelector {

    @Override
    public String[] selectImports(AnnotationMetadata annotationMetadata) {

        return new String[]{
                MessageConfiguration.class.getName()
        };
    }

}
