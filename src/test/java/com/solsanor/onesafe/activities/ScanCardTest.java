package com.solsanor.onesafe.activities;

import static com.solsanor.onesafe.activities.ItemDriver.*;
import static com.solsanor.onesafe.activities.StartupDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.ViewAnimator;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.fragments.MultiTouchFullScreenFragment;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.ClearableEditText;
import com.solsanor.onesafe.ui.ScanCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * A card scanned from the scan shortcut: the camera's pictures of both faces are cut to
 * the card frame, stored encrypted with the item, flipped and shown full screen; opened again, it
 * shows both faces. Pictures are decoded natively, as the start and a device decode them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanCardTest {

    @Test
    public void aScannedCardIsStoredEncryptedFlipsAndZooms() throws Exception {
        shadowOf((Application) OneSafe.getAppContext()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        home();

        ItemActivity item = follow(shortcut("shortcut_scan"), ItemActivity.class);
        idle(500);
        // the front face is asked for at once, the back one when the user taps to add it
        capture(item, Color.BLUE);
        item.findViewById(R.id.add_back_card).performClick();
        capture(item, Color.RED);

        ((ClearableEditText) item.findViewById(R.id.editTextTitle)).getEditText().setText("Library card");
        shadowOf(item).clickMenuItem(R.id.menu_accept);
        // opened from a shortcut, the card has no category yet: the user picks one
        pickCategory();
        await("card saved", () -> item.getCurrentState() == 4 && item.getItem().getId() > 0);
        Item saved = PersistenceManager.getDefaultInstance().loadItem(item.getItem().getId());
        Attachment[] pictures = {saved.loadAttachment1(), saved.loadAttachment2()};
        for (int i = 0; i < pictures.length; i++) {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            pictures[i].setMode((byte) 8);
            pictures[i].setOutputStream(plain);
            pictures[i].marshal();
            Bitmap card = BitmapFactory.decodeByteArray(plain.toByteArray(), 0, plain.size());
            assertNotNull(card);
            assertEquals(85.60f / 53.98f, (float) card.getWidth() / card.getHeight(), 0.05f);
            // each face keeps its own picture: the front a blue one, the back a red one
            int middle = card.getPixel(card.getWidth() / 2, card.getHeight() / 2);
            assertEquals(i == 1, Color.red(middle) > Color.blue(middle));
        }

        ViewAnimator faces = item.findViewById(R.id.cardAnimatorContainer);
        int shown = faces.getDisplayedChild();
        item.findViewById(R.id.flipflapCard).performClick();
        assertEquals(1 - shown, faces.getDisplayedChild());
        item.findViewById(R.id.flipflapCard2).performClick();
        assertEquals(shown, faces.getDisplayedChild());

        item.findViewById(R.id.cardViewFront).findViewById(R.id.imageView).performClick();
        idle(500);
        assertTrue(item.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MultiTouchFullScreenFragment);

        // opened again from the home list, the card draws both faces from their stored files
        item.onBackPressed();
        item.onBackPressed();
        idle(1000);
        MainActivity door = launch(null);
        unlockWith(door, PasswordType.FourDigitController, "2580");
        ItemListMainActivity home = follow(door, ItemListMainActivity.class);
        HomeTestSupport.waitFor(() -> HomeTest.items(home).contains("Library card"));
        HomeTestSupport.row(HomeTest.list(home), R.id.title, "Library card").performClick();
        ItemActivity again = follow(home, ItemActivity.class);
        idle(500);
        assertNotNull(((ScanCardView) again.findViewById(R.id.cardViewFront)).getImageBitmap());
        assertNotNull(((ScanCardView) again.findViewById(R.id.cardViewBack)).getImageBitmap());
    }

    /** The camera the item screen opened takes a picture of the colour; the user keeps it. */
    private static void capture(ItemActivity item, int colour) {
        Intent capture = shadowOf(item).getNextStartedActivity();
        assertEquals(CameraTakerActivity.class.getName(), capture.getComponent().getClassName());
        CameraTakerActivity camera = Robolectric.buildActivity(CameraTakerActivity.class, capture).setup().get();
        // the picture the device's camera takes (Robolectric's camera would answer the capture
        // button with an empty one)
        camera.onPictureTaken(jpeg(1600, 1200, colour), null);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.pictureToolBar).getVisibility());
        camera.findViewById(R.id.button_use).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(item).receiveResult(capture, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        idle(500);
    }

    /**
     * A photo of the colour with the grain of a real one: a plain colour compresses so small that
     * a decoder reads the whole file even when it asks only for the size.
     */
    private static byte[] jpeg(int width, int height, int colour) {
        int[] pixels = new int[width * height];
        Random grain = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            int noise = grain.nextInt(48);
            pixels[i] = Color.rgb(Math.abs(Color.red(colour) - noise), Math.abs(Color.green(colour) - noise),
                    Math.abs(Color.blue(colour) - noise));
        }
        Bitmap picture = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
