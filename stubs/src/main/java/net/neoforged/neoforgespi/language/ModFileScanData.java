// Stand-in for NeoForge SPI's ModFileScanData: what the loader's scan found in one mod file's classes (here the
// annotations on classes and methods; a method's member name is its name and descriptor), read from the class files
// without loading them.
package net.neoforged.neoforgespi.language;

import java.lang.annotation.ElementType;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Type;

public class ModFileScanData {
    private final Set<AnnotationData> annotations = new LinkedHashSet<>();

    public Set<AnnotationData> getAnnotations() {
        return annotations;
    }

    /**
     * One annotation found by the scan. {@code annotationData} holds only the values written out in the source (an
     * element left at its default is absent); an array value is a List.
     */
    public record AnnotationData(Type annotationType, ElementType targetType, Type clazz, String memberName,
            Map<String, Object> annotationData) {
    }
}
