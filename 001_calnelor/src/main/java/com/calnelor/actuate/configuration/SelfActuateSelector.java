/*
 * Spring import selector that always supplies SelfActuateConfiguration as the class to import.
 */
package com.calnelor.actuate.configuration;

import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;

public class SelfActuateSelector implements ImportSelector {

    @Override
    public String[] selectImports(AnnotationMetadata annotationMetadata) {
        // Metadata is ignored, so annotation attributes never change which class is imported.
        return new String[]{SelfActuateConfiguration.class.getName()};
    }

}
