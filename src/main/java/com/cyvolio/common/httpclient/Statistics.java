/*
 * Collects statistics for one app ID into a current JSON record and sends queued records to a
 * statistics server over HTTP. The put and cover methods write into the current record, which is
 * created on first use with version and peerid. report closes that record into m_statlist and, on
 * Wi-Fi only, posts the queue head through HttpReporter, which sends the next record after each
 * success. init loads the queue from SharedPreferences and uninit writes it back, so unsent
 * records survive restarts. A synchronous report runs the calling thread's Looper until the queue
 * empties or a post fails.
 */
package com.cyvolio.common.httpclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistics {
	
    private Context m_context;
    /**
     * Queue of closed records waiting to be sent; the head is the one being posted and is removed
     * only on success.
     */
    private List<JSONObject> m_statlist = new LinkedList<JSONObject>();
    private Map<String, Object> m_statMap = new HashMap<String, Object>();
    /**
     * The record still being filled; null until the first put or cover after construction or after
     * a report.
     */
    private JSONObject m_statobj = null;
    private SharedPreferences sp = null;
    private String m_peerid;
    private String m_version;
    private String m_appid;
    
    private class HttpReporter implements BaseHttpClientListener {
    	private AsyncHttpClient m_client = new AsyncHttpClient();
    	/**
    	 * m_bwaitting is true while waitReportComplete runs the Looper, and m_posting while a
    	 * request is out; together they decide whether a callback quits the loop or sends the next
    	 * record.
    	 */
    	private boolean m_bwaitting = false;
    	private boolean m_posting = false;
   
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            m_posting = false;
            if (m_statlist.size() > 0) {
                m_statlist.remove(0);
            }
            if (m_statlist.size() <= 0 && m_bwaitting) {
                Looper.myLooper().quit();
            } else {
                report();	
            }
		}

		@Override
		public void onFailure(Throwable error, byte[] body) {
            m_posting = false;
            if (m_bwaitting) {
                Looper.myLooper().quit();
            }
		}
    	
        /**
         * Same deflate loop as ZLIB.encrypt; on error the uncompressed bytes are sent.
         */
        private byte[] zipCompress(byte[] data) {
            Deflater compresser = new Deflater();
            compresser.reset();
            compresser.setInput(data);
            compresser.finish();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
    
            try {
                byte[] buf = new byte[1024];
                while (!compresser.finished()) {
                    int i = compresser.deflate(buf);
                    bos.write(buf, 0, i);
                }
                data = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            compresser.end();
            return data;
        }
   	
    	/**
    	 * Posts only the queue head, and m_posting keeps a second post from starting while one is
    	 * out. It prepares a Looper on threads without one, which waitReportComplete later runs.
    	 */
    	void report() {
    		if (m_statlist.size() > 0 && !m_posting) {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }			
                String strbody = m_statlist.get(0).toString();
                
                String url = "http://10.10.139.102:6600/statistics?bid="+m_appid;
                Header[] headers = new Header[2];
                headers[0] = new BasicHeader("Accept-Encoding", "gzip");
                headers[1] = new BasicHeader("Content-Type", "application/x-www-form-urlencoded");
                // The body is the record's JSON text, deflate-compressed, with the app ID sent as
                // the bid query parameter.
                byte[] gzipbody = zipCompress(strbody.getBytes());
                m_posting = true;
                m_client.post(m_context, url, headers, gzipbody, this);
            }
    	}
    	
    	/**
    	 * loop() blocks until a callback calls quit; it runs the current thread's Looper, which
    	 * report prepared when it posted from this thread.
    	 */
    	boolean waitReportComplete() {
    		boolean result = true;
    		// Runs the loop while a post is in flight; returns false if a wait is already running.
    		if (m_bwaitting) {
    			result = false;
    		}
    		else if (m_posting) {
    			m_bwaitting = true;
    			Looper.myLooper().loop();
    			m_bwaitting = false;
    		}
    		return result;
    	}
    	
    }
    
    private HttpReporter m_reporter = new HttpReporter();
    
    /**
     * Uses the lenient org.json syntax of single quotes and '=' as separator, and parses to an
     * object holding an empty statlist.
     */
    private static String s_defJsonLog = "{'statlist'=[]}";
    
    public void init(Context context, String appid, String version, String peerid) {
        m_peerid = peerid;
        m_version = version;
        m_context = context;
        m_appid = appid;
        // The preferences file is "stat_" plus the app ID, so each app keeps its own queue; load
        // appends the stored records to the in-memory queue.
        sp = context.getSharedPreferences("stat_"+appid, 0);
        load();
    }

    /**
     * Closes the current record into the queue so that save persists it.
     */
    public void uninit() {
        if (m_statobj != null) {
            m_statlist.add(m_statobj);
        }
        save();
    }
    
    private void append(JSONObject obj) {
    	
    	if (m_statobj != null) {
            m_statlist.add(m_statobj);
        }
    	
    }
    
    private void load() {
        try {
            String value = sp.getString("statlog", s_defJsonLog);
            JSONObject obj = new JSONObject(value);
            JSONArray jarray = obj.optJSONArray("statlist");
            for (int i = 0; i < jarray.length(); ++i) {
                JSONObject jObj = jarray.getJSONObject(i);
                m_statlist.add(jObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void save() {
        try {
            // An empty queue is stored as the default document, so the next load finds an empty
            // statlist; commit writes synchronously.
            if (m_statlist.size() > 0) {
                JSONArray jarray = new JSONArray();
                for (int i = 0; i < m_statlist.size(); ++i) {
                    JSONObject jObj = m_statlist.get(i);
                    jarray.put(jObj);
                }
                JSONObject jObj = new JSONObject();
                jObj.put("statlist", jarray);
                sp.edit().putString("statlog", jObj.toString()).commit();
            } else {
                sp.edit().putString("statlog", s_defJsonLog).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private String map2Json() {
        String jsonstring = "";
        String[] keys = (String[]) m_statMap.keySet().toArray();
        for (String key: keys) {
            Object obj = m_statMap.get(key);
        }
        return jsonstring;
    }
    
    private JSONObject getJsonObj() {
        if (null == m_statobj) {
            m_statobj = new JSONObject();
            try {
                m_statobj.put("version", m_version);
                m_statobj.put("peerid", m_peerid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return m_statobj;
    }

    /**
     * Returns 1 for a connected Wi-Fi network, 2 for connected mobile data and 0 otherwise; Wi-Fi
     * is checked first, so a device with both reports 1.
     */
    private int getNetConnType() {
        int result = 0;
        ConnectivityManager manager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifinetworkinfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobilenetworkinfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifinetworkinfo != null && wifinetworkinfo.getState() == NetworkInfo.State.CONNECTED) {
            result = 1;
        } else if (mobilenetworkinfo != null && mobilenetworkinfo.getState() == NetworkInfo.State.CONNECTED) {
            result = 2;
        }
        return result;
    }

    public void report(boolean async) {
        // The record is queued even when nothing is sent, so records collected off Wi-Fi wait for
        // a later Wi-Fi report or are saved by uninit.
        if (m_statobj != null) {
            m_statlist.add(m_statobj);
        }
        m_statobj = null;
        if (getNetConnType() == 1) {
            m_reporter.report();
    	        if (!async) {
    	    	        m_reporter.waitReportComplete();
    	        }
        }
    }
    
    public boolean putInt(String key, int value) {
    	boolean result;
        try {
            // optInt yields 0 for a missing or non-numeric value, so two putInt("clicks", 1) calls
            // leave 2, and a non-numeric string there is replaced by the added value.
            int ori_value = getJsonObj().optInt(key);
            getJsonObj().put(key, ori_value+value);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    public boolean coverInt(String key, int value) {
    	boolean result;
        try {
            getJsonObj().put(key, value);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    public boolean putString(String key, String value) {
    	boolean result = false;
        try {
            // Values accumulate as an array: "a" then "b" give ["a","b"], and a scalar left by
            // coverString, say "x", becomes ["x","b"].
            Object oValue = getJsonObj().opt(key);
            if (null == oValue) {
                JSONArray jarray = new JSONArray();
                jarray.put(value);
                getJsonObj().put(key, jarray);
            } else if (oValue instanceof JSONArray) {
                JSONArray jArray = (JSONArray) oValue;
                jArray.put(value);
                getJsonObj().put(key, jArray);
            } else {
                getJsonObj().remove(key);
                JSONArray jArray = new JSONArray();
                jArray.put(oValue);
                jArray.put(value);
                getJsonObj().put(key, jArray);
            }
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    public boolean coverString(String key, String value) {
        boolean result;
        try {
            // Replaces any value, including an array built by putString.
            getJsonObj().put(key, value);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

}
