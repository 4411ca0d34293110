package jp.co.syrirex.billing;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <pre>
 * -------------------------------------------------------
 * xmlの中にあるtagで囲まれて値を、key:tag valueのMapにして返す
 * Mapで返すので同じ名前の属性があると上書きされる。
 *
 * ＜実装例＞
 * import java.util.Iterator;
 * import java.util.Map;
 * import java.util.Map.Entry;
 * Map<String, String> aHashMap = XmlConfigLoader.parsXML(iContext, aXmlFileName,"xml");
 * Iterator<Entry<String, String>> aEntries = aHashMap.entrySet().iterator();
 * while (aEntries.hasNext()) {
 *     Entry<String, String> aEntry = aEntries.next();
 *     aEntry.getKey() は、xmlのtagに囲まれている属性名
 *     aEntry.getValue() はtagで囲まれている内容
 * }
 * </pre>
 */
public class XmlConfigLoader {
    /**
     * <pre>
     * @param iContext Strings.xmlが存在するIntentContext Activityなど
     * @param iFileName xmlのファイル名
     * @param iDirName "xml"など
     * @return Map<String, String> 読み込んだxmlファイルの値を格納
     * </pre>
     */
    public static Map<String, String> parsXML(Context iContext, String iFileName, String iDirName){
        // 該当xmlファイルのリソースIDを取得する
        int aResId = getResourcesData(iContext, iFileName, iDirName);

        // The map is never null. After a parse error it still holds the entries read before the
        // failure.
        Map<String, String> aHashMap = new HashMap<String, String>();
        XmlResourceParser aParser = null;

        try {
            // getIdentifier returns 0 when no resource matches, and getXml(0) then throws
            // Resources.NotFoundException, which is not caught here.
            aParser = iContext.getResources().getXml(aResId);
            int aEventType = aParser.getEventType();
            // Text is keyed by the most recent start tag, and end tags do not reset it. For
            // <a>x<b>y</b>z</a>, this gives a=x, then b=y, which z then overwrites.
            String aTagName = "";
            while (aEventType != XmlPullParser.END_DOCUMENT) {
                if (aEventType == XmlPullParser.START_TAG) {
                    aTagName = aParser.getName();
                }
                else if (aEventType == XmlPullParser.TEXT) {
                    // "\\r" and "\\n" are a backslash followed by a letter, not CR or LF, so text
                    // ab\ncd becomes abcd. Real line breaks are removed only at the ends, by trim.
                    String aTextData = aParser.getText().replace("\\r", "").replace("\\n", "").trim();
                    aHashMap.put(aTagName, aTextData);
                }
                aEventType = aParser.next();
            }
        }
        catch (XmlPullParserException ex) {
            if(aParser != null) aParser.close();
        }
        catch (IOException ex) {
            if(aParser != null) aParser.close();
        }
        return aHashMap;
    }

    /**
     * <pre>
     * 該当リソースのIDを調べて返すメソッド
     * </pre>
     * @param iContext リソースファイル保持元のContext
     * @param iFileName ファイル名
     * @param iDirName "xml","drawable"など
     * @return 該当するリソースID
     */
    public static int getResourcesData(Context iContext, String iFileName,String iDirName) {
        return iContext.getResources().getIdentifier(iFileName, iDirName, iContext.getPackageName());
    }
}
