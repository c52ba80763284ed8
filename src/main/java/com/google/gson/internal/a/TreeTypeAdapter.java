/*
 * Gson adapter that routes a type through a user JsonSerializer and JsonDeserializer via
 * JsonElement trees, and otherwise through the adapter Gson would have chosen next. Reading parses
 * the whole value into a tree before the deserializer sees it; writing builds a tree with the
 * serializer, then streams it out. The delegate is looked up lazily, so an adapter with both sides
 * set never triggers the lookup.
 */
package com.google.gson.internal.a;

import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * serializer writes and deserializer reads when set; a null side falls back to the delegate.
 */
public final class TreeTypeAdapter<T> extends TypeAdapter<T> {
  private TypeAdapter<T> delegate;
  /**
   * Handed to the serializer and deserializer so they can convert nested values through the same
   * Gson instance.
   */
  private final TreeTypeAdapter<T>.GsonContextImpl context = new GsonContextImpl();
  private final JsonSerializer<T> serializer;
  private final com.google.gson.JsonDeserializer<T> deserializer;
  final com.google.gson.Gson gson;
  private final com.google.gson.reflect.TypeToken<T> typeToken;
  /**
   * Passed to getDelegateAdapter so Gson's lookup starts after this factory and doesn't return
   * this adapter again.
   */
  private final TypeAdapterFactory skipPast;

  public TreeTypeAdapter(JsonSerializer<T> serializer, com.google.gson.JsonDeserializer<T> deserializer,
      com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> typeToken, TypeAdapterFactory skipPast) {
    this.serializer = serializer;
    this.deserializer = deserializer;
    this.gson = gson;
    this.typeToken = typeToken;
    this.skipPast = skipPast;
  }

  @Override
  public T read(JsonReader reader) throws IOException {
    if (deserializer == null) {
      return delegate().read(reader);
    }
    // Reads the entire current value, objects and arrays included, into a tree.
    com.google.gson.JsonElement value = com.google.gson.internal.Streams.parse(reader);
    // When value.isJsonNull() holds, null is returned and the deserializer is never called.
    if (value.isJsonNull()) {
      return null;
    }
    // typeToken.getType keeps generic arguments, such as List<String> rather than List.
    return deserializer.deserialize(value, typeToken.getType(), context);
  }

  @Override
  public void write(JsonWriter writer, T value) throws IOException {
    // The delegate also handles null values; the serializer itself never receives null.
    if (serializer == null) {
      delegate().write(writer, value);
    } else if (value == null) {
      writer.nullValue();
    } else {
      com.google.gson.internal.Streams.write(serializer.serialize(value, typeToken.getType(), context), writer);
    }
  }

  /**
   * Resolved on first use and cached in delegate, so later calls skip the lookup.
   */
  private TypeAdapter<T> delegate() {
    TypeAdapter<T> delegate = this.delegate;
    if (delegate == null) {
      delegate = gson.getDelegateAdapter(skipPast, typeToken);
      this.delegate = delegate;
    }
    return delegate;
  }

  private final class GsonContextImpl implements com.google.gson.JsonDeserializationContext, JsonSerializationContext {
    @Override public com.google.gson.JsonElement serialize(Object src) {
      return gson.toJsonTree(src);
    }

    @Override public com.google.gson.JsonElement serialize(Object src, java.lang.reflect.Type typeOfSrc) {
      return gson.toJsonTree(src, typeOfSrc);
    }

    /**
     * Deserializes through the full Gson, so registered adapters for nested types apply.
     */
    @Override public <R> R deserialize(com.google.gson.JsonElement json, java.lang.reflect.Type typeOfT) {
      return gson.fromJson(json, typeOfT);
    }
  }
}
