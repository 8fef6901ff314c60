/*
 * Builds control packets from public byte fields for four axes, eight flag ints and a servo byte.
 * Getdata takes a mode value: 1 gives a 13-byte binary frame, and any other value gives an 11-byte
 * frame rendered as space-separated hex text. bytesToHexString formats bytes for logging.
 */
package com.privavio.fyd.hornet.udp;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class CarProtocol {

	public byte ail; // 左右转向
	public byte ele; // 前进/后退
	public byte thr; // 油门
	public byte rudd; // 方向
	public int b1 = 0;
	public static int v1 = 0x00000001;
	public int b2 = 0;
	public static int v2 = 0x00000002;
	public int b3 = 0;
	public static int v3 = 0x00000004;
	public int b4 = 0;
	public static int v4 = 0x00000008;
	public int b5 = 0;
	public static int v5 = 0x00000010;
	public int b6 = 0;
	public static int v6 = 0x00000020;
	public int b7 = 0;
	public static int v7 = 0x00000040;
	public int b8 = 0;
	public static int v8 = 0x00000080;
	public byte duoji = 0x00; // 转向舵机

	/**
	 * Both modes start with 0x66, the four axes, a flag byte and an XOR checksum, then 0x99. Mode
	 * 1 appends 0x77, duoji, two zeros and 0x88. Other modes append 0x66, 0, 1 and return the text
	 * form instead of the raw bytes. The raw array is returned only if UTF-8 encoding fails.
	 */
	public byte[] Getdata(int isMjpeg) {
		byte[] data = null;
		if (isMjpeg == 1) {
			data = new byte[13];
			data[0] = 0x66;
			data[1] = ail;
			data[2] = ele;
			data[3] = thr;
			data[4] = rudd;
			// Callers set each b field to 0 or its v mask. For example, b1=v1 and b3=v3 give
			// 0x01|0x04=0x05; the cast keeps only the low 8 bits.
			data[5] = (byte) (b1 | b2 | b3 | b4 | b5 | b6 | b7 | b8);
			
			// Checksum is the XOR of bytes 1 to 5. For example, axes 0x80,0x80,0x00,0x80 with
			// flags 0 give 0x80.
			data[6] = (byte) ((data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5])&0xff);
			data[7] = (byte) 0x99;
			data[8] = 0x77;
			data[9] = duoji;
			data[10] = 0x0;
			data[11] = 0x0;
			data[12] = (byte) 0x88;
			Log.i("CarProtocol---", "isMjpeg:"+isMjpeg+"-----"+bytesToHexString(data));
		} else {
			data = new byte[11];
			data[0] = 0x66;
			data[1] = ail;
			data[2] = ele;
			data[3] = thr;
			data[4] = rudd;
			data[5] = (byte) (b1 | b2 | b3 | b4 | b5 | b6 | b7 | b8);
			data[6] = (byte) ((data[1] ^ data[2] ^ data[3] ^ data[4] ^ data[5])&0xff);
			data[7] = (byte) 0x99;
			data[8] = 0x66;
			data[9] = 0x0;
			data[10] = 0x1;
			Log.i("CarProtocol---", "isMjpeg:"+isMjpeg+"-----"+bytesToHexString(data));
			// Java formats a Byte with %x using its unsigned value, so each byte becomes two
			// lowercase digits (0x05 becomes "05", -1 becomes "ff"). Eleven bytes give 32 text
			// bytes: 22 digits and 10 spaces.
			String String_Hex = "";
		    for (int i = 0; i < data.length; i++) {
		      //预生成的变量
		      String buffer;
		     
		      //转换为16进制字符串，单个数字补0
		      if (data[i] <= 15 && data[i] >= 0)
		        buffer = "0" + String.format("%x", data[i]);
		      else
		        buffer = String.format("%x", data[i]);
		      
		      //组合成字符串
		      if (i == 0)
		        String_Hex = buffer;
		      else
		        String_Hex = String_Hex + " " + buffer;
		    }
		    
		    //把整理好的字符串转换为byte数组并返回
		    try {
				return String_Hex.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Returns null for null or empty input. Otherwise each byte becomes "0x" plus two digits and
	 * ",  ", so {0x05,0xAB} gives "0x05,  0xab,  ".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			stringBuilder.append("0x");
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
			stringBuilder.append(",  ");
		}
		return stringBuilder.toString();
	}

}
