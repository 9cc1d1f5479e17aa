/*
 * Serves dictionary words, their detail rows, example sentences, sentence categories and a single
 * update-state row through content URIs, all backed by the database from DictionaryDatabaseHelper.
 * Each operation first maps the URI to a code with the static UriMatcher, then switches on that
 * code to pick a table, a fixed filter and a projection map. Word search ranks its matches with a
 * CASE expression placed in the sort order, and binds its row limit as the last query argument.
 * insert works as an upsert that calls query and then update or a plain insert. update notifies
 * observers only for some codes, and delete is unsupported.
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

import com.elberio.englishmyanmardictionary.utils.ZawgyiConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * Content provider over the dictionary database; every URI below uses the authority
 * com.elberio.group.provider.Dictionary and must match an entry registered in the static UriMatcher.
 */
public class DictionaryProvider extends ContentProvider {



    /**
     * Public URIs for callers. The path of each must equal one registered with uriMatcher in the
     * static block, or query and update reject it.
     */
    public static final Uri dictionaryUri = Uri.parse("content://com.elberio.group.provider.Dictionary/naingdictionary");
    public static final Uri dictionaryUpdateUri = Uri.parse("content://com.elberio.group.provider.Dictionary/dictionary_update");
    public static final Uri addWordUri = Uri.parse("content://com.elberio.group.provider.Dictionary/addword");
    public static final Uri favWordsUri = Uri.parse("content://com.elberio.group.provider.Dictionary/favwords");
    public static final Uri readWordsUri = Uri.parse("content://com.elberio.group.provider.Dictionary/readwords");
    public static final Uri eCategoryUri = Uri.parse("content://com.elberio.group.provider.Dictionary/e_category");
    public static final Uri eSentenceUri = Uri.parse("content://com.elberio.group.provider.Dictionary/e_sentence");
    public static final Uri favSentenceUri = Uri.parse("content://com.elberio.group.provider.Dictionary/favsentense");
    public static final Uri clipWordUri = Uri.parse("content://com.elberio.group.provider.Dictionary/clipword");
    public static final Uri dictionaryDetailUri = Uri.parse("content://com.elberio.group.provider.Dictionary/naingdictionary_detail");

    /**
     * Match codes returned by uriMatcher, which every switch below branches on. A new URI needs a
     * distinct code here, a pattern in the static block and a case in each operation that should
     * serve it.
     */
    private static final int UPDATE = 0;
    private static final int ELBERIO_DICTIONARY = 1;
    private static final int ELBERIO_DICTIONARY_ITEM = 2;
    private static final int ELBERIO_DICTIONARY_ADD_WORD = 3;
    private static final int FAV_WORDS = 4;
    private static final int READ_WORDS = 5;
    private static final int E_CATEGORY = 6;
    private static final int E_SENTENCE = 7;
    private static final int E_SENTENCE_BY_CATEGORY = 8;
    private static final int E_FAV_SENTENCE = 9;
    private static final int E_CATEGORY_ID = 10;
    private static final int E_SENTENCE_ID = 11;
    private static final int CLIP_WORD = 12;
    private static final int ELBERIO_DICTIONARY_ITEM_DETAIL = 13;



    private static final UriMatcher uriMatcher;







    /**
     * Every operation reaches the database through here, so it is opened on first use rather than
     * in onCreate. It is the same instance that QuizProvider uses.
     */
    private SQLiteDatabase getDatabase() {
        return DictionaryDatabaseHelper.getInstance(getContext());
    }

    public static Uri getDictionaryItemUri(long id) {
        return buildDictionaryItemUri(String.valueOf(id));
    }

    /**
     * Appends the id as the last path segment, so "42" gives .../naingdictionary/42. This matches
     * ELBERIO_DICTIONARY_ITEM only when the id is all digits.
     */
    public static Uri buildDictionaryItemUri(String id) {
        return Uri.withAppendedPath(dictionaryUri, id);
    }

    /**
     * Builds e_sentence/e_category/<id>, which uriMatcher maps to E_SENTENCE_BY_CATEGORY. query
     * then filters e_sentence on idcategory equal to that segment.
     */
    public static Uri getCategorySentencesUri(String categoryId) {
        Uri baseUri = Uri.parse("content://com.elberio.group.provider.Dictionary/e_sentence/e_category");
        return Uri.withAppendedPath(baseUri, categoryId);
    }

    /**
     * The result, e_sentence/<value>, matches E_SENTENCE_ID, so query, insert and update use the
     * value as an e_sentence _id.
     */
    public static Uri getSentenceUri(String categoryId) {
        return Uri.withAppendedPath(eSentenceUri, categoryId);
    }

    /**
     * The same URI reads the joined word-and-detail row and upserts the detail. The id is the
     * word's rowid.
     */
    public static Uri getDictionaryDetailUri(long id) {
        return Uri.withAppendedPath(dictionaryDetailUri,String.valueOf(id));
    }

    private static Map<String, String> projectionMap = null;

    /**
     * Built once and shared by all instances. It maps _id to rowid, so a projection that asks for
     * _id returns each row's rowid.
     */
    private static synchronized Map<String, String> getWordProjectionMap() {
        if (projectionMap == null) {
            //lazy load
            projectionMap = new HashMap<>();
            projectionMap.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
            projectionMap.put("word","word");
            projectionMap.put("definition","definition");
            projectionMap.put("read","read");
            projectionMap.put("favourite","favourite");
            projectionMap.put("phonetic","phonetic");

        }
        return projectionMap;
    }

    /**
     * Has the same columns as the word map, but qualified with the d alias, plus nd.detail for the
     * word-to-detail LEFT JOIN. The qualification is needed because both tables are in the FROM
     * clause. A new map is built on each call.
     */
    private Map<String, String> getJoinProjectionMap() {
        String dPrefix = "d.";
        String ndPrefix = "nd.";

        HashMap<String, String> projectionJoinMap = new HashMap<>();
        projectionJoinMap.put(BaseColumns._ID, dPrefix + "rowid AS " + BaseColumns._ID);
        projectionJoinMap.put("word",dPrefix+ "word");
        projectionJoinMap.put("definition",dPrefix+ "definition");
        projectionJoinMap.put("read", dPrefix+"read");
        projectionJoinMap.put("favourite",dPrefix+ "favourite");
        projectionJoinMap.put("phonetic", dPrefix+"phonetic");
        projectionJoinMap.put("detail",ndPrefix+ "detail");

        return projectionJoinMap;
    }

    private Uri dictionaryUriOf(String id) {
        return DictionaryProvider.buildDictionaryItemUri(id);
    }

    /**
     * Splits a comma list and trims each part, so "3, 7,12" gives ["3","7","12"]. The parts are
     * bound as arguments, not spliced into the SQL.
     */
    private static String[] splitIds(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Joins count question marks with commas, so 3 gives "?,?,?" and 0 gives an empty string. It
     * sizes an IN list to the number of split ids.
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append("?");
        }
        return builder.toString();
    }

    static {
        // With NO_MATCH, match returns -1 for unregistered URIs, and that falls to each switch's
        // default case.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "dictionary_update", UPDATE);
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "naingdictionary", ELBERIO_DICTIONARY);
        // The # wildcard accepts only a numeric segment, so any id taken from getLastPathSegment
        // on these patterns is digits and can be concatenated into a WHERE clause.
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "naingdictionary/#", ELBERIO_DICTIONARY_ITEM);
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "addword", ELBERIO_DICTIONARY_ADD_WORD);
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "favwords", FAV_WORDS);
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "readwords", READ_WORDS);
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "e_category", E_CATEGORY);
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "e_sentence", E_SENTENCE);
        // This URI has three segments and a text middle segment, so it never matches e_sentence/#.
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "e_sentence/e_category/#", E_SENTENCE_BY_CATEGORY);
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "favsentense", E_FAV_SENTENCE);
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "e_category/#", E_CATEGORY_ID);
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "e_sentence/#", E_SENTENCE_ID);
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "clipword",CLIP_WORD);
        uriMatcher.addURI("com.elberio.group.provider.Dictionary", "naingdictionary_detail/#",ELBERIO_DICTIONARY_ITEM_DETAIL);


    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // Only four codes have MIME types. Any other URI throws here, including registered ones
        // such as e_sentence.
        switch (uriMatcher.match(uri)) {
            case UPDATE:
                return "vnd.android.cursor.item/vnd.com.elberio.group.provider.Dictionary.update";
            case ELBERIO_DICTIONARY:
            case FAV_WORDS:
            case READ_WORDS:
                return "vnd.android.cursor.dir/vnd.com.elberio.group.provider.Dictionary.dictionary";
            case ELBERIO_DICTIONARY_ITEM:
                return "vnd.android.cursor.item/vnd.com.elberio.group.provider.Dictionary.dictionary";
            default:
                throw new IllegalArgumentException("Unknown Uri : " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Each branch checks for an existing row through this provider's own query, updates that
        // row if it is found, and inserts otherwise. The result is null when nothing was written,
        // including when the unknown-URI exception is caught below.
        int uriType = uriMatcher.match(uri);
        Uri insertUri = null;
        Cursor cursor = null;
        long id = -1;


        try {
            switch (uriType) {
                case ELBERIO_DICTIONARY_ADD_WORD:
                    // selection is null, so the single argument binds to the "d.word =? COLLATE
                    // NOCASE" clause that query appends for this code. A word that differs only in
                    // case therefore counts as existing.
                    cursor = query(uri, new String[]{BaseColumns._ID}, null,
                            new String[]{values.getAsString("word")}, null);
                    if (cursor != null && cursor.moveToFirst()){
                        //update definition
                        String existingId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
                        // The ADD_WORD case of update keeps this selection, so only the found row
                        // is targeted. insertUri is set only when exactly one row changed.
                        String selection = "rowid=?";
                        if (update(uri,values,selection,new String[]{existingId}) == 1){
                            insertUri = dictionaryUriOf(existingId);
                        }
                    } else {

                        // SQLiteDatabase.insert returns -1 on failure, and then insertUri stays
                        // null. Otherwise the new rowid becomes an item URI.
                        id = getDatabase().insert(
                                "naingdictionary",
                                null,
                                values);
                        if (id != -1) {
                            insertUri = dictionaryUriOf(String.valueOf(id));
                        }
                    }
                    break;
                // The join finds the word even without a detail row, so a detail that updates
                // nothing is inserted.
                case ELBERIO_DICTIONARY_ITEM_DETAIL:
                    cursor = query(uri, new String[]{BaseColumns._ID}, null, null, null);
                    // && short-circuits, so update runs only when the join found a row. update
                    // targets naingdictionary_detail by the _id in the URI. On success the request
                    // URI itself is returned, not one built from a rowid.
                    if (cursor != null && cursor.moveToFirst() && update(uri, values, null, null) == 1) {
                        insertUri = uri;
                    } else {
                        // The values are inserted as given; no _id is added from the URI here.
                        id = getDatabase().insert(
                                "naingdictionary_detail",
                                null,
                                values);
                        if (id != -1) {
                            insertUri = uri;
                        }
                    }
                    break;
                // The same upsert for categories: existence is checked by the _id from the URI.
                // After an insert, the request URI is returned whatever rowid SQLite assigned.
                case E_CATEGORY_ID:
                    cursor = query(uri, new String[]{BaseColumns._ID}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        if (update(uri, values, null, null) == 1){
                            insertUri = uri;
                        }
                    } else {
                        id = getDatabase().insert(
                                "e_category",
                                null,
                                values);
                        if (id != -1) {
                            insertUri = uri;
                        }
                    }
                    break;
                // The same pattern for sentences. A successful update also notifies the sentence
                // URIs, while this insert path sends no notification.
                case E_SENTENCE_ID:
                    cursor = query(uri, new String[]{BaseColumns._ID}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        if (update(uri, values, null, null) == 1){
                            insertUri = uri;
                        }

                    } else {
                        id = getDatabase().insert(
                                "e_sentence",
                                null,
                                values);
                        if (id != -1) {
                            insertUri = uri;
                        }
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown Uri : " + uri);
            }
        } catch (Exception e) {
            // any failure is reported as a null result
        } finally {
            // The cursor from the existence check is closed on every path, including after a
            // caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return insertUri;
    }


    @Override
    public boolean onCreate() {
        // Returns true without opening the database; getDatabase opens it on the first request.
        return true;
    }

    /**
     * Every branch except CLIP_WORD and ELBERIO_DICTIONARY keeps the caller's selection, and
     * FAV_WORDS and E_FAV_SENTENCE replace it outright.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {


        // Each case sets the table and any fixed filter on the builder, and may overwrite
        // selection, selectionArgs or sortOrder. The single query call after the switch then runs
        // the result.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = uriMatcher.match(uri);
        // An empty value means no GROUP BY; only the non-Myanmar word search sets it.
        String groupBy = "";
        Cursor cursor;
        switch (uriType) {
            case UPDATE:
                queryBuilder.setTables("dictionary_update");
                queryBuilder.appendWhere("id= 1");
                break;
            case ELBERIO_DICTIONARY:
                String word = "";
                String orderCase = "";
                // The default cap is 201 rows. It is formatted as text because it is bound as the
                // last selection argument.
                int queryLimit = 201;
                String limit =  String.format(" %d ", queryLimit);

                // selectionArgs[0] is the search text, and an optional [1] overrides the limit.
                // With no arguments the text is empty, so the pattern "%%" matches every non-null
                // value and only the limit bounds the result.
                if (selectionArgs != null){
                    if (selectionArgs.length > 0){
                        word = selectionArgs[0];
                    }
                    if (selectionArgs.length > 1){
                        limit = selectionArgs[1];
                    }
                }
                queryBuilder.setTables("naingdictionary");
                queryBuilder.setProjectionMap(getWordProjectionMap());
                // When containsMyanmar returns true, the search runs against definition instead of
                // word.
                if (ZawgyiConverter.INSTANCE.containsMyanmar(word)) {
                    // The arguments bind in SQL order: the first goes to WHERE, the next six to
                    // the CASE in ORDER BY and the last to LIMIT, eight in all. Each underscore
                    // matches one character, so the four patterns find the text starting at the
                    // fourth to seventh character.
                    selectionArgs = new String[]{
                            "%"+word+"%",word,"___" + word + "%","____" + word + "%","_____" + word + "%","______" + word + "%",word +"%",limit};
                    selection = "definition LIKE ? ";
                    // Ranks an exact definition 1, the text at positions four to seven 2, a
                    // definition that starts with the text 3, and anything else 4. Searching "ab",
                    // for example, ranks "xyzab..." as 2.
                    orderCase = " (CASE WHEN definition = ? THEN 1 WHEN (" +
                            "definition LIKE ? OR " +
                            "definition LIKE ? OR " +
                            "definition LIKE ? OR " +
                            "definition LIKE ?" +
                            ") THEN 2 WHEN " +
                            "definition" +
                            " LIKE ? THEN 3 ELSE 4 END)";
                    // LIMIT goes into the ORDER BY text because the query call below passes no
                    // separate limit.
                    orderCase = orderCase + " LIMIT ? ";
                }else {
                    // Four arguments: the WHERE pattern, the exact word, the prefix pattern and
                    // the limit. For "cat", "cat" ranks 1, "catch" 2 and "bobcat" 3. Grouping by
                    // word folds duplicate spellings into one row.
                    selectionArgs = new String[]{"%"+word+"%",word,word+"%",limit};
                    selection = "word LIKE ? " ;
                    orderCase = " (CASE WHEN word = ? THEN 1 WHEN " +
                            "word LIKE ? THEN 2 ELSE 3 END)";
                    orderCase = orderCase + " LIMIT ? ";
                    groupBy = " word";
                }
                // Any sortOrder from the caller is discarded and replaced by the ranking.
                sortOrder = orderCase;
                break;
            case ELBERIO_DICTIONARY_ITEM_DETAIL:
                // The LEFT JOIN keeps a word that has no detail row and gives it a null detail.
                // The detail row is linked through the word's idm column, while the filter uses
                // the word's rowid from the URI.
                queryBuilder.setTables("naingdictionary" +
                        " d LEFT JOIN " + "naingdictionary_detail" +
                        " nd ON d." + "idm" + "=nd." + BaseColumns._ID);
                queryBuilder.setProjectionMap(getJoinProjectionMap());
                queryBuilder.appendWhere("d.rowid=" + uri.getLastPathSegment());
                break;
            case ELBERIO_DICTIONARY_ITEM:
                queryBuilder.setTables("naingdictionary");
                queryBuilder.setProjectionMap(getWordProjectionMap());
                queryBuilder.appendWhere("rowid=" + uri.getLastPathSegment());
                break;
            // The =? placeholder is bound by the caller's first selectionArgs entry, which is how
            // insert passes the word. COLLATE NOCASE makes "Cat" find "cat".
            case ELBERIO_DICTIONARY_ADD_WORD:
                queryBuilder.setTables("naingdictionary" +
                        " d LEFT JOIN " + "naingdictionary_detail" +
                        " nd ON d." + "idm" + "=nd." + BaseColumns._ID);
                queryBuilder.setProjectionMap(getJoinProjectionMap());
                queryBuilder.appendWhere("d.word =? COLLATE NOCASE");
                break;
            // The caller's selection is replaced, but its selectionArgs are still passed. They
            // must be null or empty, because the new selection has no placeholders.
            case FAV_WORDS:
                queryBuilder.setTables("naingdictionary");
                queryBuilder.setProjectionMap(getWordProjectionMap());
                selection = "favourite= 1";
                break;
            // appendWhere is ANDed with any caller selection, unlike the FAV_WORDS case.
            case READ_WORDS:
                queryBuilder.setTables("naingdictionary");
                queryBuilder.setProjectionMap(getWordProjectionMap());
                queryBuilder.appendWhere("read= 1");
                break;
            // No projection map is set, so the caller's projection and selection reach the table
            // unchanged.
            case E_CATEGORY:
                queryBuilder.setTables("e_category");
                break;
            case E_SENTENCE:
                queryBuilder.setTables("e_sentence");
                break;
            case E_SENTENCE_BY_CATEGORY:
                queryBuilder.setTables("e_sentence");
                String idCategory = uri.getLastPathSegment();
                // The id comes from the # segment, so it is numeric.
                queryBuilder.appendWhere("idcategory=" + idCategory);
                break;
            case E_FAV_SENTENCE:
                queryBuilder.setTables("e_sentence");
                selection = "favourite=1";
                break;
            case E_CATEGORY_ID:
                queryBuilder.setTables("e_category");
                queryBuilder.appendWhere(BaseColumns._ID +"=" + uri.getLastPathSegment());
                break;
            case E_SENTENCE_ID:
                queryBuilder.setTables("e_sentence");
                queryBuilder.appendWhere(BaseColumns._ID +"=" + uri.getLastPathSegment());
                break;
            // Lowercases the first argument and runs a prefix MATCH such as 'cat*', narrowed to
            // the range from 'cat' up to 'catz'. That keeps "catch" but drops "catzone". With no
            // arguments the text is empty.
            case CLIP_WORD:
                String wordQuery = "";
                if (selectionArgs != null && selectionArgs.length > 0) {
                    wordQuery = selectionArgs[0].toLowerCase();
                }
                queryBuilder.setTables("naingdictionary");
                String upperBound = wordQuery + "z";
                selection = "word MATCH ? AND word >= ? AND word < ?";
                selectionArgs = new String[]{wordQuery + "*", wordQuery, upperBound};
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri : " + uri);
        }
        // No HAVING clause and no separate limit are passed; where there is a limit, it is already
        // inside sortOrder.
        cursor = queryBuilder.query(getDatabase(), projection, selection, selectionArgs, groupBy, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Starts from the caller's values, selection and arguments, and each case overrides some
        // of them. The single update below then applies the result. FAV_WORDS is the exception: it
        // runs its own updates and returns early.
        int uriType = uriMatcher.match(uri);
        int affectedRows;
        ContentValues mValues = values;
        String mTable ="";
        String mSelection = selection;
        String[] mSelectionArgs = selectionArgs;

        switch (uriType) {
            // The update-state table is addressed as the single row with id 1, so the caller's
            // selection and arguments are ignored.
            case UPDATE:
                mTable = "dictionary_update";
                mSelection = "id= 1";
                mSelectionArgs = null;
                break;
            // Both codes share this case and differ only in table. The caller's selectionArgs are
            // kept even though the selection is replaced.
            case E_SENTENCE_ID:
            case E_CATEGORY_ID:
                String rowId = uri.getLastPathSegment();
                if (uriType == E_CATEGORY_ID){
                    mTable = "e_category";
                }else {
                    mTable = "e_sentence";
                }
                mSelection = BaseColumns._ID + "=" + rowId;
                break;
            // Targets the detail row whose _id equals the word rowid from the URI, the same row
            // that insert upserts.
            case ELBERIO_DICTIONARY_ITEM_DETAIL:
                String detailId = uri.getLastPathSegment();
                mTable = "naingdictionary_detail";
                mSelection = BaseColumns._ID + "=" + detailId;
                mSelectionArgs = null;
                break;
            case ELBERIO_DICTIONARY_ITEM:
                mTable = "naingdictionary";
                // The filter becomes the URI's rowid. When at least one row changes, the item,
                // favourite and read URIs are notified.
                mSelection = "rowid=" + uri.getLastPathSegment();
                break;
            case ELBERIO_DICTIONARY_ADD_WORD:
                // mValues is the same object, so removing favourite here also drops it from the
                // caller's ContentValues. An existing word's favourite flag is therefore left as
                // stored. The caller's selection is used as is.
                values.remove("favourite");
                mTable = "naingdictionary";
                break;
            case FAV_WORDS:
                // Batch restore: selectionArgs must be non-null and hold three comma-separated id
                // lists, for favourite words, read words and favourite sentences. Any other length
                // skips the writes but still notifies and returns 1. The flags are only ever set
                // to 1, never cleared.
                if (selectionArgs.length == 3){
                    String favWordIds = selectionArgs[0];
                    if (favWordIds != null && !favWordIds.isEmpty()){
                        ContentValues favInfo = new ContentValues();
                        favInfo.put("favourite",1);
                        String[] favWordArgs = splitIds(favWordIds);
                        // For "3, 7" this builds rowid IN (?,?) with the arguments ["3","7"].
                        String whereId = "rowid IN ("+ placeholders(favWordArgs.length) +")";
                        getDatabase().update("naingdictionary",favInfo,whereId,favWordArgs);
                    }
                    String readWordIds = selectionArgs[1];
                    if (readWordIds != null && !readWordIds.isEmpty()){
                        ContentValues readInfo = new ContentValues();
                        readInfo.put("read",1);
                        String[] readWordArgs = splitIds(readWordIds);
                        String whereId = "rowid IN ("+ placeholders(readWordArgs.length) +")";
                        getDatabase().update("naingdictionary",readInfo,whereId,readWordArgs);
                    }
                    String favSentenceIds = selectionArgs[2];
                    if (favSentenceIds != null && !favSentenceIds.isEmpty()){
                        ContentValues favInfo = new ContentValues();
                        favInfo.put("favourite",1);
                        String[] favSentenceArgs = splitIds(favSentenceIds);
                        String whereIds = BaseColumns._ID+" IN ("+ placeholders(favSentenceArgs.length) +")";
                        getDatabase().update("e_sentence",favInfo,whereIds,favSentenceArgs);
                    }
                }
                // All three lists are notified even when no write ran.
                getContext().getContentResolver().notifyChange(favWordsUri, null);
                getContext().getContentResolver().notifyChange(readWordsUri, null);
                getContext().getContentResolver().notifyChange(favSentenceUri, null);
                // Returns a fixed 1 regardless of rows changed.
                return 1;
            // Clears the read flag on every read word. The caller's values and selection are
            // ignored.
            case READ_WORDS:
                ContentValues mContentValues = new ContentValues();
                mContentValues.put("read",0);
                mValues = mContentValues;
                mSelection = "read= 1";
                mTable = "naingdictionary";
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri : " + uri);
        }
        affectedRows = getDatabase().update(mTable, mValues, mSelection, mSelectionArgs);
        // Of the cases that reach here, only item, read-word and sentence-id updates notify
        // observers; the others change data silently.
        if (affectedRows > 0){
            switch (uriType){
                case ELBERIO_DICTIONARY_ITEM:
                case READ_WORDS:
                    getContext().getContentResolver().notifyChange(uri, null);
                    getContext().getContentResolver().notifyChange(favWordsUri, null);
                    getContext().getContentResolver().notifyChange(readWordsUri, null);
                    break;
                case E_SENTENCE_ID:
                    getContext().getContentResolver().notifyChange(uri, null);
                    getContext().getContentResolver().notifyChange(favSentenceUri, null);
                    getContext().getContentResolver().notifyChange(eSentenceUri, null);
                    break;
            }
        }
        return affectedRows;
    }
}
