package model.pojoGujaratiNews;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewsHeadline {

    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("PubDate")
    @Expose
    private String pubDate;
    @SerializedName("ShortDescription")
    @Expose
    private String shortDescription;
    @SerializedName("Description")
    @Expose
    private String description;

    public String getTitle() {
        return title;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDescription() {
        return description;
    }
}
