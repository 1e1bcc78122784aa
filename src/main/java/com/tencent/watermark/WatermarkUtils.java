/*
 * Maps a watermark item's type string to the numeric click type the caller acts on.
 */
package com.tencent.watermark;

public final class WatermarkUtils {
	/**
	 * Matching is exact and case-sensitive; "text" and "circleLabel" share 1, and null or any
	 * other string gives -1.
	 */
	public static int getClickType(String strType){
		if("text".equals(strType)){
			return 1;
		}else if("circleLabel".equals(strType)){
			return 1;
		}else if("memorialDay".equals(strType)){
			return 2;	
		}else if("number".equals(strType)){
			return 3;	
		}else if("location".equals(strType)){
			return 4;	
		}else if("longText".equals(strType)){
			return 5;	
		}else if("hometown".equals(strType)){
			return 6;		
		}else if("AccountLogin".equals(strType)){
			return 7;		
		}else if("starrating".equals(strType)){
			return 8;	
		}else if("enumpicker".equals(strType)){
			return 9;		
		}else if("enumselector".equals(strType)){
			return 10;		
		}else if("fangyan".equals(strType)){
			return 11;	
		}else if("verticalText".equals(strType)){
			return 12;	
		}else if("stamptext".equals(strType)){
			return 13;	
		}
		return -1;
	}
}
