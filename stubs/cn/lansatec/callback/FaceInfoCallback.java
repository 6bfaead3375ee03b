/* Stand-in for the liveness SDK's FaceInfoCallback (closed native SDK, not served): the faces found in a frame. */
package cn.lansatec.callback;

import cn.lansatec.jni.FaceInfo;

public interface FaceInfoCallback {
	void onFaceInfo(FaceInfo[] faceInfos, int faceCount);
}
