/*
 * Gson adapter turning java.sql.Date into JSON strings in the MMM d, yyyy pattern and back; the
 * factory supplies a new adapter, with its own formatter, for each create call on that exact type.
 * The raw write and read overrides delegate to the typed synchronized methods.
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
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlDateTypeAdapter extends TypeAdapter {

  /**
   * Matches exactly java.sql.Date only; subclasses and java.util.Date get null from this factory.
   */
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override public <T> TypeAdapter<T> create(com.google.gson.Gson gson, TypeToken<T> typeToken) {
      return typeToken.getRawType() == Date.class
          ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
    }
  };

  /**
   * SimpleDateFormat is not thread-safe, so format is only used inside the synchronized methods below.
   */
  private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

  @Override public void write(JsonWriter writer, Object value) throws IOException {
    // A value of any other class throws ClassCastException here.
    writeDate(writer, (Date) value);
  }

  @Override public Object read(JsonReader reader) throws IOException {
    return readDate(reader);
  }

  /**
   * Month names follow the default locale at construction, so text written under one locale may
   * fail to parse under another.
   */
  public synchronized Date readDate(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) {
      // Consumes the null token so the reader moves past it.
      reader.nextNull();
      return null;
    }

    try {
      // Time fields are absent from the pattern, so the parsed value is midnight in the default
      // time zone.
      long utilDate = format.parse(reader.nextString()).getTime();
      return new Date(utilDate);
    } catch (ParseException e) {
      // Unparseable text surfaces as Gson's JsonSyntaxException, with the ParseException as its
      // cause.
      throw new JsonSyntaxException(e);
    }
  }

  public synchronized void writeDate(JsonWriter writer, Date value) throws IOException {
    // A null value is written as JSON null, not formatted.
    writer.value(value == null ? null : format.format(value));
  }
}
