package com.google.gson.internal.a;

import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * b writes and c reads when set; a null side falls back to the delegate.
 */
public final class l<T> extends TypeAdapter<T> {
  private TypeAdapter<T> g;
  private final l<T>.a f = new a();
  private final JsonSerializer<T> b;
  private final com.google.gson.JsonDeserializer<T> c;
  final com.google.gson.Gson a;
  private final com.google.gson.reflect.TypeToken<T> d;
  private final TypeAdapterFactory e;

  public l(JsonSerializer<T> b, com.google.gson.JsonDeserializer<T> c,
      com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> d, TypeAdapterFactory skipPast) {
    this.b = b;
    this.c = c;
    this.a = gson;
    this.d = d;
    this.e = skipPast;
  }

  @Override
  public T read(JsonReader reader) throws IOException {
    if (c == null) {
      return b().read(reader);
    }
    com.google.gson.JsonElement value = com.google.gson.internal.Streams.parse(reader);
    // When value.isJsonNull() holds, null is returned and c is never called.
    if (value.isJsonNull()) {
      return null;
    }
    return c.deserialize(value, d.getType(), f);
  }

  @Override
  public void write(JsonWriter writer, T value) throws IOException {
    // The delegate also handles null values; b itself never receives null.
    if (b == null) {
      b().write(writer, value);
    } else if (value == null) {
      writer.nullValue();
    } else {
      com.google.gson.internal.Streams.write(b.serialize(value, d.getType(), f), writer);
    }
  }

  /**
   * Resolved on first use and cached in g, so later calls skip the lookup.
   */
  private TypeAdapter<T> b() {
    TypeAdapter<T> delegate = this.g;
    if (delegate == null) {
      delegate = a.getDelegateAdapter(e, d);
      this.g = delegate;
    }
    return delegate;
  }

  private final class a implements com.google.gson.JsonDeserializationContext, JsonSerializationContext {
    @Override public com.google.gson.JsonElement serialize(Object src) {
      return a.toJsonTree(src);
    }

    @Override public com.google.gson.JsonElement serialize(Object src, java.lang.reflect.Type typeOfSrc) {
      return a.toJsonTree(src, typeOfSrc);
    }

    @Override public <R> R deserialize(com.google.gson.JsonElement json, java.lang.reflect.Type typeOfT) {
      return a.fromJson(json, typeOfT);
    }
  }
}
