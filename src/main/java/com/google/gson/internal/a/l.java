package com.google.gson.internal.a;

import com.google.gson.o;
import com.google.gson.p;
import com.google.gson.q;
import com.google.gson.r;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * b writes and c reads when set; a null side falls back to the delegate.
 */
public final class l<T> extends q<T> {
  private q<T> g;
  private final l<T>.a f = new a();
  private final p<T> b;
  private final com.google.gson.j<T> c;
  final com.google.gson.e a;
  private final com.google.gson.b.a<T> d;
  private final r e;

  public l(p<T> b, com.google.gson.j<T> c,
      com.google.gson.e gson, com.google.gson.b.a<T> d, r skipPast) {
    this.b = b;
    this.c = c;
    this.a = gson;
    this.d = d;
    this.e = skipPast;
  }

  @Override
  public T b(JsonReader reader) throws IOException {
    if (c == null) {
      return b().b(reader);
    }
    com.google.gson.k value = com.google.gson.internal.i.a(reader);
    // When value.j() holds, null is returned and c is never called.
    if (value.j()) {
      return null;
    }
    return c.a(value, d.b(), f);
  }

  @Override
  public void a(JsonWriter writer, T value) throws IOException {
    // The delegate also handles null values; b itself never receives null.
    if (b == null) {
      b().a(writer, value);
    } else if (value == null) {
      writer.nullValue();
    } else {
      com.google.gson.internal.i.a(b.a(value, d.b(), f), writer);
    }
  }

  /**
   * Resolved on first use and cached in g, so later calls skip the lookup.
   */
  private q<T> b() {
    q<T> delegate = this.g;
    if (delegate == null) {
      delegate = a.a(e, d);
      this.g = delegate;
    }
    return delegate;
  }

  private final class a implements com.google.gson.i, o {

  }
}
