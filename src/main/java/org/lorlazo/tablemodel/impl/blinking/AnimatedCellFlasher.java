package org.lorlazo.tablemodel.impl.blinking;

import java.awt.Color;
import java.util.concurrent.TimeUnit;

/**
 * One cell's animated flash: its colour fades from the flash colour back to the cell's own over its
 * life, which starts when it is created.
 */
public class AnimatedCellFlasher
{

   /**
    * Uses a monotonic clock, so changes to the wall-clock time do not move the fade.
    */
   private final long start = System.nanoTime();
   private final long life;

   /**
    * @param aLifeInMs life of the flash, in milliseconds
    */
   public AnimatedCellFlasher(long aLifeInMs)
   {
      life = TimeUnit.MILLISECONDS.toNanos(aLifeInMs);
   }

   /**
    * Returns the colour of the cell now: <tt>aFlash</tt> at the start, then each channel blended
    * linearly back to <tt>aOwn</tt>, which is returned once the life is over.
    *
    * @param aOwn   the cell's own colour
    * @param aFlash the flash colour
    * @return the colour to show
    */
   public Color getGradient(Color aOwn, Color aFlash)
   {
      // Fraction of the life already spent: 250 ms into a 1000 ms life gives 0.25.
      double done = (double) (System.nanoTime() - start) / life;
      if (done >= 1)
      {
         return aOwn;
      }
      return new Color(blend(aFlash.getRed(), aOwn.getRed(), done), blend(aFlash.getGreen(), aOwn.getGreen(), done),
         blend(aFlash.getBlue(), aOwn.getBlue(), done), blend(aFlash.getAlpha(), aOwn.getAlpha(), done));
   }

   private static int blend(int aFrom, int aTo, double aDone)
   {
      // Red going from 255 to 0 at 0.25 gives round(255 - 255 * 0.25) = 191.
      return (int) Math.round(aFrom + (aTo - aFrom) * aDone);
   }
}
