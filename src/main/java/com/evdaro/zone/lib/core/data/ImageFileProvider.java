/*
 * Serves a content provider that deletes cached image files and their rows in the images table,
 * given file names relative to a private imageFiles directory. onCreate reads the authority from
 * resources and registers the files and files/# patterns, which getType and the static delete
 * helper depend on. The static delete builds the files URI and goes through the ContentResolver to
 * the instance delete, which removes each file and then the matching rows in one SQL statement.
 * Query, insert and update return null or 0 without acting.
 */
package com.evdaro.zone.lib.core.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.evdaro.zone.lib.core.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * A provider for image file data local to the Zone URIs
 * of the form:
 * <p/>
 * content://&lt;authority&gt;/files
 * <p/>
 * and:
 * <p/>
 * content://&lt;authority&gt;/files/#
 */
public class ImageFileProvider extends ContentProvider {
    /**
     * Set only in onCreate; until then, URIs built from it contain the text null.
     */
    private static String sAuthority = null;

    private static Logger log=Logger.getLogger(ImageFileProvider.class);

    private static UriMatcher sUriMatcher;

    public static final String FILES = "files";

    public static final String	CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sprintzone.file";
    public static final String	CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sprintzone.file";

    /**
     * Match codes returned by sUriMatcher; getType switches on them.
     */
    public static final byte   FILES_URI_INDICATOR        = 1;
    public static final byte   FILE_ITEM_URI_INDICATOR    = 2;


    /**
     * Passes the file names as selectionArgs with a null selection, since the instance delete
     * ignores the selection and reads only the names; returns that method's count.
     */
    public static int delete(Context context, String[] file_array)
    {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://"+sAuthority+"/"+ImageFileProvider.FILES);
        return cr.delete(uri, null, file_array);
    }


    @Override
    public boolean onCreate() {
        sAuthority = getContext().getResources().getString(R.string.imagefile_provider);

        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(sAuthority, FILES, FILES_URI_INDICATOR);
        // The # wildcard matches one numeric segment, so files/12 is an item URI but files/a.png
        // matches neither pattern.
        sUriMatcher.addURI(sAuthority, FILES+"/#", FILE_ITEM_URI_INDICATOR);

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Counts files removed from disk, not database rows.
        int rc = 0;

        ContentDB db=new ContentDB(getContext());
        try
        {
            File imgDir=getContext().getDir("imageFiles", Context.MODE_PRIVATE);
            imgDir.mkdirs();

            StringBuilder sql_delete=new StringBuilder("");
            sql_delete.append("(");

            // A null selectionArgs throws here and is caught below, so the method returns 0.
            for(int i = 0; i < selectionArgs.length; i++)
            {
                String ifpath = imgDir.getAbsolutePath() + "/" + selectionArgs[i];

                File iFile=new File(ifpath);
                // Names that fail the containment check or are not regular files are skipped on
                // disk, but still go into the SQL, so their rows are deleted anyway.
                if(isWithinDir(imgDir, iFile) && iFile.isFile())
                {
                    iFile.delete();
                    rc++;
                }

                // file names are bound as arguments rather than written into the SQL
                sql_delete.append("?");
                // For two names this builds (?,?).
                if(i < selectionArgs.length-1)
                    sql_delete.append(",");
            }

            sql_delete.append(")");

            String sql = String.format(Locale.US, "delete from images where imgUrl in  %1$s", sql_delete.toString());
            // The same array supplies the bound values, one per placeholder.
            db.getWritableDatabase().execSQL(sql, selectionArgs);
        }
        catch(Exception e)
        {
            // Any failure, including the IOException from isWithinDir, ends the loop early; rc
            // then holds the files already deleted and the SQL is not run.
            log.error("ImageFileProvider delete("+e.getMessage()+" failed.");
        }

        return rc;
    }

    private static boolean isWithinDir(File dir, File file) throws IOException {
        // The trailing separator stops a sibling such as imageFiles2 from matching by prefix, and
        // canonical paths resolve .. segments, so a name like ../x lands outside and fails.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    @Override
    public String getType(Uri uri) {
        String type = null;

        switch (sUriMatcher.match(uri)) {
            case FILES_URI_INDICATOR:
                type = CONTENT_TYPE;
                break;
            case FILE_ITEM_URI_INDICATOR:
                type = CONTENT_ITEM_TYPE;
                break;
            default:
                // Unmatched URIs throw rather than return null.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Retrieves the path from Uri:
     * given content://authority/files/path
     * returns path
     *
     * @param uri Uri
     * @return path string
     */
    public static String getPath(Uri uri) {
        String outStr = "";

        List<String> segments = uri.getPathSegments();

        // Every segment equal to files is dropped, wherever it appears: files/a/b gives /a/b, and
        // a URI with only files gives /.
        for (String segment : segments) {
            if(!segment.equals(FILES)) {
                outStr += ("/" + segment);
            }
        }
        if (outStr ==  "") outStr = "/";
        return outStr;
    }

}
