package com.tencent.zebra.util.json;

import java.io.IOException;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes one JSON text to a Writer as it is built, e.g.
 * <code>new JSONStringer().object().key("a").array().value(1).endArray().endObject()</code>.
 * Calls out of order (a value where a key is due, unbalanced ends) throw JSONException.
 */
public class JSONWriter {
  private static final int MAX_DEPTH = 200;

  /**
   * What may come next: 'i' initial (one value), 'o' a key or the end of an object, 'k' the value
   * of a key, 'a' an element or the end of an array, 'd' done (the text is complete).
   */
  protected char mode;

  /** The text goes here. */
  protected Writer writer;

  /** False while the current array or object has no member yet, so no comma is due. */
  private boolean comma;

  /** For each open array or object, the mode to go back to when it ends. */
  private final char[] stack = new char[MAX_DEPTH];
  private int top;

  public JSONWriter(Writer w) {
    this.mode = 'i';
    this.writer = w;
  }

  public JSONWriter array() throws JSONException {
    return open('a', '[');
  }

  public JSONWriter endArray() throws JSONException {
    return close('a', ']');
  }

  public JSONWriter object() throws JSONException {
    return open('o', '{');
  }

  public JSONWriter endObject() throws JSONException {
    return close('o', '}');
  }

  /**
   * Writes the next key of the current object; its value must follow.
   */
  public JSONWriter key(String key) throws JSONException {
    if (key == null) {
      throw new JSONException("Null key.");
    }
    if (mode != 'o') {
      throw new JSONException("Misplaced key.");
    }
    write((comma ? "," : "") + JSONObject.quote(key) + ":");
    comma = false;
    mode = 'k';
    return this;
  }

  /**
   * Writes a value: null, Boolean, Number, JSONString, JSONObject or JSONArray as JSON, anything
   * else as a quoted string of its toString().
   */
  public JSONWriter value(Object value) throws JSONException {
    String text;
    if (value == null) {
      text = "null";
    } else if (value instanceof Boolean || value instanceof JSONObject
        || value instanceof JSONArray) {
      text = value.toString();
    } else if (value instanceof Number) {
      text = JSONObject.numberToString((Number) value);
    } else if (value instanceof JSONString) {
      text = ((JSONString) value).toJSONString();
    } else {
      text = JSONObject.quote(value.toString());
    }
    return append(text);
  }

  private JSONWriter append(String text) throws JSONException {
    if (mode != 'i' && mode != 'a' && mode != 'k') {
      throw new JSONException("Value out of sequence.");
    }
    write((comma && mode == 'a' ? "," : "") + text);
    if (mode == 'i') {
      mode = 'd';
    } else if (mode == 'k') {
      mode = 'o';
    }
    comma = true;
    return this;
  }

  private JSONWriter open(char scope, char bracket) throws JSONException {
    if (top == MAX_DEPTH) {
      throw new JSONException("Nesting too deep.");
    }
    append(String.valueOf(bracket));
    stack[top++] = mode;
    mode = scope;
    comma = false;
    return this;
  }

  private JSONWriter close(char scope, char bracket) throws JSONException {
    if (mode != scope) {
      throw new JSONException(scope == 'a' ? "Misplaced endArray." : "Misplaced endObject.");
    }
    write(String.valueOf(bracket));
    mode = stack[--top];
    comma = true;
    return this;
  }

  private void write(String s) throws JSONException {
    try {
      writer.write(s);
    } catch (IOException e) {
      throw new JSONException(e.getMessage());
    }
  }
}
