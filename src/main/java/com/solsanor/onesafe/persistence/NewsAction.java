/*
 * Holds an action attached to a news entry: a title plus an ActionDetail whose type string can be
 * compared with the SHARE, WATCH_VIDEO and OPEN_URL constants, and whose fields supply the share
 * text, link or video for that action. Both classes are Serializable, so they are written and read
 * together with the cached News objects.
 */
package com.solsanor.onesafe.persistence;

import java.io.Serializable;

public class NewsAction implements Serializable {
    private String title;
    private ActionDetail actionDetail;

    public NewsAction(String title, ActionDetail actionDetail) {
        this.title = title;
        this.actionDetail = actionDetail;
    }

    public String getTitle() {
        return this.title;
    }

    public ActionDetail getActionDetail() {
        return this.actionDetail;
    }

    public static class ActionDetail implements Serializable {
        public static final String SHARE = "share";
        public static final String WATCH_VIDEO = "watchVideo";
        public static final String OPEN_URL = "openUrl";

        private String type;
        private String sharingDescription;
        private String url;
        private String androidVideo;
        private String iPhoneVideo;

        /**
         * The constructor takes iPhoneVideo before androidVideo, the reverse of the field order,
         * so argument order matters here.
         */
        public ActionDetail(String type, String sharingDescription, String url, String iPhoneVideo, String androidVideo) {
            this.type = type;
            this.sharingDescription = sharingDescription;
            this.url = url;
            this.iPhoneVideo = iPhoneVideo;
            this.androidVideo = androidVideo;
        }

        public String getType() {
            return this.type;
        }

        public String getSharingDescription() {
            return this.sharingDescription;
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * Prefers the Android video name over the iPhone one and appends it under "/videos/" to
         * the support base URL, which the system property "onesafe.support.url" can override.
         * "intro.mp4" gives base + "/videos/intro.mp4", and the result is null when neither name
         * is set.
         */
        public String getVideoUrl() {
            String url = null;
            if (this.androidVideo != null) {
                url = System.getProperty("onesafe.support.url", "http://www.appmaker.example/os4support") + "/videos/" + this.androidVideo;
            } else if (this.iPhoneVideo != null) {
                url = System.getProperty("onesafe.support.url", "http://www.appmaker.example/os4support") + "/videos/" + this.iPhoneVideo;
            }
            return url;
        }
    }
}
