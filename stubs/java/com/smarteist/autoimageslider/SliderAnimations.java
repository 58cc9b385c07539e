// Stand-in for the image-slider library's SliderAnimations (com.smarteist:autoimageslider, not served to this
// build): the page-change animations a SliderView can be given; the stand-in SliderView switches without one.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
