/*
 * Talks to a remote SOAP service over HTTP through ksoap2 to read stored documents piece by piece
 * and to read the server time. Each query puts its arguments in an ordered map and passes them,
 * with the service method name, to LoadResult. It then reads the first property of the returned
 * body. LoadResult logs every failure: socket and XML parse errors propagate, other I/O errors
 * come back as SocketException, and any other exception makes it return null.
 */
package wcf;

import cn.renleno.www.player.global.util.PlayerLogWriter;

import java.io.IOException;
import java.net.SocketException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CacheEngineService implements ICacheEngineService
{
    private static final String NameSpace = "http://tempuri.org/";
    /**
     * The SOAP action sent for a call is this prefix followed by the method name, so GetStoreSeq
     * is sent as this prefix plus GetStoreSeq.
     */
    private static final String SOAP_ACTION = NameSpace + "ICacheEngineContract/";
    private String url = "";
    public CacheEngineService(String ipport)
    {
        // ipport is expected as host:port, and the service endpoint is the /CacheEngine path on
        // that host.
        this.url = "http://" + ipport + "/CacheEngine";
    }
    
    @Override
    public void appendStoreSeq(Long storeID, Integer totalSeqs, Integer seq, String base64Bytes)
    {

    }
    @Override
    public Integer getStoreTotalSeqs(Long storeID) throws SocketException, XmlPullParserException
    {
        Integer result = null;
        try
        {
            // A LinkedHashMap keeps insertion order, so the request properties go out in the order
            // they are put here.
            LinkedHashMap<String,Object> params = new LinkedHashMap<String,Object>();
            params.put("storeID", storeID);
            SoapObject root = LoadResult("GetStoreTotalSeqs",params);
            // root is null when LoadResult swallowed an unexpected exception, and then the method
            // returns null.
            if(root != null)
            {
                // Non-numeric text makes parseInt throw NumberFormatException, which the last
                // catch logs, leaving result null.
                result = Integer.parseInt(root.getProperty(0).toString());
            }
        }
        catch(SocketException ex)
        {
            PlayerLogWriter.getLogWriter().log(ex);
            // Network and parse failures are rethrown so callers can tell them apart from other
            // errors, which end as a null result.
            throw ex;
        }
        catch(XmlPullParserException ex)
        {
            PlayerLogWriter.getLogWriter().log(ex);
            throw ex;
        }
        catch (Exception e)
        {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return result;
    }
    @Override
    public String getStoreSeq(Long storeID, Integer seq) throws SocketException, XmlPullParserException
    {
        String result = null;
        try
        {
            LinkedHashMap<String,Object> params = new LinkedHashMap<String,Object>();
            params.put("storeID", storeID);
            params.put("seq", seq);
            SoapObject root = LoadResult("GetStoreSeq",params);
            if(root != null)
            {
                result = root.getProperty(0).toString();
            }
        }
        catch(SocketException ex)
        {
            PlayerLogWriter.getLogWriter().log(ex);
            throw ex;
        } 
        catch(XmlPullParserException ex)
        {
            PlayerLogWriter.getLogWriter().log(ex);
            throw ex;
        }
        catch (Exception e)
        {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return result;
    }

    @Override
    public String[] getHeaderFileNames_WithoutExtension_HH()
    {
        return null;
    }

    @Override
    public void deleteDocStoreHH(String hh)
    {
        
    }

    @Override
    public String serverTime()
    {
        String result = null;
        try
        {
            // Passing null params sends the request with no properties.
            SoapObject root = LoadResult("ServerTime",null);
            if(root != null)
            {
                result = root.getProperty(0).toString();
            }
        }
        catch (Exception e)
        {
            // serverTime declares no checked exceptions, so every failure, network ones included,
            // is logged and null is returned.
            PlayerLogWriter.getLogWriter().log(e);
        }
        return result;
    }

    public SoapObject LoadResult(String MethodName,LinkedHashMap<String, Object> params)
            throws SocketException, XmlPullParserException
    {
        SoapObject result = null;
        try
        {
            SoapObject request = new SoapObject(NameSpace, MethodName);
            if(params != null)
            {
                for (Map.Entry<String, Object> param : params.entrySet())
                {
                    request.addProperty(param.getKey(), param.getValue());
                }   
            }
            //下面几步基本都是配置ksoap的一般步骤
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapSerializationEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            // 代表相应的服务器是一个.NET应用
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransportSE = new HttpTransportSE(url);
            httpTransportSE.debug = true;
            httpTransportSE.call(SOAP_ACTION + MethodName, envelope);
            // A ClassCastException from this cast is not rethrown; it falls to the last catch and
            // the method returns null.
            result = (SoapObject) envelope.bodyIn;

        }
        catch (SocketException ex)
        {
            PlayerLogWriter.getLogWriter().log(ex);
            throw ex;
        }
        catch (XmlPullParserException ex)
        {
            PlayerLogWriter.getLogWriter().log(ex);
            throw ex;
        }
        catch (IOException ex)
        {
            PlayerLogWriter.getLogWriter().log(ex);
            // SocketException is a subclass of IOException and is caught above, so only other I/O
            // errors reach here. They are rewrapped so callers see only the two declared exception
            // types.
            throw new SocketException("network failed!");
        }
        catch (Exception ex)
        {
            PlayerLogWriter.getLogWriter().log(ex);
        }
        return result;
    }
}
