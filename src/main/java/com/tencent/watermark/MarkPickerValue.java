/*
 * Plain holder for a picker's key name, default int and value list.
 */
package com.tencent.watermark;

import java.util.ArrayList;

public class MarkPickerValue 
{
	public String keyName;
	public int defaultValue;
	public ArrayList<Object> pickerDataValues;
	
}
