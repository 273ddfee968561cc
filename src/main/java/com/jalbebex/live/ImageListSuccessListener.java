/*
 * Reads the image-list JSON and caches two images through StartupActivity.cacheImage: the splash
 * image under "startUp", and one loading background under "loadingBg" taken from the
 * "loading.image" array. The weights of all entries are summed and the entries are sorted by
 * ascending weight. A random integer below that sum then selects an index, which is clamped into
 * the list.
 */
package com.jalbebex.live;

import com.android.volley.Response;
import com.braberex.net.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

class ImageListSuccessListener implements Response.Listener<JSONObject> {

    final StartupActivity activity ;

    ImageListSuccessListener(StartupActivity activity){
        this.activity = activity ;
    }

    @Override
    public void onResponse(JSONObject response) {
        Logger.debug("StartupActivity", "requestImageUrl end,the data success ");
        // Only status 200 is handled. The "splash" and "loading" objects are optional.
        if (response.optInt("status") == 200) {
            JSONObject splash = response.optJSONObject("splash");
            if (splash != null) {
                String url = splash.optString("url");
                activity.cacheImage("startUp", url);
            }
            JSONObject loading = response.optJSONObject("loading");
            JSONArray imageArray = loading != null ? loading.optJSONArray("image") : null;
            ArrayList<StartupActivity.ImageItem> images = new ArrayList<>();
            int randomWeight = 0;
            if (imageArray != null && imageArray.length() > 0) {
                for (int i = 0; i < imageArray.length(); i++) {
                    // ImageItem is a non-static inner class of StartupActivity, so it has to be
                    // created through an activity instance.
                    StartupActivity.ImageItem item = activity.new ImageItem();
                    // Each array element is cast to JSONObject, so every element must be an
                    // object; a missing "url" gives an empty string and a missing "weight" gives
                    // 0.
                    item.url = ((JSONObject) imageArray.opt(i)).optString("url");
                    item.weight = ((JSONObject) imageArray.opt(i)).optInt("weight");
                    images.add(item);
                    randomWeight = randomWeight + item.weight;
                }
                // Ascending weight order, so index 0 holds the lightest entry.
                Collections.sort(images, activity.new WeightComparator());
                // the summed weights are the range of the random pick; out-of-range picks are clamped
                int pick = activity.randomIndex(randomWeight);
                // Example with weights 5, 10 and 20: the sum is 35, so pick is in 0..34. A pick of
                // 10 exceeds the size 3 and uses index 0; a pick of 3 uses index 2; a pick of 1
                // uses index 1. If every weight is 0, pick is 0 and index 0 is used.
                if (pick > images.size()) {
                    activity.cacheImage("loadingBg", images.get(0).url);
                } else if (pick == images.size() && pick > 0) {
                    activity.cacheImage("loadingBg", images.get(pick - 1).url);
                } else {
                    activity.cacheImage("loadingBg", images.get(pick).url);
                }
            }
        }
    }
}
