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

        public AndroidCamera(int i, boolean f, List<Size> r, int o) {
            id = i;
            frontFacing = f;
            orientation = o;
            resolutions = r;
        }

        public AndroidCamera(int i, boolean f, int o, List<Camera.Size> origin) {
            id = i;
            frontFacing = f;
            orientation = o;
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
