package org.lorlazo.tablemodel.blinking;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A cell whose blink has a remaining life, ordered for a delay queue; instances are pooled through
 * a shared bounded queue and reused by row and column.
 */
public final class DataChange
   implements Delayed
{

   public final static long DEFAULT_EXPIRATION_TIME_IN_MS = 1 * 1000;
   private final static AtomicLong sequencer = new AtomicLong(0);
   private final long sequenceNumber = sequencer.getAndIncrement();
   /**
    * Life in nanoseconds; one second until setExpiration is called.
    */
   private long expiration = TimeUnit.MILLISECONDS.toNanos(DEFAULT_EXPIRATION_TIME_IN_MS);

   /**
    * Returns the expiration time of peace of data.<p/>
    * After expiration time, peace of data is not blinking anymore
    *
    * @return expiration time
    */
   protected long getExpiration()
   {
      return expiration;
   }

   protected final void setExpiration(long expirationInMs)
   {
      // The argument is milliseconds but the field holds nanoseconds, so 1500 becomes 1500000000;
      // the timer restarts from the moment of the call.
      this.expiration = TimeUnit.NANOSECONDS.convert(expirationInMs, TimeUnit.MILLISECONDS);
      time = now();
   }
   private long time = now();

   final long now()
   {
      return System.nanoTime();
   }

   void resetTime()
   {
      time = now();
   }
   /** Column index */
   private int col;
   /** Row index */
   private int row;
   private transient int hashcode;
   /**
    * Holds at most 2000 released instances; one released into a full pool is dropped.
    */
   private static Queue<DataChange> sharedDataChanges = new ArrayBlockingQueue<DataChange>(2000);

   public static final DataChange getDataChange(int row, int col, long exp)
   {
      DataChange change = getDataChange(row, col);
      change.setExpiration(exp);
      return change;
   }

   public static final DataChange getDataChange(int row, int col)
   {
      // Reuses a released instance if one is available, otherwise allocates; a reused instance
      // gets the default life again.
      DataChange change = sharedDataChanges.poll();
      if (change != null)
      {
         change.row = row;
         change.col = col;
         // Also restarts the blink timer, so a reused instance starts a fresh life.
         change.resetHashcode();
         change.setExpiration(DEFAULT_EXPIRATION_TIME_IN_MS);
      }
      else
      {
         change = new DataChange(row, col);
      }
      return change;

   }

   public static void releaseDataChange(DataChange change)
   {
      sharedDataChanges.offer(change);
   }

   public static int size()
   {
      return sharedDataChanges.size();
   }

   DataChange(int aRow, int aCol, long exp)
   {
      this(aRow, aCol);
      setExpiration(exp);
   }

   DataChange(int aRow, int aCol)
   {
      row = aRow;
      col = aCol;
      resetHashcode();
   }

   /**
    * Returns the column index of this data change.
    *
    * @return the column index
    */
   public int getColumn()
   {
      return col;
   }

   /**
    * Returns the row index of this data change.
    *
    * @return the row index
    */
   public int getRow()
   {
      return row;
   }

   @Override
   public int hashCode()
   {
      return hashcode;
   }

   final void resetHashcode()
   {
      this.time = now();
      // For int values the shift distance is taken mod 32, so row >>> 32 equals row and each xor
      // yields 0; the hash is therefore always 0.
      this.hashcode = (this.row ^ (this.row >>> 32)) & (this.col ^ (this.col >>> 32));
   }

   /**
    * Compares this data area with the specified object for equality.
    *
    * @param dc the object to compare this <code>DataChange</code> against
    * @return returns <code>true</code> if the given object is equivalent to this cell area,
    * otherwise <code>false</code>
    */
   public boolean equals(Object dc)
   {
      if (dc == this)
      {
         return true;
      }
      if (!(dc instanceof DataChange))
      {
         return false;
      }
      DataChange o = (DataChange)dc;
      // Equality uses only row and column, so two changes on the same cell are equal whatever
      // their timing.
      return (o.row == this.row && o.col == this.col);
   }

   /**
    * Returns remaining blink life.<p/>
    * If it reaches 0, then data change is expired.
    *
    * @param unit a unit of measurement of return value.
    * @return long remaining life in the given unit.
    * @see TimeUnit
    */
   public long getDelay(TimeUnit unit)
   {
       // Start time plus life minus now, in nanoseconds; zero or negative means expired.
       return unit.convert(time + this.expiration - now(), TimeUnit.NANOSECONDS);
   }

   /** Sort priority of blinking. A expiring blink has priority */
   public int compareTo(Delayed other)
   {
      // Returns 0 only for the same object; equal expiry moments fall back to creation order, so
      // distinct instances never compare equal.
      if (other == this) // compare zero ONLY if same object
      {
         return 0;
      }
      DataChange x = (DataChange)other;
      // Orders by the moment each change expires, as getDelay does.
      long diff = (time + expiration) - (x.time + x.expiration);
      if (diff < 0)
      {
         return -1;
      }
      else if (diff > 0)
      {
         return 1;
      }
      else if (sequenceNumber < x.sequenceNumber)
      {
         return -1;
      }
      else
      {
         return 1;
      }
   }

   void setCol(int i)
   {
      col = i;
   }

   void setRow(int i)
   {
      row = i;
   }

   public String toString()
   {
      StringBuffer buffer = new StringBuffer();
      buffer.append("[DataChange:");
      buffer.append(" row: ");
      buffer.append(this.row);
      buffer.append(" col: ");
      buffer.append(this.col);
      buffer.append("]");
      return buffer.toString();
   }
}
