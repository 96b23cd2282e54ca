/*
 * Paints through another painter into an off-screen ARGB image and reuses that image on later
 * calls, so the wrapped painter runs again only when the cache must change size. Requested sizes
 * are rounded up to whole tiles. The cache grows whenever a request exceeds it. When shrinking is
 * enabled, it also rebuilds once a request falls more than one tile below it.
 */
package com.zenredor.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.jdesktop.swingx.painter.Painter;

public class CachingPainter<T> implements Painter<T> {
	int currentWidth = 0;
	int currentHeight = 0;
	final private int tileSize;
	private final Painter<T> underlyingPainter;
	private final boolean shrink;
	BufferedImage cache = null;

	public CachingPainter(Painter<T> underlyingPainter, int tileSize,
			boolean shrink) {
		this.underlyingPainter = underlyingPainter;
		this.tileSize = tileSize;
		this.shrink = shrink;
	}

	public static <X> CachingPainter<X> over(Painter<X> underlyingPainter,
			int tileSize, boolean shrink) {
		return new CachingPainter<X>(underlyingPainter, tileSize, shrink);
	}

	@Override
	public void paint(Graphics2D g, T object, int width, int height) {

		final int tileWidth = tiledSize(width);
		final int tileHeight = tiledSize(height);

		// Example with tileSize 64 and a 192 by 192 cache: width 120 is under 192 - 64 = 128, so
		// with shrink on the cache is rebuilt at 128.
		boolean tooSmall = width > currentWidth || height > currentHeight;
		boolean tooBig = shrink
				&& (width < (currentWidth - tileSize) || height < (currentHeight - tileSize));

		if (tooSmall || tooBig || cache == null) {

			cache = new BufferedImage(tileWidth, tileHeight,
					BufferedImage.TYPE_INT_ARGB);
			underlyingPainter.paint((Graphics2D) cache.getGraphics(), object,
					tileWidth, tileHeight);
			currentWidth = tileWidth;
			currentHeight = tileHeight;
		}

		// The whole cached image is drawn at the origin at its own tile-rounded size, which can be
		// larger than the requested width and height.
		g.drawImage(cache, 0, 0, null);
	}

	// rounds up to the next multiple of the tile size
	private int tiledSize(int size) {
		if (size == 0)
			return tileSize;
		else
			return (((size - 1) / tileSize) + 1) * tileSize;
	}

}
