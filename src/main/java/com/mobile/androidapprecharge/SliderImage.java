/*
 * Holds one slider image URL, which is null until setUrl is called.
 */
package com.mobile.androidapprecharge;

public class SliderImage {
    private String imageUrl = null;

    public String getUrl(){
        return imageUrl;
    }

    public void setUrl(String url){
        this.imageUrl = url;
    }
}
