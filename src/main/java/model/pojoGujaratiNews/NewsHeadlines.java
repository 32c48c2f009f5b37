/*
 * Gson model holding the NewsHeadline JSON array as a list of NewsHeadline items; the list stays
 * null when the key is absent.
 */
package model.pojoGujaratiNews;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsHeadlines {

    @SerializedName("NewsHeadline")
    @Expose
    private List<NewsHeadline> newsHeadline = null;

    public List<NewsHeadline> getNewsHeadline() {
        return newsHeadline;
    }

    public void setNewsHeadline(List<NewsHeadline> newsHeadline) {
        this.newsHeadline = newsHeadline;
    }

}
