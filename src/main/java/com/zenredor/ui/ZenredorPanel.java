/*
 * A non-opaque JXPanel whose unit scroll increment is fixed at five pixels in every orientation
 * and direction.
 */
package com.zenredor.ui;

import java.awt.Rectangle;

import org.jdesktop.swingx.JXPanel;

public class ZenredorPanel extends JXPanel {
  public ZenredorPanel() {
    super();
    setOpaque(false);
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    return 5;
  }

}
