package app.transport.parser.apitype1;

import com.dalterex.libs.transport.model.XmlResponse;

import org.w3c.dom.Document;

import app.transport.parser.HttpCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Parses XML: the NVT replies (&lt;Function&gt;&lt;Cmd&gt;..&lt;/Cmd&gt;&lt;Status&gt;..&lt;/Status&gt;...)
 * and the menu files. code 0 means the XML was read; the device's own status stays in the
 * document (NvtUtils.getStatus).
 */
public class MenuXmlParser extends HttpCallback {

    @Override
    public XmlResponse parse(String body, int httpCode) {
        XmlResponse response = new XmlResponse();
        response.body = body;
        if (httpCode != HTTP_OK) {
            response.code = httpCode;
            return response;
        }
        read(response, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        return response;
    }

    /**
     * Parses an XML file; a missing or unreadable file gives PARSE_ERROR.
     */
    public XmlResponse parse(File file) {
        XmlResponse response = new XmlResponse();
        try (InputStream in = new FileInputStream(file)) {
            read(response, in);
        } catch (IOException e) {
            response.code = PARSE_ERROR;
        }
        return response;
    }

    private void read(XmlResponse response, InputStream in) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document document = builder.parse(in);
            response.document = document;
            response.root = document.getDocumentElement();
            response.code = 0;
        } catch (Exception e) {
            response.code = PARSE_ERROR;
        }
    }
}
