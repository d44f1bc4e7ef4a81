/*
 * Serves the "sms" and media-store authorities for Robolectric tests, with an in-memory SQLite
 * table behind them. Call setup() before building the activity under test; it mounts external
 * storage and registers one instance per authority. receiveCode() writes an inbox row through the
 * content resolver, which reaches insert(); insert() then notifies observers of
 * MessageConstant.CONTENT_URI. query() records every cursor it returns in lastRead, so a test can
 * check afterwards that the reader closed it.
 */
package cn.com.teltalix.zeyi.main.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import cn.com.teltalix.zeyi.service.sms.MessageConstant;

/**
 * The phone's parts the screens reach: an SD card, the SMS inbox that SMSObserver reads (a new
 * message notifies content://sms/) and the media scanner that a camera intent asks about its file:// output.
 */
public class Device extends ContentProvider {
    /**
     * Created in onCreate(); each registered instance gets its own in-memory database, so rows
     * written under one authority are not visible under the other.
     */
    private SQLiteDatabase db;
    /** The last inbox cursor handed out, to see that its reader closed it. */
    public static Cursor lastRead;

    /**
     * Mounting matters for camera output on the SD card; both registrations must exist before the
     * screen under test first touches either authority.
     */
    public static void setup() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Device.class, "sms");
        Robolectric.setupContentProvider(Device.class, MediaStore.AUTHORITY);
    }

    /** The code SMS the server's console shows arrives in the inbox (type 1). */
    public static void receiveCode(Context c, String code) {
        ContentValues v = new ContentValues();
        // Type 1 marks an inbox message; address, thread_id and read stay null.
        v.put("type", 1);
        v.put("body", "【货运人】您的验证码:" + code + "，请勿告诉他人。");
        v.put("date", System.currentTimeMillis());
        v.put("protocol", 0);
        // Goes through the resolver rather than the table directly, so insert() runs and fires the
        // change notification that observers wait for.
        c.getContentResolver().insert(MessageConstant.CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which is lost with the provider instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table sms (_id integer primary key autoincrement, type integer, address text, body text,"
                + " date integer, thread_id integer, read integer, protocol integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The uri is ignored, so every path under either authority reads the same table.
        return lastRead = db.query("sms", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri is ignored here too; the generated row id is discarded and the caller's uri is
        // returned unchanged.
        db.insert("sms", null, values);
        // Always notifies MessageConstant.CONTENT_URI, whatever uri was inserted into.
        getContext().getContentResolver().notifyChange(MessageConstant.CONTENT_URI, null);
        return uri;
    }

    /** A scanned file keeps its file:// address. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle scanned = new Bundle();
        // The method name and extras are ignored. arg is taken as a file path, and a null arg
        // throws from File's constructor.
        scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return scanned;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // No rows are ever deleted or updated, so the inbox only grows for the life of an
        // instance.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
