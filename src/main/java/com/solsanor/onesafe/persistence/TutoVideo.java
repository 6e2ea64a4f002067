/*
 * Serializable record of one tutorial video, with a filter for Android tutorials and a way to
 * build its playback URL.
 */
package com.solsanor.onesafe.persistence;

import java.io.Serializable;

public class TutoVideo implements Serializable {
    
    private String title;
    private String description;
    private String iPhoneVideo;
    private String androidVideo;
    private String [] products;
    private String keywords;
    private String dateTime;
    
    public TutoVideo(String title, String description, String iPhoneVideo, String androidVideo, String[] products, String keywords, String dateTime) {
        super();
        this.title = title;
        this.description = description;
        this.iPhoneVideo = iPhoneVideo;
        this.androidVideo = androidVideo;
        this.products = products;
        this.keywords = keywords;
        this.dateTime = dateTime;
    }

    
    public String getKeywords(){
        return this.keywords;
    }
    
    public String getTitle() {
        return title;
    }

   
    public String getDescription() {
        return description;
    }

    /**
     * Matches the exact string "OSA" in the products array; a null array gives false, while a null
     * element in it would throw NullPointerException.
     */
    public boolean isAndroidTuto(){
        if(products != null){
            for(String s: products){
                if(s.equals("OSA")){
                    return true;
                }
            }
        }
        return false;
    }
   
    /**
     * The Android video name wins over the iPhone one; the base comes from the onesafe.support.url
     * system property or the built-in default, so androidVideo "intro.mp4" gives base +
     * "/videos/intro.mp4", and null is returned when neither name is set.
     */
    public String getUrlVideo() {
        if(androidVideo != null){
            return System.getProperty("onesafe.support.url", "http://www.tutorials.example/os4support") + "/videos/" + androidVideo;
        }else if(iPhoneVideo != null){
            return System.getProperty("onesafe.support.url", "http://www.tutorials.example/os4support") + "/videos/" + iPhoneVideo;            
        }else{
            return null;
        }
    }
    
    
    
}
