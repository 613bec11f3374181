/*
 * Reads identity card data through the Sdtapi USB reader interface and turns its raw byte buffers
 * into an IDCardInfo. InitReader must succeed first: it builds the Sdtapi handle, queries the SAM
 * ID, derives sKey from the licence buffer and sets isOpen, and both card-reading methods return
 * null until isOpen is true. Each read finds the card, selects it, then reads into shared static
 * buffers, which decodeInfo slices at fixed byte offsets as UTF-16LE text, picking one of two
 * layouts by a type character. ReleaseReader and the USB broadcast receiver clear isOpen, so the
 * next InitReader builds a new handle.
 */
package cn.vellafen.CardReaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cn.vellafen.Utils.Logs;

import com.BrataZa.BTDevice.Common;
import com.BrataZa.BTDevice.Sdtapi;
import com.BrataZa.CardReaders.IDCardReader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;

public class UsbReader extends IDCardReader {
    /**
     * Created lazily by getInstance; only the context of the first call is kept.
     */
    private static UsbReader self;
    private Context context;
    /**
     * These static buffers are shared by every instance and overwritten by each read, so a decoded
     * result must be taken before the next read.
     */
    private static byte[] byImage = new byte[1024];
    private static byte[] byFinger = new byte[1024];
    /**
     * 256 bytes is enough for decodeInfo, whose highest read is the type character at bytes 248
     * and 249.
     */
    private static byte[] byText = new byte[256];

    private Common common;
    private Sdtapi sdta;
    /**
     * Decides whether decodeInfo decodes the photo; it is cleared by ReleaseReader and set again
     * by a successful InitReader.
     */
    private boolean  bInitAlgorithm;

    public static UsbReader getInstance(Context theContext){
        if(self == null) {
            self = new UsbReader(theContext);
        }
        return self;
    }

    public UsbReader(Context theContext) {
        super(theContext);
        isOpen = false;
        this.context = theContext;
        // CODE is passed to stringFromJNI together with the licence buffer.
        CODE = 3;
        TAG = "USBReader";
        this.common = new Common();
    }

    /**
     * Builds a handle first if the reader is not open, and returns an empty string when the status
     * is not 0x90 or an exception is thrown.
     */
    public String ReadSAMID(String[] sRet) {
        String SamId = "";
        char[] puSAMID = new char[36];
        try {
            if (!isOpen){
                sdta=new Sdtapi(context);
            }
            if (sdta.SDT_GetSAMIDToStr(puSAMID) == 0x90) {
                // String.valueOf copies all 36 chars, including any the SDK left unwritten.
                SamId = String.valueOf(puSAMID);
            }
        } catch (Exception e1) {
            Logs.e(TAG, e1);
        }
        return SamId;
    }

    /**
     * When the reader is already open, nothing is rebuilt and true is returned at once.
     */
    public boolean InitReader(byte[] byLicBuf) {
        if(!isOpen){
            Logs.d(TAG, "InitReader begin.");
            try{
                sdta=new Sdtapi(context);
                int ret;
                // Queries the SAM ID up to three times and leaves the loop on the first SUCCESS;
                // initialisation continues after the loop either way.
                for(int i = 0; i < 3; i++){
                    char[] puSAMID = new char[36];
                    ret = sdta.SDT_GetSAMIDToStr(puSAMID);
                    if (ret == common.SUCCESS){
                        break;
                    }
                }
                Logs.d(TAG, "stringFromJNI begin.");
                // sKey is computed natively from the licence bytes and CODE.
                sKey = stringFromJNI(null, byLicBuf, CODE);
                Logs.d(TAG, "stringFromJNI key="+sKey);
                if(sKey.length() < 16){
                    bInitAlgorithm = false;
                }
            }catch (Exception e1){
                if(e1.getCause() != null){
                    Logs.e(TAG, "USB设备未授权，需要确认授权");
                    bInitAlgorithm = false;
                    return false;
                }
                bInitAlgorithm = false;
                return false;
            }
            Logs.d(TAG, "InitReader end.");
            bInitAlgorithm = true;
            isOpen = true;
        }
        return true;
    }

    /**
     * Only the flags are cleared, so the next InitReader creates a new Sdtapi.
     */
    public void ReleaseReader() {
        bInitAlgorithm = false;
        isOpen = false;
    }

    public IDCardInfo ReadBaseCardInfo(String[] sRet) {
        IDCardInfo People = null;
        if(isOpen){
            // Finding and then selecting the card must both report their expected codes before the
            // read; any other code gives null.
            int ret = sdta.SDT_StartFindIDCard();
            if(ret != common.FINDCARD)
                return null;

            ret = sdta.SDT_SelectIDCard();
            if(ret != common.SELECTCARD)
                return null;

            // Single-element arrays act as out-parameters through which the SDK reports the text
            // and photo lengths.
            int[] puiCHMsgLen = new int[1];
            int[] puiPHMsgLen = new int[1];
            ret = sdta.SDT_ReadBaseMsg(byText, puiCHMsgLen, byImage, puiPHMsgLen);
            if(ret == common.SUCCESS){
                try {
                    // No fingerprint buffer is read here, so null is passed and the card has no
                    // finger data.
                    People = decodeInfo(byText, byImage, null, bInitAlgorithm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return People;
    }

    public IDCardInfo ReadAllCardInfo(String[] sRet) {
        IDCardInfo People = null;

        if(!isOpen)
            return null;

        int ret = sdta.SDT_StartFindIDCard();
        if(ret != common.FINDCARD)
            return null;

        ret = sdta.SDT_SelectIDCard();
        if(ret != common.SELECTCARD)
            return null;

        int[] puiCHMsgLen = new int[1];
        int[] puiPHMsgLen= new int[1];
        int[] puiFPMsgLen= new int[1];
        byte[] pucAddress = new byte[70];
        // Reads text, photo and fingerprint data in one call.
        ret = sdta.SDT_ReadBaseFPMsg(byText, puiCHMsgLen,  byImage, puiPHMsgLen, byFinger, puiFPMsgLen);
        if(ret == common.SUCCESS){
            // The fingerprint buffer is attached only when the SDK reports a length above zero;
            // otherwise null is stored.
            if(puiFPMsgLen[0] > 0){
                People = decodeInfo(byText, byImage, byFinger, bInitAlgorithm);
            }else{
                People = decodeInfo(byText, byImage, null, bInitAlgorithm);
            }
            if(People == null)
                return null;
        }

        String sNewAddress = "";
        // The address query still runs when the base read failed; People is then null and the
        // method returns null.
        ret = sdta.SDT_GetNewAddress(pucAddress);
        if(ret == common.SUCCESS){
            try {
                // 70 bytes decode to 35 UTF-16LE characters; trim strips trailing spaces and NUL
                // padding.
                sNewAddress = new String(pucAddress, 0, 70, "UTF-16LE").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (People != null){
            People.setNewAddress(sNewAddress);
        }
        return People;
    }

    /**
     * Returns null only when the charset is unsupported; the photo is decoded only when bInitalg
     * is true.
     */
    private IDCardInfo decodeInfo(byte[] text, byte[] image, byte[] fingerInfo, boolean bInitalg) {
        String temp;
        FPRCardInfo people = new FPRCardInfo();
        try {
            // Two bytes form one UTF-16LE character, so the card type is the single character
            // stored at bytes 248 and 249.
            temp = new String(text, 248, 2, "UTF-16LE").trim();
            people.setFPR_IDType(temp);
            // "I" selects the FPR card layout
            if(temp.equals("I")){
                temp = new String(text, 0, 120, "UTF-16LE").trim();
                people.setFPR_ENName(temp);
                temp = new String(text, 120, 2, "UTF-16LE").trim();
                people.setFPR_SEX(temp);
                temp = new String(text, 122, 30, "UTF-16LE").trim();
                people.setFPR_IDNo(temp);
                temp = new String(text, 152, 6, "UTF-16LE").trim();
                people.setFPR_NationCode(temp);
                people.setFPR_Nation(parseCountry(temp));
                temp = new String(text,  158, 30, "UTF-16LE").trim();
                people.setFPR_CHNName(temp);
                temp = new String(text, 188, 16, "UTF-16LE").trim();
                people.setFPR_ValidStartDate(temp);
                temp = new String(text, 204, 16, "UTF-16LE").trim();
                people.setFPR_ValidEndDate(temp);
                temp = new String(text, 220, 16, "UTF-16LE").trim();
                people.setFPR_Birthday(temp);
                temp = new String(text, 236, 4, "UTF-16LE").trim();
                people.setFPR_IDVersion(temp);
                temp = new String(text, 240, 8, "UTF-16LE").trim();
                people.setFPR_IssuingAuthorityCode(temp);

                // Any SEX value other than exactly "1", including an empty one, yields the female
                // label.
                if(people.getFPR_SEX().equals("1")){
                    people.setGender("男");
                }else{
                    people.setGender("女");
                }
                // Copies the layout-specific fields into the common setters, so callers can read
                // either layout the same way.
                people.setName(people.getFPR_ENName());
                people.setBirthday(people.getFPR_Birthday());
                people.setCardNum(people.getFPR_IDNo());
                people.setValidStartDate(people.getFPR_ValidStartDate());
                people.setValidEndDate(people.getFPR_ValidEndDate());
                people.setRegistInstitution(people.getFPR_IssuingAuthorityCode());
                people.setNation(people.getFPR_Nation());

            }else{

                temp = new String(text, 0, 30, "UTF-16LE").trim();
                people.setName(temp);
                // This value is not trimmed, so only the exact character "1" selects the male
                // label.
                if (new String(text, 30, 2, "UTF-16LE").equals("1")) {
                    temp = "男";
                } else {
                    temp = "女";
                }
                people.setGender(temp);
                // Four bytes give two characters, for example "01", which parses to 1 for
                // parseNation; a non-numeric value throws, and nation is then an empty string.
                temp = new String(text, 32, 4, "UTF-16LE");
                try {
                    int code = Integer.parseInt(temp.toString());
                    temp = parseNation(code);
                } catch (Exception e) {
                    temp = "";
                }
                people.setNation(temp);
                temp = new String(text, 36, 16, "UTF-16LE").trim();
                people.setBirthday(temp);
                // The address takes 70 bytes, or 35 characters, from offset 52 up to the card
                // number at 122.
                temp = new String(text, 52, 70, "UTF-16LE").trim();
                people.setAddress(temp);
                temp = new String(text, 122, 36, "UTF-16LE").trim();
                people.setCardNum(temp);
                temp = new String(text, 158, 30, "UTF-16LE").trim();
                people.setRegistInstitution(temp);
                temp = new String(text, 188, 16, "UTF-16LE").trim();
                people.setValidStartDate(temp);
                temp = new String(text, 204, 16, "UTF-16LE").trim();
                people.setValidEndDate(temp);
            }
            if (bInitalg) {
                people.setPhoto(parsePhoto(image));
            }
            people.setFingerInfo(fingerInfo);
            return people;
        } catch (UnsupportedEncodingException uee) {
            ThrowableExtension.printStackTrace(uee);
            return null;
        }
    }

    /**
     * Clears isOpen when a device is detached or when an action with the permission name arrives,
     * so the read methods return null until InitReader runs again.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                String usbName = usbDevice.getDeviceName();
                if (usbDevice != null && usbDevice.equals(usbName)) {
                    isOpen = false;
                    Logs.i("USB监听", "USB设备拔出");
                }
            }else if ("com.android.USB_PERMISSION".equals(action)) {
                Logs.i("USB监听", "USB设备无权限");
                isOpen = false;
            }
        }
    };
}
