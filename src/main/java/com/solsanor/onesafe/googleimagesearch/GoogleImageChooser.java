/*
 * Shows a search field and a grid of image thumbnails found by calling the Parse cloud function
 * "searchImages". A query given through setRequestString, or restored from saved state, is filled
 * in and searched as soon as the view is created. Pressing search or Enter searches again with the
 * field's text. The search string is sent with the device type and country code, and the returned
 * list is parsed into a SolsanorSearchImageResult whose thumbnails fill GoogleImageAdapter;
 * failures show a hint text. requestString is shared by all these steps and is re-read from the
 * field in the callback to drop stale responses.
 */
package com.solsanor.onesafe.googleimagesearch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.ui.ImageViewLoadable;
import com.solsanor.onesafe.utils.NetworkUtils;
import com.solsanor.onesafe.utils.StringUtils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class GoogleImageChooser extends Fragment {

    private static final String LOG_TAG = "GoogleImageChooser";

    /**
     * Made visible when a cloud call starts and hidden in its callback whatever the outcome.
     */
    protected ProgressBar mProgressBar = null;

    private GoogleImageAdapter adapter;
    private EditText searchTextField = null;
    private GridView gridView = null;
    private TextView hintTextView = null;
    private View listImage = null;

    /**
     * Current query; set before the view exists via setRequestString, restored from saved state,
     * and overwritten from the text field by getCurrentSearchString.
     */
    private String requestString = null;

    private static final String REQUEST_KEY = "REQUEST_STRING";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeping the query lets a recreated fragment refill the field and search again.
        outState.putString(REQUEST_KEY, requestString);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        listImage = inflater.inflate(R.layout.google_image_search_layout, container, false);

        // init adapter, gridView and edittext
        adapter = new GoogleImageAdapter(getActivity(), 0);
        gridView = (GridView) listImage.findViewById(R.id.googleImageGridView);
        searchTextField = (EditText) listImage.findViewById(R.id.searchEditText);
        hintTextView = (TextView) listImage.findViewById(R.id.googleErrorResponseView);
        mProgressBar = (ProgressBar) listImage.findViewById(R.id.progressBar);


        hintTextView.setVisibility(View.INVISIBLE);
        gridView.setAdapter(adapter);
        initUIListeners();

        // A saved query overrides one passed through setRequestString.
        if (savedInstanceState != null) {
            requestString = savedInstanceState.getString(REQUEST_KEY);
        }
        // Only a query with text is searched; otherwise the grid stays empty until the user
        // searches.
        if (StringUtils.hasText(requestString)) {
            searchTextField.setText(requestString);
            launchSearchForString(requestString);
        }
        searchTextField.requestFocus();

        return listImage;
    }



    public void setRequestString(String searchRequestString){
        requestString = searchRequestString;
    }

    /**
     * Falls back to an empty string before the view exists, so later isEmpty and equals checks
     * never see a null from this path.
     */
    private void getCurrentSearchString() {
        if (searchTextField == null) {
            requestString = "";
        } else {
            requestString = searchTextField.getText().toString();
        }
    }


    /*
     * Private methods
     */
    private void initUIListeners() {


        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                //Hide keyboard on scroll
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(gridView.getWindowToken(), 0, null);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });

        searchTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView aTextView, int actionId, KeyEvent event) {
                // IME actions arrive with a null event, hence the null checks; a hardware Enter
                // counts only on key-down, and Shift+Enter is ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null || !event.isShiftPressed()) {
                        // The field text becomes requestString before searching, so the callback's
                        // staleness check compares against it.
                        getCurrentSearchString();
                        launchSearchForString(requestString);
                        return false;
                    }
                }
                return false; // pass on to other listeners.
            }
        });
    }

    private void launchSearchForString(String searchString) {
        // Clearing first removes old results even for an empty or offline query, and the adapter's
        // clear also cancels each thumbnail's loading task.
        adapter.clear();
        if (!searchString.isEmpty()) {
            if (NetworkUtils.isConnected()) {
                // Of these options, only searchString is sent in the cloud call below.
                GoogleUtils.SearchOptions options = new GoogleUtils.SearchOptions(searchString,true,GoogleUtils.ImageType.PNG,GoogleUtils.ImageSize.MEDIUM);
                searchIconsInBackground(options);
           }
            else {
               onPageLoadErrorOccured(GoogleSearchError.NETWORK_ERROR);
           }
       } else {
            // An empty query shows neither results nor any hint.
            hintTextView.setVisibility(View.GONE);
       }
    }


    /**
     * Appends the page's thumbnails to the adapter; a null result hides the hint and leaves the
     * grid empty.
     */
    public void onNewPageLoaded(SolsanorSearchImageResult results){

        hintTextView.setVisibility(View.INVISIBLE);
        if (results != null) {
            ArrayList<GoogleThumbnail> array = results.getGoogleThumbnails();
            for (GoogleThumbnail thumbnail : array) {
                adapter.add(thumbnail);
            }
        }
    }

    /**
     * Makes the hint visible and sets a message matching the error kind.
     */
    public void onPageLoadErrorOccured(GoogleSearchError error){
        hintTextView.setVisibility(View.VISIBLE);
        switch (error){
            case NETWORK_ERROR:
                hintTextView.setText("Problem to reach google Search . Please check your internet connection");
                break;
            case EMPTY_RESPONSE:
                hintTextView.setText("No Result");
                break;
            case TOO_MUCH_SEARCH:
                hintTextView.setText("too much search for today");
                break;
        }
    }


    private void searchIconsInBackground(GoogleUtils.SearchOptions options) {

        GoogleUtils.getURLString(options.searchString,
                options.imageSquared,options.imageType,options.imageSize);
        // Parameters sent to the cloud function: the query, the fixed platform name, and the
        // default locale's three-letter country code, e.g. "FRA".
        Map<String, String> params = new HashMap<String, String>();
        params.put("searchString", options.searchString);
        params.put("deviceType", "Android");
        params.put("countryCode", Locale.getDefault().getISO3Country());
        // Final copy captured by the callback, used to detect whether the response still matches
        // the current query.
        final String searchString = options.searchString;

        mProgressBar.setVisibility(View.VISIBLE);
        ParseCloud.callFunctionInBackground("searchImages", params, new FunctionCallback<ArrayList>() {
            public void done(ArrayList googleThumbnailList, ParseException e) {
                mProgressBar.setVisibility(View.GONE);

                // check if we still have to display the data
                getCurrentSearchString();
                // The field text is compared, not the last submitted query: searching "bank" and
                // then typing "mail" before the response arrives drops the response.
                if (!TextUtils.equals(searchString, requestString)) {
                    return;
                }

                // A ParseException and any exception while parsing both show the network message;
                // only a null parse result shows "No Result".
                if (e != null) {
                    onPageLoadErrorOccured(GoogleSearchError.NETWORK_ERROR);
                } else {
                    try {
                        // The untyped list from the cloud call is turned into a JSONArray before
                        // parsing.
                        SolsanorSearchImageResult result = SolsanorSearchImageResult.createFromJSONArray(new JSONArray(googleThumbnailList.toArray()));
                        if (result == null) {
                            onPageLoadErrorOccured(GoogleSearchError.EMPTY_RESPONSE);
                        } else {
                            onNewPageLoaded(result);
                        }
                    } catch (Exception je) {
                        je.printStackTrace();
                        onPageLoadErrorOccured(GoogleSearchError.NETWORK_ERROR);
                    }
                }
            }
        });
    }

    /*
     * Private class & Methods
     *
     */
    public class GoogleImageAdapter extends ArrayAdapter<GoogleThumbnail> {


        private static final String LOG_TAG = "GoogleImageAdapter";

        public GoogleImageAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View thumbnailImageView = convertView;

            final GoogleThumbnail gt = getItem(position);

            ImageViewLoadable imageViewLoadable;
            // A recycled view is reused only if it is already an ImageViewLoadable; otherwise a
            // new one is made with the activity as context.
            if (thumbnailImageView != null && thumbnailImageView instanceof ImageViewLoadable) {
                imageViewLoadable = (ImageViewLoadable) thumbnailImageView;
            } else {
                imageViewLoadable = new ImageViewLoadable(getActivity());
            }

            // Glide loads the thumbnail URL, or the full image URL when the thumbnail URL is null.
            Glide.with(getContext())
                    .load(gt.getThumbnailURL() != null ? gt.getThumbnailURL() : gt.getImageURL())
                    .into(imageViewLoadable);

            // A new listener per bind captures this position's thumbnail, so a recycled view opens
            // the right item's info dialog.
            imageViewLoadable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoogleThumbnailInfoDialogFragment dialogFragment =
                            new GoogleThumbnailInfoDialogFragment();
                    dialogFragment.setGoogleThumbnail(gt);
                    dialogFragment.show(getFragmentManager(), "modal");
                }
            });

            return imageViewLoadable;
        }

        @Override
        public void clear() {
            // Each thumbnail's loading task is cancelled before the items are removed, while they
            // can still be reached by index.
            for (int i = 0; i < getCount(); i++) {
                getItem(i).cancelLoading();
            }
            super.clear();
        }
    }
}
