/*
 * Lets the user pick an icon and returns it to the caller through the activity result. The icon is
 * either a name from the icon list (onImageSelect) or a bitmap from a Google thumbnail, the
 * gallery or the camera. The intent's display mask decides which pages ChooseIconPagerAdapter
 * shows. Gallery and camera picks go through a permission check, startActivityForResult and then
 * onActivityResult, which decodes the image and passes it to returnBitmapSelected. Every result
 * path ends in finish().
 */
package com.solsanor.onesafe.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.fragments.IconListFragment;
import com.solsanor.onesafe.googleimagesearch.GoogleImageChooser;
import com.solsanor.onesafe.googleimagesearch.GoogleThumbnail;
import com.solsanor.onesafe.graphics.ImageUtils;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.ImageFilePathUtils;
import com.solsanor.onesafe.utils.LBPermissionManager;

public class IconChangeInterfaceActivity extends LBActivity {


    /**
     * These request codes are told apart in onActivityResult. Permission requests use the separate
     * codes 4 (gallery) and 5 (camera), which onRequestPermissionsResult matches.
     */
    private static final int FILE_REQUEST_CODE = 20;
    private static final int CAMERA_REQUEST_CODE = 30;
    private ViewPager viewPager;
    private ChooseIconPagerAdapter chooseIconPagerAdapter;
    // bit 1: icon list page, bit 2: search page
    private int displayMask;
    /**
     * Search text given to every GoogleImageChooser page. It becomes an empty string when the
     * extra is missing, but stays null when the intent has no extras at all.
     */
    private String searchRequest;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.icon_change_interface_fragment);
        final Bundle parameters = getIntent().getExtras();


        if (parameters != null) {
            // A missing key reads as 0 and negatives are clamped to 0, so without a valid mask
            // getCount returns 0 and the pager has no pages.
            displayMask = parameters.getInt("com.solsanor.onesafe.google.search_icon_display_mask");
            if (displayMask < 0) {
                displayMask = 0;
            }
            searchRequest = parameters.getString("com.solsanor.onesafe.google.searchstring");
            if (searchRequest == null) {
                searchRequest = "";
            }
        }
        chooseIconPagerAdapter = new ChooseIconPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(chooseIconPagerAdapter);

        // Only page selection is handled. The first page hides the soft keyboard and any other
        // page shows it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int i, final float v, final int i1) {

            }

            @Override
            public void onPageSelected(final int position) {
                if (position == 0) {
                    AppUtils.hideSoftKeyboard(IconChangeInterfaceActivity.this);
                } else {
                    AppUtils.showSoftKeyboard(IconChangeInterfaceActivity.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int i) {

            }
        });

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateActionBar();

        final TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        // The tab strip is visible only when both pages exist (mask 3). It is still bound to the
        // pager below in every mode.
        if (displayMask != 3) {
            tabLayout.setVisibility(View.GONE);
        }
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Closes any dialog shown under the tag "modal", then returns the thumbnail's bitmap. The
     * drawable is cast to BitmapDrawable, so the thumbnail must hold one.
     */
    public void onGoogleThumbnailSelected(final GoogleThumbnail thumbnail) {

        final Fragment modal = getSupportFragmentManager().findFragmentByTag("modal");
        if (modal != null && modal instanceof DialogFragment) {
            final DialogFragment dialogFragment = (DialogFragment) modal;
            dialogFragment.dismiss();
        }

        final Drawable d = thumbnail.imageDrawable;
        final Bitmap b = ((BitmapDrawable) d).getBitmap();

        returnBitmapSelected(b, false);

    }

    /**
     * Puts the bitmap in the "google_Bitmap" extra with RESULT_OK and finishes. A bitmap over 256
     * on either side is first scaled with FIT logic: a 1000x500 image is scaled, while a 200x256
     * one is kept as is. A null bitmap gives RESULT_CANCELED unless discardResign is true. In that
     * case the caller gets RESULT_OK with a null extra, which is how the delete menu item reports
     * its choice.
     */
    public void returnBitmapSelected(Bitmap b, final boolean discardResign) {
        if (b != null) {

            if (b.getHeight() > 256 || b.getWidth() > 256) {
                b = ImageUtils.createScaledBitmap(b, 256, 256, ImageUtils.ScalingLogic.FIT);
            }

            final Intent i = new Intent();
            i.putExtra("google_Bitmap", b);
            setResult(RESULT_OK, i);
        } else {
            final Intent i = new Intent();
            if (discardResign) {
                i.putExtra("google_Bitmap", b);
                setResult(RESULT_OK, i);

            } else {
                setResult(RESULT_CANCELED, i);
            }


        }
        finish();
    }

    /**
     * Result path for icons from the built-in list. Only the "icon_name" extra is set.
     */
    public void onImageSelect(final String iconName) {

        final Intent i = new Intent();
        i.putExtra("icon_name", iconName);
        setResult(RESULT_OK, i);
        finish();
    }


    @Override
    protected boolean isHomeButtonEnabled() {
        return true;
    }

    @Override
    public String getActionBarText() {
        return getString(R.string.choose_icon);
    }

    @Override
    protected Drawable getActionBarIcon() {
        return getDrawableForResource(R.drawable.ic_create_black_24dp);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.icon_change, menu);
        // The delete item is hidden only when both pages are shown (mask 3).
        if (displayMask == 3) {
            final MenuItem item = menu.findItem(R.id.delete_icon);
            item.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // R ids are not constants here, so an if chain stands for the switch
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
        } else if (itemId == R.id.library) {
                // hasPermissionRequestThemIfNot returns true when access is already held.
                // Otherwise it starts the request with code 4 or 5, and the action resumes in
                // onRequestPermissionsResult once the permission is granted.
                if (LBPermissionManager.hasPermissionRequestThemIfNot(this, findViewById(R.id.root_view), 4, getString(R.string.icon_library_permission))) {
                    pickFile();
                }
        } else if (itemId == R.id.take_a_picture) {
                if (LBPermissionManager.hasPermissionRequestThemIfNot(this, findViewById(R.id.root_view), 5, getString(R.string.icon_camera_permission))) {
                    openCamera();
                }
        } else if (itemId == R.id.delete_icon) {
                returnBitmapSelected(null, true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String permissions[], @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. On a denial nothing happens and the user stays
        // on this screen.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 5) {
                openCamera();
            }
            if (requestCode == 4) {
                pickFile();
            }
        }

    }
    private void pickFile(){
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The bypass set before leaving for another app is undone by restoreShareLock at the top
        // of onActivityResult. That call runs for every request code, including cancelled picks.
        ApplicationPreferences.bypassShareLock();

        startActivityForResult(intent, FILE_REQUEST_CODE);

    }
    private void openCamera(){
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles ACTION_IMAGE_CAPTURE, nothing is started and no bypass is set.
        if(takePictureIntent.resolveActivity(getPackageManager()) != null){
            ApplicationPreferences.bypassShareLock();
            startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        ApplicationPreferences.restoreShareLock();
        switch (requestCode) {
            case FILE_REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    final Uri uri = data.getData();
                    final String path = ImageFilePathUtils.getPath(this, uri);
                    // downsample until one side is below 2048 pixels
                    final BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // This first decode fills only outWidth and outHeight and allocates no pixels.
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opt);
                    // calculate inputSampleSize in order to fit the image in a certain resolution

                    int inputSampleSize = 1;
                    // The sample size doubles while halving again would keep both sides at 1024 or
                    // more. For a 5000x3000 image, size 1 gives 2500 and 1500, so the size becomes
                    // 2. Size 2 gives 1250 and 750, so the loop stops and the image decodes at
                    // about 2500x1500.
                    while ((opt.outWidth / inputSampleSize / 2 >= 1024) && (opt.outHeight / inputSampleSize / 2 >= 1024)) {
                        inputSampleSize *= 2;
                    }
                    opt.inJustDecodeBounds = false;
                    opt.inSampleSize = inputSampleSize;
                    Bitmap imageOut = BitmapFactory.decodeFile(path, opt);
                    // If the decode fails, decodeFile returns null, and returnBitmapSelected then
                    // answers RESULT_CANCELED.
                    returnBitmapSelected(imageOut, false);
                }
                break;
            case CAMERA_REQUEST_CODE:
                if(resultCode == RESULT_OK && data!= null){
                    // the extras hold a small preview bitmap
                    Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                    returnBitmapSelected(imageBitmap,false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * The page count is the number of set bits among 1 and 2, so mask 1 or 2 gives one page and
     * mask 3 gives two. Position 0 is the icon list only when bit 1 is set. Every other position,
     * including position 0 under mask 2, is a new GoogleImageChooser seeded with searchRequest,
     * and getPageTitle follows the same rule.
     */
    public class ChooseIconPagerAdapter extends FragmentPagerAdapter {

        public ChooseIconPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {

            if ((displayMask & 1) > 0 && position == 0) {
                return new IconListFragment();
            }
            final GoogleImageChooser googleImageChooser = new GoogleImageChooser();
            googleImageChooser.setRequestString(searchRequest);
            return googleImageChooser;
        }

        @Override
        public int getCount() {
            int number = 0;
            if ((displayMask & 1) > 0) {
                number++;
            }
            if ((displayMask & 2) > 0) {
                number++;
            }
            return number;
        }

        @Override
        public CharSequence getPageTitle(final int position) {

            if ((displayMask & 1) > 0 && position == 0) {
                return getString(R.string.icon).toUpperCase();
            }
            return getString(R.string.search).toUpperCase();
        }
    }
}
