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
            JSONObject splash_array = response.optJSONObject("splash");
            if (splash_array != null) {
                String url = splash_array.optString("url");
                activity.cacheImage("startUp", url);
            }
            JSONObject loading_array = response.optJSONObject("loading");
            JSONArray imageArray = loading_array != null ? loading_array.optJSONArray("image") : null;
            ArrayList<StartupActivity.ImageItem> mylist = new ArrayList<>();
            mylist.clear();
            // Sum of all weights, which is the range for the random pick.
            int randomWeight = 0;
            if (imageArray != null && imageArray.length() > 0) {
                for (int i = 0; i < imageArray.length(); i++) {
                    StartupActivity.ImageItem mitem = activity.new ImageItem();
                    mitem.url = ((JSONObject) imageArray.opt(i)).optString("url");
                    mitem.weight = ((JSONObject) imageArray.opt(i)).optInt("weight");
                    mylist.add(mitem);
                    randomWeight = randomWeight + mitem.weight;
                }
                // After sorting, index 0 holds the lowest weight.
                Collections.sort(mylist, activity.new WeightComparator());
                // the summed weights are the range of the random pick; out-of-range picks are clamped
                int randomnum = activity.randomIndex(randomWeight);
                // The pick is compared with the list size, not with cumulative weights. Example:
                // weights 2,3,5 give sum 10 and picks 0..9. A pick of 7 takes index 0, 3 takes
                // index 2, and 1 takes index 1.
                if (randomnum > mylist.size()) {
                    activity.cacheImage("loadingBg", mylist.get(0).url);
                } else if (randomnum == mylist.size() && randomnum > 0) {
                    activity.cacheImage("loadingBg", mylist.get(randomnum - 1).url);
                } else {
                    activity.cacheImage("loadingBg", mylist.get(randomnum).url);
                }
            }
        }
    }
}
