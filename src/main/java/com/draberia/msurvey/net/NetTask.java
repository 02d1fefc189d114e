/*
 * Builds an XML request rooted at "req", posts it over HTTPS on a worker thread, parses the "res"
 * reply and delivers the outcome to a subclass or to the calling activity. The constructor creates
 * the document and adds the method id, setContext adds session fields from the application, and
 * send checks the network and starts the thread. run serializes the document, retries the request,
 * parses the reply, then hands mHandResult to the creating thread's Handler or runs it inline.
 * mCanceled and mCon are shared with cancelTask, which may run on another thread. setContext must
 * come before send, since send, getURL and the callbacks all read the stored context.
 */
package com.draberia.msurvey.net;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class NetTask extends Thread{
	public static final String RESP_CODE_KEY = "respNo";
	public static final String RESP_MSG_KEY = "respMsg";
	public static final String RESP_RESULT_KEY = "result";
	public static final String RESP_ROOT_NODE_NAME = "res";
	public static final String REQ_ROOT_NODE_NAME = "req";
	public static final String METHOD_KEY = "methodId";
	public static final String TOKENID_KEY = "tokenId"; 		//全局唯一标识
	public static final String USERID_KEY = "userId";
	public static final String COMCODE_KEY = "comCode";
	public static final String LFLAG = "lflag";
	/**
	 * Fallback code and message passed to handleErr when no reply could be parsed.
	 */
	private static final String CODE = "-5";
	private static final String MSG = "服务器异常，请联系系统管理员！";
	private Document mOutDoc = null;
	private Element mRootElement = null;
	
	/**
	 * Starts as a reference to null, so get() returns null until setContext runs; the weak
	 * reference does not keep the context alive.
	 */
	protected WeakReference<Context> mCtxRef = new WeakReference<Context>(null);
	/**
	 * Set in run's finally block once the retry loop ends, whether or not data arrived.
	 */
	private boolean mConnectFinish = false;
	private HttpURLConnection mCon;
	/**
	 * Volatile because cancelTask and run execute on different threads.
	 */
	private volatile boolean mCanceled = false;
	/**
	 * Parsed root of the reply; stays null when every attempt failed or parsing returned nothing.
	 */
	public Element mResult = null;
	public String retCode = "";
	public String retMsg = "";
	private final String mMethod;
	/**
	 * Only set when the constructor runs on a thread that has a Looper.
	 */
	private Handler mHandler;
	/**
	 * Runs at the end of run, and cancelTask can also post it; when canceled it only calls
	 * onTaskOver.
	 */
	private Runnable mHandResult = new Runnable() {

		@Override
		public void run() {
			if (!mCanceled) {
				if(mResult != null){
					try{
						// If the "result" child is missing, retCode stays "", which does not equal
						// "0", so handleErr gets an empty code.
						Element sub = XMLHelper.getSub(mResult, RESP_RESULT_KEY);
						if (sub!=null){
							retCode= XMLHelper.get(sub, RESP_CODE_KEY);
							retMsg = XMLHelper.get(sub, RESP_MSG_KEY);
						}
						// Checked again because cancelTask can set the flag from another thread
						// after the outer check.
						if(mCanceled){
							return;
						}
						if(retCode.equals("0")){
							try {
								// Exceptions from the subclass are swallowed so onTaskOver at the
								// end still runs.
								onResponse(NetTask.this, mResult);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						} else {
							handleErr(retCode, retMsg);
						}
					} catch (final Exception e){
						e.printStackTrace();
					}						
				} else {
					handleErr(CODE, MSG);
					Log.w("picc", "HandResult:result is null");
				}
				onTaskOver();
			}else{
				onTaskOver();
			}
		}	
	
	};
	
	//初始化SSL证书验证
	static{
		// Runs once when the class loads and replaces the default socket factory for every
		// HttpsURLConnection in the process; if getInstance fails, the default is left as it was.
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if(sc!=null) {
			try {
				sc.init(null, null, new SecureRandom());
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
	}
	
	public NetTask(String method) {
		// new Handler() binds to the current thread's Looper, so it is only attempted on a thread
		// that has one.
		Looper looper = Looper.myLooper();
		if (looper!=null) {
			try {
				mHandler = new Handler();
			} catch (Exception e) {
			}			
		}
		
		mMethod = method;
		try {
			// The builder is created on first use and then shared by all later tasks.
			if (XMLHelper.builder == null) {
				XMLHelper.builder = XMLHelper.factory.newDocumentBuilder();
			}
			mOutDoc = XMLHelper.builder.newDocument();
			mRootElement = mOutDoc.createElement(REQ_ROOT_NODE_NAME);// 创建文档的元素
			mOutDoc.appendChild(mRootElement);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// Every request carries the method id as the root's first child.
		addParameter(METHOD_KEY, method); // 把method加入root节点
		System.out.println("method------>"+method);				
	}
	
	public Document getDocumnet() {
		return mOutDoc;
	}
	
	public Element getRoot() {
		return mRootElement;
	}
	
	public boolean isConnectFinish() {
		return mConnectFinish;
	}
		
	/**
	 * Each of the four session fields is added only when no element of that name exists yet, so a
	 * repeated call or a value set earlier is not duplicated. A context that is neither an
	 * Activity nor a Service is stored but adds no fields.
	 */
	public void setContext(Context ctx) {
		mCtxRef = new WeakReference<Context>(ctx);
		Application app = null;
		if (ctx instanceof Activity) {
			app = ((Activity) ctx).getApplication();
		}else if (ctx instanceof Service) {
			app = ((Service) ctx).getApplication();
		}
		if (app!=null) {
			String tokenId = ((MSurvey) app).getTokenId();
			NodeList nlist = mRootElement.getElementsByTagName(TOKENID_KEY);
			if (nlist.getLength() == 0) {
				addParameter(TOKENID_KEY, tokenId);
			}			
			
			String userId = ((MSurvey) app).getUserId_2();
			nlist = mRootElement.getElementsByTagName(USERID_KEY);
			if (nlist.getLength() == 0) {
				addParameter(USERID_KEY, userId);
			}			
			
			String comCode = ((MSurvey) app).getComCode();
			nlist = mRootElement.getElementsByTagName(COMCODE_KEY);
			if (nlist.getLength() == 0) {
				addParameter(COMCODE_KEY, comCode);
			}		
			
			String lFlag = ((MSurvey) app).getlFlag();
			nlist = mRootElement.getElementsByTagName(LFLAG);
			if (nlist.getLength() == 0) {
				addParameter(LFLAG, lFlag);
			}					
		}
	}
	
	public void addParameter(Element element) {
		mRootElement.appendChild(element);
	}
	
	/**
	 * A null value becomes an empty CDATA element; other values go through toString, so an Integer
	 * 5 becomes "5".
	 */
	public void addParameter(String key, Object value) {
		if (value==null) {
			value = "";
		}
		Element element = mOutDoc.createElement(key);
		CDATASection cdata = mOutDoc.createCDATASection(value.toString());
		element.appendChild(cdata);
		mRootElement.appendChild(element);
	}
	
	public Element createChildElement(Element parent, String key) {
		Element element = mOutDoc.createElement(key); // 创建文档的元素
		parent.appendChild(element);
		return element;
	}
	
	/**
	 * Skips null and empty-string values: "" adds nothing, while 0 adds an element holding "0".
	 */
	public void addParameterIfNotNull(Element parent, String key, Object value) {
		if (value==null) {
			value = "";
		}
		
		if (value.toString().length()==0) {
			return;
		}
		addParameter(parent, key, value);
	}
	
	public void addParameter(Element parent, String key, Object value) {
		if (value==null) {
			value = "";
		}
		Element element = mOutDoc.createElement(key); 
		CDATASection cdata = mOutDoc.createCDATASection(value.toString());
		element.appendChild(cdata);
		parent.appendChild(element);
	}
	//上传请求报文
	@Override
	public void run() {
		// Serialized once and reused for every attempt.
		byte[] out = getOutData();
		byte[] in = null;
		int failCount = 0;
		try{
			//发送打印出来请求报文
			if(out.length <= 20000)
				System.out.println("outData:"+out.length+"  "+new String(out));
			else System.out.println("outData:"+out.length+"  "+new String(out,0,20000));//截取过长内容
			//信息上传				
			while(in==null && !mCanceled && failCount<3){
				try {
					in = httpsConnect(out);
					if (in==null) {
						System.out.println("inData null");
						// A null reply, which comes from a non-200 status, is thrown so it counts
						// as a failure like any other error.
						throw new IOException("inData null");
					}else if(in.length < 2000)
						System.out.println(new String(in));
					else System.out.println(new String(in,0,2000));//截取过长内容
				} catch (Throwable e) {
					// After cancelTask disconnects, the resulting exception ends the loop here
					// without counting a failure.
					if (mCanceled) {
						break;
					}
					e.printStackTrace();
					System.out.println(Thread.currentThread().getId()+" : IOException. May be time out.");
					failCount ++;
					// On the third failure Config.handler gets message 1 only while Config.FLAGBOO
					// is true (it is then cleared process-wide), followed by message 2.
					if(Config.handler!=null&&3==failCount)
					{
						if(Config.FLAGBOO)
						{
							Config.handler.sendEmptyMessage(1);		
							Config.FLAGBOO=false;
						}
						Config.handler.sendEmptyMessage(2);
						
					}
					try {
						// Waits failCount seconds, so the three failures wait 1 s, 2 s and 3 s
						// before the loop condition is checked again.
						if (failCount<10) {
							Thread.sleep(failCount*1000);
						}else {
							Thread.sleep(10000);
						}
						
					} catch (InterruptedException e1) {						
					}
				}
			}
		} finally{
			// In finally so the flag is set even if something escapes the loop.
			mConnectFinish = true;
		}
		
		if (in!=null) {
			ByteArrayInputStream bis = new ByteArrayInputStream(in);
			// Leaves mResult null when no bytes arrived, which later leads to handleErr with the
			// fallback code.
			mResult = XMLHelper.getRoot(bis, RESP_ROOT_NODE_NAME);
			try {
				bis.close();
			} catch (IOException e) {
			}
			bis = null;
			in = null;
		}
		// When canceled nothing is dispatched here, because cancelTask has already posted
		// mHandResult.
		if (!mCanceled) {
			Context ctx = mCtxRef.get();
			// Returns to the creating thread when it had a Looper; otherwise the result is handled
			// on this worker thread.
			if (mHandler!=null) {				
				mHandler.post(mHandResult);
			}else {
				 mHandResult.run();
			}
		}
	}
	
	/**
	 * 接口返回异常后，需要做的处理
	 * @param respCode
	 * @param respMsg
	 */
	protected void handleErr(String respCode, String respMsg){
		// Only a BaseActivity context is told about the error; any other context ignores it.
		Context ctx = mCtxRef.get();
		if (ctx!=null && ctx instanceof BaseActivity) {
			((BaseActivity) ctx).handleResopnseCodeErr(respCode, respMsg);
		}		
	}
	
	/**
	 * Serializes the whole document with a default Transformer; returns null if the transform
	 * fails.
	 */
	public byte[] getOutData() {
		byte[] out = null;
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = tf.newTransformer();
			DOMSource source = new DOMSource(mOutDoc);
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(bs);
			transformer.transform(source, result);
			out = bs.toByteArray();			
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}	
		return out;
	}
	/**
	 * Disconnecting aborts an attempt in progress, so run's loop breaks on its next exception.
	 * With a Handler, mHandResult is posted and, seeing the flag, only calls onTaskOver; without
	 * one, nothing is posted here.
	 */
	public void cancelTask() {
		mCanceled = true;

		if (mCon != null ) {
			mCon.disconnect();
		}
	if (mHandler!=null) {
		mHandler.post(mHandResult);
	}
		
	}
	
	/**
	 * Asks a BaseActivity context to hide the progress indicator tied to this task.
	 */
	protected void onTaskOver() {
		Context ctx = mCtxRef.get();
		if (ctx!=null && ctx instanceof BaseActivity) {
			((BaseActivity) ctx).hideProcess(NetTask.this);
		}
	}

	protected abstract void onResponse(NetTask task, Element response);
	/**
	 * Returns "" when the context is missing or is neither an Activity nor a Service; new URL then
	 * throws, and run counts that as a failed attempt.
	 */
	private String getURL() {		
		Context ctx = mCtxRef.get();
		Application app = null;
		if (ctx instanceof Activity) {
			app = ((Activity) ctx).getApplication();
		}else if (ctx instanceof Service) {
			app = ((Service) ctx).getApplication();
		}
		String url = "";
		if (app!=null) {
			Config conf = ((MSurvey) app).getConfig();
			url = "https://"+conf.getMainAddress()+":"+conf.getPortNumber()+"/cp_map/servlet/MAPServlet";		
		}		
		return url;
	}
	/**
	 * Throws on connection or I/O errors and returns null on any status other than 200. The body
	 * is read in 1024-byte chunks. A 60-second connect timeout is set, with no read timeout.
	 */
	private byte[] httpsConnect(byte[] out) throws Exception {
		if (out==null) {
			throw new java.lang.NullPointerException();
		}
		HttpsURLConnection con = null;
		InputStream is = null;
		ByteArrayOutputStream bs = null;
		byte[] result = null;
		try {
			URL url = null;
			try {
				System.out.println("getURL-->"+getURL());
				url = new URL(getURL());
			} catch (Exception e) {
				throw e;
			}
			
			con = (HttpsURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestProperty("Connection", "Keep-Alive"); 
			con.setConnectTimeout(60000);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-type", "application/octest-stream");
			con.setRequestProperty("Content-Length", String.valueOf(out.length));
			con.setRequestProperty("Charset", "UTF-8");
			
			// Stored so cancelTask can disconnect this attempt from another thread.
			mCon = con;
			OutputStream os = con.getOutputStream();
			if (os!=null) {
				os.write(out);
				os.flush();
				os.close();
				os = null;
			}
			
			int code = con.getResponseCode();		
			if (code != 200) {
				Log.w("network", "code:"+code);
				return result;
			}
			is = con.getInputStream();				
			bs = new ByteArrayOutputStream();
			int len = -1;
			byte[] buffer = new byte[1024];
			while((len = is.read(buffer))!=-1) {
				bs.write(buffer, 0, len);
			}
			result = bs.toByteArray();
		} catch (Exception e) {			
			throw e;
		} finally{
			// Each attempt disconnects its own connection, whatever the outcome.
			if (con!=null) {
				con.disconnect();
				con = null;
			}
			try {
				if (is!=null) {
					is.close();
				}
				
				if (bs!=null) {
					bs.close();
				}
			} catch (Exception e) {}

		}
		
		return result;
	}
	
	/**
	 * Follows the same steps as httpsConnect but casts to plain HttpURLConnection, so it does not
	 * require an HTTPS connection object.
	 */
	private byte[] connect(byte[] out) throws Exception {
		if (out==null) {
			throw new java.lang.NullPointerException();
		}
		HttpURLConnection con = null;
		InputStream is = null;
		ByteArrayOutputStream bs = null;
		byte[] result = null;
		try {
			URL url = null;
			try {
				System.out.println("getURL-->"+getURL());
				url = new URL(getURL());
			} catch (Exception e) {
				throw e;
			}
			
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestProperty("Connection", "Keep-Alive"); 
			con.setConnectTimeout(60000);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-type", "application/octest-stream");
			con.setRequestProperty("Content-Length", String.valueOf(out.length));
			con.setRequestProperty("Charset", "UTF-8");
			
			mCon = con;
			OutputStream os = con.getOutputStream();
			if (os!=null) {
				os.write(out);
				os.flush();
				os.close();
				os = null;
			}
			
			int code = con.getResponseCode();		
			if (code != 200) {
				Log.w("network", "code:"+code);
				return result;
			}
			is = con.getInputStream();				
			bs = new ByteArrayOutputStream();
			int len = -1;
			byte[] buffer = new byte[1024];
			while((len = is.read(buffer))!=-1) {
				bs.write(buffer, 0, len);
			}
			result = bs.toByteArray();
		} catch (Exception e) {			
			throw e;
		} finally{
			if (con!=null) {
				con.disconnect();
				con = null;
			}
			try {
				if (is!=null) {
					is.close();
				}
				
				if (bs!=null) {
					bs.close();
				}
			} catch (Exception e) {}

		}
		
		return result;
	}
	
	/**
	 * Starts the thread only when the network is connected; a Thread can be started once, so each
	 * task is sent once. With no network, an Activity context gets a toast and onTaskOver, and a
	 * Service context gets neither.
	 */
	public void send(){
		Context ctx = mCtxRef.get();
		Application app = null;
		if (ctx instanceof Activity) {
			app = ((Activity) ctx).getApplication();
		}else if (ctx instanceof Service) {
			app = ((Service) ctx).getApplication();
		}
		if (NetUtil.isNetworkConnected(app)) {
			start();
		} else {		
			// 提示没有网络，检查！
			if (ctx instanceof Activity) {
				((MSurvey) app).showToast("本地网络异常，请检查！", Toast.LENGTH_SHORT);	
				onTaskOver();				
			}
		}		
	}
	
	/**
	 * Appends the buffer to xml.txt under the msurvey folder of the SD path, creating the file
	 * when it does not exist.
	 */
	private void printXml(byte[] buffer){
		File file = new File(Util.getSDPath()+"/msurvey/xml.txt");
		if(!file.exists())
		{
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream os = null;
		try {
			if(os == null)
			{
				os = new FileOutputStream(file,true);
			}
			os.write(buffer);
			os.flush();
			os.close();
			os = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
