/*
 * Replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), which no
 * registry serves: only the operations and members the project calls, done with Java2D and
 * javax.imageio.
 */
package com.sun.media.jai.codec;

public class JPEGEncodeParam {
	float quality = 0.75f;

	public void setQuality(float quality) {
		this.quality = quality;
	}
}
