// Stand-in for TakePhoto (com.jph.takephoto), which no registry here serves: only the members this app
// calls, written from its calls (not the library's code).
package com.jph.takephoto.model;

import java.io.Serializable;

/**
 * Crop to the aspect aspectX:aspectY (the centre of the picture is kept).
 */
public class CropOptions implements Serializable {
    private int aspectX;
    private int aspectY;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        // 裁剪总在本进程里完成, 此项不起作用
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
