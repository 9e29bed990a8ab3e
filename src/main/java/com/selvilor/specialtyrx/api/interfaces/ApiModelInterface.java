/*
 * Declares one method that turns an XmlPullParser and a tag name into an Object.
 */
package com.selvilor.specialtyrx.api.interfaces;

import org.xmlpull.v1.XmlPullParser;

public interface ApiModelInterface {
    public Object fromXML(XmlPullParser xmlPullParser, String tag_name);
}
