/*
 * Gson adapter for java.sql.Time as 12-hour hh:mm:ss a strings; the factory creates one per
 * request for that exact class, and both directions go through synchronized methods sharing one
 * formatter.
 */
package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeTypeAdapter extends TypeAdapter {

  /**
   * Matches exactly java.sql.Time only; any other type gets null.
   */
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override public <T> TypeAdapter<T> create(com.google.gson.Gson gson, TypeToken<T> typeToken) {
      return typeToken.getRawType() == Time.class
          ? (TypeAdapter<T>) new TimeTypeAdapter() : null;
    }
  };

  /**
   * Shared SimpleDateFormat is not thread-safe, so it is used only in synchronized methods.
   */
  private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

  @Override public void write(JsonWriter writer, Object value) throws IOException {
    // Casts to Time, so any other class throws ClassCastException.
    writeTime(writer, (Time) value);
  }

  @Override public Object read(JsonReader reader) throws IOException {
    return readTime(reader);
  }

  /**
   * The a marker keeps afternoon apart from morning: with English AM/PM text, 13:05:09 is written
   * as 01:05:09 PM and read back as 13:05:09.
   */
  public synchronized Time readTime(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      // Consumes the JSON null so the reader advances past it.
      reader.nextNull();
      return null;
    }

    try {
      // Date fields absent from the pattern take their epoch defaults, so only the 12-hour time of
      // day survives.
      Date date = format.parse(reader.nextString());
      return new Time(date.getTime());
    } catch (ParseException e) {
      // A ParseException, such as one from a missing AM/PM marker, becomes JsonSyntaxException.
      throw new JsonSyntaxException(e);
    }
  }

  public synchronized void writeTime(JsonWriter writer, Time value) throws IOException {
    // A null value is written as JSON null.
    writer.value(value == null ? null : format.format(value));
  }
}
