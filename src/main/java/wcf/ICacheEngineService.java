package wcf;

import java.net.SocketException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * the function to storage the docs in the server<br>
 */
public interface ICacheEngineService
{
    /**
     * to save the part of bytes to local storage<br>
     * 保存文档的部分内容到本地<br>
     * @param storeID the stor id <br>doc的唯一标识<br>
     * @param totalSeqs the total seqs<br>总片数<br>
     * @param seq the seq index <br>该片数的索引<br>
     * @param base64Bytes the bytes to storage base64<br>Base64 转码后的字符串<br>
     */
    public void appendStoreSeq( Long storeID,Integer totalSeqs, Integer seq, String base64Bytes);
    /**
     * get the total seqs<br>获取总片数<br>
     * @param storeID the doc storeID<br>doc的唯一标识<br>
     */
    public Integer getStoreTotalSeqs(Long storeID)throws SocketException, XmlPullParserException;
    /**
     * get the storage string in the selected seq<br>获取对应索引的存储内容<br>
     * the return string is base64 encoding<br>返回的字符串是 base64 编码<br>
     * @param storeID the storage id<br>doc的唯一标识<br>
     * @param seq the seq index <br>片数的索引<br>
     */
    public String getStoreSeq(Long storeID, Integer seq)throws SocketException, XmlPullParserException;
    /**
     * get the header name datatable
     */
    public String[] getHeaderFileNames_WithoutExtension_HH();
    /**
     * delete the doc in the server
     * @param hh
     */
    public void deleteDocStoreHH(String hh);
    /**
     * get the server time
     */
    public String serverTime();

}
