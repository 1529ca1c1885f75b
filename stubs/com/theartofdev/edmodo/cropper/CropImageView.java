// Stand-in for the image cropper's view class (the cropper is not served by any registry here):
// only its Guidelines option, which the callers pass to CropImage.activity().setGuidelines.
// The stand-in's CropImageActivity crops without an interactive frame, so nothing draws them.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
