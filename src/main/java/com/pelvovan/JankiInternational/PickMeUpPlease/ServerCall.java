/*
 * Sends one form-encoded POST and parses the whole response body as a JSON array. A connection
 * failure throws IOException. A body that is not a JSON array throws JSONException.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/** The request GWatch, MyPool and Documents make: one form body by POST, the JSON array answer read back. */
public final class ServerCall {

	/**
	 * Only the static post method is used, so no instances are made.
	 */
	private ServerCall() {
	}

	public static JSONArray post(String address, String urlParameters) throws IOException, JSONException {
		URL url = new URL(address);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(30000);
		// The declared length must equal the bytes written. Both getBytes() and PrintWriter use
		// the default charset, so they match.
		conn.setFixedLengthStreamingMode(urlParameters.getBytes().length);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		PrintWriter out = new PrintWriter(conn.getOutputStream());
		out.print(urlParameters);
		out.close();
		BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
		BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder responseOut = new StringBuilder();
		String inputStr;
		while ((inputStr = streamReader.readLine()) != null)
			responseOut.append(inputStr);
		// Lines are joined without separators before parsing.
		return new JSONArray(responseOut.toString());
	}
}
