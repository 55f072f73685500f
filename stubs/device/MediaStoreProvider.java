package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for the device's media provider (authority "media") under Robolectric, which has none.
 * Audio rows live in an in-memory SQLite database; albums and artists are views over them, so
 * deleting a song's rows also removes its album and artist. Album art is never found (the
 * default openFile throws FileNotFoundException and query answers null), so the app shows its
 * placeholder. Not declared in the manifest: the start and the tests register it.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA = 1, ALBUMS = 2, ARTISTS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " artist TEXT, album TEXT, _data TEXT, duration INTEGER, date_modified INTEGER,"
                        + " track INTEGER, year INTEGER, composer TEXT, is_music INTEGER,"
                        + " album_id INTEGER, artist_id INTEGER)");
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
                db.execSQL("CREATE VIEW albums_view AS SELECT album_id AS _id, album, artist,"
                        + " NULL AS album_art, COUNT(*) AS numsongs FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artists_view AS SELECT artist_id AS _id, artist,"
                        + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Stores an audio row; album_id and artist_id are derived from the album and artist names. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        row.put("album_id", idFor(db, "albums", values.getAsString("album")));
        row.put("artist_id", idFor(db, "artists", values.getAsString("artist")));
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.insert("audio", null, row));
    }

    /** The id of the name in the albums or artists table, added first if new (null counts as ""). */
    private static long idFor(SQLiteDatabase db, String table, String name) {
        String key = name == null ? "" : name;
        ContentValues values = new ContentValues();
        values.put("name", key);
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return DatabaseUtils.longForQuery(db, "SELECT _id FROM " + table + " WHERE name = ?", new String[]{key});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                table = "audio";
                break;
            case ALBUMS:
                table = "albums_view";
                break;
            case ARTISTS:
                table = "artists_view";
                break;
            default:
                // Album art and anything else: not found.
                return null;
        }
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Deletes the audio rows matching the selection. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("audio", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The app never updates media rows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
