/*
 * Keeps the app's shared SQLite database and key-value settings in static fields and offers
 * helpers to read and write both. _process_globals must first create _sql1 and _map_settings, then
 * _initialisieren loads Settings.txt from the internal folder and opens or creates primavista.db.
 * When the database is new, it builds the Books and Melodys tables, fills them from the asset text
 * files and copies the asset images. Query helpers return book IDs, melody numbers and play codes.
 * The setting getters turn stored strings into ints and fall back to defaults when a value is
 * zero.
 */
package eu.garrilia.primavista;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.streams.File;

import b4a.example.dateutils;

public class modg {
private static modg mostCurrent = new modg();
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");
}
public anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4a.sql.SQL _sql1 = null;
public static String _s_dbfile = "";
public static anywheresoftware.b4a.objects.collections.Map _map_settings = null;
/**
 * Record of three ints; Initialize sets the flag and zeroes every number.
 */
public static class _takttyp{
public boolean IsInitialized;
public int WerkNr;
public int VarNr;
public int TaktNr;
public void Initialize() {
IsInitialized = true;
WerkNr = 0;
VarNr = 0;
TaktNr = 0;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
public static eu.garrilia.primavista.modg._takttyp[] _t_takt = null;
public dateutils _dateutils = null;
public eu.garrilia.primavista.main _main = null;
public eu.garrilia.primavista.starter _starter = null;
public eu.garrilia.primavista.frmrec _frmrec = null;
public eu.garrilia.primavista.frmbook _frmbook = null;
public eu.garrilia.primavista.frmmelody _frmmelody = null;
public eu.garrilia.primavista.frmsettings _frmsettings = null;
public eu.garrilia.primavista.frmplay _frmplay = null;
public eu.garrilia.primavista.main_alt _main_alt = null;
/**
 * Only _initdatabase calls this, and only when the database file did not exist yet; the Solved
 * columns are later filled with 0 by the insert helpers.
 */
public static String  _createdatabase(BA ba) throws Exception{
_sql1.ExecNonQuery("CREATE TABLE Books(ID INTEGER PRIMARY KEY NOT NULL, Level INTEGER, Solved INTEGER)");
_sql1.ExecNonQuery("CREATE TABLE Melodys(BookID INTEGER, Nr INTEGER, Code TEXT, Solved INTEGER)");
return "";
}
public static String  _createstandardfiles(BA ba) throws Exception{
String _directory = "";
anywheresoftware.b4a.objects.collections.List _files = null;
int _n = 0;
String _file = "";
_directory = "";
_directory = File.getDirInternal();
_files = new anywheresoftware.b4a.objects.collections.List();
_files = File.ListFiles(File.getDirAssets());
// Text files from the assets go into the database, images are copied to the internal folder
{
final int step6 = 1;
// With no asset files the limit is -1, so the loop body never runs.
final int limit6 = (int) (_files.getSize()-1);
_n = (int) (0) ;
for (;_n <= limit6 ;_n = _n + step6 ) {
_file = "";
_file = BA.ObjectToString(_files.Get(_n));
// Files with any other extension are skipped.
if (_file.endsWith(".txt")) { 
_inserttodb(ba,File.getDirAssets(),_file);
 }else if(_file.endsWith(".jpg")) { 
File.Copy(File.getDirAssets(),_file,_directory,_file);
 };
 }
};
return "";
}
/**
 * Returns the ID of every Books row in query order, or an empty list when the table has no rows.
 */
public static anywheresoftware.b4a.objects.collections.List  _getbooks(BA ba) throws Exception{
anywheresoftware.b4a.objects.collections.List _retour = null;
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _results = null;
_retour = new anywheresoftware.b4a.objects.collections.List();
_retour.Initialize();
_results = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_results.setObject(_sql1.ExecQuery("SELECT * FROM Books"));
while (_results.NextRow()) {
_retour.Add((Object)(_results.GetInt("ID")));
 }
;
_results.Close();
return _retour;
}
/**
 * ExecQuerySingleResult gives null when the query finds no row, which is mapped to 0 here;
 * otherwise the text is converted, so "12" yields 12.
 */
public static int  _getdbint(BA ba,String _query) throws Exception{
String _result = "";
_result = "";
_result = _sql1.ExecQuerySingleResult(_query);
if (_result== null) { 
return (int) (0);};
return (int) (BA.ObjectToNumber(_result));
}
public static String  _getdbstring(BA ba,String _query) throws Exception{
String _result = "";
_result = "";
_result = _sql1.ExecQuerySingleResult(_query);
if (_result== null) { 
return "";};
return _result;
}
public static int  _getinstrument(BA ba) throws Exception{
return _getsettingint(ba,"Instrument");
}
/**
 * Zero covers a missing setting, an empty one and a stored "0"; all of them give 60.
 */
public static int  _getmetrum(BA ba) throws Exception{
int _mtr = 0;
_mtr = 0;
_mtr = _getsettingint(ba,"Metrum");
if (_mtr==0) { 
_mtr = (int) (60);};
return _mtr;
}
/**
 * Lists the Nr of every melody of one book, with the book ID written into the SQL text as a
 * number.
 */
public static anywheresoftware.b4a.objects.collections.List  _getnoten(BA ba,int _bookid) throws Exception{
anywheresoftware.b4a.objects.collections.List _retour = null;
anywheresoftware.b4a.sql.SQL.ResultSetWrapper _results = null;
_retour = new anywheresoftware.b4a.objects.collections.List();
_retour.Initialize();
_results = new anywheresoftware.b4a.sql.SQL.ResultSetWrapper();
_results.setObject(_sql1.ExecQuery("SELECT * FROM Melodys WHERE [BookID]=" + BA.NumberToString(_bookid)));
while (_results.NextRow()) {
_retour.Add((Object)(_results.GetInt("Nr")));
 }
;
_results.Close();
return _retour;
}
public static String  _getplaycode(BA ba,int _bookid,int _melodynr) throws Exception{
return _getdbstring(ba,"SELECT [Code] FROM Melodys WHERE [BookID] = " + BA.NumberToString(_bookid) + " AND [Nr] = " + BA.NumberToString(_melodynr));
}
/**
 * Reads lazily: if the map was never initialized, the settings file is loaded first.
 */
public static String  _getsetting(BA ba,String _name) throws Exception{
String _retour = "";
if (_map_settings.IsInitialized()==Common.False) { 
_startsettings(ba);};
_retour = "";
// A missing key gives null, which ObjectToString turns into the text "null", so the check below
// also turns a stored literal "null" into "".
_retour = BA.ObjectToString(_map_settings.Get((Object)(_name)));
if ((_retour).equals("null")) { 
_retour = "";};
return _retour;
}
public static int  _getsettingint(BA ba,String _name) throws Exception{
String _retour = "";
_retour = "";
_retour = _getsetting(ba,_name);
if ((_retour).equals("null")) { 
return (int) (0);
 }else if((_retour).equals("")) { 
return (int) (0);
 }else {
// Parsed as a double and truncated, so "72.9" gives 72; text that is not numeric throws
// NumberFormatException.
return (int) (Double.parseDouble(_retour));
 }
}
/**
 * A tuning of zero or an unset tuning defaults to 440.
 */
public static int  _getstimmung(BA ba) throws Exception{
int _refa = 0;
_refa = 0;
_refa = _getsettingint(ba,"Stimmung");
if (_refa==0) { 
_refa = (int) (440);};
return _refa;
}
public static int  _gettransponieren(BA ba) throws Exception{
return _getsettingint(ba,"Transponieren");
}
/**
 * Returns true when the database file already existed; otherwise SQL.Initialize is told to create
 * it and the tables are built.
 */
public static boolean  _initdatabase(BA ba,String _dbfile) throws Exception{
boolean _db_exists = false;
_db_exists = Common.True;
if (File.Exists(File.getDirInternal(),_dbfile)) { 
_sql1.Initialize(File.getDirInternal(),_dbfile,Common.False);}
else {
_sql1.Initialize(File.getDirInternal(),_dbfile,Common.True);
_db_exists = Common.False;
_createdatabase(ba);
 };
_s_dbfile = _dbfile;
return _db_exists;
}
public static String  _initialisieren(BA ba) throws Exception{
_startsettings(ba);
// A freshly created database is filled from the asset files
if (_initdatabase(ba,"primavista.db")==Common.False) { 
_createstandardfiles(ba);};
return "";
}
public static String  _insertbook(BA ba,int _id,int _level) throws Exception{
_sql1.ExecNonQuery2("INSERT INTO Books VALUES (?, ?, 0)",Common.ArrayToList(new String[]{BA.NumberToString(_id),BA.NumberToString(_level)}));
return "";
}
public static String  _insertmelody(BA ba,int _bookid,int _nr,String _code) throws Exception{
_sql1.ExecNonQuery2("INSERT INTO Melodys VALUES (?, ?, ?, 0)",Common.ArrayToList(new String[]{BA.NumberToString(_bookid),BA.NumberToString(_nr),_code}));
return "";
}
/**
 * Turns one asset text file into one Books row with level 0 and one Melodys row per melody line;
 * files with four or fewer lines are ignored.
 */
public static String  _inserttodb(BA ba,String _directory,String _file) throws Exception{
String _content = "";
String[] _lines = null;
int _counter = 0;
String _l = "";
String[] _l_spl = null;
int _bookid = 0;
int _n = 0;
_content = "";
_content = File.ReadString(_directory,_file);
// Splitting on "\n" alone leaves any "\r" at the end of each line, so stored codes keep it.
_lines = Regex.Split("\n",_content);
_counter = 0;
_counter = _lines.length;
if (_counter>4) { 
// The third word of the first line is the book number
_l = "";
_l = _lines[(int) (0)];
_l_spl = Regex.Split(" ",_l);
_bookid = (int) (0);
// For example, a first line "x y 12" gives book 12; fewer than three words throws an index
// exception.
_bookid = (int)(Double.parseDouble(_l_spl[(int) (2)]));
_insertbook(ba,_bookid,(int) (0));
// Only lines starting with "cad" are melodies
{
final int step12 = 1;
final int limit12 = (int) (_counter-1);
// The line index itself becomes the melody Nr, so a melody on line index 3 gets Nr 3 and skipped
// lines leave gaps.
_n = (int) (1) ;
for (;_n <= limit12 ;_n = _n + step12 ) {
if (_lines[_n].startsWith("cad")) { 
_insertmelody(ba,_bookid,_n,_lines[_n]);
 };
 }
};
 };
return "";
}
public static String  _process_globals() throws Exception{
_sql1 = new anywheresoftware.b4a.sql.SQL();
_s_dbfile = "";
_map_settings = new anywheresoftware.b4a.objects.collections.Map();
// With length zero the loop below runs no iterations.
_t_takt = new eu.garrilia.primavista.modg._takttyp[(int) (0)];
{
int _count = _t_takt.length;
for (int _i = 0;_i < _count;_i++) {
_t_takt[_i] = new eu.garrilia.primavista.modg._takttyp();
}
}
return "";
}
/**
 * Writes the whole map, replacing the previous contents of Settings.txt.
 */
public static String  _savesettings(BA ba) throws Exception{
File.WriteMap(File.getDirInternal(),"Settings.txt",_map_settings);
return "";
}
/**
 * The change stays in memory only until _savesettings runs; _setsettingsaved writes it at once.
 */
public static String  _setsetting(BA ba,String _name,String _value) throws Exception{
_map_settings.Put((Object)(_name),(Object)(_value));
return "";
}
public static String  _setsettingsaved(BA ba,String _name,String _value) throws Exception{
_map_settings.Put((Object)(_name),(Object)(_value));
_savesettings(ba);
return "";
}
public static String  _sqlexecute(BA ba,String _sql) throws Exception{
_sql1.ExecNonQuery(_sql);
return "";
}
/**
 * The array is turned into a list whose items fill the ? placeholders in order.
 */
public static String  _sqlexecute2(BA ba,String _sql,Object[] _params) throws Exception{
_sql1.ExecNonQuery2(_sql,Common.ArrayToList(_params));
return "";
}
public static String  _startsettings(BA ba) throws Exception{
// Initialize empties the map; if the file exists, the map is replaced by the loaded one, so
// unsaved changes are lost when this runs again.
_map_settings.Initialize();
if (File.Exists(File.getDirInternal(),"Settings.txt")) { 
_map_settings = File.ReadMap(File.getDirInternal(),"Settings.txt");
 };
return "";
}
}
