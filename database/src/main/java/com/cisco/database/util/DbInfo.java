/*
 * Holds a database edition, version and two sizes given at construction, plus a separate match
 * flag set through setResult. Only the flag has a setter, so a no-arg instance keeps null strings
 * and zero sizes.
 */
package com.cisco.database.util;

public class DbInfo {
  public DbInfo() {
    
  }
  
  String edition = null;
  String version=null;
  long hdSize=0;
  long rdSize=0;
  boolean result = false;
  
  public DbInfo(String xedition, String xversion, long xHdsize, long xRdsize) {
    edition=xedition;
    version=xversion;
    hdSize=xHdsize;
    rdSize=xRdsize;
  }
  
  public void setResult(boolean matched) {
  	result = matched;
  }
  
  public boolean isMatched() {
  	return result;
  }
  
  public long getHdSize() {
    return hdSize;
  }
  
  public long getRdSize() {
    return rdSize;
  }
  
  public String getVersion() {
    return version;
  }
  
  public String getEdition() {
    return edition;
  }
  
  
  public String toString() {
    return   "Db Info Edition :" + edition + ',' + 
    				 "Version :" + version +  ',' +
    				 "HDS size :" + hdSize +  ',' +
    				 "RDS size :" + rdSize;
  }

	
  
  
  
  
  
}
