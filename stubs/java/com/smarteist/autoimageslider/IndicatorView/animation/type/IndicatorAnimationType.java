// Stand-in for the image-slider library's IndicatorAnimationType (com.smarteist:autoimageslider, not served to
// this build): the page-indicator animations a SliderView can be given; the stand-in SliderView draws no indicator.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
