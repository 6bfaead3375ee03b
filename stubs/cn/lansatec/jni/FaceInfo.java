/* Stand-in for the liveness SDK's cn.lansatec.jni.FaceInfo (closed native SDK, not served): a face's landmark points. */
package cn.lansatec.jni;

public class FaceInfo {
	public float[] pointX;
	public float[] pointY;
	public float[] drawpointX;
	public float[] drawpointY;
}
