// Replaces org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2, not served): writes the SOAP
// 1.1 request envelope around bodyOut and reads the response body into bodyIn with the framework
// XmlPullParser.
package org.ksoap2.serialization;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope {

    public static final int VER11 = 110;

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
    /** A .NET service wants the parameters in the method's namespace. */
    public boolean dotNet;

    /**
     * The version is ignored in this stub, which always writes SOAP 1.1; ksoap2 picks the envelope
     * namespace by version.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The request as UTF-8 XML. */
    public byte[] createRequestData() throws IOException {
        SoapObject body = (SoapObject) bodyOut;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(bytes, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Body");
        String childNamespace = dotNet ? body.namespace : "";
        if (dotNet) {
            xml.setPrefix("", body.namespace);
        } else {
            xml.setPrefix("n0", body.namespace);
        }
        xml.startTag(body.namespace, body.name);
        for (int i = 0; i < body.propertyNames.size(); i++) {
            Object value = body.propertyValues.get(i);
            xml.startTag(childNamespace, body.propertyNames.get(i));
            if (value != null) {
                xml.text(value.toString());
            }
            xml.endTag(childNamespace, body.propertyNames.get(i));
        }
        xml.endTag(body.namespace, body.name);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
        return bytes.toByteArray();
    }

    /** Reads a response envelope; the first element of the Body becomes bodyIn. */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
                    && "Body".equals(parser.getName())) {
                parser.nextTag();
                String namespace = parser.getNamespace();
                String name = parser.getName();
                Object body = readElement(parser);
                SoapObject object = body instanceof SoapObject ? (SoapObject) body : new SoapObject(namespace, name);
                if ("Fault".equals(name)) {
                    int i = object.propertyNames.indexOf("faultstring");
                    // A fault throws a plain IOException here; ksoap2 throws SoapFault, an
                    // IOException subclass that also carries the fault code and detail.
                    throw new IOException("SOAP fault: " + (i < 0 ? "" : object.propertyValues.get(i)));
                }
                bodyIn = object;
                return;
            }
            event = parser.next();
        }
        throw new XmlPullParserException("SOAP response without a Body");
    }

    /**
     * Reads the element the parser stands on (at its START_TAG) up to its END_TAG: its text when it
     * holds no elements, else a SoapObject of its child elements.
     */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        StringBuilder text = new StringBuilder();
        SoapObject object = null;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            }
        }
        // Text leaves come back as String here, while ksoap2 wraps them in SoapPrimitive, so a
        // cast of a property to SoapPrimitive fails with this stub.
        return object != null ? object : text.toString();
    }
}
