/*
 * Glide model loader for card thumbnails: the GenerateParams model is its own data, handed
 * unchanged to GenerateParamsBitmapResourceDecoder, which renders the card. The cache key is
 * GenerateParams.getId() (item, its thumbnail state and the requested height).
 */
package com.solsanor.onesafe.PreviewSet;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

public class GenerateParamsPassthroughModelLoader implements ModelLoader<GenerateParams, GenerateParams> {

    @Override
    public DataFetcher<GenerateParams> getResourceFetcher(final GenerateParams model, int width, int height) {
        return new DataFetcher<GenerateParams>() {
            @Override
            public GenerateParams loadData(Priority priority) {
                return model;
            }

            @Override
            public void cleanup() {
                // nothing was opened
            }

            @Override
            public String getId() {
                return model.getId();
            }

            @Override
            public void cancel() {
                // loadData returns at once
            }
        };
    }
}
