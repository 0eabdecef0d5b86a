/*
 * Turns user actions into stats records for the client held by ClientHolder. reportFull sends a
 * 15-field record stamped with the current Unix second and remembers that stamp; reportPartial
 * attaches an 11-field extras list to the last stamp, so it should follow reportFull; flush writes
 * a session record under a new stamp. All fields pass through nonNull so null arguments become
 * empty strings.
 */
package com.alnolia.pad.support.stats;

import com.cyvolio.stat.ProductStatReporter;

import java.util.ArrayList;

/**
 * 用户行为上报工具类
 *
 */
public class StatsReporter {
    
    private static StatsReporter instance;
    
    /**
     * Whole seconds since the epoch truncated to int; -1 means no record has been sent yet.
     */
    public static int lastReportTime = -1; // 上报时间戳
    public static int lastFlushTime = -1; // 入库时间戳
    
    public static StatsReporter getInstance(){
        if(instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }
    
    
    /**
     * Field order in the list is the record layout, so arguments must not be reordered.
     */
    public void reportFull(String action, String category, String label, String b, String c, String d, String e, String g, String h, String i,
            String j, String k, String l, String m, String n) {
        
        ArrayList<String> args = new ArrayList<String>();
        args.add(nonNull(action));
        args.add(nonNull(category));
        args.add(nonNull(label));
        args.add(nonNull(b));
        args.add(nonNull(c));
        args.add(nonNull(d));
        args.add(nonNull(e));
        args.add(nonNull(g));
        args.add(nonNull(h));
        args.add(nonNull(i));
        args.add(nonNull(j));
        args.add(nonNull(k));
        args.add(nonNull(l));
        args.add(nonNull(m));
        args.add(nonNull(n));
        
        Object client = ClientHolder.getInstance().get();
        // Stored before sending so a following reportPartial attaches to this same record.
        lastReportTime = (int) (System.currentTimeMillis()/1000);
        ProductStatReporter.addRecord(client, lastReportTime, args, false);
    }
    
    public void reportPartial(String k, String l, String m, String n, String o, 
            String p, String q, String r, String s, String t, String u){
        
        ArrayList<String> args = new ArrayList<String>();
        args.add(nonNull(k));
        args.add(nonNull(l));
        args.add(nonNull(m));
        args.add(nonNull(n));
        args.add(nonNull(o));
        args.add(nonNull(p));
        args.add(nonNull(q));
        args.add(nonNull(r));
        args.add(nonNull(s));
        args.add(nonNull(t));
        args.add(nonNull(u));

        // 追加到上一次 reportFull 的时间戳下
        ProductStatReporter.addRecordExtras(ClientHolder.getInstance().get(), lastReportTime, args);
    }
    
    /**
     * Writes a session record and its extras under the same second, both with null argument lists.
     */
    public void flush() {
        Object client = ClientHolder.getInstance().get();
        lastFlushTime = (int) (System.currentTimeMillis()/1000);
        ProductStatReporter.addSessionRecord(client, lastFlushTime , null, false);
        ProductStatReporter.addSessionRecordExtras(client, lastFlushTime, null);
    }
    
    /**
     * Maps null to "" so every record position holds a string.
     */
    public String nonNull(String value) {
        return value == null ? "" :  value;
    }
}
