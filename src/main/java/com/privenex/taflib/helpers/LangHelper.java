package com.privenex.taflib.helpers;

public class LangHelper {
	public static String TAG = LangHelper.class.getSimpleName();
	
	/**
	 * Returns 0 for null or unparsable input, the same as for "0".
	 */
	public static int toInt(String str){
		int ret= 0;
		try{ 
			ret = Integer.parseInt(str);
			
		}catch(Exception ex){
			LogHelper.logx(ex);
		}
		
		return ret;
	}
	
	public static  boolean intToBool(int i){
		return (i != 0) ;
	}
	
	public static int boolToInt(boolean b){
		return (b != true) ? 0 : 1;  
		
	}

	/**
	 * Needs at least one argument. On ties the earliest value is kept.
	 */
	public static Comparable max(Comparable...nums){
		Comparable ret = nums[0];
		for(int i=0; i < nums.length; i++){
			if(nums[i].compareTo(ret) > 0){
				ret = nums[i];
			}
		}
		return ret;
	}

	/**
	 * Assumes min <= max.
	 */
	public static Comparable clamp(Comparable num, Comparable min, Comparable max) {
		Comparable ret = num;
		
		if(num.compareTo(min) < 0){
			ret = min;
		}else if(num.compareTo(max) > 0){
			ret = max;		 
		}
		return ret;
	}
}
