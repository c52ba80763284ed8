package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.b.a;
import com.google.gson.q;
import com.google.gson.r;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class k extends q {

  /**
   * Matches exactly java.sql.Time only; any other type gets null.
   */
  public static final r a = new r() {
    @Override public <T> q<T> a(com.google.gson.e gson, a<T> typeToken) {
      return typeToken.a() == Time.class
          ? (q<T>) new k() : null;
    }
  };

  /**
   * Shared SimpleDateFormat is not thread-safe, so it is used only in synchronized methods.
   */
  private final DateFormat b = new SimpleDateFormat("hh:mm:ss a");

  @Override public void a(JsonWriter writer, Object value) throws IOException {
    a(writer, (Time) value);
  }

  @Override public Object b(JsonReader reader) throws IOException {
    return a(reader);
  }

  public synchronized Time a(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      reader.nextNull();
      return null;
    }

    try {
      // Date fields absent from the pattern take their epoch defaults, so only the 12-hour time of
      // day survives.
      Date date = b.parse(reader.nextString());
      return new Time(date.getTime());
    } catch (ParseException e) {
      throw new JsonSyntaxException(e);
    }
  }

  public synchronized void a(JsonWriter writer, Time value) throws IOException {
    // A null value is written as JSON null.
    writer.value(value == null ? null : b.format(value));
  }
}
