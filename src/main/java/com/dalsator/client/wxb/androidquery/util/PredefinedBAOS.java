/*
 * Byte stream that hands back its internal array, without copying, when the data fills the
 * capacity exactly.
 */
package com.dalsator.client.wxb.androidquery.util;

import java.io.ByteArrayOutputStream;

public class PredefinedBAOS extends ByteArrayOutputStream {
	
	public PredefinedBAOS(int capacity){
		super(capacity);
	}
	
	@Override
	public byte[] toByteArray() {
		
		if(count == buf.length){
			return buf;
		}else{
			return super.toByteArray();
		}
	}
	
	

}
