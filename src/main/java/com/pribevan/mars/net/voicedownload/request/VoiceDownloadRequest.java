/*
 * Downloads a voice file by key into the app's external "DSS" directory and hands the key to
 * DSSManager for playback. getRequestBody stores args[0] as downloadKey and subPath and returns no
 * body. The transfer happens in onDownloadProcess: it picks a file name, checks that the file
 * stays inside the store directory, and streams the response to disk. It then records the key and
 * plays the file.
 */
package com.pribevan.mars.net.voicedownload.request;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class VoiceDownloadRequest extends com.pribevan.mars.core.net.HttpRequest {
	public VoiceDownloadRequest(int cmd) {
		super(cmd);
	}
	
	@Override
	public String getRequestBody(){
		UjLog.LogInfo("VoiceDownloadHandler arg [0] = " + args[0]);
		downloadKey = args[0];
		subPath = downloadKey;
		return null;		
	}
	
	@Override
	public void onResponse(String data){
	}
	
	@Override
	public void onComplete(){
	}
	
	@Override
	public void onHttpError(String type, int errMsg){
		// HTTP errors only toast the error number; nothing is reported to the platform.
		String fail = UjTools.GetStringResource("DSSDownloadFail") + " : " + errMsg;
		UjTools.SafeToast(fail);		
	}
	
	@Override
    public void onDownloadProcess(HttpURLConnection httpUrlConn){
    	try
    	{
    		String disposition = httpUrlConn.getHeaderField("Content-Disposition");
    		if(disposition != null)
    		{
    			// extracts file name from header field
	    		int index = disposition.indexOf("filename=");
	    		if(index > 0)
	    		{
	    			// Skips "filename=" plus one character and drops the last character. For
	    			// example, filename="v.amr" gives v.amr, with both quotes removed.
	    			fileName = disposition.substring(index+10, disposition.length()-1);
	    		}  		
    		}
    		else{
    			// Without the header, the name is the text after the last "/", so "x/y/z.amr"
    			// gives "z.amr". A key with no "/" is used whole.
    			fileName = downloadKey.substring(downloadKey.lastIndexOf("/")+1, downloadKey.length());
    		}
    		
    		InputStream inputStream = httpUrlConn.getInputStream();
    		
    		android.content.Context context = MarsMain.Instance().GetContext();
    		// If getExternalFilesDir returns null, the check below compares against new File(""),
    		// and writeFile is resolved from fileName alone.
    		File storeDirectory = context.getExternalFilesDir("DSS");
    		
    		// opens an output stream to save into file
    		File writeFile = new File(storeDirectory, fileName);
    		// Canonical paths resolve ".." and links, so a name such as "../x" fails here and ends
    		// in the failure toast through the IOException handler.
    		if(!isInsideDirectory(storeDirectory != null ? storeDirectory : new File(""), writeFile))
    		{
    			throw new IOException("Download file name outside of store directory: " + fileName);
    		}
    		UjLog.LogInfo("File download path => " + writeFile.toString());
    		FileOutputStream outputStream = new FileOutputStream(writeFile);
     
    		int bytesRead = -1;
    		byte[] buffer = new byte[1024 * 1024];
    		// Copies in 1 MiB chunks until read returns -1 at end of stream.
    		while ((bytesRead = inputStream.read(buffer)) != -1) {
    			outputStream.write(buffer, 0, bytesRead);
    		}
     
    		outputStream.close();
    		inputStream.close();    		
    		
    		// Reached only after the whole file is written; any IOException above skips both calls
    		// and shows the failure toast instead.
    		DSSManager.Instance().WriteDownloadKeyToKeyMap(downloadKey);
    		DSSManager.Instance().DownloadAndPlayFile(downloadKey);
    	}catch(IOException e){
    		e.printStackTrace();
    		UjTools.SafeToast(UjTools.GetStringResource("DSSDownloadFail") + " : " + e.getMessage());
    	}
    }
	
	/**
	 * The trailing separator keeps a sibling path such as ".../DSSx" from matching a base of
	 * ".../DSS".
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if(!basePath.endsWith(File.separator))
		{
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
