/*
 * Splits a password into pages of four characters shown in a ViewPager, with a "page x of y" line
 * that follows the swipes. The page count and each page's text both come from the same password
 * string and CHARACTERS_PER_PAGE, so the pager and the indicator always agree.
 */
package com.solsanor.onesafe.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;

/**
 * Shows a password in huge characters, to read it out or type it on another device: the password
 * (extra "HugePasswordExtra") is cut into groups of a few characters, one group per page
 * (pager_huge_password) of a pager, with the page number under it.
 */
public class HugePasswordActivity extends LBActivity {

    /** How many characters one page shows. */
    static final int CHARACTERS_PER_PAGE = 4;

    /**
     * Never null after onCreate, since a missing extra becomes an empty string.
     */
    private String password;
    private TextView pageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huge_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.password);
        }

        password = getIntent().getStringExtra("HugePasswordExtra");
        if (password == null) {
            password = "";
        }

        pageIndicator = (TextView) findViewById(R.id.page_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new HugePasswordPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageNumber(position);
            }
        });
        // The page listener fires only on changes, so the first page's number is set here by hand.
        showPageNumber(0);
    }

    private void showPageNumber(int position) {
        // The position is shown one-based, for example position 1 of a 10-character password reads
        // as page 2 of 3.
        pageIndicator.setText(getString(R.string.page_x, position + 1, getPageCount()));
    }

    private int getPageCount() {
        // Ceiling division: 10 characters give (10 + 3) / 4 = 3 pages; an empty password gives 0,
        // raised to 1 so one blank page and "1 of 1" show.
        return Math.max(1, (password.length() + CHARACTERS_PER_PAGE - 1) / CHARACTERS_PER_PAGE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One page per group of characters.
     */
    private class HugePasswordPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getPageCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.pager_huge_password, container, false);
            // Both bounds are clamped to the length, so the last page may be shorter: with 10
            // characters, position 2 shows characters 8 to 10.
            int start = position * CHARACTERS_PER_PAGE;
            ((TextView) page.findViewById(R.id.password_textview)).setText(password.substring(Math.min(start, password.length()),
                    Math.min(start + CHARACTERS_PER_PAGE, password.length())));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page view itself is the key object returned by instantiateItem, so it is what
            // gets removed and compared.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
