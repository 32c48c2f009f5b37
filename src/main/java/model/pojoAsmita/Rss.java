package model.pojoAsmita;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rss {

    /**
     * The "-" is part of the key and must match exactly. A key that does not match leaves the
     * field null.
     */
    @SerializedName("-version")
    @Expose
    private String version;
    /**
     * The colon belongs to the key. Like the other xmlns fields, this holds the namespace URI
     * declared on the rss element.
     */
    @SerializedName("-xmlns:content")
    @Expose
    private String xmlnsContent;
    @SerializedName("-xmlns:wfw")
    @Expose
    private String xmlnsWfw;
    @SerializedName("-xmlns:dc")
    @Expose
    private String xmlnsDc;
    @SerializedName("-xmlns:atom")
    @Expose
    private String xmlnsAtom;
    @SerializedName("-xmlns:sy")
    @Expose
    private String xmlnsSy;
    @SerializedName("-xmlns:slash")
    @Expose
    private String xmlnsSlash;
    @SerializedName("-xmlns:media")
    @Expose
    private String xmlnsMedia;
    /**
     * Nested object holding the feed content; it is null when the key is absent.
     */
    @SerializedName("channel")
    @Expose
    private Channel channel;

    /**
     * 
     * @return
     *     The version
     */
    public String getVersion() {
        return version;
    }

    /**
     * 
     * @param version
     *     The -version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 
     * @return
     *     The xmlnsContent
     */
    public String getXmlnsContent() {
        return xmlnsContent;
    }

    /**
     * 
     * @param xmlnsContent
     *     The -xmlns:content
     */
    public void setXmlnsContent(String xmlnsContent) {
        this.xmlnsContent = xmlnsContent;
    }

    /**
     * 
     * @return
     *     The xmlnsWfw
     */
    public String getXmlnsWfw() {
        return xmlnsWfw;
    }

    /**
     * 
     * @param xmlnsWfw
     *     The -xmlns:wfw
     */
    public void setXmlnsWfw(String xmlnsWfw) {
        this.xmlnsWfw = xmlnsWfw;
    }

    /**
     * 
     * @return
     *     The xmlnsDc
     */
    public String getXmlnsDc() {
        return xmlnsDc;
    }

    /**
     * 
     * @param xmlnsDc
     *     The -xmlns:dc
     */
    public void setXmlnsDc(String xmlnsDc) {
        this.xmlnsDc = xmlnsDc;
    }

    /**
     * 
     * @return
     *     The xmlnsAtom
     */
    public String getXmlnsAtom() {
        return xmlnsAtom;
    }

    /**
     * 
     * @param xmlnsAtom
     *     The -xmlns:atom
     */
    public void setXmlnsAtom(String xmlnsAtom) {
        this.xmlnsAtom = xmlnsAtom;
    }

    /**
     * 
     * @return
     *     The xmlnsSy
     */
    public String getXmlnsSy() {
        return xmlnsSy;
    }

    /**
     * 
     * @param xmlnsSy
     *     The -xmlns:sy
     */
    public void setXmlnsSy(String xmlnsSy) {
        this.xmlnsSy = xmlnsSy;
    }

    /**
     * 
     * @return
     *     The xmlnsSlash
     */
    public String getXmlnsSlash() {
        return xmlnsSlash;
    }

    /**
     * 
     * @param xmlnsSlash
     *     The -xmlns:slash
     */
    public void setXmlnsSlash(String xmlnsSlash) {
        this.xmlnsSlash = xmlnsSlash;
    }

    /**
     * 
     * @return
     *     The xmlnsMedia
     */
    public String getXmlnsMedia() {
        return xmlnsMedia;
    }

    /**
     * 
     * @param xmlnsMedia
     *     The -xmlns:media
     */
    public void setXmlnsMedia(String xmlnsMedia) {
        this.xmlnsMedia = xmlnsMedia;
    }

    /**
     * 
     * @return
     *     The channel
     */
    public Channel getChannel() {
        return channel;
    }

    /**
     * 
     * @param channel
     *     The channel
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

}
