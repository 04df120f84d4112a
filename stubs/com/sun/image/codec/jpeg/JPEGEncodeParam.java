/*
 * Replacement for the JPEG codec that the old JDKs shipped (com.sun.image.codec.jpeg),
 * gone from Java 17: only the members the project calls, doing the work with javax.imageio.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	float quality = 0.75f;

	JPEGEncodeParam() {
	}

	/** The quality, from 0 to 1; the baseline flag is not used. */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}
