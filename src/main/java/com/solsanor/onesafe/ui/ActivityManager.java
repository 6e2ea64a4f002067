/*
 * Maps each document type to the enum constant for the activity that opens it, using a lookup
 * table built once. ActivityKey pairs every screen with its activity class and, optionally, a list
 * of document types. The private constructor walks all constants and records each listed type
 * against its constant. Callers get the single instance through getInstance, ask getActivity for a
 * type, then call getActivityClass on the result to get the screen to start.
 */
package com.solsanor.onesafe.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.solsanor.onesafe.activities.CameraTakerActivity;
import com.solsanor.onesafe.activities.ChangePasswordWorkflowActivity;
import com.solsanor.onesafe.activities.ForgotMyPasswordActivity;
import com.solsanor.onesafe.activities.ImportItemKeyWorkflowActivity;
import com.solsanor.onesafe.activities.InitPasswordWorkflowActivity;
import com.solsanor.onesafe.activities.ItemActivity;
import com.solsanor.onesafe.activities.ItemListMainActivity;
import com.solsanor.onesafe.activities.MainActivity;
import com.solsanor.onesafe.activities.NewItemActivity;
import com.solsanor.onesafe.activities.PreviewListActivity;
import com.solsanor.onesafe.activities.ResetPasswordWorkflowActivity;
import com.solsanor.onesafe.activities.UpgradeWorkflowActivity;
import com.solsanor.onesafe.persistence.Item;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows the mapping between a list of Document Types and a list of Activities.
 */
public class ActivityManager {

    /**
     * List of MappedActivities.
     */
    public enum ActivityKey{
        Main(MainActivity.class),
        InitPasswordWorkflow(InitPasswordWorkflowActivity.class),
        UpgradeActivity(UpgradeWorkflowActivity.class),
        ResetPasswordWorkflow(ResetPasswordWorkflowActivity.class),
        /**
         * Item is the only constant that passes document types, so all seven types listed here
         * resolve to ItemActivity. The other constants get an empty varargs array and never appear
         * in the table.
         */
        Item(ItemActivity.class, com.solsanor.onesafe.persistence.Item.DocumentType.StandardCard, com.solsanor.onesafe.persistence.Item.DocumentType.ScanImage, com.solsanor.onesafe.persistence.Item.DocumentType.ScanDoubleImage, com.solsanor.onesafe.persistence.Item.DocumentType.Image, com.solsanor.onesafe.persistence.Item.DocumentType.PDF, com.solsanor.onesafe.persistence.Item.DocumentType.Other, com.solsanor.onesafe.persistence.Item.DocumentType.Video),
        ItemList(ItemListMainActivity.class),
        PreviewSetList(NewItemActivity.class),
        PreviewList(PreviewListActivity.class),
        ChangePasswordWorkflow(ChangePasswordWorkflowActivity.class),
        PictureTaker(CameraTakerActivity.class),
        ForgotMyPassword(ForgotMyPasswordActivity.class),

        ImportDeviceKey(ImportItemKeyWorkflowActivity.class)


        ;

        private Class<? extends AppCompatActivity> cls;
        private com.solsanor.onesafe.persistence.Item.DocumentType[] docTypes;
        ActivityKey(Class<? extends AppCompatActivity> cls, com.solsanor.onesafe.persistence.Item.DocumentType... docTypes) {
            this.cls = cls;
            this.docTypes = docTypes;
        }

        public Class<? extends AppCompatActivity> getActivityClass() {
            return this.cls;
        }

    }

    private Map<Item.DocumentType, ActivityKey> mappings;

    private ActivityManager() {
        mappings = new HashMap<>();
        for(ActivityKey ae : ActivityKey.values()) {
            // If two constants listed the same type, put would keep the later one in declaration
            // order.
            for(Item.DocumentType dt : ae.docTypes) {
                mappings.put(dt, ae);
            }
        }
    }

    /**
     * Returns null for any type that no constant lists, so callers need a null check before
     * calling getActivityClass.
     */
    public ActivityKey getActivity(Item.DocumentType type) {
        return mappings.containsKey(type)? mappings.get(type) : null;
    }

    public static ActivityManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class, and with it the table, is initialized only on the first getInstance call,
     * and the JVM runs that initialization once.
     */
    private static class SingletonHolder {

        private final static ActivityManager INSTANCE = new ActivityManager();
    }
}
