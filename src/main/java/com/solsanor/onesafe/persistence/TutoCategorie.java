/*
 * Holds tutorial categories, each a title plus a queue of videos, and caches a list of them in a
 * file named TutoSaved in the app's cache directory. saveData serializes each category into one
 * object stream, and getData reads objects back until the stream ends, then drops every video that
 * isn't an Android tutorial.
 */
package com.solsanor.onesafe.persistence;

import com.solsanor.onesafe.OneSafe;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TutoCategorie implements Serializable{
    
    String title;
    /**
     * A ConcurrentLinkedQueue has weakly consistent iterators, so getData can remove videos while
     * iterating without a ConcurrentModificationException.
     */
    ConcurrentLinkedQueue <TutoVideo> videoList;

    public TutoCategorie(String title, List<TutoVideo> videoList) {
        super();
        this.title = title;
        // Copies the caller's list, so later changes to that list don't reach this category; a
        // null list makes the queue constructor throw NullPointerException.
        this.videoList = new ConcurrentLinkedQueue<TutoVideo>(videoList);
    }

    public static void saveData(List<TutoCategorie> data) {
        File saveData = new File(OneSafe.getAppContext().getCacheDir(), "TutoSaved");

        FileOutputStream fileOut = null;
        ObjectOutputStream objectOut = null;
        boolean failed = false;

        try {
            fileOut = new FileOutputStream(saveData);
            objectOut = new ObjectOutputStream(fileOut);

            // Objects are written back to back with no count in front, so getData has to read
            // until end of stream; an empty list leaves only the stream header.
            for (TutoCategorie privateCatsToSave : data) {
                objectOut.writeObject(privateCatsToSave);
            }
        } catch (Exception e) {
            failed = true;
        } finally {

            try {
                if (objectOut != null) {
                    try {
                        // Closing the object stream flushes its buffer into the file, so a failure
                        // here can leave the cache incomplete and it is marked as failed.
                        objectOut.close();
                    } catch (Exception e3) {
                        failed = true;
                    }
                }
                if (fileOut != null) {
                    fileOut.close();
                }
                // a partially written cache file is discarded
                if (failed) {
                    saveData.delete();
                }
            } catch (Exception e2) {
                // If closing the file stream throws, the cache file is deleted as well.
                saveData.delete();
            }
        }

    }
    

    public static List<TutoCategorie> getData() {
        File saveData = new File(OneSafe.getAppContext().getCacheDir(), "TutoSaved");
        FileInputStream fileIn = null;
        ObjectInputStream objectIn = null;
        ConcurrentLinkedQueue<TutoCategorie> res = new ConcurrentLinkedQueue<TutoCategorie>();

        try {
            // A missing cache file throws FileNotFoundException here, which the generic catch
            // absorbs, so the method returns an empty list.
            fileIn = new FileInputStream(saveData);
            objectIn = new ObjectInputStream(fileIn);
            // The loop has no exit condition; it ends when readObject throws EOFException after
            // the last category.
            while (true) {
                TutoCategorie resF = (TutoCategorie) objectIn.readObject();
                res.add(resF);
            }
        } catch (EOFException endOfStream) {
            try {
                fileIn.close();
            } catch (Exception e2) {
            }
        } catch (Exception e) {
            // keep whatever was read so far
        } finally {

            try {
                if (fileIn != null) {
                    fileIn.close();
                }
                if (objectIn != null) {
                    objectIn.close();
                }
            } catch (Exception e2) {
            }
        }
        
        //data clean
        for(TutoCategorie cat : res){
            for(TutoVideo video : cat.getVideoList()){
                // Removing during the loop is allowed by the queue, so every non-Android video is
                // filtered out in one pass.
                if(!video.isAndroidTuto()){
                    cat.getVideoList().remove(video);
                }
            }             
        }
        
        return new ArrayList<TutoCategorie>(res);
    }

    public ConcurrentLinkedQueue<TutoVideo> getVideoList() {
        return videoList;
    }

    public String getTitle() {
        return title;
    }


}
