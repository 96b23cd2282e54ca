/*
 * A JXList that scrolls a fixed five pixels per unit step.
 */
package com.zenredor.ui;

import java.awt.Rectangle;

import org.jdesktop.swingx.JXList;

public class ZenredorList extends JXList {

  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    return 5;
  }

}
