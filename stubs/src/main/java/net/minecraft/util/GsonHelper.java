// Stand-in for Minecraft's GsonHelper: typed reads of JSON members that fail with a JsonSyntaxException.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static JsonObject getAsJsonObject(JsonObject json, String member) {
        JsonElement element = json.get(member);
        if (element == null || !element.isJsonObject()) throw new JsonSyntaxException("Missing " + member + ", expected to find a JsonObject");
        return element.getAsJsonObject();
    }

    public static String getAsString(JsonObject json, String member) {
        JsonElement element = json.get(member);
        if (element == null || !element.isJsonPrimitive()) throw new JsonSyntaxException("Missing " + member + ", expected to find a string");
        return element.getAsString();
    }
}
