/*
 * Gives the app one shared SQLite handle on a database file named data.sqlite, which is unpacked
 * from a zipped raw resource when it is missing. Every query then runs through the public database
 * field. Most read methods build SQL with string formatting and join a meaning column chosen by
 * getLanguageColumn. They pass each stored text column through decodeText before filling model
 * objects. User state lives as one encoded JSON blob in row LSID = 1 of android_ls:
 * getSavedUserInfo reads it, saveUserInfo overwrites it, and signOut and updateBuyStatus do a
 * read-modify-write on it. getInstance must run before any query, because only the constructor
 * opens the database; deleteDatabaseFile clears the instance so that the next getInstance builds
 * and opens a new one.
 */
package app.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.m.AppConfig;
import com.study.english.pronunciation.p.MoreAppEntity;
import com.study.english.pronunciation.p.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipInputStream;

import model.Article;
import model.Candidate;
import model.DictionaryEntry;
import model.Language;
import model.Phrase;
import model.Record;
import model.Region;
import model.Suggestion;
import model.Tag;
import model.TextAnalysis;

import app.prefs.AppUtils;
import app.prefs.Preferences;

import com.google.gson.Gson;

/**
 * Uses SQLiteOpenHelper for getWritableDatabase only. Tables are not created in onCreate; they
 * come from the file written by copyDatabaseFromRaw, so the schema a query expects is whatever the
 * bundled data contains.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Open handle assigned by openDatabase, which the constructor calls, and read directly by
	 * every query and update method below. It is public, so other code can reach the same handle.
	 */
	public SQLiteDatabase database;
	/**
	 * One name serves both the getDatabasePath existence checks and the SQLiteOpenHelper
	 * constructor, so the file that is copied, checked and opened is the same file.
	 */
	public static String databaseName = "data.sqlite";
	/**
	 * Lazily created shared helper. It is set to null by deleteDatabaseFile so that the next
	 * getInstance call rebuilds it.
	 */
	public static DatabaseHelper instance;

	/**
	 * Creates the helper on the first call, which opens the database or unpacks it first. There is
	 * no locking; every later call returns the same object until deleteDatabaseFile resets it.
	 */
	public static DatabaseHelper getInstance() {
		if (instance == null) {
			instance = new DatabaseHelper();
		}
		return instance;
	}

	public DatabaseHelper() {
		// Version 1 and a null cursor factory are passed. Because openDatabase runs right after,
		// constructing the helper does file work and may throw an Error when the first copy fails.
		super(HKApplication.getContext(), databaseName, null, 1);
		openDatabase();
	}

	/**
	 * Deletes the database file.
	 */
	public static boolean deleteDatabaseFile() {
		// Clearing the shared instance before deleting means the next getInstance call creates a
		// new helper, which finds no file and unpacks the raw data again.
		instance = null;
		File databases = HKApplication.getContext().getDatabasePath(databaseName);
		// The result of delete is not checked; the method returns true on every path, including
		// when no file existed.
		if (databases != null) {
			if (databases.exists()) {
				databases.delete();
			}
		}
		return true;
	}

	/**
	 * Copies dataa.obb from the assets into the database folder when it is
	 * missing.
	 */
	public static boolean copyExpansionFile() {
		try {
			File OBB_File = HKApplication.getContext().getDatabasePath("dataa.obb");
			// Copies only when the file is null or absent, so an existing dataa.obb is never
			// overwritten by this method.
			if (OBB_File != null && !OBB_File.exists()
					|| OBB_File == null) { // check exists before copy
				InputStream is = HKApplication.getContext().getAssets()
						.open("raw/dataa.obb");
				// Copies in 4 KB chunks. A 10,000-byte asset takes reads of 4096, 4096 and 1808
				// bytes before read returns -1 and the loop ends.
				byte[] buffer = new byte[4 * 1024];
				if (is != null) {
					FileOutputStream fos = new FileOutputStream(
							HKApplication.getContext().getDatabasePath("dataa.obb"));
					try {
						int read = is.read(buffer);
						while (read != -1) {
							fos.write(buffer, 0, read);
							read = is.read(buffer);
						}
					} finally {
						fos.close();
						is.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException gives false here; other exceptions propagate to the caller.
			return false;
		}
		return true;
	}

	/**
	 * Check database is exists or not
	 */
	public static boolean databaseExists() {
		try {
			// The answer depends only on whether data.sqlite exists in the app's database folder.
			// Any exception, for example from a missing context, is treated as the file being
			// absent.
			File databaseFile = HKApplication.getContext().getDatabasePath(databaseName);
			if (databaseFile.exists()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Reads the stored user, clears its signed-in flag and writes it back. With no stored user
	 * nothing is written, yet true is still returned, so the result does not show whether the row
	 * changed.
	 */
	public boolean signOut() {
		UserInfo user = getSavedUserInfo();
		if (user != null) {
			user.setSignedIn(false);
			saveUserInfo(user);
		}
		return true;
	}

	/**
	 * Same read-modify-write as signOut, applied to the buy flag. It returns true whether or not a
	 * user was stored or the save succeeded.
	 */
	public boolean updateBuyStatus(boolean isBuy) {
		UserInfo user = getSavedUserInfo();
		if (user != null) {
			user.setISBUY(isBuy);
			saveUserInfo(user);
		}
		return true;
	}

	/**
	 * Save information of user to database
	 */
	public boolean saveUserInfo(UserInfo user) {
		try {
			ContentValues values = new ContentValues();
			Gson con = new Gson();
			String json = con.toJson(user);
			// getBytes uses the default charset. getSavedUserInfo rebuilds the string with new
			// String(byte[]), which also uses the default, so on one device the two ends agree.
			byte[] blob = json.getBytes();
			if (blob != null && blob.length > 0) {
				// The column receives whatever mhUserInfo returns; getSavedUserInfo reads it back
				// through gmUserInfo before parsing the JSON.
				values.put("Data", AppConfig.getInstance().mhUserInfo(blob));
				int i = database.update("android_ls", values, "LSID = 1", null);
				if (i <= 0) {
					return false;
				} else {
					return true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The type selects the table and key column. 1 updates DH_CT by wID, 2 updates VD_T by id and
	 * 3 updates VD_C by id. For example, updateRate(12, 4, 2) sets rate 4 on VD_T row 12. Any
	 * other type, or an id with no row, falls through to false.
	 */
	public boolean updateRate(int id, int rate, int type) {
		ContentValues values = new ContentValues();
		switch (type) {
		case 1:
			values.put("rate", rate);
			if (database.update("DH_CT", values, "wID = " + id, null) > 0) {
				return true;
			}
			break;
		case 2:
			values.put("rate", rate);
			if (database.update("VD_T", values, "id = " + id, null) > 0) {
				return true;
			}
			break;
		case 3:
			values.put("rate", rate);
			if (database.update("VD_C", values, "id = " + id, null) > 0) {
				return true;
			}
			break;
		}

		return false;
	}

	public boolean updateScore(int id, int score) {
		ContentValues values = new ContentValues();
		values.put("Score", score);
		// Writes Score on the LetTalk row whose ID equals id. It returns true only when at least
		// one row changed.
		if (database.update("LetTalk", values, "ID = " + id, null) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Unzips the bundled raw data resource into the database file.
	 */
	public final boolean copyDatabaseFromRaw() {
		try {
			ZipInputStream zion = new ZipInputStream(HKApplication.getContext()
					.getResources().openRawResource(R.raw.data));
			while (zion.getNextEntry() != null) {
				// Each chunk of up to 1024 bytes goes through the ByteArrayOutputStream, is
				// written out and then cleared by reset, so the buffer never grows past one chunk.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] byteBuff = new byte[1024];
				int length = -1;
				FileOutputStream os = new FileOutputStream(
						HKApplication.getContext().getDatabasePath(databaseName));
				while ((length = zion.read(byteBuff)) != -1) {
					buffer.write(byteBuff, 0, length);
					os.write(buffer.toByteArray());
					buffer.reset();
				}
				os.close();
				zion.closeEntry();
			}
			zion.close();
			// Returns true once every entry is written; an IOException gives false. openDatabase
			// calls this without looking at the result.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public final void loadSentenceStress(TextAnalysis item, String stressSenPosition) {
		// The format is up to three ';'-separated lists of integers. Section 0 goes to the TAA
		// indices, 1 to the TAP indices and 2 to the KTA indices. For example, "0,5;3,4;1,2" gives
		// [0,5], [3,4] and [1,2].
		String[] temp = stressSenPosition.split(";");
		// String.split drops trailing empty parts. So "0,5;;" yields one section and only the TAA
		// indices are set, while ";3,4" keeps an empty first section that the length check skips.
		// Parts after the third are ignored.
		for (int i = 0; i < temp.length; i++) {
			if (i == 0) {
				if (temp[0].length() > 0 && temp[0] != null) {
					ArrayList<Integer> indicesTAA = new ArrayList<>();
					String[] psit = temp[0].split(",");
					for (int j = 0; j < psit.length; j++) {
						// Integer.valueOf throws NumberFormatException on a token such as " 5" or
						// "x". Callers catch only SQLException, so the exception reaches their
						// callers.
						indicesTAA.add(Integer.valueOf(psit[j]));
					}
					item.setIndicesTAA(indicesTAA);
				}
			} else if (i == 1) {
				if (temp[1].length() > 0 && temp[1] != null) {
					ArrayList<Integer> indicesTAP = new ArrayList<>();
					String[] psit = temp[1].split(",");
					for (int j = 0; j < psit.length; j++) {
						indicesTAP.add(Integer.valueOf(psit[j]));
					}
					item.setIndicesTAP(indicesTAP);
				}
			} else if (i == 2) {
				if (temp[2].length() > 0 && temp[2] != null) {
					ArrayList<Integer> indicesKTA = new ArrayList<>();
					String[] psit = temp[2].split(",");
					for (int j = 0; j < psit.length; j++) {
						indicesKTA.add(Integer.valueOf(psit[j]));
					}
					item.setIndicesKTA(indicesKTA);
				}
			}

		}
	}

	public final void loadPronunStress(TextAnalysis item, String stressPronunPosition) {
		// This uses the same three-section layout as loadSentenceStress, but the tokens are kept
		// as strings. The sections go to the pronunciation's TAA, TAP and KTA indices.
		String[] temp = stressPronunPosition.split(";");
		// Tokens are stored without parsing, so no number format is enforced. A section such as
		// "a,b" becomes ["a","b"]. Empty-section and trailing-split behaviour match
		// loadSentenceStress.
		for (int i = 0; i < temp.length; i++) {
			if (i == 0) {
				if (temp[0].length() > 0 && temp[0] != null) {
					ArrayList<String> indicesTAA = new ArrayList<>();
					String[] psit = temp[0].split(",");
					for (int j = 0; j < psit.length; j++) {
						indicesTAA.add(psit[j]);
					}
					item.setPronunciationIndicesTAA(indicesTAA);
				}
			} else if (i == 1) {
				if (temp[1].length() > 0 && temp[1] != null) {
					ArrayList<String> indicesTAP = new ArrayList<>();
					String[] psit = temp[1].split(",");
					for (int j = 0; j < psit.length; j++) {
						indicesTAP.add(psit[j]);
					}
					item.setPronunciationIndicesTAP(indicesTAP);
				}
			} else if (i == 2) {
				if (temp[2].length() > 0 && temp[2] != null) {
					ArrayList<String> indicesKTA = new ArrayList<>();
					String[] psit = temp[2].split(",");
					for (int j = 0; j < psit.length; j++) {
						indicesKTA.add(psit[j]);
					}
					item.setPronunciationIndicesKTA(indicesKTA);
				}
			}

		}
	}

	/**
	 * Words, phrases and sentences for one Sound44 VID are merged into one list. The type marks the
	 * source: 1 for DH_CT, 2 for VD_T and 3 for VD_C. These are the same codes used by
	 * getPracticeItem and by updateRate's type.
	 */
	public ArrayList<DictionaryEntry> getPracticeItems(int soundId) {
		ArrayList<DictionaryEntry> items = new ArrayList<>();
		try {
			// Resolved once so that all three queries read the meaning from the same language
			// column.
			String nativeLanguage = getLanguageColumn();
			// The inner joins drop any DH_CT row that has no DH_CT_EN or Sound44 match, so such
			// words never appear in the practice list.
			String wordQuery = String
					.format("SELECT DH_CT.*,%s as meaning,Sound44.VID as SoundID, Sound44.text as SoundName FROM DH_CT inner join DH_CT_EN on DH_CT.wID = DH_CT_EN.wID inner join Sound44 on DH_CT.VID = Sound44.VID where DH_CT.VID= %d",
							nativeLanguage, soundId);
			Cursor cursor = database.rawQuery(wordQuery, null);
			while (cursor.moveToNext()) {

				DictionaryEntry item = new DictionaryEntry();
				item.setId(cursor.getInt(cursor.getColumnIndex("wID")));
				String word = cursor.getString(cursor.getColumnIndex("w"));
				item.setDisplayText(decodeText(word));
				item.setPronunciation(decodeText(cursor
						.getString(cursor.getColumnIndex("wPrUK"))));
				// Words always get audio flag 1 and type 1. Phrases and sentences below take their
				// flag from the phAu and senAu columns.
				item.setAudioFlag(1);
				item.setType(1);
				item.setRate(cursor.getInt(cursor.getColumnIndex("rate")));
				item.setMeaning(decodeText(cursor.getString(cursor
						.getColumnIndex("meaning"))));

				String beginItem = decodeText(cursor.getString(cursor
						.getColumnIndex("beW")));

				String midItem = decodeText(cursor.getString(cursor
						.getColumnIndex("midW")));

				String lastItem = decodeText(cursor.getString(cursor
						.getColumnIndex("afW")));

				// The middle part is wrapped in the open_red_font and close_red_font strings. With
				// beW "c", midW "a" and afW "t", the word becomes c, the open string, a, the close
				// string and t.
				String markedMiddle = HKApplication.getContext().getString(R.string.open_red_font)
						+ midItem
						+ HKApplication.getContext().getString(R.string.close_red_font);
				item.setWord(beginItem + markedMiddle + lastItem);
				item.setSoundId(cursor.getInt(cursor.getColumnIndex("SoundID")));
				item.setSymbol(decodeText(cursor.getString(cursor
						.getColumnIndex("SoundName"))));

				items.add(item);
			}

			String TConversationQuery = String
					.format("select VD_T.*,%s as meaning,Sound44.VID as SoundID, Sound44.text as SoundName from VD_T inner join VD_T_EN on VD_T.id = VD_T_EN.PhrID inner join Sound44 on VD_T.VID = Sound44.VID where VD_T.VID = %d",
							nativeLanguage, soundId);
			Cursor topicCursor = database.rawQuery(TConversationQuery, null);
			while (topicCursor.moveToNext()) {
				DictionaryEntry item = new DictionaryEntry();
				item.setId(topicCursor.getInt(topicCursor
						.getColumnIndex("id")));
				String phNA = decodeText(topicCursor.getString(topicCursor
						.getColumnIndex("phNA")));

				item.setDisplayText(phNA);
				// Phrases and sentences have no pronunciation column in this mapping, so an empty
				// string is set instead of null.
				item.setPronunciation("");
				item.setAudioFlag(topicCursor.getInt(topicCursor
						.getColumnIndex("phAu")));
				item.setType(2);
				item.setRate(topicCursor.getInt(topicCursor
						.getColumnIndex("rate")));
				item.setMeaning(decodeText(topicCursor.getString(topicCursor
						.getColumnIndex("meaning"))));
				item.setSoundId(topicCursor.getInt(topicCursor
						.getColumnIndex("SoundID")));
				item.setSymbol(decodeText(topicCursor.getString(topicCursor
						.getColumnIndex("SoundName"))));
				// Phrases mark their target part with <u> and </u> in the text. These are swapped
				// for the same red-font strings used for words, so all three sources render alike.
				item.setWord(phNA.replace(
						"<u>",
						HKApplication.getContext().getString(R.string.open_red_font))
						.replace(
								"</u>",
								HKApplication.getContext().getString(
										R.string.close_red_font)));

				items.add(item);
			}

			String SentenceQuery = String
					.format("select VD_C.*,%s as meaning,Sound44.VID as SoundID, Sound44.text as SoundName from VD_C inner join VD_C_EN on VD_C.id = VD_C_EN.SenID inner join Sound44 on VD_C.VID = Sound44.VID where VD_C.VID = %d",
							nativeLanguage, soundId);
			Cursor ChatCursor = database.rawQuery(SentenceQuery, null);
			while (ChatCursor.moveToNext()) {

				DictionaryEntry item = new DictionaryEntry();
				item.setId(ChatCursor.getInt(ChatCursor
						.getColumnIndex("id")));
				String enSen = decodeText(ChatCursor.getString(ChatCursor
						.getColumnIndex("en_sen")));
				item.setDisplayText(enSen);
				item.setPronunciation("");
				item.setAudioFlag(ChatCursor.getInt(ChatCursor
						.getColumnIndex("senAu")));
				item.setType(3);

				item.setRate(ChatCursor.getInt(ChatCursor
						.getColumnIndex("rate")));
				item.setMeaning(decodeText(ChatCursor.getString(ChatCursor
						.getColumnIndex("meaning"))));
				item.setSoundId(ChatCursor.getInt(ChatCursor
						.getColumnIndex("SoundID")));
				item.setSymbol(decodeText(ChatCursor.getString(ChatCursor
						.getColumnIndex("SoundName"))));
				item.setWord(enSen.replace(
						"<u>",
						HKApplication.getContext().getString(R.string.open_red_font))
						.replace(
								"</u>",
								HKApplication.getContext().getString(
										R.string.close_red_font)));

				items.add(item);

			}
			// Shuffled only after all three sources are collected, so words, phrases and sentences
			// are mixed in random order.
			Collections.shuffle(items);
		} catch (SQLException e) {
			// If a query throws, the rows already collected are returned unshuffled.
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Open database for using, copying it from the raw resource first when
	 * it does not exist yet
	 * 
	 * @return true if the database already existed
	 */
	public boolean openDatabase() {
		if (!databaseExists()) {
			try {
				database = getWritableDatabase();
				database.close();
				copyDatabaseFromRaw();
				database = getWritableDatabase();
				// false means a fresh copy was just made; true means the file was already there.
				return false;
			} catch (Exception e) {
				// Any failure is rethrown as an Error. A catch of Exception in a caller will not
				// intercept it, so a failed first copy stops the construction of the helper.
				throw new Error("Error copying database");
			}
		} else {
			database = getWritableDatabase();
		}

		if (!database.isOpen()) {
			database.isOpen();
		}
		return true;
	}

	public boolean insertMoreApp(MoreAppEntity app) {
		ContentValues values = new ContentValues();
		values.put("des", app.getDes());
		values.put("icon", app.getIcon());
		values.put("package", app.getPkage());
		values.put("title", app.getTitle());
		// insert returns the new row id or -1, so a value above 0 means a row was added.
		if (database.insert("MA", null, values) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Decodes a text value stored in the database.
	 */
	public final String decodeText(String datap) {
		byte[] byteData = AppConfig.getInstance().gmText(datap.getBytes());
		String rawData = new String(byteData);
		return AppUtils.convertText(rawData);
	}

	public ArrayList<Phrase> getRandomWords(int topicId, int limit) {

		ArrayList<Phrase> items = new ArrayList<>();
		try {
			// A limit of -1 means all rows in random order. Any other value is appended as a SQL
			// limit: 10 gives "ORDER BY RANDOM() limit 10", and 0 gives no rows.
			String rand = limit == -1 ? "ORDER BY RANDOM()" : "ORDER BY RANDOM() limit " + limit;
			String wordQuery = String
					.format("select DH_CT.*,%s as Meaning  from DH_CT inner join DH_CT_EN on DH_CT.wID = DH_CT_EN.wID where DH_CT.VID = %d  %s",
							getLanguageColumn(), topicId, rand);
			Cursor cursor = database.rawQuery(wordQuery, null);
			while (cursor.moveToNext()) {

				Phrase phrase = new Phrase();
				phrase.setWordId(cursor.getInt(cursor.getColumnIndex("wID")));
				phrase.setSoundId(cursor.getInt(cursor.getColumnIndex("VID")));
				phrase.setGroupId(cursor.getInt(cursor.getColumnIndex("DHID")));
				phrase.setWord(decodeText(cursor.getString(cursor
						.getColumnIndex("w"))));
				phrase.setAfterPart(decodeText(cursor.getString(cursor
						.getColumnIndex("afW"))));
				phrase.setMiddlePart(decodeText(cursor.getString(cursor
						.getColumnIndex("midW"))));
				phrase.setBeforePart(decodeText(cursor.getString(cursor
						.getColumnIndex("beW"))));
				phrase.setPronunciationUk(decodeText(cursor.getString(cursor
						.getColumnIndex("wPrUK"))));
				phrase.setAudio(decodeText(cursor.getString(cursor
						.getColumnIndex("wAu"))));
				// isReco is copied as the flagged value with no decoding, like the other integer
				// columns.
				phrase.setFlagged(cursor.getInt(cursor.getColumnIndex("isReco")));
				phrase.setPronunciationUs(decodeText(cursor.getString(cursor
						.getColumnIndex("wPrUS"))));
				phrase.setMeaning(decodeText(cursor.getString(cursor
						.getColumnIndex("Meaning"))));
				items.add(phrase);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Uses the same row mapping as getRandomWords plus rate. It is filtered on both DHID and VID
	 * and returned in the table's order, not shuffled.
	 */
	public ArrayList<Phrase> getWordsByGroup(int groupId, int topicId) {

		ArrayList<Phrase> items = new ArrayList<>();
		try {
			String wordQuery = String
					.format("SELECT DH_CT.*,%s as meaning FROM DH_CT inner join DH_CT_EN on DH_CT.wID = DH_CT_EN.wID where DH_CT.DHID = %d and DH_CT.VID= %d",
							getLanguageColumn(), groupId, topicId);
			Cursor cursor = database.rawQuery(wordQuery, null);
			while (cursor.moveToNext()) {

				Phrase phrase = new Phrase();
				phrase.setWordId(cursor.getInt(cursor.getColumnIndex("wID")));
				phrase.setSoundId(cursor.getInt(cursor.getColumnIndex("VID")));
				phrase.setGroupId(cursor.getInt(cursor.getColumnIndex("DHID")));
				phrase.setWord(decodeText(cursor.getString(cursor
						.getColumnIndex("w"))));
				phrase.setMiddlePart(decodeText(cursor.getString(cursor
						.getColumnIndex("midW"))));
				phrase.setBeforePart(decodeText(cursor.getString(cursor
						.getColumnIndex("beW"))));
				phrase.setAfterPart(decodeText(cursor.getString(cursor
						.getColumnIndex("afW"))));
				phrase.setPronunciationUk(decodeText(cursor.getString(cursor
						.getColumnIndex("wPrUK"))));
				phrase.setAudio(decodeText(cursor.getString(cursor
						.getColumnIndex("wAu"))));
				phrase.setFlagged(cursor.getInt(cursor.getColumnIndex("isReco")));
				phrase.setPronunciationUs(decodeText(cursor.getString(cursor
						.getColumnIndex("wPrUS"))));
				phrase.setMeaning(decodeText(cursor.getString(cursor
						.getColumnIndex("meaning"))));
				phrase.setRate(cursor.getInt(cursor.getColumnIndex("rate")));

				items.add(phrase);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Returns the decoded n column of the first matching row of v. It returns null when no row
	 * matches or the query fails.
	 */
	public String getVNote(int id) {
		String noteId = null;

		try {
			Cursor cursor = database.rawQuery("SELECT n from v where ID = "
					+ id, null);
			if (cursor.moveToNext()) {
				noteId = decodeText(cursor.getString(0));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return noteId;
	}

	public UserInfo getUserInfoFromDb() {
		// ========================= RESTORE USER INFORMATION BEGIN===============
		UserInfo userDb = AppUtils.loadUserInfo(HKApplication.getContext());
		try {
			Cursor cursorUser = database
					.rawQuery(
							"SELECT UserID, UserName, FacebookID, FacebookMail, FacebookPhone, GoogleID, GoogleMail, Gender, ISBUY, ExternalType, OSDevice, PictureProfile,FacebookAcesToken,FullName, ModifiedDate FROM user",
							null);
			while (cursorUser.moveToNext()) {
				userDb.setUserID(cursorUser.getString(cursorUser
						.getColumnIndex("UserID")));
				// These reads use positions that follow the SELECT column order (1 for UserName
				// through 14 for ModifiedDate), so reordering that column list shifts every value.
				userDb.setUserName(cursorUser.getString(1));
				userDb.setFacebookID(cursorUser.getString(2));
				userDb.setFacebookMail(cursorUser.getString(3));
				userDb.setFacebookPhone(cursorUser.getString(4));
				userDb.setGoogleID(cursorUser.getString(5));
				userDb.setGoogleMail(cursorUser.getString(6));
				userDb.setGender(cursorUser.getInt(7));
				// Any nonzero ISBUY counts as bought; only 0 clears the flag.
				if (cursorUser.getInt(cursorUser.getColumnIndex("ISBUY")) == 0) {
					userDb.setISBUY(false);
				} else {
					userDb.setISBUY(true);
				}

				userDb.setExternalType(cursorUser.getInt(9));
				userDb.setOSDevice(cursorUser.getInt(10));
				Preferences.getInstance().getStringOrDefault(
						Preferences.profilePictureKey,
						cursorUser.getString(11));
				// A null, empty or blank Facebook mail sends the picture URL to the Google avatar,
				// otherwise to the Facebook avatar. Either way the same URL is also kept as the
				// profile picture.
				if (userDb.getFacebookMail() != null
						&& userDb.getFacebookMail().trim().length() == 0
						|| userDb.getFacebookMail() == null) {
					userDb.setAvatarGoogleURL(cursorUser.getString(11));
				} else {
					userDb.setAvatarFaceURL(cursorUser.getString(11));
				}
				userDb.setPictureProfile(cursorUser.getString(11));
				userDb.setExternalAccessToken(cursorUser.getString(12));
				userDb.setFullName(cursorUser.getString(13));
				userDb.setModifiedDate(cursorUser.getString(14));

			}
		} catch (SQLException e) {
			e.printStackTrace();
			// On failure the caller gets null rather than a partly filled object.
			userDb = null;
		}

		return userDb;

		// ============================== RESTORE USER INFORMATION END
		// ==================
	}

	/**
	 * Returns null when row LSID = 1 is missing, its blob is null or empty, or the query fails.
	 * Otherwise it parses the gmUserInfo output as JSON into a UserInfo.
	 */
	public UserInfo getSavedUserInfo() {
		UserInfo userInfo = null;
		try {
			Cursor cursor = database.rawQuery(
					"SELECT Data FROM android_ls where LSID = 1 LIMIT 1", null);
			if (cursor.moveToNext()) {
				byte[] blob = cursor.getBlob(0);
				if (blob != null && blob.length > 0) {
					byte[] btInfo = AppConfig.getInstance().gmUserInfo(blob);
					String json = new String(btInfo);
					Gson con = new Gson();
					userInfo = con.fromJson(json, UserInfo.class);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	public ArrayList<TextAnalysis> getTopicTypes(int id) {
		ArrayList<TextAnalysis> items = new ArrayList<>();
		try {
			// Columns are read by position 0 to 2, matching the order id, title, taid in this
			// SELECT.
			Cursor cursorTopicType = database.rawQuery(
					"SELECT id, title, taid FROM TA_Type_EN where taid = "
							+ id, null);
			while (cursorTopicType.moveToNext()) {

				TextAnalysis item = new TextAnalysis();
				item.setId(cursorTopicType.getInt(0));
				String title = decodeText(cursorTopicType.getString(1));
				item.setText(title);
				item.setTypeId(cursorTopicType.getInt(2));
				items.add(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	public ArrayList<TextAnalysis> getSentences(int topictypId) {
		ArrayList<TextAnalysis> items = new ArrayList<>();
		try {
			String nativeLanguage = getLanguageColumn();
			// topictypId is concatenated onto the template before formatting, so String.format
			// only fills %s with the language column. The left join keeps sentences that have no
			// TA_C_EN row.
			String TASenQuery = String
					.format("select TA_C.*,%s as senMean from TA_C left join TA_C_EN on TA_C.id = TA_C_EN.RSid Where TA_C.idType =  "
									+ topictypId, nativeLanguage);
			Cursor cursorSenQuery = database.rawQuery(TASenQuery, null);
			while (cursorSenQuery.moveToNext()) {

				TextAnalysis item = new TextAnalysis();
				item.setId(cursorSenQuery.getInt(cursorSenQuery
						.getColumnIndex("id")));
				String name = decodeText(cursorSenQuery.getString(cursorSenQuery
						.getColumnIndex("sen_name")));

				item.setText(name);
				item.setPronunciation(decodeText(cursorSenQuery
						.getString(cursorSenQuery.getColumnIndex("sen_pronun"))));
				item.setTypeId(cursorSenQuery.getInt(cursorSenQuery
						.getColumnIndex("idType")));
				item.setSentence(true);
				// Syllables are read from sen_name as well, so for sentences the text and the
				// syllables hold the same decoded string.
				String syllables = decodeText(cursorSenQuery
						.getString(cursorSenQuery.getColumnIndex("sen_name")));
				item.setSyllables(syllables);
				String SenStress = decodeText(cursorSenQuery
						.getString(cursorSenQuery
								.getColumnIndex("stressSenPosition")));
				// stressSenPosition fills the integer index lists and stressPronunPosition fills
				// the string lists, using the three-section format parsed by the two load methods.
				loadSentenceStress(item, SenStress);
				String pronunStress = decodeText(cursorSenQuery
						.getString(cursorSenQuery
								.getColumnIndex("stressPronunPosition")));
				loadPronunStress(item, pronunStress);
				item.setMeaning(decodeText(cursorSenQuery
						.getString(cursorSenQuery.getColumnIndex("senMean"))));

				items.add(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	public ArrayList<TextAnalysis> getTermsByType(int id) {
		ArrayList<TextAnalysis> items = new ArrayList<>();
		try {
			String nativeLanguage = getLanguageColumn();
			// Same pattern as getSentences but over TA_T. The id is concatenated into the
			// template, and the left join keeps terms that have no TA_T_EN row.
			String TAWordQuery = String
					.format("select TA_T.*,%s as exMean from TA_T left join TA_T_EN on TA_T.id = TA_T_EN.ERid Where TA_T.idType = "
							+ id, nativeLanguage);
			Cursor cursorWordQuery = database.rawQuery(TAWordQuery, null);
			while (cursorWordQuery.moveToNext()) {

				TextAnalysis item = new TextAnalysis();
				item.setId(cursorWordQuery.getInt(cursorWordQuery
						.getColumnIndex("id")));
				item.setTypeId(cursorWordQuery.getInt(cursorWordQuery
						.getColumnIndex("idType")));
				item.setText(decodeText(cursorWordQuery.getString(cursorWordQuery
						.getColumnIndex("word"))));
				item.setPronunciation(decodeText(cursorWordQuery
						.getString(cursorWordQuery.getColumnIndex("w_pronun"))));
				item.setSyllables(decodeText(cursorWordQuery
						.getString(cursorWordQuery.getColumnIndex("w_splited"))));
				item.setWordType(decodeText(cursorWordQuery
						.getString(cursorWordQuery.getColumnIndex("type"))));
				item.setStressPosition(cursorWordQuery.getInt(cursorWordQuery
						.getColumnIndex("stress_position")));
				item.setSentence(false);
				// Words store their stress list in stressWordPosition, and it is parsed with
				// loadSentenceStress because words and sentences share the three-section integer
				// format.
				String SenStress = decodeText(cursorWordQuery
						.getString(cursorWordQuery
								.getColumnIndex("stressWordPosition")));
				loadSentenceStress(item, SenStress);
				String pronunStress = decodeText(cursorWordQuery
						.getString(cursorWordQuery
								.getColumnIndex("stressPronunPosition")));
				loadPronunStress(item, pronunStress);
				items.add(item);

				// The meaning is set after the item is added, which still reaches the listed
				// object because the same reference is stored.
				item.setMeaning(decodeText(cursorWordQuery
						.getString(cursorWordQuery.getColumnIndex("exMean"))));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	public ArrayList<Suggestion> getConversationItems(int vid) {
		ArrayList<Suggestion> items = new ArrayList<>();
		try {
			String nativeLanguage = getLanguageColumn();
			// Joins only VD_C_EN, without Sound44. Rows lacking a translation row are dropped by
			// the inner join, and the audio flag comes from senAu.
			String TASenQuery = String
					.format("select VD_C.*,%s as meaning from VD_C inner join VD_C_EN on VD_C.id = VD_C_EN.SenID where VD_C.VID = %d",
							nativeLanguage, vid);
			Cursor cursorSenQuery = database.rawQuery(TASenQuery, null);
			while (cursorSenQuery.moveToNext()) {

				Suggestion item = new Suggestion();
				item.setId(cursorSenQuery.getInt(cursorSenQuery
						.getColumnIndex("id")));
				String en_sen = decodeText(cursorSenQuery.getString(cursorSenQuery
						.getColumnIndex("en_sen")));

				item.setText(en_sen);
				item.setAudioFlag(cursorSenQuery.getInt(cursorSenQuery
						.getColumnIndex("senAu")));
				item.setMeaning(decodeText(cursorSenQuery.getString(cursorSenQuery
						.getColumnIndex("meaning"))));

				items.add(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	public Language getTaEntry(int id) {
		Language language = null;
		try {
			// Reads SELECT * by position, so id, title and content depend on the column order of
			// TA_EN as stored in the bundled file.
			Cursor cursor = database.rawQuery("SELECT * FROM TA_EN where id = "
					+ id, null);
			if (cursor.moveToNext()) {

				language = new Language();
				language.setId(cursor.getInt(0));
				language.setTitle(decodeText(cursor.getString(1)));
				language.setContent(decodeText(cursor.getString(2)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return language;
	}

	public int getVoiceRecord(int id) {
		// Stays -1 when no Sound44 row has this VID. If several rows match, the last VoRe read is
		// returned.
		int record = -1;
		try {
			Cursor vcCursor = database.rawQuery(
					"select VoRe from sound44 where VID =" + id, null);
			while (vcCursor.moveToNext()) {
				record = vcCursor.getInt(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return record;
	}

	public Candidate getSoundInfo(int id) {
		// Always returns a Candidate: when nothing matches it stays empty. The second catch also
		// takes exceptions thrown by decodeText, so a null column yields a partly filled object
		// rather than a crash.
		Candidate item = new Candidate();
		try {
			Cursor libCursor = database
					.rawQuery(
							"SELECT VID, text, VoAu, Introen ,img,VoRe FROM Sound44 WHERE VID = "
									+ id, null);
			if (libCursor.moveToNext()) {

				item.setSoundId(libCursor.getInt(0));
				String text = decodeText(libCursor.getString(1));
				item.setSymbol(text);
				String vau = decodeText(libCursor.getString(2));
				item.setAudio(vau);
				item.setDescription(decodeText(libCursor.getString(3)));
				item.setImage(decodeText(libCursor.getString(4)));
				// The VoRe column is stored as the related sound id.
				item.setRelatedSoundId(libCursor.getInt(5));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	public ArrayList<Suggestion> getPhraseItems(int vid) {
		ArrayList<Suggestion> items = new ArrayList<>();
		try {
			String nativeLanguage = getLanguageColumn();
			// The phrase counterpart of getConversationItems: it reads VD_T through VD_T_EN and
			// takes the audio flag from phAu.
			String TASenQuery = String
					.format("select VD_T.*,%s as meaning from VD_T inner join VD_T_EN on VD_T.id = VD_T_EN.PhrID where VD_T.VID = %d",
							nativeLanguage, vid);
			Cursor cursorSenQuery = database.rawQuery(TASenQuery, null);
			while (cursorSenQuery.moveToNext()) {

				Suggestion item = new Suggestion();
				item.setId(cursorSenQuery.getInt(cursorSenQuery
						.getColumnIndex("id")));
				String phNA = decodeText(cursorSenQuery.getString(cursorSenQuery
						.getColumnIndex("phNA")));

				item.setText(phNA);
				item.setAudioFlag(cursorSenQuery.getInt(cursorSenQuery
						.getColumnIndex("phAu")));
				item.setMeaning(decodeText(cursorSenQuery.getString(cursorSenQuery
						.getColumnIndex("meaning"))));

				items.add(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	public ArrayList<Phrase> getSsPairs(int vid) {
		ArrayList<Phrase> items = new ArrayList<>();
		try {
			String nativeLanguage = getLanguageColumn();
			// mean1 is the joined SS_EN row whose CWid equals SS.id. mean2 comes from a subquery
			// on the SS_EN row at SS.id plus 145, so pair 3 takes its second meaning from CWid
			// 148.
			String SSCursorQuery = String
					.format("select SS.*, %s as mean1 ,(select %s from SS_EN where SS_EN.CWid = SS.id + 145 Limit 1) as mean2 from SS inner join SS_EN on SS.id = SS_EN.CWid where SS.VID = %d",
							nativeLanguage, nativeLanguage, vid);

			Cursor SSCursor = database.rawQuery(SSCursorQuery, null);
			// Each SS row adds two Phrase objects back to back, so the list is twice the row count
			// and items 2k and 2k+1 form one pair.
			while (SSCursor.moveToNext()) {
				Phrase wordfirst = new Phrase();
				Phrase wordsecond = new Phrase();

				String l = decodeText(SSCursor.getString(SSCursor
						.getColumnIndex("w1NA")));
				wordfirst.setWord(l);
				wordfirst.setPronunciationUk(decodeText(SSCursor.getString(SSCursor
						.getColumnIndex("w1Pr"))));

				String v = decodeText(SSCursor.getString(SSCursor
						.getColumnIndex("w2NA")));
				wordsecond.setWord(v);
				wordsecond.setPronunciationUk(decodeText(SSCursor.getString(SSCursor
						.getColumnIndex("w2Pr"))));

				// meanings in the selected language
				wordfirst.setMeaning(decodeText(SSCursor.getString(SSCursor
						.getColumnIndex("mean1"))));
				wordsecond.setMeaning(decodeText(SSCursor.getString(SSCursor
						.getColumnIndex("mean2"))));

				items.add(wordfirst);
				items.add(wordsecond);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Splits on single spaces, so "a b c" gives 3. An empty string gives 1, two adjacent spaces
	 * add an empty part ("a  b" gives 3), and trailing spaces are dropped by split.
	 */
	public final int countWords(String text) {
		String[] words = text.split(" ");
		return words.length;
	}

	public ArrayList<MoreAppEntity> getMoreApps() {
		ArrayList<MoreAppEntity> items = new ArrayList<>();
		try {
			// MA columns are read without decodeText, matching insertMoreApp, which stores them as
			// given.
			Cursor cursor = database.rawQuery("select * from ma", null);
			while (cursor.moveToNext()) {
				MoreAppEntity ma = new MoreAppEntity();
				ma.setDes(cursor.getString(cursor.getColumnIndex("des")));
				ma.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				ma.setPkage(cursor.getString(cursor.getColumnIndex("package")));
				ma.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				items.add(ma);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	public Region getLetTalk(int id) {
		// There is no try block here, so an SQLException reaches the caller. The method returns
		// null when no row matches.
		Cursor cursor = database.rawQuery(
				"select * from LetTalk where id = " + id + " limit 1", null);
		Region item = null;
		if (cursor.moveToNext()) {
			int rowId = cursor.getInt(cursor.getColumnIndex("ID"));
			int itemId = cursor.getInt(cursor.getColumnIndex("WID"));
			String word = decodeText(cursor.getString(cursor.getColumnIndex("Word")));
			int score = cursor.getInt(cursor.getColumnIndex("Score"));
			int skip = cursor.getInt(cursor.getColumnIndex("Skip"));
			int type = cursor.getInt(cursor.getColumnIndex("Type"));
			int isAdded = cursor.getInt(cursor.getColumnIndex("ISAdded"));

			// Values are passed in the order ID, WID, Word, Score, Skip, Type, ISAdded. Only Word
			// is decoded; the rest are raw integers.
			item = new Region(rowId, itemId, word, score, skip, type,
					isAdded);

		}

		return item;
	}

	public ArrayList<Tag> getDhEntries(int vid) {
		ArrayList<Tag> items = new ArrayList<>();

		try {
			// Returns each DH row for this VID as a Tag holding its id and decoded text.
			Cursor cursor = database.rawQuery(
					"SELECT id, text FROM DH WHERE VID = " + vid, null);
			while (cursor.moveToNext()) {

				Tag dh = new Tag();
				dh.setId(cursor.getInt(0));
				String name = decodeText(cursor.getString(1));
				dh.setName(name);
				items.add(dh);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return items;

	}

	/**
	 * Returns null when type is not 1, 2 or 3, or when no row matches practiceId in that
	 * source's table.
	 */
	public DictionaryEntry getPracticeItem(int practiceId, int type) {
		DictionaryEntry item = null;
		try {
			String nativeLanguage = getLanguageColumn();
			if (type == 1) {

				// Filtered on DH_CT.wID, the same key updateRate uses for type 1, so ids taken
				// from getPracticeItems can be looked up again here. The row mapping mirrors the
				// word branch of getPracticeItems and must be kept in step with it.
				String wordQuery = String
						.format("SELECT DH_CT.*,%s as meaning,Sound44.VID as SoundID, Sound44.text as SoundName  FROM DH_CT inner join DH_CT_EN on DH_CT.wID = DH_CT_EN.wID inner join Sound44 on DH_CT.VID = Sound44.VID where DH_CT.wID= %d",
								nativeLanguage, practiceId);
				Cursor cursor = database.rawQuery(wordQuery, null);
				if (cursor.moveToNext()) {

					item = new DictionaryEntry();
					item.setId(cursor.getInt(cursor
							.getColumnIndex("wID")));
					String word = cursor.getString(cursor.getColumnIndex("w"));
					item.setDisplayText(decodeText(word));
					item.setPronunciation(decodeText(cursor.getString(cursor
							.getColumnIndex("wPrUK"))));
					item.setAudioFlag(1);
					// 1: word
					item.setType(1);
					item.setRate(cursor.getInt(cursor
							.getColumnIndex("rate")));
					item.setMeaning(decodeText(cursor.getString(cursor
							.getColumnIndex("meaning"))));

					String beginItem = decodeText(cursor.getString(cursor
							.getColumnIndex("beW")));

					String midItem = decodeText(cursor.getString(cursor
							.getColumnIndex("midW")));

					String lastItem = decodeText(cursor.getString(cursor
							.getColumnIndex("afW")));

					String markedMiddle = HKApplication.getContext().getString(R.string.open_red_font)
							+ midItem
							+ HKApplication.getContext().getString(R.string.close_red_font);
					item.setWord(beginItem + markedMiddle + lastItem);
					item.setSoundId(cursor.getInt(cursor
							.getColumnIndex("SoundID")));
					item.setSymbol(decodeText(cursor.getString(cursor
							.getColumnIndex("SoundName"))));
				}

			} else if (type == 2) {

				// Filtered on VD_T.id, the key updateRate uses for type 2. The <u> markup is
				// replaced exactly as in getPracticeItems.
				String TConversationQuery = String
						.format("select VD_T.*,%s as meaning,Sound44.VID as SoundID, Sound44.text as SoundName from VD_T inner join VD_T_EN on VD_T.id = VD_T_EN.PhrID inner join Sound44 on VD_T.VID = Sound44.VID  where VD_T.id = %d",
								nativeLanguage, practiceId);
				Cursor topicCursor = database.rawQuery(TConversationQuery, null);
				if (topicCursor.moveToNext()) {

					item = new DictionaryEntry();
					item.setId(topicCursor.getInt((topicCursor
							.getColumnIndex("id"))));
					String phNA = decodeText(topicCursor.getString(topicCursor
							.getColumnIndex("phNA")));

					item.setDisplayText(phNA);
					item.setPronunciation("");
					item.setAudioFlag(topicCursor.getInt(topicCursor
							.getColumnIndex("phAu")));
					// 2: phrase
					item.setType(2);

					item.setRate(topicCursor.getInt(topicCursor
							.getColumnIndex("rate")));
					item.setMeaning(decodeText(topicCursor.getString(topicCursor
							.getColumnIndex("meaning"))));
					item.setSoundId(topicCursor.getInt(topicCursor
							.getColumnIndex("SoundID")));
					item.setSymbol(decodeText(topicCursor
							.getString(topicCursor.getColumnIndex("SoundName"))));
					item.setWord(phNA.replace(
							"<u>",
							HKApplication.getContext().getString(
									R.string.open_red_font))
							.replace(
									"</u>",
									HKApplication.getContext().getString(
											R.string.close_red_font)));
				}

			} else if (type == 3) {
				// Filtered on VD_C.id, the key updateRate uses for type 3.
				String SenTenceQuery = String
						.format("select VD_C.*,%s as meaning,Sound44.VID as SoundID, Sound44.text as SoundName from VD_C inner join VD_C_EN on VD_C.id = VD_C_EN.SenID inner join Sound44 on VD_C.VID = Sound44.VID  where VD_C.id = %d",
								nativeLanguage, practiceId);
				Cursor ChatCursor = database.rawQuery(SenTenceQuery, null);
				if (ChatCursor.moveToNext()) {

					item = new DictionaryEntry();
					item.setId(ChatCursor.getInt(ChatCursor
							.getColumnIndex("id")));
					String enSen = decodeText(ChatCursor.getString(ChatCursor
							.getColumnIndex("en_sen")));
					item.setDisplayText(enSen);
					item.setPronunciation("");
					item.setAudioFlag(ChatCursor.getInt(ChatCursor
							.getColumnIndex("senAu")));
					// 3: sentence
					item.setType(3);

					item.setRate(ChatCursor.getInt(ChatCursor
							.getColumnIndex("rate")));
					item.setMeaning(decodeText(ChatCursor.getString(ChatCursor
							.getColumnIndex("meaning"))));
					item.setSoundId(ChatCursor.getInt(ChatCursor
							.getColumnIndex("SoundID")));
					item.setSymbol(decodeText(ChatCursor
							.getString(ChatCursor.getColumnIndex("SoundName"))));
					item.setWord(enSen.replace(
							"<u>",
							HKApplication.getContext().getString(
									R.string.open_red_font)).replace(
							"</u>",
							HKApplication.getContext()
									.getString(R.string.close_red_font)));
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}

	public ArrayList<Record> getDiffWords(int topicId, int limit) {
		ArrayList<Record> items = new ArrayList<Record>();

		try {
			// Same limit rule as getRandomWords: -1 returns every DiffWord row for the topic in
			// random order, and any other value caps the count.
			String rand = limit == -1 ? "order by random()" : "order by random() limit " + limit;
			String diffCursorQuery = String.format("SELECT * FROM DiffWord WHERE VID ="
					+ topicId + " %s", rand);

			Cursor DiffCursor = database.rawQuery(diffCursorQuery, null);
			while (DiffCursor.moveToNext()) {

				Record item = new Record();
				String w1NA = decodeText(DiffCursor.getString(DiffCursor
						.getColumnIndex("w1NA")));
				item.setFirstWord(w1NA);
				String w2NA = decodeText(DiffCursor.getString(DiffCursor
						.getColumnIndex("w2NA")));

				item.setSecondWord(w2NA);
				String w3NA = decodeText(DiffCursor.getString(DiffCursor
						.getColumnIndex("w3NA")));

				item.setThirdWord(w3NA);

				String w4NA = decodeText(DiffCursor.getString(DiffCursor
						.getColumnIndex("w4NA")));

				item.setFourthWord(w4NA);

				// AnC is kept as a raw integer answer value. VoC and VoR are decoded strings
				// stored as the correct sound and the other sound.
				int anC = DiffCursor.getInt(DiffCursor
						.getColumnIndex("AnC"));

				item.setAnswer(anC);

				String vol = decodeText(DiffCursor.getString(DiffCursor
						.getColumnIndex("VoC")));

				item.setCorrectSound(vol);

				String vor = decodeText(DiffCursor.getString(DiffCursor
						.getColumnIndex("VoR")));

				item.setOtherSound(vor);

				items.add(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	public ArrayList<Article> getSsWords(int topicId, int limit) {
		ArrayList<Article> items = new ArrayList<>();
		try {
			String nativeLanguage = getLanguageColumn();
			String rand = limit == -1 ? "order by random()" : "order by random() limit " + limit;
			// Combines getSsPairs' meaning lookup, including the offset of 145 for mean2, with the
			// random order and limit rule of getRandomWords. It produces one Article per SS row.
			String SSCursorQuery = String
					.format("select SS.*, %s as mean1 ,(select %s from SS_EN where SS_EN.CWid = SS.id + 145 Limit 1) as mean2 from SS inner join SS_EN on SS.id = SS_EN.CWid where SS.VID = %d %s",
							nativeLanguage, nativeLanguage, topicId, rand);

			Cursor SSCursor = database.rawQuery(SSCursorQuery, null);
			while (SSCursor.moveToNext()) {
				Article item = new Article();
				item.setId(SSCursor.getInt(SSCursor.getColumnIndex("id")));
				String l = decodeText(SSCursor.getString(SSCursor
						.getColumnIndex("w1NA")));
				item.setFirstWord(l);
				item.setFirstPronunciation(decodeText(SSCursor.getString(SSCursor
						.getColumnIndex("w1Pr"))));

				String v = decodeText(SSCursor.getString(SSCursor
						.getColumnIndex("w2NA")));
				item.setSecondWord(v);
				item.setSecondPronunciation(decodeText(SSCursor.getString(SSCursor
						.getColumnIndex("w2Pr"))));

				// meanings in the selected language
				item.setFirstMeaning(decodeText(SSCursor.getString(SSCursor
						.getColumnIndex("mean1"))));
				item.setSecondMeaning(decodeText(SSCursor.getString(SSCursor
						.getColumnIndex("mean2"))));
				items.add(item);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	public int countDhByVid(int topicId) {
		int dhCount = 0;
		Cursor DhCursor = null;
		try {
			String countQuery = "SELECT count(*) FROM DH_CT WHERE VID = "
					+ topicId;
			// Returns 0 when the query fails; otherwise it returns the count. A count query always
			// yields one row.
			DhCursor = database.rawQuery(countQuery, null);
			if (DhCursor.moveToFirst()) {
				dhCount = DhCursor.getInt(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dhCount;
	}

	public int countDiffByVid(int topicId) {
		int diffCount = 0;
		Cursor cursor = null;
		try {
			String countQuery = "SELECT count(*) FROM diffword WHERE VID = "
					+ topicId;
			// Same counting pattern over diffword; the table name is case-insensitive in SQLite.
			cursor = database.rawQuery(countQuery, null);
			if (cursor.moveToFirst()) {
				diffCount = cursor.getInt(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return diffCount;
	}

	public int countSsByVid(int topicId) {
		int ssCount = 0;
		try {
			// Counts SS rows for the topic and returns 0 on failure.
			String countQuery = "SELECT count(*) FROM ss WHERE VID = " + topicId;
			Cursor cursor = database.rawQuery(countQuery, null);
			if (cursor.moveToFirst()) {
				ssCount = cursor.getInt(0);
			}
		} catch (SQLException e) {
			System.out.println("Creat data fail");
			e.printStackTrace();
		}
		return ssCount;
	}

	/**
	 * Returns the name of the meaning column for the selected language.
	 */
	public final String getLanguageColumn() {
		// Maps the stored language id to the name of a meaning column in the *_EN tables, and the
		// result is placed into SQL as a column identifier. Ids 5, 17, 18 and 19 share spain and
		// ids 7 and 16 share hongkong; any id outside 1 to 19 gives other. The starting hongkong
		// value is always replaced by the switch.
		Preferences pre = Preferences.getInstance();
		int languageId = pre.getInt(Preferences.languageIdKey);
		String nativeLanguage = "hongkong";
		switch (languageId) {
		case 2:
			nativeLanguage = "brazin";
			break;
		case 1:
			nativeLanguage = "india";
			break;
		case 3:
			nativeLanguage = "korean";
			break;
		case 12:
			nativeLanguage = "turkey";
			break;
		case 4:
			nativeLanguage = "japan";
			break;
		case 5:
		case 17:
		case 18:
		case 19:
			nativeLanguage = "spain";
			break;
		case 6:
			nativeLanguage = "indonexia";
			break;
		case 7:
		case 16:
			nativeLanguage = "hongkong";
			break;
		case 8:
			nativeLanguage = "egypt";
			break;
		case 9:
			nativeLanguage = "pakinstan";
			break;
		case 10:
			nativeLanguage = "french";
			break;
		case 11:
			nativeLanguage = "russia";
			break;
		case 13:
			nativeLanguage = "gemany";
			break;
		case 14:
			nativeLanguage = "iran";
			break;
		case 15:
			nativeLanguage = "thailand";
			break;
		default:
			nativeLanguage = "other";
			break;
		}
		return nativeLanguage;
	}

	public ArrayList<TextAnalysis> getAllTerms() {
		ArrayList<TextAnalysis> items = new ArrayList<>();
		try {
			String nativeLanguage = getLanguageColumn();
			// Loads every TA_T term with no type filter. Unlike getTermsByType, no stress lists
			// are loaded here.
			String TAWordQuery = String
					.format("select TA_T.*,%s as exMean from TA_T left join TA_T_EN on TA_T.id = TA_T_EN.ERid ",
							nativeLanguage);
			Cursor cursorWordQuery = database.rawQuery(TAWordQuery, null);
			while (cursorWordQuery.moveToNext()) {

				TextAnalysis item = new TextAnalysis();
				item.setId(cursorWordQuery.getInt(cursorWordQuery
						.getColumnIndex("id")));
				item.setTypeId(cursorWordQuery.getInt(cursorWordQuery
						.getColumnIndex("idType")));
				item.setText(decodeText(cursorWordQuery
						.getString(cursorWordQuery.getColumnIndex("word"))));
				item.setPronunciation(decodeText(cursorWordQuery
						.getString(cursorWordQuery.getColumnIndex("w_pronun"))));
				item.setSyllables(decodeText(cursorWordQuery
						.getString(cursorWordQuery.getColumnIndex("w_splited"))));
				item.setWordType(decodeText(cursorWordQuery
						.getString(cursorWordQuery.getColumnIndex("type"))));
				item.setStressPosition(cursorWordQuery.getInt(cursorWordQuery
						.getColumnIndex("stress_position")));
				// The syllable count is the number of space-separated parts in the decoded w_splited
				// text, via countWords.
				item.setSyllableCount(countWords(item.getSyllables()));
				item.setMeaning(decodeText(cursorWordQuery
						.getString(cursorWordQuery.getColumnIndex("exMean"))));
				items.add(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Delete all record from one table
	 */
	public int deleteFromTable(String table) {
		int count = 0;
		try {
			database.beginTransaction();
			count = database.delete(table, null, null);
			if (count >= 0) {
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// the transaction is ended in finally
		} finally {
			database.endTransaction();
		}

		return count;
	}

	public boolean isLoggedIn() {
		// A null handle gives false without a query.
		if (database != null) {
			try {
				Cursor cursor = database
						.rawQuery(
								"SELECT Data FROM android_ls where LSID = 1 LIMIT 1",
								null);
				if (cursor.moveToNext()) {
					byte[] blob = cursor.getBlob(0);

					if (blob != null && blob.length > 0) {
						AppConfig.getInstance().gmUserInfo(blob);
						String json = new String(blob);
						Gson con = new Gson();
						UserInfo userInfo = con.fromJson(json, UserInfo.class);
						// True only when the parsed user exists, is signed in and has a UserID and
						// a UserName that are not blank. A missing row, an empty blob or an
						// SQLException all end in false.
						if (userInfo != null && userInfo.isSignedIn()
								&& userInfo.getUserID() != null
								&& userInfo.getUserID().trim().length() > 0
								&& userInfo.getUserName() != null
								&& userInfo.getUserName().trim().length() > 0) {
							return true;
						} else {
							return false;
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				Log.w("Splash", "Kiểm tra login bị lỗi");
			}
		}
		return false;
	}
}
