/*
 * Keeps two timestamps as strings and parses them to long on every getter call; a null or
 * non-numeric string makes that getter throw NumberFormatException.
 */
package com.solsanor.onesafe.persistence;

public class LastUpdateResult {

    String tutorialTimeStamp;
    String newsTimeStamp;

    public LastUpdateResult(String tutorialTimeStamp, String newsTimeStamp) {
        this.tutorialTimeStamp = tutorialTimeStamp;
        this.newsTimeStamp = newsTimeStamp;
    }

    public long getTutorialTimeStamp() {
        return Long.parseLong(tutorialTimeStamp);
    }

    public long getNewsTimeStamp() {
        return Long.parseLong(newsTimeStamp);
    }
}
