/*
 * Keeps a TCP link to a host, sends cUniPack packets over it and splits the incoming stream back
 * into packets. Connect or ResumeConnection starts a ClsSocket task. Its background loop connects,
 * reads and reconnects after a pause, and hands each chunk read and each link-up or link-down to
 * the UI thread through publishProgress. There, onProgressUpdate appends data to InBuff, and
 * CheckBuffer cuts out framed packets. It answers host control packets itself and passes the rest
 * to the registered listener. Outgoing packets wait in OutBuff until a link is up, then go out on
 * a short-lived thread.
 */
package datamaster.easybook.dmlibrary;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class cPacketClient
{//*****************************************************************
	//*****************************************************************
	static final int Soheader=1;
	static final int SoTX=2;
	static final int EndTX=3;
	/**
	 * The first char with this code ends a packet, and is kept as the packet's last char.
	 */
	static final int EndTrans=4;

	/**
	 * Passed to the listener's StatusUpdate from onProgressUpdate whenever the background loop
	 * reports the link going up or down.
	 */
	public static final int STAT_CONNECTED=1100;//CL-CL Packet Client Connected
	public static final int STAT_DISCONNECT=1101;//CL-CL Packet Client Disconnected

	public String HostInfo;	//Ident string for Identifying Host
	public String HostName; //Ident string for Identifying Host
	public String IPAddress;
	public long IPPort;	//
	public String ServerName;	//Server Name from hoststat
	public String ServerStat;	//Server Status From hoststat
	/**
	 * Each send reads this when it encodes, so a change applies to the next send. The read loop
	 * builds its decoder once per connection, so incoming data follows a change only after a
	 * reconnect.
	 */
	public boolean UseCp1252; //Some terminal emulations are not UTF8, Set true to use 1252

	public boolean 	IsConnected;//Socket set up and active
	/**
	 * Static, so it is shared by every cPacketClient instance. DoConnect replaces it, and a
	 * running task leaves its loop once this no longer refers to it.
	 */
	static ClsSocket ClientSocket;	//Client Socket used to receive/Send data
	/**
	 * Only appended to and cut on the UI thread. An incomplete packet stays here until the rest of
	 * its bytes arrive.
	 */
	private String InBuff;  //Incoming Data
	/**
	 * Grows while there is no link. The first send after connecting is the begin packet, so any
	 * queued text goes out just ahead of it.
	 */
	private String OutBuff; //Reserve data during connect/NOCONNECTION
	/**
	 * Set true when a task starts its background work and false by CloseConnection. The read loop
	 * and the reconnect loop both stop once it is false.
	 */
	private boolean Running;
	private boolean IsWaitOnCon;
	private boolean KeepAlive;
	/**
	 * True from DoConnect until CloseConnection, or until a read loop ends after the socket was
	 * cleared. ResumeConnection does nothing while it is set.
	 */
	private boolean Started;




//***********************************************************************
//*****CLIENT STUFF
//***********************************************************************
//***********************************************************************
private InfPacketClient mListener = null;
/**
 * The listener is called from CheckBuffer and onProgressUpdate, so its methods run on the UI
 * thread.
 */
public void registerListener(InfPacketClient listener) { mListener=listener; }
public void deregisterListener() { mListener=null;}
//***********************************************************************
public interface InfPacketClient
{	public void PacketArrival(cUniPack Packet);
	public void StatusUpdate(int pStat);
}
//***********************************************************************
	public cPacketClient(){Init("");}
	public cPacketClient(String name){Init(name);}
//***********************************************************************
	private void Init(String name)
	{	ServerName=""; //No known connection
		ServerStat="";
		HostName="";
		HostInfo="";
		UseCp1252=false;
		OutBuff="";
	}
//***********************************************************************
	public void Begin()//Send begin packet
	{	String SVer=cDevice.Version;
		cUniPack SimPack=new cUniPack();
		SimPack.Add("@AT","begin");
		SimPack.Add("host",HostName);
		SimPack.Add("bexe","SMSAndroid");
		SimPack.Add("bver",SVer);
		SimPack.Add("binfo",HostInfo);
		SimPack.Add("SecID","");
		SimPack.Add("SecTok","SECTOK_PLACEHOLDER");
		SendPacket(SimPack);
	}
//***********************************************************************
	public void SendQuick(String Header, String Body)
	{	cUniPack U=new cUniPack();
		U.Add(Header,Body);
		SendPacket(U);
	}
//***********************************************************************
	public void SendPacket(cUniPack Packet)
	{	//Send Packet TO server
		OutBuff+=Packet.Encoded();
		if(IsConnected&&ClientSocket!=null)
		{	ClientSocket.SendDataToNetwork(OutBuff);
			OutBuff="";
		}
	}
//***********************************************************************
	public void SetConnection(String IP,long Port)
	{	IPAddress=IP;
		IPPort=Port;
		KeepAlive=false;
	}
//***********************************************************************
	public void Connect(String IP,long Port,boolean KeepAlive)
	{	IPAddress=IP;
		IPPort=Port;
		this.KeepAlive=KeepAlive;
		DoConnect();
	}
//***********************************************************************
	public void CloseConnection()
	{	Running=false;
		KeepAlive=false;     //Make sure no keepalive restart
		if(ClientSocket!=null)
			ClientSocket.SocketClose();
		ClientSocket=null;
		Started=false;
	}
//***********************************************************************
	public void ResumeConnection()
	{	if(Started)//Already running
		{	return;
		}
		KeepAlive=true;
		DoConnect();
	}
//***********************************************************************
	public void ShutDown()
	{	Running=false;
		Started=false;
		CloseConnection();
	}
//***********************************************************************
	private void DoConnect()	//To Host IP:Port
	{	Started=true;
		Log.i("Easybook","Do Connect");
		if(ClientSocket!=null)
			ClientSocket.SocketClose();
		ClientSocket=new ClsSocket();
		ClientSocket.execute(); //Sets Running=True
	}
//***********************************************************************
	private class ClsSocket extends AsyncTask<Void,String,Boolean>	//Client Socket
	{	Socket nsocket;
		InputStream nis;
		OutputStream nos;
	//***********************************************************************
		public void SocketClose()
		{	try{								//close in/out streams
				Log.i("SSPipe","Closing I/O");
				try
				{	nsocket.shutdownOutput();       //Kill Out Stream
					Log.i("SSPipe","Closed Out Socket");
				}catch(IOException ioe)
				{	Log.e("SSPipe","Error When Closing Out Socket");
				}
				try
				{	nsocket.shutdownInput();        //Kill Stream
					Log.i("SSPipe","Closed In Socket");
				}catch(IOException ioe)
				{	Log.e("SSPipe","Error When Closing In Socket");
				}
			}catch (Exception e){/*IGN*/}
		}
	//************************************************************************
		private void SendDataToNetwork(final String TmpCmd)
		{
			Thread t = new Thread( new Runnable()
			{@Override
				public void run()
				{try{
					if(nsocket==null)
					{Log.w("SSPipe", "nsocket IS NULL ******");}
					if (nsocket.isConnected())
					{	if(nos==null)
						{Log.w("SSPipe", "nos IS NULL ******");}
						nos.write(TmpCmd.getBytes(UseCp1252?Charset.forName("windows-1252"):StandardCharsets.UTF_8));
					} else Log.w("SSPipe", "SendDataToNetwork: Cannot send message. Socket is closed");
				} catch (Exception e){Log.w("SSPipe","SendDataToNetwork: Message send failed. "+e.toString());	}
					try{nos.flush();  }
					catch (Exception e)
					{/*IGN*/ Log.e("SSPipe","FlushFailed"+e.toString()); }
				}}
			);t.start();
		}
	//************************************************************************
		@Override
		protected void onProgressUpdate(String... Message)
		{	String UpdMessage=Message[0];
			if(UpdMessage.length()==0)//Connection Up or Down
			{	if(IsConnected)
				{	Log.w("SSPipe", ">>>>>>>>Connected "+IPAddress+":"+IPPort);
					if(mListener!=null)
						mListener.StatusUpdate(STAT_CONNECTED);
					Begin();
				}
				else
				{	Log.w("SSPipe", ">>>>>>>>No Connect "+IPAddress+":"+IPPort);
					if(mListener!=null)
						mListener.StatusUpdate(STAT_DISCONNECT);
				}
			}
			else //OK - it is data
			{	InBuff+=UpdMessage;
				CheckBuffer();
			}
		}
	 //************************************************************************
		private boolean MakeConnection()
		{	try{
				Log.i("SSPipe","Creating socket to "+IPAddress+":"+IPPort+"  ***************");
				InetSocketAddress sockaddr = new InetSocketAddress(IPAddress,(int)IPPort);
				nsocket = new Socket();	//Create New Socket
				nsocket.connect(sockaddr,5000);
				if(nsocket.isConnected())
				{	IsConnected=true;
					IsWaitOnCon=false;
					Log.i("SSPipe","Connected");
					return true;
				}
			} catch(Exception e){Log.i("SSPipe","Close After Error");
				try{nsocket.close();}//Ign
										catch(Exception Cle){};
			}
			Log.i("SSPipe","Return Connect False");
			return false;
		}
	//************************************************************************
		private void MainReadLoop()
		{	Log.i("SSPipe","Starting Main Read");
			try
			{	if(nsocket.isConnected())
				{	Log.i("SSPipe","PIP:GetStreams");
					nis=nsocket.getInputStream();
					nos=nsocket.getOutputStream();
					IsConnected=true;
					publishProgress("");
					Log.d("SSPipe","PIP:Ready For Data...");
					// The reader keeps a UTF-8 character that falls across two reads whole. The
					// UseCp1252 branch decodes with ISO-8859-1, which maps each byte to one char.
					// That keeps the marker bytes 1 and 4 intact whatever the payload.
					InputStreamReader Reader=new InputStreamReader(nis,UseCp1252?StandardCharsets.ISO_8859_1:StandardCharsets.UTF_8);
					// A read returns between 1 and 4096 chars, and one chunk may hold part of a
					// packet or several packets; PackCheck sorts this out.
					char Buff[]=new char[4096];//Big Buffer
					int Actual=Reader.read(Buff,0,Buff.length);
					while(Actual!=-1&&Running)
					{//Handle New Data
						Log.e("SSPipe","PIP:Got some data UseCp1252="+UseCp1252);
						publishProgress(new String(Buff,0,Actual));
						Actual=Reader.read(Buff,0,Buff.length);
					}
					Log.d("SSPipe","PIP:Exit");
				}
			}catch (Exception e){Log.i("SSPipe","Failed Read loop "+e.toString()); }
			finally
			{//Final Exit - close streams and socket
				try
				{nis.close();
					nos.close();
					nsocket.close();
				} catch(IOException ioe){Log.i("SSPipe","Failed closeing "+ioe.toString()); }
				catch(Exception e){Log.i("SSPipe","Failed closeing "+e.toString());}
			}
			// Cleared only once the link is closed: while this task reconnects, or a successor
			// has replaced it, ResumeConnection has nothing to start.
			if(ClientSocket==null) Started=false;
		}
	//************************************************************************
		protected Boolean doInBackground(Void... params) //Main Connnect Loop
		{	Running=true;
			Log.i("SSPipe","Starting Connection");
			// A task that DoConnect has replaced ends, so the serial executor runs its successor.
			while(Running&&ClientSocket==this)
			{	Log.i("SSPipe","Make Connection");
				IsWaitOnCon=true;
				if (MakeConnection()) //Start Monitoring Device
				{	Log.i("SSPipe", "Start Read Loop");
					MainReadLoop();
					if(Running)
						IsWaitOnCon=true;
					Log.i("SSPipe", "Exit Read Loop");
				}//Make Connection
				IsConnected = false;
				Log.i("SSPipe", "Connection Down");
				publishProgress("");
				if(Running&&ClientSocket==this)	//Impose Delay On Reconnect
				try
				{	Log.i("SSPipe", "Waiting On ReConnection");
					Thread.sleep(5000);
				} catch (InterruptedException ie) { }
				IsWaitOnCon=false;
			}//Running
			Log.i("SSPipe","FINISHED With Packet Client");
			return null;
		}//DoInbBG
	}//Class ClsSocket
//*********************************************************************************************
//*********************************************************************************************
//**********************************************************************
	private String PackCheck()	//Extract data enclosed with SOH EOT
	{	int StartBody=InBuff.indexOf(Soheader);
		if(StartBody==-1) return "";
		int EndBody=InBuff.indexOf(EndTrans);
		if(EndBody==-1) return "";
		try
		{	String Packet=InBuff.substring(StartBody,EndBody+1);
			InBuff=InBuff.substring(EndBody+1);
			return Packet;
		}catch (Exception E){return "";}
	}
//**********************************************************************
	private void CheckBuffer()
	{	String Packet=PackCheck();
		while(Packet!="")
		{	cUniPack BuffPack=new cUniPack(Packet);
			//Is it a Core Control Packet if So=@
			if(BuffPack.Header.contentEquals("@AT"))
			{	Log.w("Core","@Host "+BuffPack.Body);
				HostPacket(BuffPack);
			}
			else//Host control from the calling application
			{	if(mListener!=null)
					mListener.PacketArrival(BuffPack);
			}
			Packet=PackCheck();
		}
	}
//***********************************************************************
	private void HostPacket(cUniPack SimPack)		//Commands For Host
	{	if(SimPack.Body.contentEquals("who"))
		{	String SVer = cDevice.Version;
			cUniPack SimPack2 = new cUniPack();
			SimPack2.Add("@AT", "host");
			SimPack2.Add("host", HostName);
			SimPack2.Add("bexe", "SMSAndroid");
			SimPack2.Add("bver", SVer);
			SimPack2.Add("binfo", HostInfo);
			SimPack2.Add("SecID","");
			SimPack2.Add("SecTok","SECTOK_PLACEHOLDER");
			SendPacket(SimPack2);
		}
		if(SimPack.Body.contentEquals("hbeatR"))
		{
		}
		if(SimPack.Body.contentEquals("echo"))
		{	cUniPack SimPack2=new cUniPack();
			SimPack2.Add("@AT","echoR");
			SimPack2.Add("Ident",SimPack.SeekData("Ident"));
			SendPacket(SimPack2);
		}
		if(SimPack.Body.contentEquals("hoststat"))
		{	ServerName=SimPack.SeekData("host");
			ServerStat=SimPack.SeekData("stat");
		}
	}
//*****************************************************************
}
//*****************************************************************
