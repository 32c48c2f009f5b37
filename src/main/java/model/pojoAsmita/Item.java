package model.pojoAsmita;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("pubDate")
    @Expose
    private String pubDate;
    @SerializedName("dc:creator")
    @Expose
    private String dcCreator;
    @SerializedName("content:encoded")
    @Expose
    private String contentEncoded;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getDcCreator() {
        return dcCreator;
    }

    public String getContentEncoded() {
        return contentEncoded;
    }
}
