/*
 * Pairs a row count with a cdrTime value; ordering looks at row counts only.
 */
package com.cisco.database.replication;

class SyncObj implements Comparable
{
  public int rows;
  public long cdrTime;
  
  public SyncObj(int rows, long cdrTime)
  {
    this.rows = rows;
    this.cdrTime = cdrTime;
  }

  /**
   * Returns 1 for equal rows, -1 for unequal rows and 0 for any argument that is not a SyncObj;
   * cdrTime is never compared.
   */
  public int compareTo(Object obj)
  {
    if(obj instanceof SyncObj)
    {
        SyncObj other = (SyncObj)obj;

         if(this.rows == other.rows)
            return 1;

         return -1;
    }

    return 0;
  }

}
