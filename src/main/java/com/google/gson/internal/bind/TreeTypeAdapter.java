/*
 * Adapts a JsonSerializer and a JsonDeserializer, which work on JsonElement trees, to the
 * streaming TypeAdapter interface. Reading parses the next value into a tree and hands it to the
 * deserializer. Writing asks the serializer for a tree and streams it out. When either half is
 * missing, that direction falls back to a delegate adapter, fetched lazily from Gson as the
 * adapter it would choose if the given factory were skipped.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class TreeTypeAdapter<T> extends TypeAdapter<T> {
    private final JsonSerializer<T> serializer;
    private final JsonDeserializer<T> deserializer;
    private final TreeTypeAdapter<T>.ContextAdapter context = new ContextAdapter();
    final Gson gson;
    private final TypeToken<T> typeToken;
    private final TypeAdapterFactory factory;
    /**
     * Looked up on first need and then cached; it stays null while both serializer and
     * deserializer are present, since getDelegate is called only when one of them is missing.
     */
    private TypeAdapter<T> delegate;

    public TreeTypeAdapter(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer, Gson gson, TypeToken<T> typeToken, TypeAdapterFactory factory) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.factory = factory;
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        if (deserializer == null) {
            return getDelegate().read(reader);
        }
        JsonElement value = Streams.parse(reader);
        // JSON null short-circuits to null, so the deserializer never receives a JsonNull.
        if (value.isJsonNull()) {
            return null;
        }
        return deserializer.deserialize(value, typeToken.getType(), context);
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        if (serializer == null) {
            getDelegate().write(writer, value);
            return;
        }
        // A null value is written as JSON null without calling the serializer.
        if (value == null) {
            writer.nullValue();
        } else {
            JsonElement tree = serializer.serialize(value, typeToken.getType(), context);
            Streams.write(tree, writer);
        }
    }

    private TypeAdapter<T> getDelegate() {
        TypeAdapter<T> d = delegate;
        if (d == null) {
            delegate = d = gson.getDelegateAdapter(factory, typeToken);
        }
        return d;
    }

    /**
     * Handed to the serializer and deserializer so that nested values go back through the same
     * Gson instance.
     */
    private final class ContextAdapter implements JsonSerializationContext, JsonDeserializationContext {
        @Override
        public JsonElement serialize(Object src) {
            return gson.toJsonTree(src);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc) {
            return gson.toJsonTree(src, typeOfSrc);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <R> R deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
            return (R) gson.fromJson(json, typeOfT);
        }
    }
}
