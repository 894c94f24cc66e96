/*
 * Turns an HTTPParams into a multipart form body. Each plain pair becomes a UTF-8 text part, and
 * each file pair becomes a file part read from the path held in its value.
 */
package com.ellazo.merchant.network;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HTTPFileBuilder {
	
	HTTPParams params;
	
	public HTTPFileBuilder(HTTPParams params) {
		this.params = params;
	}
	
	public HttpEntity getEntity() {
		
		ArrayList<NameValuePair> files = params.getFiles();
		MultipartEntity multipartEntity = 
				new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
        NameValuePair vp;
        // Text parts are added first, in list order, and the file parts follow.
        for(int i=0;i<params.size();i++)
        {
        	vp = params.get(i);
        	Log.d("data", vp.getName());
            StringBody sb = null;
			try {
				// Values added through addParam are never null here, because addParam turns null
				// into an empty string.
				sb = new StringBody(vp.getValue(), Charset.forName("UTF-8"));
			} catch (UnsupportedEncodingException e) {}
            multipartEntity.addPart(vp.getName(), sb);
        }
        for(int i=0;i<files.size();i++) {
        	vp = files.get(i);
        	Log.d("data", vp.getName());
        	Log.d("data", vp.getValue());
        	// The value is a filesystem path, and FileBody reads the file only when the entity is
        	// written out.
        	multipartEntity.addPart(vp.getName(), new FileBody(new File(vp.getValue())));
        }
		return multipartEntity;
		
	}
	
}
