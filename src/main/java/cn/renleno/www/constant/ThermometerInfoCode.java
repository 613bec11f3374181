/*
 * Names the string keys under which a thermometer measurement's status, temperature, result image,
 * prompt, voice prompt, text colour and person's name are stored, plus the two status values.
 */
package cn.renleno.www.constant;

/**
 * Status values are the strings "1" and "0", so callers must compare them with equals as text
 * rather than as numbers.
 */
public class ThermometerInfoCode {

    /*体温计状态的key值*/
    public static final String THERMOMETERSTATUS = "thermometerStatus";

    /*体温计状态的值*/
    /*测量正常*/
    public static final String THERMOMETERSUCCESS = "1";
    /*测量发热*/
    public static final String THERMOMETERSDANGER = "0";

    /*测量的体温*/
    public static final String THERMOMETERCOUNT = "thermometerCount";
    /*测量结果的图片（根据结果不同对应不同的图片）*/
    public static final String THERMOMETERIMG = "thermometerImg";
    /*测量结果的提示语（根据结果不同对应不同的提示语）*/
    public static final String THERMOMETERPROMPT = "thermometerPrompt";
    /*测量结果的语音提示*/
    public static final String THERMOMETERVOICE = "thermometerVoice";
    /*测量结果文字颜色*/
    public static final String THERMOMETERCLASS = "thermometerClass";
    /*测量结果测量者的名字*/
    public static final String THERMOMETERNAME = "thermometerName";
}
