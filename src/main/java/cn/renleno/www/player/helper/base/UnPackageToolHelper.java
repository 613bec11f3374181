/*
 * Decodes fixed 6-byte frames into readable text. unPackage checks the length and the head and
 * tail bytes, then finds the second byte in SECONDCODE and uses that position to take the label
 * from MESSAGES. getValue appends a value decoded from the data bytes, in a way that depends on
 * the position. Error frames map one byte through ERRORCODE and ERRORMESSAGES the same way.
 * HexToInt does the big-endian byte-to-integer step.
 */
package cn.renleno.www.player.helper.base;

import java.math.BigDecimal;

public  class UnPackageToolHelper {
    public static final byte PACKETHEAD = (byte)0xa7; // 包头
    public static final byte PACKETEND = (byte)0xa9; // 包尾

    /**
     * 类型码, 与MESSAGES一一对应
     */
    public static final byte[] SECONDCODE = new byte[]{ 0x00,0x01,0x02,0x03,
                                                        0x04,0x05,0x0A,0x0B,
                                                        0x0C,0x0D,0x0E,0x0F,(byte)0xaa };
    public static final String[] MESSAGES = new String[]{ "空闲状态","密码模式:","使用扇区:","清楚数据成功","消费总水币:","操作成功","水阀一时间间隔:",
                                                            "水阀一扣费水币:","水阀二时间间隔:", "水阀二扣费水币:","错误:","版本号:U","卡上水币:" };

    /**
     * 错误码, 与ERRORMESSAGES一一对应
     */
    public static final byte[] ERRORCODE = new byte[]{  0x02,0x03,0x04,0x06,
                                                        0x07,0x08,0x10,0x11,
                                                        0x12,0x13,0x14,0x19,
                                                        0x20,0x21,(byte)0x88 };
    public static final String[] ERRORMESSAGES = new String[]{ "卡不稳定","卡不稳定或卡上水币不够","卡密码不对",
                                                                "卡未发行","时间错误","卡类型不对",
                                                                "卡扣款不成功","卡钱包格式错误","限制每天最大消费时读写卡错误",
                                                                "超过每天最大消费水币","超过每天最大消费次数","存储错误",
                                                                "卡上水币超过1000币","机器累计消费总数超过100000币","卡上水币过大" };

    /**
     * getValue reads no further than index 4, so every read stays inside a frame of this length.
     */
    public static final int DATALENGTH = 6;

    /**
     * 解析一个6字节的数据包: 包头, 类型码, 数据, 包尾.
     */
    public  static String unPackage(byte[] datas){
        if(datas == null){
            // Null, a wrong length and bad framing all return an empty string, while an unknown
            // type code returns the default label below.
            return "";
        }
        if(datas.length != DATALENGTH){
            return "";
        }

        // The tail byte is the last one, at index 5.
        if((datas[0]!= PACKETHEAD)||(datas[datas.length-1]!=PACKETEND)){
            return "";
        }
        byte code = datas[1];

        String msg = "空闲";

        for(int i=0;i<SECONDCODE.length;i++){
            if(code == SECONDCODE[i]){
                // The match's position i, not the code byte, selects both the label and the
                // decoding case in getValue.
                msg = MESSAGES[i]+getValue(datas,i);
                return  msg;
            }
        }

        return  msg;
    }

    /**
     * 将datas中从start开始的count个字节按高字节在前拼接为10进制的整数.
     */
    private static int  HexToInt(byte[] datas,int start,int count) {

        String money = "";
        for(int i=start;i<start+count;i++){
            // Each byte is masked to 0 to 255 and padded to two hex digits, so positions line up.
            // Bytes 0x01,0x2C give "012c", which is 300. Without padding, 0x0C would become "c"
            // and shift the digits.
            String hexstr = Integer.toHexString(datas[i]&0xFF);

            if(hexstr.length()<2){
                hexstr = "0"+ hexstr;
            }
            money+=hexstr;
        }
        // Callers use at most three bytes, so the value stays within 0 to 16777215 and fits an
        // int.
        return Integer.parseInt(money,16);
    }

    /**
     * @param datas 数据包
     * @param index 类型码在SECONDCODE中的下标
     * @return 该类型对应的数据值
     */
    private static String getValue(byte[] datas,int index){
        String value = "";
        // Positions 0, 3 and 5 have no case, so their label is returned with nothing appended.
        switch (index){
            case 1:
                //密码
                value = (HexToInt(datas,4,1))+"";
                break;
            case 2:
                //扇区
                value = (HexToInt(datas,4,1))+"";
                break;
            case 4:
                //金额
                BigDecimal bigdecimal = new BigDecimal(HexToInt(datas,2,3));
                bigdecimal=  bigdecimal.movePointLeft(2);
                value = bigdecimal.toString()+"币";
                break;
            case 6:
                //时间间隔
                value = (HexToInt(datas,4,1))+"";
                break;
            case 7:
                //扣费金额
                BigDecimal bigdecimal1 = new BigDecimal(HexToInt(datas,4,1));
                bigdecimal1=  bigdecimal1.movePointLeft(2);
                value = bigdecimal1.toString()+"币";
                break;
            case 8:
                //时间间隔
                value = (HexToInt(datas,4,1))+"";
                break;
            case 9:
                //扣费金额
                BigDecimal bigdecimal2 = new BigDecimal(HexToInt(datas,4,1));
                bigdecimal2=  bigdecimal2.movePointLeft(2);
                value = bigdecimal2.toString()+"币";
                break;
            case 10:
                //错误信息
                byte code = datas[4];
                for(int j=0;j<ERRORCODE.length;j++){
                    value = "未知错误";
                    if(code == ERRORCODE[j]){
                        value = ERRORMESSAGES[j];
                        return value;
                    }
                }
                break;
            case 11:
                //版本号
                value = (HexToInt(datas,3,2))+"";
                break;
            case 12:
                //卡上水币
                BigDecimal bigdecimal4 = new BigDecimal(HexToInt(datas,2,3));
                bigdecimal4=  bigdecimal4.movePointLeft(2);
                value = bigdecimal4.toString()+"币";
                break;
        }

        return  value;
    }

    //测试数据
    public static void main(String[] args){
        byte[] testdetas = {(byte)0xa7, (byte)0xaa, (byte)0x00, (byte)0x03, (byte)0x02, (byte)0xa9};
    }

}
