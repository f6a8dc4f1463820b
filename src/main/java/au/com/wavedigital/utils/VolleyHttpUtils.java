/*
 * Declares a callback that hands a Volley request, with its tag and cache flag, to a request
 * queue.
 */
package au.com.wavedigital.utils;

import com.android.volley.Request;

public class VolleyHttpUtils {

    public interface AddToRequestQueueListener {
        void AddToRequestQueue(Request req, String thisTAG, boolean cache);
    }
}
