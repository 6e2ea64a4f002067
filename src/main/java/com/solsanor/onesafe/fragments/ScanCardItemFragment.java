/*
 * Shows a scanned card item as a front and a back image inside a ViewAnimator, lets the user flip
 * between the two faces, and lets them capture new images through a picture-taking activity.
 * Captured images are held as temporary edit bitmaps on each ScanCardView until save() writes them
 * as attachments on a background task, or cancel() restores the saved ones. Deleting the back face
 * only sets a flag, and that flag is acted on at the next save. The state from
 * callback.getCurrentState() decides edit or view mode, which buttons are shown and the opening
 * and closing animations. State 4 selects view mode and every other state selects edit mode.
 */
package com.solsanor.onesafe.fragments;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.UnknownDeviceIdException;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.graphics.ImageUtils;
import com.solsanor.onesafe.graphics.ItemImageLoader;
import com.solsanor.onesafe.persistence.Attachment;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.ClearableEditText;
import com.solsanor.onesafe.ui.ScanCardView;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.Callback;
import com.solsanor.onesafe.utils.OSLog;
import com.tekle.oss.android.animation.AnimationFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;

public class ScanCardItemFragment extends ItemFragment implements ScanCardView.ScanCardViewCallback {

    /**
     * The two faces. Each routes its delete, edit and view clicks back to this fragment through
     * ScanCardViewCallback.
     */
    private ScanCardView scanCardViewFront = null;
    private ScanCardView scanCardViewBack = null;
    /**
     * CardView wrappers that are the ViewAnimator's children, so the displayed child is looked up
     * by index from these.
     */
    private CardView cardscanCardViewFront = null;
    private CardView cardscanCardViewBack = null;
    private ViewAnimator cardContainer = null;

    private View addBackCardView = null;
    private View flipFlapView = null;
    private View flipFlapView2 = null;

    /**
     * If true, display the front img else, display the back img
     */
    private boolean showingFront = true;
    /**
     * Set by launchViewItemFullScreen and by the setter. The fragment is added to
     * R.id.fragmentContainer and does not replace it.
     */
    private MultiTouchFullScreenFragment fullscreenFragment = null;
    /**
     * True from animatePreOpening to animatePostOpening, so that updateButtons leaves
     * flipFlapView2 alone while the opening animation fades it in.
     */
    private boolean mAnimationInProgress = false;

    @Override
    protected int getItemHeaderLayout() {
        return R.layout.item_header_scancard_layout;
    }

    @Override
    protected void beforeUIInit() {
        super.beforeUIInit();
        // Registering this fragment as callback on both faces sends their button clicks to
        // deleteButtonClicked, editButtonClicked and viewButtonClicked.
        scanCardViewFront = (ScanCardView) rootView.findViewById(R.id.cardViewFront);
        scanCardViewFront.setCallback(this);
        scanCardViewBack = (ScanCardView) rootView.findViewById(R.id.cardViewBack);
        scanCardViewBack.setCallback(this);

        cardscanCardViewFront = (CardView) rootView.findViewById(R.id.cardcardViewFront);
        cardscanCardViewBack = (CardView) rootView.findViewById(R.id.cardcardViewBack);
        cardContainer = (ViewAnimator) rootView.findViewById(R.id.cardAnimatorContainer);
        // The fragment always starts on the front face, matching the initial value of
        // showingFront.
        int index = cardContainer.indexOfChild(cardscanCardViewFront);
        cardContainer.setDisplayedChild(index);

        //buttons
        addBackCardView = rootView.findViewById(R.id.add_back_card);
        flipFlapView = rootView.findViewById(R.id.flipflapCard);
        flipFlapView2 = rootView.findViewById(R.id.flipflapCard2);
    }

    @Override
    protected void uiInit() throws CryptoException {
        super.uiInit();
        // Images are loaded before updateButtons runs, because the button visibility depends on
        // hasImage() of both faces.
        updateImageViews();
        addBackCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 4097: back card capture request
                startPictureCaptureActivity(4097, false);
            }
        });
        flipFlapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flip buttons toggle the face the same way, using showingFront to choose the
                // direction of the toggle.
                if (showingFront) {
                    animateFlipToBack();
                } else {
                    animateFlipToFront();
                }
            }
        });

        flipFlapView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showingFront) {
                    animateFlipToBack();
                } else {
                    animateFlipToFront();
                }
            }
        });

        // LayoutTransitions on the title container and on the root animate the visibility changes
        // made later by updateButtons, titleGone and titleVisible.
        LayoutTransition l = new LayoutTransition();
        ViewGroup title = rootView.findViewById(R.id.titleContainer);
        title.setLayoutTransition(l);
        LayoutTransition layoutTransition = new LayoutTransition();
        ((ViewGroup) rootView).setLayoutTransition(layoutTransition);
        updateButtons();
    }

    /**
     * Reloads both faces from the item's stored attachments. The front bitmap is also shown in the
     * header backdrop. If loading throws, the error is only logged, so a failure on the back image
     * leaves the front already updated.
     */
    private void updateImageViews() {
        try {
            Bitmap bitmap = ItemImageLoader.getBitmapFromImageAttachment(item);
            scanCardViewFront.setImageBitmap(bitmap);
            ImageView header = rootView.findViewById(R.id.backdrop);
            header.setImageBitmap(bitmap);
            //Backcard
            bitmap = ItemImageLoader.getBitmapFromImageAttachment2(item);
            scanCardViewBack.setImageBitmap(bitmap);
        } catch (CryptoException e) {
            OSLog.e("ItemFragment", "Exception occurred while loading images from attachments.", e);
        }
    }

    @Override
    public void cancel() {
        // Temporary edit bitmaps are dropped and both faces go back to their last saved image.
        // This matches onPostExecute in save(), which moves temp images into the saved slot only
        // after a successful save.
        super.cancel();
        scanCardViewFront.switchBackImageToSavedOne();
        scanCardViewBack.switchBackImageToSavedOne();
    }


    /**
     * Keeps showingFront and the ViewAnimator's displayed child in step. setDisplayedChild is only
     * called when the wanted card is not already shown.
     */
    private void setShowingFront(boolean front) {
        showingFront = front;
        if (front) {
            int index = cardContainer.indexOfChild(cardscanCardViewFront);
            if (index != cardContainer.getDisplayedChild()) {
                cardContainer.setDisplayedChild(index);
            }
        } else {
            int index = cardContainer.indexOfChild(cardscanCardViewBack);
            if (index != cardContainer.getDisplayedChild()) {
                cardContainer.setDisplayedChild(index);
            }
        }
        rootView.invalidate();
    }

    /**
     * Prefers the face's saved bitmap and falls back to the temp edit bitmap, so a face with only
     * a new unsaved capture can still be viewed. Returns without opening anything when the face
     * has neither.
     */
    private void launchViewItemFullScreen(ScanCardView cardView) {
        Bitmap bitmaps = null;

        if (cardView.getImageBitmap() != null) {
            bitmaps = cardView.getImageBitmap();
        } else {
            bitmaps = cardView.getEditTempImageBitmap();
        }
        if (bitmaps == null) {
            return;
        }
        fullscreenFragment = new MultiTouchFullScreenFragment();
        // The bitmap's own width is passed as the last argument here, where saveFrontImageIfNeeded
        // passes 300.
        bitmaps = ImageUtils.bitmapWithCardCache(bitmaps, 0, 0, bitmaps.getWidth());
        fullscreenFragment.setImageBitmapAndOrientation(bitmaps);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.add(R.id.fragmentContainer, fullscreenFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void configureForCurrentState(boolean animate) throws CryptoException {
        // Outside state 4 both faces are editable. They are deletable only when a back image
        // exists that is not already flagged for deletion.
        if (callback.getCurrentState() != 4) {
            scanCardViewFront.setEditmode();
            scanCardViewBack.setEditmode();
            boolean b = scanCardViewBack.hasImage() && !scanCardViewBack.isToBeDeleted();
            setCardsCanBeDeleted(b);
        } else {
            scanCardViewFront.setViewMode();
            scanCardViewBack.setViewMode();
        }

        updateButtons();
        // Re-applies the current face so the ViewAnimator matches showingFront after a mode
        // change.
        setShowingFront(showingFront);
        // The soft keyboard is shown in edit states other than 1. State 1 goes straight to picture
        // capture from onResume instead.
        if (callback.getCurrentState() != 4 && callback.getCurrentState() != 1) {
            AppUtils.showSoftKeyboard(getActivity());
        }
        super.configureForCurrentState(animate);
    }

    /**
     * In view mode with two faces, the second flip button is hidden for the duration of the
     * opening. mAnimationInProgress keeps updateButtons from showing it again too early.
     */
    @Override
    protected void animatePreOpening(boolean animated, Callback callback) {
        boolean twoFace = scanCardViewBack.hasImage() && scanCardViewFront.hasImage()
                && !scanCardViewBack.isToBeDeleted();
        if (this.callback.getCurrentState() == 4 && twoFace) {
            flipFlapView2.setVisibility(View.INVISIBLE);
        }
        mAnimationInProgress = true;
        super.animatePreOpening(animated, callback);
    }

    @Override
    protected void animatePostOpening(boolean animated, Callback callback) {
        boolean twoFace = scanCardViewBack.hasImage() && scanCardViewFront.hasImage()
                && !scanCardViewBack.isToBeDeleted();
        // Fades the second flip button in over 200 ms when animated, or shows it at once
        // otherwise.
        if (this.callback.getCurrentState() == 4 && twoFace) {
            if (animated) {
                flipFlapView2.setAlpha(0);
                flipFlapView2.setVisibility(View.VISIBLE);
                flipFlapView2.animate().alpha(1).setDuration(200L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            } else {
                flipFlapView2.setVisibility(View.VISIBLE);
            }
        }
        // After opening, the card animator is shown and the R.id.cardView view is hidden.
        // animateMiddleClosing reverses this pair.
        View cardAnimatorContainer = rootView.findViewById(R.id.cardAnimatorContainer);
        cardAnimatorContainer.setVisibility(View.VISIBLE);
        View cardView = rootView.findViewById(R.id.cardView);
        cardView.setVisibility(View.INVISIBLE);
        mAnimationInProgress = false;
        super.animatePostOpening(animated, callback);
    }

    @Override
    protected void animatePreClosing(final boolean animated, final Callback callback) {
        // When the back face is showing, it is flipped to the front first. The parent's closing
        // step runs 600 ms later on the main thread, so the close starts from the front face.
        // Without animation the parent runs at once and no flip is made.
        if (!showingFront && animated) {
            animateFlipToFront();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScanCardItemFragment.super.animatePreClosing(animated, callback);
                }
            }, 600);
        } else {
            super.animatePreClosing(animated, callback);
        }
    }

    @Override
    protected void animateMiddleClosing(boolean animated, Callback callback) {
        // Swaps back to R.id.cardView for the rest of the closing and removes the second flip
        // button, fading it out over 200 ms when animated.
        View cardAnimatorContainer = rootView.findViewById(R.id.cardAnimatorContainer);
        cardAnimatorContainer.setVisibility(View.INVISIBLE);
        View cardView = rootView.findViewById(R.id.cardView);
        cardView.setVisibility(View.VISIBLE);
        if (animated) {
            flipFlapView2.animate().alpha(0).setDuration(200L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            flipFlapView2.setVisibility(View.INVISIBLE);
        }
        super.animateMiddleClosing(animated, callback);
    }

    @Override
    public void onStateChange(int previousState, int currentState) {
        super.onStateChange(previousState, currentState);
        try {
            configureForCurrentState(false);
        } catch (CryptoException e) {
            OSLog.e("ItemFragment", "Crypto exception while changing state for fragment");
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the callback and clearing the front bitmap drops this fragment's references
        // from the view before destruction.
        if (scanCardViewFront != null) {
            scanCardViewFront.setCallback(null);
            scanCardViewFront.setImageBitmap(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In state 1 with no front capture yet, the front capture activity is launched
        // automatically. Once a front temp image exists, later resumes do not relaunch it.
        if (callback.getCurrentState() == 1 && scanCardViewFront.getEditTempImageBitmap() == null && !getActivity().
                isFinishing()) {
            OSLog.w("ItemFragment", "onResume");

            // Posting to R.id.main_content delays the launch until after onResume has returned.
            rootView.findViewById(R.id.main_content).post(new Runnable() {
                @Override
                public void run() {
                    // 4096: front card capture request
                    startPictureCaptureActivity(4096, true);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two capture request codes are handled. Any other code is left to the parent
        // class.
        if (requestCode == 4096 || requestCode == 4097) {
            // if the image capture hasn't been canceled...
            if (resultCode == Activity.RESULT_OK) {
                // Get the path of the captured card image
                if (data.getExtras() != null) {
                    // The capture activity returns a path to an image file rather than the bitmap
                    // itself.
                    String picturePath = (String) data.getExtras().get("com.solsanor.onesafe.image-capture.card_Bitmap_File");
                    File cardObject = new File(picturePath);
                    if (cardObject.exists()) {
                        try {
                            InputStream stream = new FileInputStream(cardObject);
                            Bitmap bitmap = BitmapFactory.decodeStream(stream);
                            stream.close();

                            // A front capture becomes the front temp image and shows the front. A
                            // back capture also clears the back's delete flag, so capturing after
                            // a delete brings the back face back, and it shows the back.
                            if (requestCode == 4096) {
                                scanCardViewFront.setEditTempImageBitmap(bitmap, true);
                                setShowingFront(true);
                            }
                            else if (requestCode == 4097) {
                                scanCardViewBack.setEditTempImageBitmap(bitmap, true);
                                scanCardViewBack.setToBeDeleted(false);
                                setShowingFront(false);
                            }
                            AppUtils.showSoftKeyboard(getActivity());
                        } catch (Exception e) {
                            OSLog.e("ItemFragment", "Exception occurred while attaching image to item!", e);
                        } finally {
                            // The captured file is deleted in every case, whether decoding
                            // succeeded or threw.
                            cardObject.delete();
                        }
                    }
                }
            } else {
                // Cancelling the capture in state 1 finishes the whole activity, so backing out of
                // the automatic first capture leaves the screen.
                if (callback.getCurrentState() == 1) {
                    getActivity().finish();
                }
            }
            // Buttons are refreshed after any handled result, since a new back image can enable
            // flipping and deletion.
            updateButtons();
        }
    }

    /**
     * Starts the picture-taking activity through the hosting activity, with requestCode
     * identifying the face. CREATE_MODE is true only for the automatic front capture from
     * onResume.
     */
    private void startPictureCaptureActivity(int requestCode, boolean fromCreation) {
        Intent createIntent = new Intent();
        Class<?> activityCalled = ActivityManager.ActivityKey.PictureTaker.getActivityClass();
        createIntent.setClass(getActivity(), activityCalled);
        createIntent.putExtra("CREATE_MODE", fromCreation);
        getActivity().startActivityForResult(createIntent, requestCode);
    }

    @Override
    public void save() throws CryptoException {
        // The waiting panel stays visible until onPostExecute hides it.
        View waitingPanel = rootView.findViewById(R.id.waiting_panel);
        if (waitingPanel != null) {
            waitingPanel.setVisibility(View.VISIBLE);
        }
        ClearableEditText titleTextClearable = rootView.findViewById(R.id.editTextTitle);
        // The title and the new front bitmap are read on the UI thread before the task starts, and
        // the background thread uses only these copies.
        final String itemName = titleTextClearable.getEditText().getText().toString();
        final Bitmap newIconBitmap = scanCardViewFront.getEditTempImageBitmap();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private boolean saveFailed = false;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    item.setItemName(itemName);
                    item.setStatus(1);
                    // Order matters: the front step sets the file name first, and the back step
                    // may then overwrite it. For example, with a new front and a back flagged for
                    // deletion, the name is scan.jpg both times. With a new front and an unchanged
                    // back that is kept, the front step's scanDoubleFace.jpg stands.
                    saveFrontImageIfNeeded();
                    saveBackImageIfNeeded();

                    if (newIconBitmap != null) {
                        // A thumbnail is stored only when a new front image was captured.
                        ImageManager.getInstance().putThumbnail(item, newIconBitmap);
                    }

                    // The parent save runs inside the same try, so a CryptoException from it also
                    // marks the save as failed.
                    ScanCardItemFragment.super.save();
                } catch (CryptoException e) {
                    OSLog.e("ItemFragment", "CryptException orrurred during save operation", e);
                    saveFailed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Only after a successful save are temp images promoted to saved images and their
                // temp slots cleared. After a failure the temps stay in place and a toast reports
                // the error.
                if (!saveFailed && scanCardViewFront.getEditTempImageBitmap() != null) {
                    scanCardViewFront.setImageBitmap(scanCardViewFront.getEditTempImageBitmap());
                    scanCardViewFront.setEditTempImageBitmap(null, false);
                }

                if (!saveFailed && scanCardViewBack.getEditTempImageBitmap() != null) {
                    scanCardViewBack.setImageBitmap(scanCardViewBack.getEditTempImageBitmap());
                    scanCardViewBack.setEditTempImageBitmap(null, false);
                }
                View waitingPanel = rootView.findViewById(R.id.waiting_panel);
                if (waitingPanel != null) {
                    waitingPanel.setVisibility(View.GONE);
                }
                if (saveFailed) {
                    Toast.makeText(context, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Runs on the background thread. A flagged back face is dropped by switching the item to the
     * single-face file name, with the view clearing posted to the view's thread. A new back
     * capture is saved as the second attachment.
     */
    private void saveBackImageIfNeeded() throws UnknownDeviceIdException, InvalidPasswordException {
        if (scanCardViewBack.isToBeDeleted()) {
            item.setFileName("scan.jpg");
            scanCardViewBack.post(new Runnable() {
                @Override
                public void run() {
                    scanCardViewBack.setEditTempImageBitmap(null, false);
                    scanCardViewBack.setImageBitmap(null);
                }
            });
        } else if (scanCardViewBack.getEditTempImageBitmap() != null) {
            try {
                Attachment attachment = new Attachment();
                attachment.setBitmap(scanCardViewBack.getEditTempImageBitmap());
                item.setFileName("scanDoubleFace.jpg");
                attachment.saveAsAttachment2(item, (byte) 4);
                // Each newly saved image gives the item a fresh random UUID string as its
                // description and marks it with setSaveImage(true).
                item.setDescription(UUID.randomUUID().toString());
                item.setSaveImage(true);

            } catch (Exception e) {
                OSLog.e("ItemFragment", "crypto exception while saving icon attachment", e);
            }
        } else {
            OSLog.i("ItemFragment", "saving without changing image // nothing to do with Bitmaps");
        }
    }

    /**
     * Saves a new front capture as the first attachment. The file name depends on whether a kept
     * back image exists. The item image is built from the same capture with 300 as the last
     * argument to bitmapWithCardCache.
     */
    private void saveFrontImageIfNeeded() {
        if (scanCardViewFront.getEditTempImageBitmap() != null) {
            try {
                Attachment attachment = new Attachment();
                attachment.setBitmap(scanCardViewFront.getEditTempImageBitmap());
                if ((scanCardViewBack.hasImage()) && (!(scanCardViewBack.isToBeDeleted()))) {
                    item.setFileName("scanDoubleFace.jpg");
                } else {
                    item.setFileName("scan.jpg");
                }
                attachment.saveAsAttachment1(item, (byte) 4);
                Bitmap bitmap = ImageUtils.bitmapWithCardCache(scanCardViewFront.getEditTempImageBitmap(), 0, 0, 300);
                item.setImage(bitmap);
                item.setDescription(UUID.randomUUID().toString());
                item.setSaveImage(true);

            } catch (Exception e) {
                OSLog.e("ItemFragment", "crypto exception while saving icon attachment", e);
            }
        } else {
            OSLog.i("ItemFragment", "saving without changing image // nothing to do with Bitmaps");
        }
    }

    /**
     * Derives every button's visibility from two facts: whether both faces have an image with the
     * back not flagged for deletion, and whether the state is 4. Example: in an edit state with
     * only a front image, flipping and deleting are off and the add-back button is shown. In state
     * 4 with two faces, both flip buttons are shown and the add-back button is hidden.
     */
    private void updateButtons() {
        boolean hasDoublFace = scanCardViewBack.hasImage() && scanCardViewFront.hasImage() && !scanCardViewBack.isToBeDeleted();

        boolean canBeDeleted = hasDoublFace && callback.getCurrentState() != 4;
        setCardsCanBeDeleted(canBeDeleted);

        if (hasDoublFace) {
            flipFlapView.setVisibility(View.VISIBLE);
        } else {
            flipFlapView.setVisibility(View.GONE);
        }

        if (callback.getCurrentState() != 4) {
            scanCardViewBack.setEditmode();
            scanCardViewFront.setEditmode();
            flipFlapView2.setVisibility(View.GONE);
        } else {
            scanCardViewBack.setViewMode();
            scanCardViewFront.setViewMode();
            // During the opening animation the second flip button is left as animatePreOpening and
            // animatePostOpening set it.
            if (!mAnimationInProgress) {
                if (hasDoublFace) {
                    flipFlapView2.setVisibility(View.VISIBLE);
                } else {
                    flipFlapView2.setVisibility(View.GONE);
                }
            }
        }

        if (hasDoublFace || callback.getCurrentState() == 4) {
            addBackCardView.setVisibility(View.GONE);
        } else {
            addBackCardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both faces always get the same deletable flag, although a delete always targets the back
     * face.
     */
    private void setCardsCanBeDeleted(boolean canBeDeleted) {
        scanCardViewBack.setCanBeDelete(canBeDeleted);
        scanCardViewFront.setCanBeDelete(canBeDeleted);
    }

    @Override
    public void deleteButtonClicked(final ScanCardView view) {
        // A confirmed delete only flags the back face. The stored attachment is dropped by
        // saveBackImageIfNeeded at the next save, and cancel() can still restore it until then.
        new MaterialDialog.Builder(getActivity()).title(R.string.delete_the_card).content(getActivity().getResources().getString(R.string.delete_the_card)).negativeText(getActivity().getResources().getString(R.string.cancel)).positiveText(getActivity().getResources().getString(R.string.delete)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                scanCardViewBack.setToBeDeleted(true);
                // When the front is displayed, the back image (its temp capture if present,
                // otherwise its saved image) becomes the front's new temp image.
                if (showingFront) {
                    //copy the current image to front
                    Bitmap bitmap = null;
                    if (scanCardViewBack.getEditTempImageBitmap() != null) {
                        bitmap = scanCardViewBack.getEditTempImageBitmap();
                    } else {
                        bitmap = scanCardViewBack.getImageBitmap();
                    }
                    scanCardViewFront.setEditTempImageBitmap(bitmap, true);
                }
                scanCardViewBack.setEditTempImageBitmap(null, false);
                // The view always returns to the front face, and updateButtons then hides the flip
                // buttons because the back no longer counts as present.
                setShowingFront(true);
                updateButtons();
                if (!showingFront) {
                    int index = cardContainer.indexOfChild(cardscanCardViewFront);
                    cardContainer.setDisplayedChild(index);
                }
                rootView.invalidate();
            }
        }).build().show();
    }

    @Override
    public void editButtonClicked(ScanCardView view) {
        OSLog.i("ItemFragment", "edit scancardClicked");
        // Edit recaptures whichever face is displayed, never in create mode.
        if (showingFront) {
            startPictureCaptureActivity(4096, false);
        } else {
            startPictureCaptureActivity(4097, false);

        }
    }

    @Override
    public void viewButtonClicked(ScanCardView view) {
        if (showingFront) {
            launchViewItemFullScreen(scanCardViewFront);
        } else {
            launchViewItemFullScreen(scanCardViewBack);
        }
    }

    /**
     * Flips the animator to its other child and updates showingFront immediately, before the
     * animation ends.
     */
    private void animateFlipToBack() {
        ViewAnimator container = rootView.findViewById(R.id.cardAnimatorContainer);
        AnimationFactory.FlipDirection flipDirection = AnimationFactory.FlipDirection.RIGHT_LEFT;
        AnimationFactory.flipTransition(container, flipDirection);
        showingFront = false;
    }

    /**
     * Uses the same direction and call as animateFlipToBack, so which face appears comes from the
     * animator's child order, and showingFront is set to match.
     */
    private void animateFlipToFront() {
        ViewAnimator animator = rootView.findViewById(R.id.cardAnimatorContainer);
        AnimationFactory.FlipDirection flipDirection = AnimationFactory.FlipDirection.RIGHT_LEFT;
        AnimationFactory.flipTransition(animator, flipDirection);
        showingFront = true;
    }

    @Override
    protected void notifyDatasetChanged() {
        super.notifyDatasetChanged();
        updateImageViews();
        updateButtons();
    }

    public MultiTouchFullScreenFragment getFullscreenFragment() {
        return this.fullscreenFragment;
    }

    public void setFullscreenFragment(MultiTouchFullScreenFragment fullscreenFrag) {
        this.fullscreenFragment = fullscreenFrag;
    }

    @Override
    protected void setFavoriteInEditMode(boolean b) {

    }

    //Transition-cardView
    public void titleGone() {
        // Hides the title row, and does nothing when the layout has no such view.
        LinearLayout textLay = rootView.findViewById(R.id.linear_text_title);
        if (textLay != null) {
            textLay.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the title row again, and does nothing when the layout has no such view.
     */
    public void titleVisible() {
        LinearLayout textLay = rootView.findViewById(R.id.linear_text_title);
        if (textLay != null) {
            textLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the parent's onPause runs, because
        // configureForCurrentState and onActivityResult may have opened it.
        AppUtils.hideSoftKeyboard(getActivity());
        super.onPause();
    }
}
