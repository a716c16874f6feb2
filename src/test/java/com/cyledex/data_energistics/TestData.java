package com.cyledex.data_energistics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** The mod's data pack (data/ on the class path), with extra files a test writes ("namespace:path" to text). */
public final class TestData {
    private TestData() {
    }

    public static ResourceManager pack(Map<String, String> extra) {
        Map<ResourceLocation, Resource> files = new LinkedHashMap<>();
        try (Stream<Path> paths = Files.walk(Path.of(TestData.class.getClassLoader().getResource("data").toURI()))) {
            paths.filter(Files::isRegularFile).forEach(path -> {
                Path data = path.getParent();
                while (!data.getParent().getFileName().toString().equals("data")) data = data.getParent();
                files.put(ResourceLocation.fromNamespaceAndPath(data.getFileName().toString(),
                        data.relativize(path).toString().replace('\\', '/')), new Resource(() -> Files.newInputStream(path)));
            });
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        extra.forEach((id, text) -> files.put(ResourceLocation.parse(id),
                new Resource(() -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)))));
        return (directory, filter) -> {
            Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
            files.forEach((id, resource) -> {
                if (id.getPath().startsWith(directory + "/") && filter.test(id)) found.put(id, resource);
            });
            return found;
        };
    }
}
