/*
 * Draws random quiz words from the dictionary's word table and keeps quiz scores in quiz_score,
 * using the same database as DictionaryProvider. query picks a word-length band by URI, adds a
 * fixed filter for single plain words that have a definition, and returns 50 random rows. The QSCO
 * URI instead lists the stored scores. insert and delete act only on score URIs and notify the
 * score list, while getType and update throw.
 */
package com.elberio.englishmyanmardictionary.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

public class QuizProvider extends ContentProvider {


    /**
     * Three quiz-type URIs plus the score list; getQuizUri maps type codes to the first three.
     */
    public static final Uri ezqUri = Uri.parse("content://com.elberio.group.provider.Quiz/EZQ");
    public static final Uri imqUri = Uri.parse("content://com.elberio.group.provider.Quiz/IMQ");
    public static final Uri dfctqUri = Uri.parse("content://com.elberio.group.provider.Quiz/DFCTQ");
    public static final Uri qscoUri = Uri.parse("content://com.elberio.group.provider.Quiz/QSCO");

    private static final int EZQ = 1;
    private static final int IMQ = 2;
    private static final int DFCTQ = 3;
    private static final int QSCO = 4;
    private static final int QSCO_ID = 5;

    static final UriMatcher uriMatcher;

    static{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.elberio.group.provider.Quiz", "EZQ", EZQ);
        uriMatcher.addURI("com.elberio.group.provider.Quiz", "IMQ", IMQ);
        uriMatcher.addURI("com.elberio.group.provider.Quiz", "DFCTQ", DFCTQ);
        uriMatcher.addURI("com.elberio.group.provider.Quiz", "QSCO", QSCO);
        uriMatcher.addURI("com.elberio.group.provider.Quiz", "QSCO/#", QSCO_ID);
    }
    private SQLiteDatabase getDatabase() {
        return DictionaryDatabaseHelper.getInstance(getContext());
    }

    /**
     * Takes the same numbers as the match codes: 1 gives ezqUri, 2 imqUri and 3 dfctqUri. Any
     * other value falls back to imqUri.
     */
    public static Uri getQuizUri(int quizType){
        switch (quizType){
            case EZQ:
                return ezqUri;
            case IMQ:
                return imqUri;
            case DFCTQ:
                return dfctqUri;
            default:
                return imqUri;
        }
    }

    /**
     * Appends the id as text, so 7 gives QSCO/7. A null id gives the segment "null", which does
     * not match QSCO/#.
     */
    public static Uri getQuizScoreUri(Integer id){
        return Uri.withAppendedPath(qscoUri,id + "");
    }


    /**
     * Length bands: EZQ keeps words of 3 to 5 characters, IMQ 4 to 7, and DFCTQ more than 10. Each
     * string ends in AND because query appends the shared filter directly after it.
     */
    private static final String quizWhere = "LENGTH(word) > 2 AND LENGTH(word) < 6 AND ";
    private static final String imQuizWhere = "LENGTH(word) > 3 AND LENGTH(word) < 8 AND ";
    private static final String dfctQuizWhere = "LENGTH(word) > 10 AND ";

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int affectedRow = 0;
        // Only QSCO_ID deletes, by the numeric _id in the URI, and the caller's selection is
        // ignored. Other URIs return 0. The score list is notified even when no row matched.
        if (uriMatcher.match(uri) == QSCO_ID) {
            affectedRow = getDatabase().delete("quiz_score",
                    BaseColumns._ID+"="+ uri.getLastPathSegment(),null);
            getContext().getContentResolver().notifyChange(qscoUri, null);
        }
        return affectedRow;
    }

    @Override
    public String getType(Uri uri) {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only QSCO writes. The rowid from insert is discarded and null is returned in every case,
        // so callers cannot learn the new id.
        if (uriMatcher.match(uri) == QSCO) {
            getDatabase().insert("quiz_score", null, values);
            getContext().getContentResolver().notifyChange(qscoUri, null);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        // The EZQ band is the default, so the EZQ case needs no body.
        String mWhere = quizWhere;
        Cursor cursor;
        switch (uriMatcher.match(uri)){
            case EZQ:
                break;
            case IMQ:
                mWhere = imQuizWhere;
                break;
            case DFCTQ:
                mWhere = dfctQuizWhere;
                break;
            // Scores come back newest first by _id, ignoring the caller's projection, selection
            // and sort. This is the only quiz query that sets a notification URI.
            case QSCO:
                sqLiteQueryBuilder.setTables("quiz_score");
                cursor = sqLiteQueryBuilder.query(getDatabase(), null, null, null, null, null, "_id DESC");
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
        // The band is followed by a filter that requires a non-empty definition and excludes words
        // containing spaces, hyphens, underscores, dots, commas, slashes or apostrophes.
        sqLiteQueryBuilder.setTables("naingdictionary");
        // The underscore pattern names the backslash as its escape, so it matches a literal
        // underscore.
        sqLiteQueryBuilder.appendWhere(mWhere + "definition" + " != \"\"" +
                " AND " + "word" + " NOT LIKE \"% %\"" +// don't add phrases
                " AND " + "word" + " NOT LIKE \"%-%\"" +   // don't_add hyphens
                " AND " + "word" + " NOT LIKE \"%\\_%\" ESCAPE '\\'" + // don't_add underscores as word
                " AND " + "word" + " NOT LIKE \"%.%\"" + // don't add words with dots
                " AND " + "word" + " NOT LIKE \"%,%\"" +
                " AND " + "word" + " NOT LIKE \"%/%\"" +
                " AND " + "word" + " NOT LIKE \"%'%\"");
        // Returns 50 random matching rows with rowid exposed as _id, and the LIMIT rides in the
        // ORDER BY text. The caller's selection is ANDed with the filter, while its projection and
        // sort are ignored.
        cursor = sqLiteQueryBuilder.query(getDatabase(), new String[]{"rowid" + " AS " + BaseColumns._ID,
                        "word", "definition", "favourite"},
                selection, selectionArgs, null, null, "RANDOM() LIMIT 50");
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // TODO: Implement this to handle requests to update one or more rows.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
