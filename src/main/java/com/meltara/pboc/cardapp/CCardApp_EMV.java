/*
 * Sends ISO 7816 / EMV command APDUs to a contactless or contact card through Scard.ExchangeApdu
 * and interprets the status word (SW1 SW2) in the last two response bytes. Each method builds its
 * own command, sends it, and follows a 61xx status with GET RESPONSE (00 C0 00 00 xx) or, in most
 * methods, a 6Cxx status with a resend using the card's length. It then checks for 9000 and
 * returns either a status code or the response data without the status word. All calls share the
 * scard reader, which setScard can replace. getData also appends parsed TLV objects to
 * dataObjects, and selectFci keeps the last parsed FCI.
 */
package com.meltara.pboc.cardapp;

import android.util.Log;

import com.meltara.pboc.scard.CTLV_Obj;
import com.meltara.pboc.scard.Scard;
import com.meltara.pboc.util.BaseUtils;
import com.meltara.pboc.util.Encoder;

import java.util.Vector;

public class CCardApp_EMV
{
	/**
	 * Channel every command goes through; it is null until the constructor or setScard supplies
	 * it, and each method dereferences it without a check.
	 */
	private Scard		scard = null;
	/**
	 * Accumulates one CTLV_Obj per successful getData call, in call order; entries are only added
	 * here, never removed.
	 */
	public Vector		dataObjects = new Vector();
	/**
	 * Parsed FCI from the most recent successful selectFci; a failed select leaves the previous
	 * value in place.
	 */
	private CTLV_Obj	fci;

	public CCardApp_EMV (Scard i_scard)
	{
		scard = i_scard;
	}
	
	//<<--- GET DATA  --------------------------------------------------------- 
	public final int getData (int tag)
	{
		// Builds GET DATA (CLA 80, INS CA) with the two-byte tag split across P1 and P2, for
		// example tag 0x9F36 gives P1 9F and P2 36. Le stays 0 from array initialization. Returns
		// 0 on success and a negative code that tells which step failed.
		byte[] cmd = new byte[5];
		cmd[0] = (byte)0x80;
		cmd[1] = (byte)0xCA;
		cmd[2] = (byte)(tag >> 8);
		cmd[3] = (byte)(tag & 0xFF);

		byte rsp[] = scard.ExchangeApdu(cmd);
		if(rsp == null || rsp.length <= 0)
		{
			return -1;
		}
		byte sw1 = rsp[rsp.length - 2];
		byte sw2 = rsp[rsp.length - 1];
		// 6A88 means the card does not hold the requested data object, reported separately as -2.
		if(sw1 == (byte)0x6A && sw2 == (byte)0x88)
		{
			return -2;
		}
		if(sw1 == (byte)0x61)
		{
			// 61xx: fetch the remaining data with GET RESPONSE
			byte[] cmd_2 = new byte[5];
			cmd_2[1] = (byte)0xC0;
			// The GET RESPONSE header keeps CLA 00 and P1 P2 00 from array initialization; SW2 of
			// the first reply gives the number of bytes still waiting.
			cmd_2[4] = rsp[rsp.length - 1];;
			rsp = scard.ExchangeApdu(cmd_2);
			if(rsp == null || rsp.length <= 0)
			{
				return -3;
			}
			sw1 = rsp[rsp.length - 2];
		}
		else if(sw1 == (byte)0x6C)
		{
			// 6Cxx: resend the command with the length the card reported
			cmd[4] = rsp[rsp.length - 1];
			rsp = scard.ExchangeApdu(cmd);
			if(rsp == null || rsp.length <= 0)
			{
				return -4;
			}
			sw1 = rsp[rsp.length - 2];
		}
		// Any status other than 90xx after the optional retry falls through to -5.
		if((byte)0x90 == sw1)
		{
			int data_len = rsp.length - 2;
			if(data_len <= 0)
			{
				return -6;
			}
			byte[] data = new byte[data_len];
			System.arraycopy(rsp, 0, data, 0, data_len);
			System.out.println("- - - - - GET - DATA- - LEN=" + data_len);
			String str= Encoder.bytes2hex(data);
			System.out.println(str);
			// The value is parsed as one TLV object starting at offset 0, so only the first object
			// in the reply is kept; a non-zero result from addObjToList is reported as -88.
			CTLV_Obj tlvObj = new CTLV_Obj(data, 0);
			
			int ret = BaseUtils.addObjToList(dataObjects, tlvObj);
			if(ret != 0)
			{
				return -88;
			}
			else
			{
				return 0;
			}
		}// --- sw1sw2 == 9000

		return -5; 
	}// --->>> GET DATA  --------------------------------------------------------- 

	// <<-----    SET SCARD	----------------------------------------------
	public final int setScard (Scard i_scard)
	{
		// Later commands from this instance go to the new reader; the result is always 0.
		scard = i_scard;
		return 0;
	}
	// ----->>>  SET SCARD ----------------------------------------------

	// <<-----    EXEC SCRIPT ----------------------------------------------
	public final int execScript (byte[] i_script)
	{
		// The script command is sent exactly as given, with no length handling or 61xx follow-up.
		byte rsp[] = scard.ExchangeApdu(i_script);
		if(rsp == null || rsp.length <= 0)
		{
			return -61;
		}
		byte sw1 = rsp[rsp.length - 2];
		byte sw2 = rsp[rsp.length - 1];
		String cur_status = Encoder.bytes2hex(new byte[]{sw1, sw2});
		System.out.println("- ExecScript STATUS - m_resp.Status = " + cur_status);
		Log.d("handsome", "ExecScript  " + cur_status);
		// 9000, any 62xx and any 63xx all count as executed and return 0; every other status
		// returns -62, and no response returns -61.
		if(sw1 == (byte)0x90 && sw2 == (byte)0x00)
		{//90 00
			return 0;
		}
		else if(sw1 == (byte)0x62)
		{// 62xx also counts as executed
			return 0;
		}
		else if(sw1 == (byte)0x63)
		{// 63xx also counts as executed
			return 0;
		}
		return -62;
	}
	// ----->>>  EXEC SCRIPT ----------------------------------------------
	
	// <<-----    SELECT APPLICATION    ----------------------------------------------
	public final int selectApplication (byte[] aid, int len)
	{
		// Builds SELECT by name (00 A4 04 00), then Lc, the AID and a trailing Le of 0. A 7-byte
		// AID therefore gives a 13-byte command (4 + 1 + 7 + 1).
		byte[] cmd = new byte[4];
		cmd[1] = (byte)0xA4;
		cmd[2] = (byte)0x04;
	
		byte[] cmd_ = new byte[cmd.length + len + 2];
		int index = 0;
		for (; index<cmd.length; index++)
		{
			cmd_[index] = cmd[index];
		}
		// Lc is one byte, so len must be 0–255 and must not exceed aid.length, or the copy loop
		// throws.
		cmd_[index++] = (byte)len;
		for (int i=0; i<len; i++)
		{
			cmd_[index + i] = aid[i];
		}
		cmd_[index + len] = 0;
	
		byte strTmp[] = scard.ExchangeApdu(cmd_);
		if(strTmp == null || strTmp.length <= 0)
			return -1;
	
		String str = Encoder.bytes2hex(strTmp);
		System.out.println("Select(byte[] aid, int aidLen, int mode) - ExchangeApdu() - rsp=" + str);
		byte sw1 = strTmp[strTmp.length - 2];
		byte sw2 = strTmp[strTmp.length - 1];
		
		// 6A82 (application not found) is reported as -2, apart from the other failures.
		if(sw1 == (byte)0x6A && sw2 == (byte)0x82)
			return -2;
		if(sw1 == (byte)0x61)
		{
			byte[] cmds = new byte[5];
			cmds[1] = (byte)0xC0;
			cmds[4] = strTmp[strTmp.length - 1];;
			byte[] strTmp2 = scard.ExchangeApdu(cmds);		
			if(strTmp2 == null || strTmp2.length <= 0)
				return -3;
			sw1 = strTmp2[strTmp2.length - 2];
		}
		else if(sw1 == (byte)0x6C)
		{
			byte[] cmds = new byte[cmd_.length];
			System.arraycopy(cmd_, 0, cmds, 0, cmd_.length);
			cmds[cmd_.length - 1] = strTmp[strTmp.length - 1];
			byte[] strTmp2 = scard.ExchangeApdu(cmds);
			if(strTmp2 == null || strTmp2.length <= 0)
				return -4;
			sw1 = strTmp2[strTmp2.length - 2];
		}
		
		// The result is 0 for 90xx after any follow-up and 7 for a 6283 reply. All other statuses
		// return 1, and negative values mean a response was missing.
		if(sw1 == (byte)0x90)
			return 0;
		if(sw1 == (byte)0x62 && sw2 == (byte)0x83)
			return 7;
		return 1;
	}
	// ----->>>  SELECT APPLICATION         ----------------------------------------------
	
	// <<-----    SELECT APPLICATION TO BUFFER    ----------------------------------------------
	public final int selectApplicationToBuffer (byte[] aid, int len, StringBuffer buf)
	{
		// Same exchange as selectApplication. It also appends the hex of the card reply to buf, so
		// the caller can see the raw response alongside the status code.
		byte[] cmd = new byte[4];
		cmd[1] = (byte)0xA4;
		cmd[2] = (byte)0x04;
	
		byte[] cmd_ = new byte[cmd.length + len + 2];
		int index = 0;
		for (; index<cmd.length; index++)
		{
			cmd_[index] = cmd[index];
		}
		cmd_[index++] = (byte)len;
		for (int i=0; i<len; i++)
		{
			cmd_[index + i] = aid[i];
		}
		cmd_[index + len] = 0;
	
		byte strTmp[] = scard.ExchangeApdu(cmd_);
		buf.append(Encoder.bytes2hex(strTmp));
		if(strTmp == null || strTmp.length <= 0)
			return -1;
	
		String str = Encoder.bytes2hex(strTmp);
		System.out.println("Select(byte[] aid, int aidLen, int mode) - ExchangeApdu() - rsp=" + str);
		byte sw1 = strTmp[strTmp.length - 2];
		byte sw2 = strTmp[strTmp.length - 1];
		
		if(sw1 == (byte)0x6A && sw2 == (byte)0x82)
			return -2;
		if(sw1 == (byte)0x61)
		{
			byte[] cmds = new byte[5];
			cmds[1] = (byte)0xC0;
			cmds[4] = strTmp[strTmp.length - 1];;
			byte[] strTmp2 = scard.ExchangeApdu(cmds);
			// buf is cleared before the follow-up reply is written, so it ends up holding only the
			// last response received.
			buf.setLength(0);
			buf.append(Encoder.bytes2hex(strTmp2));
			if(strTmp2 == null || strTmp2.length <= 0)
				return -3;
			sw1 = strTmp2[strTmp2.length - 2];
		}
		else if(sw1 == (byte)0x6C)
		{
			byte[] cmds = new byte[cmd_.length];
			System.arraycopy(cmd_, 0, cmds, 0, cmd_.length);
			cmds[cmd_.length - 1] = strTmp[strTmp.length - 1];
			byte[] strTmp2 = scard.ExchangeApdu(cmds);
			buf.setLength(0);
			buf.append(Encoder.bytes2hex(strTmp2));
			if(strTmp2 == null || strTmp2.length <= 0)
				return -4;
			sw1 = strTmp2[strTmp2.length - 2];
		}
		
		if(sw1 == (byte)0x90)
			return 0;
		if(sw1 == (byte)0x62 && sw2 == (byte)0x83)
			return 7;
		return 1;
	}
	// ----->>>  SELECT APPLICATION TO BUFFER         ----------------------------------------------
		
	// <<-----    READ log	----------------------------------------------
	public final void readTransLog(CTLV_Obj obj)
	{
		// The log entry value is read as two bytes: the short file identifier first and the number
		// of records second.
		byte param[] = obj.getValue();
		byte sfi = param[0];
		byte rec_num = param[1];
		System.out.println("- - - " + "日志入口(9F4D)" + " - SFI=" + sfi + " - REC_NUM=" + rec_num);

		// Records are numbered from 1 up to and including rec_num, and reading stops early at the
		// first record the card does not return.
		for(int record_num=1; ; record_num++)
		{
			if(record_num > rec_num)
			{
				return;
			}
			System.out.println("for(;) - sfi=" + sfi + " + record Num=" + record_num);
			
			// readAdfRecord shifts the SFI into P2 itself, so the raw SFI from the log entry is
			// passed unchanged.
			byte[] rsp = readAdfRecord(sfi, record_num);
			if(rsp == null || rsp.length <= 0)
			{
				System.out.println("1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1");
				break;
			}
			System.out.println("- Card - trans - log - "+record_num);
			// Each record is read at fixed offsets, following the printed labels. Bytes 0–2 hold
			// the transaction date, 3–5 the time, 6–11 the authorised amount, 12–17 the other
			// amount, and 18–19 and 20–21 the country and currency codes. Values print as signed
			// decimal bytes, so a record must be at least 45 bytes long.
			System.out.println("交易日期(YYMMDD):    " + rsp[0] + "-" + rsp[1] + "-" + rsp[2]);
			System.out.println("交易时间(HHMMSS):    " + rsp[3] + ":" + rsp[4] + ":" + rsp[5]);
			System.out.println("授权金额:            " + rsp[6] + " " + rsp[7] + " " + rsp[8] + " " + rsp[9] + " " + rsp[10] + " " + rsp[11]);
			System.out.println("其他金额:            " + rsp[12] + " " + rsp[13] + " " + rsp[14] + " " + rsp[15] + " " + rsp[16] + " " + rsp[17]);
			System.out.println("终端国家代码:        " + rsp[18] + " " + rsp[19]);
			System.out.println("交易货币代码:        " + rsp[20] + " " + rsp[21]);
			
			// Bytes 22–41 are the 20-byte merchant name field, followed by the transaction type at
			// 42 and the ATC at 43–44.
			byte[] name = new byte[20];
			for (int index=0; index < 20; index++)
			{
				name[index] = rsp[index+22];
			}
			System.out.println("商户名称:            " + new String(name));
			
			System.out.println("交易类型:            " + rsp[42]);
			System.out.println("应用交易计数器(ATC): " + rsp[43] + " " + rsp[44]);
		}
	}
	// ----->> read_Log	----------------------------------------------
	
	//<<--- GENERATE AC --------------------------- 
	public final byte[] generateAc (byte i_p1, int i_data_len, byte[] i_data)
	{
		// Builds GENERATE AC (CLA 80, INS AE) with the caller's P1 and P2 = 0, then Lc, the data
		// and Le = 0. Returns the response data without the status word, or null on any failure.
		byte[] cmd = new byte[4];
		cmd[0] = (byte)0x80;
		cmd[1] = (byte)0xAE;
		cmd[2] = i_p1;
	
		byte[] cmd_2 = new byte[cmd.length + i_data_len + 2];
		int index = 0;
		for (; index<cmd.length; index++)
		{
			cmd_2[index] = cmd[index];
		}
		// i_data_len is written as a single Lc byte and also bounds the copy, so it must fit in
		// 0–255 and within i_data.
		cmd_2[index++] = (byte)i_data_len;
		for (int i=0; i<i_data_len; i++)
		{
			cmd_2[index + i] = i_data[i];
		}
		cmd_2[index + i_data_len] = 0;
	
		byte[] rsp = scard.ExchangeApdu(cmd_2);
		if(rsp == null || rsp.length <= 0)
			return null;
		byte sw1 = rsp[rsp.length - 2];
		byte sw2 = rsp[rsp.length - 1];
		if(sw1 == (byte)0x6A && sw2 == (byte)0x82)
			return null;
		// Both 61xx and 6Cxx are followed here by GET RESPONSE with the length taken from SW2,
		// rather than a resend of GENERATE AC.
		if(sw1 == (byte)0x61)
		{
			cmd_2 = new byte[5];
			cmd_2[1] = (byte)0xC0;
			cmd_2[4] = rsp[rsp.length - 1];;
			rsp = scard.ExchangeApdu(cmd_2);
			if(rsp == null || rsp.length <= 0)
				return null;
			sw1 = rsp[rsp.length - 2];
		}
		else if(sw1 == (byte)0x6C)
		{
			cmd = new byte[5];
			cmd[1] = (byte)0xC0;
			cmd[4] = rsp[rsp.length - 1];
			rsp = scard.ExchangeApdu(cmd);
			if(rsp == null || rsp.length <= 0)
				return null;
			sw1 = rsp[rsp.length - 2];
		}	 	
		// On 90xx everything except the last two bytes is returned; a bare 9000 yields an empty
		// array.
		if(sw1 == (byte)0x90)
		{
			int data_len = rsp.length - 2;
			byte[] data = new byte[data_len];
			System.arraycopy(rsp, 0, data, 0, data_len);
			return data;	
		}
		return null;
	}// --->>> GENERATE AC --------------------------- 
	
	// <<-----    read adf ---------------------------I
	public final byte[] readAdfRecord (int sfi, int rec_num)
	{
		// Builds READ RECORD (00 B2) with the record number in P1 and P2 = (sfi << 3) | 0x04. For
		// example, SFI 1 with record 2 gives P1 02 and P2 0C.
		byte cmd[] = new byte[5];
		
		cmd[1] = (byte)0xB2;
		cmd[2] = (byte)(rec_num & 0xFF);
		cmd[3] = (byte)(((byte)(sfi << 3 & 0xFF)) | 0x04);
		
		System.out.println("mathlyl cmd is "+Encoder.bytes2hex(cmd));
		byte[] strTmp = scard.ExchangeApdu(cmd);
		if(strTmp == null || strTmp.length <= 0)
			return null;
		byte sw1 = strTmp[strTmp.length - 2];
		byte sw2 = strTmp[strTmp.length - 1];
		
		String cur_status = Encoder.bytes2hex(new byte[]{sw1, sw2});
		System.out.println("- read_ADF_record STATUS - m_resp.Status = " + cur_status);
		
		// 6A82 and 6A83 both mean there is no such file or record, and return null at once.
		if(sw1 == (byte)0x6A && (sw2 == (byte)0x82 || sw2 == (byte)0x83))
			return null;
		if(sw1 == (byte)0x61)
		{
			byte[] cmd_2 = new byte[5];
			
			cmd_2[1] = (byte)0xC0;
			cmd_2[4] = strTmp[strTmp.length - 1];
			strTmp = scard.ExchangeApdu(cmd_2);
			if(strTmp == null || strTmp.length <= 0)
				return null;
			
			sw1 = strTmp[strTmp.length - 2];
		}
		else if(sw1 == (byte)0x6C)
		{
			// For 6Cxx the same READ RECORD is resent with Le set to the length the card reported
			// in SW2.
			cmd[4] = strTmp[strTmp.length - 1];
			strTmp = scard.ExchangeApdu(cmd);
			if(strTmp == null || strTmp.length <= 0)
				return null;
			
			sw1 = strTmp[strTmp.length - 2];
		}	 	
		
		// Status bytes are stripped; a 9000 reply with no data returns an empty array.
		if(sw1 == (byte)0x90)
		{
			byte rspByte[] = new byte[strTmp.length - 2];
			System.arraycopy(strTmp, 0, rspByte, 0, strTmp.length - 2);
			return rspByte;	
		}
		return null;
	}// --- READ  ADF  RECORD    --->> 
		
	// <<-----    INTERNAL AUTHENTICATE ---------------------------------------------I
	public final byte[] internalAuthenticate (int mode, byte[] m_data)
	{
		// Builds INTERNAL AUTHENTICATE (00 88 00 00). mode is used directly as the data length Lc,
		// so m_data must hold at least mode bytes.
		byte[] m_apdu = new byte[4];
		m_apdu[1] = (byte)0x88;
		int len = mode;
	
		byte[] cmd_ = new byte[m_apdu.length + len + 2];
	
		int i = 0;
		for (i=0; i<4; i++)
		{
			cmd_[i] = m_apdu[i];
		}
		// After the header loop i is 4, so Lc lands at offset 4 and i becomes 5. The data loop
		// then reuses i from 0 and writes at i + 5. When it ends i equals len, so Le goes into the
		// last byte at len + 5; for mode 4 the command is 10 bytes.
		cmd_[i++] = (byte)len;
		for (i=0; i<len; i++)
		{
			cmd_[i + 5] = m_data[i];
		}
		cmd_[i + 5] = (byte)0x00;
	
		byte[] strTmpByte = scard.ExchangeApdu(cmd_);
		if(strTmpByte == null || strTmpByte.length <= 0)
			return null;
		byte sw1 = strTmpByte[strTmpByte.length - 2];
		
		String cur_status = Encoder.bytes2hex(new byte[]{sw1, strTmpByte[strTmpByte.length - 1]});
		System.out.println("\n - - -Internal Authenticate STATUS = " + cur_status);
		
		// Both 61xx and 6Cxx are answered with GET RESPONSE using SW2 as the length.
		if(sw1 == (byte)0x61 || sw1 == (byte)0x6C)
		{
			byte[] cmd_2 = new byte[5];
			
			cmd_2[1] = (byte)0xC0;
			cmd_2[4] = strTmpByte[strTmpByte.length - 1];
			strTmpByte = scard.ExchangeApdu(cmd_2);
			if(strTmpByte == null || strTmpByte.length <= 0)
				return null;
			
			sw1 = strTmpByte[strTmpByte.length - 2];
		}
		if(sw1 == (byte)0x90)
		{
			int tempLenByte = strTmpByte.length - 2;
			byte data[] = new byte[tempLenByte];
			System.arraycopy(strTmpByte, 0, data, 0, strTmpByte.length - 2);
			return data;
		}
		return null;
	}// --- INTERNAL_AUTHENTCATE  --->>>>
		
	
	// <<-----    SELECT APP STATUS	-------------------------------------------------
	public final int selectApplicationStatus (byte[] aid, int len)
	{
		// Builds the same SELECT as selectApplication, but the final Le byte is never written and
		// stays 0 from array initialization, so the bytes sent are identical.
		byte[] cmd = new byte[4];
		cmd[1] = (byte)0xA4;
		cmd[2] = (byte)0x04;
	
		byte[] cmd_ = new byte[cmd.length + len + 2];
		int index = 0;
		for (; index<cmd.length; index++)
		{
			cmd_[index] = cmd[index];
		}
		cmd_[index++] = (byte)len;
		for (int i=0; i<len; i++)
		{
			cmd_[index + i] = aid[i];
		}
	
		byte strTmp[] = scard.ExchangeApdu(cmd_);
		if(strTmp == null || strTmp.length <= 0)
			return -1;
	
		String str = Encoder.bytes2hex(strTmp);
		System.out.println("Select(byte[] aid, int aidLen, int mode) - ExchangeApdu() - rsp=" + str);
		byte sw1 = strTmp[strTmp.length - 2];
		byte sw2 = strTmp[strTmp.length - 1];
		if(sw1 == (byte)0x6A && sw2 == (byte)0x82)
			return -2;
		if(sw1 == (byte)0x61)
		{
			byte[] cmds = new byte[5];
			cmds[1] = (byte)0xC0;
			cmds[4] = strTmp[strTmp.length - 1];;
			byte[] strTmp2 = scard.ExchangeApdu(cmds);		
			if(strTmp2 == null || strTmp2.length <= 0)
				return -3;
			sw1 = strTmp2[strTmp2.length - 2];
		}
		else if(sw1 == (byte)0x6C)
		{
			byte[] cmds = new byte[cmd_.length];
			System.arraycopy(cmd_, 0, cmds, 0, cmd_.length);
			cmds[cmd_.length - 1] = strTmp[strTmp.length - 1];
			byte[] strTmp2 = scard.ExchangeApdu(cmds);
			if(strTmp2 == null || strTmp2.length <= 0)
				return -4;
			sw1 = strTmp2[strTmp2.length - 2];
		}
		
		// The result codes match selectApplication: 0, 7 for 6283, 1, and negatives for missing
		// responses.
		if(sw1 == (byte)0x90)
			return 0;
		if(sw1 == (byte)0x62 && sw2 == (byte)0x83)
			return 7;
		return 1;
	}
	//----- SELECT APPLICATION STATUS	-------------------------------------------------
	
	
	// <<-----   Select Data GET DATA  (byte)  ---------------------------------------- 
	public final byte[] getDataBytes (int tag)
	{	
		// Same GET DATA as getData, but the raw value bytes are returned instead of being parsed
		// or stored. 6A88 is not singled out and simply ends in null.
		byte[] cmd = new byte[5];
		cmd[0] = (byte)0x80;
		cmd[1] = (byte)0xCA;
		cmd[2] = (byte)((tag >> 8) & 0xFF);
		cmd[3] = (byte)(tag & 0xFF);
	
	       byte rsp[] = scard.ExchangeApdu(cmd);
	       if(rsp == null || rsp.length <= 0)
	       {
	           return null;
	       }
	       byte sw1 = rsp[rsp.length - 2];
	       if(sw1 == (byte)0x61)
	       {
	           byte[] cmd_2 = new byte[5];
			cmd_2[1] = (byte)0xC0;
			cmd_2[4] = rsp[rsp.length - 1];;
			rsp = scard.ExchangeApdu(cmd_2);
			
	        if(rsp == null || rsp.length <= 0)
	            return null;
	
	        sw1 = rsp[rsp.length - 2];
	       }
	       else if(sw1 == (byte)0x6C)
	       {
	        cmd[4] = rsp[rsp.length - 1];
	        rsp = scard.ExchangeApdu(cmd);
	        if(rsp == null || rsp.length <= 0)
	        {
	            return null;
	        }
	        sw1 = rsp[rsp.length - 2];
	       }
	
	       // On 90xx the reply minus its status word is returned, possibly empty; every other path
	       // returns null.
	       if((byte)0x90 == sw1)
	       {
	        byte data[] = new byte[rsp.length - 2];
	        System.arraycopy(rsp, 0, data, 0, rsp.length - 2);
	        return data;	
	       }
	
	       return null;
	}//--->>>	 Select Data  ------------------------------------------

	//<<--- READ RECORD  -------------------------------------------- 
	public final byte[] readRecord (int sfi, int record_num)
	{
		// Unlike readAdfRecord, sfi is not shifted here, so the caller must pass the SFI already
		// in the upper five bits. For SFI 1 that means 0x08, which gives P2 0C.
		byte[] cmd = new byte[5];
		
		cmd[1] = (byte)0xB2;
		cmd[2] = (byte)(record_num & 0xFF);
		cmd[3] = (byte)(sfi | 0x04);
		
		byte[] rsp2 = scard.ExchangeApdu(cmd);
		if(rsp2 == null || rsp2.length <= 0)
			return null; 
		byte sw1 = rsp2[rsp2.length-2];
		byte sw2 = rsp2[rsp2.length-1];
		 
		String cur_status = Encoder.bytes2hex(new byte[]{sw1, sw2});
		System.out.println("- read_record STATUS - m_resp.Status = " + cur_status);
		 
		if(sw1 == (byte)0x6A && (sw2 == (byte)0x82 || sw2 == (byte)0x83))
			return null;
		if(sw1 == (byte)0x61)
		{
			byte[] cmd_2 = new byte[5];
			
			cmd_2[1] = (byte)0xC0;
			cmd_2[4] = rsp2[rsp2.length-1];
			rsp2 = scard.ExchangeApdu(cmd_2);
			if(rsp2 == null || rsp2.length <= 0)
				return null;
			
			sw1 = rsp2[rsp2.length-2];
		}
		else if(sw1 == (byte)0x6C)
		{
			cmd[4] = rsp2[rsp2.length - 1];;
			rsp2 = scard.ExchangeApdu(cmd);
			if(rsp2 == null || rsp2.length <= 0)
				return null;
			sw1 = rsp2[rsp2.length-2];
		}	
		
		// Success also requires data beyond the status word, so a bare 9000 returns null here.
		if(sw1 == (byte)0x90 && rsp2.length > 2)
		{
			byte rspByte[] = new byte[rsp2.length - 2];
			System.arraycopy(rsp2, 0, rspByte, 0, rsp2.length - 2);
			
			System.out.println(sfi+" "+record_num+" - Record: "+Encoder.bytes2hex(rsp2));
			return rspByte;				
		}
		return null;
	}// --- READ  RECORD -------  --->>

	// <<-----    SELECT rsp FCI   ---------------------------------------------I
	public final byte[] selectFci (byte[] aid, int len)
	{
		// SELECT by AID that returns the FCI bytes and also parses them into fci.
		byte[] cmd = new byte[4];
		cmd[1] = (byte)0xA4;
		cmd[2] = (byte)0x04;
	
		byte[] cmd_ = new byte[cmd.length + len + 2];
		int index = 0;
		for (; index<cmd.length; index++)
		{
			cmd_[index] = cmd[index];
		}
		cmd_[index++] = (byte)len;
		for (int i=0; i<len; i++)
		{
			cmd_[index + i] = aid[i];
		}
		cmd_[index + len] = 0;
	
		byte strTmp[] = scard.ExchangeApdu(cmd_);
		if(strTmp == null || strTmp.length <= 0)
			return null;
	
		String str = Encoder.bytes2hex(strTmp);
		System.out.println("Select(byte[] aid, int aidLen, int mode) - ExchangeApdu() - rsp=" + str);
		byte sw1 = strTmp[strTmp.length - 2];
		byte sw2 = strTmp[strTmp.length - 1];
		if(sw1 == (byte)0x6A && sw2 == (byte)0x82)
			return null;
		if(sw1 == (byte)0x61)
		{
			byte[] cmds = new byte[5];
			cmds[1] = (byte)0xC0;
			cmds[4] = strTmp[strTmp.length - 1];;
			strTmp = scard.ExchangeApdu(cmds);
			if(strTmp == null || strTmp.length <= 0)
				return null;
			sw1 = strTmp[strTmp.length - 2];
		}
		else if(sw1 == (byte)0x6C)
		{
			byte[] cmds = new byte[cmd_.length];
			System.arraycopy(cmd_, 0, cmds, 0, cmd_.length);
			cmds[cmd_.length - 1] = strTmp[strTmp.length - 1];
			strTmp = scard.ExchangeApdu(cmds);
			if(strTmp == null || strTmp.length <= 0)
				return null;
			sw1 = strTmp[strTmp.length - 2];
		}
		
		if(sw1 == (byte)0x90)
		{
			// When the reply holds only the two status bytes, copyLen falls back to 2, so data and
			// fci are built from those two bytes.
			int copyLen = (strTmp.length>2) ? strTmp.length - 2 : 2;
			byte data[] = new byte[copyLen];
			System.arraycopy(strTmp, 0, data, 0, copyLen);
			fci = new CTLV_Obj(data, 0);	
			return data;
		}
		return null;
	}// --- SELECT APP FCI  -------- --->>
	
	// <<-----    GET PROCESS OPTIONS ------------------------------------------ xxx
	public final byte[] getProcessingOptions (byte[] data, int data_len)
	{
		// Builds GET PROCESSING OPTIONS (80 A8 00 00) with Lc, the caller's data and Le = 0.
		// data_len must fit in one byte and within data.
		byte[] cmd = new byte[4];
		cmd[0] = (byte)0x80;
		cmd[1] = (byte)0xA8;
	
		byte[] cmd_2 = new byte[cmd.length + data_len + 2];
		int index = 0;
		for (; index<cmd.length; index++)
		{
			cmd_2[index] = cmd[index];
		}
		cmd_2[index++] = (byte)data_len;
		for (int i=0; i<data_len; i++)
		{
			cmd_2[index + i] = data[i];
		}
		cmd_2[index + data_len] = 0;
		
		if(cmd_2.length > 0) 
			System.out.println("- g_p_o APDU cmd =" + Encoder.bytes2hex(cmd_2));
	
		byte[] rsp = scard.ExchangeApdu(cmd_2);
		if(rsp == null || rsp.length <= 0)
		{
			System.out.println("- g_p_o APDU resp is null!");
			return null;
		}
		System.out.println("- g_p_o APDU resp =" + Encoder.bytes2hex(rsp));
		
		byte sw1 = rsp[rsp.length - 2];
		byte sw2 = rsp[rsp.length - 1];
		// This line prints SW1 and SW2 as signed decimal values joined together; the next line
		// prints the same status in hex.
		System.out.println("- g_p_o STATUS - m_resp.Status = " + sw1 + "" + sw2);
		
		String cur_status = Encoder.bytes2hex(new byte[]{sw1, sw2});
		System.out.println("- g_p_o STATUS - m_resp.Status = " + cur_status);
		// 6D00 and 6F00 return null before any follow-up is attempted; other non-9000 statuses
		// reach the final check and also end in null.
		if(sw1 == (byte)0x6D && sw2 == (byte)0x00)
			return null;
		if(sw1 == (byte)0x6F && sw2 == (byte)0x00)
			return null;
		if(sw1 == (byte)0x61)
		{
			byte[] cmds = new byte[5];
			cmds[1] = (byte)0xC0;
			cmds[4] = rsp[rsp.length - 1];
			rsp = scard.ExchangeApdu(cmds);
			if(rsp == null || rsp.length <= 0)
				return null;
			sw1 = rsp[rsp.length - 2];
		}
		else if(sw1 == (byte)0x6C)
		{
			byte[] cmds = new byte[cmd_2.length];
			System.arraycopy(cmd_2, 0, cmds, 0, cmd_2.length);
			cmds[cmd_2.length - 1] = rsp[rsp.length - 1];
			rsp = scard.ExchangeApdu(cmds);
			if(rsp == null || rsp.length <= 0)
				return null;
			sw1 = rsp[rsp.length - 2];
		}
	
		// The reply without its status word is returned; for a 61xx reply this is the GET RESPONSE
		// data.
		if(sw1 == (byte)0x90)
		{
			int dataLen = rsp.length - 2;
			byte dataRet[] = new byte[dataLen];
			System.arraycopy(rsp, 0, dataRet, 0, dataLen);
			return dataRet;
		}
		return null;
	}// GET_PROC --
	
	// <<-----    External Authenticate -----------------------------------xxxxx
	public final int externalAuthenticate (byte[] data, int data_len)
	{
		// Returns -12 for null or empty data or a non-positive length. data_len must also not
		// exceed data.length, since the copy loop reads that many bytes.
		if(data == null || data.length <= 0 || data_len <= 0)
			return -12;
	
		byte[] m_apdu = new byte[4];
		m_apdu[1] = (byte)0x82;   
	
		byte[] cmd_ = new byte[m_apdu.length + data_len + 2];
		int index = 0;
		for (; index<4; index++)
		{
			cmd_[index] = m_apdu[index];
		}
		cmd_[index++] = (byte)data_len;
		for (int i=0; i<data_len; i++)
		{
			cmd_[index + i] = data[i];
		}
		cmd_[index + data_len] = 0;
	
		byte[] strTmp2 = scard.ExchangeApdu(cmd_);
		if(strTmp2 == null || strTmp2.length <= 0)
			return -21;
		byte sw1 = strTmp2[strTmp2.length - 2];
		byte sw2 = strTmp2[strTmp2.length - 1];	
		
		String cur_status = Encoder.bytes2hex(strTmp2);
		System.out.println("\n - - -ICC External Authenticate STATUS = " + cur_status);
		// 9000 returns 0, 6300 returns -1 and 6985 returns -2. Any other status, including a 61xx
		// or 6Cxx reply, which gets no follow-up here, returns SW2 as an unsigned value from 1 to
		// 255, or the whole status word when SW2 is 00; for example, 6A88 gives 136.
		if(sw1 == (byte)0x90 && sw2 == 0)
			return 0;
		else if(sw1 == (byte)0x63 && sw2 == 0)
			return -1;
		else if(sw1 == (byte)0x69 && sw2 == (byte)0x85)
			return -2;
		else if(sw2 == 0)
			return ((sw1 & 0xFF) << 8);
		else
			return (sw2 & 0xFF);

	}//->>> EXTERNAL-AUTHENTICTION  -----------xxxxx
}
