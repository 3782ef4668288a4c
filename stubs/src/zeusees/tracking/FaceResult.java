// Stand-in for the face tracker's result type (zeusees.tracking, native SDK not available).
package zeusees.tracking;

/**
 * One tracked face. pose: [0] face size, [3..5] rotation x,y,z (radians), [6],[7] position, all
 * in a 1024-wide space centred on the preview. points: landmarks as x,y pairs in that space.
 */
public class FaceResult {
    public boolean valid;
    public float[] points = new float[0];
    public float[] pose = new float[8];
}
