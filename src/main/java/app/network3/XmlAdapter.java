/*
 * Builds an XML pull parser and a serializer once, at construction, and in parseModel creates a
 * model object by reflection and lets that object read itself from the shared parser.
 */
package app.network3;

import android.content.Context;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;
import com.selvilor.specialtyrx.api.interfaces.ApiXmlInterface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds one pull parser and one serializer built from a single factory, so every parseModel call
 * reads from the same parser; parseModel is synchronized, so answers parsed on two threads take turns.
 */
public class XmlAdapter implements ApiXmlInterface {

  public static final String TAG = "x4.a";

  public Context context;
  public XmlPullParserFactory xmlPullParserFactory;
  public XmlSerializer xmlSerializer;
  public XmlPullParser xmlPullParser;

  public XmlAdapter(Context context) {
    this.context = context;
    try {
      xmlPullParserFactory = XmlPullParserFactory.newInstance();
      xmlSerializer = xmlPullParserFactory.newSerializer();
      xmlPullParser = xmlPullParserFactory.newPullParser();
    } catch (XmlPullParserException e) {
      // A failure building the factory, the serializer or the parser is logged and rethrown, so no
      // adapter exists without all three.
      Log.wtf(TAG, "Could not initialize XML adapter!", e);
      throw new IllegalStateException(e);
    }


  }

  public synchronized Object parseModel(Class<?> clazz, String entityTag) {
    // A class that does not implement ApiModelInterface gets null rather than an exception, and so
    // does a class that cannot be instantiated.
    if (ApiModelInterface.class.isAssignableFrom(clazz)) {
      try {
        // newInstance needs an accessible no-argument constructor; exceptions thrown by that
        // constructor or by fromXML are not caught here.
        return ((ApiModelInterface)clazz.newInstance()).fromXML(xmlPullParser, entityTag);
      } catch (InstantiationException e) {
        Log.e(TAG, "Could not initialize XML adapter!", e);
        return null;
      } catch (IllegalAccessException e) {
        Log.e(TAG, "Could not initialize XML adapter!", e);
        return null;
      }
    } else {
      return null;
    }
  }


}
