package com.cisco.database.util;

public class ArrayUtils {
	
	/**
	 * It converts the String array from argument list to printable String.
	 * @param arrayName
	 * @param arrayValues
	 * @return Array Name along with comma separated values in the array.
	 */
	public static String arrayToString(String arrayName, String[] arrayValues)
	{
		StringBuffer retValue = new StringBuffer (arrayName + "(");
		// A null array is treated as empty, so the result is just "name()" instead of an
		// exception.
		for (int j = 0; null != arrayValues && j < arrayValues.length; j++)
		{
			// The comma goes before every element but the first, so {1,2,3} with name "a" gives
			// "a(1,2,3)".
			if(j > 0)
				retValue.append(",");
			retValue.append(arrayValues[j]);
		}
		retValue.append(")");
		return retValue.toString();
	}
		
	/**
	 * It converts the int array from argument list to printable String.
	 * Int arrays converted using Integer.toString() function.
	 * @param arrayName
	 * @param arrayValues
	 * @return Array Name along with comma separated values in the array.
	 */
    public static String arrayToString(String arrayName, int[] arrayValues)
	{
		StringBuffer retValue = new StringBuffer (arrayName + "(");
		// A null array yields "name()", the same as an empty one.
		for (int j = 0; null != arrayValues && j < arrayValues.length; j++)
		{
			if(j > 0)
				retValue.append(",");
			retValue.append(String.valueOf(arrayValues[j]));
		}
		retValue.append(")");
		return retValue.toString();
	}


}
