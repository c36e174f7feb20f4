// A replacement for the GeneralPlus camera library's menu file parser, written from its callers.
package tortenia.com.GPCamLib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the menu file the camera sends (Menu.xml): categories of settings, each setting with its
 * id, type, default and current value and its list of values.
 * <pre>
 * &lt;Menu&gt;&lt;Category&gt;&lt;Name&gt;Record&lt;/Name&gt;
 *   &lt;Setting&gt;&lt;ID&gt;0x00000000&lt;/ID&gt;&lt;Type&gt;0x00&lt;/Type&gt;&lt;Default&gt;0x01&lt;/Default&gt;
 *     &lt;Current&gt;0x01&lt;/Current&gt;
 *     &lt;Value&gt;&lt;ID&gt;0x00&lt;/ID&gt;&lt;Name&gt;1080P&lt;/Name&gt;&lt;/Value&gt; ...
 *   &lt;/Setting&gt; ...
 * &lt;/Category&gt; ...&lt;/Menu&gt;
 * </pre>
 */
public class GPXMLParse {
    /** The setting whose first value names the firmware version. */
    public static final int Version_Setting_ID = 0x00000209;
    public static final int Version_Value_Index = 0;

    private ArrayList<GPXMLCategory> categories = new ArrayList<>();

    public static class GPXMLValue {
        public String strXMLValueName;
        public String strXMLValueID;
    }

    public static class GPXMLSetting {
        public String strXMLSettingID;
        public String strXMLSettingType;
        public String strXMLSettingDefaultValue;
        public String strXMLSettingCurrent;
        public ArrayList<GPXMLValue> aryListGPXMLValues = new ArrayList<>();
    }

    public static class GPXMLCategory {
        public String strXMLCategoryName;
        public ArrayList<GPXMLSetting> aryListGPXMLSettings = new ArrayList<>();
    }

    /**
     * The categories of the last file read.
     */
    public ArrayList<GPXMLCategory> GetCategories() {
        return categories;
    }

    /**
     * Reads a menu file; null when it cannot be read.
     */
    public ArrayList<GPXMLCategory> GetGPXMLInfo(String path) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new File(path));
            ArrayList<GPXMLCategory> result = new ArrayList<>();
            NodeList cats = doc.getElementsByTagName("Category");
            for (int i = 0; i < cats.getLength(); i++) {
                Element cat = (Element) cats.item(i);
                GPXMLCategory category = new GPXMLCategory();
                category.strXMLCategoryName = childText(cat, "Name");
                NodeList settings = cat.getElementsByTagName("Setting");
                for (int j = 0; j < settings.getLength(); j++) {
                    Element st = (Element) settings.item(j);
                    GPXMLSetting setting = new GPXMLSetting();
                    setting.strXMLSettingID = childText(st, "ID");
                    setting.strXMLSettingType = childText(st, "Type");
                    setting.strXMLSettingDefaultValue = childText(st, "Default");
                    setting.strXMLSettingCurrent = childText(st, "Current");
                    if (setting.strXMLSettingCurrent == null) {
                        setting.strXMLSettingCurrent = setting.strXMLSettingDefaultValue;
                    }
                    NodeList values = st.getElementsByTagName("Value");
                    for (int k = 0; k < values.getLength(); k++) {
                        Element v = (Element) values.item(k);
                        GPXMLValue value = new GPXMLValue();
                        value.strXMLValueID = childText(v, "ID");
                        value.strXMLValueName = childText(v, "Name");
                        setting.aryListGPXMLValues.add(value);
                    }
                    category.aryListGPXMLSettings.add(setting);
                }
                result.add(category);
            }
            categories = result;
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the element's own child with that tag, or null. */
    private static String childText(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }
}
