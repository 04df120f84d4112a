/*
 * Replacement for Java Advanced Imaging (javax.media.jai, com.sun.media.jai.codec), which no
 * registry serves: only the operations and members the project calls, done with Java2D and
 * javax.imageio.
 */
package javax.media.jai;

/** Nearest-neighbour interpolation, for the "scale" operation. */
public class InterpolationNearest {
}
