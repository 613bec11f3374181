/*
 * Decodes a fixed 6-byte frame from a card water-dispensing device into a readable status string.
 * unPackage matches byte 1 against the function-code table, and getValue extracts a number or
 * error text for that code from the payload bytes. SECONDCODE and MESSAGES are parallel arrays
 * indexed alike, as are ERRORCODE and ERRORMESSAGES, so any new entry must go at the same index in
 * both arrays of its pair.
 */
package cn.renleno.www.playercomponents.util;

import java.math.BigDecimal;

/**
 * Holds only static tables and methods.
 */
public class UnPackageTools {

	//数据域长度
	public static final int DATALENGTH = 6;
	//包头
	public static final byte PACKETHEAD = (byte)0xA7;
	//包尾
	public static final byte PACKETEND = (byte)0xA9;
	//功能码
	public static final byte[] SECONDCODE = {(byte)0x00,(byte)0x01,(byte)0x02,
											 (byte)0x03,(byte)0x04,(byte)0x05,
											 (byte)0x0a,(byte)0x0b,(byte)0x0c,
											 (byte)0x0d,(byte)0x0e,(byte)0x0f,
											 (byte)0xaa
	};
	//消息
	public static final String[] MESSAGES= {"空闲状态","密码模式:","使用扇区:",
										    "清楚数据成功","消费总水币:","操作成功",
										    "水阀一时间间隔:","水阀一扣费水币:",
										    "水阀二时间间隔:","水阀二扣费水币:",
										    "错误:","版本号:U","卡上水币:"
	};
	//错误码
	public static final byte[] ERRORCODE  = {(byte)0x02,(byte)0x03,(byte)0x04,(byte)0x06,(byte)0x07,
		 									 (byte)0x08,(byte)0x10,(byte)0x11,(byte)0x12,(byte)0x13,
	            							 (byte)0x14,(byte)0x19,(byte)0x20,(byte)0x21,(byte)0x88
	};
	//错误消息
	public static final String[] ERRORMESSAGES =  {"卡不稳定","卡不稳定或卡上水币不够","卡密码不对",
												   "卡未发行","时间错误","卡类型不对",
												   "卡扣款不成功","卡钱包格式错误","限制每天最大消费时读写卡错误",
												   "超过每天最大消费水币","超过每天最大消费次数","存储错误",
												   "卡上水币超过1000币","机器累计消费总数超过100000币","卡上水币过大"
	};
	//解析协议包
	public static String unPackage(byte[] datas) {
		// Returns "" for null or wrongly sized input; a known code gives its message plus value,
		// and an unknown one gives "空闲".
		String packge = "";
		if(datas == null) return packge;
		if(datas.length != UnPackageTools.DATALENGTH) return packge;
		if(datas[0] != UnPackageTools.PACKETHEAD && datas[datas.length - 1] != UnPackageTools.PACKETEND) return packge;
		//功能码
		byte code = datas[1];
		packge = "空闲";
		for(int i = 0; i < UnPackageTools.SECONDCODE.length; i++) {
			if(code == UnPackageTools.SECONDCODE[i]) {
				// The index i selects both the message prefix and the getValue branch, so the
				// order of SECONDCODE fixes the meaning of each case.
				packge = UnPackageTools.MESSAGES[i] + getValue(datas,i);
				return packge;
			}
		}
		return packge;
	}
	//将指定范围的字节按十六进制拼接后转为整数
	private static int HexToInt(byte[] datas,int start,int length) {
		String money = "";
		for(int i = start; i < start + length; i++) {
			// Masking with 0xFF makes the byte unsigned, so 0xA9 becomes "a9" and not a negative
			// value.
			String str = Integer.toHexString((int)datas[i] & 0xFF);
			if(str.length() < 2) {
				str = "0" + str;
			}
			money += str;
		}
		// Bytes are read big-endian. For example, 0x00,0x03,0x02 gives "000302", which is 770.
		// Three bytes at most is 0xFFFFFF, which fits in an int.
		return Integer.parseInt(money, 16);
	}
		//根据不同功能码获得相对应的值
	private static String getValue(byte[] datas,int index) {
		String value = "";
		switch (index) {
			//空闲
			case 0:
				break;
			//密码模式
			case 1:
				value = HexToInt(datas,4,1) + "";
				break;
			//使用扇区
			case 2:
				value = HexToInt(datas,4,1) + "";
				break;
			//清除数据成功
			case 3:
				break;
			//消费总水币
			case 4:
				// Bytes 2 to 4 hold the amount in hundredths. For example, 770 moved two places
				// left is "7.70币".
				BigDecimal bigdecimal = new BigDecimal(HexToInt(datas, 2, 3));
				bigdecimal = bigdecimal.movePointLeft(2);
				value = bigdecimal.toString() + "币";
				break;
			//操作成功
			case 5:
				break;
			//水阀一时间间隔
			case 6:
				value = HexToInt(datas,4,1) + "";
				break;
			//水阀一扣费水币
			case 7:
				// A single byte at offset 4 also holds hundredths, so 0x32 (50) becomes "0.50币".
				bigdecimal = new BigDecimal(HexToInt(datas, 4, 1));
				bigdecimal = bigdecimal.movePointLeft(2);
				value = bigdecimal.toString() + "币";
				break;
			//水阀二时间间隔
			case 8:
				value = HexToInt(datas,4,1) + "";
				break;
			//水阀二扣费水币
			case 9:
				bigdecimal = new BigDecimal(HexToInt(datas, 4, 1));
				bigdecimal = bigdecimal.movePointLeft(2);
				value = bigdecimal.toString() + "币";
				break;
			//错误
			case 10:
				// Offset 4 holds the error code; a code not in ERRORCODE keeps the "未知错误" text.
				byte code = datas[4];
				//未知错误
				value = "未知错误";
				for(int i = 0; i < UnPackageTools.ERRORCODE.length; i++) {
					if(code == UnPackageTools.ERRORCODE[i]) {
						value = UnPackageTools.ERRORMESSAGES[i];
						break;
					}
				}
				break;
			//版本号
			case 11:
				// Bytes 3 and 4 hold the version as one 16-bit big-endian number, printed in
				// decimal after the "U" prefix.
				value = HexToInt(datas,3,2) + "";
				break;
			//卡上水币
			case 12:
				// Frame A7 AA 00 03 02 A9 matches code 0xaa at index 12 and decodes to
				// "卡上水币:7.70币".
				bigdecimal = new BigDecimal(HexToInt(datas, 2, 3));
				bigdecimal = bigdecimal.movePointLeft(2);
				value = bigdecimal.toString() + "币";
				break;
		}
		return value;
	}
	
	public static void main(String[] args) {
		byte[] test = {(byte)0xA7,(byte)0xaa,(byte)0x00,(byte)0x03,(byte)0x02,(byte)0xA9};
	}
	
}
