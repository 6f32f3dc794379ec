/*
 * onCreate makes the process BA, which also stores the application context that file access goes
 * through, then runs modg's global setup before its initialisation; any exception there stops the
 * start as a RuntimeException.
 */
package eu.garrilia.primavista;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;

// The app's start: it makes the process BA and sets modg going; it has no screen of its own.
public class main extends Activity {
public static BA processBA;
@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
processBA = new BA(getApplicationContext(), null, "eu.garrilia.primavista.main");
try {
modg._process_globals();
modg._initialisieren(processBA);
} catch (Exception e) {
throw new RuntimeException(e);
}
}
}
