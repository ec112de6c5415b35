/*
 * Shared int byte-size multiples: KB, MB and GB are powers of two, and TB is zero.
 */
package com.telmevia.adas.media.edit;

public interface ByteConstants {
	static final int TB = 0;
	static final int GB = 1 << 30;
	static final int MB = 1 << 20;
	static final int KB = 1 << 10;

}
