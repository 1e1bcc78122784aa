package com.tencent.zebra.util.json;

import java.io.StringWriter;

/**
 * JSON写出器（Writer）
 */
public class JSONStringer extends JSONWriter {

  /**
   * Make a fresh JSONStringer. It can be used to build one JSONtext.
   */
  public JSONStringer() {
    // Output collects in an in-memory StringWriter, so one instance builds one text.
    super(new StringWriter());
  }

  /**
   * Return the JSON text. This method is used to obtain the product of the
   * JSONStringer instance. It will return <code>null</code> if there was a problem in the construction of the JSONtext (such as the calls to array were not properly balanced with calls to endArray).
   *
   * @return The JSON text.
   */
  public String toString() {
    // Text is returned only while the writer's mode is 'd'; any other mode yields null.
    return this.mode == 'd' ? this.writer.toString() : null;
  }
}
