package com.solsanor.onesafe.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsanor.onesafe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tint colour list inflates its row by the first commit's fixed layout id and shows each
 * colour's name read by its fixed string id: the linked resources are the ones R.java names.
 */
@RunWith(RobolectricTestRunner.class)
public class TintColorDialogAdapterTest {

    @Test
    public void rowShowsTheColourNameAndChecksOnlyTheSelectedOne() {
        Context context = RuntimeEnvironment.getApplication();
        TintColorDialogAdapter adapter = new TintColorDialogAdapter("Green");
        FrameLayout parent = new FrameLayout(context);

        TintColorDialogAdapter.ViewHolder purple = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(purple, 0);
        TintColorDialogAdapter.ViewHolder green = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(green, 1);

        assertEquals(0x7f0d008e, R.layout.item_tintcolor);
        assertEquals("Purple", ((TextView) purple.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, purple.itemView.findViewById(R.id.check).getVisibility());
        assertEquals("Green", ((TextView) green.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, green.itemView.findViewById(R.id.check).getVisibility());
    }
}
