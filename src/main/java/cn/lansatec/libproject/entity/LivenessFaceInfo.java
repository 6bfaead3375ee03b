/*
 * Holds one liveness result as five values: a best face image and a clipped copy of it as byte
 * arrays, an info string for the best face, and a second face image with its own info string. The
 * fields are exposed through plain getters and setters with no checks.
 */
package cn.lansatec.libproject.entity;

public class LivenessFaceInfo {

    private byte[] bestface;
    private byte[] clipedBestface;
    private String bestInfo;
    private byte[] nextface;
    private String nextInfo;

    public LivenessFaceInfo() {
    }

    /**
     * The clipped best face comes last here, although it is declared second. Callers must pass the
     * arguments in this order. The arrays are stored as given, and the getters hand back those
     * same references.
     */
    public LivenessFaceInfo(byte[] bestface, String bestInfo, byte[] nextface, String nextInfo, byte[] clipedBestface) {
        this.bestface = bestface;
        this.bestInfo = bestInfo;
        this.nextface = nextface;
        this.nextInfo = nextInfo;
        this.clipedBestface = clipedBestface;
    }

    public String getBestInfo() {
        return bestInfo;
    }

    public byte[] getBestface() {
        return bestface;
    }

    public byte[] getClipedBestface() {
        return clipedBestface;
    }

    public String getNextInfo() {
        return nextInfo;
    }

    public byte[] getNextface() {
        return nextface;
    }

    public void setBestInfo(String bestInfo) {
        this.bestInfo = bestInfo;
    }

    public void setBestface(byte[] bestface) {
        this.bestface = bestface;
    }

    public void setClipedBestface(byte[] clipedBestface) {
        this.clipedBestface = clipedBestface;
    }

    public void setNextInfo(String nextInfo) {
        this.nextInfo = nextInfo;
    }

    public void setNextface(byte[] nextface) {
        this.nextface = nextface;
    }
}
