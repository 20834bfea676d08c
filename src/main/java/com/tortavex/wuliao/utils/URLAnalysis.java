package com.tortavex.wuliao.utils;

import java.util.HashMap;
import java.util.Map;

public class URLAnalysis {

    private Map<String, String> paramMap = new HashMap<String, String>();

    public URLAnalysis(String urlString){
        analysis(urlString);
    }

    public void analysis(String url){
        // Clearing first means each call replaces the earlier parameters instead of merging with
        // them.
        paramMap.clear();
        if(!"".equals(url)){
            // With no '?', index is -1 and the whole string is parsed. For "a?x=1&y=2" the map
            // gets x=1 and y=2. A pair without '=' gets the value "". For a repeated key, the
            // last value wins.
            int index = url.indexOf('?');
            String query = url.substring(index + 1);

            String[] paramaters = query.split("&");

            for(String param : paramaters) {
                String[] values = param.split("=", 2);
                this.paramMap.put(values[0], values.length > 1 ? values[1] : "");
            }
        }
    }

    public String getParam(String key){
        return this.paramMap.get(key);
    }

}
