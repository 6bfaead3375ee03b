package com.meldenix.libmobilemedia.util;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * What the camera readers find: each camera's index, facing, sensor orientation and output sizes.
 */
public class AndroidCameraConfiguration {

    public static class AndroidCamera {
        public int id;
        public boolean frontFacing;
        public int orientation;
        public List<Size> resolutions;

        public AndroidCamera(int id, boolean frontFacing, List<Size> resolutions, int orientation) {
            this.id = id;
            this.frontFacing = frontFacing;
            this.orientation = orientation;
            this.resolutions = resolutions;
        }

        public AndroidCamera(int id, boolean frontFacing, int orientation, List<Camera.Size> origin) {
            this.id = id;
            this.frontFacing = frontFacing;
            this.orientation = orientation;
            resolutions = new ArrayList<Size>(origin.size());
            for (Camera.Size s : origin) {
                resolutions.add(new Size(s.width, s.height));
            }
        }

        public static class Size {
            public final int width;
            public final int height;

            public Size(int w, int h) {
                width = w;
                height = h;
            }
        }
    }
}
