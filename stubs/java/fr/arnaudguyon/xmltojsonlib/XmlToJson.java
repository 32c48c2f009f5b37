/*
 * Stand-in for fr.arnaudguyon xmltojsonlib (not served by any registry here). Turns XML into JSON:
 * an element becomes a key, repeated siblings an array, a text-only element a string, attributes
 * keys of their element, and text beside attributes or children the key "content". CDATA is kept
 * as text.
 */
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class XmlToJson {
    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            JSONObject root = new JSONObject();
            try {
                XmlPullParser parser = Xml.newPullParser();
                // Prefixed names such as dc:creator stay whole, as keys.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(new StringReader(xml));
                int event = parser.getEventType();
                while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                    event = parser.next();
                }
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    root.put(name, readElement(parser));
                }
            } catch (XmlPullParserException | IOException | JSONException e) {
                throw new IllegalArgumentException("Not readable as XML: " + e.getMessage(), e);
            }
            return new XmlToJson(root);
        }

        /** Reads from the element's start tag up to its end tag. */
        private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
            JSONObject element = new JSONObject();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            int event;
            while ((event = parser.next()) != XmlPullParser.END_TAG) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    Object child = readElement(parser);
                    Object existing = element.opt(name);
                    if (existing == null) {
                        element.put(name, child);
                    } else if (existing instanceof JSONArray) {
                        ((JSONArray) existing).put(child);
                    } else {
                        element.put(name, new JSONArray().put(existing).put(child));
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("Unexpected end of document");
                }
            }
            String content = text.toString().trim();
            if (element.length() == 0) {
                return content;
            }
            if (!content.isEmpty()) {
                element.put("content", content);
            }
            return element;
        }
    }
}
