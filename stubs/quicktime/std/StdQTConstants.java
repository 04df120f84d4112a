/*
 * Replacement for QuickTime for Java (quicktime.*), which no registry serves: only the
 * members the project calls, for the image import and export it is used for, done with
 * javax.imageio.
 */
package quicktime.std;

/** QuickTime's constants; the project uses none of them. */
public interface StdQTConstants {
}
