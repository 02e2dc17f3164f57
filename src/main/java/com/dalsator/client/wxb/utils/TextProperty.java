/*
 * Reads every line from the reader and cuts each line longer than wordNum into pieces of wordNum
 * characters, plus any shorter rest. Lines and pieces are stored in order in a 1024-slot array,
 * heigt records how many slots were filled, and both readers are closed once reading ends.
 */
package com.dalsator.client.wxb.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class TextProperty {
	private String[] context;
	private int heigt;

	public TextProperty(int wordNum, InputStreamReader in) throws Exception {
		// More than 1024 stored pieces throws ArrayIndexOutOfBoundsException before either reader
		// is closed; slots past heigt stay null.
		context = new String[1024];
		BufferedReader br = new BufferedReader(in);
		String s;
		int i = 0;
		int k;
		while ((s = br.readLine()) != null) {
			if (s.length() > wordNum) {
				k = 0;
				while (k + wordNum <= s.length()) {
					context[i++] = s.substring(k, k + wordNum);
					k += wordNum;
				}
				// The rest, if any: a 20-character line with wordNum 10 stores just two full pieces.
				if (k < s.length()) {
					context[i++] = s.substring(k, s.length());
				}
			} else {
				context[i++] = s;
			}
		}
		this.heigt = i;
		in.close();
		br.close();
	}

	public int getHeigt() {
		return heigt;
	}

	public String[] getContext() {
		return context;
	}
}
