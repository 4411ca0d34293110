/*
 * Reads an XML resource, found by name and resource type in the app's own package, into a flat map
 * from element name to trimmed text. parsXML gets the id through getResourcesData, then walks the
 * parser events. It remembers the latest start tag and stores each text event under it. Parse and
 * I/O errors close the parser and return whatever was collected so far.
 */
package jp.co.syrirex.push;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlConfigLoader {

	public static Map<String, String> parsXML(Context context, String fileName, String folderName) {

		final int resId = getResourcesData(context, fileName, folderName);

		// 設定情報初期化
		final HashMap<String, String> configInfo = new HashMap<String, String>() ;
		
		// パース
		XmlResourceParser parser = null;
		
		try{
			parser = context.getResources().getXml(resId);
			
			int eventType = parser.getEventType();
			String tag = "";
			while(eventType != XmlResourceParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG) { // == 2
					// 開始タグ名を保持する
					tag = parser.getName();
				} else if (eventType == XmlPullParser.TEXT) { // == 4
					// 保持したタグ名とテキストをHashMapにセットする
					String text = parser.getText().replace("\r", "").replace("\n", "").trim();
					// Line breaks are removed before trimming, so "a\nb" becomes "ab". A repeated
					// tag keeps its last value. Text after a nested element's end tag lands under
					// that inner tag: <a>x<b>y</b>z</a> yields a=x and b=z.
					configInfo.put(tag,text);
				}
				eventType = parser.next();
			}
			parser.close();
		}catch(XmlPullParserException e){
			if(parser != null)parser.close();
		}catch(IOException e){
			if(parser != null)parser.close();
		}
		return configInfo;
	}
	public static int getResourcesData(Context context, String fileName, String folderName) {
		// getIdentifier returns 0 when no resource matches the name and type.
		return context.getResources().getIdentifier(fileName, folderName, context.getPackageName());
	}
}
