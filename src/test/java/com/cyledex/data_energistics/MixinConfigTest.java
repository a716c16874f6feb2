package com.cyledex.data_energistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/** Every mixin in the build is listed in the mixin config that neoforge.mods.toml names, so the game applies it. */
class MixinConfigTest {
    @Test
    void everyBuiltMixinIsListed() throws Exception {
        var loader = MixinConfigTest.class.getClassLoader();
        var toml = new String(Objects.requireNonNull(loader.getResourceAsStream("META-INF/neoforge.mods.toml")).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(toml.contains("config=\"data_energistics.mixins.json\""));

        var config = JsonParser.parseReader(new InputStreamReader(
                Objects.requireNonNull(loader.getResourceAsStream("data_energistics.mixins.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        var prefix = config.get("package").getAsString() + ".";
        var listed = new TreeSet<String>();
        for (var side : new String[]{"mixins", "client", "server"}) {
            if (config.has(side)) config.getAsJsonArray(side).forEach((JsonElement name) -> listed.add(prefix + name.getAsString()));
        }

        var root = Path.of(Objects.requireNonNull(loader.getResource("data_energistics.mixins.json")).toURI()).getParent();
        var built = new TreeSet<String>();
        try (var files = Files.walk(root.resolve(prefix.replace('.', '/')))) {
            for (var file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lorg/spongepowered/asm/mixin/Mixin;")) {
                    built.add(root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", ""));
                }
            }
        }
        assertEquals(built, listed);
    }
}
