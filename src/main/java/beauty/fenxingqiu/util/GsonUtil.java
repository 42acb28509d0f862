/*
 * Returns a new default Gson on every call, with no adapters registered.
 */
package beauty.fenxingqiu.util;

import com.google.gson.Gson;

public class GsonUtil {

    public static Gson getGson(){
        return new Gson(); 
    }
    
}
