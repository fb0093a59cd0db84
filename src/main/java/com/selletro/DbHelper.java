package com.selletro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: phrases (frazy), phrasebook topics (razgovornik) and the settings row 1.
 * The screens read the columns by position, so their order here is part of the contract.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "phrasebook.db";

    // Topic cat and title. Row 0 of "ORDER BY cat" is the favourites entry, "title_0".
    private static final String[][] TOPICS = {
            {"title_0", "Favorites"},
            {"title_1", "Greetings"},
            {"title_2", "At the cafe"},
            {"title_3", "Directions"},
    };

    // Topic cat, phrase and its translation. The row id n plays assets/sounds_raz/n.mp3.
    private static final String[][] PHRASES = {
            {"title_1", "Hello!", "Здравствуйте!"},
            {"title_1", "How are you?", "Как дела?"},
            {"title_1", "Nice to meet you.", "Приятно познакомиться."},
            {"title_2", "A cup of coffee, please.", "Чашку кофе, пожалуйста."},
            {"title_2", "The menu, please.", "Меню, пожалуйста."},
            {"title_2", "Can I have the bill?", "Можно счёт?"},
            {"title_3", "Where is the station?", "Где вокзал?"},
            {"title_3", "Turn left.", "Поверните налево."},
            {"title_3", "Is it far from here?", "Это далеко отсюда?"},
    };

    public DbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE frazy (_id INTEGER PRIMARY KEY, fraza TEXT, perevod TEXT, sound TEXT,"
                + " cat TEXT, selected INTEGER NOT NULL DEFAULT 0, learned INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE razgovornik (_id INTEGER PRIMARY KEY, title TEXT, ord INTEGER, cat TEXT)");
        db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY, lemons INTEGER, rate_us INTEGER, day INTEGER)");
        db.execSQL("INSERT INTO settings VALUES (1, 0, 0, 0)");
        for (int i = 0; i < TOPICS.length; i++) {
            db.execSQL("INSERT INTO razgovornik (title, ord, cat) VALUES (?, ?, ?)",
                    new Object[]{TOPICS[i][1], i, TOPICS[i][0]});
        }
        for (int i = 0; i < PHRASES.length; i++) {
            int id = i + 1;
            db.execSQL("INSERT INTO frazy (_id, fraza, perevod, sound, cat) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{id, PHRASES[i][1], PHRASES[i][2], id + ".mp3", PHRASES[i][0]});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
