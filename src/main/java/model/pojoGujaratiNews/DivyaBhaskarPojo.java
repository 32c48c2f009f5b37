/*
 * Gson model for the top-level JSON object: its NewsHeadlines key maps to a NewsHeadlines holder,
 * which in turn holds the headline list.
 */
package model.pojoGujaratiNews;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DivyaBhaskarPojo {

    @SerializedName("NewsHeadlines")
    @Expose
    private NewsHeadlines newsHeadlines;

    public NewsHeadlines getNewsHeadlines() {
        return newsHeadlines;
    }

    public void setNewsHeadlines(NewsHeadlines newsHeadlines) {
        this.newsHeadlines = newsHeadlines;
    }

}
