/*
 * Turns camera replies about new photos into RemoteImage records, registers each with the album
 * service's remote resource store and posts an AlbumEBusMsg on the default EventBus.
 * parseRemoteImage reads a file list from an XML document, while parseImageFromPath builds one
 * record from a single path string in the reply.
 */
package app.camera.filelist;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import app.bytes.Logger;
import app.nvt.NvtUtils;
import app.util.StringUtils;
import app.util.UrlUtils;

import org.greenrobot.eventbus.EventBus;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoteImageParser {

    /**
     * Returns the last named File entry it builds, or null for a not-found page or when no entry
     * has a name. Every named entry is still registered and posted, not just the returned one.
     */
    public static RemoteImage parseRemoteImage(ApiResponse apiResponse){
        String html = apiResponse.body;
        if (html.contains("Page Not found")) {
            return null;
        }
        RemoteImage rawFile = null;
        // The response must be an XmlResponse, or the cast throws ClassCastException.
        Document document = ((XmlResponse) apiResponse).document;
        if(document!=null) {
            // File列表
            NodeList items = document.getElementsByTagName("File");
            String name="", remoteUrl="";
            long fileSize=0, createTime=0;
            SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            SimpleDateFormat simpleFormatter2 = new SimpleDateFormat("yyyy_MMdd_HHmmss_SSS");
            for (int i = 0; i < items.getLength(); i++) {
                NodeList nodeList=items.item(i).getChildNodes();
                // Reset for each File, so values from one entry never carry into the next.
                name=""; remoteUrl="";
                fileSize=0; createTime=0;
                for(int j=0;j<nodeList.getLength();j++){
                    Node node=nodeList.item(j);
                    String fileName=node.getNodeName();
                    if(fileName.equalsIgnoreCase("NAME")){
                        name=node.getTextContent();
                    }else if(fileName.equalsIgnoreCase("FPATH")){
                        remoteUrl = node.getTextContent();
                    }else if(fileName.equalsIgnoreCase("SIZE")){
                        // Long.valueOf throws NumberFormatException on non-numeric SIZE text, and
                        // nothing here catches it.
                        fileSize = Long.valueOf(node.getTextContent());
                    } else if(fileName.equalsIgnoreCase("TIME")){
                        // A TIME text that fails to parse with the yyyy/MM/dd HH:mm:ss pattern is
                        // ignored. It leaves createTime at 0, which triggers the file-name
                        // fallback below.
                        try {
                            String textContent = node.getTextContent();
                            if (!StringUtils.isEmpty(textContent)) {
                                createTime = simpleFormatter.parse(textContent).getTime();
                            }
                        }catch (Exception e){}
                    }
                }
                if(!StringUtils.isEmpty(name)){
                    // Without a usable TIME, the name without its extension is parsed with the
                    // yyyy_MMdd_HHmmss_SSS pattern. If that also fails, the current time is used.
                    if(createTime==0){
                        // 没有TIME时从文件名中解析时间
                        String timeStr = UrlUtils.removeExtension(name);
                        try {
                            createTime =simpleFormatter2.parse(timeStr).getTime();
                        } catch (ParseException e) {
                            createTime =  System.currentTimeMillis();
                        }
                    }
                    rawFile = new RemoteImage();
                    rawFile.createTime = createTime;
                    rawFile.fileSize = fileSize;
                    rawFile.name = name;
                    rawFile.remoteUrl = remoteUrl;
                    rawFile.makeType = 3;
                    Logger.warn("NvtLiveHelper","new snapshot from voiceL" +rawFile.remoteUrl);
                    AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
                    albumService.remoteResService.newRemoteFile(rawFile);
                    EventBus.getDefault().post(new AlbumEBusMsg(198144,rawFile));
                }
            }
        }
        return rawFile;
    }

    public static RemoteImage parseImageFromPath(ApiResponse apiResponse){
        RemoteImage rawFile = null;
        String fileName = NvtUtils.getStringValue((XmlResponse) apiResponse);
        // An empty path yields null, and nothing is registered or posted.
        if(!StringUtils.isEmpty(fileName)){
            rawFile = new RemoteImage();
            // Backslashes become slashes only to extract the name; remoteUrl keeps the path
            // exactly as received. createTime is the moment of parsing because the reply carries
            // no time.
            rawFile.name = UrlUtils.getFileName(fileName.replace("\\", "/"));
            rawFile.createTime =  System.currentTimeMillis();
            rawFile.remoteUrl =  fileName;
            rawFile.makeType = 3;
            AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
            albumService.remoteResService.newRemoteFile(rawFile);
            EventBus.getDefault().post(new AlbumEBusMsg(198144, rawFile));
        }
        return rawFile;
    }

}
