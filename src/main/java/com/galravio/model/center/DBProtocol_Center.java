/*
 * Encodes command frames sent to vehicle terminals and decodes received frames into
 * FieldSet_Center results whose FieldContext is a Position_Center. Every frame built here starts
 * with two 0x29 bytes, a command byte, a two-byte big-endian length and four address bytes, and
 * ends with an XOR check byte and 0x0D. Analyze reads the same header, dispatches on the command
 * byte and, for reports, on the terminal model found in the application's vehicle set, then hands
 * fixed-offset fields to one of the spit* parsers. Cell-tower reports become coordinates through a
 * blocking HTTP GET in loginByClientGet. Analyze keeps pc, take and time between calls, so a later
 * 0xbb frame writes its time into the Position_Center built by an earlier call, and results depend
 * on the order frames reach one instance.
 */
package com.galravio.model.center;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.galravio.adapter.TreeNode;
import com.galravio.banggu.R;
import com.galravio.model.SouceModel;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.DEBug;
import com.galravio.tool.LoginSaveTools;
import com.galravio.vehcile.bean.Vehcile;
import com.mc.tools.StreamTools;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DBProtocol_Center {
	private Context context;
	/**
	 * ip is rewritten from frame bytes 5-8 on every Analyze call; time holds the text assembled
	 * from the last 0xbb frame that was consumed while take was set.
	 */
	private String ip,time="";
	/**
	 * Set after Analyze builds a position whose time is only the phone's clock; the next 0xbb
	 * frame clears it and copies that frame's time into pc.
	 */
	private boolean take=false;
	private Resources res;
	/**
	 * The last Position_Center built by the cell-tower or 0x80/0x81/0x85 branches of Analyze; the
	 * 0xbb handling writes into it, so it must be assigned before take is set.
	 */
	private Position_Center pc;
	/**
	 * Reset to true at the start of each Analyze; cleared only when a position report is not
	 * flagged as unlocated, which skips the time and extended-item handling near the end of that
	 * branch.
	 */
	private boolean islocation=true;
	/**
	 * Filled lazily by isAo1G from the application context; nothing else in this class assigns it.
	 */
	SouceModel souceModel;
	
	/**
	 * Used as format-then-parse to round coordinates to four decimals, e.g. 22.5761166 becomes
	 * 22.5761.
	 */
	DecimalFormat df = new DecimalFormat("0.0000");
	/**
	 * Rounds to a whole number with DecimalFormat's default half-even rule before Integer.parseInt
	 * reads the result.
	 */
	DecimalFormat df_int = new DecimalFormat("0");
	/**
	 * Output pattern for times that are parsed from the compact form and reformatted.
	 */
	SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Compact pattern used by spitTQ2A to parse a date string followed by a time string; spitTQ24
	 * declares its own local copy.
	 */
	SimpleDateFormat sdf=new SimpleDateFormat("yyMMddHHmmss");
	public DBProtocol_Center(Context context) {
		super();
		this.context = context;
		// Resources are cached once here because the status parsers look up string arrays for
		// every frame.
		this.res=context.getResources();
	}
	
	/**
	 * Big-endian split of the low 32 bits: 300 becomes 00 00 01 2C. Higher bits of iNumber are
	 * dropped.
	 */
	ArrayList<Byte> DWORD(long iNumber)//iNumber是高位
	{
		ArrayList<Byte> aByte = new ArrayList<Byte>();
		byte t1 = (byte)((iNumber>>24) & 0x000000FF);
		byte t2 = (byte)((iNumber>>16) & 0x000000FF);
		byte t3 = (byte)((iNumber>>8) & 0x000000FF);
		byte t4 = (byte)((iNumber) & 0x000000FF);
		
		aByte.add(t1);
		aByte.add(t2);
		aByte.add(t3);
		aByte.add(t4);	//四个字节
		return aByte;
	}
	/**
	 * Keeps only the lowest byte, so 300 becomes 2C; pLength values above 255 do not survive this
	 * encoding.
	 */
	ArrayList<Byte> DWORDto1(long iNumber)
	{
		ArrayList<Byte> aByte = new ArrayList<Byte>();
		byte t4 = (byte)((iNumber) & 0x000000FF);
		aByte.add(t4);	//一个字节
		return aByte;
	}
	/**
	 * Two bytes, high first: 300 becomes 01 2C, and anything above 65535 loses its upper bits.
	 */
	ArrayList<Byte> DWORDto2(long iNumber)
	{
		ArrayList<Byte> aByte = new ArrayList<Byte>();
		byte t3 = (byte)((iNumber>>8) & 0x000000FF);
		byte t4 = (byte)((iNumber) & 0x000000FF);
		aByte.add(t3);
		aByte.add(t4);	//两个字节
		return aByte;
	}
	
	/**
	 * Reads four bytes big-endian as unsigned; t1 is widened to long before multiplying because
	 * 255*256^3 does not fit in an int. FF FF FF FF gives 4294967295. The array must hold at least
	 * four bytes.
	 */
	long UnDWORD(byte[] aByte)//低位在后
	{
		long r = 0;
		int t1 = aByte[0] & 0x000000FF;
		int t2 = aByte[1] & 0x000000FF;
		int t3 = aByte[2] & 0x000000FF;
		int t4 = aByte[3] & 0x000000FF;
		
		r = r + (long)t1*256*256*256;
		r = r + t2*256*256;
		r = r + t3*256;
		r = r + t4;
		return r;
	}
	
	/**
	 * Three-byte unsigned big-endian read; the maximum 16777215 fits in int arithmetic, so no
	 * widening is needed before the multiplies.
	 */
	long UnDWORDto3(byte[] aByte)//低位在后
	{
		long r = 0;
		int t1 = aByte[0] & 0x000000FF;
		int t2 = aByte[1] & 0x000000FF;
		int t3 = aByte[2] & 0x000000FF;
		
		r = r + t1*256*256;
		r = r + t2*256;
		r = r + t3;
		return r;
	}
	
	/**
	 * Two-byte unsigned big-endian read, e.g. 01 2C gives 300.
	 */
	long UnDWORDto2(byte[] aByte)//低位在后
	{
		long r = 0;
		int t1 = aByte[0] & 0x000000FF;
		int t2 = aByte[1] & 0x000000FF;
		r = r + t1*256;
		r = r + t2;
		return r;
	}
	
	/**
	 * The length field counts every byte after itself: four address bytes, one length byte plus
	 * content per parameter, the check byte and 0x0D. It is computed from pLength, so it matches
	 * the bytes written only when each parameter encodes to exactly pLength[i] bytes and none
	 * encodes to nothing, since empty content is left out of the payload.
	 */
	public byte[] GetCMDBytesForVehLogin(long iDBCmdKey,String ip,String[] vehIps,String[] parms,int[] pType,int[] pLength)//封装车台登陆数据包
	{
		ArrayList<Byte> abyte = new ArrayList<Byte>();
		abyte.add((byte)(0x29));	//0
		abyte.add((byte)(0x29));	//1
		abyte.add((byte)(0x000000FF & iDBCmdKey));//2 
		
		// Starts at one length byte per parameter plus 6 (four address bytes, the check byte and
		// the terminator), then adds each parameter's declared content length.
		int g = parms.length + 6; //长度-车台Ip长度
		for(int i=0;i<pLength.length;i++)
		{
			g +=pLength[i];
		}
		abyte.addAll(DWORDto2(g));//长度: 3,4 
		
		// ip must be a dotted quad with four numeric parts; fewer tokens throw
		// NoSuchElementException, and each part is cut to its low eight bits by the byte cast.
		StringTokenizer st = new StringTokenizer(ip, ".");
		abyte.add((byte) Long.parseLong(st.nextToken()));//5
		abyte.add((byte) Long.parseLong(st.nextToken()));
		abyte.add((byte) Long.parseLong(st.nextToken()));
		abyte.add((byte) Long.parseLong(st.nextToken()));//8
		ArrayList<Byte> aContext = new ArrayList<Byte>();
		// Each parameter is written as one length byte taken from pLength followed by its encoded
		// bytes; parms, pType and pLength are indexed together and must be at least as long as
		// parms.
		for(int i =0;i<parms.length;i++)
		{
			ArrayList<Byte> con = GetContextbytes(pLength[i], pType[i], parms[i]);
			if(con.size()>0)
			{
				aContext.addAll(DWORDto1(pLength[i]));
				aContext.addAll(con);
			}
		}
		abyte.addAll(aContext);
		
		// XOR of every byte from the first 0x29 through the payload; e.g. 29 29 01 gives 01. The
		// check is appended before the terminator, so 0x0D is not covered.
		byte check = 0;//计算校验码
		for(int i=0;i<abyte.size();i++)
		{
			check = (byte) (check^abyte.get(i));
		}
		abyte.add(check);
		abyte.add((byte)0x0D);//回车
		byte[] b = new byte[abyte.size()];
		for(int i=0;i<abyte.size();i++)
		{
			b[i] = abyte.get(i);
		}
		return b;
	}
	
	/**
	 * Same header, check and terminator as GetCMDBytesForVehLogin, but each parameter occupies a
	 * fixed 20-byte slot with no per-parameter length byte.
	 */
	public byte[] GetCMDBytes(long iDBCmdKey,String ip,String[] parms,int[] pType,int[] pLength)//封装命令数据包
	{
		ArrayList<Byte> abyte = new ArrayList<Byte>();
		abyte.add((byte)(0x29));//0
		abyte.add((byte)(0x29));//1
		abyte.add((byte)(0x000000FF & iDBCmdKey));//2 
		
		// Four address bytes plus check and terminator plus 20 bytes per parameter; this holds
		// only while every encoded parameter is at most 20 bytes, because longer content is not
		// cut.
		int g = 6 + parms.length * 20; //长度-车台Ip长度
		abyte.addAll(DWORDto2(g));//长度:3, 4 
		
		StringTokenizer st = new StringTokenizer(ip, ".");
		abyte.add((byte) Long.parseLong(st.nextToken()));//5
		abyte.add((byte) Long.parseLong(st.nextToken()));
		abyte.add((byte) Long.parseLong(st.nextToken()));
		abyte.add((byte) Long.parseLong(st.nextToken()));//8
		ArrayList<Byte> aContext = new ArrayList<Byte>();
		for(int i =0;i<parms.length;i++)
		{
			ArrayList<Byte> con = GetContextbytes(pLength[i], pType[i], parms[i]);
			// Pads short content with 0x20 up to 20 bytes; content already 20 bytes or longer is
			// appended unchanged.
			for(int x=con.size();x<20;x++)
			{
				con.add((byte)0x20);
			}
			aContext.addAll(con);
		}
		abyte.addAll(aContext);
		
		byte check = 0;//计算校验码
		for(int i=0;i<abyte.size();i++)
		{
			check = (byte) (check^abyte.get(i));
		}
		abyte.add(check);
		abyte.add((byte)0x0D);//回车
		byte[] b = new byte[abyte.size()];
		for(int i=0;i<abyte.size();i++)
		{
			b[i] = abyte.get(i);
		}
		return b;
	}
	/**
	 * Type 2 writes the decimal string as a four-byte big-endian number and type 1 writes its
	 * GB2312 bytes; any other type yields an empty list, which GetCMDBytesForVehLogin skips and
	 * GetCMDBytes turns into 20 spaces.
	 */
	ArrayList<Byte> GetContextbytes(int length,int type,String str)
	{
		ArrayList<Byte> contextArrary = new ArrayList<Byte>();
		switch(type)
		{
		case 2:
			// Integer.parseInt throws NumberFormatException for text that is not a decimal int,
			// and that propagates to the frame builder.
			contextArrary.addAll(DWORD(Integer.parseInt(str)));//转换为Long 需要4个字节
			break;
		case 1:
			contextArrary.addAll(StrToAscii(str));//转换为ASCII码，可以一个字节表示
			break;
		}
		return contextArrary;
	}
	
	/**
	 * Inverse of GetContextbytes for received fields: 1 is GB2312 text, 2 a four-byte unsigned
	 * value cast to int (values of 2^31 and above wrap negative), 4 an eight-byte little-endian
	 * double, 5 the low bit of the first byte. Other types return a bare Object.
	 */
	Object GetContextObj(int type,byte[] buffer)
	{
		Object obj = new Object();
		switch(type)
		{
		case 1: 
			obj=AsciiToStr(buffer);
			break;
		case 2: 
			obj=(int) UnDWORD(buffer);
			break;
		case 4: 
			obj=byteToDou(buffer);
			break;
		case 5: 
			obj=byteToBoolean(buffer);
			break;
		}
		return obj;
	}
	
	/**
	 * Encodes with GB2312, so ASCII characters take one byte and Chinese characters two; if the
	 * charset is unavailable the list comes back empty.
	 */
	ArrayList<Byte> StrToAscii(String str)
	{
		ArrayList<Byte> asclist = new ArrayList<Byte>();
		try 
		{
			byte[] bbtes = str.getBytes("GB2312");
			for(byte b : bbtes)
			{
				asclist.add(b);
			}
			return asclist;
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return asclist;
	}

	/**
	 * Decodes GB2312 and trims spaces and control characters, which removes the 0x20 padding that
	 * GetCMDBytes adds. If the charset were unavailable the "123" placeholder would be returned
	 * instead.
	 */
	public  String AsciiToStr(byte[] tRecvCount)
	{
		String nRcvString = "123";
		try 
		{
			nRcvString = new String(tRecvCount, "GB2312");
		} 
		catch (UnsupportedEncodingException e) {
		}
		return nRcvString.trim();
	}

	/**
	 * Assembles eight little-endian bytes into the raw bits of a double. Java sign-extends a
	 * negative byte when it is cast to long, so the mask after each of the first six ORs clears
	 * those spread high bits before the next byte is added.
	 */
	public double byteToDou(byte[] b)
	{
		    long l;
		    l = b[0];
		    l &= 0xff;
		    l |= ((long)b[1]<<8);
		    l &= 0xffff;
		    l |= ((long)b[2]<<16);
		    l &= 0xffffff;
		    l |= ((long)b[3]<<24);
		    l &= 0xffffffffl;
		    l |= ((long)b[4]<<32);
		    l &= 0xffffffffffl;
		    l |= ((long)b[5]<<40);
		    l &= 0xffffffffffffl;
		    l |= ((long)b[6]<<48);
		    l |= ((long)b[7]<<56);
		    return Double.longBitsToDouble(l);
	}
	
	/**
	 * Only four bytes are assembled, so they fill just the low 32 bits of the double's bit pattern
	 * and the upper bits stay zero.
	 */
	public double byteToDou4(byte[] b)
	{
		    long l;
		    l = b[0];
		    l &= 0xff;
		    l |= ((long)b[1]<<8);
		    l &= 0xffff;
		    l |= ((long)b[2]<<16);
		    l &= 0xffffff;
		    l |= ((long)b[3]<<24);
		    return Double.longBitsToDouble(l);
	}
	
	/**
	 * Only bit 0 of the first byte decides the result: 0x03 gives true, 0x02 gives false; the
	 * wider masks before it do not change that.
	 */
	public boolean byteToBoolean(byte[] b)
	{
		    long l;
		    l = b[0];
		    l &= 0xffffffffffl;
		    l &= 0xffffffffffffl;
		    l &= 0xffffffffffffffl;
		    l  &=0x01;
		    
		    return l==0x01;
			
	}
	/**
	 * Looks up the vehicle by address in the application's vehicle set and matches its TaxiNo
	 * against two pairs of model strings: 1 selects the spitA01G_* parsers, 2 the *_12E parsers,
	 * and 0, also returned when the address is unknown, the default parsers.
	 */
	int isAo1G(String ip){
		souceModel=(SouceModel)context.getApplicationContext();
		Vehcile veh = souceModel.GetVehSet().get(ip); 

		if(veh!=null&&(veh.TaxiNo.equals("GPRS_A01G型")||veh.TaxiNo.equals("GPRS_A01G")))
			return 1;
		else if(veh!=null&&(veh.TaxiNo.equals("GPRS_12型")||veh.TaxiNo.equals("GPRS_12")))
			return 2;
		else
			return 0;
	}
	
	/**
	 * Two lowercase hex digits and a space per byte, so {0x29, 0x0A} gives "29 0a ". Analyze
	 * splits this on spaces, and because the trailing empty piece is dropped, data[i] is exactly
	 * the hex of buff[i].
	 */
	public String toHexString(byte[] data){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			int n = data[i] & 0xFF;
			if (n > 0xf) {
				sb.append(Integer.toHexString(n) + " ");
			} else {
				sb.append("0" + Integer.toHexString(n)+" ");
			}
		}
		return sb.toString();
	}
	
	/**
	 * The byte is sign-extended before the char conversion, so bytes 0x80-0xFF become chars
	 * U+FF80-U+FFFF rather than Latin-1 characters; ASCII bytes map unchanged.
	 */
	public char parse(byte s) {
		return (char) s;

	}
	
	/**
	 * The three arguments become the LAC, CELLID and MNC query parameters. Returns null when any
	 * argument is empty, when the status is not 200, or when the request throws; otherwise the
	 * whole response body. The client is created per call and shut down in finally, and the call
	 * blocks the calling thread.
	 */
	public String loginByClientGet(String lag,String lng,String net) {

		String s = null;

		if(!TextUtils.isEmpty(lag)&&!TextUtils.isEmpty(lng)&&!TextUtils.isEmpty(net)){
		HttpClient client = new DefaultHttpClient();
		String uri="http://"+new LoginSaveTools(context).getWebHost("203.0.113.10")+":8088/Default.aspx?LAC="+lag+"&CELLID="+lng+"&MNC="+net;
		HttpGet httpGet = new HttpGet(uri);
		
		try {
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				s = StreamTools.readFromStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}}
		return s;

	}
	
	/**
	 * Returns null only for command 0xa9. Every other frame yields a FieldSet_Center whose
	 * FieldContext is set only for recognised report, alarm and pass-through layouts; login
	 * replies set isLoginSuc instead. Offsets are fixed, so frames shorter than a branch expects
	 * throw ArrayIndexOutOfBoundsException to the caller.
	 */
	public FieldSet_Center Analyze(byte[] buff)
	{
		islocation=true;
		FieldSet_Center fieldSet = new FieldSet_Center();
/*===================报文转换成16进制=======================*/
		String str = toHexString(buff);
		// data mirrors buff byte for byte as lowercase hex text, so checks such as
		// data[2].equals("aa") compare raw bytes and the letters must be lowercase.
		String[] data = str.split(" ");
		
		StringBuffer sb1 = new StringBuffer();//定义String类型 
		// Values are already masked to 0-255, so setInt returns them unchanged.
		sb1.append(setInt(buff[5] & 0xff)).append( ".");
		sb1.append(setInt(buff[6] & 0xff)).append( ".");
		sb1.append(setInt(buff[7] & 0xff)).append( ".");
		sb1.append(setInt(buff[8] & 0xff));
		ip = sb1.toString();
		if(ip.equals("203.0.113.176"))
		System.out.print(ip);
		// Reached only after a previous call set take: the 0xbb frame's bytes 9-14 are written as
		// hex pairs, i.e. read as BCD digits, into pc.time. Processing then continues, so the
		// frame is also dispatched below.
		if(data[2].equals("bb")&&take)
		{
			take=false;
			time=data[9]+"-"+data[10]+"-"+data[11]+" "+data[12]+":"+data[13]+":"+data[14];
			pc.time=time;
		}
		// Masked so command bytes of 0x80 and above compare as unsigned values.
		fieldSet.cmdKey = buff[2] & 0xff ;
		
		if (fieldSet.cmdKey == 0xa9)//无效包
		{
			fieldSet = null;
		}
		else if (fieldSet.cmdKey == DBCmdKey.U_DB_Center_Login || fieldSet.cmdKey == 0xe0)//服务器连接状态
		{
			if ((buff[5] & 0xff) == 1)
			{
				fieldSet.isLoginSuc = true;
			}
			else
			{
				byte b = buff[5];
			}
		}

		else
		{
			// Same four address bytes as sb1; this copy is what the branches below write into
			// fieldSet.ip and pc.ip.
			StringBuffer sb = new StringBuffer();//定义String类型 
			sb.append(setInt(buff[5] & 0xff)).append( ".");
			sb.append(setInt(buff[6] & 0xff)).append( ".");
			sb.append(setInt(buff[7] & 0xff)).append( ".");
			sb.append(setInt(buff[8] & 0xff));
			fieldSet.ip = sb.toString();
			
			// The reply byte follows the address; only 0xff counts as success.
			if (fieldSet.cmdKey == DBCmdKey.U_DB_Center_Login_By_veh)//登陆响应
			{
			if ((buff[9] & 0xff) == 255)//返回值0xff,代表成功
			{
				fieldSet.isLoginSuc = true;
			}
				else 
			{
				byte b = buff[9];
				
			}
			}
			// Command 0xaa with sub-type 0x14 at byte 9 carries a network code at byte 24 and six
			// five-byte neighbour-cell entries: LAC (2 bytes), cell id (2 bytes), then a signal
			// byte at 30, 35, 40, 45, 50 and 55. A new Position_Center replaces the field pc here.
			if(data[2].equals("aa")&&data[9].equals("14"))
			{
				pc=new Position_Center();
				SimpleDateFormat   df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date =df.format(new Date());
				// The hex byte is passed on as a decimal number, so 0x0b becomes "11" in the MNC
				// parameter.
				int a=Integer.parseInt(data[24],16);
				String net=a+"";
				int sing1 = 0;
				int sing2 = 0;
				int sing3 = 0;
				int sing4 = 0;
				int sing5 = 0;
				int sing6 = 0;
				// The four replace calls swap 0 and 1 through temporary 2 and 3, inverting only
				// the significant binary digits rather than all eight bits. Example: 0x9c is
				// 10011100, inverted 01100011 = 99, score (113 - 100) / 2 = 6 by integer division;
				// 0x05 is 101, inverted 010 = 2, score 55. A "00" signal byte leaves the score at
				// 0.
				if(!data[30].equals("00")){
					String sin1 = Integer.toBinaryString(Integer.parseInt(data[30], 16));
					String sing = sin1.replace("0", "2");
					String sing_1 = sing.replace("1", "3");
					String sing_2 = sing_1.replace("2", "1");
					String sing_3 = sing_2.replace("3", "0");
					 int b = Integer.parseInt(sing_3, 2);
					 sing1=(113-(b + 1))/2;
					
				}
				if(!data[35].equals("00")){
				String sin2 = Integer.toBinaryString(Integer.parseInt(data[35], 16));
				String sing = sin2.replace("0", "2");
				String sing_1 = sing.replace("1", "3");
				String sing_2 = sing_1.replace("2", "1");
				String sing_3 = sing_2.replace("3", "0");
				int b = Integer.parseInt(sing_3, 2);
				sing2=(113-(b + 1))/2;
				}
				if(!data[40].equals("00")){
				String sin3 = Integer.toBinaryString(Integer.parseInt(data[40], 16));
				String sing = sin3.replace("0", "2");
				String sing_1 = sing.replace("1", "3");
				String sing_2 = sing_1.replace("2", "1");
				String sing_3 = sing_2.replace("3", "0");
				int c = Integer.parseInt(sing_3, 2);
				sing3=(113-(c + 1))/2;
				}
				if(!data[45].equals("00")){
				String sin4 = Integer.toBinaryString(Integer.parseInt(data[45], 16));
				String sing = sin4.replace("0", "2");
				String sing_1 = sing.replace("1", "3");
				String sing_2 = sing_1.replace("2", "1");
				String sing_3 = sing_2.replace("3", "0");
				int d = Integer.parseInt(sing_3, 2);
				sing4=(113-(d + 1))/2;
				}
				if(!data[50].equals("00")){
				String sin5 = Integer.toBinaryString(Integer.parseInt(data[50], 16));
				String sing = sin5.replace("0", "2");
				String sing_1 = sing.replace("1", "3");
				String sing_2 = sing_1.replace("2", "1");
				String sing_3 = sing_2.replace("3", "0");
				int e = Integer.parseInt(sing_3, 2);
				sing5=(113-(e + 1))/2;
				}
				if(!data[55].equals("00")){
				String sin6 = Integer.toBinaryString(Integer.parseInt(data[55], 16));
				String sing = sin6.replace("0", "2");
				String sing_1 = sing.replace("1", "3");
				String sing_2 = sing_1.replace("2", "1");
				String sing_3 = sing_2.replace("3", "0");
				int f = Integer.parseInt(sing_3, 2);
				sing6=(113-(f + 1))/2;
				}
				StringBuffer lac1 = new StringBuffer();
				StringBuffer cellid1 = new StringBuffer();
				int num[]={sing1,sing2,sing3,sing4,sing5,sing6};
				// Picks the index of the highest score; the strict comparison keeps the earliest
				// index on ties, so all-zero scores select the first cell.
				int j=0,tmp=num[0];
				for (int i = 0; i < num.length; i++) {  
				     if(tmp<num[i]){  
				    	 tmp=num[i];
				    	 j=i;
				     }  
				}
				// Each pair of hex bytes is read as an unsigned 16-bit number and appended in
				// decimal, e.g. 01 2c gives LAC "300".
				if(j==0){
				int da = Integer.parseInt(data[26]+data[27],16); 
				int d = Integer.parseInt(data[28]+data[29],16);
				lac1.append(da);
				cellid1.append(d);
				}else if(j==1){
					int da = Integer.parseInt(data[31]+data[32],16); /* 将16进制格式的字符串转换成Integer.16进制 */
					int d = Integer.parseInt(data[33]+data[34],16);
					lac1.append(da);
					cellid1.append(d);
				}else if(j==2){
					int da = Integer.parseInt(data[36]+data[37],16); /* 将16进制格式的字符串转换成Integer.16进制 */
					int d = Integer.parseInt(data[38]+data[39],16);
					lac1.append(da);
					cellid1.append(d);
				}else if(j==3){
					int da = Integer.parseInt(data[41]+data[42],16); /* 将16进制格式的字符串转换成Integer.16进制 */
					int d = Integer.parseInt(data[43]+data[44],16);
					lac1.append(da);
					cellid1.append(d);
				}else if(j==4){
					int da = Integer.parseInt(data[46]+data[47],16); /* 将16进制格式的字符串转换成Integer.16进制 */
					int d = Integer.parseInt(data[48]+data[49],16);
					lac1.append(da);
					cellid1.append(d);
				}else if(j==5){
					int da = Integer.parseInt(data[51]+data[52],16); /* 将16进制格式的字符串转换成Integer.16进制 */
					int d = Integer.parseInt(data[53]+data[54],16);
					lac1.append(da);
					cellid1.append(d);
				}
				
				
				// The response is expected as "lon,lat" text. Everything except digits, dot and
				// minus is stripped from each field before parsing; when the request fails or has
				// no comma, pc keeps the coordinates Position_Center starts with.
				String result=loginByClientGet(lac1.toString(), cellid1.toString(), net);
				if(result!=null&&result.contains(",")){
				String[] resul = result.split(",");
				
				String b=resul[0].replaceAll("[^0-9.\\-]", "");
				String c = resul[1].replaceAll("[^0-9.\\-]", "");
				if(!"".equals(b))
					pc.lon = Double.parseDouble(b);
				if(!"".equals(c))
					pc.lat =Double.parseDouble(c);
				}
				
				// The position carries the phone's clock as its time until a 0xbb frame arrives
				// and take is consumed.
				take=true;
				pc.state="未定位";pc.ip=sb.toString();pc.time=date;pc.speed=0;pc.dir=0;
				fieldSet.FieldContext=pc;
			}
			
			// Position reports. getKindData decodes the shared time, coordinates, speed and
			// direction from fixed offsets, the model-specific parser supplies the status texts,
			// and the result replaces the field pc, so a later 0xbb frame can update its time.
			if (fieldSet.cmdKey == 0x80 || fieldSet.cmdKey == 0x85 || fieldSet.cmdKey == 0x81)//上报报文
			{
				Position_Center pc1=getKindData(buff);
				int type=isAo1G(fieldSet.ip);
				if(type==1)
					pc=spitA01G_80(buff);
				else if(type==2)
					pc=spit80_12E(buff);
				else
					pc=spit80(buff);
				
				// The state text is split on spaces and checked for the literal unlocated token;
				// it matches only when the status resource text yields that exact token, and
				// spit80_12E adds no separator after its text.
				String ss=pc.getState();
				String[] da = ss.split(" ");
				String sb5="";
				for(int i=0;i<da.length;i++){
					if(da[i].equals("未定位"))
						sb5=da[i];
				}
				// Unlocated reports longer than 45 bytes are searched for extended items that can
				// supply a cell-tower fix, voltage and battery level; shorter ones fall back to
				// the coordinates decoded by getKindData.
				if(sb5.equals("未定位")){
				if(buff.length>45){
					Map<String,byte[]> item=new HashMap<String,byte[]>();
				    // 逐项解析扩展数据：2字节长度 + 2字节标识 + 内容
				    for(int i=43;i<buff.length-2;){
				    	// Items start at byte 43 as a two-byte big-endian length counting the
				    	// two-byte key plus content, then the key, then the content. Example: 00
				    	// 04 00 08 01 23 gives length 4, key [0, 8], content 01 23, and the next
				    	// item at i + 6. A length below 2 or one that runs past the buffer stops
				    	// the scan; a repeated key overwrites the earlier content.
				    	try {
						int length=((buff[i]&0xff)<<8)+(buff[i+1]&0xff);
						if(length<2||i+2+length>buff.length)
							break;
						byte[] key = new byte[2];
						System.arraycopy(buff, i+2, key, 0, key.length);
						byte[] content=new byte[length-2];
						System.arraycopy(buff, i+4, content, 0, content.length);
						String st=Arrays.toString(key);
						item.put(st, content);
						i=i+length+2;
				    	} catch (Exception e) {
							e.printStackTrace();
							break;
				    	}
			}
				    // Keys are looked up by their Arrays.toString form, so the bytes 00 24 are
				    // stored as "[0, 36]" and a key byte of 0x80 or more appears as a negative
				    // number.
				    byte[] dx1=item.get("[0, 36]");
				    byte[] dx2=item.get("[0, 4]");
				    byte[] dx3=item.get("[0, 8]");
				    StringBuilder sbb=new StringBuilder();
				    StringBuilder sbb1=new StringBuilder();
				    StringBuilder sbb2=new StringBuilder();
				    String network="";String lag="";String lng="";
				    // The content is read one char per byte and split on ';'. Fields 1-3 give the
				    // network code (only 0 and 1 digits kept), the LAC and the cell id; with three
				    // or fewer fields all stay empty, loginByClientGet returns null, and the
				    // frame's own coordinates are used.
				    if(dx1!=null){
				    	for (int m = 0; m < dx1.length; m++) {					
				    		char str1 = parse(dx1[m]);
				    		sbb.append(str1);
				    		
				    	}
				    	String []st=sbb.toString().split(";");
				    	if(st.length>3){
				    		String s=st[1].replaceAll("[^0-1]", "");
				    		String s1=st[2];
				    		String s2=st[3];
				    		if(!"".equals(s))
				    		network=s;
				    		if(!"".equals(s1))
				    		lag=s1;
				    		if(!"".equals(s2))
				    		lng=s2;
				    	}
				    	String result=loginByClientGet(lag, lng, network);
				    	if(result!=null&&result.contains(",")){
						String[] resul = result.split(",");
						
						String b=resul[0].replaceAll("[^0-9.\\-]", "");
						String c = resul[1].replaceAll("[^0-9.\\-]", "");
						if(!"".equals(b))
							pc.lon = Double.parseDouble(b);
						if(!"".equals(c))
							pc.lat =Double.parseDouble(c);
						}else{
							pc.lat=pc1.lat;pc.lon=pc1.lon;
						}
		    }else{
		    	// No cell item present, so the coordinates decoded from the fixed header are kept.
		    	pc.lat=pc1.lat;pc.lon=pc1.lon;
		    }
				    // The first byte's hex digits divided by 10 form the leading part, and every
				    // later byte's hex digits are appended after non-digits are stripped. Example
				    // {0x12, 0x34}: 12 / 10.0 = 1.2, then "34", giving "1.234V". A negative byte
				    // turns into "ffffffXX" and keeps only the digits of XX.
				    if(dx2!=null&&dx2.length>1){
				    	double b=Integer.parseInt("0"+Integer.toHexString(dx2[0]&0xff).replaceAll("[^0-9]", ""))/10.0;
				    	sbb1.append(b);
				    	for (int m = 1; m < dx2.length; m++) {					
				    		String str1 = Integer.toHexString(dx2[m]);
				    		str1=str1.replaceAll("[^0-9]", "");
				    		sbb1.append(str1);
				    	}
				    	sbb1.append("V");
				    	pc.votage=sbb1.toString();
				    }
				    // Both bytes' hex digits are read as decimal, combined as first*256 + second
				    // and scaled by 0.1. Example {0x00, 0x50}: 0*256 + 50 = 50, giving "5.0%". If
				    // either byte's hex form contains no digits, battery is not set.
				    if(dx3!=null&&dx3.length>1){
				    	String ms=Integer.toHexString(dx3[0]);
				    	ms=ms.replaceAll("[^0-9]", "");
				    	if(ms!=null&&!"".equals(ms)){
				    	double b=Integer.parseInt(ms)*256.0;
				    	String fs=Integer.toHexString(dx3[1]);
				    	fs=fs.replaceAll("[^0-9]", "");
				    	if(fs!=null&&!"".equals(fs)){
				    	try {
							double c = Integer.parseInt(fs);
							double d=(b+c)*0.1;
							sbb2.append(d+"%");
					    	pc.battery=sbb2.toString();
				    	} catch (Exception e) {
						}
				    	}
				    	}
				    }
				}else{
					// Located report: coordinates come straight from getKindData.
					pc.lat=pc1.lat;pc.lon=pc1.lon;
				}
				}	
			else{
				// Not flagged as unlocated, so the time block below is skipped and the time is
				// taken from the frame header.
				islocation=false;
				pc.lat=pc1.lat;pc.lon=pc1.lon;
				pc.time=pc1.time;
			}
				// Items 00 14 at bytes 43-44 make the phone's clock the position time and arm take
				// for a later 0xbb frame; otherwise the frame's own time is used.
				if(islocation){
				SimpleDateFormat   df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date =df.format(new Date());
				if(data.length>43){
				if(data[43].equals("00")&&data[44].equals("14")){
					take=true;
					pc.time=date;
				}else{
				pc.time=pc1.time;}
				}else{
				pc.time=pc1.time;}
				// Only command 0x80 frames longer than 44 bytes are scanned. The scan tests every
				// offset, not item boundaries, for the headers 00 06 00 88 and 00 06 00 89; a
				// later match overwrites an earlier one.
				if (data[2].equals("80")&&data.length>44)
				{
					if(data.length>51){
					
					for(int i=0;i+7<data.length;i++){
						if(data[i].equals("00")&&data[i+1].equals("06")&&data[i+2].equals("00")&&data[i+3].equals("88")){
							try {
								// The four bytes after the 00 06 00 88 header are concatenated as
								// hex and read as one unsigned value, so 00 00 01 2c gives a
								// mileage of 300.
								int mi = Integer.parseInt(data[i+4]+data[i+5]+data[i+6]+data[i+7],16);
							
								pc.mile=mi;
							} catch (Exception e) {
							}
						}
						if(data[i].equals("00")&&data[i+1].equals("06")&&data[i+2].equals("00")&&data[i+3].equals("89")){
							try {
								// The four status bytes are printed as a 32-character binary
								// string with leading zeros; character 12 is bit 19 counted from
								// the least significant end, and 0x30 is the character '0', so the
								// alarm is raised when that bit is clear.
								String binary=String.format("%32s", Long.toBinaryString(Long.parseLong(data[i+4]+data[i+5]+data[i+6]+data[i+7],16))).replace(' ', '0');
								byte [] sst =binary.getBytes();
								
							
								if(sst[12]==0x30){
									pc.warn_State="非法拆除报警";pc.isWarn=true;
								}
							} catch (Exception e) {
							}
						}
					}
					}
					// Without 00 14 at bytes 43-44, a status byte 27 below 0x80 (its binary form
					// is then shorter than 8 digits) also switches to the phone's clock and arms
					// take.
					if(!data[43].equals("00")||!data[44].equals("14")){
					if(Integer.toBinaryString(Integer.parseInt(data[27],16)).length()<8){take=true;pc.time=date;}
					}
				}
				}
				// Speed and direction always come from getKindData, whichever parser filled the
				// status texts.
				pc.ip=sb.toString();
				pc.speed=pc1.speed;
				pc.dir=pc1.dir;
				fieldSet.FieldContext=pc;
			}
			else if (fieldSet.cmdKey == 0x82)//报警
			{
				// Alarm reports use a local pc that shadows the field, so the 0xbb time update
				// never reaches these results.
				Position_Center pc1=getKindData(buff);
				int type=isAo1G(fieldSet.ip);
				Position_Center pc;
				if(type==1)
					pc=spitA01G_82(buff);
				else if(type==2)
					pc=spit82_12E(buff);
				else
					pc=spit82(buff);
				pc.ip = sb.toString();
				pc.time=pc1.time;
				pc.lat=pc1.lat;
				pc.lon=pc1.lon;
				pc.speed=pc1.speed;
				pc.dir=pc1.dir;
				fieldSet.FieldContext = pc;
			}
			else if (fieldSet.cmdKey == 0xaa)//透传
			{
				// Pass-through frames are sub-typed by bytes 9, 11 and 12; a sub-type matching
				// none of the tests leaves FieldContext unset. Both 05/02 variants use the same
				// parser, and only the 01 variant sets isDianMing.
				if ((buff[9] & 0xff) == 0x05 && (buff[11] & 0xff) == 0x02 && (buff[12] & 0xff) == 0x00)//补报
				{
					Position_Center pc = splitBuBiao(buff);
					pc.ip = sb.toString();
					pc.position_what = res.getString(R.string.bean_position_bubiao);
					fieldSet.FieldContext = pc;
				}
				else if ((buff[9] & 0xff) == 0x05 && (buff[11] & 0xff) == 0x02 && (buff[12] & 0xff) == 0x01)//点名
				{
					Position_Center pc = splitBuBiao(buff);
					pc.ip = sb.toString();
					pc.position_what = res.getString(R.string.bean_position_bubiao);
					fieldSet.isDianMing = true;
					fieldSet.FieldContext = pc;
				}
				else if ((buff[9] & 0xff) == 0x01)//天启
				{
					// Byte 10 chooses between the text layout (0x2a) and the packed BCD layout
					// (0x24).
					if ((buff[10] & 0xff) == 42)//2a天启返回上报报文
					{
						Position_Center pc = spitTQ2A(buff);
						pc.ip = sb.toString();
						pc.position_what = res.getString(R.string.bean_position_tq);
						fieldSet.FieldContext = pc;
					}
					else if ((buff[10] & 0xff) == 36)//24天启返回上报报文
					{
						Position_Center pc = spitTQ24(buff);
						pc.ip = sb.toString();
						pc.position_what = res.getString(R.string.bean_position_tq);
						fieldSet.FieldContext = pc;
					}
				}
				else if ((buff[9] & 0xff) == 0x0A)//8位华强
				{
					DEBug.i("华强", sb.toString());
					
					Position_Center pc = spitHQ(buff);
					pc.ip = sb.toString();
					pc.position_what = res.getString(R.string.bean_position_hq);
					fieldSet.FieldContext = pc;
				}
			}
			else if (fieldSet.cmdKey == 0xa5)//透传
			{
				// A zero at byte 29 selects the spitDB44 layout; any other value leaves
				// FieldContext unset.
				if ((buff[29] & 0xff) == 0x00)//DB44
				{
					Position_Center pc = spitDB44(buff);
					pc.ip = sb.toString();
					pc.position_what = res.getString(R.string.bean_position_db44);
					fieldSet.FieldContext = pc;
				}
			}
		}
		
		// Also reached for login replies, which carry no FieldContext.
		return fieldSet;
	}
	/**
	 * Absolute value; every caller passes a byte already masked to 0-255, for which it returns the
	 * input unchanged.
	 */
	int setInt(int x){
		return x<0?-x:x;
	}
	Position_Center getKindData(byte[] buff)
	{
		// Decodes the header that report and alarm frames share: time at bytes 9-14, latitude
		// 15-18, longitude 19-22, speed 23-24 and direction 25-26, all as BCD digits.
		Position_Center pc = new Position_Center();
		/*============日期================*/
		StringBuffer sb_time = new StringBuffer();
		// Each byte is printed as two hex digits, so the result is only a valid time when the
		// bytes hold BCD digits; no parsing or validation is done.
		sb_time.append(toHexMore(new byte[]{buff[9]})).append( "-");
		sb_time.append(toHexMore(new byte[]{buff[10]})).append( "-");
		sb_time.append(toHexMore(new byte[]{buff[11]}))
			   .append( " ");
		sb_time.append(toHexMore(new byte[]{buff[12]})).append( ":");
		sb_time.append(toHexMore(new byte[]{buff[13]})).append( ":");
		sb_time.append(toHexMore(new byte[]{buff[14]}));
		pc.time = sb_time.toString();
		/*============纬度================*/
		boolean isSouthLat = false;
		// The top bit of the first coordinate byte is a sign flag: 0x82 23 45 67 is decoded as 02
		// 23 45 67, i.e. "02234567", 22 degrees plus 34.567 minutes = 22.5761, then negated. The
		// same rule applies to longitude.
		byte firbyte = buff[15];
		if ((buff[15] & 0xff) >= 128)
		{
			firbyte = (byte)(buff[15] - 128);
			isSouthLat = true;
		}
		Double lat = toLatLon(toHexMore(new byte[]{firbyte,buff[16],buff[17],buff[18]}));
		if (isSouthLat)
			pc.lat = -Double.parseDouble((df.format(lat)));
		else
		pc.lat = Double.parseDouble((df.format(lat)));
		/*============经度================*/
		boolean isSouthLon=false;
		firbyte = buff[19];
		if ((buff[19] & 0xff) >= 128)
		{
			firbyte = (byte)(buff[19] - 128);
			isSouthLon = true;
		}
		Double lon = toLatLon(toHexMore(new byte[]{firbyte,buff[20],buff[21],buff[22]}));
		if (isSouthLon)
			pc.lon = -Double.parseDouble((df.format(lon)));
		else 
		pc.lon = Double.parseDouble((df.format(lon)));
		
		/*============速度================*/
		int speed=0;
		try{
			// The hex digits are read as a decimal number, so 01 20 gives 120; a byte containing
			// a-f throws, which is caught and leaves 0.
			speed = Integer.parseInt(toHexMore(new byte[]{buff[23],buff[24]}));
		}catch(Exception e)
		{
			System.out.println(e);
		}
		pc.speed = speed;
		/*============方向================*/
		int dir=0;
		try{
		dir = Integer.parseInt(toHexMore(new byte[]{buff[25],buff[26]}));
		}catch(Exception e)
		{
			System.out.println(e);
		}
		pc.dir = dir;
		return pc;
	}
	/**
	 * Byte 27 is read as an eight-character binary string with the most significant bit first:
	 * character 0 is the position flag, 1-2 the antenna state and 3-4 the power state. Bytes 28-30
	 * give the mileage, byte 31 the ACC and oil flags, and the optional byte 32 the alarms.
	 */
	Position_Center spit80(byte[] buff)
	{
		Position_Center pc = new Position_Center();
		/*============车辆状态位================*/ 
		String str = toBinaryString(buff[27]);
		StringBuffer sb = new StringBuffer();
		StringBuffer sb_Warn=new StringBuffer();
		if(str.subSequence(0, 1).equals("1"))
			sb.append(res.getString(R.string.bean_position)).append(" ");
		else
			sb.append(res.getString(R.string.bean_noposition)).append(" ");
		// Only the combinations listed add text; for the antenna, 0-0 and 1-0 add nothing. Faults
		// are written both to the state and to the warning text.
		if (str.subSequence(1, 2).equals("1") && str.subSequence(2, 3).equals("1"))
			sb.append(res.getString(R.string.gps_nomal)).append(" ");//GPS正常
		else if(str.subSequence(1, 2).equals("0") && str.subSequence(2, 3).equals("1"))
		{
			sb.append(res.getString(R.string.gps_open)).append(" ");//GPS开路
			sb_Warn.append(res.getString(R.string.gps_open)).append(" ");//GPS开路
			pc.isWarn=true;
		}
		if (str.subSequence(3, 4).equals("1") && str.subSequence(4, 5).equals("1"))
			sb.append(res.getString(R.string.power_nomal)).append(" ");//供电正常
		else if(str.subSequence(3, 4).equals("1") && str.subSequence(4, 5).equals("0"))
		{
			sb.append(res.getString(R.string.power_error)).append(" ");//供电故障
			sb_Warn.append(res.getString(R.string.power_error)).append(" ");//供电故障
			pc.isWarn=true;
		}
		else if(str.subSequence(3, 4).equals("0") && str.subSequence(4, 5).equals("1"))
		{
			sb.append(res.getString(R.string.power_lower)).append(" ");//电池电压过低
			sb_Warn.append(res.getString(R.string.power_lower)).append(" ");//电池电压过低
			pc.isWarn=true;
		}
		
		
		
		
		pc.state = sb.toString();
		/*============里程================*/
		long mile=0;
		mile = UnDWORDto3(new byte[]{buff[28],buff[29],buff[30]});//车辆里程，3字节
		pc.mile = (int)mile;
		/*============车辆扩展状态================*/
		str = toBinaryString(buff[31]);
		sb = new StringBuffer();
		// A set character 0 in byte 31 selects the acc_off text, so this flag is active for off.
		if(str.subSequence(0,1).equals("1"))
			sb.append(res.getString(R.string.acc_off)).append(" ");
		else
			sb.append(res.getString(R.string.acc_on)).append(" ");
		if(str.subSequence(5, 6).equals("1"))
			sb.append(res.getString(R.string.oil_on)).append(" ");
		else
			sb.append(res.getString(R.string.oil_off)).append(" ");
		pc.veh_State = sb.toString();
		
		/*============车辆报警状态================*/
		if(buff.length>32){
		// The warning labels are passed as the zero-bit list, so an alarm is shown for each bit of
		// byte 32 that is 0; the array needs at least eight entries.
		String [] msg = res.getStringArray(R.array.warn_80_32);
		String message = getStringSpit(toBinaryString(buff[32]), null, msg);
		if(!message.equals("")){
			sb_Warn.append(message);pc.isWarn=true;
		}}
		pc.warn_State = sb_Warn.toString();
		return pc;
	}
	
	Position_Center spit80_12E(byte[] buff)
	{
		// Only the position flag from character 0 of byte 27 is decoded, with no trailing space;
		// all other fields stay as Position_Center initialises them.
		Position_Center pc = new Position_Center();
		/*============车辆状态位================*/
		String str = toBinaryString(buff[27]);
		StringBuffer sb = new StringBuffer();
		if(str.subSequence(0, 1).equals("1"))
			sb.append(res.getString(R.string.bean_position));
		else
			sb.append(res.getString(R.string.bean_noposition));
		pc.state = sb.toString();
		
		return pc;
	}
	
	Position_Center spit82(byte[] buff)
	{
		// Alarm bits are active high: bytes 30, 31 and 32 are each mapped through their own
		// eight-entry array, and the text is appended to warn_State.
		Position_Center pc = new Position_Center();
		String str = toBinaryString(buff[30]);
		String [] msg0 = res.getStringArray(R.array.warn_82_1);
		String quyu="";
		quyu=getStringSpit(str, msg0, null);
		if(!quyu.equals("")){ pc.warn_State+=quyu;pc.isWarn=true; }
		
		//82扩展报警
		str = toBinaryString(buff[31]);
		String [] msg = res.getStringArray(R.array.warn_82_2);
		String message = getStringSpit(str, msg, null);
		if(!message.equals("")){ pc.warn_State+=message;pc.isWarn=true; }
		str=toBinaryString(buff[32]);
		String [] msg1 = res.getStringArray(R.array.warn_82_3);
		 message = getStringSpit(str, msg1, null);
		if(!message.equals("")){ pc.warn_State+=message;pc.isWarn=true; }
		
		// Byte 33 is appended in hex as a number tag, but only when byte 30 produced alarm text.
		str = toHexMore(new byte[]{buff[33]});
		if(!quyu.equals("")){pc.warn_State+=("[编号："+str+"]");}	
		return pc;
	}
	
	Position_Center spit82_12E(byte[] buff)
	{
		// Same as spit82 but limited to bytes 30 and 31, using the *_12e arrays.
		Position_Center pc = new Position_Center();
		String str = toBinaryString(buff[30]);
		String [] msg0 = res.getStringArray(R.array.warn_82_12e_1);
		String quyu="";
		quyu=getStringSpit(str, msg0, null);
		if(!quyu.equals("")){ pc.warn_State+=quyu;pc.isWarn=true; }
		
		//82扩展报警
		str = toBinaryString(buff[31]);
		String [] msg = res.getStringArray(R.array.warn_82_12e_2);
		String message = getStringSpit(str, msg, null);
		if(!message.equals("")){ pc.warn_State+=message;pc.isWarn=true; }
		return pc;
	}
	/**
	 * 补报
	 */
	Position_Center splitBuBiao(byte[] buff)
	{
		// Replayed reports: bytes 23-26 are active-high alarm bytes, byte 30 holds the positioning
		// flags, and bytes 27-29 the vehicle flags; coordinates, speed, direction, time and
		// mileage follow from byte 31 on. Everything after byte 26 needs a frame of at least 57
		// bytes.
		Position_Center pc = new Position_Center();

		toHexMore(new byte[]{buff[15],buff[16],buff[17],buff[18],buff[19],buff[20]}) ;
		
		String [] msg_23 = res.getStringArray(R.array.bubiao_23);
		String message = getStringSpit(toBinaryString(buff[23]), msg_23, null);
		if(!message.equals("")){ pc.warn_State+=message;pc.isWarn=true; }
		
		String [] msg_24 = res.getStringArray(R.array.bubiao_24);
		 message = getStringSpit(toBinaryString(buff[24]), msg_24, null);
		if(!message.equals("")){ pc.warn_State+=message;pc.isWarn=true; }
		String [] msg_25 = res.getStringArray(R.array.bubiao_25);
		 message = getStringSpit(toBinaryString(buff[25]), msg_25, null);
		if(!message.equals("")){ pc.warn_State+=message;pc.isWarn=true; }
		String [] msg_26 = res.getStringArray(R.array.bubiao_26);
		 message = getStringSpit(toBinaryString(buff[26]), msg_26, null);
		if(!message.equals("")){ pc.warn_State+=message;pc.isWarn=true; }
		if(buff.length>27)
		{
			// Byte 30 contributes labels for both set and clear bits, and characters 0-1 choose
			// the satellite mode text: 01, 10 and 11 each add one text, while 00 adds none.
			String str = toBinaryString(buff[30]);
			String [] msg_27_0 = res.getStringArray(R.array.bubiao_27_0);
			String [] msg_27_1 = res.getStringArray(R.array.bubiao_27_1);
			 message = getStringSpit(str, msg_27_1, msg_27_0);
			if(!message.equals("")){ pc.state+=message; }
			if(str.subSequence(1, 2).toString().equals("1") && str.subSequence(0, 1).toString().equals("0"))
			{
				pc.state += res.getString(R.string.single_dipper);
			}
			else if(str.subSequence(1, 2).toString().equals("0") && str.subSequence(0, 1).toString().equals("1"))
			{
				pc.state += res.getString(R.string.single_gps);
			}
			else if(str.subSequence(1, 2).toString().equals("1") && str.subSequence(0, 1).toString().equals("1"))
			{
				pc.state += res.getString(R.string.double_mode);
			}
			
			String [] msg_28_0 = res.getStringArray(R.array.bubiao_28_0);
			String [] msg_28_1 = res.getStringArray(R.array.bubiao_28_1);
			message = getStringSpit(toBinaryString(buff[29]), msg_28_1, msg_28_0);
			if(!message.equals("")){ pc.veh_State+=message; }
			
			String [] msg_29_0 = res.getStringArray(R.array.bubiao_29_0);
			String [] msg_29_1 = res.getStringArray(R.array.bubiao_29_1);
			message = getStringSpit(toBinaryString(buff[28]), msg_29_1, msg_29_0);
			if(!message.equals("")){ pc.veh_State+=message; }
			String [] msg_30_0 = res.getStringArray(R.array.bubiao_30_0);
			String [] msg_30_1 = res.getStringArray(R.array.bubiao_30_1);
			message = getStringSpit(toBinaryString(buff[27]), msg_30_1, msg_30_0);
			if(!message.equals("")){ pc.veh_State+=message; }
			
			
			// Coordinates are unsigned 32-bit values in millionths of a degree, so 22576100
			// becomes 22.5761; unlike getKindData there is no sign bit and no four-decimal
			// rounding.
			pc.lat = Double.valueOf( UnDWORD(new byte[]{buff[31],buff[32],buff[33],buff[34]}))/1000000.0;	
			
			pc.lon = Double.valueOf(UnDWORD(new byte[]{buff[35],buff[36],buff[37],buff[38]}))/1000000.0;	
			/*============里程================*/
			int mile = 0;
			try{
				mile = (int)UnDWORDto2(new byte[]{buff[39],buff[40]});//车辆里程，2字节
			}catch(Exception e){
				System.out.println("里程"+e);
			}
			pc.mile = mile;
				
			/*============速度================*/ 
			try{
				// s/10l is integer division, so a raw 1234 gives a speed of 123; the rest is
				// discarded rather than rounded.
				long s = UnDWORDto2(new byte[]{buff[41],buff[42]});
				pc.speed = Integer.parseInt(df_int.format(s/10l));
			}catch(Exception e){System.out.println("速度"+e);}
			
			/*============方向================*/
			int dir = 0;
			try{
				dir = (int)UnDWORDto2(new byte[]{buff[43],buff[44]});
			}catch(Exception e){System.out.println("方向"+e);}
			pc.dir = dir;
			/*============日期================*/
			StringBuffer sb_time = new StringBuffer();
			sb_time.append(toHexMore(new byte[]{buff[45]}))
				   .append( "-");
			sb_time.append(toHexMore(new byte[]{buff[46]}))
				   .append( "-");
			sb_time.append(toHexMore(new byte[]{buff[47]}))
				   .append( " ");
			sb_time.append(toHexMore(new byte[]{buff[48]}))
				   .append( ":"); 
			sb_time.append(toHexMore(new byte[]{buff[49]}))
				   .append( ":");
			sb_time.append(toHexMore(new byte[]{buff[50]}));
			pc.time = sb_time.toString(); 
			
			
			int mileTemp=0;
			try{
				// This four-byte value times 100 replaces the two-byte mileage read from bytes
				// 39-40, so the value at 53-56 is the one returned.
				mileTemp=(int)UnDWORD(new byte[]{buff[53],buff[54],buff[55],buff[56]});
				mileTemp*=100;
			}catch(Exception e){System.out.println("里程"+e);}
			pc.mile = mileTemp;
		}
		
		return pc;
	}
	Position_Center spitA01G_80(byte[] buff)
	{
		// Byte 27 gives the position flag, bytes 28 and 29 add labels for both set and clear bits,
		// and warn_State is left as an empty string.
		Position_Center pc = new Position_Center();
		StringBuffer sb = new StringBuffer();
		StringBuffer sb_Warn=new StringBuffer();
		String str = toBinaryString(buff[27]);
		if(str.subSequence(0, 1).equals("1"))
			sb.append(res.getString(R.string.bean_position));
		else
			sb.append(res.getString(R.string.bean_noposition));//未定位
		   
		/*============车辆扩展状态================*/
		String [] msg_28_0 = res.getStringArray(R.array.a01g_80_28_0);
		String [] msg_28_1 = res.getStringArray(R.array.a01g_80_28_1);
		sb.append(getStringSpit(toBinaryString(buff[28]), msg_28_1, msg_28_0));
		String [] msg_29_0 = res.getStringArray(R.array.a01g_80_29_0);
		String [] msg_29_1 = res.getStringArray(R.array.a01g_80_29_1);
		sb.append(getStringSpit(toBinaryString(buff[29]), msg_29_1, msg_29_0));
	
		pc.state = sb.toString();
		pc.warn_State = sb_Warn.toString();
		// The mileage is read only when bytes 32-33 hold the tag 0x0088 and the frame has at least
		// 38 bytes; it is then a four-byte unsigned value from 34-37.
		if(buff.length>37){
		long mile=UnDWORDto2(new byte[]{buff[32],buff[33]});
		if(mile==0x88){
					 mile = UnDWORD(new byte[]{buff[34],buff[35],buff[36],buff[37]});//车辆里程，4字节
					pc.mile = (int)mile;
				}
		}
		 return pc;
	} 
	Position_Center spitA01G_82(byte[] buff)
	{
		// Active-high alarm bits from bytes 30 and 31, each mapped through its own array.
		Position_Center pc = new Position_Center();
		String str = toBinaryString(buff[30]);
		String [] msg0 = res.getStringArray(R.array.a01g_82_0);
		String quyu="";
		quyu=getStringSpit(str, msg0, null);
		if(!quyu.equals("")){ pc.warn_State+=quyu;pc.isWarn=true;}
		
		//82扩展报警
		str = toBinaryString(buff[31]);
		String [] msg = res.getStringArray(R.array.a01g_82_1);
		String message = getStringSpit(str, msg, null);
		if(!message.equals("")){ pc.warn_State+=message;pc.isWarn=true;}
		return pc;
	}
	
	Position_Center spitDB44(byte[] buff)
	{
		// Time at bytes 30-35 as BCD; longitude is read before latitude here (36-39, then 40-43),
		// both as DDDMM.mmmm digits with no sign flag.
		Position_Center pc = new Position_Center();
		StringBuffer sb_time = new StringBuffer();
		sb_time.append(toHexMore(new byte[]{buff[30]}))
			   .append( "-");
		sb_time.append(toHexMore(new byte[]{buff[31]}))
			   .append( "-");
		sb_time.append(toHexMore(new byte[]{buff[32]}))
			   .append( " ");
		sb_time.append(toHexMore(new byte[]{buff[33]}))
			   .append( ":"); 
		sb_time.append(toHexMore(new byte[]{buff[34]}))
			   .append( ":");
		sb_time.append(toHexMore(new byte[]{buff[35]}));
		pc.time = sb_time.toString(); 
		
		
		Double lon = toLatLon(toHexMore(new byte[]{buff[36],buff[37],buff[38],buff[39]}));
		pc.lon = Double.parseDouble((df.format(lon))) ;
		
		
		Double lat = toLatLon(toHexMore(new byte[]{buff[40],buff[41],buff[42],buff[43]}));
		pc.lat = Double.parseDouble((df.format(lat)));
		int speed=0;
		try{
			// Speed and direction are single unsigned bytes; the try blocks only catch a frame too
			// short to reach bytes 44 and 45.
			speed =buff[44] & 0xff;
		}catch(Exception e)
		{
			System.out.println(e);
		}
		pc.speed = speed;
		
		int dir = 0;
		try{
			dir = buff[45] & 0xff;
		}catch(Exception e)
		{
			System.out.println(e);
		}
		pc.dir = dir;
		
		int mile = 0;
		try{
			// BCD mileage times 100: bytes 00 01 23 45 give 12345 and then 1234500; any a-f digit
			// makes the parse fail and leaves 0.
			mile = Integer.parseInt(toHexMore(new byte[]{buff[48],buff[49],buff[50],buff[51]}))*100;
		}catch(Exception e)
		{
			System.out.println(e);
		}
		pc.mile = mile;
		String str = toBinaryString(buff[52]);
		String [] msg0 = res.getStringArray(R.array.db44_msg_0);
		String quyu="";
		// Despite its name, msg0 is passed as the set-bit list, so these alarms fire on 1 bits of
		// byte 52.
		quyu=getStringSpit(str, msg0, null);
		if(!quyu.equals("")){ pc.warn_State+=quyu;pc.isWarn=true; }
		
		
		
		str = toBinaryString(buff[53]);
		String [] msg_32_0 = res.getStringArray(R.array.db44_msg_32_0);
		String [] msg_32_1 = res.getStringArray(R.array.db44_msg_32_1);
		String message = getStringSpit(str, msg_32_1, msg_32_0);
		pc.veh_State+=message;
		
		str = toBinaryString(buff[54]);
		String [] msg_33_0 = res.getStringArray(R.array.db44_msg_33_0);
		String [] msg_33_1 = res.getStringArray(R.array.db44_msg_33_1);
		message = getStringSpit(str, msg_33_1, msg_33_0);
		if(!message.equals("")){ pc.state+=message; }
		
		str = toBinaryString(buff[55]);
		String [] msg_34_0 = res.getStringArray(R.array.db44_msg_34_0);
		String [] msg_34_1 = res.getStringArray(R.array.db44_msg_34_1);
		message = getStringSpit(str, msg_34_1, msg_34_0);
		if(!message.equals("")){ pc.veh_State+=message; }
		// Character 4 of byte 55 is bit 3; when set, the fatigue text is appended to the warning.
		if(str.substring(4, 5).equals("1")){
			pc.warn_State+=res.getString(R.string.fatigue);pc.isWarn=true;
		}
		return pc;
	}
	
	
	Position_Center spitTQ24(byte[] buff)
	{
		// Packed BCD position report: time at bytes 16-18, date at 19-21, latitude 22-25,
		// longitude 27-31, speed and direction 32-34, then four status bytes 35-38.
		Position_Center pc = new Position_Center();
		
		toHexMore(new byte[]{buff[11],buff[12],buff[13],buff[14],buff[15]});
		String time = toHexMore(new byte[]{buff[16],buff[17],buff[18]});
		// Eight hours are added to the hour and setTime pads it, so "023015" becomes "103015". An
		// hour of 16 or more gives 24 or higher, which the lenient SimpleDateFormat rolls into the
		// next day.
		time = setTime((Integer.parseInt(time.subSequence(0, 2).toString())+8)+"") + time.subSequence(2, time.length()).toString();
		String date = toHexMore(new byte[]{buff[19],buff[20],buff[21]});
		// The date digits arrive as day, month, year and are reordered to year, month, day to
		// match the yyMMdd part of the pattern.
		date = date.subSequence(4, 6).toString() + date.subSequence(2, 4).toString() + date.subSequence(0, 2).toString();
		time = date + time;
		SimpleDateFormat sdf=new SimpleDateFormat("yyMMddHHmmss");
		try {
			// If parsing fails, pc.time keeps the unformatted 12-digit string.
			time = format.format(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		pc.time = time;
		// A leading "0" makes the eight latitude digits a three-digit degree field, so 22 34 56 78
		// becomes "022345678": 22 degrees plus 34.5678 minutes. Longitude already has ten digits;
		// the last one is dropped.
		Double lat = toLatLon("0"+toHexMore(new byte[]{buff[22],buff[23],buff[24],buff[25]}));//纬度
		String lonString = toHexMore(new byte[]{buff[27],buff[28],buff[29],buff[30],buff[31]});//经度
		Double lon = toLatLon(lonString.substring(0, lonString.length()-1));
		String speedAndDir = toHexMore(new byte[]{buff[32],buff[33],buff[34]});//速度 分为 速度+方向
		pc.lat = Double.parseDouble((df.format(lat)));
		pc.lon = Double.parseDouble((df.format(lon)));
		int speed = 0,dir = 0;
		try{
			// The first three digits are speed, scaled by 1.852 and truncated, and the next three
			// are direction: "045180" gives speed 83 and direction 180.
			speed = Integer.parseInt(speedAndDir.subSequence(0, 3).toString());
			speed = (int)(speed * 1.852);
			dir = Integer.parseInt(speedAndDir.subSequence(3, 6).toString());}catch(Exception e)
			{
				
			}
		pc.speed = speed;
		pc.dir = dir;
		
		String [] msg_35_0 = res.getStringArray(R.array.tq24_msg_35_0);
		// Byte 35 and byte 38 are passed as clear-bit lists, so those alarms fire on 0 bits.
		String message35 = getStringSpit(toBinaryString(buff[35]), null,msg_35_0);
		if(!message35.equals("")){ pc.warn_State+=message35;pc.isWarn = true; }
		//gps电池
		String str36 = toBinaryString(buff[36]);
		String [] msg_36_0 = res.getStringArray(R.array.tq24_msg_36_0);
		pc.state+=getStringSpit(toBinaryString(buff[36]), null,msg_36_0);
		
		String [] msg_37_1 = res.getStringArray(R.array.tq24_msg_37_1);
		String [] msg_37_0 = res.getStringArray(R.array.tq24_msg_37_0);
		pc.veh_State+=getStringSpit(toBinaryString(buff[37]), msg_37_1,msg_37_0);
		//报警
		
		
		
		String [] msg_38_0 = res.getStringArray(R.array.tq24_msg_38_0);
		String message = getStringSpit(toBinaryString(buff[38]), null,msg_38_0);
		if(!message.equals("")){  pc.warn_State+=message; pc.isWarn = true;}
		
		
		
		// Characters 1-2 of byte 36 give the antenna state and 3-4 the internal battery state;
		// note the second character of each pair is tested first.
		if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("0"))//GPS状态,0-0是故障，1-0是短路，0-1是开路，1-1是正常
		{
			pc.warn_State += res.getString(R.string.gps_error) + " ";pc.isWarn = true;//GPS故障
		}
		else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("1"))
		{
			pc.state += res.getString(R.string.gps_nomal) + " ";//GPS正常
		}
		else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("0"))
		{
			pc.state += res.getString(R.string.gps_short) + " ";//GPS短路
		}
		else if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("1"))
		{
			pc.state += res.getString(R.string.gps_open) + " ";//GPS开路
		}
		if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("0"))//电池状态
		{
			pc.veh_State += res.getString(R.string.battery_error) + " ";//内置电池故障
		}
		else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("1"))
		{
			pc.veh_State += res.getString(R.string.battery_nomal) + " ";//内置电池正常
		}
		else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("0"))
		{
			pc.warn_State += res.getString(R.string.battery_error1) + " ";pc.isWarn = true;//内置电池短路
		}
		else if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("1"))
		{
			pc.warn_State += res.getString(R.string.battery_error2) + " ";pc.isWarn = true;//内置电池断路
		}
		
		DEBug.i("24veh_State", pc.veh_State);
		DEBug.i("24State", pc.state);
		DEBug.i("24报警", pc.warn_State + "");
		return pc;
	}
	
	Position_Center spitTQ2A(byte[] buff)
	{
		// Text position report: bytes 10 up to the last two (check byte and terminator) are
		// decoded, the first and last characters are removed, and the rest is split on commas, or
		// on spaces if there is no comma. Field 2 selects the layout; V4 fields sit three
		// positions after V1 fields, and any other value returns an empty Position_Center.
		Position_Center pc = new Position_Center();
		byte[] newByte = new byte[buff.length - 12];
		System.arraycopy(buff, 10, newByte, 0, newByte.length);
		String str = AsciiToStr(newByte);
		str = str.substring(1, str.length()-1).toString();
		String [] strSplit;
		if(str.indexOf(",")!=-1){
			strSplit = str.split(",");
		}else{
		strSplit = str.split(" ");
		}
		String tiaoshu = strSplit[1];
		if(strSplit[2].toString().equals("V1"))
		{
			// The dot is removed before the packed conversion: "2234.5678" becomes "022345678",
			// i.e. 22 degrees plus 34.5678 minutes. These coordinates are not rounded to four
			// decimals.
			Double lat = toLatLon("0"+strSplit[5].replace(".", ""));
			Double lon = toLatLon(strSplit[7].replace(".", ""));
			
			pc.lat = (lat);
			pc.lon = (lon);
			int speed = 0,dir = 0;
			if(!strSplit[9].equals("")){
				speed = Integer.parseInt(df_int.format(Double.parseDouble(strSplit[9])));
				speed = (int)(speed * 1.852);
					
			}
			pc.speed = speed;
			if(!strSplit[10].equals(""))
				dir = Integer.parseInt(df_int.format(Double.parseDouble(strSplit[10])));
			pc.dir = dir;
			
			String time =  strSplit[3];
			time = setTime((Integer.parseInt(time.substring(0, 2).toString())+8)+"") + time.substring(2, 6).toString();
			
			String date = strSplit[11];
					
			// An all-zero date makes the phone's current time the position time, and the time
			// field parsed above is not used.
			if(date.equals("000000"))
			{
				date = format.format(new Date());
			}
			else
			{
				date = date.subSequence(4, 6).toString() + date.subSequence(2, 4).toString() + date.subSequence(0, 2).toString();
				date = date + time;
				try {
					date = format.format(sdf.parse(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			pc.time = date;
			//状态
			byte[] stateByte = hexStringToByte(strSplit[12]);
			
			String [] msg_35_0 = res.getStringArray(R.array.tq24_msg_35_0);
			String message35 = getStringSpit(toBinaryString(stateByte[0]), null,msg_35_0);
			if(!message35.equals("")){ pc.warn_State+=message35;pc.isWarn = true; }
			
			String str36 = toBinaryString(stateByte[1]);
			String [] msg_36_0 = res.getStringArray(R.array.tq24_msg_36_0);
			pc.state+=getStringSpit(str36, null,msg_36_0);
			
			String [] msg_37_1 = res.getStringArray(R.array.tq24_msg_37_1);
			String [] msg_37_0 = res.getStringArray(R.array.tq24_msg_37_0);
			pc.veh_State+=getStringSpit(toBinaryString(stateByte[2]), msg_37_1,msg_37_0);
			
			String [] msg_38_0 = res.getStringArray(R.array.tq24_msg_38_0);
			String message = getStringSpit(toBinaryString(stateByte[3]), null,msg_38_0);
			if(!message.equals("")){  pc.warn_State+=message; pc.isWarn = true;}
			
			if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("0"))//GPS状态,0-0是故障，1-0是短路，0-1是开路，1-1是正常
			{
				pc.warn_State += res.getString(R.string.gps_error) + " ";pc.isWarn = true;//GPS故障
			}
			else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("1"))
			{
				pc.state += res.getString(R.string.gps_nomal) + " ";//GPS正常
			}
			else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("0"))
			{
				pc.state += res.getString(R.string.gps_short) + " ";//GPS短路
			}
			else if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("1"))
			{
				pc.state += res.getString(R.string.gps_open) + " ";//GPS开路
			}
			if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("0"))//电池状态
			{
				pc.veh_State += res.getString(R.string.battery_error) + " ";//内置电池故障
			}
			else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("1"))
			{
				pc.veh_State += res.getString(R.string.battery_nomal) + " ";//内置电池正常
			}
			else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("0"))
			{
				pc.warn_State += res.getString(R.string.battery_error1) + " ";pc.isWarn = true;//内置电池短路
			}
			else if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("1"))
			{
				pc.warn_State += res.getString(R.string.battery_error2) + " ";pc.isWarn = true;//内置电池断路
			}
			
		}
		else if (strSplit[2].toString().equals("V4"))
		{
			Double lat = toLatLon("0"+strSplit[8].replace(".", ""));
			Double lon = toLatLon(strSplit[10].replace(".", ""));
			
			pc.lat = (lat);
			pc.lon = (lon);
			int speed = 0,dir = 0;
			if(!strSplit[12].equals("")){
				speed = Integer.parseInt(df_int.format(Double.parseDouble(strSplit[12])));
				speed = (int)(speed * 1.852);
					
			}
			pc.speed = speed;
			if(!strSplit[13].equals(""))
				dir = Integer.parseInt(df_int.format(Double.parseDouble(strSplit[13])));
			pc.dir = dir;
			
			String time = strSplit[6];
			time = setTime((Integer.parseInt(time.substring(0, 2).toString())+8)+"") + time.substring(2, 6).toString();
				
			String date = strSplit[14];
			
			if(date.equals("000000"))
			{
				date = format.format(new Date());
			}
			else
			{
				date = date.subSequence(4, 6).toString() + date.subSequence(2, 4).toString() + date.subSequence(0, 2).toString();
				date = date + time;
				try {
					date = format.format(sdf.parse(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			pc.time = date;
			//状态
			byte[] stateByte = hexStringToByte(strSplit[15]);
			
			String [] msg_35_0 = res.getStringArray(R.array.tq24_msg_35_0);
			String message35 = getStringSpit(toBinaryString(stateByte[0]), null,msg_35_0);
			if(!message35.equals("")){ pc.warn_State+=message35;pc.isWarn = true; }
			
			String str36 = toBinaryString(stateByte[1]);
			String [] msg_36_0 = res.getStringArray(R.array.tq24_msg_36_0);
			pc.state+=getStringSpit(str36, null,msg_36_0);
			
			String [] msg_37_1 = res.getStringArray(R.array.tq24_msg_37_1);
			String [] msg_37_0 = res.getStringArray(R.array.tq24_msg_37_0);
			pc.veh_State+=getStringSpit(toBinaryString(stateByte[2]), msg_37_1,msg_37_0);
			
			String [] msg_38_0 = res.getStringArray(R.array.tq24_msg_38_0);
			String message = getStringSpit(toBinaryString(stateByte[3]), null,msg_38_0);
			if(!message.equals("")){  pc.warn_State+=message; pc.isWarn = true;}
			
			if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("0"))//GPS状态,0-0是故障，1-0是短路，0-1是开路，1-1是正常
			{
				pc.warn_State += res.getString(R.string.gps_error) + " ";pc.isWarn = true;//GPS故障
			}
			else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("1"))
			{
				pc.state += res.getString(R.string.gps_nomal) + " ";//GPS正常
			}
			else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("0"))
			{
				pc.state += res.getString(R.string.gps_short) + " ";//GPS短路
			}
			else if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("1"))
			{
				pc.state += res.getString(R.string.gps_open) + " ";//GPS开路
			}
			if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("0"))//电池状态
			{
				pc.veh_State += res.getString(R.string.battery_error) + " ";//内置电池故障
			}
			else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("1"))
			{
				pc.veh_State += res.getString(R.string.battery_nomal) + " ";//内置电池正常
			}
			else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("0"))
			{
				pc.warn_State += res.getString(R.string.battery_error1) + " ";pc.isWarn = true;//内置电池短路
			}
			else if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("1"))
			{
				pc.warn_State += res.getString(R.string.battery_error2) + " ";pc.isWarn = true;//内置电池断路
			}
		}
		
		return pc;
	}
	/**
	 * 华强
	 */
	Position_Center spitHQ(byte[] buff)
	{
		// Fixed-position text report. "&A" at character 20 starts time (22-27), latitude (28-35),
		// longitude (36-44), a flag character (45), speed (46-47), direction (48-49) and date
		// (50-55); "&B" at 56 starts ten status digits; "&C" at 68 starts eight mileage
		// characters. Text shorter than 56 characters throws at the first subSequence call.
		Position_Center pc = new Position_Center();
		byte[] newByte = new byte[buff.length - 12];
		System.arraycopy(buff, 10, newByte, 0, newByte.length);
		String str = AsciiToStr(newByte);
		Log.e("HQ", str);
		String gpsData =str.subSequence(20, 56).toString();
		System.out.println(gpsData);
		if(str.subSequence(20, 22).equals("&A"))
		{
			StringBuffer timeBuffer=new StringBuffer();
			// The date characters are taken from the end backwards, so ddmmyy is written out as
			// yy-mm-dd.
			timeBuffer.append(str.subSequence(54, 56)).append("-");
			timeBuffer.append(str.subSequence(52, 54)).append("-");
			timeBuffer.append(str.subSequence(50, 52)).append(" ");
			
			timeBuffer.append(str.subSequence(22, 24)).append(":");
			timeBuffer.append(str.subSequence(24, 26)).append(":");
			timeBuffer.append(str.subSequence(26, 28));
			System.out.println(timeBuffer.toString());
			pc.time=timeBuffer.toString();
			double lat=toLatLon("0"+str.subSequence(28, 36).toString());
			double lon=toLatLon(str.subSequence(36, 45).toString());
			System.out.println(str.subSequence(28, 36).toString()+"<>"+lat);
			System.out.println(str.subSequence(36, 45).toString()+"<>"+lon);
			pc.lat=lat;
			pc.lon=lon;
			//GPS天线状态
			String[] gpss={"西经、南纬、定位","西经、南纬、非定位","西经、北纬、定位","西经、北纬、非定位",
					"东经、南纬、定位","东经、南纬、非定位","东经、北纬、定位","东经、北纬、非定位",};
			String gpsandweek;
			String gpsStation="";
			try 
			{
				// The flag character's code is printed in hex and its first digit indexes gpss:
				// 'F' is 0x46, giving index 4. A non-digit first hex digit, or an index of 8 or
				// more, is caught and leaves the state empty.
				gpsandweek = toHexMore(str.subSequence(45, 46).toString().getBytes());
				int gpss2=Integer.parseInt(gpsandweek.subSequence(0,1).toString());
				gpsStation=gpss[gpss2];
				System.out.println("星期："+gpsandweek.subSequence(1, 2));
			} 
			catch (Exception e1) {
			}
			System.out.println("GPS标志位"+gpsStation);
			pc.state=gpsStation;
			//速度
			int speed=0;
			try {
				// Two digits times 1.852 times 2, truncated: "30" gives 111.
				double speedkm = Double.parseDouble(str.subSequence(46, 48).toString())*1.852*2;//*1.852表示为km/h
				speed=(int)speedkm;
			} catch (Exception e1) {
			}
			System.out.println("GPS速度"+speed);
			pc.speed=speed;
			//方向
			int dir=0;
			try {
				// Two digits times 10, so "18" gives 180.
				dir=Integer.parseInt(str.subSequence(48, 50).toString())*10;
			} catch (Exception e1) {
			}
			System.out.println("方向"+dir);
			pc.dir=dir;
		}
		if(str.subSequence(56, 58).equals("&B"))
		{
			String warn_str=str.subSequence(58, 68).toString();
			byte[] bmile=warn_str.getBytes();
			for(int j=0;j<bmile.length;j++)
			{
				// Subtracting 48 turns each digit character into its value 0-9; each value's
				// eight-bit form is then mapped through one array with labels for set bits only.
				bmile[j]-=48;
			}
			String []msg_s0 = res.getStringArray(R.array.hq_s0);
			pc.veh_State+=getStringSpit(toBinaryString(bmile[0]), msg_s0,null);
			 
			String [] msg_s1 = res.getStringArray(R.array.hq_s1);
			pc.veh_State+=getStringSpit(toBinaryString(bmile[1]), msg_s1,null);
			// When the door-open text appears after the first two groups, warn_State is replaced
			// rather than appended to, dropping any earlier warning.
			if(pc.veh_State.indexOf("车门开")!=-1){
			pc.warn_State="车门开"+"  ";pc.isWarn=true;
			}
			String [] msg_s2 = res.getStringArray(R.array.hq_s2);
			pc.veh_State+=getStringSpit(toBinaryString(bmile[2]), msg_s2,null);
			 
			String [] msg_s3 = res.getStringArray(R.array.hq_s3);
			pc.veh_State+=getStringSpit(toBinaryString(bmile[3]), msg_s3,null);
			
			String [] msg_s4 = res.getStringArray(R.array.hq_s4);
			pc.veh_State+=getStringSpit(toBinaryString(bmile[4]), msg_s4,null);
			
			String[] msg_a0 = res.getStringArray(R.array.hq_a0);
			String message = getStringSpit(toBinaryString(bmile[5]), msg_a0,null);
			if(!message.equals("")){ pc.warn_State+=message;pc.isWarn = true; }
			
			 String[] msg_a1 = res.getStringArray(R.array.hq_a1);
			 message = getStringSpit(toBinaryString(bmile[6]), msg_a1,null);
			if(!message.equals("")){ pc.warn_State+=message;pc.isWarn = true; }
			
			String[] msg_a2= res.getStringArray(R.array.hq_a2);
			message = getStringSpit(toBinaryString(bmile[7]), msg_a2,null);
			if(!message.equals("")){ pc.warn_State+=message;pc.isWarn = true; }
			
			String[] msg_a3 = res.getStringArray(R.array.hq_a3);
			message = getStringSpit(toBinaryString(bmile[8]), msg_a3,null);
			if(!message.equals("")){ pc.warn_State+=message;pc.isWarn = true; }
			
			String[] msg_a4 = res.getStringArray(R.array.hq_a4);
			message = getStringSpit(toBinaryString(bmile[9]), msg_a4,null);
			if(!message.equals("")){ pc.warn_State+=message;pc.isWarn = true; }
			Log.e("pc.veh_State", "<>"+pc.veh_State);
			Log.e("pc.warn_State", "<>"+pc.warn_State);
		}
		if(str.subSequence(68, 70).equals("&C"))
		{
			double mile = HQMileage(str.subSequence(70, 78).toString());
			pc.mile=(int)mile;
		}
		return pc;
	}
	
	
	/**
	 * Turns eight characters into a distance in metres: each character minus '0' is printed as hex
	 * and the eight-digit result is read as a four-byte count. Example "00003600": 0x3600 = 13824,
	 * times 2 times 1.852 / 3600 times 1000 = 14223.36, rounded to 14223. A character above '9'
	 * prints as two hex digits, the length is no longer 8, and the result is 0.
	 */
	double HQMileage(String smile){
		
		System.out.println(smile);
		byte[] bmile=smile.getBytes();
		for(int j=0;j<bmile.length;j++)
		{
			bmile[j]-=48;
		}
		String s = toHexMoreHQ(bmile).toUpperCase() ;
		double mile=0;
		if(s.length()==8){
		bmile = hexStringToByte(s);
		
		long ll=UnDWORD(bmile);
		mile=ll*2*1.852/3600.0*1000;//距离乘以2乘以1.852 除以3600 乘以1000 单位 m
		}
		return Math.round(mile);
	}
	/**
	 * Unlike toHexMore there is no zero padding, so {0x03, 0x15} gives "315" and the output length
	 * depends on the values.
	 */
	public static String toHexMoreHQ(byte[] arr)
	{
		String hs = "";
		String tmp;
		for (int n = 0; n < arr.length; n++)
		{
			tmp = (Integer.toHexString(arr[n] & 0XFF));
			hs = hs + tmp;
		}
		return hs;
	}
	
	
	/**
	 * Pads one character to two: "8" becomes "08"; longer strings are returned unchanged.
	 */
	String setTime(String time)
	{
		if(time.length()<2)
			return "0"+time;
		return time;
	}
	
	/**
	 * Walks the binary string by index: a '1' appends msg1[x] and a '0' appends msg0[x], each
	 * followed by a space, skipping empty labels and null arrays. Both arrays must be at least as
	 * long as str. Example: "10000000" with msg1[0] = "A" gives "A ".
	 */
	String getStringSpit(String str,String [] msg1,String [] msg0)
	{
		String message = "";
		for(int x=0;x<str.length();x++)
		{ 
			if((new Character(str.charAt(x)).toString()).equals("1"))
			{
				if(msg1!=null)
				{
					String msg = msg1[x];
					if(!msg.equals("")){ message+=msg+" "; }
				}
			}
			else
			{
				if(msg0!=null)
				{
					String msg = msg0[x]; 
					if(!msg.equals("")){ message+=msg+" "; }
				}
			}
		}
		return message;
	}
	
	/**
	 * Reads pairs of characters, so "1A" gives 0x1A; an odd final character is ignored.
	 */
	byte [] hexStringToByte(String hex) {
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
                int pos = i * 2;
                result[i] = (byte) (toByte(achar[pos])<< 4 |toByte(achar[pos + 1]));
        }
        return result;
	}  

	byte toByte(char c) {
	        // Only uppercase hex digits map to 0-15; anything else, including lowercase letters,
	        // gives -1, whose shifted form sets all four high bits of the result.
	        byte b = (byte) "0123456789ABCDEF".indexOf(c);
	        return b;
	    }    
	
	/**
	 * Always eight characters with the most significant bit first: 0x05 gives "00000101", so index
	 * 0 is bit 7.
	 */
	String toBinaryString(byte b)
	{
		String str = Integer.toBinaryString(b & 0xFF);
		int length = 8-str.length();
		if(length<8)
		{
			for(int z=0;z<length;z++)
			{
				str = "0" + str;
			}
			return str;
		}
		return str;
	}
	
	/**
	 * Two lowercase hex digits per byte with zero padding: {0x0a, 0xff} gives "0aff". Callers use
	 * it both for BCD fields and for lowercase text comparisons.
	 */
	public String toHexMore(byte[] arr)
	{
		String hs = "";
		String tmp;
		for (int n = 0; n < arr.length; n++)
		{
			tmp = (Integer.toHexString(arr[n] & 0XFF));
			if (tmp.length() == 1)
			{
				hs =hs+ ("0") +(tmp);
			}
			else
			{
				hs =hs+ tmp;
			}
		}
		return hs;
	}
	
	/**
	 * Packed DDDMM.mmm digits: the first three characters are degrees, the next two whole minutes,
	 * and the rest the minute fraction. "022345678" gives 22 + 34.5678/60 = 22.5761 after
	 * four-decimal rounding. Any failure, including a string shorter than five characters, returns
	 * 0.0.
	 */
	Double toLatLon(String str)
	{
		Double d;
		try{
		Double fen = 0.0;
		Double mBbsolutist = 0.0;
		Double dou1 = Double.parseDouble(str.subSequence(0, 3).toString());
		fen = Double.parseDouble(str.subSequence(3, 5).toString() + "." + str.substring(5).toString());
		mBbsolutist = fen / 60;
		double dou = dou1 + Double.parseDouble(mBbsolutist.toString());
		d = Double.parseDouble(df.format(dou));
		}catch(Exception e)
		{
			d=0.0;
		}
		return d;
	}
	
	  /**
	   * Builds a roll-call frame for two groups of TaxiNo values and returns null for any other
	   * model. sIpAddress must be a dotted quad; its parts are cut to eight bits.
	   */
	  public byte[] GetDianMing(TreeNode node)//封装点名报文
	  {
		  byte[] bs;
		  if(node.getVehcile().TaxiNo.equals("GPRS_A6") || node.getVehcile().TaxiNo.equals("GPRS_A6型")
				  || node.getVehcile().TaxiNo.equals("GPRS_A01G") || node.getVehcile().TaxiNo.equals("GPRS_A01G型"))
		  {
			  // Short form: command 0x30, length 0x0006 (four address bytes, the check and the
			  // terminator) and no payload. The check is the XOR of bytes 0-8, written over the
			  // 0x00 placeholder at byte 9.
			  bs = new byte[11];
			  bs[0] = 0x29;
			  bs[1] = 0x29;
			  bs[2] = 0x30;
			  bs[3] = 0x00;
			  bs[4] = 0x06;
			  String[] ips = node.getVehcile().sIpAddress.split("[.]");
			  bs[5] = (byte) (Long.parseLong(ips[0]) & 0X000000FF);
			  bs[6] = (byte) (Long.parseLong(ips[1]) & 0X000000FF);
			  bs[7] = (byte) (Long.parseLong(ips[2]) & 0X000000FF);
			  bs[8] = (byte) (Long.parseLong(ips[3]) & 0X000000FF);
			  bs[9] = 0x00;
			  bs[10] = 0x0d;
			  
			  byte check = 0;
			  for(int i=0;i<bs.length - 2;i++)
			  {
				  check ^= bs[i];
			  }
			  bs[9] = check;
		  }
		  else if(node.getVehcile().TaxiNo.equals("GPRS_GB") || node.getVehcile().TaxiNo.equals("GPRS_GB型"))
		  {
			  // Long form: command 0xaa, length 0x0016 = 22, counting four address bytes, the 0x05
			  // sub-type, a 15-byte inner block, the check and the terminator.
			  bs = new byte[27];
			  bs[0] = 0x29;
			  bs[1] = 0x29;
			  bs[2] = (byte) 0xaa;
			  bs[3] = 0x00;
			  bs[4] = 0x16;
			  String[] ips = node.getVehcile().sIpAddress.split("[.]");
			  bs[5] = (byte) (Long.parseLong(ips[0]) & 0X000000FF);
			  bs[6] = (byte) (Long.parseLong(ips[1]) & 0X000000FF);
			  bs[7] = (byte) (Long.parseLong(ips[2]) & 0X000000FF);
			  bs[8] = (byte) (Long.parseLong(ips[3]) & 0X000000FF);
			  bs[9] = 0x05;
			  
			  bs[bs.length-2] = 0x00;
			  bs[bs.length-1 ] = 0x0d;

				// The inner block is framed by 0x7E at both ends; its check is the XOR of all 15
				// bytes with a 0 placeholder at index 13, and since the two 0x7E bytes cancel it
				// equals the XOR of indexes 1-12.
				byte[] byteFor7E = new byte[15];
				byteFor7E[0] = 0x7E;
				byteFor7E[1] = (byte) 0x82;
				byteFor7E[2] = 0x01;
				byteFor7E[3] = 0x00;
				byteFor7E[4] = 0x00;
				
				// A "0" is prefixed so an 11-digit terminal number becomes 12 hex characters, i.e.
				// six bytes at indexes 5-10; indexes 11-12 stay 0.
				byte[] codeByte = hexStringToByte("0"+node.getVehcile().sTerminalNo);
				System.arraycopy(codeByte, 0, byteFor7E, 5, codeByte.length);
				
				byteFor7E[byteFor7E.length-2] = 0x00;
				byteFor7E[byteFor7E.length-1] = 0x7E;
				
				byte check = 0;//计算校验码
				for(int i=0;i<byteFor7E.length;i++)
				{
					check = (byte) (check^byteFor7E[i]);
				}
				byteFor7E[byteFor7E.length-2] = check;
				// The inner block fills bs[10..24], and the outer check then covers bytes 0-24
				// before being written at index 25, ahead of the 0x0d terminator.
				System.arraycopy(byteFor7E, 0, bs, 10, byteFor7E.length);
				
				  check = 0;
				  for(int i=0;i<bs.length - 2;i++)
				  {
					  check ^= bs[i];
				  }
				  bs[bs.length-2] = check;
		  }
		  else 
			  return null;
		  return bs;
	  }








}
