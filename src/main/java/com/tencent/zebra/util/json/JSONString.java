/*
 * Contract for objects that render themselves as JSON text strings.
 */
package com.tencent.zebra.util.json;

/**
 * 将对象转换为json形式的字符串
 */
public interface JSONString {

  public String toJSONString();
}
